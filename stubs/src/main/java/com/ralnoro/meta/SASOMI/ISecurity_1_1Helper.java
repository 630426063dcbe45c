/* Stand-in for the metadata server's ISecurity_1_1Helper: narrow() gives the server handle as ISecurity_1_1 when it implements it. */
package com.ralnoro.meta.SASOMI;

public final class ISecurity_1_1Helper
{
    private ISecurity_1_1Helper()
    {
    }

    public static ISecurity_1_1 narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
        {
            return null;
        }
        if (obj instanceof ISecurity_1_1)
        {
            return (ISecurity_1_1)obj;
        }
        throw new org.omg.CORBA.BAD_PARAM("The server does not implement ISecurity_1_1");
    }
}
