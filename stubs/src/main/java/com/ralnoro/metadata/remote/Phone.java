/* Stand-in for the metadata server's Phone type: a phone number of a person. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Phone extends Root
{
    String getNumber() throws RemoteException;
    void setNumber(String number) throws RemoteException;
    String getPhoneType() throws RemoteException;
    void setPhoneType(String type) throws RemoteException;
}
