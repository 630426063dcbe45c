/* Stand-in for the console's caret: a default caret that can select all text when its field gains focus. */
package com.ralnoro.workspace;

import java.awt.event.FocusEvent;

import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

public class WsBasicCaret extends DefaultCaret
{
    private static final long serialVersionUID = 1L;

    private boolean m_bAutoSelect = false;

    public boolean isAutoSelect()
    {
        return m_bAutoSelect;
    }

    public void setAutoSelect(boolean bAutoSelect)
    {
        m_bAutoSelect = bAutoSelect;
    }

    public void focusGained(FocusEvent e)
    {
        super.focusGained(e);
        JTextComponent component = getComponent();
        if (m_bAutoSelect && component != null && !e.isTemporary())
            component.selectAll();
    }
}
