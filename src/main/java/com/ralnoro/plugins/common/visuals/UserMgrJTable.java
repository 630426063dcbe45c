package com.ralnoro.plugins.common.visuals;

import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsTable;

import javax.swing.ListSelectionModel;

/**
 * The user manager's table of identities: rows selected whole, several at a time, with popup
 * menus on the rows and on the empty viewport.
 */
public class UserMgrJTable extends WsTable
{
    private static final long serialVersionUID = 1L;

    public UserMgrJTable(WsAbstractTableModel model)
    {
        super(model);
        setCellSelectionEnabled(false);
        setRowSelectionAllowed(true);
        setRowHeaderVisible(false);
        setViewportPopupMenuEnabled(true);
        setTablePopupMenuEnabled(true);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
}
