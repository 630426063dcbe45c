/*
 * Property tab that edits which identities belong to an IdentityGroup, using an
 * IdentitySelectorPanel that has a source list and a target list of current members. The
 * constructor stores the group and hides the lists for groups named PUBLIC or SASUSERS, which get
 * a read-only message instead. doDataExchange(false) calls refresh, which re-reads the group's
 * members from the server, fills the target list and registers the group and each member as
 * exclusion ids on the panel. doDataExchange(true) first rewrites the group's member association
 * from the target list, then lets the panel exchange its own data. Two inner listeners keep the
 * list tooltips and the Properties button's enabled state in step with list contents and
 * selection.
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
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The GroupEnrollmentEditorTab class is responsible for providing the UI for managing the membership of the
 * IdentityGroup class.
 */
public  class GroupEnrollmentEditorTab extends WAPropertyTab{
	private static final long serialVersionUID = 1L;

	protected GridBagLayout m_gbl = new GridBagLayout();
    protected JButton m_propertiesBttn = null;
    /**
     * The group being edited. Each refresh replaces it with a freshly read copy.
     */
    protected IdentityGroup m_iGroup = null;
    /**
     * Repository id given to the selector panel, built from a fixed prefix and the group's
     * repository id.
     */
    protected String m_reposid = null;
    /**
     * Dual-list selector panel; it stays null whenever m_showMemberLists is false.
     */
    protected IdentitySelectorPanel m_EnrollmentMgr = null;
    /**
     * False for groups named PUBLIC or SASUSERS, in any case, and when the selector panel could not
     * be created. Then no selector panel is built, and
     * every method that would use m_EnrollmentMgr returns early.
     */
    protected boolean m_showMemberLists = true;

    public static  final WAdminResource bundle = new WAdminResource(GroupEnrollmentEditorTab.class);

    /**
     * m_showMemberLists must be settled before initialize and layoutWidgets run, because both
     * branch on it.
     */
    public GroupEnrollmentEditorTab(IdentityGroup group) {
        // Must run before initialize, which reads m_iGroup.
        setMetadataObject(group);
        try {

            // check group for special groups that have no members
            if (group.getName().equalsIgnoreCase("PUBLIC") ||
                    group.getName().equalsIgnoreCase("SASUSERS")) {
                m_showMemberLists = false;
            }

            // If getName throws, the error is reported and the widgets are still built.
        } catch (RemoteException e) {
            Workspace.handleRemoteException(e);
        }
        initialize();
        layoutWidgets();
    }

    /**
     *   Initialize the selection list and buttons.
     */
    protected void initialize(){
        // Help topic and name are set even for groups that show no member lists.
        setHelpTopic(bundle.getString("GroupEnrollmentEditorTab.HelpTopic.txt.notrans"));
        setName(bundle.getString("GroupEnrollmentEditorTab.Title.txt"));

        if (!m_showMemberLists) {
            return;
        }

        // If building the panel fails, the flag is cleared before returning, so layoutWidgets
        // takes the message branch and no listeners or button are created.
        try {
            m_reposid = "A0000001."+m_iGroup.getRepositoryID();
            m_EnrollmentMgr = new IdentitySelectorPanel(m_reposid, m_iGroup.getObjectStore(),
                                                        2,
                                                        true, true,false);
        } catch(RemoteException e1) {
            Workspace.handleRemoteException(e1);
            m_showMemberLists = false;
            return;
        }

        m_EnrollmentMgr.setLabelsTextAndMnemonic(bundle.getString("GroupEnrollmentEditorTab.Sourcelist.Label.txt"),
                                                 bundle.getString("GroupEnrollmentEditorTab.Targetlist.Label.txt"));

        // Changes in the selector panel mark the tab changed, which doDataExchange(true) requires
        // before it writes members.
        listenForDataChangesTo(m_EnrollmentMgr);

        // One TooltipMgr serves both list models and tells them apart by event source. One
        // selection listener likewise watches both selection models.
        TooltipMgr tipMgr = new TooltipMgr();
        m_EnrollmentMgr.getSourceList().setToolTipText(bundle.getString("GroupEnrollmentEditorTab.Sourcelist.Tooltip.Empty.txt"));
        m_EnrollmentMgr.getSourceListModel().addListDataListener(tipMgr);

        PropertiesBttnListSlctListener l =  new PropertiesBttnListSlctListener();
        m_EnrollmentMgr.getSourceSelectionModel().addListSelectionListener(l);
        m_EnrollmentMgr.getTargetSelectionModel().addListSelectionListener(l);

        m_EnrollmentMgr.getTargetListModel().addListDataListener(tipMgr);

        m_propertiesBttn = new JButton();
        MnemonicModel.setButtonTextAndMnemonic(m_propertiesBttn, bundle.getString("Common.Properties.txt"));
        // Two actions are attached to the same button, one for each list. Each first saves the tab
        // through doDataExchange(true), so pending membership edits reach the group, and then runs
        // the inherited action for its own list.
        m_propertiesBttn.addActionListener(
                new ChildStorePropertyAction(m_EnrollmentMgr.getSourceList(),false){
							private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e){
					try {
						GroupEnrollmentEditorTab.this.doDataExchange(true);
						super.actionPerformed(e);
					} catch (MdException exc) {
  						MessageUtil.displayMetadataExceptionMessage(exc, "Writing");
					} catch (RemoteException re) {
						Workspace.getDefaultLogger().error("",re);
					}
                }
            }
        );

