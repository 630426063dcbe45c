/* Stand-in for the metadata server's Root type: the top of the types that hold security. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Root extends CMetadata
{
    AssociationList getAccessControls() throws MdException, RemoteException;
    AssociationList getAccessControls(boolean goToServer) throws MdException, RemoteException;
    AssociationList getAssociatedObjects(String associationName) throws MdException, RemoteException;
    void addElementToChangeList(Root changed) throws RemoteException;
    void addMdObjectListener(MdObjectListener listener) throws RemoteException;
    void fireMdObjectModified(MdEvent event) throws RemoteException;
    String getPublicType() throws RemoteException;
    void setPublicType(String type) throws RemoteException;
    void setUsageVersion(double version) throws RemoteException;
}
