/* Stand-in for the console's shared image resources: every named image is a blank (transparent)
   icon of the size asked, 16 pixels when no size is given. */
package com.ralnoro.visuals;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class Resources
{
    public static ImageIcon getImageIcon(String name)
    {
        return getImageIcon(name, 16);
    }

    public static ImageIcon getImageIcon(String name, int size)
    {
        ImageIcon icon = new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
        icon.setDescription(name);
        return icon;
    }
}
