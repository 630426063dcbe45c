/* Stand-in for the Swing helper that reads labels with a mnemonic marker: in a bundle string a
   single '&' marks the next character as the mnemonic ("&Properties"), "&&" is a literal '&'. */
package com.ralnoro.swing.visuals.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.Icon;

public class Util
{
    /** The label with the marker removed ("&&" becomes "&"). */
    public static String getLabelWithoutMnemonic(String label)
    {
        if (label == null)
            return null;
        StringBuilder sb = new StringBuilder(label.length());
        for (int i = 0; i < label.length(); i++)
        {
            char c = label.charAt(i);
            if (c == '&' && i + 1 < label.length())
                c = label.charAt(++i);
            else if (c == '&')
                continue;
            sb.append(c);
        }
        return sb.toString();
    }

    /** Index of the mnemonic character in the label without the marker, or -1 when none. */
    public static int getDisplayedMnemonicIndex(String label)
    {
        if (label == null)
            return -1;
        int removed = 0;
        for (int i = 0; i < label.length() - 1; i++)
        {
            if (label.charAt(i) != '&')
                continue;
            if (label.charAt(i + 1) != '&')
                return i - removed;
            removed++;
            i++;
        }
        return -1;
    }

    /** The key code of the mnemonic character, or 0 when none. */
    public static int getDisplayedMnemonic(String label)
    {
        int index = getDisplayedMnemonicIndex(label);
        if (index < 0)
            return 0;
        char c = getLabelWithoutMnemonic(label).charAt(index);
        return KeyEvent.getExtendedKeyCodeForChar(c);
    }

    /** The label as shown in a tool tip: no marker and no trailing "...". */
    public static String getDisplayLabel(String label)
    {
        String s = getLabelWithoutMnemonic(label);
        if (s != null && s.endsWith("..."))
            s = s.substring(0, s.length() - 3).trim();
        return s;
    }

    /** The icon with a small "new" mark (a yellow star point) over its top left corner. */
    public static Icon getNewIcon(final Icon icon)
    {
        return new Icon()
        {
            public int getIconWidth()
            {
                return icon == null ? 16 : icon.getIconWidth();
            }

            public int getIconHeight()
            {
                return icon == null ? 16 : icon.getIconHeight();
            }

            public void paintIcon(Component c, Graphics g, int x, int y)
            {
                if (icon != null)
                    icon.paintIcon(c, g, x, y);
                int[] xs = { x + 4, x + 5, x + 8, x + 5, x + 4, x + 3, x, x + 3 };
                int[] ys = { y, y + 3, y + 4, y + 5, y + 8, y + 5, y + 4, y + 3 };
                g.setColor(Color.YELLOW.darker());
                g.fillPolygon(xs, ys, xs.length);
            }
        };
    }
}
