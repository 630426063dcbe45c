/*
 * Builds a Swing property tab in which a search control panel fills the left (source) list of a
 * two-list selector, and the user moves Persons and IdentityGroups to the right (target) list.
 * Search results arrive through processSearchResults. It filters them by the search panel's check
 * boxes and by an exclusion list of FQIDs, then installs a fresh sorted source model on the event
 * thread. The inner DualIdentityListMgr keeps that exclusion list in step with transfers: moving
 * items to the target adds their FQIDs so later searches hide them, and moving them back removes
 * those FQIDs and re-filters the source list. Constructors set the flags first, then call
 * initialize, and then layoutWidgets, which places the widgets initialize created.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.plugins.common.IdentityListCellRenderer;
import com.ralnoro.plugins.common.model.SortedIdentityListModel;
import com.ralnoro.plugins.common.search.IdentitySearchCtrlPanel;
import com.ralnoro.plugins.common.search.SearchEvent;
import com.ralnoro.plugins.common.search.SearchListener;
import com.ralnoro.swing.visuals.dualselector.DualListSelector;
import com.ralnoro.swing.visuals.dualselector.DualSelectorInterface;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class IdentitySelectorPanel extends WAPropertyTab implements
		SearchListener {
	static final long serialVersionUID = 1L;
	protected String m_reposid = null;
	protected MdStore m_metaStore = null;
	protected int m_identityCtx;
	/**
	 * Only m_bAllowRoleObjects has the true initializer; the other two start false until a
	 * constructor sets them. The two-argument constructor never assigns m_bAllowRoleObjects, so it
	 * stays true there.
	 */
	protected boolean m_bAllowUsrGrpFilter, m_bAllowReposScoping,
			m_bAllowRoleObjects = true;
	protected boolean m_showGroupMembershipHintLabel = false;
	protected IdentitySearchCtrlPanel m_searchPanel = null;
	protected DualIdentityListMgr m_duallistMgr = null;
	protected SortedIdentityListModel m_sourceModel = null;
	protected SortedIdentityListModel m_targetModel = null;
	/**
	 * FQIDs hidden from search results: the IDs of items moved to the target list and, when
	 * m_excludeDefaultGroups is set, the groups found by updateExcludeList.
	 */
	protected ArrayList m_idExcludesList = null;
	protected boolean m_excludeDefaultGroups;
	/**
	 * Values for setTransferDirection: false points the transfer buttons right (source to target),
	 * and true points them left.
	 */
	public static final boolean RIGHT = false;
	public static final boolean LEFT = true;

	private JSeparator m_separator = new JSeparator();
	private static final WAdminResource bundle = new WAdminResource(
			IdentitySelectorPanel.class);

	public IdentitySelectorPanel(String strReposid, MdStore metaStore,
			int identityCtx, boolean allowUsrGrpFilter, boolean allowReposScoping) {
		// Delegates with role objects allowed.
		this(strReposid, metaStore, identityCtx, allowUsrGrpFilter, allowReposScoping, true);
	}

	public IdentitySelectorPanel(String strReposid, MdStore metaStore,
			int identityCtx, boolean allowUsrGrpFilter,
			boolean allowReposScoping, boolean allowRoleObjects) {
			this(strReposid,metaStore,identityCtx,allowUsrGrpFilter,allowReposScoping,allowRoleObjects,false);
			
	}

	/**
	 * The search panel must exist before the hide calls below, so initialize runs first;
	 * layoutWidgets runs last because it adds the widgets that initialize built.
	 */
	public IdentitySelectorPanel(String strReposid, MdStore metaStore,
			int identityCtx, boolean allowUsrGrpFilter,
			boolean allowReposScoping, boolean allowRoleObjects,
			boolean showGroupMembershipHintLabel ) {
		m_reposid = strReposid;
		m_metaStore = metaStore;
		m_identityCtx = identityCtx;
		m_bAllowUsrGrpFilter = allowUsrGrpFilter;
		m_bAllowReposScoping = allowReposScoping;
		m_bAllowRoleObjects = allowRoleObjects;
		m_showGroupMembershipHintLabel=showGroupMembershipHintLabel;
		initialize();
		// When role objects are not allowed, only the roles box is hidden; the search panel stays
		// visible.
		m_searchPanel.setVisible(true);
		if (!m_bAllowRoleObjects)
			m_searchPanel.hideShowRolesBox();
		// With identity context 3 the users box is hidden, which matches processSearchResults
		// dropping Person results in that context.
		if (m_identityCtx == 3)
			m_searchPanel.hideShowUsersBox();

		layoutWidgets();		
	}
	
	/**
	 * Constructor
	 * 
	 * @param strReposid
	 *            id of repository to search for identity objects (Persons and
	 *            IdentityGroups)
	 * @param metaStore
	 *            the <code>MdStore</code> to search
	 */
	public IdentitySelectorPanel(String strReposid, MdStore metaStore) {
		// Uses identity context 2 with both scoping options on. m_bAllowRoleObjects keeps its true
		// initializer, and no role or user box is hidden.
		m_reposid = strReposid;
		m_metaStore = metaStore;
		m_identityCtx = 2;
		m_bAllowUsrGrpFilter = true;
		m_bAllowReposScoping = true;
		initialize();
		layoutWidgets();
	}

	/**
	 * Initialize widgets
	 * 
	 */
	protected void initialize() {
		m_idExcludesList = new ArrayList(2);
		m_searchPanel = new IdentitySearchCtrlPanel(m_metaStore, m_reposid,
				m_identityCtx);
		m_searchPanel.setUserGroupScopingEnabled(m_bAllowUsrGrpFilter);
		m_searchPanel.setReposScopingEnabled(m_bAllowReposScoping);
		m_searchPanel.addSearchListener(this);
		m_sourceModel = new SortedIdentityListModel();
		m_targetModel = new SortedIdentityListModel();
		// Both lists share one renderer. Duplicates are refused in copy mode and drag and drop is
		// off, so items move only through the transfer methods, whose overrides keep the exclusion
		// list current.
		m_duallistMgr = new DualIdentityListMgr();
		m_duallistMgr.setModel(m_sourceModel);
		m_duallistMgr.setTargetModel(m_targetModel);
		IdentityListCellRenderer listRenderer = new IdentityListCellRenderer();
		m_duallistMgr.setSourceCellRenderer(listRenderer);
		m_duallistMgr.setTargetCellRenderer(listRenderer);
		m_duallistMgr.setCopyModeDuplicatesAllowed(false);
		m_duallistMgr.setDragAndDropEnabled(false);
		setLabelsTextAndMnemonic(bundle.getString(
				"IdentitySelectorPanel.Default.SourceList.Label.txt"), bundle
				.getString("IdentitySelectorPanel.Default.TargetList.Label.txt"));
		setPreferredSize(new Dimension(600, 400));
	}

	/**
	 * Layout widgets
	 * 
	 */
	protected void layoutWidgets() {
		// One-column grid: row 0 holds the search panel, row 1 holds either the hint label or the
		// separator, and row 2 holds the dual list, which takes all extra vertical space (weighty
		// 1.0).
		setLayout(new GridBagLayout());

		Insets zeroInsets = new Insets(0, 0, 0, 0);
		add(m_searchPanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, zeroInsets, 0, 0));
		
		// setEditable toggles only m_separator, so when the hint label is shown it stays visible
		// in read-only mode.
		if(m_showGroupMembershipHintLabel){	
				
				String labelText = bundle.getString("IdentitySelectorPanel.GroupandRoles.Hint.txt");
				Icon icon = Resources.getImageIcon("MessageInform_16",16); 
				JLabel label = new JLabel(labelText); 
				label.setIcon(icon);
				add(label,new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5,0,5,0), 0, 9));
				label.setBorder(BorderFactory.createEtchedBorder());
			
		}else{
			add(m_separator,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0),
						0, 9));
		}
		
		add(m_duallistMgr,
				new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 2, 0), 0, 0));
	}

	/*
	 * @see com.ralnoro.workspace.WAPropertyTab#doDataExchange(boolean)
	 */
	public boolean doDataExchange(boolean bSaveToModel) throws MdException,
			RemoteException {
		// Data exchange is delegated entirely to the search panel; the list contents are not saved
		// here.
		return m_searchPanel.doDataExchange(bSaveToModel);
	}

	public void setTransferDirection(boolean dir) {
		m_duallistMgr.setTransferDirection(dir);

	}

	public JList getSourceList() {
		return (JList) m_duallistMgr.getSourceComponent();
	}

	public JList getTargetList() {
		return (JList) m_duallistMgr.getTargetComponent();
	}

	public SortedIdentityListModel getSourceListModel() {
		return m_sourceModel;
	}

	public SortedIdentityListModel getTargetListModel() {
		return m_targetModel;
	}

	public ListSelectionModel getSourceSelectionModel() {
		return ((JList) m_duallistMgr.getSourceComponent()).getSelectionModel();
	}

	public ListSelectionModel getTargetSelectionModel() {
		return ((JList) m_duallistMgr.getTargetComponent()).getSelectionModel();
	}

	public void setSourceLabel(String strLabel) {
		m_duallistMgr.setSourceLabel(strLabel);
	}

	public void setTargetLabel(String strLabel) {
		m_duallistMgr.setTargetLabel(strLabel);
	}

	/**
	 * Both mnemonic setters cast the manager's label components to JLabel.
	 */
	public void setSourceLabelDisplayedMnemonic(int mkeyl) {
		((JLabel) m_duallistMgr.getSourceLabelComponent())
				.setDisplayedMnemonic(mkeyl);
	}

	public void setTargetLabelDisplayedMnemonic(int mkeyl) {
		((JLabel) m_duallistMgr.getTargetLabelComponent())
				.setDisplayedMnemonic(mkeyl);
	}

	public void setLabelsTextAndMnemonic(String source, String target) {
		MnemonicModel.setDualSelectorTextAndMnemonic(m_duallistMgr, source,
				target);
	}

	/**
	 * Runs through the overridden transferAllSourceItems, so the FQID of every moved item is added
	 * to the exclusion list.
	 */
	public void copySrcDataToTarget() {
		m_duallistMgr.transferAllSourceItems();
	}

	/**
	 * Hides the search panel and separator when read-only. For false, the inner manager only
	 * disables its buttons; when editing is turned back on, ensureButtonsEnabled is what enables
	 * them again.
	 */
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		m_searchPanel.setVisible(editable);
		m_separator.setVisible(editable);
		m_duallistMgr.setEditable(editable);
	}

	/**
	 * ArrayList.add always returns true, and repeated IDs are kept.
	 */
	public boolean addExclusionId(String id) {
		return m_idExcludesList.add(id);
	}

	/**
	 * Removes one occurrence of the ID and returns whether it was present.
	 */
	public boolean removeExclusionId(String id) {
		return m_idExcludesList.remove(id);
	}

	public void clearExclusionIds() {
		m_idExcludesList.clear();
	}

	/**
	 * Scans the target model and stops at the first element that is not an Identity: it shows an
	 * error dialog, focuses the target list and returns false. An empty target list passes.
	 */
	public boolean validateData() {
		SortedIdentityListModel lm = getTargetListModel();
		for (Iterator targetContents = lm.iterator(); targetContents
				.hasNext();) {
			Object next = targetContents.next();
			if (!(next instanceof Identity)) {
				String errMsg = bundle
						.getString("IdentitySelectorPanel.validateData.Error.txt");
				MessageUtil.displayMessage(errMsg, JOptionPane.ERROR_MESSAGE);
				JList targetList = (JList) m_duallistMgr.getTargetComponent();
				targetList.requestFocus();
				return false;
			}
		}
		return true;
	}

	/**
	 * Queries the repository for the two groups named in the XMLSelect option and adds each
	 * returned FQID to the exclusion list. If the query fails, metaList stays null and nothing is
	 * added. A failing FQID lookup is handled per object, so the remaining groups are still added.
	 */
	protected void updateExcludeList() {
		String strOptions = "<XMLSelect search=\"IdentityGroup[@Name = 'PUBLIC' OR @Name='SASUSERS']\"/>";
		List metaList = null;
		try {
			metaList = Workspace.getMdFactory().getOMIUtil()
					.getMetadataObjectsSubset(m_metaStore, m_reposid,
							"IdentityGroup", 8320,
							strOptions);
		} catch (MdException e) {
			e.printStackTrace();
		} catch (RemoteException re) {
			Workspace.getDefaultLogger().error("", re);
		}

		for (int i = 0; metaList != null && i < metaList.size(); i++) {
			CMetadata meta = (CMetadata) metaList.get(i);
			try {
				addExclusionId(meta.getFQID());
			} catch (RemoteException e) {
				Workspace.handleRemoteException(e);
			}

		}
	}

	// SearchListener interface method
	public void processSearchResults(SearchEvent evt) {
		// Only events of type 0 are handled. The old source model is emptied and replaced by a new
		// one that the loop fills; default groups join the exclusions first so they are filtered
		// in this same pass. Example: with roles shown but groups unchecked, a Role group is kept
		// and any other group is skipped. A Person is kept unless the context is 3 or its FQID is
		// excluded.
		try {
			if (evt.getEventType() == 0) {
				Vector results = evt.getResults();
				m_sourceModel.removeAllElements();
				m_sourceModel = new SortedIdentityListModel();

				if (m_excludeDefaultGroups) {
					updateExcludeList();
				}
				for (int i = 0; i < results.size(); i++) {
					if (results.get(i) instanceof IdentityGroup) {
						IdentityGroup group = (IdentityGroup) results.get(i);
						if ((!m_bAllowRoleObjects || !m_searchPanel.isShowRoles())
								&& group.getGroupType().equalsIgnoreCase("Role")) {
							continue;
						}
						if (!m_searchPanel.isShowGroups()
								&& !group.getGroupType().equalsIgnoreCase(
										"Role"))
							continue;
					}
					if (m_identityCtx != 3
							|| !(results.get(i) instanceof Person)) // don't add
					// Person to
					// list of
					// group
					// members
					{
						CMetadata metaobj = (CMetadata) results.get(i);
						// Items already moved to the target have their FQIDs in this list, so a
						// new search does not offer them again.
						if (!m_idExcludesList.contains(metaobj.getFQID()))
							m_sourceModel.addElement(metaobj);
					}
				}//for
				// The model swap is posted to the Swing event thread, so the list component is
				// changed only there.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						m_duallistMgr.setModel(m_sourceModel);
					}
				});
			}// if
		} catch (java.rmi.RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
	}

	/**
	 * Rebuilds the source model after items come back from the target, keeping only items that
	 * pass the current role, group and user check boxes. Unlike processSearchResults, it also
	 * drops Persons when the users box is cleared, and it does not consult the exclusion list.
	 */
	private void filterTransferedTargetItems() {
		try {
			SortedIdentityListModel oldModel = m_sourceModel;
			m_sourceModel = new SortedIdentityListModel();

			// filter all members against new filter criteria and add them to
			// the source
			// list if they pass
			for (int i = 0; i < oldModel.size(); i++) {
				if (oldModel.get(i) instanceof IdentityGroup) {
					IdentityGroup group = (IdentityGroup) oldModel.get(i);
					if ((!m_bAllowRoleObjects || !m_searchPanel.isShowRoles())
							&& group.getGroupType().equalsIgnoreCase("Role")) {
						continue;
					}
					if (!m_searchPanel.isShowGroups()
							&& !group.getGroupType().equalsIgnoreCase("Role"))
						continue;
				} else if (oldModel.get(i) instanceof Person) {
					if (!m_searchPanel.isShowUsers())
						continue;
				}
				m_sourceModel.addElement(oldModel.get(i));
			}
		} catch (java.rmi.RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_duallistMgr.setModel(m_sourceModel);
			}
		});
	}

	public void setExcludeDefaultGroups(boolean exclude) {
		m_excludeDefaultGroups = exclude;
	}

	//
	// local classes
	//
	protected class DualIdentityListMgr extends DualListSelector {

		static final long serialVersionUID = 1L;

		public DualIdentityListMgr() {
			super();
		}

		/**
		 * Both transfer hooks mark the enclosing tab as changed after the base class has moved the
		 * items.
		 */
		protected void transferAllItems(DualSelectorInterface fromAdapter,
				DualSelectorInterface toAdapter) {
			super.transferAllItems(fromAdapter, toAdapter);
			IdentitySelectorPanel.this.setDataChanged(true);
		}

		protected void transferItems(DualSelectorInterface fromAdapter,
				DualSelectorInterface toAdapter) {
			super.transferItems(fromAdapter, toAdapter);
			IdentitySelectorPanel.this.setDataChanged(true);
		}

		public void setEditable(boolean bEditable) {
			if (!bEditable) {
				alternatingSingleButton.setEnabled(false);
				alternatingMultipleButton.setEnabled(false);
			}
		}

		/**
		 * Collects the FQID of every source element, each cast to Identity, before the base
		 * transfer moves them, so later searches exclude them.
		 */
		public void transferAllSourceItems() {
			Enumeration srcElems = ((DefaultListModel) getModel()).elements();
			while (srcElems.hasMoreElements()) {
				Identity identity = (Identity) srcElems.nextElement();
				try {
					addExclusionId(identity.getFQID());
				} catch (RemoteException e) {
					Workspace.handleRemoteException(e);
				}
			}
			super.transferAllSourceItems();
		}

		/**
		 * Reads the selection before calling the base method, while the selected items are still
		 * in the source list.
		 */
		public void transferSourceItems() {
			JList srcList = (JList) getSourceComponent();
			for (int i = 0; i < getModel().getSize(); i++) {
				if (srcList.isSelectedIndex(i)) {
					Identity identity = (Identity) getModel()
							.getElementAt(i);
					try {
						addExclusionId(identity.getFQID());
					} catch (RemoteException e) {
						Workspace.handleRemoteException(e);
					}
				}
			}

			super.transferSourceItems();
		}

		/**
		 * Removes the selected items' FQIDs so searches can return them again, lets the base class
		 * move them to the source, and then re-filters the source against the current check boxes.
		 */
		public void transferTargetItems() {
			JList trgtList = (JList) getTargetComponent();
			for (int i = 0; i < getTargetModel().getSize(); i++) {
				if (trgtList.isSelectedIndex(i)) {
					Identity identity = (Identity) getTargetModel()
							.getElementAt(i);
					try {
						removeExclusionId(identity.getFQID());
					} catch (RemoteException e) {
						Workspace.handleRemoteException(e);
					}
				}
			}

			super.transferTargetItems();
			filterTransferedTargetItems();
		}

		/**
		 * Same as transferTargetItems, but for every target item whether selected or not.
		 */
		public void transferAllTargetItems() {
			for (int i = 0; i < getTargetModel().getSize(); i++) {
				Identity identity = (Identity) getTargetModel()
						.getElementAt(i);
				try {
					removeExclusionId(identity.getFQID());
				} catch (RemoteException e) {
					Workspace.handleRemoteException(e);
				}
			}
			super.transferAllTargetItems();
			filterTransferedTargetItems();
		}

		/**
		 * direction is inherited state. An unchanged value returns at once, leaving the icons and
		 * button states as they are.
		 */
		public void setTransferDirection(boolean dir) {
			if (direction == dir)
				return;

			direction = dir;
			if (!dir) {
				alternatingSingleButton.setIcon(rightArrow);
				alternatingMultipleButton.setIcon(doubleRightArrow);
			} else {
				alternatingSingleButton.setIcon(leftArrow);
				alternatingMultipleButton.setIcon(doubleLeftArrow);
			}
			ensureButtonsEnabled();
		}

		/**
		 * Enables or disables the menu buttons. This method examines the
		 * transfer direction and enables/disables buttons as needed.
		 */
		protected void ensureButtonsEnabled() {
			try {
				// A read-only tab keeps both buttons disabled whatever the lists contain.
				if (!IdentitySelectorPanel.this.isEditable()) {
					alternatingSingleButton.setEnabled(false);
					alternatingMultipleButton.setEnabled(false);
					return;
				}
				// Checks the list that items would move from: the source for false, the target for
				// true. When that list is empty the base check is skipped and both buttons are
				// disabled.
				ListModel lm = !direction ? getModel() : getTargetModel();
				if (lm.getSize() > 0) {
					super.ensureButtonsEnabled();
				} else {
					alternatingSingleButton.setEnabled(false);
					alternatingMultipleButton.setEnabled(false);
				}
			} catch (Throwable t) {
			}
		}
	} //DualIdentityListMgr

}
