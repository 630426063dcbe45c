/* Stand-in for the library's locale-aware string comparator: java.text.Collator of the default
   locale; null sorts before any text. */
package com.ralnoro.nls.collator;

import java.text.Collator;
import java.util.Comparator;

public class SASStringComparator implements Comparator<String>
{
    private Collator m_collator;

    public SASStringComparator(Collator collator)
    {
        m_collator = collator;
    }

    public int compare(String a, String b)
    {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        return m_collator.compare(a, b);
    }
}
