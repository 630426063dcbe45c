package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.plugins.authmgr.visuals.MdAuthorizationTabFactory;
import com.ralnoro.console.plugins.authmgr.visuals.MdISecAdminPermissionsTab;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Helper;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.plugins.common.util.AuthorizationUtil;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;

import java.awt.Dialog;
import java.awt.HeadlessException;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.omg.CORBA.StringHolder;

/**
 * Property dialog for a Person with general, group membership, logins and authorization tabs.
 * Logins can be edited only when the current user is this person or holds the manage-credentials
 * permission on them.
 */
public class PersonPropertiesDialog extends WAPropertyDialog
{
	private static final long serialVersionUID = -8687433846742473455L;
	public static int MODE_NEW = 0;
	public static int MODE_EDIT = 1;
	public static int MODE_BROWSE = 2;
	/**
	 * Starts in browse mode until initialize applies the mode given to a constructor.
	 */
	int m_mode = MODE_BROWSE;
	protected ISecurity_1_1 m_ISecurity = null;
	private IdentityLoginEditorTab m_loginsTab;
	private boolean m_isEditingMyself = false;
	private boolean m_hasManageCredentialsMetadataPermission = false;
	private static WAdminResource 
		bundle	= new WAdminResource(PersonPropertiesDialog.class);

	/**
	 * Constructor
	 * 
	 * @param Owner
	 *            - owning Dialog
	 * @param sTitle
	 *            - dialog title text
	 * @param bModal
	 *            - true = modal, false = modeless
	 */
	public PersonPropertiesDialog(Dialog Owner, String sTitle, boolean bModal, Person person)
	{
		// The four-argument form always opens in browse mode, which hides the OK button.
		this(Owner, sTitle, bModal, person, MODE_BROWSE);
	}

	public PersonPropertiesDialog(Dialog Owner, String sTitle, boolean bModal, Person person, int mode)
	{
		super(Owner,sTitle,bModal);
		initialize(mode,person);
	}

	/**
	 * @param frame
	 *            The owner frame of this dialog
	 * @param mode
	 *            Whether you want to view the person properties (browse), or to
	 *            update them (edit)
	 * @param strTitle
	 *            The dialog title
	 */
	public PersonPropertiesDialog(JFrame frame, int mode, String strTitle, Person person)
	{
		super(frame, strTitle, true);
		initialize(mode,person);
	}

	/**
	 * @param dlg
	 *            The owner Dialog of this dialog
	 * @param mode
	 *            Whether you want to view the person properties (browse), or to
	 *            update them (edit)
	 * @param strTitle
	 *            The dialog title
	 */
	public PersonPropertiesDialog(Dialog dlg, int mode, String strTitle, Person person)
	{
		super(dlg, strTitle, true);
		initialize(mode,person);
	}

	public void setMode(int mode)
	{
		m_mode = mode;
	}

	public int getMode()
	{
		return m_mode;
	}
	
	/**
	 * Mode and person are set before anything else, since setMetadataObject rejects anything but a
	 * Person. m_ISecurity is used later by the warning and login-count queries; it stays null if
	 * narrowing fails.
	 */
	public void initialize(int mode, Person person)
	{
		setMode(mode);
		setMetadataObject(person);
		setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
		
		if (m_mode == MODE_BROWSE)
		{
			setOKButtonVisible(false);
		}
		
		IOMI iOmi = Workspace.getWorkspace().getCMRHandle();
		if(iOmi != null)
		{
			try
			{
				//narrow the IOMI to ISecurity
				m_ISecurity = ISecurity_1_1Helper.narrow(Workspace.getMdFactory().getConnection().getCMRHandle());
			}
			catch (Exception e)
			{
				//nothing much can be done if the narrow fails
			}
		}
	}
	
	/**
	 * Only a Person or null is accepted; anything else throws IllegalArgumentException, so the
	 * casts in initialize() always hold.
	 */
	public void setMetadataObject(CMetadata oMetadata)
	{
		if ((oMetadata instanceof Person) || (oMetadata == null))
		{
			 super.setMetadataObject(oMetadata);
		}
		else
		{
			throw new IllegalArgumentException("PersonPropertiesDialog::setMetadataObject -- oMetadata must be of type Person");
		}
	}

