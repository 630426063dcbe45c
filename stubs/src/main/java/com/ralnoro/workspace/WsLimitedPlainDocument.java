/* Stand-in for the console's text document: a plain document with an optional length limit and a single-line mode. */
package com.ralnoro.workspace;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class WsLimitedPlainDocument extends PlainDocument
{
    private static final long serialVersionUID = 1L;

    private int m_nMaxCharacters = Integer.MAX_VALUE;
    private boolean m_bSingleLine = false;

    public void setMaxCharacters(int nMaxCharacters)
    {
        m_nMaxCharacters = (nMaxCharacters <= 0) ? Integer.MAX_VALUE : nMaxCharacters;
    }

    public int getMaxCharacters()
    {
        return m_nMaxCharacters;
    }

    public void setSingleLine(boolean bSingleLine)
    {
        m_bSingleLine = bSingleLine;
    }

    public void insertString(int nOffset, String str, AttributeSet attr) throws BadLocationException
    {
        if (str == null)
            return;
        if (m_bSingleLine)
            str = str.replace('\n', ' ').replace('\r', ' ');
        int nRoom = m_nMaxCharacters - getLength();
        if (nRoom <= 0)
            return;
        if (str.length() > nRoom)
            str = str.substring(0, nRoom);
        super.insertString(nOffset, str, attr);
    }
}
