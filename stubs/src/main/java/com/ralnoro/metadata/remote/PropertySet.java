/* Stand-in for the metadata server's PropertySet type: a set of properties. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface PropertySet extends Root
{
    AssociationList getSetProperties(boolean goToServer) throws MdException, RemoteException;
}
