package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.plugins.common.model.IdentityLoginsTableModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.Dialog;
import java.rmi.RemoteException;

import javax.swing.JFrame;

/**
 * Property Dialog for displaying metadata information of a meta repository Login object.
 * 
 */
public class LoginPropertiesDialog extends WAPropertyDialog {

	private static final long serialVersionUID = 1L;

	// Use these modes to determine how to present the dialog
	public static int MODE_NEW    = 0;  // New mode allows editing
	public static int MODE_EDIT   = 1;  // Edit mode allows editing
	public static int MODE_BROWSE = 2;  // Browse mode means inspector only!
	int m_mode = MODE_BROWSE;           // Assume browse-only by default

	protected Identity  m_identity        = null;
	protected Login     m_login           = null;
	protected ConsoleInterface m_console;

	
	protected LoginPropertyView  m_loginPropertyView = null;

	protected static final WAdminResource bundle = new WAdminResource(LoginPropertiesDialog.class);



	/**
	 * Constructs a LoginPropertiesDialog for a <code>Login</code> object in browse mode.
	 * 
	 * @param Owner
	 *            Parent <code>Dialog</code> of this dialog.
	 * @param sTitle
	 *            Title of this dialog.
	 * @param bModal
	 *            <code>true</code> if this dialog should be modal.
	 * @param login
	 *            Login object to display.
	 * @see com.ralnoro.workspace.WAPropertyDialog#showDialog()
	 * @see com.ralnoro.metadata.remote.Login
	 */
	public LoginPropertiesDialog(Dialog Owner, String sTitle, boolean bModal, Login login ) {
		// Passes MODE_BROWSE, so a dialog built this way is read-only.
		this(Owner, sTitle, bModal, login, MODE_BROWSE );
	}


	/**
	 * Constructs a LoginPropertiesDialog for a <code>Login</code> object.
	 * 
	 * @param Owner
	 *            Parent <code>Dialog</code> of this dialog.
	 * @param sTitle
	 *            Title of this dialog.
	 * @param bModal
	 *            <code>true</code> if this dialog should be modal.
	 * @param login
	 *            Login object to display.
	 * @param mode
	 *            Dialog mode.
	 * @see com.ralnoro.workspace.WAPropertyDialog#showDialog()
	 * @see com.ralnoro.metadata.remote.Login
	 */
	public LoginPropertiesDialog(Dialog Owner, String sTitle, boolean bModal, Login login, int mode ) {
		super( Owner, sTitle, bModal );
		this.initialize( mode, login );
	}
	
	
	/**
	 * Constructs a modal LoginPropertiesDialog for a <code>Login</code> object.
	 * 
	 * @param frame
	 *            Parent <code>JFrame</code> of this dialog.
	 * @param mode
	 *            Dialog mode.
	 * @param login
	 *            Login object to display.
	 * @see com.ralnoro.workspace.WAPropertyDialog#showDialog()
	 */
	public LoginPropertiesDialog(JFrame frame, int mode, Login login) {
		// Always modal.
		super(frame, true);
		this.initialize( mode, login );
	}
	

	/**
	 * Constructs a modal LoginPropertiesDialog for a <code>Login</code>
	 * object.
	 * 
	 * @param dlg
	 *            Parent <code>Dialog</code> of this dialog.
	 * @param mode
	 *            Dialog mode.
	 * @param login
	 *            Login object to display.
	 */
	public LoginPropertiesDialog(Dialog dlg, int mode, Login login) {
		super(dlg, true);
		this.initialize( mode, login );
	}


	// Only Login objects (or null) are accepted
	public void setMetadataObject(CMetadata oMetadata) {
		// Accepts only a Login or null. Any other CMetadata throws before the superclass sees it.
		if ( !(oMetadata instanceof Login) && oMetadata != null)
			throw new IllegalArgumentException(
					"LoginPropertiesDialog::setMetadataObject -- oMetadata must be of type Login");
		super.setMetadataObject(oMetadata);
	}


	/**
	 * Set the current dialog mode
	 */
	public void setMode(int mode) { 
		m_mode = mode; 
	}
	

	/**
	 * Get the current dialog mode
	 */
	public int getMode() { 
		return m_mode; 
	}


	/**
	 * Set the current identity
	 */
	public void setIdentity(Identity identity) {
		m_identity = identity;
		// The identity is passed on to the view when the view exists, so the dialog and the view
		// hold the same identity.
		if (m_loginPropertyView != null) {
			m_loginPropertyView.setIdentity( identity );
		}		
	}


	/**
	 * Get the current identity
	 */
	public Identity getIdentity() {
		return m_identity;
	}


	/**
	 * Stores the mode, sets the login as the metadata object, sets up help, and installs one
	 * LoginPropertyView as the main panel. Editability is set last.
	 */
	public void initialize(int mode, Login login) {
		m_mode = mode;
		m_login = login;
		setMetadataObject(login);
		
		///////////////////////////////////////////////////////////////////////
		// help support
		setHelpTopic(bundle.getString("LoginPropertiesDialog.HelpTopic.txt.notrans"));
		setHelpProduct (bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
		///////////////////////////////////////////////////////////////////////
		
		// A single sheet -- the LoginPropertyView, whose domain list and duplicate checks come from
		// the logins of the login's identity.
		IdentityLoginsTableModel model = null;
		try {
			model = new IdentityLoginsTableModel(m_login.getAssociatedIdentity());
			model.refreshModelData(false);
		}
		catch (MdException e) {
			MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
		}
		catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		}
		m_loginPropertyView = new LoginPropertyView(m_login, model);
		this.setMainPanel(m_loginPropertyView);
		this.setResizable(true);

		// Every mode except MODE_BROWSE, including an unknown value, makes the dialog editable.
		setEditable(mode != MODE_BROWSE);
	}
	
	
	public LoginPropertyView getPropertyView() {
		return m_loginPropertyView;
	}

}
