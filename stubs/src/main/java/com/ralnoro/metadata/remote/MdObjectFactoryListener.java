/* Stand-in for the metadata server's object factory listener: told about objects created or deleted on the server. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.EventListener;
import java.util.List;

public interface MdObjectFactoryListener extends EventListener
{
    void MdObjectCreated(MdEvent e, String id) throws RemoteException;
    void MdObjectDeleted(MdEvent e, String id) throws RemoteException;
    void MdObjectsCreated(MdEvent e, List ids) throws RemoteException;
}
