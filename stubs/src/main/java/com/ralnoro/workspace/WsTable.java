/* Stand-in for the console's table: a JTable that sorts its rows (header click or sort(column)),
   takes widths and renderers from a WsAbstractTableModel's columns, can be made read-only and
   reports popup requests on its rows and on the empty viewport to WsPopupMenuRequestListeners. */
package com.ralnoro.workspace;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.RowSorter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class WsTable extends JTable
{
    private static final long serialVersionUID = 1L;

    private boolean m_bEditable = true;
    private boolean m_bTablePopupEnabled = false;
    private boolean m_bViewportPopupEnabled = false;
    private WsPopupMenuRequestListener m_tablePopupListener;
    private WsPopupMenuRequestListener m_viewportPopupListener;
    private final WsDefaultTableRowModel m_rowModel = new WsDefaultTableRowModel(this);
    private JViewport m_viewport;

    private final MouseAdapter m_popupAdapter = new MouseAdapter()
    {
        public void mousePressed(MouseEvent e)
        {
            requestPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            requestPopup(e);
        }
    };

    public WsTable(TableModel model)
    {
        super(model);
        setAutoCreateRowSorter(true);
        addMouseListener(m_popupAdapter);
        _initialize();
        _initCellRenderers();
    }

    /** Hook for subclasses: visual settings, run once by the constructor. */
    protected void _initialize()
    {
    }

    /** Hook for subclasses: cell renderers, run once by the constructor after the columns exist. */
    protected void _initCellRenderers()
    {
    }

    /** Widths and renderers come from the WsAbstractTableModel's column descriptions. */
    public void createDefaultColumnsFromModel()
    {
        super.createDefaultColumnsFromModel();
        if (!(getModel() instanceof WsAbstractTableModel))
            return;
        WsAbstractTableModel model = (WsAbstractTableModel) getModel();
        for (int i = 0; i < getColumnModel().getColumnCount(); i++)
        {
            TableColumn column = getColumnModel().getColumn(i);
            WsAbstractTableColumn desc = model.getColumn(column.getModelIndex());
            column.setPreferredWidth(desc.getWidth());
            column.setCellRenderer(desc.createCellRenderer());
        }
    }

    private void requestPopup(MouseEvent e)
    {
        if (!e.isPopupTrigger())
            return;
        if (e.getSource() == this && m_bTablePopupEnabled && m_tablePopupListener != null)
        {
            int nRow = rowAtPoint(e.getPoint());
            if (nRow != -1 && !isRowSelected(nRow))
                setRowSelectionInterval(nRow, nRow);
            m_tablePopupListener.popupMenuRequested(e);
        }
        else if (e.getSource() == m_viewport && m_bViewportPopupEnabled && m_viewportPopupListener != null)
            m_viewportPopupListener.popupMenuRequested(e);
    }

    /** Also listens for popup requests on the viewport of the scroll pane that shows the table. */
    protected void configureEnclosingScrollPane()
    {
        super.configureEnclosingScrollPane();
        Container parent = getParent();
        if (parent instanceof JViewport && parent != m_viewport)
        {
            if (m_viewport != null)
                m_viewport.removeMouseListener(m_popupAdapter);
            m_viewport = (JViewport) parent;
            m_viewport.addMouseListener(m_popupAdapter);
        }
    }

    /** Asks the table listener for a popup at the given view cell (row -1: top left corner). */
    public void showPopup(int nRow, int nColumn)
    {
        if (m_tablePopupListener == null)
            return;
        Rectangle rect = (nRow >= 0) ? getCellRect(nRow, nColumn, true) : new Rectangle();
        m_tablePopupListener.popupMenuRequested(new MouseEvent(this, MouseEvent.MOUSE_RELEASED,
            System.currentTimeMillis(), 0, rect.x, rect.y + rect.height / 2, 1, true));
    }

    /** No selection (view row -1) stays -1: callers pass getSelectedRow() unchecked. */
    public int convertRowIndexToModel(int nViewRow)
    {
        return nViewRow < 0 ? nViewRow : super.convertRowIndexToModel(nViewRow);
    }

    public void setTablePopupMenuEnabled(boolean bEnabled)
    {
        m_bTablePopupEnabled = bEnabled;
    }

    public void setTablePopupMenuRequestListener(WsPopupMenuRequestListener listener)
    {
        m_tablePopupListener = listener;
    }

    public void setViewportPopupMenuEnabled(boolean bEnabled)
    {
        m_bViewportPopupEnabled = bEnabled;
    }

    public void setViewportPopupMenuRequestListener(WsPopupMenuRequestListener listener)
    {
        m_viewportPopupListener = listener;
    }

    /** The stand-in table draws no row header; callers only ever switch it off. */
    public void setRowHeaderVisible(boolean bVisible)
    {
    }

    public void setEditable(boolean bEditable)
    {
        m_bEditable = bEditable;
        if (!bEditable && isEditing())
            getCellEditor().cancelCellEditing();
    }

    public boolean isCellEditable(int nRow, int nColumn)
    {
        return m_bEditable && super.isCellEditable(nRow, nColumn);
    }

    /** Sorts by the model column; sorting by the same column again reverses the order. */
    public void sort(int nColumn)
    {
        RowSorter sorter = getRowSorter();
        if (sorter != null)
            sorter.toggleSortOrder(nColumn);
    }

    /** Hides the column that shows model column nColumn. */
    public void hideColumn(int nColumn)
    {
        for (int i = 0; i < getColumnModel().getColumnCount(); i++)
        {
            TableColumn column = getColumnModel().getColumn(i);
            if (column.getModelIndex() == nColumn)
            {
                removeColumn(column);
                return;
            }
        }
    }

    public WsDefaultTableRowModel getRowModel()
    {
        return m_rowModel;
    }
}
