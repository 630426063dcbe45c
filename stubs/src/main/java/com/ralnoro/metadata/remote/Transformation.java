/* Stand-in for the metadata server's Transformation type: a transformation (report, information map, ...). Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Transformation extends Root
{
    String getTransformRole() throws RemoteException;
}
