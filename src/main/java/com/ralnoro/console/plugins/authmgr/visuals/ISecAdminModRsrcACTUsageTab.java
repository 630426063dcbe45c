package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.metadata.remote.AccessControlTemplate;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.visuals.IconTreeCellRenderer;
import com.ralnoro.swing.visuals.dualselector.DualSelectorInterface;
import com.ralnoro.swing.visuals.dualselector.DualTreeSelector;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Modify ACT Usage Tab (on the object properties page) and its inner classes.
 */
public class ISecAdminModRsrcACTUsageTab extends WAPropertyTab
{
	private static final long serialVersionUID = 1L;

	// Widgets
	protected JButton m_propertiesBttn = null;
	protected DualACTTreeMgr m_dualACTSelector = null;
	
	

	protected RepositoryRootNode m_sourceRootNode = null;
	protected RepositoryRootNode m_targetRootNode = null;
	protected Root m_resource = null;
	/**
	 * The admin interface this tab's refresh and onParentOK calls use.
	 */
	public ISecurityAdmin m_isecAdmin = null;

	/**
	 * The transaction context passed to this tab's constructor.
	 */
	public String m_transactionContext;
	protected String m_uri;
	protected boolean m_isNewObject;
	
	
	
	
	
	// holds the Act that was applied to the object when the tab refreshed.
	protected HashMap m_oldACTsInUseMap;

	/** listener. */
	protected TreeSelectionListener m_treeSelectionListener;

	/** Default BasicClass Resource Identifier. */
	protected static final WAdminResource bundle = new WAdminResource(ISecAdminModRsrcACTUsageTab.class);
	//******************************************************************************
	// CONSTRUCTOR AND INITIALIZATION
	//******************************************************************************

	/**
	 * Create an ACT usage tab.
	 * 
	 * @param resource
	 *            The Metadata Object being displayed.
	 * @param isecAdmin
	 *            The security administration interface.
	 * @param transactionContext
	 *            The security transaction context.
	 */
	public ISecAdminModRsrcACTUsageTab(Root resource, ISecurityAdmin isecAdmin, String transactionContext)
	{
		super();
		m_resource = resource;
		m_isecAdmin = isecAdmin;
		m_transactionContext = transactionContext;

		// If getFQID throws, m_isNewObject stays false and m_uri stays null. substring(9) requires
		// an FQID of at least nine characters.
		try {
			// IDs of objects not yet saved start with '$' after the repository part
			m_isNewObject = resource.getFQID().substring(9).startsWith("$");
			// A new object has no URI yet, so an empty string is what the security calls receive.
			if (m_isNewObject)
				m_uri = "";
			else
				m_uri = "OMSOBJ:" + resource.getCMetadataType() + "/" + resource.getFQID();
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		}

		// layoutWidgets adds the selector and button that initialize creates, so this order is
		// required.
		initialize();
		layoutWidgets();
	}

