/* Stand-in for the shared layout constants that renderers and panels implement. */
package com.ralnoro.swing.visuals.util;

import java.awt.Insets;

public interface LayoutConstants
{
    Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);
}
