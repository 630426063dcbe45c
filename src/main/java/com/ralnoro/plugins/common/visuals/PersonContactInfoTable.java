/*
 * Sets up a table over a person-properties model so whole rows are selected, several at a time,
 * with no row header, and resizing adjusts only the last column.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.plugins.common.model.PersonPropertiesAbstractTableModel;
import com.ralnoro.workspace.WsTable;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The table of a person's phone numbers, e-mail addresses or locations.
 */
public class PersonContactInfoTable extends WsTable
{
    private static final long serialVersionUID = 1L;

    public PersonContactInfoTable(PersonPropertiesAbstractTableModel model)
    {
        super(model);
        // Disabling cell selection also clears row selection, so rows must be re-allowed
        // afterwards for a click to select the whole row.
        setCellSelectionEnabled(false);
        setRowSelectionAllowed(true);
        setRowHeaderVisible(false);
        setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
}
