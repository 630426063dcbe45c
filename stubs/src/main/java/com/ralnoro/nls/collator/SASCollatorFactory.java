/* Stand-in for the library's collator factory: comparators for the default locale. */
package com.ralnoro.nls.collator;

import java.text.Collator;

public class SASCollatorFactory
{
    public static SASStringComparator createCollator()
    {
        return new SASStringComparator(Collator.getInstance());
    }
}
