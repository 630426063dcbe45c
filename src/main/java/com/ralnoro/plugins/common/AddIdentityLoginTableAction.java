/*
 * Creates a login for an identity, lets the user fill it in through a property dialog and, on
 * confirmation, attaches it to the identity and adds it to the logins table model. The login is
 * created in a child store. A second reference, fetched by FQID from the identity's own store, is
 * the one that is associated, secured and added. Before adding, a security connection asks the
 * server whether logins are protected. When they are not, _secureLogin builds access control
 * entries that grant ReadMetadata and WriteMetadata to the identity and deny them to the public
 * group.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.metadata.remote.AccessControlEntry;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.plugins.common.model.IdentityLoginsTableModel;
import com.ralnoro.plugins.common.visuals.LoginPropertyView;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * An action to add a login to a {@link com.ralnoro.metadata.remote.Identity Identity}.
 */
public class AddIdentityLoginTableAction extends AbstractAction
{
   
    private static final long                serialVersionUID = 1L;
    private static WAdminResource            bundle           = new WAdminResource(AddIdentityLoginTableAction.class);
    protected PluginNavigationInterface      m_plugin         = null;
    protected NodeInterface                  m_node           = null;
    protected Identity                       m_identity       = null;
    /**
     * Receives the new login once the dialog returns 1; it is also handed to the property view.
     */
    protected IdentityLoginsTableModel       m_loginsTableModel = null;

    public AddIdentityLoginTableAction(Identity identity,
        IdentityLoginsTableModel lModel)
    {
        m_identity = identity;
        m_loginsTableModel = lModel;
        MnemonicModel.setActionTextAndMnemonic(this, bundle.getString("AddIdentityLoginTableAction.Name.txt"), null,
            null);
    }

    public void onNewLogin()
    {
    	Login newLogin = null;
        Login loginToAdd = null;
    	try
    	{
	        // Each call makes its own child store from the identity's store to hold the new login.
	        MdObjectStore childStore = Workspace.getMdFactory().createObjectStore(
	            m_identity.getObjectStore());
	        // The name joins the bundle's login type prefix, the identity's name and a random
	        // integer from 0 to 99 with dots; with name sales and Math.random() 0.07 the suffix is
	        // 7, so the name ends in ".sales.7", and it is then capped at 60 characters.
	        String strLogName = bundle.getString("Login.Type.notrans") + "." + m_identity.getName() + "."
	            + new Double(Math.random() * 100).intValue();
	        strLogName = strLogName.substring(0, Math.min(60, strLogName.length()));
 
		    newLogin = (Login) Workspace.getMdFactory().createComplexMetadataObject(
    	        childStore, m_identity.getObjectStore(), strLogName,
		        "Login", m_identity.getRepositoryID(), null);
    	    // Looks up the same object by FQID in the identity's store; the dialog works on
    	    // newLogin, while this reference is the one associated, secured and added after the
    	    // dialog closes.
    	    loginToAdd = (Login)m_identity.getObjectStore().getObject(newLogin.getFQID());
    	}
    	catch (RemoteException e)
    	{
    		Workspace.handleRemoteException(e);
    		return;
    	}

        String strTitle = bundle.getString("AddIdentityLoginTableAction.Dialog.Title.txt");
 
 		WAPropertyDialog propdlg = new WAPropertyDialog(Workspace.getWorkspace(), strTitle, true);
        propdlg.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
        LoginPropertyView dlgPanelMain = new LoginPropertyView(newLogin, m_loginsTableModel);
        dlgPanelMain.setIdentity(m_identity);
        propdlg.setMainPanel(dlgPanelMain);
        propdlg.setMetadataObject(newLogin);
        propdlg.setResizable(true);
        propdlg.setUpdateToServer(false);
  
       	propdlg.setVisible(true);
       	propdlg.setMetadataObject(null);
       	// Only a return value of 1 goes on to associate, secure and add the login; any other value
       	// leaves the table model untouched.
       	if(propdlg.getReturnValue()==1)
        {
       		try
       		{
			    loginToAdd.setAssociatedIdentity(m_identity);
			    loginToAdd.getAssociatedIdentitys().setState(16);
			    	
			    ISecurity    iSecurity = null;
                // Without a CMR handle no security connection is made, so the check below is
                // skipped and logins count as unsecured.
                IOMI iOmi = Workspace.getWorkspace().getCMRHandle();
			    boolean bLoginsSecured = false;
		        // Get the ISecurity connection for our other security operations
                // Determine if Logins are secured
                if (iOmi != null)
                {
                	try
                	{
	                    // A failure to open the connection is swallowed and leaves iSecurity null,
	                    // which has the same effect as a missing handle.
	                    iSecurity = Workspace.getMdFactory().getConnection().MakeISecurityConnection(iOmi );
	                }
	                catch (Exception connErr)
	                {
	                }
                }

                if (iSecurity != null)
                {
	                try
	                {
	                  // Call GetAuthorizations to determine if the login is secured.
	                  VariableArray2dOfStringHolder vaTmpOut = new VariableArray2dOfStringHolder();
	                  // The outcome of the call decides, not its output: if it returns, logins are
	                  // treated as secured; if it throws anything, they are not. The holder's
	                  // contents are never read.
	                  iSecurity.GetAuthorizations("areLoginsProtected", "", "", "", vaTmpOut);
	                  bLoginsSecured = true;
               	    }
	                catch (Exception loginsErr)
	                {
	                    bLoginsSecured = false;
	                }
			
                    // close the connection
                    try
                    {
                        // The connection is closed after the check whatever its result; a
                        // RemoteException on close is ignored.
                        Workspace.getMdFactory().getConnection().closeISecurityConnection(iSecurity);     
                    }
                    catch (RemoteException e1)
                    {
                    }
                }
	                    
                // Logins are not secured by the server, so build default permissions:
                // grant them to the login identity and deny them (via DENY ACE) to the public group.
                if (!bLoginsSecured)
                {
                    // Runs when the check threw or could not be made at all, so entries are added
                    // to the login's access controls before the login reaches the table model.
                    _secureLogin(loginToAdd);
                }

	            // Skipped if setting the associated identity or its state throws; failures inside
	            // _secureLogin are handled there and do not stop this call.
	            m_loginsTableModel.addLogin(loginToAdd);
	        }                
			catch (MdException exc)
			{
				MessageUtil.displayMetadataExceptionMessage(exc, "");   
	       	}
			catch (RemoteException re)
			{
			    // Remote errors in this block are only logged and not shown to the user, unlike
			    // the MdException case above.
			    Workspace.getDefaultLogger().error("", re);
			}
			
		}			
	}

