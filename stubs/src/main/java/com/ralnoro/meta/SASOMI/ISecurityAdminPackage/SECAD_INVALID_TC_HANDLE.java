/* Stand-in for the metadata server's SECAD_INVALID_TC_HANDLE exception: an unknown or ended transaction context. */
package com.ralnoro.meta.SASOMI.ISecurityAdminPackage;

public final class SECAD_INVALID_TC_HANDLE extends org.omg.CORBA.UserException
{
    private static final long serialVersionUID = 1L;

    public SECAD_INVALID_TC_HANDLE(String reason)
    {
        super(reason);
    }
}
