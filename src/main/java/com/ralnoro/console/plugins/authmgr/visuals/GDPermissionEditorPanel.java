package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.console.plugins.authmgr.model.GrantDenyPair;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * GDPermissionEditorPanel - is the right side panel within the GDPermissionEditor (dlg),
 * and allows the user to see and edit the name/description of the permission
 * that is being viewed.
 *
 */
public class GDPermissionEditorPanel extends WAPropertyTab
{
  /**
   * the serialVersionUID
   */
  private static final long serialVersionUID = 1L;

  /**
   * the Grant/Deny pair that this dialog operates on
   */
  protected GrantDenyPair m_gdp = null;
  
  /**
   * the name textField
   */
  protected WATextField m_nameField = null;
  
  /**
   * the description text area
   */
  protected WATextArea m_descField = null;
  /**the description JPanel*/
  JPanel descJPanel = new JPanel();
  
  // Get the Resource Bundle for this class 
  private  final static WAdminResource bundle 
    = new WAdminResource(GDPermissionEditorPanel.class);
  
  /**
   * constructs this panel, using the given grant/deny pair. 
   * <br/><br/>pre-conditions:<ul>
   * <li>gdp != null 
   * <li>(gdp.getDenyPerm() != null && gdp.getDenyPerm().isKindOf(SASTypes.DENY_PERMISSION)) 
   * <li>(gdp.getGrantPerm() != null && gdp.getGrantPerm().isKindOf(SASTypes.GRANT_PERMISSION))
   *
   * @param gdp the gdp to use
   */
  public GDPermissionEditorPanel(GrantDenyPair gdp)
  {
    super();
    // The pair is stored before the widgets are built. _initialize must run before _layoutWidgets,
    // which adds the fields it creates.
    setGrantDenyPair(gdp);
    _initialize();
    _layoutWidgets();
  }
  
  /**
   * initializes members
   */
  protected void _initialize()
  {
    setHelpTopic(bundle.getString("GDPermissionEditorPanel.HelpTopic.txt.notrans"));
    
    setPreferredSize(new Dimension(200,300));
    
    m_nameField = new WATextField( 15 );
    // set the max
    m_nameField.setMaxCharacters(60);
    // Edits here feed hasDataChanged, which decides whether doDataExchange saves.
    listenForDataChangesTo(m_nameField);
    
    m_descField = new WATextArea( 1, 15 );
    m_descField.setMaxCharacters(200);
    m_descField.setLineWrap(true);
    m_descField.setWrapStyleWord(true);
    listenForDataChangesTo(m_descField);
    m_descField.setPreferredSize(new Dimension(100,7));
  }
  
