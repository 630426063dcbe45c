/* Stand-in for the console's menu whose items show no tool tips (see ToolTipStrippingJPopupMenu). */
package com.ralnoro.console.visuals;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ToolTipStrippingJMenu extends JMenu
{
    private static final long serialVersionUID = 1L;

    public JMenuItem add(JMenuItem item)
    {
        item.setToolTipText(null);
        return super.add(item);
    }

    public Component add(Component comp)
    {
        if (comp instanceof JComponent)
            ((JComponent) comp).setToolTipText(null);
        return super.add(comp);
    }
}
