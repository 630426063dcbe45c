/* Stand-in for the metadata server's Email type: an e-mail address of a person. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Email extends Root
{
    String getAddress() throws RemoteException;
    void setAddress(String address) throws RemoteException;
    String getEmailType() throws RemoteException;
    void setEmailType(String type) throws RemoteException;
}
