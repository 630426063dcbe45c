/* Stand-in for the metadata server's Property type: a property with a default value. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Property extends Root
{
    String getDefaultValue() throws RemoteException;
}
