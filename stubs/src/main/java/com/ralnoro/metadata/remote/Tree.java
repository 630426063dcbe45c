/* Stand-in for the metadata server's Tree type: a folder. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Tree extends Root
{
    AssociationList getMembers(boolean goToServer) throws MdException, RemoteException;
    AssociationList getSubTrees() throws MdException, RemoteException;
}
