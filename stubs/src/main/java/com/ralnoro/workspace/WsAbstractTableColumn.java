/* Stand-in for the console's table column description: title, preferred width and the renderer a
   WsTable installs for the column. */
package com.ralnoro.workspace;

import javax.swing.table.TableCellRenderer;

public abstract class WsAbstractTableColumn
{
    protected int m_nIndex;
    protected String m_strName;
    protected int m_nWidth;

    public WsAbstractTableColumn(int nIndex, String strName, int nWidth)
    {
        m_nIndex = nIndex;
        m_strName = strName;
        m_nWidth = nWidth;
    }

    public String getName()
    {
        return m_strName;
    }

    public int getWidth()
    {
        return m_nWidth;
    }

    protected abstract TableCellRenderer createCellRenderer();
}
