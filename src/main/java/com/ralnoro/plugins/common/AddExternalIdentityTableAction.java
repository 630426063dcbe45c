/*
 * Creates a new external identity for a given identity and opens a property dialog where the user
 * fills it in. The new object is made in a child object store built from the identity's store. Its
 * name is a fixed prefix, the identity's name and a random number. The object goes to the property
 * view together with the identity and the table, and actionPerformed simply runs this flow.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.ExternalIdentity;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.plugins.common.visuals.ExternalIdentiyPropertyView;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
 * An action to add a new external identity to an identity.
 */
public class AddExternalIdentityTableAction extends AbstractAction
{
    private static final long                serialVersionUID = 1L;
    private static WAdminResource            bundle           = new WAdminResource(AddExternalIdentityTableAction.class);
    
    protected Identity                       m_identity       = null;
    private   JTable                         m_table          = null;

    /**
     * Construct the action
     * @param identity the identity to which the external identity will be added
     * @param table the table from which the action is invoked.
     */
    public AddExternalIdentityTableAction(Identity identity, JTable table)
    {
        m_identity = identity;
        m_table = table;
        MnemonicModel.setActionTextAndMnemonic(this, bundle.getString("AddExeternalIdentityTableAction.Name.txt"), null,
            null);
    }

    /**
     * Implementation of the action to be performed.
     */
    public void onNewExeternalIdentity()
    {
        try
        {
            // Each call builds a fresh child store from the identity's store to hold the new
            // external identity.
            MdObjectStore childStore = Workspace.getMdFactory().createObjectStore(
                m_identity.getObjectStore());
            // The name joins the prefix, the identity's name and a random integer from 0 to 99;
            // for name sales and Math.random() 0.4237 the suffix is 42, giving "External
            // ID.sales.42".
            String strLogName = "External ID." + m_identity.getName() + "."
                + new Double(Math.random() * 100).intValue();
            // Names longer than 60 characters are cut to their first 60; shorter names are left
            // unchanged.
            strLogName = strLogName.substring(0, Math.min(60, strLogName.length()));

            ExternalIdentity newExeternalIdentity = (ExternalIdentity) Workspace.getMdFactory().createComplexMetadataObject(
                childStore, m_identity.getObjectStore(), strLogName, "ExternalIdentity", 
                m_identity.getRepositoryID(), null);
            String strTitle = bundle.getString("AddExeternalIdentityTableAction.Dialog.Title.txt");

            WAPropertyDialog propdlg = new WAPropertyDialog(
                Workspace.getWorkspace(), strTitle, true);
            propdlg.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
            // The identity, the new object and the table all go to the view; the last argument is
            // 0 here and 1 in the edit action.
            ExternalIdentiyPropertyView dlgPanelMain = 
                new ExternalIdentiyPropertyView(m_identity, newExeternalIdentity, m_table, 0);
            propdlg.setMainPanel(dlgPanelMain);
            propdlg.setMetadataObject(newExeternalIdentity);
            propdlg.setUpdateToServer(false);
  
            propdlg.pack();
            propdlg.setVisible(true);
            // Runs once setVisible has returned and detaches the new object from the dialog.
            propdlg.setMetadataObject(null);
        }
        catch (RemoteException e)
        {
            // A RemoteException anywhere in the block goes to the workspace handler, and the rest
            // of the block is skipped.
            Workspace.handleRemoteException(e);
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        onNewExeternalIdentity();
    }
}
