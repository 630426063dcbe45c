package com.ralnoro.plugins.common.visuals;

import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfAnyHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.meta.SASOMI.ISecurityAdminHelper;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Helper;
import com.ralnoro.metadata.remote.AccessControlEntry;
import com.ralnoro.metadata.remote.ApplicationAction;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.RepositoryUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.omg.CORBA.Any;

/**
 * Property tab that shows, per repository, which application actions a role has, and writes
 * explicit grants and revokes back when the parent dialog's OK is pressed. Checked nodes with a
 * white background are explicit grants; gray ones come from defining roles and are never saved.
 */
public class GrantedRoleActionsTab extends WAPropertyTab {

    private static final long serialVersionUID = 1L;

    protected ISecurityAdmin m_isecAdmin;
    protected ISecurity_1_1  m_iSecurity11;
    protected IdentityGroup m_role;
    protected JScrollPane m_scrActionsTree;
    protected MutableComboBoxModel m_reposComboBoxModel;
    protected JComboBox m_reposComboBox;
    protected RoleActionsCheckBoxTree m_actionsTree;
    protected JTextArea m_descriptionArea;
    private ListModel m_definingRolesListModel;    // external roles list model in the association editor.
    protected ApplicationRootNode[] m_rootNodes; // root of the tree - for each repository.
    protected Set[] m_beginActionsSets;         // begin authorization - for each repository.
    protected Set[] m_endActionsSets;           // end authorization - for each repository.
    protected Map m_rolesAndActionsRepositoryMap = new HashMap();  // used by the updateDefiningRoles method to cache role actions info.
    /**
     * Static, so every instance of this tab shares one set; updateDefiningRoles clears and refills
     * it with action FQIDs from the last call.
     */
    public static Set m_indirectActions = new HashSet();
    // We shall save the new security settings only when the user clicks
    // on the OK button. Otherwise, this variable will be false.
    protected boolean m_okButtonPressed;
    protected String[][] m_identityArray;
    private TreeSelectionListener m_treeCheckBoxSelectionListener;
    private TreeSelectionListener m_treeSelectionListener;
    private JPanel m_actionsPanel;
    /**
     * Execute GRANT permission for new ACEs, looked up on first use in setAuthorization and reused
     * afterwards.
     */
    private Object m_GExecute;

    // Just to make it clear which kind of OBJID we are dealing with.
    public static final String ROLE_OBJID = "ROLE_OBJID:";

    protected static final WAdminResource bundle = new WAdminResource(GrantedRoleActionsTab.class);

