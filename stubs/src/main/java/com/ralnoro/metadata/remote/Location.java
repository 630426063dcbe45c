/* Stand-in for the metadata server's Location type: a postal address of a person. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Location extends Root
{
    String getAddress() throws RemoteException;
    void setAddress(String value) throws RemoteException;
    String getArea() throws RemoteException;
    void setArea(String value) throws RemoteException;
    String getCity() throws RemoteException;
    void setCity(String value) throws RemoteException;
    String getCountry() throws RemoteException;
    void setCountry(String value) throws RemoteException;
    String getLocationType() throws RemoteException;
    void setLocationType(String value) throws RemoteException;
    String getPostCode() throws RemoteException;
    void setPostCode(String value) throws RemoteException;
}