        m_propertiesBttn.addActionListener(
                new ChildStorePropertyAction(m_EnrollmentMgr.getTargetList(),false){
							private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e){
                    try {
                        GroupEnrollmentEditorTab.this.doDataExchange(true);
                        super.actionPerformed(e);
                    } catch (MdException exc) {
                        MessageUtil.displayMetadataExceptionMessage(exc, "Writing");
                    } catch (RemoteException re) {
						Workspace.getDefaultLogger().error("",re);
					}
                }
            }
        );

        // Stays disabled until the selection listener sees exactly one item selected in a list.
        m_propertiesBttn.setEnabled(false);
    }

    /**
     *   Layout the components
     */
    protected void layoutWidgets() {
        // Row 0 is left empty. The panel or the message fills row 1 and takes all extra space, and
        // the button sits unstretched in row 2.
        setLayout(m_gbl);
        Insets zeroInsets = new Insets(0,0,0,0);

        if (m_showMemberLists) {
            add(m_EnrollmentMgr, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                                    GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.BOTH,
                                                    new Insets(0,0,2,0), 0, 0));
            add(m_propertiesBttn, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                                     GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.NONE,
                                                     zeroInsets, 0, 0));
        } else {
            try {

                // based on group name, display a nice message
                String memberDesc;
                // Any name other than PUBLIC, in any case, gets the second message. This includes
                // a group whose panel could not be built.
                if (m_iGroup.getName().equalsIgnoreCase("PUBLIC")) {
                    memberDesc = bundle.getString("GroupEnrollmentEditorTab.PublicMemberListDesc");
                } else {
                    memberDesc = bundle.getString("GroupEnrollmentEditorTab.SasUsersMemberListDesc");
                }

                WATextArea msgArea = new WATextArea(memberDesc);
                msgArea.setLineWrap(true);
                msgArea.setWrapStyleWord(true);
                msgArea.setBehavior(1);
                msgArea.setEditable(false);
                // A non-editable, word-wrapped area with the label background and a lowered
                // border.
                msgArea.setBackground(UIManager.getColor("Label.background"));
                msgArea.setBorder(BorderFactory.createLoweredBevelBorder());
                add(msgArea, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                                    GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.BOTH,
                                                    new Insets(0,0,2,0), 0, 0));
            } catch (RemoteException e) {
                Workspace.handleRemoteException(e);
            }
        }
    }

    /**
     * Enables the button when either list has exactly one item selected, meaning its min and max
     * selection indexes are equal. Example: target rows 2..2 enable it even if the source has rows
     * 0..3 selected; rows 2..4 in both lists disable it.
     */
    protected class PropertiesBttnListSlctListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsmSource = m_EnrollmentMgr.getSourceSelectionModel();
            ListSelectionModel lsmTarget = m_EnrollmentMgr.getTargetSelectionModel();

            if ((!lsmSource.isSelectionEmpty() &&
                 (lsmSource.getMinSelectionIndex() == lsmSource.getMaxSelectionIndex())) ||
                (!lsmTarget.isSelectionEmpty() &&
                 (lsmTarget.getMinSelectionIndex() == lsmTarget.getMaxSelectionIndex()))) {
                m_propertiesBttn.setEnabled(true);
            } else {
                m_propertiesBttn.setEnabled(false);
            }
        }
    }

    /**
     * Sets each list's tooltip to its empty or non-empty text. It picks the list by comparing the
     * event source with the source model, and any other source is treated as the target list. Only
     * the source list becoming empty also disables the Properties button.
     */
    protected class TooltipMgr implements ListDataListener {
        public void contentsChanged(ListDataEvent e) {
            ListModel sourceModel = m_EnrollmentMgr.getSourceListModel();
            ListModel targetModel = m_EnrollmentMgr.getTargetListModel();
            ListModel evtSrc      = (ListModel)e.getSource();

            if (evtSrc == sourceModel) {
                if (sourceModel.getSize() == 0){
                    m_EnrollmentMgr.getSourceList().setToolTipText(bundle.getString("GroupEnrollmentEditorTab.Sourcelist.Tooltip.Empty.txt"));
                    m_propertiesBttn.setEnabled(false);
                }else{
                    m_EnrollmentMgr.getSourceList().setToolTipText(bundle.getString("GroupEnrollmentEditorTab.Sourcelist.Tooltip.Nonempty.txt"));
                }

            } else {
                if (targetModel.getSize() == 0){
                    m_EnrollmentMgr.getTargetList().setToolTipText(bundle.getString("GroupEnrollmentEditorTab.Targetlist.Tooltip.Empty.txt"));
                }  else{
                    m_EnrollmentMgr.getTargetList().setToolTipText(bundle.getString("GroupEnrollmentEditorTab.Targetlist.Tooltip.Nonempty.txt"));
                }
            }
        }

        /**
         * An addition always leaves the list non-empty, so no size check is needed.
         */
        public void intervalAdded(ListDataEvent e) {
            ListModel sourceModel = m_EnrollmentMgr.getSourceListModel();
            ListModel evtSrc      = (ListModel)e.getSource();

            if (evtSrc == sourceModel){
                m_EnrollmentMgr.getSourceList().setToolTipText(bundle.getString("GroupEnrollmentEditorTab.Sourcelist.Tooltip.Nonempty.txt"));
            } else{
                m_EnrollmentMgr.getTargetList().setToolTipText(bundle.getString("GroupEnrollmentEditorTab.Targetlist.Tooltip.Nonempty.txt"));
            }
        }

        /**
         * Only a removal that leaves the list empty changes the tooltip.
         */
        public void intervalRemoved(ListDataEvent e) {
            ListModel sourceModel = m_EnrollmentMgr.getSourceListModel();
            ListModel evtSrc      = (ListModel)e.getSource();

            if (evtSrc == sourceModel) {
                if (m_EnrollmentMgr.getSourceListModel().getSize() == 0) {
                    m_EnrollmentMgr.getSourceList().setToolTipText(bundle.getString("GroupEnrollmentEditorTab.Sourcelist.Tooltip.Empty.txt"));
                    m_propertiesBttn.setEnabled(false);
                }
            } else{
                if (m_EnrollmentMgr.getTargetListModel().getSize() == 0) {
                    m_EnrollmentMgr.getTargetList().setToolTipText(bundle.getString("GroupEnrollmentEditorTab.Targetlist.Tooltip.Empty.txt"));
                }
            }
        }
    }

    public void setMetadataObject(Root metaobj) {
        // The cast is unchecked, so any Root that is not an IdentityGroup raises
        // ClassCastException.
        m_iGroup = (IdentityGroup)metaobj;
    }

    public Root getMetadataObject() {
        return m_iGroup;
    }

    public List getContextMenuActions() {
        return null;
    }

    public void setEditable(boolean editable) {
        super.setEditable(editable);
        if (!m_showMemberLists) {
            return;
        }
        m_EnrollmentMgr.setEditable(editable);
    }

    /**
     * Saving writes members only when the tab is editable and changed, while loading first
     * refreshes from the server. In both directions the panel's own doDataExchange runs next and
     * its result is returned. Exceptions from refresh or _doSrvrWritePrep go to the caller.
     */
    public boolean doDataExchange(boolean bSaveToModel) throws MdException ,RemoteException  {
        if (!m_showMemberLists) {
            return true;
        }

        boolean bDataExchangeOK = true;
        if (bSaveToModel) {
            if (isEditable() && hasDataChanged()) {
                _doSrvrWritePrep();
            }
        } else {
            refresh();
        }
        bDataExchangeOK = m_EnrollmentMgr.doDataExchange(bSaveToModel);
        return bDataExchangeOK;
    }

    /**
     *   Refresh the list to reflect the current state of the server.
     **/
    public void refresh() throws MdException, RemoteException {
        if (!m_showMemberLists) {
            return;
        }

		// Only the MemberIdentities association is asked for when the group is re-read.
		List complex = new ArrayList(1);
		complex.add("MemberIdentities");
		AssociationList members = null;
        try {
            // The group is re-read with its MemberIdentities association. On failure the exception
            // is passed to the caller and the lists are left as they are.
            m_iGroup = (IdentityGroup)Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(m_iGroup, null, complex , null,  24584);
            members = m_iGroup.getMemberIdentities();
        } catch(com.ralnoro.metadata.remote.MdException e) {
        	e.printStackTrace();
        	throw e;
        } catch (RemoteException re) {
			Workspace.getDefaultLogger().error("",re);
			throw re;
		}

        // set the exclusion id
        m_EnrollmentMgr.clearExclusionIds();
        m_EnrollmentMgr.addExclusionId(m_iGroup.getFQID());

        SortedIdentityListModel targetModel = m_EnrollmentMgr.getTargetListModel();
        // The target list is cleared before refilling, so repeated refreshes do not duplicate
        // members.
        targetModel.removeAllElements();

        try {
        	// Only the non-empty tooltip is set here. With no members, the target tooltip is left
        	// to TooltipMgr.
        	if (members.size() > 0)
        		m_EnrollmentMgr.getTargetList().setToolTipText(bundle.getString("GroupEnrollmentEditorTab.Targetlist.Tooltip.Nonempty.txt"));

        	for (int k = 0; k < members.size(); k++) {
        		Identity member = (Identity) members.get(k);
        		targetModel.addElement(member);
        		m_EnrollmentMgr.addExclusionId(member.getFQID());
        	}

        	// set the transfer direction according to which list has entries
        	if (m_EnrollmentMgr.getSourceListModel().size() > 0) {
        		// Source entries take precedence. When both lists have entries the direction is
        		// set to false, and when neither has any it is left as it was.
        		m_EnrollmentMgr.setTransferDirection(false);
        	}
        	else if (m_EnrollmentMgr.getTargetListModel().size() > 0)  {
        		m_EnrollmentMgr.setTransferDirection(true);
        	}
        } catch (RemoteException ex) {
        	Workspace.handleRemoteException(ex);
        }

        // post refresh, there is no data changes that need to be traced, use the code below
        // if you have already called <code>listenForDataChangesTo</code>
        setDataChanged(false);
    }


    /**
     *    Prepare for saving the data associated with this panel.
     **/
    protected void _doSrvrWritePrep() throws MdException, RemoteException   {
        if (!m_showMemberLists) {
            return;
        }

    	SortedIdentityListModel targetModel = m_EnrollmentMgr.getTargetListModel();

    	// Works directly on the group's member association in two passes: first it drops members
    	// no longer in the target list, then it appends target entries that are not already
    	// present.
    	AssociationList members = m_iGroup.getMemberIdentities(false);

        List removedList = new ArrayList();
        for (int i = 0; i < members.size(); ++i) {
            if (!targetModel.contains(members.get(i))) {
                removedList.add(members.get(i));
            }
        }

        // Removals are collected first and applied after the loop, so the association is not
        // changed while it is being indexed.
        members.removeAll(removedList);

        // get the hashsets
        HashSet oldMemebersSet = new HashSet(members);
        HashSet curMembersSet = new HashSet();

        // add the target list elements to the current members set
        for (int i = 0; i < targetModel.size(); ++i) {
            curMembersSet.add(targetModel.get(i));
        }

        curMembersSet.removeAll(oldMemebersSet);
        members.addAll(curMembersSet);
    }

	/**
	   The validate data method allows this tab to ensure the data has been entered or selected
	    is suitable.  Return a true if the data can be used.  If the data is not valid, return a
	    false.  This method allows this tab to inform the user that their data is no good.

	   @return    A true if method is validated.
	   @see #doDataExchange(boolean)
	**/
    public boolean validateData() {

        if (!m_showMemberLists) {
            return true;
        }

        // Stops at the first target entry that is not an Identity, shows one error and focuses the
        // target list. An empty target list is valid.
        boolean retval = true;
    	SortedIdentityListModel lm = m_EnrollmentMgr.getTargetListModel();
		Iterator targetContents = lm.iterator();
		while (targetContents.hasNext()) {
			Object o = targetContents.next();
			if (!(o instanceof Identity)) {
				retval = false;
			    String errMsg = bundle.getString("GroupEnrollmentEditorTab.validateData.Error.txt");
			    MessageUtil.displayMessage(errMsg, JOptionPane.ERROR_MESSAGE);
			    m_EnrollmentMgr.getTargetList().requestFocus();
                break;
			}
		}
		return retval;
    }
}
