/* Stand-in for the metadata server's PermissionCondition type: the condition attached to a Read grant. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface PermissionCondition extends Root
{
    String getText() throws RemoteException;
    void setText(String text) throws RemoteException;
}
