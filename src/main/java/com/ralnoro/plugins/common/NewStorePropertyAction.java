package com.ralnoro.plugins.common;

import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.console.utils.WindowUtil;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.util.UMMetadataWrapper;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * NewStorePropertyAction constructs the popup dialog for viewing and editing 
 * properties of metadata objects.  On selection of a table object in the
 * metadata manager, this action is activated. 
 *
 */
public class NewStorePropertyAction extends AbstractAction
	implements ListSelectionListener {
	
  private static final long serialVersionUID = 1L;
  protected TableModelInterface m_tableModel = null;
  protected ElementInterface []m_selectedObjects = null;
  protected ListSelectionModel m_lsm = null;
  protected WAPropertyDialog m_propdlg = null;
  protected int m_minSelectedIndex = -1;
  protected boolean m_bPropertiesEditable = true;
  protected static WAdminResource bundle =
                new WAdminResource(NewStorePropertyAction.class);

  /**
    * Constructor for NewStorePropertyAction class
    * @param tableModel     tableModel object for the target object table
    * @param selectionModel ListSelectionModel for the tableModel object
    */
  public NewStorePropertyAction(
    TableModelInterface tableModel, ListSelectionModel selectionModel)
  {
    // The "properties" name is a placeholder until _initialize sets the localized text.
    super("properties");
    m_tableModel = tableModel;
    m_lsm = selectionModel;
    // Registers for selection changes and sets the enabled state from the current selection, so
    // the action is correct before the first event arrives.
    m_lsm.addListSelectionListener(this);
    enableBasedOnSelection(m_lsm);
    _initialize();
   }

  /**
    * initialize modifies the action with a name, description, and icon.
    */
  protected void _initialize()
  {
    ImageIcon icon = bundle.getImageIcon("PropertyAction.Icon.image");
    // "Default" holds the bundle key prefix; _getValueFromBundle("Name") reads
    // "PropertyAction.Name.txt".
    putValue("Default", "PropertyAction.");
    MnemonicModel.setActionTextAndMnemonic(
                this, _getValueFromBundle("Name"), null, icon);
  }

  public void actionPerformed (ActionEvent e)
  {
      // Takes a snapshot of the selection when the action fires rather than relying on the last
      // event.
      m_selectedObjects = m_tableModel.getSelectedObjects(m_lsm);
      m_minSelectedIndex = m_lsm.getMinSelectionIndex();
      // With an empty selection no dialog is built.
      if (m_selectedObjects.length > 0)
        _displayTableViewInDialog();
  }

  protected String _getValueFromBundle(String strValueName)
  {
      return bundle.getRawString(getValue("Default")+strValueName+".txt");
  }

  /**
   * _displayTableViewInDialog returns the popup panel for viewing or editing
   * metadata object parameters.  This method calls the static method
   * "buildPropertyView" (Java reflection) on the selected object's wrapper class
   * to construct the dialog panel for that object.
   */
  protected void _displayTableViewInDialog() {
    // build a title for the dialogue
    String strTitle = bundle.formatString("PropertyAction.Title.txt",
		                                  m_selectedObjects[0].getName());
  
    // Create a PropertyDialog and ask it to display the text.
    m_propdlg = new WAPropertyDialog(MainConsole.getWorkspace(),
                                        strTitle, true);
    
    UMMetadataWrapper tableobj = null;
    if ((m_selectedObjects != null) && (m_selectedObjects.length >= 1)) {
      // Elements must be UMMetadataWrapper instances; this cast is outside the try block, so any
      // other type throws.
      tableobj = (UMMetadataWrapper)m_selectedObjects[0];
      Root metaobj = tableobj.getMetadataObject();
      // Construct a new metadata database entry as an "optional" association 
      // so optional (and required) associations are shown in the props view.
      MdFactory factory = Workspace.getWorkspace().getMdObjectFactory();
      try {
        // The clone lives in a fresh object store and carries the same FQID, so the property view
        // edits a copy rather than the table's object.
        MdObjectStore store = factory.createObjectStore();
  
        CMetadata mutableClone = Workspace.getMdFactory()
          .createComplexMetadataObject(store,metaobj.getName(),
        		metaobj.getCMetadataType(), metaobj.getFQID());

        // Load the clone's metadata at all depths
        mutableClone = Workspace.getMdFactory().getOMIUtil()
            .getMetadataAllDepths(mutableClone, null, null, "", 8);
  
        // buildPropertyView must be public and static and take (WAPropertyDialog, CMetadata);
        // getMethod finds only public methods, and invoke with a null target requires a static
        // one.
        Class parms[] = { WAPropertyDialog.class, CMetadata.class };
        Object args [] = { m_propdlg, mutableClone };
        Method bpv = tableobj.getClass().getMethod("buildPropertyView", parms);
        bpv.invoke(null, args);
      } catch (Exception exc) {
        exc.printStackTrace();
        Throwable cause = (exc.getCause() != null) ? exc.getCause() : exc;
        MessageUtil.displayMessage(cause.toString(), strTitle, JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    // Pack before centering so the centering uses the final size.
    m_propdlg.pack();
    WindowUtil.center(m_propdlg);
    m_propdlg.setVisible(true);
  }


  /**
   * enableBasedOnSelecton enables the menu item and/or button object 
   * this action is modifying if just one object is currently selected
   * in the selection model.
   * @param lsm ListSelectionModel
   */
  protected void enableBasedOnSelection(ListSelectionModel lsm) {
    {
      // Enabled only when exactly one row is selected, because the maximum and minimum selection
      // indices are then equal.
      if (!lsm.isSelectionEmpty()
        && ((lsm.getMaxSelectionIndex() == lsm.getMinSelectionIndex())))
      {
         setEnabled(true);
      } else {
         setEnabled(false);
      }
    }
  }

  public void valueChanged(ListSelectionEvent e) {
    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
    enableBasedOnSelection(lsm);
  }

}
