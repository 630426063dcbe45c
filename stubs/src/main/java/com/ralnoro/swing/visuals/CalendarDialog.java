/* Stand-in for the library's calendar dialog: a modal dialog holding a CalendarPanel; it closes on
   the panel's OK or Cancel. */
package com.ralnoro.swing.visuals;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;

public class CalendarDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    private CalendarPanel m_panel = new CalendarPanel();

    public CalendarDialog(Window owner, String title)
    {
        super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        m_panel.getOKButton().addActionListener(e -> dispose());
        m_panel.getCancelButton().addActionListener(e -> dispose());
        getContentPane().add(m_panel);
        getRootPane().setDefaultButton(m_panel.getOKButton());
        pack();
    }

    public CalendarPanel getPanel()
    {
        return m_panel;
    }
}
