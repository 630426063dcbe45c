/* Stand-in for the console's password field: a plain JPasswordField. */
package com.ralnoro.workspace;

import javax.swing.JPasswordField;

public class WAPasswordField extends JPasswordField
{
    private static final long serialVersionUID = 1L;

    public WAPasswordField(int nColumns)
    {
        super(nColumns);
    }
}
