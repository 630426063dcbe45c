/* Stand-in for the library's date converter between Java dates and the server's date numbers.
   The stand-in server's date value (DateTimeHolder.value) is plain milliseconds since
   1970-01-01T00:00:00 GMT, so the conversion is the epoch milliseconds of the instant. */
package com.ralnoro.net.util;

import java.util.Calendar;
import java.util.Date;

public class DateConverter
{
    /** The server's date value of the calendar's instant. */
    public static long javaToCorba(Calendar cal)
    {
        return cal.getTimeInMillis();
    }

    /** The instant of a server date value (GMT based). */
    public static Date corbaToJavaGMT(double value)
    {
        return new Date((long) value);
    }
}
