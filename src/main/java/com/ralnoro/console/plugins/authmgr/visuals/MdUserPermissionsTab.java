/*
 * Shows, in a property tab, the permissions one chosen user, group or role holds on one metadata
 * resource, in a table that is not editable. The constructor builds the object URI, creates and
 * lays out the widgets, then fills the table. Picking an identity in the selector panel drives
 * valueChanged: it builds an IdentityInfo, asks ISecurityAdmin for that identity's authorizations
 * on the URI, puts them in a fresh table model, and updates the condition button and the label.
 * The label may also query ISecurity_1_1 for user classes. The condition button opens a dialog
 * showing the identity's permission condition and stores the trimmed text back on the shared
 * IdentityInfo.
 */
package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.console.plugins.authmgr.model.AIDIPermissionsTableModel;
import com.ralnoro.console.plugins.authmgr.model.ISecAdminPermissionsTableModel;
import com.ralnoro.console.plugins.authmgr.model.RoleActionPermissionsTableModel;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfAnyHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.metadata.remote.AccessControlEntry;
import com.ralnoro.metadata.remote.AccessControlTemplate;
import com.ralnoro.metadata.remote.ApplicationAction;
import com.ralnoro.metadata.remote.Dimension;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.plugins.common.PermissionConditionHandler;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.omg.CORBA.Any;

/**
 * Passed as the change handler to each permissions table model it builds for a selected identity.
 */
public class MdUserPermissionsTab extends WAPropertyTab implements ActionListener, PermissionChangeHandler, ListSelectionListener {

   private static final long serialVersionUID = 1L;

   /**
    * Mode constants for setMode; only MODE_BROWSE is tested in this class, where it makes
    * isEditable return false.
    */
   public static int MODE_NEW = 0;
   public static int MODE_EDIT = 1;
   public static int MODE_BROWSE = 2;
   /**
    * Starts in browse mode, so isEditable stays false and the condition button stays disabled
    * after a selection, until setMode switches to another mode.
    */
   int m_mode = MdUserPermissionsTab.MODE_BROWSE;

   protected PermissionsTable m_permTable = null;

   protected com.ralnoro.metadata.remote.Root m_resource = null;
   protected String[] m_displayPermissionNameArray;
   /**
    * Set only in the constructor and read once in layoutWidgets to decide whether the condition
    * button is added at all.
    */
   protected boolean m_showPermissionConditionButton;

   protected static final WAdminResource bundle = new WAdminResource(MdUserPermissionsTab.class);

   private JTextField m_txName;
   private JLabel m_permLabel;

   private JButton m_btnPermCondition;

   /**
    * Identity whose permissions are shown. valueChanged replaces it on each settled selection and
    * sets it to null on a remote failure; getAuthorizationsMap writes the Read or Select condition
    * into it.
    */
   private IdentityInfo m_identityInfo;

   private String m_transactionContext;
   private PermissionConditionHandler m_permConditionHandler;

   private ISecurityAdmin m_isecAdmin;

   private ISecurity_1_1 m_iSecurity;

   /**
    * Empty when the FQID passes the dollar test in the constructor, otherwise OMSOBJ:<metadata
    * type>/<FQID>; passed as the object to every GetAuthorizationsOnObj call.
    */
   private String m_uri;
   
   private SimplifiedIdentitySelectorPanel m_identitySelectorPanel;

   /**
    * Holds one access control template together with one of its entries; the no-argument form
    * leaves both fields null.
    */
   protected class ACT_ACE_Pair {
      public ACT_ACE_Pair() {
      }

      public ACT_ACE_Pair(AccessControlTemplate act, AccessControlEntry ace) {
         m_act = act;
         m_ace = ace;
      }

      public AccessControlTemplate m_act = null;
      public AccessControlEntry m_ace = null;
   }