	/**
	 * Initialize this tab.
	 */
	protected void initialize()
	{
		super.initialize();

		setHelpTopic(bundle.getString("ModRsrcACTUsageTab.HelpTopic.txt.notrans"));
		setPreferredSize(new Dimension(400,300));
		setName(bundle.getString("ModRsrcACTUsageTab.Title.txt"));

		// -------------------------------------
		// Construct navigation panel comps
		// -------------------------------------
		// Properties, button
		m_propertiesBttn = new JButton();
		MnemonicModel.setButtonTextAndMnemonic(m_propertiesBttn, bundle.getString("Common.Properties.txt"));
		m_propertiesBttn.setToolTipText(bundle.getString("ModRsrcACTUsageTab.m_propertiesBttn.tooltip.txt"));
		// Stays disabled until the selection listener sees exactly one ACT node selected.
		m_propertiesBttn.setEnabled(false);
		m_propertiesBttn.addActionListener(new ACTPropertiesAction());

		// ACTs, selection
		m_dualACTSelector	= new DualACTTreeMgr();
		MnemonicModel.setDualSelectorTextAndMnemonic(m_dualACTSelector,
				bundle.getString("ModRsrcACTUsageTab.m_dualACTSelector.Source.Label.txt"),
				bundle.getString("ModRsrcACTUsageTab.m_dualACTSelector.Target.Label.txt"));

		try {
			// Each tree gets its own root over the same store, so a node moved between trees is
			// only ever under one root.
			m_sourceRootNode = new RepositoryRootNode(m_resource.getObjectStore());
			m_targetRootNode = new RepositoryRootNode(m_resource.getObjectStore());

		} catch (RemoteException e) {
			// On failure both roots stay null, and the tree models below are built with null
			// roots.
			Workspace.handleRemoteException(e);
		}
		// Selection Tree comps
		DefaultTreeModel sourceModel = new DefaultTreeModel(m_sourceRootNode);
		m_dualACTSelector.setModel(sourceModel);
		DefaultTreeModel targetModel = new DefaultTreeModel(m_targetRootNode);
		m_dualACTSelector.setTargetModel(targetModel);
		m_dualACTSelector.setTargetMaximumCount(-1);		
	

		// Set the DualTreeSelector properties
		m_dualACTSelector.setCopyModeEnabled(false);
		m_dualACTSelector.setCopyModeDuplicatesAllowed(false);
		m_dualACTSelector.setSourceRootVisible(false);
		m_dualACTSelector.setTargetRootVisible(false);
		m_dualACTSelector.setDragAndDropEnabled(false);
		
		// This pane does not show any flags, just ACT objects
	        m_dualACTSelector.setTargetControlsVisible(false);
		
		
		
		
		JTree sourceTree = (JTree) m_dualACTSelector.getSourceComponent();
		TreeCellRenderer renderer = new IconTreeCellRenderer();
		sourceTree.setCellRenderer(renderer);
		JTree targetTree = (JTree) m_dualACTSelector.getTargetComponent();
		// One renderer instance is shared by both trees.
		targetTree.setCellRenderer(renderer);
		

		// listener to enable the properties button.
		m_treeSelectionListener = new PropertiesBttnTreeSlctListener();
		// One listener serves both trees, so the button follows whichever tree changed selection
		// last.
		sourceTree.addTreeSelectionListener(m_treeSelectionListener);		
		targetTree.addTreeSelectionListener(m_treeSelectionListener);

	} 

	/**
	 * Lays out the various widgets on the ACT usage panel.
	 */
	protected void layoutWidgets()
	{
		
				
		setLayout(new GridBagLayout());

		add(m_dualACTSelector, 
				new GridBagConstraints(0,0, 1,1, 1.0,1.0, GridBagConstraints.NORTHWEST, 
						GridBagConstraints.BOTH, new Insets(0,0,2,0), 0,0));

		// The Properties button sits under the source tree.
		m_dualACTSelector.getSourceBottomActionButtonContainer().add(m_propertiesBttn);

	} 
	public Enumeration getAppliedACTs() 
	{
		return null;
	}

	
	/**
	 * Enable or disable the components on this tab.
	 * 
	 * @param editable
	 *            true if editable, false otherwise
	 */
	public void setEditable(boolean editable)
	{
		super.setEditable(editable);
		
		m_dualACTSelector.setEnabled(editable);
		// Only disables here. Enabling is left to the selection listener, so the button still
		// tracks the selection.
		if (!editable) {
			m_propertiesBttn.setEnabled(editable);
		}

	}
	
	//******************************************************************************
	// DATA EXCHANGE
	//******************************************************************************

	/**
	 * Exchange data with widgets.
	 */
	public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
	{
		if (bSaveToModel)
		{
			// Nothing is written here. Applying and removing ACTs happens in onParentOK, so saving
			// always reports success.
			if ( !isEditable() || !hasDataChanged() ) return true; 

			// Now, save the ACT Usage.
			// this method doesn't need to save any thing

			
		}

		// pull fresh data
		else
		{
			// refresh rebuilds both trees. The changed flag is cleared afterwards so that loading
			// does not count as an edit.
			refresh();
			setDataChanged( false );
		}

		return true;
	}
	
	
	//******************************************************************************
	// DATA PERSISTENCE
	//******************************************************************************

