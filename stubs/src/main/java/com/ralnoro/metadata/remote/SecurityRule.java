/* Stand-in for the metadata server's SecurityRule type: a security rule. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface SecurityRule extends Root
{
    String getRule() throws RemoteException;
}