   public MdUserPermissionsTab(String transactionHandle,
                               PermissionConditionHandler permConditionHandler,
                               ISecurityAdmin iSecuirtyAdmin,
                               ISecurity_1_1 iSecurity,
                               String[] displayPermissionNameArray,
                               com.ralnoro.metadata.remote.Root root, IdentityInfo identityInfo) {

      m_resource = root;
      m_transactionContext = transactionHandle;
      m_permConditionHandler = permConditionHandler;
      m_isecAdmin = iSecuirtyAdmin;
      m_iSecurity = iSecurity;
      m_displayPermissionNameArray = displayPermissionNameArray;
      m_identityInfo = identityInfo;

      // The system property turns the button on for any resource except an AccessControlTemplate;
      // a Dimension turns it on either way.
      if ((System.getProperty("com.ralnoro.smc.permission.condition") != null
              && !(m_resource instanceof AccessControlTemplate)) || (m_resource instanceof Dimension)) {
         //Dimension resources always show the permission condition button, regardless of the system property
         m_showPermissionConditionButton = true;
      }

      try {
         // The part of the FQID from index 9 on decides the URI, and a leading dollar sign gives
         // an empty URI. A RemoteException leaves m_uri null after it is reported.
         if (m_resource.getFQID().substring(9).startsWith("$")) {
            m_uri = "";
         }
         else {
            m_uri = "OMSOBJ:" + m_resource.getCMetadataType() + "/" + m_resource.getFQID();
         }
      }
      catch (RemoteException e) {
         Workspace.handleRemoteException(e);
      }

      // Order matters: initialize creates the table and button that layoutWidgets places,
      // layoutWidgets creates the selector panel used below, and _updateVisuals needs the table.
      initialize();
      layoutWidgets();
      _updateVisuals();

      if (m_identityInfo != null) {
         m_identitySelectorPanel.displayIdentity(m_identityInfo);
      }

   }

   // cycle of activities under Workspace control
   protected void initialize() {
      // Creates widgets but adds none to the tab. The table starts with an empty
      // AIDIPermissionsTableModel, not editable and disabled, and _updateVisuals then swaps in its
      // own model.
      setHelpTopic(bundle.getString("MdUserPermissionsTab.HelpTopic.txt.notrans"));
      setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
      setName(bundle.getString("MdUserPermissionsTab.tab.title.txt"));
      setPreferredSize(new java.awt.Dimension(530, 500));
      setToolTipText(bundle.getString("MdRsrcSecurityTab.tooltip.txt"));



      m_txName = new JTextField(50);
      m_txName.setEditable(false);
      if (m_identityInfo != null) {
         m_txName.setText(m_identityInfo.getName());
      }

      m_btnPermCondition = new JButton();
      m_btnPermCondition.setToolTipText(bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Add.Condition.tooltip.txt"));
      MnemonicModel.setButtonTextAndMnemonic(m_btnPermCondition,bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Add.Condition.txt"));
      m_btnPermCondition.addActionListener(this);
      // Stays disabled until a selection in valueChanged decides otherwise.
      m_btnPermCondition.setEnabled(false);

      m_permTable = new PermissionsTable(new AIDIPermissionsTableModel(new ArrayList<>(0), null));
      m_permTable.setEditable(false);
      m_permTable.setEnabled(false);
   }

   protected void layoutWidgets() {

      setLayout(new BorderLayout(5, 5));

      JPanel panel1 = new JPanel();
      panel1.setLayout(new BorderLayout(5, 5));


      // Create the identity selector panel (single row selection).
      try {
          // Single-row selector whose first argument joins the fixed prefix with the resource's
          // repository ID.
          m_identitySelectorPanel = new SimplifiedIdentitySelectorPanel("A0000001." + m_resource.getRepositoryID(), m_resource, 2);
      } catch (RemoteException e1) {
          Workspace.handleRemoteException(e1);
      }
      m_identitySelectorPanel.setHelpTopic(bundle.getString("MdRsrcSecurityTab.m_btnAddIdentities.Dialog.HelpTopic.txt.notrans"));
      m_identitySelectorPanel.setPreferredSize(new java.awt.Dimension(400, 250));
      m_identitySelectorPanel.addListSelectionListener(this);
      panel1.add(m_identitySelectorPanel,BorderLayout.NORTH);

      try {
		// Fills the selector right after it is built; a metadata error is shown to the user, while
		// a remote error is only logged.
		m_identitySelectorPanel.doDataExchange(false);
	} catch (MdException e) {
	    MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
	} catch (RemoteException re) {
		Workspace.getDefaultLogger().error("",re);
	}
      // Permissions table panel.

      JPanel panel2 = new JPanel(new BorderLayout());

      m_permLabel = new JLabel(bundle.getString("MdISecAdminPermissionsTab.m_permLabel.authtab.txt"));

      JScrollPane permScrollPane = new JScrollPane(m_permTable);

      permScrollPane.getViewport().setBackground(m_permTable.getBackground());
      permScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());

      panel2.add(m_permLabel,BorderLayout.NORTH);
      panel2.add(permScrollPane,BorderLayout.CENTER);

      panel1.add(panel2,BorderLayout.CENTER);

      // Bottom panel for the permission condition button.
      JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));