    public void actionPerformed(ActionEvent event)
    {
        onNewLogin();
    }
    
    /**
     * Adds a grant access control entry for the login's associated identity and, when a public
     * group is found, a deny entry for that group. It then loads the repository's permission
     * objects and sorts each one. ReadMetadata or WriteMetadata of type GRANT goes to the identity
     * entry, and the same names of type DENY go to the public entry if one exists. MdException is
     * printed and shown, and RemoteException goes to the workspace handler.
     */
    private void _secureLogin(Login login)
    {
        try
        {
            Identity assocIdentity = login.getAssociatedIdentity();
            // what is the public group for this repo.
            IdentityGroup publicGrp = null;
            // only look it up when the associated identity isnt the public group.
	        if (!assocIdentity.getName().equalsIgnoreCase("PUBLIC"))
	        {
		        String strSelect = "<XMLSelect search=\"IdentityGroup[@Name='Public']\"/>";
		        int flags = 8584;
	            List grps;
	            try
	            {
		            grps = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
		                assocIdentity.getObjectStore(), "A0000001." + assocIdentity.getRepositoryID(), "IdentityGroup",
		                flags, strSelect);
	            }
                catch (MdException e)
                {
                    e.printStackTrace();
                    // On a lookup failure the list is empty, so no deny entry is created and only
                    // the grant entry is added.
                    grps = new ArrayList();
                }
                catch (RemoteException re)
                {
                    Workspace.getDefaultLogger().error("", re);
                    grps = new ArrayList();
                }

                if (grps.size() > 0)
                {
                    // If several groups match, only the first is used.
                    publicGrp = (IdentityGroup) grps.get(0);
                }
            }
            
            AssociationList defaultPublicPermList = null;
            // Create an AccessControlEntry for the identity being granted
            AccessControlEntry idACE = (AccessControlEntry) Workspace.getMdFactory().createComplexMetadataObject(
                (MdStore)assocIdentity.getObjectStore(),
                (MdStore)null, "ace"
                    + Double.toString(Math.random() * 100), "AccessControlEntry", assocIdentity.getRepositoryID(),
                (String)null);
            AssociationList aCtrls = login.getAccessControls();
            // add the (grant) ACE entry
            aCtrls.add(idACE);

            // grant perms
            AssociationList defaultIdPermList = idACE.getPermissions();
            // If public is the associated identity, dont do this
            if (publicGrp != null)
            {
	            // Create an AccessControlEntry for the public group (denied)
				AccessControlEntry publicACE = (AccessControlEntry) Workspace.getMdFactory().createComplexMetadataObject(
				    (MdStore)assocIdentity.getObjectStore(),
				    (MdStore)null, "ace" + Double.toString(Math.random() * 100), "AccessControlEntry",
				    assocIdentity.getRepositoryID(), (String)null);
				aCtrls.add(publicACE);
				publicACE.getIdentities().add(publicGrp);
				// permissions denied to the public group
				defaultPublicPermList = publicACE.getPermissions();
            }
            // add the identity to grant perms list
            idACE.getIdentities().add(assocIdentity);
            // GRANT ReadMetadata & WriteMetadata
            ArrayList psToGrantId = new ArrayList(5);
            psToGrantId.add("ReadMetadata");
            psToGrantId.add("WriteMetadata");
            // DENY the same permissions to PUBLIC
            ArrayList psToDenyPublic = new ArrayList(5);
            // The deny list holds the same two names, so a permission's type alone decides which
            // entry it joins.
            psToDenyPublic.addAll(psToGrantId);
            // omi template
            String strTemplates = "<TEMPLATES><Permission Id=\"\" Name=\"\" Desc=\"\" Type=\"\"/></TEMPLATES>";
            List perms = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
                assocIdentity.getObjectStore(), "A0000001." + assocIdentity.getRepositoryID(), "Permission", 8452,
                strTemplates);
            // for each permission in the perm list
            for (Iterator pIter = perms.iterator(); pIter.hasNext();)
            {
                Permission p = (Permission) pIter.next();
                // A GRANT match goes to the identity entry, and the else branch takes only DENY
                // matches and only when a public entry exists. A permission therefore lands in at
                // most one list, and any other name or type is skipped.
                if (psToGrantId.contains(p.getName()) &&
                    p.getType().equalsIgnoreCase("GRANT"))
                {
                    // grant perm to iden
                    defaultIdPermList.add(p);
                }
                else if (psToDenyPublic.contains(p.getName()) &&
                         p.getType().equalsIgnoreCase("DENY") &&
                         defaultPublicPermList != null)
                {
                    // deny perm to public
                    defaultPublicPermList.add(p);
                }
            }
        }
        catch (MdException exc)
        {
            exc.printStackTrace();
            MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
        }
        catch (RemoteException re)
        {
            Workspace.handleRemoteException(re);
        }
    }
}
