/* Stand-in for the metadata server's IdentityGroup type: a group or (GroupType ROLE) a role. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface IdentityGroup extends Identity
{
    String getGroupType() throws RemoteException;
    void setGroupType(String type) throws RemoteException;
    AssociationList getMemberIdentities() throws MdException, RemoteException;
    AssociationList getMemberIdentities(boolean goToServer) throws MdException, RemoteException;
}
