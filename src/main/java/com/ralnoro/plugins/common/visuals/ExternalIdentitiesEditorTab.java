package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.console.visuals.ToolTipStrippingJPopupMenu;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.AddExternalIdentityTableAction;
import com.ralnoro.plugins.common.EditExternalIdentityTableAction;
import com.ralnoro.plugins.common.MetaPanelInterface;
import com.ralnoro.plugins.common.RmvExternalIdentityTableAction;
import com.ralnoro.plugins.common.model.ExternalIdentitiesTableModel;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsTable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The tab panel to manage external identities for an Identity.
 */
public class ExternalIdentitiesEditorTab extends WAPropertyTab implements MetaPanelInterface,
    ListSelectionListener, WsPopupMenuRequestListener {
  /**
   * Required by this class implement Serializable implicitly.
   */
  private static final long serialVersionUID = 1L;

  // Private Classes
  
  /**
   * This inner class updates the button states after key strokes on the table.
   */
  class TableKeyListener extends KeyAdapter {
    /**
     * Arrow keys move the selection without a mouse release, so the buttons are updated here too.
     */
    public void keyReleased(KeyEvent e) {
      super.keyReleased(e);
      updateButtonStates();
    }
  }

  // ******************************************
  // Data Members
  // ******************************************

  /**
   * The GridBagLayout to use to layout the property tab .
   */
  protected GridBagLayout m_gridBagLayout = new GridBagLayout();

  /**
   * The new ExternalIdentity button.
   */
  protected JButton m_newExIdentityButton;

  /**
   * The remove ExternalIdentity button.
   */
  protected JButton m_removeExIdentityButton;

  /**
   * The modify ExternalIdentity button.
   */
  protected JButton m_modifyExIdentityButton;

  /**
   * The popup for the components.
   */
  protected JPopupMenu m_popupMenu;

  /**
   * The mouse listener for the table.
   */
  protected MouseListener m_tableMouseListner;

  /**
   * The metadata for this property and table.
   */
  protected Identity m_metadata = null;

  /**
   * The repository id for this ExternalIdentitys model.
   */
  protected String m_reposid = null;

  /**
   * The WA table object for this property sheet.
   */
  protected WsTable m_table = null;

  /**
   * The table model for this property sheet.
   */

  protected ExternalIdentitiesTableModel m_tableModel = null;

  /**
   * The add action for the table.
   */
  protected Action m_addAction;

  /**
   * The modify action for the table.
   */
  protected Action m_modifyAction;

  /**
   * The remove action for the table.
   */
  protected Action m_removeAction;

  /**
   * The plugin navigation interface.
   */
  protected PluginNavigationInterface m_plugin = null;

  /**
   * Keep track of external identities that need to be removed.
   */
  protected Vector m_removedLogins = new Vector();

  // These constants define what type of update can be made to a
  // ExternalIdentity's properties tab.
  protected final int GOTO_SERVER = 0;

  /**
   * These are final with constant initializers, which makes them constant expressions that
   * updateExternalIdentitiesData can use as case labels. Removing final, or giving one a
   * non-constant value, stops the switch from compiling.
   */
  protected final int USE_CLIENT_CACHE = 1;

  protected final int CLIENT_DETERMINED = 2;

  /** The Resource Manager for this class. */
  private static final WAdminResource bundle = new WAdminResource(ExternalIdentitiesEditorTab.class);

  /**
   * Constructor for the ExternalIdentitiesEditorTab.
   * 
   * @param identityObj The Identity metadata.
   */
  public ExternalIdentitiesEditorTab(Identity identityObj) {
    // The metadata must be set before initialize(), which reads m_metadata for the repository id,
    // the table model, the table and the actions.
    this.setMetadataObject(identityObj);

    // initialize() must run before layoutWidgets(), which places the table and the three buttons
    // created there.
    initialize();
    layoutWidgets();
  }

  /**
   * Does the setup of the widget instances used by this property, including establishing listeners
   * to control the widgets on the tables.
   */
  protected void initialize() {
    // HelpTopic is the name of the help topic for the tab help
    this.setHelpTopic(bundle.getString("ExternalIdentityEditorTab.HelpTopic.txt.notrans"));

    // set the title of the tab
    this.setName(bundle.getString("IdentityLoginEditorTab.Title.txt"));

    // Keep track of previously removed logins
    this.m_removedLogins.clear();

    // If the remote call fails, m_reposid stays null. The error goes to the workspace handler and
    // construction continues.
    try {
      // read the RepositoryID.
      this.m_reposid = "A0000001." + this.m_metadata.getRepositoryID();
    } catch (RemoteException e1) {
      Workspace.handleRemoteException(e1);
    }

    // Set up the table model
    m_tableModel = new ExternalIdentitiesTableModel(this.m_metadata);

    // Create the WA table and the model
    m_table = new ExternalIdentitiesJTable(this.m_tableModel, this.m_metadata);

    // Add a mouse listener to this table
    m_tableMouseListner = new MouseAdapter() {
      /**
       * Respond to double clicks by editing the selected rows.
       * 
       * @param e A MouseEvent.
       */
      public void mousePressed(MouseEvent e) {
        // If the dialog is not editable then do nothing.
        if (!isEditable()) {
          // A read-only tab ignores clicks, so double clicks neither add nor edit.
          return;
        }

        // Get the underlying row in the table that is represented by the click.
        int row = m_table.rowAtPoint(e.getPoint());

        // Only a double (or later) click acts. A single press just selects.
        if (e.getClickCount() >= 2) {
          // A double click on a row edits it. A double click outside any row clears the selection
          // and then acts as the add button.
          if (row != -1) {
            m_modifyExIdentityButton.doClick();
          } else {
            // Clear the selection on the table and
            // simulate a click on the add button.
            m_table.getSelectionModel().clearSelection();
            m_newExIdentityButton.doClick();
          }
        }
      }

      /**
       * Enable/disable the table's components as necessary.
       * 
       * @param e A MouseEvent.
       */
      public void mouseReleased(MouseEvent e) {
        // Selection is final on release, so the button states are recomputed here.
        updateButtonStates();
      }
    };

    // Add the listener to the table
    m_table.addMouseListener(m_tableMouseListner);

    // Set table properties
    m_table.setTablePopupMenuEnabled(true);
    // This tab answers popup requests from both the empty viewport area and the table rows, and
    // shows the same menu for both.
    m_table.setViewportPopupMenuRequestListener(this);
    m_table.setTablePopupMenuRequestListener(this);
    m_table.addKeyListener(new TableKeyListener());
    // Selection changes reach valueChanged, which keeps the actions in step with the selection.
    m_table.getSelectionModel().addListSelectionListener(this);

    // Setup the table listener so we know when the user has made a change.
    m_tableModel.addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        // Any change to the table model marks the tab dirty, so doDataExchange will look for
        // changes on save.
        setDataChanged(true);
      }
    });

    // Create the ExternalIdentity actions
    m_addAction = new AddExternalIdentityTableAction(this.m_metadata, this.m_table);
    m_modifyAction = new EditExternalIdentityTableAction(this.m_metadata, m_tableModel, m_table);
    m_removeAction = new RmvExternalIdentityTableAction(this.m_metadata, m_tableModel, m_table);

    // Create the popupMenu and add the ExternalIdentity actions
    m_popupMenu = new ToolTipStrippingJPopupMenu();
    // The menu items and the buttons are built from the same Action objects, so enabling or
    // disabling an action affects both.
    m_popupMenu.add(MnemonicModel.getMenuItemWithMnemonic(m_addAction));
    m_popupMenu.add(MnemonicModel.getMenuItemWithMnemonic(m_modifyAction));
    m_popupMenu.add(MnemonicModel.getMenuItemWithMnemonic(m_removeAction));

    // Create the action buttons
    m_newExIdentityButton = MnemonicModel.getButtonWithMnemonic(m_addAction);
    m_modifyExIdentityButton = MnemonicModel.getButtonWithMnemonic(m_modifyAction);
    m_removeExIdentityButton = MnemonicModel.getButtonWithMnemonic(m_removeAction);

    this.setPreferredSize(new Dimension(400, 300));
    this.setBorder(BorderFactory.createRaisedBevelBorder());
  }

  /**
   * Layout the necessary widgets on the panel.
   */
  protected void layoutWidgets() {
    // Layout this panel.
    this.setLayout(m_gridBagLayout);

    // Place the scrollpane and table contents
    JScrollPane scrollPane = new JScrollPane(m_table);

    // Add a mouse listener to the ExternalIdentity scroll pane
    scrollPane.addMouseListener(m_tableMouseListner);
    
    // The scroll pane gets the same mouse listener, so clicks in the area around the table rows
    // are handled as well. The table spans all three columns and takes all spare space.
    this.add(scrollPane, new GridBagConstraints(0, // gridx
        0, // gridy
        3, // gridwidth
        1, // gridheight
        1.0, // weightx
        1.0, // weighty
        GridBagConstraints.CENTER, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets(5, 5, 2, 5), // insets
        0, // ipadx
        0)); // ipady
    // The viewport gets the table background, so the empty area below the last row looks like part
    // of the table.
    scrollPane.getViewport().setBackground(m_table.getBackground());

    // One row of three equal-width cells, so the three buttons always have the same size.
    JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 2, 1));

    buttonPanel.add(m_newExIdentityButton);
    buttonPanel.add(m_modifyExIdentityButton);
    buttonPanel.add(m_removeExIdentityButton);

    this.add(
        buttonPanel,
        new GridBagConstraints(0, // gridx
            1, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.NORTHWEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets(3, 5, 3, 3), // insets
            0, // ipadx
            0)); // ipady
  }

  /**
   * Sets the model object supported by this view. This will most likely be either a metadata object
   * or a remote object, but this view is not concerned by what the object is.
   * 
   * @param metaobj The model object to be supported by this view.
   */
  public void setMetadataObject(Root metaobj) {
    // Anything other than an Identity fails here with a ClassCastException.
    this.m_metadata = (Identity) metaobj;
  }

  /**
   * Gets the model object supported by this view.
   * 
   * @return The object being managed by this view.
   */
  public Root getMetadataObject() {
    return this.m_metadata;
  }

  /**
   * Used by the plugin to validate any changed data on the view.
   * 
   * @return True if the data validates properly.
   */
  public boolean validateData() {
    // No validation is performed on this tab.
    return true;
  }

  /**
   * Used when changing tabs or closing the owner of this PropertyTab. This method triggers the
   * storing of data into the metadata model object.
   * 
   * @param bSaveToModel Whether data should read from or written to the model.
   * @return Indication of whether the operation was successful.
   * @exception MdException Thrown by underlying metadata layer when write fails.
   * @exception RemoteException General RMI Exception.
   */
  public boolean doDataExchange(boolean bSaveToModel) throws MdException,
  RemoteException {
    // Save data to the model
    if (bSaveToModel) {
      // If the view is not editable or unchanged then do nothing.
      if (!isEditable() || !hasDataChanged()) {
        // Nothing is saved when the tab is read-only or unchanged.
        return true;
      }

      // Use the model to update the model changed data.
      boolean bExternalIdentitiesChanged = m_tableModel.hasModelObjChanged()
          || m_tableModel.haveContentsChanged();

      // The dirty flag now follows the model: it stays set only if the model reports changed
      // objects or contents.
      setDataChanged(bExternalIdentitiesChanged);

      if (!bExternalIdentitiesChanged) {
        return true;
      }

      // Clear the model's own change flags, so a later exchange sees no pending change unless
      // there are new edits.
      m_tableModel.setModelObjChanged(false);
      m_tableModel.setContentsChanged(false);
    }

    // Else save data to the view.
    else {
      // The load direction refreshes the table from the model.
      m_tableModel.refreshModelData();
    }

    // Both directions leave the tab clean.
    setDataChanged(false);

    return true;
  }

  /**
   * Refreshes the data by updating whatever data needs to be refetched to model.
   * 
   * @exception MdException Thrown by underlying metadata layer when update fails.
   * @exception RemoteException General RMI Exception.
   */
  public void refresh() throws MdException, RemoteException {
    // Refresh the table model.
    updateExternalIdentitiesData(GOTO_SERVER);
  }

  /**
   * Refreshes the table model according to the given update type.
   * 
   * @param updateType One of GOTO_SERVER, USE_CLIENT_CACHE or CLIENT_DETERMINED.
   * @exception MdException Thrown by underlying metadata layer when update fails.
   * @exception RemoteException General RMI Exception.
   */
  public void updateExternalIdentitiesData(int updateType) throws MdException,
      RemoteException {
    // Refresh the table model.
    switch (updateType) {
      // If the update occurs as a result of a dialog refresh.
      case GOTO_SERVER:
        m_tableModel.refreshModelData(true);
        break;

        // If the update occurs as a result of the dialog
        // making an update to the view.
      case USE_CLIENT_CACHE:
        // We don't have to go back to the metadata server
        // to refresh this information
        m_tableModel.refreshModelData(false);
        break;

      // CLIENT_DETERMINED, and any value not listed, use the refresh without an argument.
      default:
        m_tableModel.refreshModelData();
        break;
    }

    // Specify that the model has not changed yet
    setDataChanged(false);
  }

  // ******************************************
  // UI Management methods
  // ******************************************

  /**
   * Called when this component is made editable or read-only. The base class sets this flag in its
   * own way. This version sets the action buttons and the table to editable or read-only.
   * 
   * @param editable Whether this component is now to be editable.
   */
  public void setEditable(boolean editable) {
    // The base class records the flag first. The buttons and the table are then brought in line
    // with it.
    super.setEditable(editable);

    // If we are somehow positioned to make the table non editable.
    if (!editable) {
      // Then disable the three action buttons.
      m_newExIdentityButton.setEnabled(editable);
      m_modifyExIdentityButton.setEnabled(editable);
      m_removeExIdentityButton.setEnabled(editable);
    }

    // Else update the button states conditionally;
    else {
      m_newExIdentityButton.setEnabled(true);
      updateButtonStates();
    }

    // A read-only tab also disables the table itself, not only its cell editing.
    m_table.setEditable(editable);
    m_table.setEnabled(editable);
  }

  /**
   * Respond to a ValueChanged event on the ExternalIdentity table by enable/disable
   * components as necessary.
   * 
   * @param e The event.
   */
  public void valueChanged(ListSelectionEvent e) {
    // If the selection is not adjusting then update the button states.
    if (e.getValueIsAdjusting()) {
      // Intermediate events fired during a drag-selection are skipped, and only the settled
      // selection updates the buttons.
      return;
    }

    updateButtonStates();
  }

  /**
   * Show the popup menu over the table. Enables/disables appropriate popup menu items based on the
   * active selection and displays the menu where the triggering event occurred.
   * 
   * @param e The MouseEvent that triggered the popup.
   */
  public void popupMenuRequested(MouseEvent e) {
    // Enable/disable componenets as necessary.
    updateButtonStates();

    // Show the popup menu.
    m_popupMenu.show(m_table, e.getX(), e.getY());
  }

  /**
   * Enables and disables certain components based on the contents of the table and the current
   * selection.
   */
  protected void updateButtonStates() {
    // Remove works on one or more selected rows. Modify needs exactly one.
    m_removeAction.setEnabled(isEditable() && m_table.getSelectedRowCount() >= 1);
    m_modifyAction.setEnabled(isEditable() && m_table.getSelectedRowCount() == 1);
  }

}