	/**
	 * initialize - contrust the UI and add PropertySheets
	 */
	public void initialize()
	{

		super.initialize();
		setResizable(true);
		setHelpTopic(bundle.getString("PersonPropertiesDialog.HelpTopic.txt.notrans"));

		// With no person there is nothing to build tabs from, so the dialog opens without tabs.
		if (getMetadataObject() == null)
		{
			return;
		}
		
		// Both flags are computed once here and reused by onOK and showLoginsWarningDialog; onShow
		// refreshes only m_isEditingMyself.
		m_isEditingMyself = isEditingMySelf();
		m_hasManageCredentialsMetadataPermission = hasManageCredentialsMetadataPermission();		

		WAPropertyTab proptab = new PersonGeneralPropertyTab((Person) getMetadataObject(), (m_mode == MODE_NEW));
		addTab(proptab.getName(), proptab);
		if (m_mode == MODE_BROWSE)
		{
			proptab.setEditable(false);
		}

		proptab = new IdGroupMembershipEditorTab((Identity)getMetadataObject());
		addTab(proptab.getName(), proptab);
		if (m_mode == MODE_BROWSE)
		{
			proptab.setEditable(false);
		}

		// logins
		m_loginsTab = new IdentityLoginEditorTab((Identity)getMetadataObject());
		addTab(m_loginsTab.getName(), m_loginsTab);
		if (m_mode == MODE_BROWSE)
		{
			m_loginsTab.setEditable(false);
		}
		else
		{
			// Users may always edit their own logins. For anyone else, login editing and the OK
			// button follow the manage-credentials permission.
			if (m_isEditingMyself)
			{
				//explicity make it editable since m_isEditingMyself is true
				if (m_loginsTab != null)
				{
					m_loginsTab.setEditable(true);
				}
				setOKButtonVisible(true);
			}
			else
			{
				//check hasManageCredentials permission
				if (m_loginsTab != null)
				{
					m_loginsTab.setEditable(m_hasManageCredentialsMetadataPermission);
				}
				if (m_hasManageCredentialsMetadataPermission)
				{ 
					setOKButtonVisible(true);
				}
			}
		}
		
		// authorization
		try
		{
		    // If the authorization tab cannot be built, the error is logged and the dialog opens
		    // without it.
		    proptab = MdAuthorizationTabFactory.getAuthorizationTab((Identity) getMetadataObject());
		    proptab.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
			proptab.setHelpTopic(bundle.getString("AuthorizationTab.HelpTopic.txt.notrans"));
		    addTab(proptab.getName(), proptab);
		    if (proptab instanceof MdISecAdminPermissionsTab && m_mode == MODE_BROWSE)
		    {
			    ((MdISecAdminPermissionsTab)proptab).setBrowseMode(true);
		    }
		}
		catch (MdException e)
		{
			Workspace.getDefaultLogger().error(e.getMessage());
		}
		catch (RemoteException re)
		{
			Workspace.getDefaultLogger().error("", re);
		}
	}