    public GrantedRoleActionsTab(IdentityGroup role) {
        m_role = role;
        _initialize();
        // These arrays are sized after _initialize because _initialize fills the combo model; each
        // index matches a repository's position in the combo.
        m_rootNodes = new ApplicationRootNode[m_reposComboBoxModel.getSize()];
        m_beginActionsSets = new Set[m_reposComboBoxModel.getSize()];
        m_endActionsSets = new Set[m_reposComboBoxModel.getSize()];
        // _layoutWidgets needs m_descriptionArea from _initialize and builds the first actions
        // tree, so it must follow it.
        _layoutWidgets();

        try {
            // If the name lookup fails this stays null.
            m_identityArray = new String[][] { { "IdentityGroup", m_role.getName() } };
        } catch (RemoteException e1) {
            Workspace.handleRemoteException(e1);
        }

        IOMI iOmi = Workspace.getWorkspace().getCMRHandle();
        // Without a CMR handle both connections stay null.
        if (iOmi != null) {
            try {
                m_isecAdmin = MakeISecAdminConnection(iOmi);
                m_iSecurity11 = MakeISecurityConnection(iOmi);
            } catch (Exception e) {
                String errorMsg = (e.getMessage() == null || e.getMessage().length() == 0) ?
                	    bundle.getString("GrantedRoleActionsTab.GetAuthorization.Error.txt")
                	    : e.getMessage();
	            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public boolean doDataExchange(boolean bSaveToModel) {
        int selectedRepos = m_reposComboBox.getSelectedIndex();
        // selectedRepos is -1 if the repository combo box cannot be filled out!
        if (selectedRepos == -1)
            return true;
        if (bSaveToModel) {
            // Only the selected repository's end set is rebuilt here; the others are captured by
            // saveOldRepositoryTreeState when the user switches away.
            if (m_endActionsSets[selectedRepos] == null)
                m_endActionsSets[selectedRepos] = new HashSet();
            else
                m_endActionsSets[selectedRepos].clear();

            Object[] checkedNodes = m_actionsTree.getCheckedObjects();
            for (int i = 0; i < checkedNodes.length; i++)
                if (checkedNodes[i] instanceof ActionNode) {
                    ActionNode node = (ActionNode) checkedNodes[i];
                    // Gray (indirectly granted) nodes are left out, so inherited actions are never
                    // written as explicit grants.
                    if (node.isWhiteBackground())   // It's either a directly granted action or was previously removed (directly or indirectly) and later add back to the tree.
                        m_endActionsSets[selectedRepos].add(checkedNodes[i]);
                }
            return true;
        } else  // update the UI with info from the repository.
            return _updateVisuals();
    }

    // helper methods for doDataExchange
    private boolean _updateVisuals() {
        int selectedRepos = m_reposComboBox.getSelectedIndex();
        // selectedRepos is -1 if the repository combo box cannot be filled out!
        if (selectedRepos == -1)
            return true;
        // While updateRepositoryList runs inside _initialize, selecting index 0 lands here before
        // the constructor allocates m_rootNodes, so this guard lets that first call end quietly.
        if (m_rootNodes == null)
            return true;

        // This must run before the tree is rebuilt, because it reads the checked nodes of the tree
        // that is still showing.
        saveOldRepositoryTreeState();         // save the state before replacing the new tree in the CheckBoxTree
        try {
            tranverseTreeAndSetInitialStates(selectedRepos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg = (e.getMessage() == null || e.getMessage().length() == 0) ?
            	    bundle.getString("GrantedRoleActionsTab.GetAuthorization.Error.txt")
            	    : e.getMessage();
            
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    // This method basically replicate the doDataExchange(true) case to save the 
    // selection information on the repository before the repository is replaced
    // with a new one.
    private void saveOldRepositoryTreeState() {
        // Before any repository has been shown, the new tree has no ApplicationRootNode, so there
        // is nothing to save.
        if (!(m_actionsTree.getModel().getRoot() instanceof ApplicationRootNode))
            return;
        ApplicationRootNode rootNode = (ApplicationRootNode) m_actionsTree.getModel().getRoot();
        if (rootNode == null)
            return;
        // Find out which root is it.
        for (int i = 0; i < m_reposComboBoxModel.getSize(); i++)
            if (rootNode == m_rootNodes[i]) {
                if (m_endActionsSets[i] == null)
                    m_endActionsSets[i] = new HashSet();
                else
                    m_endActionsSets[i].clear();
                
                Object[] checkedNodes = m_actionsTree.getCheckedObjects();
                for (int j = 0; j < checkedNodes.length; j++)
                    if (checkedNodes[j] instanceof ActionNode) {
                        ActionNode node = (ActionNode) checkedNodes[j];
                        // Unlike doDataExchange(true), this also requires isChecked.
                        if (node.isChecked() && node.isWhiteBackground())   // It's either a directly granted action that was not removed OR a indirectly granted action that was added.
                            m_endActionsSets[i].add(checkedNodes[j]);
                    }
                return;
            }
    }

    private void tranverseTreeAndSetInitialStates(int reposIndex) throws Exception {
        // Roots are built once per repository and reused, so node objects and their grant states
        // persist across repository switches.
        if (m_rootNodes[reposIndex] == null)
            m_rootNodes[reposIndex] = new ApplicationRootNode(((Root) m_reposComboBoxModel.getElementAt(reposIndex)).getFQID(), m_role.getObjectStore());
        if (m_beginActionsSets[reposIndex] == null)
            m_beginActionsSets[reposIndex] = new HashSet();
        
        // A new tree widget is made on every switch; the listeners and editability are moved onto
        // it.
        createActionsTreeAndActionsPanel();
        DefaultTreeModel treeModel = new DefaultTreeModel(m_rootNodes[reposIndex]);
        m_actionsTree.setModel(treeModel);
        m_actionsTree.setEditable(isEditable());
        
        // We always want the unrestrictedUsers role unchangable.
        try{
            // The same read-only rule is applied in createActionsTreeAndActionsPanel; if the name
            // cannot be read, the tree keeps isEditable().
            if (m_role.getName().equalsIgnoreCase("META: Unrestricted Users Role"))
                m_actionsTree.setEditable(false);
        } catch (RemoteException e) {
            
        }

        m_actionsPanel.invalidate();
        m_actionsPanel.validate();
        m_actionsPanel.repaint();
        
        // A null end set means this repository has never been shown.
        if (m_endActionsSets[reposIndex] == null)     // The first time that the repository appears, we need to add the default authorizations.
            resetSelectionState(reposIndex);
        else {
            // Replays the user's earlier choices: every saved node is checked and shown white.
            for (Iterator actionNodesIterator = m_endActionsSets[reposIndex].iterator();
            actionNodesIterator.hasNext();) {
                Object node = actionNodesIterator.next();
                if (node instanceof ActionNode){
                    ActionNode actionNode = (ActionNode)node;
                    TreePath nodePath = new TreePath(actionNode.getPath());
                    actionNode.setIsWhiteBackground(true);
                    m_actionsTree.checkPath(nodePath, true, false);
                }
            }

            // Reset all the nodes that are non-checkable and are removed by the user.
            ApplicationRootNode rootNode = m_rootNodes[reposIndex];
            Enumeration e = rootNode.postorderEnumeration();
            while(e.hasMoreElements()){
                Object node = e.nextElement();
                if (node instanceof ActionNode && !m_endActionsSets[reposIndex].contains(node)){
                    ActionNode actionNode = (ActionNode)node;
                    // Inherited actions the user had turned off are checked again and shown gray,
                    // because an inherited grant cannot be removed here.
                    if (actionNode.isIndirectGrant()) {
                        TreePath nodePath = new TreePath(actionNode.getPath());
                        actionNode.setIsWhiteBackground(false);
                        m_actionsTree.checkPath(nodePath, true, false);
                    }
                    else {
                        actionNode.setIsWhiteBackground(true);
                    }
                }
            }
        }
    }

    /**
     * Returns action FQIDs as strings, not ActionNodes. Any error is printed and passed on to the
     * caller.
     */
    private Set getExplicitGrantedActions(int reposIndex) throws Exception {

        HashSet actionsSet = new HashSet();

        // A newly created role has no granted actions yet.
        try {
            if (m_role.isNewObject())
                return actionsSet;
            
            String formatedRoleID = ROLE_OBJID + m_role.getFQID();            
            // Requests all attributes plus only the role's explicit actions, unlike
            // updateDefiningRoles, which asks for all attributes only.
            String[][] options = new String[2][1];
            options[0][0] = new String("ALLATTRS");
            options[1][0] = new String("EXPLICITROLEACTIONS");

            int numApplications = m_rootNodes[reposIndex].getChildCount();
            // One server call per application node under the repository root.
            for (int j = 0; j < numApplications; j++){
                VariableArray2dOfStringHolder returnAuthorizations = new VariableArray2dOfStringHolder();
                ApplicationNode appNode = (ApplicationNode) m_rootNodes[reposIndex].getChildAt(j);
                String appID = ((SoftwareComponent)appNode.getUserObject()).getFQID();
                m_iSecurity11.GetApplicationActionsAuthorizations(formatedRoleID,
                appID, options, returnAuthorizations);
                for (int k = 0; k < returnAuthorizations.value.length; k++) {
                    // Per the checks here, column 2 is the access flag and column 5 is the action
                    // FQID.
                    if (returnAuthorizations.value[k][2].equalsIgnoreCase("Y")){   // access.
                        String actionFQID = returnAuthorizations.value[k][5];
                        actionsSet.add(actionFQID);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();              
            throw e;
        }
        return actionsSet;
    }

    /**
     * Runs only on a repository's first display. It sets the baseline (m_beginActionsSets) that
     * updateToServer later compares against.
     */
    private void resetSelectionState(int reposIndex) throws Exception {        
        // Extract the actions granted through the defining roles.
        updateDefiningRoles(m_definingRolesListModel);

        Set explicitActionsSet = getExplicitGrantedActions(reposIndex); // Get all actions that are explicitly granted to the role.

        // traverse the application tree, pre-select the explicitly granted action nodes
        // and disable unselect the indirectly granted action nodes
        Enumeration e = m_rootNodes[reposIndex].postorderEnumeration();
        while(e.hasMoreElements()){
            Object node = e.nextElement();
            if (node instanceof ActionNode){
                ActionNode actionNode = (ActionNode)node;
                if (actionNode.getServerAuthCodeForRole() == 0x400) {   // either newly added node in node tree creation or previously not loaded.
                    if (explicitActionsSet.contains(((ApplicationAction)actionNode.getUserObject()).getFQID()))
                        actionNode.setServerAuthCodeForRole(0x2);       //explicitly granted
                    else
                        actionNode.setServerAuthCodeForRole(0x0);       //not explicitly granted
                }

                TreePath nodePath = new TreePath(actionNode.getPath());                
                if (actionNode.isDirectGrant()) {
                    m_actionsTree.checkPath(nodePath, true, false);
                    actionNode.setIsWhiteBackground(true);
                    // Only direct grants form the baseline, so a revoke is sent only for an action
                    // that was explicit when first loaded.
                    m_beginActionsSets[reposIndex].add(actionNode);
                }
                else if(actionNode.isIndirectGrant()){
                    m_actionsTree.checkPath(nodePath, true, false);
                    actionNode.setIsWhiteBackground(false);
                }
                else
                    actionNode.setIsChecked(false);
                
            }
        }
    }


    protected int getAuthorizationsCode(ApplicationAction action) throws Exception {
        if (m_role.isNewObject())    // If m_role is a newly created role, we should have no authorization at all.
            return 0;
        
        VariableArray2dOfAnyHolder returnAuthorizations = new VariableArray2dOfAnyHolder();
        // Requires m_isecAdmin to be connected; the first argument is an empty string and the
        // permission asked for is Execute.
        m_isecAdmin.GetAuthorizationsOnObj("", getURI(action), 0,
        	    m_identityArray, "Execute",
        	    returnAuthorizations);

        Any[][] authorizations = returnAuthorizations.value;

        if (authorizations.length == 0)    	// No authorization for this role for this action.
            return 0;
        else
            return authorizations[0][2].extract_long();              		// there should be only one element in the array: the authorization on this action for the role.
    }

    
    public boolean validateData() {
        return true;
    }

    /**
     * Initialize all the widgets in the dialog
     */
    protected void _initialize() {
        this.setName(bundle.getString("RolePropertyPanel.Actions.Tab.Name.txt"));
        setHelpTopic(bundle.getString("GrantedRoleActionsTab.HelpTopic.txt.notrans"));        
        m_reposComboBoxModel = new DefaultComboBoxModel();
        m_reposComboBox = new JComboBox(m_reposComboBoxModel);
        m_reposComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Events with state change 256 are ignored.
                if (evt.getStateChange() == 256)
                    return;
                
                // Indirect grants for the new repository must be loaded before
                // doDataExchange(false) rebuilds the tree, because resetSelectionState uses them.
                if (evt.getStateChange() == ItemEvent.SELECTED && m_definingRolesListModel != null)
                    updateDefiningRoles(m_definingRolesListModel);  // Refresh the indirectly granted actions for the newly selected repository.
                doDataExchange(false);
            }
        });
        
        m_descriptionArea  = new JTextArea (3, 80);
        m_descriptionArea.setWrapStyleWord(true);
        m_descriptionArea.setLineWrap(true);
        m_treeSelectionListener = new TreeSelectionListener(){
            public void valueChanged(TreeSelectionEvent e){
                TreePath path = e.getNewLeadSelectionPath();
                if (path == null)
                    return;
                Object lastComponent = path.getLastPathComponent();
                if (lastComponent instanceof AbstractMetadataObjectNode) {
                    AbstractMetadataObjectNode node = (AbstractMetadataObjectNode) lastComponent;
                    try{
                        if (node.getUserObject() != null)
                            m_descriptionArea.setText(((Root) node.getUserObject()).getDesc());
                    } catch (RemoteException e1){
                        e1.printStackTrace();
                    }
                }
            }
        };
        
        // Makes a click cycle through explicit and inherited states instead of simply toggling a
        // checkbox.
        m_treeCheckBoxSelectionListener = new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e){
                if(!e.isAddedPath()){   // If nodes are removed.
                    TreePath[] paths = e.getPaths();
                    for (int i = 0; i < paths.length; i++){
                        Object lastComponent = paths[i].getLastPathComponent();
                        if (lastComponent instanceof ActionNode) {
                            ActionNode node = (ActionNode) lastComponent;
                            // If the node is white and also inherited, unchecking restores the
                            // gray inherited check. If it is white and only explicit, it is really
                            // unchecked and so revoked on save.
                            if (node.isWhiteBackground()) {   // This is a previously directly granted action that the user unselected OR an indirectly granted action that was originally removed.
                                if (node.isIndirectGrant()) {
                                    node.setIsWhiteBackground(false);
                                    m_actionsTree.checkPath(paths[i], true, false);
                                } else {
                                    node.setIsWhiteBackground(true); // restore the background to be white to show that this node will be removed.
                                    node.setIsChecked(false);
                                }
                            } else {
                                // A gray (inherited) node that the user unchecks becomes a white,
                                // checked, explicit grant, which doDataExchange(true) then saves.
                                node.setIsWhiteBackground(true); // the grant is due to the fact that the no-grant action was added back again
                                m_actionsTree.checkPath(paths[i], true, false);
                            }
                        }
                    }
                } else {
                    TreePath[] paths = e.getPaths();
                    for (int i = 0; i < paths.length; i++){
                        Object lastComponent = paths[i].getLastPathComponent();
                        if (lastComponent instanceof ActionNode) {
                            ActionNode node = (ActionNode) lastComponent;
                            node.setIsChecked(true);
                        }
                    }
                }
            }
        };

        // Fills the combo and selects index 0, which fires the item listener above before the
        // constructor has finished.
        updateRepositoryList();
    }

    /**
     * Layout all the widgets in the dialog
     */
    protected void _layoutWidgets() {
        setLayout(new BorderLayout());
        //General Panel (label at the top - explain the behavior of this property panel)
        JPanel	topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        JLabel		infoLabel = new JLabel(bundle.getString("GrantedRoleActionsTab.info.Label.txt"));
        Icon				infoIcon = bundle.getImageIcon(
                "Information.Message.Icon.16.image");
        infoLabel.setIcon(infoIcon);
        infoLabel.setBorder(new EmptyBorder(5, 0, 5, 5));

        JLabel reposLabel = new JLabel(bundle.getString("GrantedRoleActionsTab.Repository.Label.txt"));
        reposLabel.setBorder(new EmptyBorder(5, 5, 3, 5));
        topPanel.add(infoLabel, BorderLayout.NORTH);
        
        // Actions Panel (tree of authorizations).
        m_actionsPanel = new JPanel();
        m_actionsPanel.setLayout(new BorderLayout());
        JLabel actionsLabel1 = new JLabel(bundle.getString("GrantedRoleActionsTab.Actions.Label1.txt"), SwingConstants.LEFT);
        JLabel actionsLabel2 = new JLabel(bundle.getString("GrantedRoleActionsTab.Actions.Label2.txt"), SwingConstants.LEFT);
        JLabel actionsLabel1a = new JLabel(bundle.getString("GrantedRoleActionsTab.Left.Parentheis"));
        actionsLabel1a.setBorder(new EmptyBorder(0, 15, 0, 0));
        JLabel actionsLabel1b = new JLabel(bundle.getString("GrantedRoleActionsTab.Right.Parentheis"));
        JLabel actionsIconLabel = new JLabel(bundle.getImageIcon(
                "Tree.Icon.16.image"), SwingConstants.LEFT);
        JPanel	infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        infoPanel.add(actionsLabel1);
        infoPanel.add(actionsLabel1a);
        infoPanel.add(actionsIconLabel);
        infoPanel.add(actionsLabel2);
        infoPanel.add(actionsLabel1b);
        
        topPanel.add(infoPanel, BorderLayout.SOUTH);        

        m_actionsPanel.add(topPanel, BorderLayout.NORTH);
        createActionsTreeAndActionsPanel();

        //'information' panel
        JPanel			bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        JLabel bottomLabel = new JLabel(bundle.getString("GrantedRoleActionsTab.desc.Label.txt"));
        bottomLabel.setBorder(new EmptyBorder(10, 3, 5, 5));        
        bottomPanel.add(bottomLabel, BorderLayout.NORTH);
        m_descriptionArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(m_descriptionArea);
        // Top alignment lets the description area fill the south region of the border layout.
        scrollPane.setAlignmentY(Component.TOP_ALIGNMENT); //to ensure that the bounding box is as large as the south part of the border panel.        
        bottomPanel.add(scrollPane, BorderLayout.CENTER);
        
        
        add(m_actionsPanel, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
    }

    private void createActionsTreeAndActionsPanel(){
        // The old scroll pane and listeners are removed first. Otherwise the panel would hold two
        // trees and the old tree would keep driving shared state.
        if(m_scrActionsTree != null)
            m_actionsPanel.remove(m_scrActionsTree);
        if(m_actionsTree != null)
            m_actionsTree.getCheckedModel().removeTreeSelectionListener(m_treeCheckBoxSelectionListener);
        if(m_actionsTree != null)
            m_actionsTree.removeTreeSelectionListener(m_treeSelectionListener);
        m_actionsTree = new RoleActionsCheckBoxTree();
        // Checking a node also updates its children and parents; only leaves and non-root nodes
        // get checkboxes.
        m_actionsTree.setCheckBoxShouldCheckChildren(true);
        m_actionsTree.setCheckBoxShouldCheckParents(true);
        m_actionsTree.setCheckBoxOnParentNodes(false);
        m_actionsTree.setCheckBoxOnRootNode(false);
        m_actionsTree.setAllChildrenSelectedIcon(Resources.getImageIcon("treeviewNodeChildren"));
        m_actionsTree.setSomeChildrenSelectedIcon(Resources.getImageIcon("treeviewNodeSomeChildren"));
        m_actionsTree.setWrapperCellRenderer(new ActionNodeTreeCellRenderer());
        m_actionsTree.setBorder(new EmptyBorder(0,2,0,0));
        
        m_scrActionsTree = new JScrollPane(m_actionsTree);
        m_actionsPanel.add(m_scrActionsTree, BorderLayout.CENTER);

        m_actionsTree.addTreeSelectionListener(m_treeSelectionListener);
        m_actionsTree.getCheckedModel().addTreeSelectionListener(m_treeCheckBoxSelectionListener);
        m_actionsTree.setEditable(isEditable());
        
        // We always want the unrestrictedUsers role unchangable.
        try{
            if (m_role.getName().equalsIgnoreCase("META: Unrestricted Users Role"))
                m_actionsTree.setEditable(false);
        } catch (RemoteException e) {
            
        }
    }

    // Retrieve the List of repository and add them to the combo box.
    public void updateRepositoryList() {
        // Retrieve the List of repositories using mdFactory and add to combo box model.
        CMetadata[] array = getRepositories();
        // On failure nothing is added, the combo stays empty, and every getSelectedIndex() == -1
        // guard takes effect.
        if (array == null)
            return;
        for (int i = 0; i < array.length; i++) {
            m_reposComboBoxModel.addElement(array[i]);
        }
        m_reposComboBox.setSelectedIndex(0);
    }

    public CMetadata[] getRepositories() {
        // The wait cursor is put back after both caught exception types, because the catches fall
        // through to the reset.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        List reposList = null;
        CMetadata[] repositories = null;

        try {
            reposList = Workspace.getMdFactory().getOMIUtil().getRepositories();
            // Returns null if the factory gives no list or throws.
            if (reposList != null)
                repositories = (CMetadata[])reposList.toArray(new CMetadata[0]);


        } catch (MdException exc) {
            exc.printStackTrace();
        }
        
        catch (RemoteException re) {
            Workspace.getDefaultLogger().error("", re);
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        return repositories;
    }

    public void onParentOK() {
        m_okButtonPressed = true;
        // A read-only tab writes nothing and releases only the security admin reference.
        if (!isEditable()){
            releaseISecAdmin();
            super.onParentOK();
            return;
        }
        // When we click "OK" on the role's property page or the association editor
        // dialog, the changed security settings are written to the server.
        updateToServer();
        try{
            closeISecAdminConnection(m_isecAdmin);
            if (m_iSecurity11 != null)
                Workspace.getMdFactory().getConnection().closeISecurityConnection(m_iSecurity11);
        } catch(RemoteException e1) {
            MessageUtil.displayMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);            
        } catch (MdException e1) {
            MessageUtil.displayMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);              
        }
        super.onParentOK();
    }

    public void onParentCancel() {
        m_okButtonPressed = false;
        // The tab is not editable, so there is nothing to discard; only the security admin reference is released.
        if (!isEditable()){
            releaseISecAdmin();
            super.onParentCancel();
            return;
        }
        try{
            closeISecAdminConnection(m_isecAdmin);
            if (m_iSecurity11 != null)
            Workspace.getMdFactory().getConnection().closeISecurityConnection(m_iSecurity11);
        } catch(RemoteException e1) {
            e1.printStackTrace();
            MessageUtil.displayMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);            
        } catch (MdException e1) {
            e1.printStackTrace();
            MessageUtil.displayMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);                
        }
        super.onParentCancel();
    }

    private void releaseISecAdmin() {
        try {
            if (m_isecAdmin != null)
                closeISecAdminConnection(m_isecAdmin);
            m_isecAdmin = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the difference between the baseline and the current selection for one repository.
     * Example: begin {A, B} and end {B, C} give removed {A} and added {C}. A null set counts as
     * empty, so a repository never shown sends nothing.
     */
    private void updateToServer(int reposIndex) throws Exception{
        // Detect the difference between m_begin... (previous selections) and m_end... (current selections) and update those changes to the repository.
        Set removedActions = new HashSet(0);
        Set addedActions = new HashSet(0);

        if (m_beginActionsSets[reposIndex] != null)
            removedActions = new HashSet(m_beginActionsSets[reposIndex]);
        if(m_endActionsSets[reposIndex] != null)
            addedActions = new HashSet(m_endActionsSets[reposIndex]);

        if (m_endActionsSets[reposIndex] != null)
            removedActions.removeAll(m_endActionsSets[reposIndex]);  // removedActions only includes those actions that was previously selected and now not selected.
        if (m_beginActionsSets[reposIndex] != null)
            addedActions.removeAll(m_beginActionsSets[reposIndex]); // addedActions only includes those actions that are now selected and were not previously selected.

        ActionNode[] removedActionsArray = new ActionNode[removedActions.size()];
        removedActions.toArray(removedActionsArray);
        ActionNode[] addedActionsArray = new ActionNode[addedActions.size()];
        addedActions.toArray(addedActionsArray);

        if (addedActionsArray.length == 0 && removedActionsArray.length == 0)
            return;
        
        // Maps action FQID to metadata type for the bulk load below; an action in both lists would
        // appear once.
        HashMap appActionsMap = new HashMap(); // map of cm ids for cm objects
        
        for (int i=0; i < addedActionsArray.length; i++) {
            ApplicationAction meta = (ApplicationAction)addedActionsArray[i].getUserObject();
            appActionsMap.put(meta.getFQID(), meta.getCMetadataType());
        }
        for (int i=0; i < removedActionsArray.length; i++){
            ApplicationAction meta = (ApplicationAction)removedActionsArray[i].getUserObject();
            appActionsMap.put(meta.getFQID(), meta.getCMetadataType());
        }
        String template = "<Templates><ApplicationAction><AccessControls/></ApplicationAction><AccessControlEntry><Permissions /><Identities/></AccessControlEntry><Permission Name=\"\" Type=\"\"/></Templates>";

        // Loads each action's access controls, permissions and identities in one request, so
        // setAuthorization reads loaded associations instead of fetching them one by one.
        Workspace.getMdFactory().getOMIUtil().getMetadata(m_role.getObjectStore(),
        appActionsMap, template, 4, false, false);  // Preload the complete authorization information.

        // All grants are sent before any revokes.
        for (int i = 0; i < addedActionsArray.length; i++)    // Add actions to the role
            setAuthorization((ApplicationAction)addedActionsArray[i].getUserObject(), "G");
        for (int i = 0; i < removedActionsArray.length; i++)  // Remove actions to the role.
            setAuthorization((ApplicationAction)removedActionsArray[i].getUserObject(), "R");
        
    }    
    
    /**
     * Repositories are written in combo order. The first failure stops the loop and shows one
     * message; repositories already written stay changed.
     */
    protected void updateToServer(){        
        try {
            for (int i = 0; i < m_reposComboBoxModel.getSize(); i++)
                updateToServer(i);
            
        } catch (Exception e) {
            e.printStackTrace();
            String errorMsg = (e.getMessage() == null || e.getMessage().length() == 0) ?
                    bundle.getString("GrantedRoleActionsTab.SetAuthorization.Error.txt")
                    : e.getMessage();
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
        }
    }

    private String getURI(CMetadata meta) {
        try {
            // Example: an action of type ApplicationAction with FQID X gives
            // "OMSOBJ:ApplicationAction/X". Returns "" if the remote call fails.
            return "OMSOBJ:" + meta.getCMetadataType() + "/" + meta.getFQID();
        } catch (RemoteException e){
            Workspace.handleRemoteException(e);
            return "";
        }
    }   

    /**
     * type "G" grants Execute to m_role on the action; "R" removes m_role from the Execute ACE
     * that lists it.
     */
    private void setAuthorization(ApplicationAction action, String type) throws Exception {

        AssociationList acList = action.getAccessControls();
        AccessControlEntry ace = null;
        AccessControlEntry singleGrantPermAce = null;
        AccessControlEntry foundOnAce = null;
        int grantExecute = 0;

        // The scan stops at the first ACE with an Execute permission whose identities include a
        // group named like m_role. Groups are matched by name, not by object.
        for (int i=0; i < acList.size(); i++) {
            ace = null;
            if (acList.get(i) instanceof AccessControlEntry) {
                ace = (AccessControlEntry) acList.get(i);
                AssociationList permList = ace.getPermissions();
                if (permList.size() > 0) {
                    for (int j=0; j < permList.size(); j++) {
                        Permission perm = (Permission) permList.get(j);
                        if (perm.getName().equals("Execute")) {
                            if (perm.getType().equals("GRANT")) {
                                // grantExecute is set by any Execute GRANT met before the scan
                                // stops, not only by one on foundOnAce.
                                grantExecute = 1;
                                if (permList.size() == 1) {
                                    // Keeps the last ACE seen whose only permission is Execute
                                    // GRANT; a later grant reuses it instead of creating a new
                                    // ACE.
                                    singleGrantPermAce = ace;
                                }                                
                            }
                            AssociationList identityList = ace.getIdentities();
                            IdentityGroup idGrp = null;
                            for (int k=0; k < identityList.size(); k++) {
                                if (identityList.get(k) instanceof IdentityGroup) {
                                    idGrp = (IdentityGroup) identityList.get(k);
                                    if (idGrp.getName().equals(m_role.getName())) {
                                        foundOnAce = ace;
                                        break;
                                    }
                                }
                            }                            
                        }
                        if (foundOnAce != null)
                            break;
                    }
                }
                if (foundOnAce != null)
                    break;
            }
        }

        if (foundOnAce != null && grantExecute == 1 && type.equals("G")) {
                // no need to add the grant, it is already there
                return;
        }
        
        // This runs for both "G" and "R", so a grant first moves the role off any ACE that lists
        // it.
        if (foundOnAce != null) { // identity is on execute ace
            // remove the identity from the ACE.
            foundOnAce.getIdentities().remove(m_role);
        }

        if (type.equals("R")) {
            // no need to add an ace for a revoke
            return;
        }
        
        if (singleGrantPermAce != null) {
            // an existing execute grant to add the identity to
            singleGrantPermAce.getIdentities().add(m_role);
        }
        else {
            // create a new Execute ace for the identity
        
            if (m_GExecute == null) {
                // If several repositories have type FOUNDATION, the last one found supplies the
                // permission.
                Repository[] lRepos = Repository.getRepositories(
                		Workspace.getWorkspace().getCMRHandle());
                for (int i = 0; i < lRepos.length; i++) {
                    Repository      iRepos = lRepos[i];
                    String   strReposId = iRepos.getFQID();
                    if (iRepos.getType().equalsIgnoreCase("FOUNDATION")) {
                        m_GExecute = RepositoryUtil.getPermission(Workspace.getMdFactory(), strReposId, "Execute", "GRANT");        
                    }
                }

            }
            
            // The new ACE is named "ace " plus the role's FQID and is created in the role's object
            // store and repository.
            AccessControlEntry newACE = (AccessControlEntry) Workspace.getMdFactory().createComplexMetadataObject(
            		(MdStore)m_role.getObjectStore(), (MdStore)null, "ace " + m_role.getFQID(), 
                    "AccessControlEntry", m_role.getRepositoryID(), (String)null);
            // add the execute permissions to the new ACE
            newACE.getPermissions().add(m_GExecute);
            // add the identity to the new ACE
            newACE.getIdentities().add(m_role);
            // add the action to the new ACE
            newACE.getObjects().add(action);
        }        
    }

    /**
     * Returns null for a null connection. The reference is duplicated before narrowing so the
     * admin interface holds its own reference, which closeISecAdminConnection releases. Every
     * failure, including the narrow-returned-null case, reaches the caller wrapped in an
     * MdException.
     */
    public static ISecurityAdmin MakeISecAdminConnection(IOMI OMRConnection) throws RemoteException, MdException {
        org.omg.CORBA.Object obj;
        try {
            if (OMRConnection == null)
                return null;

            obj = OMRConnection._duplicate();
            ISecurityAdmin iSecurityAdmin = ISecurityAdminHelper.narrow(obj);
            if (iSecurityAdmin == null)
                throw new MdException("Unable to connect to ISecurityAdmin server");
            return iSecurityAdmin;
        } catch (Exception e) {
            throw new MdException(e);
        }
    }
    
    public static ISecurity_1_1 MakeISecurityConnection(IOMI omi)  {
        // Narrows the shared handle directly, without duplicating it.
        return (ISecurity_1_1Helper.narrow(omi));
    }

    public static void closeISecAdminConnection(ISecurityAdmin secureConnection) throws RemoteException, MdException{
        try {
            // Any failure, including a null argument, is rethrown as an MdException.
            secureConnection._release();
            secureConnection = null;
        } catch (Exception error) {
            throw new MdException(error);
        }
    }
    
    
    /*
     * Support calculation of the indirectly assigned privileges.
     * For each role in the defining roles list, the granted actions of every application
     * are retrieved with GetApplicationActionsAuthorizations (AttributeArray = "ALLATTRS")
     * and combined in m_indirectActions.
     * The actions of each role are cached per repository, keyed by role id + repository id.
     */
    public void updateDefiningRoles(ListModel targetModel) {
        // Works only on the selected repository and only after its root has been built, because
        // the applications are read from that root.
        int reposIndex = m_reposComboBox.getSelectedIndex();
        // selectedRepos is -1 if the repository combo box cannot be filled out!
        if (reposIndex == -1)
            return;
        if (m_rootNodes[reposIndex] == null)
            return;
        
        // Cleared before the null check below, so a null targetModel leaves no indirect actions.
        m_indirectActions.clear();

        CMetadata currentRepository = (CMetadata) m_reposComboBoxModel.getSelectedItem();
        if (targetModel == null)
            return;
        try {
            String ROLE = "Role";
            for (int i = 0; i < targetModel.getSize(); i++){
                IdentityGroup role = (IdentityGroup)targetModel.getElementAt(i);
                // Members whose group type is not Role are skipped.
                if (ROLE.equalsIgnoreCase(role.getGroupType())) { // we only consider roles.
                    // The cache key joins the role FQID and the repository id, for example "A1"
                    // and "R9" give "A1R9". Nothing here removes entries, so each role's actions
                    // are fetched once per repository.
                    String keyValue = role.getFQID() + currentRepository.getId();
                    String formatedRoleID = ROLE_OBJID + role.getFQID();
                    String[][] options = new String[1][1];
                    options[0][0] = new String("ALLATTRS");
                    Set roleActionsSet = (Set) m_rolesAndActionsRepositoryMap.get(keyValue);
                    if (roleActionsSet != null)
                        m_indirectActions.addAll(roleActionsSet);
                    else {
                        Set newRoleActionsSet = new HashSet();
                        int numApplications = m_rootNodes[reposIndex].getChildCount();
                        for (int j = 0; j < numApplications; j++){
                            VariableArray2dOfStringHolder returnAuthorizations = new VariableArray2dOfStringHolder();
                            ApplicationNode appNode = (ApplicationNode) m_rootNodes[reposIndex].getChildAt(j);
                            String appID = ((SoftwareComponent)appNode.getUserObject()).getFQID();
                            m_iSecurity11.GetApplicationActionsAuthorizations(formatedRoleID, appID, options, returnAuthorizations);
                            for (int k = 0; k < returnAuthorizations.value.length; k++)
                                if (returnAuthorizations.value[k][2].equalsIgnoreCase("Y")){   // access.
                                    String actionFQID = returnAuthorizations.value[k][5];
                                    newRoleActionsSet.add(actionFQID);
                                    m_indirectActions.add(actionFQID); // combining actionIDs for all roles.                                    
                                }
                        }                
                        m_rolesAndActionsRepositoryMap.put(keyValue, newRoleActionsSet); // cache the information.
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE );            
        }
    }

    /**
     * Debug output to standard out, one line per row, for example: Row: 0 col0="..." col1="...".
     */
    public void dump_VariableArray2dOfStringHolder(VariableArray2dOfStringHolder inputArray){
        for (int i = 0; i < inputArray.value.length; i++){
            System.out.print ("Row: " + String.valueOf(i) + " ");
            for (int j = 0; j < inputArray.value[i].length; j++)
                System.out.print ("col" + String.valueOf(j) + "=\"" + inputArray.value[i][j] + "\" ");
            System.out.println();
        }
        System.out.println();
        System.out.println();
    }


    // Keeps the defining roles list model and refreshes the actions tree with it.
    public void setDefiningRolesListModel(ListModel rolesListModel){
        // A null model is ignored and the previous one is kept.
        if (rolesListModel == null)
            return;     // No tree node information exists yet while the list model is initializing.
        m_definingRolesListModel = rolesListModel;
        updateDefiningRoles(m_definingRolesListModel);
        // Redraws the current repository so the new inherited grants appear gray.
        doDataExchange(false);     // update the UI for the currently selected repository.
    }

    public void setEditable(boolean editable){
        super.setEditable(editable);
        // Applies only to the tree now showing; a rebuilt tree picks up isEditable() in
        // createActionsTreeAndActionsPanel.
        m_actionsTree.setEditable(editable);
    }

}