      // Added only when the constructor chose to show it; otherwise the bottom panel stays empty.
      if (m_showPermissionConditionButton) {
         panel3.add(m_btnPermCondition);
      }
      panel1.add(panel3, BorderLayout.SOUTH);

      panel1.setBorder(BorderFactory.createEtchedBorder());
      add(panel1, BorderLayout.CENTER);

   }

   /**
    * Only affects isEditable; the table and button are not refreshed until the next selection
    * event.
    */
   public void setMode(int mode)
   {
      m_mode = mode;
   }

   /**
    * Turning editing off disables the condition button at once; turning it on does not enable it,
    * which waits for the next selection event.
    */
   public void setEditable(boolean editable)
   {
      super.setEditable(editable);
      if (!editable)
      {
         m_btnPermCondition.setEnabled(false);
      }
   }

   // enforcement helpers
   public boolean validateData() {
      // Always valid; the tab has nothing of its own to check.
      return true;
   }

   public boolean doDataExchange(boolean bSaveToModel) throws MdException, java.rmi.RemoteException {
      // Nothing is written anywhere: the only effect is clearing the changed flag, on a load or on
      // a save of an editable tab with pending changes. The result is always true.
      if (!bSaveToModel || (isEditable() && hasDataChanged())) {

         setDataChanged(false);

      }

      return true;
   }

   public void refresh() throws MdException, java.rmi.RemoteException {
      // Rebuilds the table from the current identity, which means a fresh authorization query when
      // one is set.
      _updateVisuals();
   }

   // generic utility methods
   protected void _updateVisuals() {

      // With no identity the table gets a model built from an empty map and no change handler, so
      // no permission values are shown.
      if (m_identityInfo != null) {
         displayPermissionsForIdentity(m_identityInfo);
      }
      else {
         //need to create the m_permTable with an empty model
         m_permTable.setModel(new ISecAdminPermissionsTableModel(m_displayPermissionNameArray, m_resource, new HashMap(), null));
      }

   }

   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      if (source == m_btnPermCondition) {
         _performPermConditionAction();
      }
   }

   private void _performPermConditionAction() {

      // Panel whose exchange and validation always succeed, so it never blocks the dialog from
      // closing.
      WAPanel mainPanel = new WAPanel() {
         private static final long serialVersionUID = 1L;

		public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException {
            return true;
         }

         public boolean validateData() {
            return true;
         }
      };

      mainPanel.setLayout(new BorderLayout());

      // Read-only view of the current permission condition.
      WATextArea textArea = new WATextArea(4, 30);
      // Shows the condition held on the current IdentityInfo, so this needs an identity to be set.
      textArea.setText(m_identityInfo.getPermCondition());
      textArea.setWrapStyleWord(true);
      textArea.setLineWrap(true);
      textArea.setEditable(false);
      JLabel textLabel = new JLabel(bundle.getString("MdRsrcSecurityTab.permission.condition.dialog.prompt.txt"));

      mainPanel.add(textLabel, BorderLayout.NORTH);
      mainPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);

      String title = bundle.formatString("MdRsrcSecurityTab.permission.condition.dialog.title.txt", m_identityInfo.getName());
      WAStandardDialog permConditionDlg = new WAStandardDialog(Workspace.getWorkspace(), title, true, mainPanel);

      permConditionDlg.setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
      permConditionDlg.setResizable(true);
      mainPanel.setHelpTopic(bundle.getString("MdRsrcSecurityTab.PermCondition.HelpTopic.txt.notrans"));
      permConditionDlg.setVisible(true);

      // Any return value other than 2 goes on to store the text.
      int returnVal = permConditionDlg.getReturnValue();
      // dialog cancelled
      if (returnVal == 2) {
         return;
      }

      // Trimming means a condition of only blanks counts as none: length 0 resets the button to
      // its hidden Add state and stores null on the identity.
      String condition = textArea.getText();
      condition = condition.trim();
      
      // set text and ToolTipText
      setPermConditonButtonTextAndTooltipText(condition.length() == 0);			
      
      if (condition.length() == 0) {
         //user has removed the condition, reset it to null.
         condition = null;
      }
      m_identityInfo.setPermCondition(condition);
      setDataChanged(true);
   }

	/**
	 * true means no condition: the button goes back to its Add text and is disabled and hidden.
	 * false switches it to the View text and shows it, and leaves its enabled state alone.
	 */
	private void setPermConditonButtonTextAndTooltipText(boolean addCondition) {
	  if (addCondition) {
  	   MnemonicModel.setButtonTextAndMnemonic(m_btnPermCondition,bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Add.Condition.txt"));
      m_btnPermCondition.setToolTipText(bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Add.Condition.tooltip.txt"));
      m_btnPermCondition.setEnabled(false);	  
      m_btnPermCondition.setVisible(false);  	  
	  }
	  else {
		  MnemonicModel.setButtonTextAndMnemonic(m_btnPermCondition,bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.View.Condition.txt"));
		  m_btnPermCondition.setToolTipText(bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.View.Condition.tooltip.txt"));  		  
		  m_btnPermCondition.setVisible(true);
	  }
	}
   

   /**
    * Used for the identity given at construction; the button text follows whether the info holds a
    * condition, read after getAuthorizationsMap may have set it.
    */
   protected void displayPermissionsForIdentity(IdentityInfo info) {

      Map authMap = getAuthorizationsMap(info);

      ISecAdminPermissionsTableModel model = new ISecAdminPermissionsTableModel(m_displayPermissionNameArray, m_resource, authMap, this);

      m_permTable.setModel(model);

      setPermConditonButtonTextAndTooltipText(!(info.hasPermissionCondition()));
      
      updatePermissionTableLabel(info);

   }

   /**
    * Asks for the authorizations of one identity, given as a single [type, name] row, on m_uri. On
    * failure the exception message, or a stock text when it has none, is shown and the call is
    * made once more; a second failure returns an empty map.
    */
   protected Map getAuthorizationsMap(IdentityInfo info) {

      String[][] identity = new String[][]{{info.getType(), info.getName()}};       
      VariableArray2dOfAnyHolder returnAuthorizations = new VariableArray2dOfAnyHolder();
      try {
         m_isecAdmin.GetAuthorizationsOnObj(m_transactionContext,
                 m_uri,
                 0,
                 identity,
                 "",
                 returnAuthorizations);
      }
      catch (Exception e) {
         String errorMsg = (e.getMessage() != null && e.getMessage().length() != 0)
              ? e.getMessage()
              : bundle.formatString("MdIsecAdminPermissionsTab.GetAuthorization.Error.txt", "");
         MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
         // retry once after reporting the error
         try {
            m_isecAdmin.GetAuthorizationsOnObj(m_transactionContext,
                    m_uri,
                    0,
                    identity,
                    "",
                    returnAuthorizations);
         }
         catch (Exception e2) {
            errorMsg = (e2.getMessage() != null && e2.getMessage().length() != 0)
                 ? e2.getMessage()
                 : bundle.formatString("MdIsecAdminPermissionsTab.GetAuthorization.Error.txt", "");
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            return new HashMap(0);
         }
      }
      // Each row is read by column: 2 holds the authorization code, 3 the permission name, 4 the
      // condition.
      Any[][] authorizations = returnAuthorizations.value;
      HashMap authMap = new HashMap(authorizations.length);
      for (int j = 0; j < authorizations.length; ++j) {

         // The condition comes from a Read or Select row, matched ignoring case; if both are
         // present, whichever row comes later wins. A permission name seen twice keeps its later
         // code.
         String permName = authorizations[j][3].extract_string();
         if (permName.equalsIgnoreCase("Read") || permName.equalsIgnoreCase("Select")) {
            info.setPermCondition(authorizations[j][4].extract_string());
         }

         // Example: a row with name Read and code 3 puts Read -> 3 in the map, keyed by the name
         // exactly as returned.
         authMap.put(permName, new Integer(authorizations[j][2].extract_long()));

      }
      return authMap;

   }

     public void grantPermission(String permName) {
   }

   public void denyPermission(String permName) {
   }

   public void removePermission(String permName) {
   }

   /**
    * Browse mode always reports not editable, whatever the base class says; other modes defer to
    * it.
    */
   public boolean isEditable() {
      if (m_mode == MdUserPermissionsTab.MODE_BROWSE) {
         return false;
      }
      else {
         return super.isEditable();
      }
   }

   /**
    * True only for a Transformation whose transform role is InformationMap, ignoring case, when no
    * condition handler was given. A RemoteException is reported and yields false.
    */
   private boolean isEditingInformationMapInSMC() {
      if (m_resource instanceof Transformation) {
         Transformation transform = (Transformation) m_resource;
         try {
            if (transform.getTransformRole() != null &&
                  transform.getTransformRole().equalsIgnoreCase("InformationMap")) {
                 //an information map without a permission condition handler needs
                 //special handling of the permission condition
                 if (m_permConditionHandler == null)
                    return true;
            }
         }
         catch (RemoteException e) {
            Workspace.handleRemoteException(e);
         }
      }
     return false;
   }

	public void valueChanged(ListSelectionEvent e) {
	  // Skips intermediate events while the selection is still changing, so the server is asked
	  // once per settled selection.
	  if (e.getValueIsAdjusting()) return;		
	  ListSelectionModel lsm = (ListSelectionModel)e.getSource();
	  
     //get the identity currently selected in the selector panel
     Identity selectedIdentity = m_identitySelectorPanel.getSelectedIdentity();
     // With nothing selected only the button is disabled; the table, label and m_identityInfo keep
     // showing the previous identity.
     if (selectedIdentity == null) {
		  m_btnPermCondition.setEnabled(false);     	
      }
     else {
      try {
         // The last three fields start empty, so updatePermissionTableLabel fetches the user
         // classes from the server. On RemoteException the tab is cleared and no identity is shown.
         m_identityInfo = new IdentityInfo(selectedIdentity.getName(),
         		selectedIdentity.getCMetadataType(),
         		selectedIdentity.getDisplayName(),
         		"","","");
         // A group whose group type is Role, ignoring case, is marked as a role.
         if (selectedIdentity instanceof IdentityGroup) {
            //if an IdentityGroup, then check if it is a role.
             if (((IdentityGroup) selectedIdentity).getGroupType().equalsIgnoreCase("Role"))
                 m_identityInfo.setIsRole(true);
         }
      }
      catch (RemoteException exception) {
         Workspace.handleRemoteException(exception);
         // Clearing the identity makes _updateVisuals show the empty table.
         m_identityInfo = null;
         m_btnPermCondition.setEnabled(false);
         _updateVisuals();
         m_permLabel.setText(bundle.getString("MdISecAdminPermissionsTab.m_permLabel.authtab.txt"));
         return;
      }
		   
		// Fetched before the model is built, since this call can also set the condition on
		// m_identityInfo that the button logic below reads.
		Map authMap = getAuthorizationsMap(m_identityInfo);

		// For an ApplicationAction viewed by a role the table lists only Execute; every other case
		// uses the display names given to the constructor.
		ISecAdminPermissionsTableModel model = null;
		//Is this a role?
		if (m_resource instanceof ApplicationAction && m_identityInfo.isRole()) {
		   //provide Execute as the only listed permission
	       model = new RoleActionPermissionsTableModel(new String[]{"Execute"}, m_resource, authMap, this);
		}
		else {
   		   model = new ISecAdminPermissionsTableModel(m_displayPermissionNameArray, m_resource, authMap, this);		   			
		}

		m_permTable.setModel(model);
		
		// if single selection, then enable button.
		if (lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex() && isEditable()){
			
			// Reached when the minimum and maximum selection index agree, a single row, and the
			// tab is editable; otherwise the button is disabled below.
			setPermConditonButtonTextAndTooltipText(!(m_identityInfo.hasPermissionCondition()));
	
		 //enable button only if values exist for Read or Select permission.	
		if (isEditingInformationMapInSMC() && m_identityInfo.hasPermissionCondition()==false) {
			//special rule applies for Information Map
			m_btnPermCondition.setEnabled(false);
		}			
		else if (m_permTable.getModel() instanceof ISecAdminPermissionsTableModel) {
			// The model decides here: the button is enabled only if its explicit Read or SQL
			// Select check holds.
			m_btnPermCondition.setEnabled(((ISecAdminPermissionsTableModel)m_permTable.getModel()).hasExplicitReadorExplicitSQL_SELECTPermission());
		}			
		else if (authMap.get("Read") == null && authMap.get("Select") == null) {
			m_btnPermCondition.setEnabled(false);
		}
		else if ((authMap.get("Read") != null) && (authMap.get("Select") != null)) {
			// Example: Read 3 and Select 1 give 3 & 2 = 2 for Read, so the button is enabled; Read
			// 1 and Select 1 both mask to 0 and leave it disabled.
			int authCode1 = ((Integer)authMap.get("Read")).intValue();
			int authCode2 = ((Integer)authMap.get("Select")).intValue();
		 	boolean isEnabled = ((authCode1 & 2) != 0 ||
		 		(authCode2 & 2) != 0);
		 	m_btnPermCondition.setEnabled(isEnabled);
		}
		else if (authMap.get("Select") != null) {
			// Only Select is present in this branch.
			int authCode2 = ((Integer)authMap.get("Select")).intValue();
			boolean isEnabled = ((authCode2 & 2) != 0);
		 	m_btnPermCondition.setEnabled(isEnabled);
		}			
		else {
			// Only Read can be present in this last branch, since the earlier tests ruled out the
			// other cases.
			int authCode1 = ((Integer)authMap.get("Read")).intValue();
			boolean isEnabled = ((authCode1 & 2) != 0);
		 	m_btnPermCondition.setEnabled(isEnabled);
  		}	
		
	}
	else {
		m_btnPermCondition.setEnabled(false);				
	}
	// Runs for every settled non-null selection that got past the remote lookup, whether or not
	// the button ended up enabled.
	updatePermissionTableLabel(m_identityInfo);
      }
	  
   }

	/**
	 * Builds the label above the table: the plain title, or an HTML version with a bold part
	 * naming the identity type and display name when the info reports unrestricted. Person and
	 * IdentityGroup get their type word; other types leave it empty.
	 */
	protected void updatePermissionTableLabel(IdentityInfo info) {
	
	   String idType = "";
	   String labelText = "";
	   //set the Identity type
	   if (info.getType().equalsIgnoreCase("Person")) {
		   idType = bundle.getString("MdISecAdminPermissionsTab.m_permLabel.user.authtab.txt");
	   }
	   else if (info.getType().equalsIgnoreCase("IdentityGroup")) {
		   idType = bundle.getString("MdISecAdminPermissionsTab.m_permLabel.group.authtab.txt");
	   }
	
	   //set the title based on userclasses...
	   if (info.getUserClasses() == null || info.getUserClasses().trim().length() == 0) {
		   //user classes information not available, populate from server..
		  
		VariableArray2dOfStringHolder returnInfo = new VariableArray2dOfStringHolder();
		String[][] parms = new String[0][];
		try
		{
			// The query key is type:name, for example Person:<name>; user classes come from the
			// first returned row whose first column, trimmed, is UserClass ignoring case.
			m_iSecurity.GetInfo("GetIdentityInfo",info.getType() + ":" + info.getName(), parms,returnInfo);
			for(int i=0;i<returnInfo.value.length;i++)
			{
				if(returnInfo.value[i][0].trim().equalsIgnoreCase("UserClass"))
				{
					String userClasses = returnInfo.value[i][1].trim();
					   info.setUserClasses(userClasses);
					break;
				}
			}
		}
		catch(Exception e)
		{
			// ignored: the user classes stay unset
		}	
	   }
	   
	   if (info.isUnrestricted()) {

		   	labelText = "<html> " + bundle.getString("MdISecAdminPermissionsTab.m_permLabel.authtab.txt") +
			    " <B> (" + bundle.formatString("MdISecAdminPermissionsTab.m_permLabel.unrestricted.authtab.txt",
			    	new String[]{ idType, info.getDisplayName() }) +	     		
			    ")</B>" +
				" </html>";
	   }		
	   else 
	   {
		   labelText = bundle.getString("MdISecAdminPermissionsTab.m_permLabel.authtab.txt");	   	
	   }
	   // Replaces any earlier text, so switching identities never leaves the previous identity's
	   // name in the label.
	   m_permLabel.setText(labelText);   	
   }

}
