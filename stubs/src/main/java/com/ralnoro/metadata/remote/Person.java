/* Stand-in for the metadata server's Person type: a user. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Person extends Identity
{
    String getTitle() throws RemoteException;
    void setTitle(String title) throws RemoteException;
    int getDisplayNameMaxLength() throws RemoteException;
    AssociationList getEmailAddresses(boolean goToServer) throws MdException, RemoteException;
    AssociationList getPhoneNumbers(boolean goToServer) throws MdException, RemoteException;
    AssociationList getLocations(boolean goToServer) throws MdException, RemoteException;
    AssociationList getSubscriberIdentities(boolean goToServer) throws MdException, RemoteException;
}
