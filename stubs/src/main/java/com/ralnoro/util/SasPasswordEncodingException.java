/* Stand-in for the password string's encoding failure. */
package com.ralnoro.util;

public class SasPasswordEncodingException extends ChainedException
{
    private static final long serialVersionUID = 1L;

    public SasPasswordEncodingException(String message)
    {
        super(message);
    }
}
