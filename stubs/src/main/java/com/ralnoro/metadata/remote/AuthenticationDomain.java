/* Stand-in for the metadata server's AuthenticationDomain type: an authentication domain. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface AuthenticationDomain extends Root
{
    int getOutboundOnly() throws RemoteException;
    int getTrustedOnly() throws RemoteException;
}
