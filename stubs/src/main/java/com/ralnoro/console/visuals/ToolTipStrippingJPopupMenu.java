/* Stand-in for the console's popup menu that shows no tool tips on its items (actions bring their
   short descriptions as tool tips; a context menu drops them). */
package com.ralnoro.console.visuals;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class ToolTipStrippingJPopupMenu extends JPopupMenu
{
    private static final long serialVersionUID = 1L;

    protected void addImpl(Component comp, Object constraints, int index)
    {
        if (comp instanceof JComponent)
            ((JComponent) comp).setToolTipText(null);
        super.addImpl(comp, constraints, index);
    }
}
