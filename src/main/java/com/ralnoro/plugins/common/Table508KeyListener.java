/*
 * Moves a JTable's row selection from the keyboard. Tab selects the row after the lead row,
 * Shift-Tab reselects the lead row itself, and End and Home move only the anchor to the last or
 * first row. The event is not consumed, so other listeners still receive it.
 */
package com.ralnoro.plugins.common;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Table508KeyListener is a key listener to make sure Tab and shift-Tab keys work right
 * in 508 mode for JTables.
 *
 */
public class Table508KeyListener extends KeyAdapter {
  protected JTable m_table = null;

  public Table508KeyListener(JTable table) {
    m_table = table;
  }

  public void keyPressed(KeyEvent e) {
    ListSelectionModel selectionModel = m_table.getSelectionModel();

    switch (e.getKeyCode()) {
      case KeyEvent.VK_TAB: {
        int index = 0;

        if (e.isShiftDown()) {
          index = selectionModel.getLeadSelectionIndex();
        } else {
          // With lead row 3, Tab selects row 4 in column 0.
          index = selectionModel.getLeadSelectionIndex() + 1;
        }

        m_table.changeSelection(index, 0, false, false);

        break;
      }
      case KeyEvent.VK_END: {
        selectionModel.setAnchorSelectionIndex(m_table.getRowCount() - 1);

        break;
      }
      case KeyEvent.VK_HOME: {
        selectionModel.setAnchorSelectionIndex(0);

        break;
      }
      default: {
        break;
      }
    }
  }
}
