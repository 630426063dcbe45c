/* Stand-in for the library's basic button: a plain JButton, flat when not opaque. */
package com.ralnoro.swing.visuals;

import javax.swing.JButton;

public class BasicButton extends JButton
{
    private static final long serialVersionUID = 1L;

    public BasicButton()
    {
        super();
    }

    /** A button that is not opaque paints no content area: a flat image (as a tree renderer shows it). */
    public void setOpaque(boolean isOpaque)
    {
        super.setOpaque(isOpaque);
        setContentAreaFilled(isOpaque);
    }
}
