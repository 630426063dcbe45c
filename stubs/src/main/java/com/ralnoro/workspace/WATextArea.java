/* Stand-in for the console's text area: a JTextArea on a WsLimitedPlainDocument with a behaviour setting. */
package com.ralnoro.workspace;

import javax.swing.JTextArea;
import javax.swing.text.Document;

public class WATextArea extends JTextArea implements WATextComponent
{
    private static final long serialVersionUID = 1L;

    private WsTextComponentAdapter m_adapter;

    public WATextArea()
    {
        super();
    }

    public WATextArea(String strText)
    {
        super(strText);
    }

    public WATextArea(int nRows, int nColumns)
    {
        super(nRows, nColumns);
    }

    protected Document createDefaultModel()
    {
        return new WsLimitedPlainDocument();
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
