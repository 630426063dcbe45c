/* Stand-in for the metadata server's store: a set of object copies that are changed locally and then committed to
   the server (a top-level store) or pushed into the parent store (a child store). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface MdStore
{
    CMetadata getObject(String fqid) throws RemoteException;
    CMetadata getObject(String fqid, boolean searchAncestors) throws RemoteException;
    void deleteObject(CMetadata object) throws RemoteException;
    void updatedMetadataAll() throws MdException, RemoteException;
    void dispose() throws RemoteException;
    boolean isDisposed() throws RemoteException;
    void addMdStoreListener(MdStoreListener listener) throws RemoteException;
    void removeMdStoreListener(MdStoreListener listener) throws RemoteException;
}
