/*
 * Edits which identity groups one identity belongs to, using a two-list selector panel whose
 * target list holds the identity's current groups. The constructor stores the identity first,
 * because initialize reads its repository id and object store, and only then builds and lays out
 * the widgets. Loading through doDataExchange(false) fills the target list via refresh; saving
 * through doDataExchange(true) runs _doSrvrWritePrep, which rewrites the identity's group
 * association list to match the target list, and then hands off to the panel's own exchange. Two
 * inner listeners keep the Properties button and the list tooltips in step with selection and list
 * contents.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.ChildStorePropertyAction;
import com.ralnoro.plugins.common.model.SortedIdentityListModel;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <code>IdGroupMembershipEditorTab</code> is the property tab for editing the
 * identity group membership.
 */
public class IdGroupMembershipEditorTab extends WAPropertyTab {
    private static final long serialVersionUID = 1L;

    protected GridBagLayout m_gbl = new GridBagLayout();

    /**
     * Starts disabled and is enabled by PropertiesBttnListSlctListener only while one of the two
     * lists has exactly one selected row.
     */
    protected JButton m_propertiesBttn = null;

    /**
     * Set only through setMetadataObject, which casts from Root, so passing any other Root subtype
     * fails with ClassCastException.
     */
    protected Identity m_identity = null;

    /**
     * Built in initialize from a fixed prefix and the identity's repository id, then given to the
     * selector panel.
     */
    protected String m_reposid = null;

    protected boolean m_bMembershipChanged = false;

    /**
     * The target list of this panel is the membership being edited: refresh fills it from the
     * identity, and _doSrvrWritePrep reads it back.
     */
    protected IdentitySelectorPanel m_MembershipMgr = null;

    protected static final WAdminResource bundle = new WAdminResource(IdGroupMembershipEditorTab.class);
    
    /**
     * The order matters: initialize dereferences m_identity, and layoutWidgets adds components
     * that initialize creates.
     */
    public IdGroupMembershipEditorTab(Identity identity)
    {
        setMetadataObject(identity);
        initialize();
        layoutWidgets();
    }
    
