/* Stand-in for the metadata server's AccessControl type: an entry or template that controls access to objects. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface AccessControl extends Root
{
    AssociationList getObjects() throws MdException, RemoteException;
}
