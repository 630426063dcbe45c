package com.ralnoro.plugins.common.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.plugins.common.model.SortedIdentityListModel;
import com.ralnoro.plugins.common.search.SearchEvent;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Extends the IdentitySelectorPanel to customize its functionality. When
 * displaying the enrollment manager panel in the role properties tab, only
 * users and groups are candidates to move to and from the target list. This
 * model instance has all role object candidates removed and toggling of the
 * roles filter checkbox is not available.
 * 
 * @see com.ralnoro.plugins.common.visuals.IdentitySelectorPanel
 */
public class RoleMemberSelectorPanel extends IdentitySelectorPanel {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a <code>RoleMemberSelectorPanel</code>.
	 * 
	 * @param reposName the repository identifier name
	 * @param metaDataStore the associated metadata store
	 * @param identityCtx the context identity flag
	 * @param allowUsrGrpFilter true to show user and group filter toggle
	 *          otherwise false
	 * @param allowReposScoping true to allow repository scoping otherwise false
	 */
	public RoleMemberSelectorPanel(String reposName, MdStore metaDataStore, int identityCtx, boolean allowUsrGrpFilter,
			boolean allowReposScoping) {
		super(reposName, metaDataStore, identityCtx, allowUsrGrpFilter, allowReposScoping);

		// void the show user, role flag since for this panel, role objects do
		// not apply
		m_bAllowRoleObjects = false;

		// hide the display of the show roles check-box
		m_searchPanel.hideShowRolesBox();
	}

	/**
	 * Constructs a <code>RoleMemberSelectorPanel</code>.
	 * 
	 * @param reposName the repository identifier name
	 * @param metaDataStore the associated metadata store
	 */
	public RoleMemberSelectorPanel(String reposName, MdStore metaDataStore) {
		super(reposName, metaDataStore);

		// Same role restriction as the other constructor.
		m_bAllowRoleObjects = false;

		// hide the display of the show roles check-box
		m_searchPanel.hideShowRolesBox();
	}

	/**
	 * Handle a search complete event by creating a new List Model and setting
	 * it on the Accessor list control.
	 * 
	 * @param srchEvt a valid <code>SearchEvent</code>
	 */
	public void processSearchResults(SearchEvent srchEvt) {
		// Only events of type 0 rebuild the list; any other event type is ignored.
		if (srchEvt.getEventType() == 0) {
			// get the search results
			Vector vAccessors = srchEvt.getResults();

			// A fresh model is built while the list still holds the old one; the list gets the new
			// model only in the invokeLater below.
			m_sourceModel.removeAllElements();
			m_sourceModel = new SortedIdentityListModel();

			// Exclusions are refreshed before filtering, so the check further down sees the
			// current list.
			if (m_excludeDefaultGroups)
				updateExcludeList();

			IdentityGroup group;

			// weed out role groups objects and co-relate the check for if
			// showing groups is allowed. NOTE: The show roles check box is
			// hidden, and this nested role filtering is automatic
			try {
				for (int i = 0; i < vAccessors.size(); i++) {
					if (vAccessors.get(i) instanceof IdentityGroup) {
						group = (IdentityGroup) vAccessors.get(i);

						// is this group typed as a 'Role', then ignore it
						if (group.getGroupType().equalsIgnoreCase("Role"))
							continue;

						// Groups are dropped when showing groups is off; persons always reach the
						// exclusion check.
						if (!m_searchPanel.isShowGroups() && vAccessors.get(i) instanceof IdentityGroup) {
							continue;
						}
					}

					CMetadata metaobj = (CMetadata) vAccessors.get(i);
					// Entries whose FQID is excluded (the edited role and its current members) are
					// left out.
					if (!m_idExcludesList.contains(metaobj.getFQID()))
						m_sourceModel.addElement(metaobj);
				}
			} catch (RemoteException ex) {
				Workspace.handleRemoteException(ex);
			}

			// The model is fully populated before being handed to the dual list on the event
			// thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					m_duallistMgr.setModel(m_sourceModel);
				}
			});
		}
	}
}
