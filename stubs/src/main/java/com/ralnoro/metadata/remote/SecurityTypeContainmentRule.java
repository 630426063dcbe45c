/* Stand-in for the metadata server's SecurityTypeContainmentRule type: a rule naming the association a type inherits security through. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface SecurityTypeContainmentRule extends SecurityRule
{
    String getTypeName() throws RemoteException;
    String getType() throws RemoteException;
}
