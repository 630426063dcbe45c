/* Stand-in for the library's basic button: a plain JButton. */
package com.ralnoro.swing.visuals;

import javax.swing.JButton;

public class BasicButton extends JButton
{
    private static final long serialVersionUID = 1L;

    public BasicButton()
    {
        super();
    }
}
