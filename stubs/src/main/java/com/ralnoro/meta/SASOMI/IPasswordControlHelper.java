/* Stand-in for the metadata server's IPasswordControlHelper: narrow() gives the server handle as IPasswordControl when it implements it. */
package com.ralnoro.meta.SASOMI;

public final class IPasswordControlHelper
{
    private IPasswordControlHelper()
    {
    }

    public static IPasswordControl narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
        {
            return null;
        }
        if (obj instanceof IPasswordControl)
        {
            return (IPasswordControl)obj;
        }
        throw new org.omg.CORBA.BAD_PARAM("The server does not implement IPasswordControl");
    }
}
