/* Stand-in for the metadata server's TextStore type: a text store. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface TextStore extends Root
{
    String getTextRole() throws RemoteException;
}
