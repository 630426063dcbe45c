/* Stand-in for the metadata server's AccessControlTemplate type: an access control template (ACT). Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface AccessControlTemplate extends AccessControl
{
    String getUse() throws RemoteException;
    AssociationList getAccessControlItems() throws MdException, RemoteException;
    AssociationList getAccessControlItems(boolean goToServer) throws MdException, RemoteException;
    void setAccessControlItems(AssociationList items) throws RemoteException;
}
