/*
 * A selector panel that lists only roles as candidates for an identity group, with the advanced
 * search button hidden. Search results arrive in processSearchResults. Each IdentityGroup of type
 * Role, other than the edited group and any FQID in the exclusion list, goes into a new sorted
 * source model. The new model is filled on the calling thread, then handed to the dual-list
 * manager on the Swing event thread.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.plugins.common.model.SortedIdentityListModel;
import com.ralnoro.plugins.common.search.SearchEvent;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class DefiningRolesSelectorPanel extends IdentitySelectorPanel {

	private static final long serialVersionUID = 1L;
	IdentityGroup m_group;
    public DefiningRolesSelectorPanel( String strReposid, MdStore metaStore,
             IdentityGroup group, int identityCtx, boolean allowUsrGrpFilter, boolean allowReposScoping )
	{
		super( strReposid, metaStore, identityCtx, allowUsrGrpFilter, allowReposScoping );
		m_searchPanel.setAdvanceSearchButtonVisible(false);
        m_group = group;
	}

	public void processSearchResults( SearchEvent evt )
	{
		// Only events of type 0 are handled; any other type leaves the source list unchanged.
		if ( evt.getEventType() == 0 )
        {
            Vector results = evt.getResults();
            // The old model is emptied before it is replaced, so anything still holding it sees no
            // stale entries.
            m_sourceModel.removeAllElements();
            m_sourceModel = new SortedIdentityListModel();
            for ( int i = 0; i < results.size(); i++ )
            {
                if (!(results.get(i) instanceof IdentityGroup)) {
					continue;
				}
                IdentityGroup group = (IdentityGroup) results.get(i);
                try {
                	// we only want roles; this group itself and the
                	// excluded identities are left out by comparing FQIDs
					if (group.getGroupType().equalsIgnoreCase("Role")  //$NON-NLS-1$
					        && !group.getFQID().equals(m_group.getFQID()) 
							&& !m_idExcludesList.contains(group.getFQID()) ) {
							m_sourceModel.addElement(group);
						}
				} catch (RemoteException e) {
					// A remote failure on one result is reported and that entry is skipped; the
					// loop goes on with the rest.
					Workspace.handleRemoteException(e) ;
				}
            }
			// The model is fully populated before the handoff; invokeLater makes the view switch
			// happen on the Swing event thread.
			SwingUtilities.invokeLater(
					new Runnable()
					{
						public void run()
						{
							m_duallistMgr.setModel( m_sourceModel );
						}
					}
				 	);

        }
	}

}
