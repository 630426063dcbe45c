/* Stand-in for the metadata server's ExternalIdentity type: an identifier of an identity in an outside system. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface ExternalIdentity extends Root
{
    String getContext() throws RemoteException;
    void setContext(String value) throws RemoteException;
    String getIdentifier() throws RemoteException;
    void setIdentifier(String value) throws RemoteException;
    String getImportType() throws RemoteException;
    void setImportType(String value) throws RemoteException;
}
