/* Stand-in for the console's text field: a JTextField on a single-line WsLimitedPlainDocument with a behaviour setting. */
package com.ralnoro.workspace;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class WATextField extends JTextField implements WATextComponent
{
    private static final long serialVersionUID = 1L;

    private WsTextComponentAdapter m_adapter;

    public WATextField()
    {
        super();
    }

    public WATextField(int nColumns)
    {
        super(nColumns);
    }

    public WATextField(String strText)
    {
        super(strText);
    }

    public WATextField(String strText, int nColumns)
    {
        super(strText, nColumns);
    }

    protected Document createDefaultModel()
    {
        WsLimitedPlainDocument doc = new WsLimitedPlainDocument();
        doc.setSingleLine(true);
        return doc;
    }

    public void setBehavior(int eBehavior)
    {
        if (m_adapter == null)
            m_adapter = new WsTextComponentAdapter(this);
        m_adapter.setBehavior(eBehavior);
    }

    public int getBehavior()
    {
        return (m_adapter == null) ? 0 : m_adapter.getBehavior();
    }

    public void setMaxCharacters(int nMaxCharacters)
    {
        if (getDocument() instanceof WsLimitedPlainDocument)
            ((WsLimitedPlainDocument) getDocument()).setMaxCharacters(nMaxCharacters);
    }
}
