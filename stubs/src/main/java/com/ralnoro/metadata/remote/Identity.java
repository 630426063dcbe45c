/* Stand-in for the metadata server's Identity type: a user, group or role. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Identity extends Root
{
    String getDisplayName() throws RemoteException;
    void setDisplayName(String name) throws RemoteException;
    AssociationList getIdentityGroups() throws MdException, RemoteException;
    AssociationList getIdentityGroups(boolean goToServer) throws MdException, RemoteException;
    AssociationList getLogins(boolean goToServer) throws MdException, RemoteException;
    AssociationList getExternalIdentities() throws MdException, RemoteException;
    AssociationList getExternalIdentities(boolean goToServer) throws MdException, RemoteException;
}