	/**
	 * onOK - check the logins and save changes
	 */
	protected boolean onOK()
	{
		try
		{
			// With no logins and no internal login, a new person or a changed logins tab triggers
			// a confirmation. Answer 1 closes the dialog without saving and returns true; answer 2
			// keeps it open. Any other answer goes on to save.
			int numLogins = m_loginsTab.getTableModel().getRowCount();
			if ((numLogins == 0) && (!m_loginsTab.hasInternalLoginDefined()))
			{
				if (getMetadataObject().isNewObject() || 
					m_loginsTab.hasDataChanged() )
				{
					int returnVal = MessageUtil.displayMessage(
												bundle.getString("PersonPropertiesDialog.NoLoginsSpecified.Warning.txt"),
												bundle.getString("PersonPropertiesDialog.NoLoginsSpecified.Title.txt"),
												2,
												1);
					if(returnVal == 1)
					{
						super.dispose();
						return true;
					}
					else if (returnVal == 2)
					{
						return false;
					}
				}
			}
			//if Logins have been added, give warning
			else if (numLogins > 0 && !m_isEditingMyself && m_loginsTab.hasDataChanged())
			{
				warnLoginMayNotBeVisible();
			}

			// Metadata is written only when the user may edit logins, the logins changed, and the
			// dialog is not in browse mode.
			if ( (m_isEditingMyself || m_hasManageCredentialsMetadataPermission) && 
				 m_loginsTab.hasDataChanged() && 
				 m_mode != MODE_BROWSE &&
				 getMetadataObject() != null)
			{
				getMetadataObject().updateMetadataAll();
			}

		}
		catch (RemoteException e)
		{
			Workspace.handleRemoteException(e);
			return false;
		}
		catch (MdException e)
		{
			MessageUtil.displayMetadataExceptionMessage(e, "Writing");
			return false;
		}
		// After a remote or metadata error the dialog stays open, so this runs only on success.
		return super.onOK();
	}
	/**
	 *  Determine if user chose not to see add login warning. 
	 *  If not, put up a dialog warning the user they need to be an unresticted user to view the full login
	 *           
	 */
	private void warnLoginMayNotBeVisible()
	{
		//if not adding your own login and not have CredentialMetaPerimssion, give this warning
		Iterator logIter = null;
		//Iterate over logins
		try
		{
			// If the logins cannot be fetched, the iterator stays null and the loop is skipped.
			logIter = ((Identity) getMetadataObject()).getLogins(false).iterator();			
		}
		catch(MdException e)
		{
			//nothing to do here. just means there are no logins
		}
		catch (RemoteException re)
		{
			Workspace.getDefaultLogger().error("", re);
		}
		while(logIter != null && logIter.hasNext())
		{					
			Login login = (Login)logIter.next();
			try
			{
				//if the login id (after the repository prefix) starts with $, and the user hasn't hidden the warning, alert
				if(login.getId().substring(9).startsWith("$"))
				{
					WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
					boolean bPrompt = appDefaults.getPropertyBoolean("WarnLoginsMayNotBeVisible", true);
					// The dialog shows only if the stored preference allows it (default true) and
					// the user is not exempt from the warning.
					if (bPrompt && showLoginsWarningDialog())
					{						
						JCheckBox ckbShow = new JCheckBox("",false);
						MnemonicModel.setButtonTextAndMnemonic(ckbShow, bundle.getString("Common.DoNotShowMessagePrompt.txt"));
						WATextArea msg = new WATextArea(bundle.getString("PersonPropertiesDialog.LoginsMayNotBeVisible.txt"));
						msg.setSize(300,250);
						msg.setLineWrap(true);
						msg.setWrapStyleWord(true);
						msg.setBehavior(1);
						Object[] params = {msg, " ", ckbShow};
						JOptionPane optionPane = new JOptionPane(params, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
						JDialog dlg = optionPane.createDialog(Workspace.getWorkspace(), getTitle());
						dlg.pack();
						dlg.setVisible(true);
						// Stores the inverse of the checkbox, so a ticked box stops future
						// prompts.
						appDefaults.setPropertyBoolean("WarnLoginsMayNotBeVisible", !ckbShow.isSelected());
					}
					// Only the first "$" login matters; the loop ends there whether or not the
					// prompt was shown.
					break;
				}
			}
			catch (HeadlessException e)
			{
				e.printStackTrace();
			}
			catch (RemoteException e)
			{
				Workspace.handleRemoteException(e);
			}
		}
	}
	/**
	 * Provide Clean up for opened conections
	 */
	private void closeISecurityConnection(ISecurity secureConnection)
	{
		// Any error on release is ignored, including a null connection.
		try
		{
			secureConnection._release();
			secureConnection = null;
		}
		catch (Exception error)
		{
		}
	}
	
	/**
	 * Check to see if user is editing himself.
	 */
	private boolean isEditingMySelf()
	{		
		//try to make connection to ISecurlity directly from CMR handle.
		IOMI iOmi = Workspace.getWorkspace().getCMRHandle();
		// Opens a temporary ISecurity connection that the finally block always releases. Any
		// exception gives false.
		ISecurity iSecurity = null;
		if(iOmi != null)
		{
			try
			{
				//open an ISecurity connection from the IOMI
				iSecurity = Workspace.getMdFactory().getConnection().MakeISecurityConnection(iOmi);
				//Get the current user
				StringHolder identityValue = new StringHolder();
				iSecurity.GetIdentity("", identityValue);
				String currentUserURN = identityValue.value;
				// The identity comes back as "prefix/FQID". Without a slash it cannot match this
				// person.
				int index = currentUserURN.indexOf("/");
				if (index == -1)
				{
					return false;
				}
				// For example, "Type/ID" yields "ID", which is compared with this person's FQID.
				String currentUserFQID =  identityValue.value.substring(index+1);
				return getMetadataObject().getFQID().equals(currentUserFQID);
			}
			catch (Exception e)
			{
			}
			finally
			{
				//close a new connection if applicable
				closeISecurityConnection(iSecurity);
			}
		}
		return false;
	}
	/**
	 * Check to see if current user has CredentialManagement metadata permission on this person
	 */
	private boolean hasManageCredentialsMetadataPermission()
	{
		try
		{
			// A new person has nothing stored to check permissions on, so the permission is
			// assumed.
			if (getMetadataObject().isNewObject())
				return true;

			// The URI is "OMSOBJ:Person/" followed by the FQID.
			String identityURI = "OMSOBJ:Person/"+getMetadataObject().getFQID();
			return AuthorizationUtil.hasManageCredentialsMetadataPermission(identityURI);
		}
		catch(RemoteException e)
		{
			Workspace.handleRemoteException(e);
		}
		return false;
	}
	
	/**
	 * Returns false (no warning) when editing oneself, when holding manage-credentials permission,
	 * or when the UserClass entry contains "Unrestricted" or "IdentityAdmin". Any error, including
	 * a null m_ISecurity, falls through to true.
	 */
	private boolean showLoginsWarningDialog()
	{
		if (m_isEditingMyself || m_hasManageCredentialsMetadataPermission)
		{
			return false;
		}

		VariableArray2dOfStringHolder returnInfo = new VariableArray2dOfStringHolder();
		String[][] parms = new String[0][];

		try
		{
			m_ISecurity.GetInfo("GetIdentityInfo", "", parms, returnInfo);
			
			for (int i=0; i < returnInfo.value.length; i++)
			{
				if (returnInfo.value[i][0].trim().equalsIgnoreCase("UserClass")) //$NON-NLS-1$
				{
					String userClasses = returnInfo.value[i][1].trim();
					if (userClasses.indexOf("Unrestricted") != -1 || userClasses.indexOf("IdentityAdmin") != -1) //$NON-NLS-1$ //$NON-NLS-2$
					    return false;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// no unrestricted user class was found
		return true;
	}

	/**
	 * Release the ISecurity instance if necessary.
	 */
	protected void finalize() throws Throwable
	{
		// The ISecurity narrowed in initialize is released only here.
		if (m_ISecurity != null)
		{
			Workspace.getMdFactory().getConnection().closeISecurityConnection(m_ISecurity);
		}

		super.finalize();
	}
	/**
	 * onShow - get the data in 
	 */
	protected void onShow()
	{
		// initialize the data to show
		doDataExchange(false);
		// Refreshed each time the dialog is shown; the credentials permission flag is not.
		m_isEditingMyself = isEditingMySelf();
	}
	/**
	 * Return the number of Logins
	 */
	public int getLoginsCount()
	{
		VariableArray2dOfStringHolder iAssociatedObjects = new VariableArray2dOfStringHolder();

		// The query selects this person by Id with a Logins template. The Reposid is completed
		// with the first 8 characters of the FQID. The count is read from row 0, column 1 of the
		// reply; -1 means no reply value came back.
		StringBuffer templateBuf = new StringBuffer("<GetMetadataObjects><Reposid>A0000001."); //$NON-NLS-1$
		int flags = 388;		
		try
		{
			templateBuf.append(m_oMetadata.getFQID().substring(0, 8));
			templateBuf.append("</Reposid>"); //$NON-NLS-1$
			templateBuf.append("<Type>Person</Type>"); //$NON-NLS-1$
			templateBuf.append("<Objects/>"); //$NON-NLS-1$
			templateBuf.append("<NS>SAS</NS>"); //$NON-NLS-1$
			templateBuf.append("<Flags>");
			templateBuf.append(flags);
			templateBuf.append("</Flags>");
			templateBuf.append("<Options>");
			templateBuf.append("<XMLSelect search=\"*[@Id='");
			templateBuf.append(m_oMetadata.getFQID());
			templateBuf.append("']\"/>");
			templateBuf.append("<Templates>");
			templateBuf.append("<Person id=\"\" Name=\"\" >");
			templateBuf.append("<Logins/>");
			templateBuf.append("</Person>");
			templateBuf.append("</Templates>");
			templateBuf.append("</Options>");
			templateBuf.append("</GetMetadataObjects>");
			String resTemp = templateBuf.toString();
			System.out.println(resTemp);
			
			m_ISecurity.GetAuthorizations(	"getCountNoSecurity", //$NON-NLS-1$
											"", resTemp,  //$NON-NLS-1$
											"Logins", //$NON-NLS-1$
											iAssociatedObjects);
		}
		catch (RemoteException e)
		{
			Workspace.handleRemoteException(e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (iAssociatedObjects.value != null)
		{
			int numOfAssociatedObjs = Integer.valueOf(iAssociatedObjects.value[0][1]).intValue();
			return numOfAssociatedObjs;
		}
		return -1;
	}
}
