/* Stand-in for the console's text column: rendered as plain text. */
package com.ralnoro.workspace;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class WsStringTableColumn extends WsAbstractTableColumn
{
    public WsStringTableColumn(int nIndex, String strName, int nWidth)
    {
        super(nIndex, strName, nWidth);
    }

    protected TableCellRenderer createCellRenderer()
    {
        return new DefaultTableCellRenderer();
    }
}