	/**
	 * Extract the data from the object and populate the widgets.
	 * @exception MdException
	 * @exception RemoteException
	 */
	public void refresh() throws MdException, RemoteException
	{
		// The source root's lookup map must be current before either tree is populated below.
		m_sourceRootNode.refreshAllRepositoryIdACTNodeMap();


		// Get the list of ACTs applied to the object and put them in the 
		//  target tree

		// perform the query.

		VariableArray2dOfStringHolder returnInUseACTlist = new VariableArray2dOfStringHolder();
		try {
			// A failure is only printed, and the loop below then reads no rows.
			m_isecAdmin.GetACTsOnObj(m_transactionContext, m_uri, 0, returnInUseACTlist);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// for evry ACT in the list, find the ACT object and add the the ACTInUse map
		
		int inUseCount = (returnInUseACTlist.value == null) ? 0 : returnInUseACTlist.value.length;
		m_oldACTsInUseMap = new HashMap(inUseCount);
		// Column 0 of each returned row is the ACT id. The map is keyed by FQID, and onParentOK
		// diffs against it.
		for ( int i = 0;  i < inUseCount; i++ ){
			AccessControlTemplate act = getACTObjectByID( returnInUseACTlist.value[i][0] );
			if (act != null)
				m_oldACTsInUseMap.put( act.getFQID(),act );
		}

		m_sourceRootNode.populateSourceTreeNode(m_oldACTsInUseMap);
		m_targetRootNode.populateTargetTreeNode(m_oldACTsInUseMap);

	}

	//******************************************************************************
	// VALIDATION
	//******************************************************************************

	/**
	 * Validate the data<p>
	 * 
	 * NOT USED FOR ACT UsageTab
	 * 
	 * @return whether the data is valid
	 */

	public boolean validateData()
	{

		return true;

	} 

	

	//******************************************************************************
	//******************************************************************************
	//*****                           INNER CLASSES                               **
	//******************************************************************************
	//******************************************************************************


	//******************************************************************************
	//*****                  PROPERTIES BUTTON AND HELPERS                        **
	//******************************************************************************

	/**
	 * Get the selection and view properties.
	 */
	protected class PropertiesBttnTreeSlctListener implements TreeSelectionListener 
	{
		public PropertiesBttnTreeSlctListener()
		{
		}

		public void valueChanged(TreeSelectionEvent e) 
		{    
			// A cleared selection disables the button and returns early.
			if (e.getNewLeadSelectionPath() == null) {
				m_propertiesBttn.setEnabled(false);
				return;
			}

			// getPaths holds only the paths added to or removed from the selection, not the whole
			// selection. Example: clicking ACT B while A was selected gives [B, A]. A is the old
			// lead and is skipped, so the count is 1 and the button is enabled.
			TreePath[] selectedPaths = e.getPaths();
			List selectedACTList = new ArrayList();

			TreePath oldPath = e.getOldLeadSelectionPath();
			Object lastNode = null;
			if (oldPath != null) {
				lastNode = oldPath.getLastPathComponent();
			}

			for (int i = 0; i < selectedPaths.length; i++){
				Object node = selectedPaths[i].getLastPathComponent();
				if (node instanceof ACTNode)
					if (node == lastNode) {
						// This node was already in the selection (a ctrl click),
						// so now it should be deselected.
					}
					else {
						// The leadselection is a new selection.
						selectedACTList.add(node);
					} 
			}


			m_propertiesBttn.setEnabled(selectedACTList.size() == 1);
		}
	}


	/**
	 * View properties.
	 */
	protected class ACTPropertiesAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public ACTPropertiesAction()
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			JTree sourceTree = (JTree) m_dualACTSelector.getSourceComponent();
			JTree targetTree = (JTree) m_dualACTSelector.getTargetComponent();
			ACTNode slctACTNode = null;
			AccessControlTemplate slctACT = null;
			// The source tree's selection takes precedence over the target tree's. The lead path's
			// last component must be an ACTNode.
			if (sourceTree.getSelectionCount() > 0) {
				slctACTNode = (ACTNode) sourceTree.getSelectionModel().getLeadSelectionPath().getLastPathComponent();
			}
			else if (targetTree.getSelectionCount() > 0) {
				slctACTNode = (ACTNode) targetTree.getSelectionModel().getLeadSelectionPath().getLastPathComponent();
			}
			slctACT = (AccessControlTemplate) slctACTNode.getMetadataObject();
			try {
				// Construct a temporary object store to limit the
				//  scope of the created metadata objects.
				MdObjectStore disposableStore = 
					Workspace.getMdFactory().createObjectStore(slctACT.getObjectStore());

				// Construct a temporary ACT for use by the properties dialog.
				AccessControlTemplate tempACT =
					(AccessControlTemplate) Workspace.getMdFactory().createComplexMetadataObject(disposableStore,
							slctACT.getObjectStore(),
							slctACT.getName(),
							"AccessControlTemplate",
							slctACT.getFQID(), null);

				String dlgTitle = bundle.formatString("Common.Properties.fmt.txt", slctACT.getName());
				// The dialog opens in browse mode on the temporary copy, not on slctACT itself.
				WAPropertyDialog propDlg = new ACTPropertiesDialog(Workspace.getWorkspace(), ACTPropertiesDialog.MODE_BROWSE, tempACT);
				propDlg.setTitle(dlgTitle);
				propDlg.setVisible(true);
				// Runs once setVisible returns, detaching the temporary ACT from the dialog.
				propDlg.setMetadataObject(null);				
				disposableStore.dispose();
	
	
			} catch (RemoteException e1) {
				Workspace.handleRemoteException(e1);
				return;
			}
				
				

		}
	}

	//******************************************************************************
	//******************************************************************************
	//***** INNER CLASS - DUAL ACT TREE MANAGER                                   **
	//******************************************************************************
	//******************************************************************************
	protected class DualACTTreeMgr extends DualTreeSelector
	{
		private static final long serialVersionUID = 1L;

		public DualACTTreeMgr()
		{
		}

		/**
		 * Move all items from "from" side to the other side.
		 */
		protected void transferAllItems( DualSelectorInterface fromAdapter, DualSelectorInterface toAdapter )
		{
			// The side is chosen by identity comparison with the inherited sourceAdapter.
			RepositoryRootNode fromRootNode = (fromAdapter == sourceAdapter ? m_sourceRootNode : m_targetRootNode);
			List sourceTreePathList = new ArrayList();
			List targetTreePathList = new ArrayList();
			// A snapshot array, so removals during the loop do not affect iteration.
			ACTNode[] fromACTsArray = fromRootNode.getAllACTNodes();
			for (int i = 0; i < fromACTsArray.length; ++i)
			{
				RepositoryNode targetRepositoryNode;
				if (fromAdapter == sourceAdapter) {
					m_sourceRootNode.removeActNode(fromACTsArray[i]);
					targetRepositoryNode = m_targetRootNode.addActNode(fromACTsArray[i]);
					// A selection path is recorded only when addActNode returns a repository node.
					if (targetRepositoryNode != null)
						targetTreePathList.add(new TreePath(new Object[] { m_targetRootNode, targetRepositoryNode, fromACTsArray[i] }));
				}
				else {
					m_targetRootNode.removeActNode(fromACTsArray[i]);
					RepositoryNode sourceRepositoryNode = m_sourceRootNode.addActNode(fromACTsArray[i]);
					if (sourceRepositoryNode != null)
						sourceTreePathList.add(new TreePath(new Object[] { m_sourceRootNode, sourceRepositoryNode, fromACTsArray[i] })); 
				}
			}

			// An empty side leaves the changed flag, the models and the selection untouched.
			if (fromACTsArray.length == 0) return;

			fromAdapter.clearSelections();

			ISecAdminModRsrcACTUsageTab.this.setDataChanged( true );
			// Fresh models make both trees redisplay the moved nodes. The new selection paths
			// start at these same roots.
			setModel(new DefaultTreeModel(m_sourceRootNode));
			setTargetModel(new DefaultTreeModel(m_targetRootNode));
			TreePath[] sourcePaths = new TreePath[sourceTreePathList.size()];
			sourceTreePathList.toArray(sourcePaths);
			TreePath[] targetPaths = new TreePath[targetTreePathList.size()];
			targetTreePathList.toArray(targetPaths);
			if (fromAdapter == sourceAdapter) {

				JTree targetTree = (JTree) getTargetComponent();
				targetTree.getSelectionModel().setSelectionPaths(targetPaths);
			}
			else {
				JTree sourceTree = (JTree) getSourceComponent();
				// Focus moves only when items go back to the source tree.
				sourceTree.requestFocus();
				sourceTree.getSelectionModel().setSelectionPaths(sourcePaths);
			}

		} 

		/**
		 * Move select items from "from" side to the other side.
		 */
		protected void transferItems( DualSelectorInterface fromAdapter, DualSelectorInterface toAdapter )
		{
			boolean atLeastOneNodeMoved = false;
			List selectedItems = fromAdapter.getSelectedItems();
			// Returns without marking the tab changed when nothing is selected.
			if (selectedItems == null || fromAdapter.getSelectedCount() == 0) return;

			List sourceTreePathList = new ArrayList();
			List targetTreePathList = new ArrayList();

			for (int i = 0; i < selectedItems.size() ; ++i)
			{
				Object currObj = selectedItems.get(i);
				TreePath currentPath;
				RepositoryNode targetRepositoryNode;
				DefaultMutableTreeNode node;
				if (currObj instanceof TreePath) {
					currentPath = (TreePath)currObj;
					node = (DefaultMutableTreeNode)currentPath.getLastPathComponent();
					if (node instanceof ACTNode){
						if (fromAdapter == sourceAdapter) {
							targetRepositoryNode = m_targetRootNode.addActNode((ACTNode)node);
							// A null return means this node produced no move, and it is left out
							// of both path lists.
							if (targetRepositoryNode == null)
								continue;
							// The from-side parent path is recorded so it can be expanded after
							// the move.
							sourceTreePathList.add(currentPath.getParentPath());
							// only add to selection path if row actually moved
							targetTreePathList.add(new TreePath(new Object[] { m_targetRootNode, targetRepositoryNode, node }));
						}
						else {
							RepositoryNode sourceRepositoryNode = m_sourceRootNode.addActNode((ACTNode)node);
							if (sourceRepositoryNode == null)
								continue;
							targetTreePathList.add(currentPath.getParentPath());
							// only add to selection path if row actually moved
							sourceTreePathList.add(new TreePath(new Object[] { m_sourceRootNode, sourceRepositoryNode, node }));
						}
						atLeastOneNodeMoved = true;
					}
				}
			} 

			fromAdapter.clearSelections();

			// Set before the moved check, so a transfer in which every add returned null still
			// marks the tab changed.
			ISecAdminModRsrcACTUsageTab.this.setDataChanged(true); 
			if (!atLeastOneNodeMoved)
				return;

			// Every move adds one path to each list, so both arrays below are non-empty here. Only
			// their first entries are expanded.
			setModel(new DefaultTreeModel(m_sourceRootNode));
			setTargetModel(new DefaultTreeModel(m_targetRootNode));
			TreePath[] sourcePaths = new TreePath[sourceTreePathList.size()];
			sourceTreePathList.toArray(sourcePaths);
			TreePath[] targetPaths = new TreePath[targetTreePathList.size()];
			targetTreePathList.toArray(targetPaths);
			((JTree)getSourceComponent()).expandPath(sourcePaths[0]);
			((JTree)getTargetComponent()).expandPath(targetPaths[0]);
			if (fromAdapter == sourceAdapter) {
				JTree targetTree = (JTree) getTargetComponent();
				targetTree.getSelectionModel().setSelectionPaths(targetPaths);
			}
			else {
				JTree sourceTree = (JTree) getSourceComponent();
				sourceTree.getSelectionModel().setSelectionPaths(sourcePaths);
			}

		} 
		
	} 
	//******************************************************************************
	//******************************************************************************
	//***** 								  HELPER METHODS                              **
	//******************************************************************************
	//******************************************************************************
	
	/**
	 * Function to generate an AccessControlTemplate metadata object ref from an id string.
	 *
	 * @param actFQID   The full id string of the ACT.
	 * @return AccessControlTemplate  The object ref of the ACT, or null if not found.
	 * @exception MdException
	 * @exception RemoteException
	 */
	private AccessControlTemplate getACTObjectByID( String actFQID)
	throws MdException, RemoteException {

		// The repository id is a fixed prefix plus the FQID's first eight characters. Example:
		// "ABCDEFGH.XY000001" gives "A0000001.ABCDEFGH". The FQID needs at least eight characters.
		String reposID = "A0000001." + actFQID.substring(0, 8);
		String actOptions = "<XMLSELECT search=\"@ID = '" + actFQID + "'\"/>";
		// OMI GetMetadataObjects flags
		int flags = 268444032;

		AccessControlTemplate act = null;
		List acts = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
				m_resource.getObjectStore(), reposID, "AccessControlTemplate", flags, actOptions, false);
		// The first match is used. Returns null when the query finds nothing.
		if (acts.size() > 0) act = (AccessControlTemplate) acts.get(0);
		return act;

	}  // getACTObjectByID




	public void onParentOK() {
		/**
		 * get the list of all ACT IDs on the object
		 * If any of the IDs on the object are not in the target tree
		 * then that ID should be removed from the object via the Java
		 * ISecurityadmin.
		 */

		Set targetActIdSet = m_targetRootNode.getAllActFQIDSet();


		Iterator keyIterattor = m_oldACTsInUseMap.keySet().iterator();
		while( keyIterattor.hasNext() ){
			Object key = keyIterattor.next();
			if ( !targetActIdSet.contains(key) ){
				// remove the ACT from the object;
				String ACTspec = "OMSOBJ:AccessControlTemplate/" + key;
				try {
					m_isecAdmin.RemoveACTFromObj(m_transactionContext , m_uri, 0,ACTspec);
				} catch (Exception e) {
					// The bundle text is used when the exception has no message or an empty one.
					String errorMsg = (e.getMessage() == null || e.getMessage().length() == 0) ?
							bundle.getString("MdIsecAdminPermissionsTab.RemoveACT.Error.txt") :
								e.getMessage();
					// The first failure stops processing and skips super.onParentOK. Calls already
					// sent are not undone.
					MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}

		/**
		 *  For each ACT selected in the target
		 * make sure it is in the m_oldACTsInUseMap
		 * other wise apply the id to the object.
		 */
		ACTNode[] targetACTNodes = m_targetRootNode.getAllACTNodes();
		for (int i = 0; i < targetACTNodes.length; ++i)
		{
			AccessControlTemplate act = (AccessControlTemplate)(targetACTNodes[i].getMetadataObject());
			try {
				if ( !m_oldACTsInUseMap.containsKey(act.getFQID()) ){

					// apply  the ACT to the object
					String ACTspec = "OMSOBJ:AccessControlTemplate/" + act.getFQID();
					try {
						m_isecAdmin.ApplyACTToObj(m_transactionContext , m_uri, 0,ACTspec);
					} catch (Exception e) {
						String errorMsg = (e.getMessage() == null || e.getMessage().length() == 0) ?
								bundle.getString("MdIsecAdminPermissionsTab.ApplyACT.Error.txt") :
									e.getMessage();
						MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			} catch (RemoteException e) {
				// A RemoteException from getFQID is reported, and processing stops as for the
				// other failures.
				Workspace.handleRemoteException(e);
				return;
			}

		}
		super.onParentOK();
	}




}
