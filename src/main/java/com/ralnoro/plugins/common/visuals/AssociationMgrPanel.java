/*
 * A Swing panel that shows the objects associated with a parent metadata object in a table, and
 * lets the user insert, edit and delete them through buttons, a popup menu or a double-click.
 * Insert creates a new object of the callback's metadata type in a child object store and opens it
 * in a property dialog built from the callback's tabs. An accepted insert appends the object to
 * the table model. Deletes remove rows from the model and are collected until doDataExchange
 * clears them, so callers must read getRemovedItems first. Every change sets both the panel's
 * data-changed flag and the shared BooleanHolder.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.console.visuals.ToolTipStrippingJPopupMenu;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.model.PersonPropertiesAbstractTableModel;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsTable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.omg.CORBA.BooleanHolder;

/** @brief Panel provides a way for the user to add, edit and delete associated
*   objects from the specified metadata object.
**/
public class AssociationMgrPanel extends WAPanel implements 
  ListSelectionListener, WsPopupMenuRequestListener {

  private static final long serialVersionUID = 1L;
  
  /**
   * Supplied by the owner of the panel: it decides which property tabs the add and edit dialogs
   * show, and which metadata type Insert creates.
   */
  public interface PropertyViewsCallback {
    /** retrieve the property view to be associated with the new 
    *   or existing object.
    **/
    public WAPropertyTab[] getPropertyTabs(WAPropertyDialog propsDlg, 
          Root metadata);
    /* return the metadata type. */
    public String getMetadataType();
  }
  
  protected PropertyViewsCallback m_pvCallback = null;
  protected PersonPropertiesAbstractTableModel m_tableModel = null;
  /**
   * Holder shared with the caller; add, edit and delete set its value to true, and no code in this
   * class ever sets it back to false.
   */
  protected BooleanHolder    m_bChanged = null;
  protected Root             m_parentMetadata;
  protected WsTable          m_table;
  protected JButton          m_addBttn, m_rmvBttn, m_editBttn;
  protected Action           m_addAction, m_editAction, m_rmvAction;
  protected TableMouseListener m_popupMenuAdapter = null;
  /**
   * Objects taken out of the table model by Delete, in removal order (highest model index first
   * within one delete). Emptied only by doDataExchange.
   */
  protected ArrayList        m_rmvdObjs = new ArrayList();

  private static final WAdminResource bundle = 
      new WAdminResource(AssociationMgrPanel.class);

  public AssociationMgrPanel(PropertyViewsCallback callback,
      PersonPropertiesAbstractTableModel tableModel,
      BooleanHolder bChanged, Root parentMetadata) 
  {
    m_pvCallback = callback;
    m_tableModel = tableModel;
    m_bChanged = bChanged;
    m_parentMetadata = parentMetadata;
  
    // Widgets must exist before layout, because _layoutWidgets adds m_table and the three buttons
    // built here.
    _initialize();
    _layoutWidgets();
  }
  
  protected void _initialize() {
        
    m_table = new PersonContactInfoTable(m_tableModel);  
    
    m_popupMenuAdapter = new TableMouseListener();
    m_table.addMouseListener( m_popupMenuAdapter );
    // Keyboard moves of the selection also refresh the enabled state of Edit and Delete.
    m_table.addKeyListener( new KeyAdapter() {
      public void keyReleased( KeyEvent e ) {
        updateButtonStates();
      }
    } );
    
    m_table.getSelectionModel().addListSelectionListener(this);
    
    // Both the empty viewport area and the table rows raise popup requests, which
    // popupMenuRequested turns into the Insert/Edit/Delete menu.
    m_table.setViewportPopupMenuEnabled(true);
    m_table.setViewportPopupMenuRequestListener(this);
    m_table.setTablePopupMenuEnabled(true);
    m_table.setTablePopupMenuRequestListener(this);
        
    m_addAction = new AddAction();
    m_addBttn = MnemonicModel.getButtonWithMnemonic( m_addAction );
    // Insert follows the panel's editable state; Edit and Delete start disabled because no row is
    // selected yet.
    m_addAction.setEnabled(m_bEditable);
    
    m_editAction = new EditAction();
    m_editBttn = MnemonicModel.getButtonWithMnemonic( m_editAction );
    m_editAction.setEnabled(false);
    
    m_rmvAction = new DeleteAction();
    m_rmvBttn = MnemonicModel.getButtonWithMnemonic( m_rmvAction );  
    m_rmvAction.setEnabled(false);
      
  }
  
  /** transfer of data implemented at the action level. The removed items
  *    need to be returned to the client calling this method.
  **/
  public boolean doDataExchange(boolean bSaveToModel)
      throws MdException, RemoteException {
    // Ignores bSaveToModel: in either direction it forgets the removed objects and clears the
    // panel's changed flag, so getRemovedItems returns an empty list after this call.
    m_rmvdObjs.clear();
    setDataChanged( false );
    return true;
  }
  
  public boolean validateData() {
    return true;
  }
  
  /** return a copy of the list of removed objects. The list is cleared
  *   when doDataExchange is called.
  **/
  public List getRemovedItems() {
    // ArrayList.clone is shallow: the caller gets its own list, but the removed objects in it are
    // the same instances.
    return (List)m_rmvdObjs.clone();
  }
  
  
  protected void _layoutWidgets() {
    setLayout(new GridBagLayout());
    
    JScrollPane scrollPane = new JScrollPane(m_table, 
      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // Also registered on the scroll pane, so presses on it and not only on the table rows reach
    // the double-click handling.
    scrollPane.addMouseListener( m_popupMenuAdapter );
    // Preferred width is half the table's preferred width, with a fixed height of 120 pixels; the
    // grid weights below let it grow past that.
    scrollPane.setPreferredSize(new Dimension(m_table.getPreferredSize().width/2,120));
    
    // The table spans all three grid columns in row 0 and takes all extra space; the three buttons
    // sit one per column in row 1 without stretching.
    this.add(scrollPane, 
      new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0, 
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
        new Insets(0, 0, 2, 2), 0, 0));
    scrollPane.getViewport().setBackground(m_table.getBackground() );
    
    this.add(m_addBttn, 
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
            new Insets(3,2,3,3), 0, 0));
    this.add(m_editBttn, 
        new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
            new Insets(3,2,3,3), 0, 0));
    this.add(m_rmvBttn, 
        new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
            new Insets(3,2,3,3), 0, 0));
  }
  
  private class AddAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    
    AddAction() {
      MnemonicModel.setActionTextAndMnemonic(this, 
        bundle.getString("Button.Label.Insert___.txt"), null, null);      
    }
    
    public void actionPerformed(ActionEvent event) {
      try{
        Root metadata = null;
        WAPropertyDialog dialog = new WAPropertyDialog(
            MainConsole.getWorkspace(), "title", true);
        // The new object is created in a separate store derived from the parent's store rather
        // than in the parent's store itself.
        MdObjectStore oStore = Workspace.getMdFactory().createObjectStore(
          m_parentMetadata.getObjectStore());
        // Created with an empty name, the callback's metadata type and the parent's repository id.
        metadata = (Root) Workspace.getMdFactory().createComplexMetadataObject(
          oStore, m_parentMetadata.getObjectStore(), "", 
          m_pvCallback.getMetadataType(), 
          m_parentMetadata.getRepositoryID(), null);
        // The FQID is captured before the dialog opens so the object can later be looked up again
        // in the parent's store.
        String metadataFQID = metadata.getFQID();
        dialog.setMetadataObject(metadata);
        // The dialog is told not to write to the server itself.
        dialog.setUpdateToServer(false);
        WAPropertyTab[] viewArray = m_pvCallback.getPropertyTabs(dialog, metadata); 
        // One tab becomes the dialog's main panel; two or more are added as named tabs.
        if ( viewArray.length == 1 ) {
          dialog.setMainPanel(viewArray[0]);
        }
        else {
          for(int index = 0; index < viewArray.length; index++) {  
            dialog.addTab(viewArray[index].getName(), viewArray[index]);   
          } // for
        }
        dialog.pack(); 
        dialog.setResizable(true);
        dialog.setVisible(true);
        
        // Process the new tab panels for new items
        if (dialog.getReturnValue() 
            == 1 && viewArray[0].hasDataChanged() ) {
          
          // Only a return value of 1 together with a change reported by the first tab counts; any
          // other outcome leaves the table and both flags untouched.
          setDataChanged( true );
          m_bChanged.value = true;
          
          // The row added to the model is the object looked up by FQID in the parent's object
          // store, not the instance the dialog edited.
          m_tableModel.addObject(
            m_parentMetadata.getObjectStore().getObject(metadataFQID));
          // The new object is taken to be the last model row, and the view scrolls to column 1 of
          // that row.
          Rectangle r = m_table.getCellRect( 
            m_tableModel.getRowCount()-1, 1, true );
          m_table.scrollRectToVisible(r);
        }
        
      } catch (RemoteException ex) {
         Workspace.handleRemoteException(ex);
      }
    }
  }
  
  private class DeleteAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    
    DeleteAction() {
      MnemonicModel.setActionTextAndMnemonic(this, 
        bundle.getString("Button.Label.Delete.txt"), null, null);
    }
    public void actionPerformed(ActionEvent event) {
      // With nothing selected the action does nothing and records no removal.
      if ( m_table.getSelectedRow() == -1 )
        return;
        
      int[] slctRows = m_table.getSelectedRows();
      // sort the selected items and remove starting from the latest index
      ArrayList indexList = new ArrayList( slctRows.length );
      for ( int i = 0; i < slctRows.length; i++ ) {
        int index = m_table.convertRowIndexToModel(slctRows[i]);
        indexList.add(new Integer(index));
      }
      // Model indexes are sorted ascending and removed from the highest down, so earlier removals
      // never shift later ones: for model rows 1 and 3, row 3 goes first; removing row 1 first
      // would move old row 3 to index 2.
      Collections.sort(indexList);
      for ( int i = indexList.size()-1; i >= 0; i-- ) {
        int modelIndx = ((Integer)indexList.get(i)).intValue();
        Object rmvdObj = m_tableModel.removeObjectAt(modelIndx);
        // Every removed object is kept for getRemovedItems until doDataExchange clears the list.
        m_rmvdObjs.add(rmvdObj);
      } // for
      setDataChanged( true );
      m_bChanged.value = true;
    }
  }
  
  private class EditAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    
    EditAction() {
      MnemonicModel.setActionTextAndMnemonic(this, 
        bundle.getString("Button.Label.Edit.txt"), null, null);
    }
    public void actionPerformed(ActionEvent event) {
      if ( m_table.getSelectedRow() == -1 )
          return;
          
      // View and model order can differ, so the selected view row is converted before the object
      // is read; only the lead selected row is edited.
      int modelIndex = m_table.convertRowIndexToModel(
        m_table.getSelectedRow());
      Root metadata = (Root)m_tableModel.getObjectAt(modelIndex);
      WAPropertyDialog dialog = new WAPropertyDialog(
          MainConsole.getWorkspace(), "title", true);
      WAPropertyTab[] viewArray = m_pvCallback.getPropertyTabs(dialog, metadata); 
      if ( viewArray.length == 1 ) {
        dialog.setMainPanel(viewArray[0]);
      }
      else {
        for(int index = 0; index < viewArray.length; index++) {  
          dialog.addTab(viewArray[index].getName(), viewArray[index]);   
        } // for
      }
      dialog.pack(); 
      dialog.setResizable(true);
      dialog.setVisible(true);
      
      // Process the changes made to the edited item
      if (dialog.getReturnValue() 
          == 1 && viewArray[0].hasDataChanged() ) {
          
        setDataChanged( true );
        m_bChanged.value = true;
          
        // The edited object stays in place; only its row is repainted.
        m_tableModel.fireTableRowsUpdated(modelIndex, modelIndex);
      } // if
    }
  }
  
    
  protected class TableMouseListener extends MouseAdapter {
    
    public void mousePressed( MouseEvent e ) {
      // Double-clicks do nothing while the panel is not editable.
      if (!isEditable())
        return;
    
      int row = m_table.rowAtPoint( e.getPoint() );
      // A double-click on a row runs Edit; one on empty space clears the selection and runs
      // Insert.
      if ( e.getClickCount() >= 2 ) {
        if ( row != -1 ) {
          m_editBttn.doClick();
        }
        else { // user clicked on empty space
          m_table.getSelectionModel().clearSelection();
          m_addBttn.doClick();
        }
      }
    }
    public void mouseReleased( MouseEvent e ) {
      updateButtonStates();
    }
    
    /**
     * A fresh menu is built on each request from the shared actions, so its items reflect those
     * actions' current enabled states.
     */
    public void showMenu( JComponent src, int x_coord, int y_coord ) {
      JPopupMenu popMenu = new ToolTipStrippingJPopupMenu();
      popMenu.add( MnemonicModel.getMenuItemWithMnemonic( m_addAction ) );
      popMenu.add( MnemonicModel.getMenuItemWithMnemonic( m_editAction ) );
      popMenu.add( MnemonicModel.getMenuItemWithMnemonic( m_rmvAction ) );
      popMenu.show( src, x_coord, y_coord );
    }
  }
  
  public void valueChanged(ListSelectionEvent e) {
    // When the panel is not editable this listener leaves Edit and Delete as they are.
    if (!m_bEditable)
      return;
    
    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
    if ( lsm.isSelectionEmpty() ) { 
      m_rmvAction.setEnabled(false);
      m_editAction.setEnabled(false);
    }
    else if (lsm.getMinSelectionIndex() != lsm.getMaxSelectionIndex()) {
      // Selection min differs from max only when two or more rows are selected (for example rows 2
      // to 4): Delete stays on, Edit goes off.
      m_rmvAction.setEnabled(true);
      m_editAction.setEnabled(false);
    }
    else {
      m_rmvAction.setEnabled(true);
      m_editAction.setEnabled(true);
    }
  }
    
  /**
   * Only Insert and the table follow the editable flag here; Edit and Delete keep whatever state
   * the selection last set.
   */
  public void setEditable(boolean editable) {
    super.setEditable(editable);
    m_addAction.setEnabled(editable);
    m_table.setEnabled(editable);
  }  
    
  /**
   * Delete needs at least one selected row and Edit exactly one; for three selected rows Delete is
   * on and Edit off.
   */
  protected void updateButtonStates() {
    m_rmvAction.setEnabled(m_table.getSelectedRowCount() >= 1);
    m_editAction.setEnabled(m_table.getSelectedRowCount() == 1);
  }
  
  /**
   * Enabled states are refreshed first so the menu built by showMenu matches the current
   * selection.
   */
  public void popupMenuRequested(MouseEvent e) {
    updateButtonStates();
    m_popupMenuAdapter.showMenu( (JComponent)e.getSource(), 
      e.getX(), e.getY() );
  }
  
} // AssociationMgrPanel
