/* Stand-in for the metadata server's ISecurityAdminHelper: narrow() gives the server handle as ISecurityAdmin when it implements it. */
package com.ralnoro.meta.SASOMI;

public final class ISecurityAdminHelper
{
    private ISecurityAdminHelper()
    {
    }

    public static ISecurityAdmin narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
        {
            return null;
        }
        if (obj instanceof ISecurityAdmin)
        {
            return (ISecurityAdmin)obj;
        }
        throw new org.omg.CORBA.BAD_PARAM("The server does not implement ISecurityAdmin");
    }
}
