/* Stand-in for the metadata server's DateTimeHolder: the out parameter holding a date and time in the server's form (see com.ralnoro.net.util.DateConverter). */
package com.ralnoro.iom.SASIOMDefs;

public final class DateTimeHolder
{
    public long value;

    public DateTimeHolder()
    {
    }

    public DateTimeHolder(long initial)
    {
        value = initial;
    }
}
