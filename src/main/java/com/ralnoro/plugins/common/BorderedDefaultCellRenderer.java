package com.ralnoro.plugins.common;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A cell renderer with the table header's border and centred text, for header cells.
 */
public class BorderedDefaultCellRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    public BorderedDefaultCellRenderer()
    {
        setHorizontalAlignment(SwingConstants.CENTER);
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The default renderer puts a focus border on every call; a header cell keeps its own.
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
