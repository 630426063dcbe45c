package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.plugins.common.ChildStorePropertyAction;
import com.ralnoro.plugins.common.model.SortedIdentityListModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;

/**
 * A property tab used by Role property pages to set user and group membership.
 * This is an override of the GroupEnrollmentEditorTab so that members of this
 * dual selector list panel don't see Roles that are added into the Role's
 * member list. Instead, only Persons and Groups will be candidates for adding
 * to the Target side list box.
 * 
 * @see GroupEnrollmentEditorTab
 * @see RoleMemberSelectorPanel
 */
public class RoleMemberEnrollmentEditorTab extends GroupEnrollmentEditorTab {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a <code>RoleMemberEnrollmentEditorTab</code>.
	 * 
	 * @param grpMdObject the associated group instance
	 */
	public RoleMemberEnrollmentEditorTab(IdentityGroup grpMdObject) {
		// The constructor only hands the group to the superclass; all controls are built in the
		// initialize() override below.
		super(grpMdObject);
	}

	/**
	 * Initializes all the component controls for this panel.
	 */
	protected void initialize() {
		// Name and help topic are set before the m_showMemberLists check, so the tab is labelled
		// even when it shows no member lists.
		setName(bundle.getString("RolePropertyPanel.Members.Tab.Name.txt"));
		setHelpTopic(bundle.getString("RoleMemberEnrollmentEditorTab.HelpTopic.txt.notrans"));
		// check to see if we should display the member lists
		if (!m_showMemberLists)
			return;

		try {
			// construct the meta identifier for the role group
			m_reposid = "A0000001." + m_iGroup.getRepositoryID();
			// A RoleMemberSelectorPanel is used instead of the base selector so that role-typed
			// groups never appear as candidates.
			m_EnrollmentMgr = new RoleMemberSelectorPanel(m_reposid, m_iGroup.getObjectStore(),
					2, true, true);
		} catch (RemoteException e1) {
			Workspace.handleRemoteException(e1);
			m_showMemberLists = false;
			return;
		}
		m_EnrollmentMgr.setLabelsTextAndMnemonic(bundle.getString("GroupEnrollmentEditorTab.Sourcelist.Label.txt"), //$NON-NLS-1$
				bundle.getString("GroupEnrollmentEditorTab.Targetlist.Label.txt")); //$NON-NLS-1$

		// Edits in the selector feed this tab's data-changed state, which
		// RolePropertiesDialog.onOK checks through hasDataChanged().
		listenForDataChangesTo(m_EnrollmentMgr);

		TooltipMgr tipMgr = new TooltipMgr();
		m_EnrollmentMgr.getSourceList().setToolTipText(
				bundle.getString("GroupEnrollmentEditorTab.Sourcelist.Tooltip.Empty.txt")); //$NON-NLS-1$
		m_EnrollmentMgr.getSourceListModel().addListDataListener(tipMgr);
		// One listener instance serves both the source and the target selection models.
		PropertiesBttnListSlctListener l = new PropertiesBttnListSlctListener();
		m_EnrollmentMgr.getSourceSelectionModel().addListSelectionListener(l);
		m_EnrollmentMgr.getTargetSelectionModel().addListSelectionListener(l);

		m_EnrollmentMgr.getTargetListModel().addListDataListener(tipMgr);

		m_propertiesBttn = new JButton();
		MnemonicModel.setButtonTextAndMnemonic(m_propertiesBttn, bundle.getString("Common.Properties.txt"));
		// Both actions are added to the same button, so one click runs both. Each first calls
		// doDataExchange(true) before opening the properties of the selected entry.
		m_propertiesBttn.addActionListener(new ChildStorePropertyAction(m_EnrollmentMgr.getSourceList(), false) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				try {
					RoleMemberEnrollmentEditorTab.this.doDataExchange(true);
					super.actionPerformed(e);
				} catch (MdException exc) {
					MessageUtil.displayMetadataExceptionMessage(exc, "Writing");
				} catch (RemoteException re) {
					Workspace.getDefaultLogger().error("", re);
				}
			}
		});

		m_propertiesBttn.addActionListener(new ChildStorePropertyAction(m_EnrollmentMgr.getTargetList(), false) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				try {
					RoleMemberEnrollmentEditorTab.this.doDataExchange(true);
					super.actionPerformed(e);
				} catch (MdException exc) {
					MessageUtil.displayMetadataExceptionMessage(exc, "Writing");
				} catch (RemoteException re) {
					Workspace.getDefaultLogger().error("", re);
				}
			}
		});

		m_propertiesBttn.setEnabled(false);
	}

	/**
	 * Initializes the members of the role.
	 * <p>
	 * NOTE: This method overrides GroupEnrollmentEditorTab version in order to
	 * restrict the listed members to [Group, Person] typed identity objects.
	 * Nested role objects are not shown.
	 */
	public void refresh() throws MdException, RemoteException {
		// check to see if we should display the member lists
		if (!m_showMemberLists)
			return;

		// Names of the associations to load with the group; only MemberIdentities is needed here.
		List complex = new ArrayList(1);
		complex.add("MemberIdentities");

		AssociationList members;
		try {
			// m_iGroup is replaced by the reloaded object, so later calls, including
			// _doSrvrWritePrep, use the fresh member list. If loading fails, the error is logged
			// and passed on, and the lists are left untouched.
			m_iGroup = (IdentityGroup) Workspace.getMdFactory().getOMIUtil()
					.getMetadataAllDepths(m_iGroup, null, complex, null, 24584);

			members = m_iGroup.getMemberIdentities();

		} catch (MdException e) {
			e.printStackTrace();
			throw e;
		} catch (RemoteException re) {
			Workspace.getDefaultLogger().error("", re);
			throw re;
		}

		// exclude the role itself from the candidates
		m_EnrollmentMgr.clearExclusionIds();
		// Exclusions are rebuilt on each refresh, starting with the role itself so it can never be
		// offered as its own member.
		m_EnrollmentMgr.addExclusionId(m_iGroup.getFQID());

		SortedIdentityListModel targetModel = m_EnrollmentMgr.getTargetListModel();
		targetModel.removeAllElements();

		try {
			if (members.size() > 0) {
				m_EnrollmentMgr.getTargetList().setToolTipText(
						bundle.getString("GroupEnrollmentEditorTab.Targetlist.Tooltip.Nonempty.txt")); //$NON-NLS-1$
			}

			for (int k = 0; k < members.size(); k++) {

				Identity member = (Identity) members.get(k);
				IdentityGroup group;

				if (member instanceof IdentityGroup) {
					group = (IdentityGroup) member;

					// if this is a 'Role', then ignore for members list
					if (group.getGroupType().equalsIgnoreCase("Role"))
						continue;
				}

				targetModel.addElement(member);
				// Listed members are also excluded, so a search does not offer them again as
				// candidates.
				m_EnrollmentMgr.addExclusionId(member.getFQID());
			}

			// The transfer direction is false when the source list has entries. It is true only
			// when the source is empty and the target is not. If both are empty, it is left
			// unchanged.
			if (m_EnrollmentMgr.getSourceListModel().size() > 0) {
				m_EnrollmentMgr.setTransferDirection(false);
			} else {
				if (m_EnrollmentMgr.getTargetListModel().size() > 0) {
					m_EnrollmentMgr.setTransferDirection(true);
				}
			}
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}

		// Loading the lists is not an edit, so the changed flag is cleared last.
		setDataChanged(false);
	}

	/**
	 * Override: This prepares the membership list of the role for writing.
	 * Members no longer in the target model are removed and new members from
	 * the target model are added.
	 * <p>
	 * NOTE: This overridden method never removes nested roles, since they are
	 * not shown in the target list.
	 */
	protected void _doSrvrWritePrep() throws MdException, RemoteException {
		// check to see if we should display the member lists
		if (!m_showMemberLists)
			return;

		SortedIdentityListModel targetModel = m_EnrollmentMgr.getTargetListModel();

		// get the original members
		AssociationList members = m_iGroup.getMemberIdentities(false);

		List removedList = new ArrayList();

		// identify members in init membership array no longer in
		// the current membership array
		for (int i = 0; i < members.size(); i++) {
			// contains() matches association entries against the objects placed in the target
			// model by refresh().
			if (!targetModel.contains(members.get(i))) {

				// if this is a group denoting a role then skip
				if (members.get(i) instanceof IdentityGroup) {
					IdentityGroup group = (IdentityGroup) members.get(i);
					if (group.getGroupType().equalsIgnoreCase("Role"))
						continue;
				}

				// current list doesn't contain original member -> removed
				// them
				removedList.add(members.get(i));
			}
		}

		// remove list of removed members from original membership list
		members.removeAll(removedList);

		members.resetState(members.getState());
		members.setState(16);

		// add in any new members to the group's membership list
		HashSet oldMemebersSet = new HashSet(members);
		HashSet curMembersSet = new HashSet();
		for (int i = 0; i < targetModel.size(); i++)
			curMembersSet.add(targetModel.get(i));

		curMembersSet.removeAll(oldMemebersSet);
		members.addAll(curMembersSet);
	}
}
