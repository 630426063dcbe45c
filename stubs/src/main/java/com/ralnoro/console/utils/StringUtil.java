/* Stand-in for the console's string helper: null-safe comparison. */
package com.ralnoro.console.utils;

public class StringUtil
{
    /** True when both are null or both hold the same text. */
    public static boolean equals(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }
}
