/*
 * Shows and edits a role, held as an IdentityGroup, in a tabbed property dialog with general,
 * members, granted actions, defining roles and authorization tabs. Each constructor records the
 * mode and object through initialize(int, IdentityGroup). The no-argument initialize then builds
 * the tabs through _layoutTabs, but only when an object is set. The granted actions tab reads the
 * defining roles tab's target list model. That model is handed over after the roles tab is asked
 * to load, again on each load into the view, and whenever the actions tab is selected. onOK writes
 * and updates the members tab before the inherited OK handling, but only when the user may manage
 * members and that tab reports a change.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.plugins.authmgr.visuals.MdAuthorizationTabFactory;
import com.ralnoro.console.plugins.authmgr.visuals.MdISecAdminPermissionsTab;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.util.AuthorizationUtil;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.awt.Dialog;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RolePropertiesDialog extends WAPropertyDialog implements ChangeListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Mode codes for m_mode; browse is the default, hides OK and leaves the tabs read-only.
	 */
	public static int MODE_NEW = 0, MODE_EDIT = 1, MODE_BROWSE = 2;

	int m_mode = MODE_BROWSE;

	protected WAPropertyTab m_generalTab;
	protected GrantedRoleActionsTab m_actionsTab;
	protected DefiningRolesEditorTab m_rolesTab;
	protected WAPropertyTab m_usersGroupsTab;
	protected WAPropertyTab m_authTab;

	private static WAdminResource bundle = new WAdminResource(RolePropertiesDialog.class);

	/**
	 * Without an explicit mode the dialog opens in browse mode.
	 */
	public RolePropertiesDialog(Dialog Owner, String sTitle, boolean bModal, IdentityGroup group) {
		this(Owner, sTitle, bModal, group, MODE_BROWSE);
	}

	public RolePropertiesDialog(Dialog Owner, String sTitle, boolean bModal, IdentityGroup group, int mode) {
		super(Owner, sTitle, bModal);
		initialize(mode, group);
	}

	public RolePropertiesDialog(JFrame frame, int mode, IdentityGroup group) {
		super(frame, true);
		initialize(mode, group);
	}

	public RolePropertiesDialog(Dialog dlg, int mode, IdentityGroup group) {
		super(dlg, true);
		initialize(mode, group);
	}

	public void setMode(int mode) {
		m_mode = mode;
	}

	public int getMode() {
		return m_mode;
	}

	public void initialize(int mode, IdentityGroup group) {
		setMode(mode);
		setMetadataObject(group);

		setHelpTopic(bundle.getString("GroupPropertiesDialog.HelpTopic.txt.notrans"));
		setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));

		// OK stays hidden in browse mode, because _layoutTabs shows it again only when the mode is
		// not browse and the user has member permission.
		if (m_mode == MODE_BROWSE)
			setOKButtonVisible(false);
	}

	public void setMetadataObject(CMetadata oMetadata) {
		// A null object passes through; any other object that is not an IdentityGroup throws
		// IllegalArgumentException.
		if (!(oMetadata instanceof IdentityGroup) && oMetadata != null)
			throw new IllegalArgumentException("RolePropertiesDialog::setMetadataObject -- oMetadata must be of type IdentityGroup");

		super.setMetadataObject(oMetadata);
	}

	public void initialize() {
		super.initialize();
		setResizable(true);

		// With no metadata object, no tabs are built.
		if (getMetadataObject() == null)
			return;

		_layoutTabs();
	}

	/**
	 * Loading (false) fills the store and the view, then points the actions tab at the roles tab's
	 * current target model; saving (true) only moves view data to the store. Any error returns
	 * false, and an MdException whose message is "Undisplayable" is not shown to the user.
	 */
	protected boolean doDataExchange(boolean bSaveToModel) {
		if (m_pnlMain != null) {
			try {
				if (!bSaveToModel) {
					m_pnlMain.populateStore();
					m_pnlMain.moveDataToView();

					// setup the defining role list in the Granted Role Actions
					// tab
					m_actionsTab.setDefiningRolesListModel(m_rolesTab.getTargetListModel());
				} else {
					m_pnlMain.moveDataToStore();
				}
				return true;
			} catch (MdException e) {
				if (!e.getMessage().equalsIgnoreCase("Undisplayable"))
					MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
				return false;
			} catch (RemoteException re) {
				Workspace.getDefaultLogger().error("", re);
				return false;
			}
		}
		// With no main panel there is nothing to exchange, and that counts as success.
		return true;
	}

	protected void _layoutTabs() {
		// add general tab
		m_generalTab = new GroupGeneralPropertyTab((IdentityGroup) getMetadataObject(), (PersonPropertiesDialog.MODE_NEW == m_mode));
		m_generalTab.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
		m_generalTab.setEditable(m_bEditable);
		addTab(bundle.getString("Common.General.txt"), m_generalTab);
		m_generalTab.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

		if (m_mode == PersonPropertiesDialog.MODE_BROWSE) {
			m_generalTab.setEditable(false);
		}

		// add the user & groups tab
		m_usersGroupsTab = new RoleMemberEnrollmentEditorTab((IdentityGroup) getMetadataObject());
		m_usersGroupsTab.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
		// This first editable setting is replaced just below by the permission check.
		m_usersGroupsTab.setEditable(m_bEditable);

		addTab(bundle.getString("RolePropertyPanel.Members.Tab.Name.txt"), //$NON-NLS-1$
				m_usersGroupsTab);
		m_usersGroupsTab.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

		// If the user may manage the role's members, set the editable property to true.
		if (hasManageMemberMetadataPermission() && m_mode != MODE_BROWSE) {
			m_usersGroupsTab.setEditable(true);

			// make the OK button visible
			setOKButtonVisible(true);
		} else {
			m_usersGroupsTab.setEditable(false);
		}

		// add actions tab
		m_actionsTab = new GrantedRoleActionsTab((IdentityGroup) getMetadataObject());
		m_actionsTab.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
		m_actionsTab.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		m_actionsTab.setEditable(m_bEditable);

		addTab(bundle.getString("RolePropertyPanel.Actions.Tab.Name.txt"), m_actionsTab); //$NON-NLS-1$

		if (m_mode == PersonPropertiesDialog.MODE_BROWSE) {
			m_actionsTab.setEditable(false);
		}

		// add the defining roles tab
		m_rolesTab = new DefiningRolesEditorTab((IdentityGroup) getMetadataObject());
		m_rolesTab.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		m_rolesTab.setEditable(m_bEditable);
		addTab(bundle.getString("RolePropertyPanel.Roles.Tab.Name.txt"), m_rolesTab); //$NON-NLS-1$

		if (m_mode == PersonPropertiesDialog.MODE_BROWSE) {
			m_rolesTab.setEditable(false);
		}

		// load the defining roles tab before its model is handed to the
		// granted role actions tab
		try {
			// The roles tab loads before the authorization tab is built. Both sit in one try, so a
			// failure here reports or logs the error and also leaves out the authorization tab.
			m_rolesTab.doDataExchange(false);

			m_authTab = MdAuthorizationTabFactory.getAuthorizationTab((Root) getMetadataObject());
			m_authTab.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
			m_authTab.setHelpTopic(bundle.getString("AuthorizationTab.HelpTopic.txt.notrans"));
			m_authTab.setEditable(m_bEditable);
			addTab(m_authTab.getName(), m_authTab);
			m_authTab.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

			if (m_authTab instanceof MdISecAdminPermissionsTab) {
				if (m_mode == PersonPropertiesDialog.MODE_BROWSE) {
					((MdISecAdminPermissionsTab) m_authTab).setBrowseMode(true);
				}
			}
		} catch (MdException e1) {
			MessageUtil.displayMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);
		} catch (RemoteException re) {
			Workspace.getDefaultLogger().error("", re);
		}

		// Runs even if loading failed, so the actions tab always receives the roles tab's target
		// model.
		m_actionsTab.setDefiningRolesListModel(m_rolesTab.getTargetListModel());

		// Only the first JTabbedPane among m_pnlTabs' children gets this dialog as its change
		// listener, and stateChanged relies on that.
		Component[] compts = m_pnlTabs.getComponents();
		for (int i = 0; i < compts.length; i++) {
			if (compts[i] instanceof JTabbedPane) {
				JTabbedPane tabbedPane = (JTabbedPane) compts[i];
				tabbedPane.addChangeListener(this);
				break;
			}
		}

		// In browse mode the whole dialog is made read-only, after each tab was already set that
		// way.
		if (m_mode == PersonPropertiesDialog.MODE_BROWSE) {
			setEditable(false);
		}

	}

	public void stateChanged(ChangeEvent evt) {
		// get the tabbed pane
		JTabbedPane tabbedPane = (JTabbedPane) evt.getSource();

		WAPropertyTab selectedTab = (WAPropertyTab) tabbedPane.getSelectedComponent();
		// Re-reading the model on each selection of the actions tab lets it work with whatever
		// target model the roles tab holds at that moment.
		if (selectedTab == m_actionsTab) {
			// update the defining roles list model (which is associated with the GrantedRoles tab component)
			ListModel targetModel = m_rolesTab.getTargetListModel();
			m_actionsTab.setDefiningRolesListModel(targetModel);
		}
	}

	/**
	 * Saves the members tab before entering the upstream onOK method, if the
	 * components in the members tab have been modified.
	 */	
	protected boolean onOK() {
		// If the user may manage the role's members and the members tab has changed, save it
		if (hasManageMemberMetadataPermission() && m_usersGroupsTab.hasDataChanged()) {
			// We should not continue to commit if we could not get the metadata
			if (getMetadataObject() != null) {
				// The members are saved to the server before super.onOK. A failure returns false,
				// so the dialog does not go on to its inherited OK handling. A null object skips
				// the save but still reaches super.onOK.
				try {
					m_usersGroupsTab.doDataExchange(true);
					getMetadataObject().updateMetadataAll();
				} catch (RemoteException e) {
					Workspace.handleRemoteException(e);
					return false;
				} catch (MdException e) {
					MessageUtil.displayMetadataExceptionMessage(e, "Writing");
					return false;
				}
			}
		}
		return super.onOK();
	}

	/**
	 * Determine if the user may manage the members of the role being edited.
	 * 
	 * @return true if the user can edit the role's membership, false if the user
	 *         can not.
	 */
	private boolean hasManageMemberMetadataPermission() {
		try {
			// A role that is not yet saved needs no server check. Otherwise the permission is
			// asked for the URI "OMSOBJ:IdentityGroup/" followed by the role's FQID.
			if (m_oMetadata.isNewObject())
				return true;
			String identityURI = "OMSOBJ:IdentityGroup/" + getMetadataObject().getFQID();
			return AuthorizationUtil.hasManageMemberMetadataPermission(identityURI);
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		}
		// Reached only after a remote failure, which denies the permission.
		return false;
	}

}
