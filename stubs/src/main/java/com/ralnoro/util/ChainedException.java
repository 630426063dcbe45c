/* Stand-in for the library's chained exception: a checked exception that keeps its cause. */
package com.ralnoro.util;

public class ChainedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ChainedException()
    {
        super();
    }

    public ChainedException(String message)
    {
        super(message);
    }

    public ChainedException(Throwable cause, String message)
    {
        super(message, cause);
    }
}
