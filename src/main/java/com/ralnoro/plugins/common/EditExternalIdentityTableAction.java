/*
 * Edits the external identity selected in a table through a property dialog. The selected row is
 * mapped to a model index, and the matching object is copied into a child store built from that
 * object's own store. The copy is shown in an ExternalIdentiyPropertyView together with the owning
 * identity and the table. The child store is disposed when the dialog returns or when the copy
 * cannot be made.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.ExternalIdentity;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.plugins.common.model.ExternalIdentitiesTableModel;
import com.ralnoro.plugins.common.visuals.ExternalIdentiyPropertyView;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsTable;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;

/**
 * An action to edit the external identity selected in a table.
 */
public class EditExternalIdentityTableAction extends AbstractAction
{
    private static final long                 serialVersionUID = 1L;
    
    protected static WAdminResource           bundle           = new WAdminResource(EditExternalIdentityTableAction.class);
    protected Identity                        m_identity       = null;
    protected ExternalIdentitiesTableModel    m_tableModel     = null;
    protected WsTable                         m_table          = null;

    public EditExternalIdentityTableAction(Identity identity,
                                           ExternalIdentitiesTableModel lModel,
                                           WsTable table)
    {
        m_identity = identity;
        m_tableModel = lModel;
        m_table = table;
        MnemonicModel.setActionTextAndMnemonic(this, 
                                               bundle.getString("EditIdentityLoginTableAction.Name.txt"), 
                                               null, null);
    }

    public void onEditExternalIdentity() 
    {
    	// only permit 1 external identity to be edited at a time.
    	if(m_table.getSelectedRowCount() != 1)
    		return;
		
    	// Converts the selected view row to a model index before reading the table model, so the
    	// lookup follows the model's order.
    	int leadSlctIndx =  m_table.convertRowIndexToModel(m_table.getSelectedRow());
    	ExternalIdentity mutableID;
    	ExternalIdentity idToEdit = m_tableModel.getObjectAt(leadSlctIndx);
    	MdObjectStore childStore = null;
    	try
    	{
	        // The copy is made from the selected object's own store, not from the store of
	        // m_identity.
	        MdStore parentStore = idToEdit.getObjectStore();  
	        childStore = Workspace.getMdFactory().createObjectStore(parentStore);	
	        // create mutable copy of the external identity with ID-key 
	        mutableID = 
	        	(ExternalIdentity)Workspace.getMdFactory().createComplexMetadataObject(childStore,
	        			parentStore, 
	        			idToEdit.getName(), 
		                "ExternalIdentity", 
		                idToEdit.getFQID(), 
		                (String)null);
		} 
    	catch (RemoteException e)
    	{
    		Workspace.handleRemoteException(e);
    		// The store is still null if createObjectStore threw, and disposeStore ignores null.
    		disposeStore(childStore);
            return;
        }
               
        // main properties panel
		WAPropertyDialog propdlg = new WAPropertyDialog(Workspace.getWorkspace(), 
		        bundle.getString("EditExeternalIdentityTableAction.Dialog.Title.txt"), true);
		propdlg.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
        ExternalIdentiyPropertyView dlgPanelMain = 
        	new ExternalIdentiyPropertyView(m_identity, mutableID, m_table, 1);
        propdlg.setMainPanel(dlgPanelMain);
		propdlg.setMetadataObject(mutableID);
		propdlg.setUpdateToServer(false);
	  
		// The dialog gets a fixed size of 450 by 405 instead of being packed to its content.
		propdlg.setSize(450,405); 
		propdlg.setVisible(true); 
		propdlg.setMetadataObject(null);
		// Reached after setVisible returns, so the child store outlives the dialog and is disposed
		// only at this point.
		disposeStore(childStore);
    }

    private static void disposeStore(MdObjectStore store)
    {
        // Accepts null so it can run on the failure path before a store exists; any exception from
        // dispose is swallowed.
        if (store == null)
            return;
        try
        {
            store.dispose();
        }
        catch (Exception e)
        {
            // the store is discarded either way
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        onEditExternalIdentity();
    }
}
