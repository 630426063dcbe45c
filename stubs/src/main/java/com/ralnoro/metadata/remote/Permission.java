/* Stand-in for the metadata server's Permission type: a named permission, Type GRANT or DENY. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Permission extends Root
{
    String getType() throws RemoteException;
}
