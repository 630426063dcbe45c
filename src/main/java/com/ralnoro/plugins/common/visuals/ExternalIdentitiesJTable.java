package com.ralnoro.plugins.common.visuals;

import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.plugins.common.model.ExternalIdentitiesTableModel;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPasswordField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsTable;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Implements the external identity table for the internal identity properties tab. This table
 * implements the external identity name and password columns.
 */
public class ExternalIdentitiesJTable extends WsTable {
  /**
   * Required for this class implements Serializable implicitly.
   */
  private static final long serialVersionUID = 1L;

  /** The renderer for the external identity name column. */
  protected DefaultTableCellRenderer m_loginRenderer = new DefaultTableCellRenderer();

  /** The renderer for the domain column. */
  protected DefaultTableCellRenderer m_domainRenderer = new DefaultTableCellRenderer();

  /** The internal identity for this table. */
  protected Identity m_identity = null;

  /** The Resource manager for this class. */
  protected static final WAdminResource bundle = new WAdminResource(ExternalIdentitiesJTable.class);

  /**
   * The constructor for this class.
   * 
   * @param tm The table model this view will be using.
   * @param identity The internal identity for this table.
   */
  public ExternalIdentitiesJTable(ExternalIdentitiesTableModel tm, Identity identity) {
    super(tm);
    // Selection is by whole rows, and with several intervals allowed, the remove action can work
    // on many rows at once.
    this.setCellSelectionEnabled(false);
    this.setRowSelectionAllowed(true);
    this.setViewportPopupMenuEnabled(true);
    this.setTablePopupMenuEnabled(true);
    this.setRowHeaderVisible(false);
    // Only the last column takes up width changes when the table is resized.
    this.setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
    this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    this.m_identity = identity;
    // The editors are installed after m_identity is set, because the domain query reads it.
    _initCellEditors();
  }

  /**
   * Initializes the table with any default visual settings.
   */
  protected void _initialize() {
    // By default always show the grid of the table.
    this.setShowGrid(true);
  }

  /**
   * No column holds a password (column 2 is the import type), so the columns keep the model's
   * plain renderers.
   */
  protected void _initCellRenderers() {
  }

  /**
   * Implemented to set the custom cell editors for columns 0 and 2 instead of the default table
   * editors; the model keeps every cell read-only.
   */
  protected void _initCellEditors() {
    // Set up the domain selector cell editor.
    int columnID = 0;
    // Column 0 holds the domain and column 2 the import type. These indices must match the model's
    // column order.
    TableColumn domainColumn = this.getColumnModel().getColumn(columnID);
    List domainList;
    try {
      // If the query fails, the list is left empty, so the domain editor is still installed but
      // offers no choices.
      domainList = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
          this.m_identity.getObjectStore(), "A0000001." + this.m_identity.getRepositoryID(),
          "AuthenticationDomain", 24592, "");
    } catch (MdException e) {
      e.printStackTrace();
      domainList = new ArrayList();
    } catch (RemoteException re) {
      Workspace.getDefaultLogger().error("", re);
      domainList = new ArrayList();
    }

    // Create and set the domain column editor.
    WAComboBox domainCombo = new WAComboBox();
    domainColumn.setCellEditor(new MetaComboCellEditor(domainCombo, domainList));

    // Set up the column 2 cell editor.
    columnID = 2;
    TableColumn passwordColumn = this.getColumnModel().getColumn(columnID);
    passwordColumn.setCellEditor(new DefaultCellEditor(new WAPasswordField(10)));
  }

  // Private Classes
  
  /**
   * MetaComboCellEditor is a ComboBox cell editor for a meta objects.
   */
  private class MetaComboCellEditor extends DefaultCellEditor {
    private static final long serialVersionUID = 1L;

    /**
     * MetaComboCellEditor constructor.
     * 
     * @param comboBox The ComboBox widget to use as the cell editor.
     * @param metaObjs The list of meta objects to choose from.
     */
    MetaComboCellEditor(WAComboBox comboBox, List metaObjs) {
      super(comboBox);

      // Show the list sorted
      comboBox.setSorted(true);
      // The combo box keeps its items sorted, whatever order the query returned them in.
      comboBox.setOrder(true);

      // Add the items to the combo box.
      Iterator itemIter = metaObjs.iterator();
      while (itemIter.hasNext()) {
        comboBox.addItem(itemIter.next());
      }

      // Make two clicks and the widget is in edit mode.
      setClickCountToStart(2);
    }
  }
}
