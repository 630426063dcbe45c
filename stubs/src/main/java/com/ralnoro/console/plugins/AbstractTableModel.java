/* Stand-in for the console's base list view model: a Swing table model that is a TableModelInterface. */
package com.ralnoro.console.plugins;

public abstract class AbstractTableModel extends javax.swing.table.AbstractTableModel
    implements TableModelInterface
{
    private static final long serialVersionUID = 1L;
}
