/* Stand-in for the metadata server's GenericError exception: a failed server request, the reason in the message. */
package com.ralnoro.iom.SASIOMDefs;

public final class GenericError extends org.omg.CORBA.UserException
{
    private static final long serialVersionUID = 1L;

    public GenericError(String reason)
    {
        super(reason);
    }
}
