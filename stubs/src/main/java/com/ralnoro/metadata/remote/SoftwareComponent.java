/* Stand-in for the metadata server's SoftwareComponent type: a software component (application, service or folder root). Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface SoftwareComponent extends Root
{
    String getClassIdentifier() throws RemoteException;
    AssociationList getPropertySets(boolean goToServer) throws MdException, RemoteException;
    AssociationList getSoftwareTrees(boolean goToServer) throws MdException, RemoteException;
}
