/* Stand-in for the console's combo box: a JComboBox that can keep its items sorted by their text,
   ascending or descending. */
package com.ralnoro.workspace;

import java.text.Collator;

import javax.swing.JComboBox;

public class WAComboBox extends JComboBox
{
    private static final long serialVersionUID = 1L;

    private boolean m_bSorted = false;
    private boolean m_bAscending = true;

    public WAComboBox()
    {
        super();
    }

    public WAComboBox(Object[] aItems)
    {
        super(aItems);
    }

    public void setSorted(boolean bSorted)
    {
        m_bSorted = bSorted;
    }

    /** true sorts ascending, false descending (used when sorted). */
    public void setOrder(boolean bAscending)
    {
        m_bAscending = bAscending;
    }

    public void addItem(Object item)
    {
        if (!m_bSorted || item == null)
        {
            super.addItem(item);
            return;
        }
        Collator collator = Collator.getInstance();
        int nIndex = 0;
        for (; nIndex < getItemCount(); nIndex++)
        {
            Object other = getItemAt(nIndex);
            int nCmp = collator.compare(String.valueOf(item), String.valueOf(other));
            if (m_bAscending ? nCmp < 0 : nCmp > 0)
                break;
        }
        insertItemAt(item, nIndex);
    }
}
