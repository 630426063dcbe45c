/* Stand-in for the console's window helper: centers a window over its owner (or the screen). */
package com.ralnoro.console.utils;

import java.awt.Window;

public class WindowUtil
{
    public static void center(Window window)
    {
        Window owner = window.getOwner();
        window.setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
    }
}
