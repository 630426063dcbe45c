/* Stand-in for the metadata server's AccessControlEntry type: permissions granted or denied to identities. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface AccessControlEntry extends AccessControl
{
    AssociationList getIdentities() throws MdException, RemoteException;
    AssociationList getIdentities(boolean goToServer) throws MdException, RemoteException;
    AssociationList getPermissions() throws MdException, RemoteException;
    AssociationList getPermissions(boolean goToServer) throws MdException, RemoteException;
    PermissionCondition getAssociatedCondition() throws MdException, RemoteException;
    void setAssociatedCondition(PermissionCondition condition) throws RemoteException;
    java.util.List getChangeList() throws RemoteException;
}
