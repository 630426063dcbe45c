/* Stand-in for the console's row model: the view-to-model row mapping of a (sorted) WsTable. */
package com.ralnoro.workspace;

public class WsDefaultTableRowModel
{
    private final WsTable m_table;

    public WsDefaultTableRowModel(WsTable table)
    {
        m_table = table;
    }

    /** Element i is the model row shown at view row i. */
    public int[] getRowMappings()
    {
        int[] aMappings = new int[m_table.getRowCount()];
        for (int i = 0; i < aMappings.length; i++)
            aMappings[i] = m_table.convertRowIndexToModel(i);
        return aMappings;
    }
}