    /**
     * Create and initialize the widgets for the property tab.
     */
    protected void initialize()
    {
        setHelpTopic(bundle.getString("IdGroupMembershipEditorTab.HelpTopic.txt.notrans"));
        setName(bundle.getString("IdGroupMembershipEditorTab.Title.txt"));

        
        try {
            m_reposid = "A0000001." + m_identity.getRepositoryID(); 
            m_MembershipMgr = new IdentitySelectorPanel(m_reposid, m_identity.getObjectStore(), 3,
                    true, true, true, true);
        } catch (RemoteException e1) {
            Workspace.handleRemoteException(e1);
            // The remote failure is reported and then rethrown unchecked, so construction stops
            // instead of leaving m_MembershipMgr null for the lines below and for later calls.
            throw new IllegalStateException(e1);
        }
        m_MembershipMgr.setExcludeDefaultGroups(true);
        listenForDataChangesTo(m_MembershipMgr);
        m_MembershipMgr.setLabelsTextAndMnemonic(bundle.getString("IdGroupMembershipEditorTab.Sourcelist.Label.txt"),
                bundle.getString("IdGroupMembershipEditorTab.Targetlist.Label.txt"));
        // One TooltipMgr serves both list models; its callbacks tell the two lists apart by
        // comparing the event source with the source model.
        TooltipMgr tipMgr = new TooltipMgr();
        m_MembershipMgr.getSourceList().setToolTipText(bundle.getString("IdGroupMembershipEditorTab.Sourcelist.Tooltip.Empty.txt"));
        m_MembershipMgr.getTargetList().setToolTipText(bundle.getString("IdGroupMembershipEditorTab.Targetlist.Tooltip.Empty.txt"));

        m_MembershipMgr.getSourceListModel().addListDataListener(tipMgr);            
        // The same listener is attached to both selection models because the button state depends
        // on the selection in both lists.
        PropertiesBttnListSlctListener l = new PropertiesBttnListSlctListener();
        m_MembershipMgr.getSourceSelectionModel().addListSelectionListener(l);
        m_MembershipMgr.getTargetSelectionModel().addListSelectionListener(l);

        m_MembershipMgr.getTargetListModel().addListDataListener(tipMgr);

        m_propertiesBttn = new JButton();
        MnemonicModel.setButtonTextAndMnemonic(m_propertiesBttn, bundle.getString("Common.Properties.txt"));
        // The action first saves pending edits into the model with doDataExchange(true) and then
        // runs the inherited action; a metadata error is shown to the user, and a remote error is
        // only logged. Because two actions are registered on this one button, a single click runs
        // both of them, and each one saves first.
        m_propertiesBttn.addActionListener(new ChildStorePropertyAction(m_MembershipMgr.getSourceList(), false) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                try {
                    IdGroupMembershipEditorTab.this.doDataExchange(true);
                    super.actionPerformed(e);

                } catch (MdException exc) {
                    MessageUtil.displayMetadataExceptionMessage(exc, "Writing");
                } catch (RemoteException re) {
                    Workspace.getDefaultLogger().error("", re);
                }
            }
        });
        m_propertiesBttn.addActionListener(new ChildStorePropertyAction(m_MembershipMgr.getTargetList(), false) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                try {
                    IdGroupMembershipEditorTab.this.doDataExchange(true);
                    super.actionPerformed(e);

                } catch (MdException exc) {
                    MessageUtil.displayMetadataExceptionMessage(exc, "Writing");
                } catch (RemoteException re) {
                    Workspace.getDefaultLogger().error("", re);
                }
            }
        });
        // Nothing is selected when the tab is built, so the button starts disabled.
        m_propertiesBttn.setEnabled(false);
    }
    
    /**
     * Layout the widgets that have been created.
     */
    protected void layoutWidgets()
    {
        setLayout(m_gbl);

        // The selector panel fills row 1 and takes all spare space, while the button panel in row
        // 2 keeps its preferred size.
        add(m_MembershipMgr, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0)); // 2 pixels bottom padding

        JPanel bttnPanel = new JPanel(new GridBagLayout());
        bttnPanel.add(m_propertiesBttn, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(bttnPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0)); // 5 pixels left padding
    }
    /**
     * Sets the metadata object being displayed/edited.
     * 
     * @param metaobj the identity being displayed/edited
     */
    public void setMetadataObject(Root metaobj)
    {
        m_identity = (Identity)metaobj;
    }

    public Root getMetadataObject()
    {
        return m_identity;
    }
    
    public List getContextMenuActions()
    {
        return null;
    }

    /**
     * Requires initialize to have run, since the panel is dereferenced here.
     */
    public void setEditable( boolean editable )
    {
        super.setEditable( editable );
        m_MembershipMgr.setEditable( editable );
    }

    /**
     * A save rewrites the association list only when the tab is editable and something has
     * changed, and a load reloads the groups through refresh. In both cases the panel's own
     * exchange runs last, and its result is what this method returns.
     */
    public boolean doDataExchange( boolean bSaveToModel ) throws MdException, RemoteException
    {
        if( bSaveToModel )
        {
            if( isEditable() && hasDataChanged() )
            {
                _doSrvrWritePrep();
            }
        }
        else
        {
            refresh();
        }
        return m_MembershipMgr.doDataExchange( bSaveToModel );
    }

    public void refresh() throws MdException, RemoteException
    {
        AssociationList groups;

        // If the groups cannot be read, the load fails, so a save cannot remove memberships that
        // were never shown.
        try {
            groups = m_identity.getIdentityGroups();
        } catch (com.ralnoro.metadata.remote.MdException e) {
            // Issue finding groups fails the load.
            e.printStackTrace();
            throw e;
        } catch (RemoteException re) {
            Workspace.getDefaultLogger().error("", re);
            throw re;
        }
        
        // Ids from an earlier load are cleared first; then the identity's own id and the id of
        // every group it is already in are registered as exclusion ids with the panel.
        m_MembershipMgr.clearExclusionIds();
        m_MembershipMgr.addExclusionId(m_identity.getFQID());
        
        IdentityGroup group;
        SortedIdentityListModel targetModel = m_MembershipMgr.getTargetListModel();
        // Emptying the list before refilling it keeps repeated refreshes from adding the same
        // groups twice.
        targetModel.removeAllElements();
        for(int k=0; k<groups.size(); k++)
        {
            group = (IdentityGroup) groups.get(k);
            targetModel.addElement(group);
            m_MembershipMgr.addExclusionId(group.getFQID());
        }
        
        // When the source list has entries the direction is set to false; otherwise, when the
        // target list has entries, it is set to true. For example, with 0 source rows and 2 target
        // rows it becomes true. When both lists are empty it is left unchanged.
        if(m_MembershipMgr.getSourceListModel().size()>0)
            m_MembershipMgr.setTransferDirection(false);
        else if(m_MembershipMgr.getTargetListModel().size()>0)
            m_MembershipMgr.setTransferDirection(true);
        
        // Clearing the flag after the load means a save with no user edits skips _doSrvrWritePrep.
        setDataChanged(false);
    }

    public boolean validateData(){
        return m_MembershipMgr.validateData();
    }
    
    /**
     * Makes the stored group list match the target list without touching groups that stay. For
     * example, with stored groups {A, B} and target {B, C}, A is removed, B is kept, and only C is
     * added, giving {B, C}.
     */
    protected void _doSrvrWritePrep() throws MdException, RemoteException
    {
        SortedIdentityListModel targetModel = m_MembershipMgr.getTargetListModel();

        AssociationList groups = m_identity.getIdentityGroups(false);
        List removedList = new ArrayList();
        // Membership is tested with the target model's contains, so matching depends on the group
        // objects' equality.
        for(int i=0; i<groups.size(); i++)
        {
            if(!targetModel.contains(groups.get(i)))
            {
                removedList.add(groups.get(i));
            }
        }
        groups.removeAll(removedList);
        groups.resetState(groups.getState());
        groups.setState(16);

        // Holds the groups that survived the removal step, so the set difference below leaves only
        // the groups that are new.
        HashSet oldMemebersSet = new HashSet(groups);  // existing collection entry....

        HashSet curMembersSet = new HashSet();

        for(int i=0; i<targetModel.size(); i++)
            curMembersSet.add(targetModel.get(i));

        // After this step, curMembersSet holds the target entries that were not already in the
        // list, which keeps existing entries from being added a second time.
        curMembersSet.removeAll(oldMemebersSet); // don't want to update existing items

        groups.addAll(curMembersSet);
    }    
    
    protected class PropertiesBttnListSlctListener implements ListSelectionListener
    {
        /**
         * Exactly one row is selected when the selection is non-empty and its minimum and maximum
         * indexes are equal. For example, a source selection of rows 2..2 enables the button. A
         * selection of rows 1..3 disables it, unless the target list has a single selected row.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            ListSelectionModel lsmSource = m_MembershipMgr.getSourceSelectionModel();
            ListSelectionModel lsmTarget = m_MembershipMgr.getTargetSelectionModel();

            if((!lsmSource.isSelectionEmpty() && lsmSource.getMinSelectionIndex() ==  lsmSource.getMaxSelectionIndex() ) // only 1 is selected
                    || (!lsmTarget.isSelectionEmpty() && lsmTarget.getMinSelectionIndex() ==  lsmTarget.getMaxSelectionIndex()))// only 1 is selected, enable properties button
                m_propertiesBttn.setEnabled(true);
            else
                m_propertiesBttn.setEnabled(false);
        }
    }

    protected class TooltipMgr implements ListDataListener{
        /**
         * Any event that does not come from the source model is treated as coming from the target
         * list. When the source list becomes empty, the button is also disabled, because no source
         * row can be selected.
         */
        public void contentsChanged(ListDataEvent e){
        	ListModel sourceModel=m_MembershipMgr.getSourceListModel();
            ListModel targetModel=m_MembershipMgr.getTargetListModel();
            ListModel evtSrc= (ListModel)e.getSource();
            if(evtSrc==sourceModel){
                if(sourceModel.getSize()==0) {
                    m_MembershipMgr.getSourceList().setToolTipText(bundle.getString("IdGroupMembershipEditorTab.Sourcelist.Tooltip.Empty.txt"));
                    m_propertiesBttn.setEnabled(false);
                }
                else
                    m_MembershipMgr.getSourceList().setToolTipText(bundle.getString("IdGroupMembershipEditorTab.Sourcelist.Tooltip.Nonempty.txt"));
            }
            else {
                if(targetModel.getSize()==0)
                    m_MembershipMgr.getTargetList().setToolTipText(bundle.getString("IdGroupMembershipEditorTab.Targetlist.Tooltip.Empty.txt"));
                else
                    m_MembershipMgr.getTargetList().setToolTipText(bundle.getString("IdGroupMembershipEditorTab.Targetlist.Tooltip.Nonempty.txt"));
            }
        }
        /**
         * After an insertion the list holds at least one element, so the non-empty tooltip is set
         * without checking the size.
         */
        public void intervalAdded(ListDataEvent e){
        	ListModel sourceModel=m_MembershipMgr.getSourceListModel();
            ListModel evtSrc= (ListModel)e.getSource();
            if(evtSrc==sourceModel){
                m_MembershipMgr.getSourceList().setToolTipText(bundle.getString("IdGroupMembershipEditorTab.Sourcelist.Tooltip.Nonempty.txt"));
            }
            else {
                m_MembershipMgr.getTargetList().setToolTipText(bundle.getString("IdGroupMembershipEditorTab.Targetlist.Tooltip.Nonempty.txt"));
            }
        }
        /**
         * Only a removal that empties a list changes anything here. Emptying the source list also
         * disables the button.
         */
        public void intervalRemoved(ListDataEvent e){
        	ListModel sourceModel=m_MembershipMgr.getSourceListModel();
            ListModel evtSrc= (ListModel)e.getSource();
            if(evtSrc==sourceModel){
                if(m_MembershipMgr.getSourceListModel().getSize()==0){
                    m_MembershipMgr.getSourceList().setToolTipText(bundle.getString("IdGroupMembershipEditorTab.Sourcelist.Tooltip.Empty.txt"));
                    m_propertiesBttn.setEnabled(false);
                }
            }
            else {
                if(m_MembershipMgr.getTargetListModel().getSize()==0) {
                    m_MembershipMgr.getTargetList().setToolTipText(bundle.getString("IdGroupMembershipEditorTab.Targetlist.Tooltip.Empty.txt"));
                }
            }
        }
    }
}
