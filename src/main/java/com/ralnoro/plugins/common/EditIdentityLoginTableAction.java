/*
 * Lets a user edit the login selected in an identity's logins table through a modal property
 * dialog. onEditLogin maps the single selected view row to its model row and builds an editable
 * copy of that login in a child object store created from the login's own store. It then shows the
 * copy with server updates turned off. If the dialog returns 1 and the panel reports changed data,
 * the table row is redrawn and the model is flagged as changed. The child store is disposed once
 * the dialog closes.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.plugins.common.model.IdentityLoginsTableModel;
import com.ralnoro.plugins.common.visuals.LoginPropertyView;
import com.ralnoro.plugins.common.visuals.LoginsJTable;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;

/**
 * Edits the login selected in an identity's logins table.
 *
 */
public class EditIdentityLoginTableAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
    protected static WAdminResource bundle = new WAdminResource(EditIdentityLoginTableAction.class);
	protected PluginNavigationInterface m_plugin = null;
	protected NodeInterface m_node = null;
	protected Identity m_identity = null;
	protected IdentityLoginsTableModel m_loginsTableModel = null;
	protected LoginsJTable m_table = null;
	/**
	 * The plugin and node fields stay null here; onEditLogin reads only the identity, the model
	 * and the table.
	 */
	public EditIdentityLoginTableAction(Identity identity, IdentityLoginsTableModel lModel, LoginsJTable table) {
		m_identity = identity;
		m_loginsTableModel = lModel;
		m_table = table;
		MnemonicModel.setActionTextAndMnemonic(this,bundle.getString("EditIdentityLoginTableAction.Name.txt"), null, null);
	}
	
	public void onEditLogin(){
		int leadSlctIndx = -1;
		
		// Bail out unless exactly one row is selected
		if (m_table.getSelectedRowCount() != 1) {
			return;
		}
		
		// Converting the view index keeps the right Login when the table is sorted, and the same
		// model index is reused for the row update below.
		leadSlctIndx = m_table.convertRowIndexToModel(m_table.getSelectedRow());
		Login mutableLogin = null;
	    Login loginToEdit = m_loginsTableModel.getObjectAt(leadSlctIndx);
	    MdObjectStore childStore;
	    try {
			MdStore parentStore = loginToEdit.getObjectStore();
			// The dialog works on an object in a separate child store rather than on the table's
			// own login.
			childStore = Workspace.getMdFactory().createObjectStore(parentStore);
			mutableLogin = (Login)Workspace.getMdFactory().createComplexMetadataObject(childStore, parentStore, loginToEdit.getName(),"Login",loginToEdit.getFQID(),null);
	    } catch (RemoteException e) {
			Workspace.handleRemoteException(e);
			return;
		}

		WAPropertyDialog propdlg = new WAPropertyDialog(Workspace.getWorkspace(), bundle.getString("EditIdentityLoginTableAction.Dialog.Title.txt"), true);
		propdlg.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
		LoginPropertyView dlgPanelMain = new LoginPropertyView(mutableLogin,  m_loginsTableModel);
		dlgPanelMain.setIdentity(m_identity);
		propdlg.setMainPanel(dlgPanelMain);
		propdlg.setMetadataObject(mutableLogin);
		// With server updates off, saving is left to the owner of the logins model, which is
		// flagged through setModelObjChanged below.
		propdlg.setUpdateToServer(false);
		propdlg.pack();
		propdlg.setVisible(true);
		
		
		// Only a return value of 1 counts as confirmation; any other value leaves the table as it
		// was.
		if (propdlg.getReturnValue() == 1) {
			if (dlgPanelMain.hasDataChanged()) {
				m_loginsTableModel.fireTableRowsUpdated(leadSlctIndx, leadSlctIndx);
				m_table.repaint();
				m_loginsTableModel.setModelObjChanged(true);
			}
		}
		
		// The dialog is detached from the login before the login's store is disposed.
		propdlg.setMetadataObject(null);
		try {
			childStore.dispose();
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		}
	}
	
	public void actionPerformed(ActionEvent event) {
		onEditLogin();
	}
}
