/*
 * Shows and edits the permissions stored on an access control template, reusing the permissions
 * tab's layout. Reads and writes go through ISecurityAdmin calls on m_uri within
 * m_transactionContext. _updateVisuals refreshes the identity list through _updateIdentitiesList,
 * selects the first identity and shows its permissions. getAuthorizationsMap turns one identity's
 * authorizations into a name-to-value map. Each edit passes through setAuthorization, which writes
 * one row to the server and marks the tab changed only when the write succeeds. Server errors are
 * shown in message dialogs rather than thrown.
 */
package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.console.plugins.authmgr.model.ISecAdminPermissionsTableModel;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfAnyHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.meta.SASOMI.ISecurityAdminPackage.SECAD_INVALID_TC_HANDLE;
import com.ralnoro.metadata.remote.AccessControlTemplate;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.omg.CORBA.Any;

/**
 * MdIsecAdminACTEditorTab is the "ACL" property tab for access control templates
 * 
 * 
 */
public class MdIsecAdminACTEditorTab extends MdISecAdminPermissionsTab implements ComponentListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the tab for the given access control template
	 */
	public MdIsecAdminACTEditorTab(Root resource, ISecurityAdmin isecAdmin) {
		super(resource, isecAdmin);
		
		// Done after super(...) because the parent constructor creates these buttons.
		m_btnModACTs.setVisible(false);
		m_btnAdvanced.setVisible(false);
	}
   
    
	/**
	 * Parent setup runs first so m_permLabel exists before it is relabelled. A template whose use
	 * equals "REPOS", in any case, gets the DefaultACT help topic, and every other template gets
	 * the general one. If reading the use fails remotely, the stack trace is printed and no help
	 * topic is set.
	 */
	protected void initialize() {
		super.initialize();
        m_permLabel.setText(bundle.getString("MdISecAdminPermissionsTab.m_permLabel.uandptab.txt"));
		setName(bundle.getString("ACTEditorTab.Title.txt"));
        AccessControlTemplate act = (AccessControlTemplate)this.m_resource;
		try {
			if ((act.getUse() != null) && (act.getUse().equalsIgnoreCase("REPOS")))
			{
			    setHelpTopic(bundle.getString("ACTEditorTab.DefaultACT.HelpTopic.txt.notrans"));
			}
			else
			{
				setHelpTopic(bundle.getString("ACTEditorTab.HelpTopic.txt.notrans"));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}		
	}
	
    /**
     * Always true here, so _updateVisuals never takes its early return in this class.
     */
    protected boolean showRegularPanel()
    {
        return true;
    }
    
	protected void _updateVisuals()
	{
	    
	    if (!showRegularPanel())
	    {
	        return;
	    }
	    
		_updateIdentitiesList();
		
		// With no identities, an empty model with no permission names replaces the table's model,
		// so the previous identity's permissions stop showing.
		if (m_identityListModel.size() > 0)
		{
			m_identityList.setSelectedIndex(0);
		    IdentityInfo info = (IdentityInfo)m_identityListModel.getElementAt(0);
		    displayPermissionsForIdentity(info);		        
		}
		else
		{
    	    m_permTable.setModel(new ISecAdminPermissionsTableModel(new String[0], m_resource, new HashMap(), null));
		}
		
		// Editability is applied to whichever model is now installed, whether set by
		// displayPermissionsForIdentity or by the empty branch.
		ISecAdminPermissionsTableModel tm = (ISecAdminPermissionsTableModel)m_permTable.getModel();
		tm.setEditable(isEditable());
		
	}
	

	protected void _updateIdentitiesList()
	{
	    VariableArray2dOfStringHolder returnIdentities = new VariableArray2dOfStringHolder();
	    
	    try
	    {
		    // The value 868 is passed through unchanged. Each failure is shown in a dialog and
		    // execution continues to the null check below.
		    m_isecAdmin.GetIdentitiesOnObj(
		            this.m_transactionContext,
		            this.m_uri, 
		            868,
		            returnIdentities);
	    }
	    catch (SECAD_INVALID_TC_HANDLE e)
	    {
	        String errorMsg = bundle.getString("MdIsecAdminPermissionsTab.InvalidTC.Error.txt");       
	        MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
	    }
		catch (GenericError e)
		{
	        MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception e)
		{
	        MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
	    
	    // If the call never filled the holder, the current list is kept unchanged.
	    if (returnIdentities.value == null)
	    {
	        return;
	    }
		List idInfo = new ArrayList(returnIdentities.value.length);

	    for (int i = 0; i < returnIdentities.value.length; i++)
		{		    
	        // Each row must have at least five columns. Column 1 is passed before column 0, and
	        // the fourth argument is always an empty string.
	        IdentityInfo info = new IdentityInfo(returnIdentities.value[i][1], returnIdentities.value[i][0],
	        		returnIdentities.value[i][2], "", returnIdentities.value[i][3], returnIdentities.value[i][4]);
		    idInfo.add(info);
		}

		// The list is cleared only after every row has been converted, so a row that throws leaves
		// the old list in place.
		m_identityListModel.clear();
		for (int i = 0; i < idInfo.size(); i++)
		{
		    m_identityListModel.addElement(idInfo.get(i));
		}
	}
	
	
	/**
	 * Queries one (type, name) identity. In each returned row, column 3 holds the permission name
	 * and column 2 the value, read as a CORBA long. Column 4 is stored on info as its condition,
	 * but only for Read or Select rows. A repeated permission name keeps the last row's value. For
	 * example, rows (…, 1, "Read", "c") and (…, 2, "Write", "") give {Read=1, Write=2} and set
	 * info's condition to "c". On failure a dialog is shown and an empty map is returned.
	 */
	protected Map getAuthorizationsMap(IdentityInfo info)
	{
	    
		String[][] identity = {{info.getType(), info.getName()}};
		VariableArray2dOfAnyHolder returnAuthorizations = new VariableArray2dOfAnyHolder();
		

        try
        {
		    m_isecAdmin.GetAuthorizationsOnObj(
		            this.m_transactionContext,
		            this.m_uri, 
		            4,
		            identity, //input list of identities
		            "",
		            returnAuthorizations);
        }
        catch (SECAD_INVALID_TC_HANDLE e)
        {
            String errorMsg = bundle.getString("MdIsecAdminPermissionsTab.InvalidTC.Error.txt");       
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            return new HashMap();
        }
        catch (Exception e)
        {
            String errorMsg;
            if ((e.getMessage() == null) || (e.getMessage().length() == 0))
            {
                errorMsg = bundle.getString("MdIsecAdminPermissionsTab.GetAuthorization.Error.txt");
            }
            else
            {
                errorMsg = e.getMessage();
            }
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            return new HashMap();
        }

        
		Any[][] authorizations = returnAuthorizations.value;
		
		HashMap authMap = new HashMap(authorizations.length);
	    //fill in the map by converting the Any objects to int
		for (int j = 0; j < authorizations.length; j++)
		{
			String permName = authorizations[j][3].extract_string();
	    	if (permName.equalsIgnoreCase("Read") || permName.equalsIgnoreCase("Select"))
	    	{
	    		info.setPermCondition(authorizations[j][4].extract_string());
	    	}
			int authType = authorizations[j][2].extract_long();		
		    
		    authMap.put(permName,new Integer(authType));
		}
		return authMap;
    
	}

	
	/**
	 * Same as the four-argument form with an empty condition.
	 */
	protected void setAuthorization(IdentityInfo idInfo, String permName, String type)
	{
		setAuthorization(idInfo,permName,type,"");		
	}

	
	/**
	 * Sends a single five-column row: identity type, identity name, type, permission name,
	 * condition. After a successful WriteMetadata change, the identity's permissions are
	 * redisplayed. Either failure path returns before setDataChanged, so a failed write does not
	 * mark the tab changed.
	 */
	protected void setAuthorization(IdentityInfo idInfo, String permName, String type, String condition) {
		
		String[][] authorizations = {{idInfo.getType(),idInfo.getName(),type,permName,condition}};
		
        try
        {
            m_isecAdmin.SetAuthorizationsOnObj(
                this.m_transactionContext,
                this.m_uri, 
                4,
                authorizations);
            
            
            if (permName.equalsIgnoreCase("WriteMetadata"))
            {
                displayPermissionsForIdentity(idInfo);
            }
        }
        catch (SECAD_INVALID_TC_HANDLE e)
        {
            String errorMsg = bundle.getString("MdIsecAdminPermissionsTab.InvalidTC.Error.txt");       
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            return;
        }
        catch (Exception e)
        {
            String errorMsg;
            if ((e.getMessage() == null) || (e.getMessage().length() == 0))
            {
                errorMsg = bundle.getString("MdIsecAdminPermissionsTab.SetAuthorization.Error.txt");
            }
            else
            {
                errorMsg = e.getMessage();
            }
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            return;
        }
			
	    
		
		setDataChanged(true);
		
		return;		
	}
	
	

	
	
	
    //Implement componentListener
    public void componentHidden(ComponentEvent arg0) {}
    public void componentMoved(ComponentEvent arg0) {}
    public void componentResized(ComponentEvent arg0) {}
    public void componentShown(ComponentEvent arg0) {}

    /**
     * Edits are written to the server as they are made, so nothing is left pending to validate.
     */
    public boolean validateData()
    {
        return true;    
    }
    
    /**
     * Collects the selected indices between the lowest and highest selected index. For a selection
     * of 1 and 3 this gives [1, 3]. With no selection both bounds are -1, so the list stays empty
     * and no confirmation is asked.
     */
    protected void _performRmvIdentityAction()
    {
        List slctObjIndcs = new ArrayList(m_identityListModel.size());
        
        int min = m_identityList.getSelectionModel().getMinSelectionIndex();
		int max = m_identityList.getSelectionModel().getMaxSelectionIndex();
		
		int[] indices = m_identityList.getSelectedIndices();
		IdentityInfo[] identityInfoArray;
		if (m_identityList.isSelectionEmpty()) {
		    identityInfoArray = new IdentityInfo[0];
		}
		else
		{ 
			identityInfoArray = new IdentityInfo[indices.length];
		    for (int i = 0; i < indices.length; i++)
		    {
		        identityInfoArray[i] = (IdentityInfo)(m_identityListModel.getElementAt(indices[i]));
		    }

		}

		for (int k = min; k <= max; k++) {
			if (m_identityList.isSelectedIndex(k)) {
				slctObjIndcs.add(new Integer(k));
			}
		}

		String msgTitle = bundle.getString("Common.RemovalConfirmation.Title.txt");
		String prompt = bundle.getString("MdRsrcSecurityTab.RmvIdentityAction.ConfirmationPrompt.txt");
		
		if ((slctObjIndcs.size() > 0) && (JOptionPane.showConfirmDialog(Workspace.getWorkspace(), prompt, msgTitle, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION))
		{
			
			// Walking backwards means that removing index 3 does not shift index 1 before it is
			// removed.
			for (int i = slctObjIndcs.size() - 1; i >= 0; i--)
			{
			    IdentityInfo objToRmv = (IdentityInfo)m_identityListModel.getElementAt((Integer) slctObjIndcs.get(i));
	            // The removal row has an empty permission name and type "R". If that write fails,
	            // a dialog is shown but the identity is still removed from the list.
	            setAuthorization(objToRmv, "", "R");
			    m_identityListModel.removeElementAt((Integer) slctObjIndcs.get(i));
			}
			
			// The first remaining identity is reselected. When none remain, the table is emptied
			// and the per-identity buttons are disabled because nothing can be selected.
			if (m_identityListModel.size() > 0)
			{
				m_identityList.setSelectedIndex(0);
			    IdentityInfo info = (IdentityInfo)m_identityListModel.getElementAt(0);
			    displayPermissionsForIdentity(info);		        
			}
			else
			{
	    	    m_permTable.setModel(new ISecAdminPermissionsTableModel(new String[0], m_resource, new HashMap(), null));
				m_btnIdentityProperties.setEnabled(false);
				m_btnRmvIdentities.setEnabled(false);
				m_btnPermCondition.setEnabled(false);
			}
			
			ISecAdminPermissionsTableModel tm = (ISecAdminPermissionsTableModel)m_permTable.getModel();
			tm.setEditable(isEditable());
				
			setDataChanged(true);

		}
    }
    
    

}