  /**
   * creates the components, and positions them
   */
  protected void _layoutWidgets()
  {
    GridBagLayout gbl = new GridBagLayout();
    // use this for the inner panels
    GridBagLayout innerGbl = new GridBagLayout();
    
    setLayout(gbl);
    
    JLabel nameL = new JLabel();
    MnemonicModel.setLabelTextAndMnemonic(nameL, bundle.getString("Common.Name.Colon.txt"));
    nameL.setLabelFor(m_nameField);
    
    add(nameL, 
      new GridBagConstraints(0, 0, 1, 1, 
        0, 0,
        GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE,
        new Insets(3, 3, 3, 3), 0, 0));

    add( m_nameField,
      new GridBagConstraints(1, 0, 1, 1, 
        1.0, 0.0,
        GridBagConstraints.NORTHWEST,
        GridBagConstraints.HORIZONTAL,
        new Insets(0, 7, 0, 0), 0, 0));
    
    JPanel desPanel = new JPanel(innerGbl);
    TitledBorder innerBorder = new TitledBorder(
      BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)),  
      bundle.getString("Common.Description.Colon.txt")
    );
    
    desPanel.setBorder(innerBorder);
    desPanel.add( m_descField,
      new GridBagConstraints(0, 0, 1, 1, 
        1.0, 1.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(0, 3, 3, 3), 0, 0));
    // This row spans both columns. It is the only row with a vertical weight, so it takes all
    // extra height.
    add(desPanel,
      new GridBagConstraints(0, 1, 2, 1, 
        1.0, 0.05,
        GridBagConstraints.NORTHWEST ,
        GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
  }
  
  /**
   * fills this dialog's components based on the GrantDenyPair, 
   * or saves the edited GrantDenyPair back to the metadata
   * 
   * @param bToModel 
   *      <ul><li>true - save to model 
   *          <li>false - fill dialog controls from model 
   *      </ul>
   * @return false if there is no GrantDenyPair, true otherwise
   *
   * @throws MdException
   * @throws RemoteException
   */
  public boolean doDataExchange(boolean bToModel)
    throws MdException, RemoteException
  {
    // With no pair set, neither direction does anything, and the caller gets false.
    if (m_gdp == null)
      return false;
      
    if (bToModel)
    {
      // only save if we can
      if ( ! isEditable())
        return true;
      // only update if we've changed something
      else if ( ! hasDataChanged() && ! m_gdp.getDenyPerm().isNewObject() )
        return true;
      
      // Both halves of the pair get the same name and description, so the grant and deny
      // permissions stay matched.
      m_gdp.getDenyPerm().setName(m_nameField.getText());
      m_gdp.getGrantPerm().setName(m_nameField.getText());
      m_gdp.getDenyPerm().setDesc(m_descField.getText());
      m_gdp.getGrantPerm().setDesc(m_descField.getText());
      
      // Only the deny permission's update is called here.
      m_gdp.getDenyPerm().updateMetadataAll();
    }
    else
    {
      // A bundle entry keyed by the stored name marks a predefined permission. A non-null result
      // shows its translated label and locks both fields. Otherwise the stored name is shown as
      // is.
      String resourceName = bundle.getRawString("Common.Permission." + 
      	m_gdp.getDenyPerm().getName() + ".txt");
      
      if (resourceName != null)
      {
        // show the translated name and make the fields readonly
        m_nameField.setText(resourceName);
        m_nameField.setEditable(false);
        m_descField.setEditable(false);
      	m_descField.setBackground(UIManager.getColor("Label.background"));
      }
      else
      {
      	m_nameField.setText(m_gdp.getDenyPerm().getName());
      }
    	
      // The description is always read from the deny permission, so it relies on both halves
      // holding the same text.
      m_descField.setText(m_gdp.getDenyPerm().getDesc());
    }
    // This clears the dirty flag in both directions. Filling the fields with setText is then not
    // taken as a user edit, and a repeated save of unchanged data returns early.
    setDataChanged(false);
    return true;
  }
  
  /**
   * checks if this panels data is valid 
   * 
   * @return true if the name is not blank, false otherwise
   */
  public boolean validateData()
  {
    JComponent errFieldToFocus = null;
    String errMsg = null;
    
    // A name of only whitespace counts as blank.
    if (m_nameField.getText().trim().length() == 0)
    {
      errFieldToFocus = m_nameField;
      errMsg = bundle.getString("GDPermissionEditorPanel.Name.Error.txt");
    }
    
    if (errFieldToFocus != null)
    {
      // we have an error
      MessageUtil.displayMessage(errMsg, 
        0,
        -1);
        
			errFieldToFocus.requestFocus();
      return false;
    }
    return true;
  }
  
  /**
   * sets the grantdeny pair
   * @param gdp the new GrantDenyPair 
   */
  public void setGrantDenyPair(GrantDenyPair gdp)
  {
    m_gdp = gdp;
  }
  
  public GrantDenyPair getGrantDenyPair()
  {
    return m_gdp;
  }
  
  /**
   * Tells the editor panel whether it is editable or not.  If set to 
   * false, the panel is readonly.
   *
   * @param isEditable boolean whether it should be editable
   */
  public void setEditable(boolean isEditable)
  {
    super.setEditable(isEditable);
    // This enables or disables the fields. The read-only state set for predefined permissions in
    // doDataExchange is separate from this.
    m_nameField.setEnabled( isEditable );
    m_descField.setEnabled( isEditable );
  }
}
