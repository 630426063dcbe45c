/* Stand-in for the console's text component helper: applies a behaviour to a text component.
   0 = normal (editable, own border), 1 = label (read-only, no border, transparent, not focusable),
   2 = never editable. */
package com.ralnoro.workspace;

import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class WsTextComponentAdapter
{
    private final JTextComponent m_component;
    private final Border m_border;
    private int m_eBehavior = 0;

    public WsTextComponentAdapter(JTextComponent component)
    {
        m_component = component;
        m_border = component.getBorder();
    }

    public void setBehavior(int eBehavior)
    {
        m_eBehavior = eBehavior;
        boolean bLabel = (eBehavior == 1);
        m_component.setEditable(eBehavior == 0);
        m_component.setBorder(bLabel ? null : m_border);
        m_component.setOpaque(!bLabel);
        m_component.setFocusable(!bLabel);
    }

    public int getBehavior()
    {
        return m_eBehavior;
    }
}
