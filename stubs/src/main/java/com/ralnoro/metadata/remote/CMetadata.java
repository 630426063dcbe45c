/* Stand-in for the metadata server's CMetadata type: a metadata object of any type. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface CMetadata
{
    String getFQID() throws RemoteException;
    String getId() throws RemoteException;
    String getName() throws RemoteException;
    void setName(String name) throws RemoteException;
    void setName(String name, int state) throws RemoteException;
    String getDesc() throws RemoteException;
    void setDesc(String desc) throws RemoteException;
    String getCMetadataType() throws RemoteException;
    MdObjectStore getObjectStore() throws RemoteException;
    boolean isNewObject() throws RemoteException;
    void updateMetadataAll() throws MdException, RemoteException;
    String getRepositoryID() throws RemoteException;
}
