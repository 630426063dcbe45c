/* Stand-in for the console's table model base: columns in m_aColumns, one row object per entry of m_lData. */
package com.ralnoro.workspace;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class WsAbstractTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    protected WsAbstractTableColumn[] m_aColumns;
    protected List m_lData = new ArrayList();

    public int getRowCount()
    {
        return m_lData.size();
    }

    public int getColumnCount()
    {
        return (m_aColumns == null) ? 0 : m_aColumns.length;
    }

    public String getColumnName(int nColumn)
    {
        return m_aColumns[nColumn].getName();
    }

    /** By default a row shows its row object in every column. */
    public Object getValueAt(int nRow, int nColumn)
    {
        return m_lData.get(nRow);
    }

    /** The column description, for WsTable. */
    WsAbstractTableColumn getColumn(int nColumn)
    {
        return m_aColumns[nColumn];
    }

    /** Removes every row. */
    public void clear()
    {
        m_lData.clear();
        fireTableDataChanged();
    }

    /** Tells the views that the rows were loaded anew. */
    public void fireTableModelPopulated()
    {
        fireTableDataChanged();
    }
}
