/* Stand-in for the metadata server's factory listener: told about objects committed to the server. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.EventListener;

public interface MdFactoryListener extends EventListener
{
    void MdObjectsCreated(MdFactoryEvent e) throws RemoteException;
    void MdObjectsDeleted(MdFactoryEvent e) throws RemoteException;
    void MdObjectsModified(MdFactoryEvent e) throws RemoteException;
}
