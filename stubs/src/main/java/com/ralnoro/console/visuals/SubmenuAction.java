/* Stand-in for the console's submenu action: a named action holding further actions; performed
   from a button it drops down a menu of them (null entries are separators). */
package com.ralnoro.console.visuals;

import com.ralnoro.console.utils.MnemonicModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

public class SubmenuAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    private List m_actions;

    public SubmenuAction(String name, Icon icon, List actions)
    {
        MnemonicModel.setActionTextAndMnemonic(this, name, null, icon);
        m_actions = actions;
    }

    public List getActions()
    {
        return m_actions;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (!(e.getSource() instanceof Component))
            return;
        Component src = (Component) e.getSource();
        JPopupMenu popup = new ToolTipStrippingJPopupMenu();
        for (Object a : m_actions)
        {
            if (a == null)
                popup.addSeparator();
            else
                popup.add(MnemonicModel.getMenuItemWithMnemonic((Action) a));
        }
        popup.show(src, 0, src.getHeight());
    }
}
