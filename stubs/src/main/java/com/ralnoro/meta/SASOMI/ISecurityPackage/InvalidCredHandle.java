/* Stand-in for the metadata server's InvalidCredHandle exception: a credential that names no identity. */
package com.ralnoro.meta.SASOMI.ISecurityPackage;

public final class InvalidCredHandle extends org.omg.CORBA.UserException
{
    private static final long serialVersionUID = 1L;

    public InvalidCredHandle(String reason)
    {
        super(reason);
    }
}
