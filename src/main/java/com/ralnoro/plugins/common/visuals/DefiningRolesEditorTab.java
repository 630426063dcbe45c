/*
 * A membership editor tab that manages which roles an identity group belongs to. It replaces the
 * parent tab's membership manager with a DefiningRolesSelectorPanel built from the group's
 * repository id, then attaches the parent's tooltip and selection listeners to the panel's source
 * and target lists. A Properties button, disabled at first, carries two ChildStorePropertyAction
 * listeners, one for each list. Each writes the tab's data through doDataExchange(true) before
 * opening properties.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.plugins.common.ChildStorePropertyAction;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.ListModel;

/**
 * A type of IdGroupMembershipEditorTab subclassed to hold the DefiningRolesSelectorPanel.
 *
 */
public class DefiningRolesEditorTab extends IdGroupMembershipEditorTab {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept alongside the inherited m_identity; initialize reads only m_identity.
	 */
	IdentityGroup m_iGroup;
	public DefiningRolesEditorTab(IdentityGroup group) {
		super(group);
        m_iGroup = group;
	}

	protected void initialize() {
	    setHelpTopic(bundle.getString("DefiningRolesEditorTab.HelpTopic.txt.notrans"));

        try {
            // The repository id handed to the selector is the identity's repository id with a
            // fixed prefix.
            m_reposid = "A0000001." + m_identity.getRepositoryID();
            m_MembershipMgr = new DefiningRolesSelectorPanel(m_reposid,
                    m_identity.getObjectStore(),
                    (IdentityGroup)m_identity, 3, false, true);
        } catch (RemoteException e) {
            Workspace.handleRemoteException(e);
            // After the remote error is reported, it is rethrown unchecked, so the tab cannot
            // finish initializing without a membership manager.
            throw new IllegalStateException(e);
         }


	    setName(bundle.getString("RolePropertyPanel.Roles.Tab.Name.txt"));
	    // Default groups are excluded only when the edited identity is a Person.
	    m_MembershipMgr.setExcludeDefaultGroups(m_identity instanceof Person);
	    listenForDataChangesTo(m_MembershipMgr);

	    m_MembershipMgr.setLabelsTextAndMnemonic(
                bundle.getString("DefiningRolesEditorTab.Sourcelist.Label.txt"),
                bundle.getString("DefiningRolesEditorTab.Targetlist.Label.txt") );
	    // One tooltip manager listens to both the source and target list models.
	    IdGroupMembershipEditorTab.TooltipMgr tipMgr = new IdGroupMembershipEditorTab.TooltipMgr();
	    m_MembershipMgr.getSourceList().setToolTipText(
                bundle.getString("DefiningRolesEditorTab.Sourcelist.Tooltip.Empty.txt"));
	    m_MembershipMgr.getTargetList().setToolTipText(
                bundle.getString("DefiningRolesEditorTab.Targetlist.Tooltip.Empty.txt"));
	    m_MembershipMgr.getSourceListModel().addListDataListener(tipMgr);
	    IdGroupMembershipEditorTab.PropertiesBttnListSlctListener l = new IdGroupMembershipEditorTab.PropertiesBttnListSlctListener();
	    m_MembershipMgr.getSourceSelectionModel().addListSelectionListener(l);
	    m_MembershipMgr.getTargetSelectionModel().addListSelectionListener(l);
	    m_MembershipMgr.getTargetListModel().addListDataListener(tipMgr);
	    m_propertiesBttn = new JButton();
	    MnemonicModel.setButtonTextAndMnemonic(m_propertiesBttn, bundle
	            .getString("Common.Properties.txt"));
	    m_propertiesBttn.setVisible(true);
	    // One click runs both listeners, one bound to the source list and one to the target list.
	    // Each writes the tab's data to the model before delegating to the property action.
	    m_propertiesBttn.addActionListener(new ChildStorePropertyAction(
	            m_MembershipMgr.getSourceList(), false) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
	            try {
	                DefiningRolesEditorTab.this.doDataExchange(true);
	                super.actionPerformed(e);
	            } catch( MdException exc ) {
	                // A metadata error shows a message and the property action is skipped; a
	                // remote error is only logged.
	                MessageUtil.displayMetadataExceptionMessage(exc, "Writing");
	            } catch (RemoteException re) {
	                Workspace.getDefaultLogger().error("", re);
                }
            }
	    });
	    m_propertiesBttn.addActionListener(new ChildStorePropertyAction(
	            m_MembershipMgr.getTargetList(), false) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
	            try {
	                DefiningRolesEditorTab.this.doDataExchange(true);
	                super.actionPerformed(e);
	            } catch( MdException exc ) {
	                MessageUtil.displayMetadataExceptionMessage(exc, "Writing");
	            } catch (RemoteException re) {
	                Workspace.getDefaultLogger().error("", re);
                }
	        }
	    });	    
	    
		// Starts disabled; changes come through the list selection listener registered above.
		m_propertiesBttn.setEnabled(false);		
	}
	
	/**
	 * Returns the target list's model as held by the membership manager at call time.
	 */
	public ListModel getTargetListModel()
    {
        return m_MembershipMgr.getTargetListModel();
    }

	
}
