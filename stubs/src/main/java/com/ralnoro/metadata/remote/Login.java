/* Stand-in for the metadata server's Login type: an account of an identity in an authentication domain. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Login extends Root
{
    String getUserID() throws RemoteException;
    void setUserID(String id) throws RemoteException;
    String getPassword() throws RemoteException;
    void setPassword(String password) throws RemoteException;
    void setPassword(String password, int state) throws RemoteException;
    AuthenticationDomain getDomain() throws MdException, RemoteException;
    void setDomain(AuthenticationDomain domain) throws RemoteException;
    AssociationList getDomains(boolean goToServer) throws MdException, RemoteException;
    Identity getAssociatedIdentity() throws MdException, RemoteException;
    void setAssociatedIdentity(Identity identity) throws RemoteException;
    AssociationList getAssociatedIdentitys() throws MdException, RemoteException;
}
