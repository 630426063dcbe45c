/* Stand-in for the metadata server's TSNamespace type: a namespace. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface TSNamespace extends Root
{
    String getNamespaceType() throws RemoteException;
}
