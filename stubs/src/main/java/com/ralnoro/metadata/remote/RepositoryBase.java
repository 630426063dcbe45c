/* Stand-in for the metadata server's RepositoryBase type: a repository (its FQID "A0000001.<repository id>"). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface RepositoryBase extends Root
{
    /** Foundation, Custom or Project. */
    String getRepositoryType() throws RemoteException;
}
