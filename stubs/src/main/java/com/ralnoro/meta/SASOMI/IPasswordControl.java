/* Stand-in for the metadata server's IPasswordControl interface: a user changes the password of an internal
   account ("name@alias"), the old password checked and the new one held to the site policy. */
package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;

public interface IPasswordControl extends org.omg.CORBA.Object
{
    void ChangePassword(String userId, String oldPassword, String newPassword) throws GenericError;
}
