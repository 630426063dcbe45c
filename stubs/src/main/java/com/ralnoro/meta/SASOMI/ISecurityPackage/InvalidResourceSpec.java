/* Stand-in for the metadata server's InvalidResourceSpec exception: a resource URI that names no object. */
package com.ralnoro.meta.SASOMI.ISecurityPackage;

public final class InvalidResourceSpec extends org.omg.CORBA.UserException
{
    private static final long serialVersionUID = 1L;

    public InvalidResourceSpec(String reason)
    {
        super(reason);
    }
}
