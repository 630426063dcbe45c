/* Stand-in for the metadata server's NotTrustedUser exception: a caller not allowed to ask for another identity. */
package com.ralnoro.meta.SASOMI.ISecurityPackage;

public final class NotTrustedUser extends org.omg.CORBA.UserException
{
    private static final long serialVersionUID = 1L;

    public NotTrustedUser(String reason)
    {
        super(reason);
    }
}
