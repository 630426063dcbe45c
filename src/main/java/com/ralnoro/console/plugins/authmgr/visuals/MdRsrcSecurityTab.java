package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.console.plugins.authmgr.model.AIDIPermissionsTableModel;
import com.ralnoro.console.plugins.authmgr.model.GrantDenyPair;
import com.ralnoro.console.plugins.authmgr.model.PermissionDisplayCtrl;
import com.ralnoro.console.plugins.authmgr.util.SecurityUtil;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.metadata.remote.AccessControl;
import com.ralnoro.metadata.remote.AccessControlEntry;
import com.ralnoro.metadata.remote.AccessControlTemplate;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Dimension;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdEvent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectListener;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.MdStoreUtil;
import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.metadata.remote.PermissionCondition;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.plugins.common.IdentityListCellRenderer;
import com.ralnoro.plugins.common.PermissionConditionHandler;
import com.ralnoro.plugins.common.PermssionConditionHandlerException;
import com.ralnoro.plugins.common.model.ACIdentityDataItem;
import com.ralnoro.plugins.common.model.SortedIdentityListModel;
import com.ralnoro.plugins.common.util.ChangeNotifyVector;
import com.ralnoro.plugins.common.visuals.GroupPropertiesDialog;
import com.ralnoro.plugins.common.visuals.IdentitySelectorPanel;
import com.ralnoro.plugins.common.visuals.PersonPropertiesDialog;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Property tab that uses metadata to map identities and access control
 * templates to permissions on a resource. */
public class MdRsrcSecurityTab
    extends WAPropertyTab
    implements ActionListener, TableModelListener {

    private static final long serialVersionUID = 1L;
    
    /** Button that opens the Modify Access Control Template dialog. */
    protected JButton m_btnModACTs = null;
    
    /** Button that opens the default property dialog for selected users,
    groups. */
    protected JButton m_btnIdentityProperties = null;
    
    /** Button that exposes the condition dialog */
    protected JButton m_btnPermCondition = null;
    
    /** Button that adds one or many identities to the list of identities
    that may have permissions associated with them on the resource. */
    protected JButton m_btnAddIdentities = null;
    
    /** Button that removes identities from the list of identities
    that may have permissions associated with them on the resource. */
    protected JButton m_btnRmvIdentities = null;
    
    /** The list of identities used to set the selection change
    sentinel on the assigned permissions table.  This allows for
    simpler selection change management. */
    protected JList m_identityList = null;
    
    /** The model that powers the identity list.  The model is a
    <code>Vector</code> subclass that fires data modification events
    for easier tracking of modifications to the list. Thus, a custom
    data listener is not required. */
    protected ChangeNotifyVector m_identityListModel = null;
    
    /** The view of permissions assigned to the selected user or group. */
    protected PermissionsTable m_permTable = null;
    
    /** The resource whose access controls are displayed and edited. */
    protected Root m_resource = null;
    
    /** A map containing all ACE's that belong to the resource. */
    protected HashMap m_AceMap = new HashMap();
    
    /** A map containing the ACT associations to the resource being managed. */
    protected HashMap m_ActMap = new HashMap();
    
    /** The collection of identity-permission data model objects for the model. */
    protected HashMap m_IdPermInfoMap = new HashMap(22);
    
    /** The collection of ACTs that were used by the resource (some indirectly). */
    protected HashMap m_hmActsUsed = new HashMap();
    
    /** The collection of GrantDenyPair objects that this panel represents. */
    protected ArrayList m_grantDenyPairs;
    
    /** This listener marks the tab as changed when the explicit
    permission list of a data item changes. */
    protected ListDataListener m_eplicitAceChangeListener = null;
    
    //---
    // Constants for referring to the need to either use a property
    // from the client cache or to go to the server.

    protected final int GOTO_SERVER = 0;
    protected final int USE_CLIENT_CACHE = 1;
    protected final int STATE_DETERMINED = 2;
    //----
    
    /** Template used to import all permission entries as declared by the user. */
    protected String m_strAceTemplate = null;

    /** Flag that caters for logging or other advanced debugging options. */
    protected boolean m_bDebug;
    
    /**
     * Authorization/Security manipulation object.
     * 
     * This is a connection to the CORE security plug-in cover that
     * allows finer-grained control over authorization manipulation.
     */
    protected ISecurity m_ISecurity = null;
    
    /** Flag for using CORE to get inherited information */
    protected boolean m_getInherited = true;
    
    /** 
     * Flagged as true if a MdObjectListener has been added to the
     * AuthorizationTab default ACT;
     */
    protected boolean m_defACTListenerAdded = false;
    
    /*
     * Flag that that indicates if displaying Permission Condition is 
     * permitted i.e Enabled / Disabled.
     */
    protected boolean m_showPermissionConditionButton;

    /** 
     * Flag that that indicates if displaying Details in the Authorization
     * tab is allowed in this repository.
     */
    protected boolean m_showRegularPanel;
    
    
    /**
     * Flag that that indicates if we can hit the metadata server.
     */
    protected boolean m_goToServer = true;
    
    protected PermissionConditionHandler m_permconditionHandler;
    
    /** Resource bundle used by this tab. */
    protected static final WAdminResource bundle = new WAdminResource(MdRsrcSecurityTab.class);
    
    /** 
     * Constructs a new MdRsrcSecurityTab for the specified resource.
     *
     * @param resource The resource whose properties are being edited.
     */
    public MdRsrcSecurityTab(Root resource) {
    	this(resource, null);
    }
    
    /** 
     * Constructs a new MdRsrcSecurityTab for the specified resource.
     *
     * @param resource The resource whose properties are being edited.
     * @param permissionCondition a handler for the display of permission 
     *        condition. If not provided, the default display handler is used.
     */
    public MdRsrcSecurityTab(Root resource,
    		                 PermissionConditionHandler permissionCondition) {

        m_resource = resource;
        m_permconditionHandler = permissionCondition;
        // A failed connection is logged and leaves m_ISecurity null.
        IOMI pIOMI = Workspace.getWorkspace().getCMRHandle();
        if( pIOMI != null ){
            try{
                m_ISecurity = 
                    Workspace.getMdFactory().
                        getConnection().MakeISecurityConnection(pIOMI);
            } catch( Exception e){
                Workspace.getDefaultLogger().error("", e);
            }
        }

        CMetadata currRepos =
        	MainConsole.getWorkspace().getDefaultRepository();
        	
        // A repository whose name starts with "Project:" leaves m_showRegularPanel false. The tab
        // then shows only a message, and loading and saving are skipped.
        try {
        	
        	//
        	// Do not show this tab, if the current client repository is
        	// a project repository as this feature is not currently supported
        	//
        	if (!currRepos.getName().startsWith("Project:")) {
        		m_showRegularPanel = true;
        	}
        	
        } catch(RemoteException exc) {
        	Workspace.handleRemoteException(exc);
        }
        
        // If System property com.ralnoro.smc.permission.condition is 
        // set, conditions can be applied to resources like folders,
        // processors etc. not applicable on ACT - this property provide back
        // door to modify these conditions from UI.
        if (System.getProperty("com.ralnoro.smc.permission.condition") != null &&
                            !(m_resource instanceof AccessControlTemplate)) {
        	m_showPermissionConditionButton = true;
        }
                
        
        // The condition button is shown for a Dimension, when an external handler is given, when
        // the system property is set and the resource is not an ACT, or when editing an
        // information map in SMC.
        if(m_resource instanceof Dimension || m_permconditionHandler != null ) {
        	m_showPermissionConditionButton = true;
        }
        
        //
        // Exception to dynamic layout for the Information Transformations 
        // (often with transform role of InformationMap)
        // to be edited in SMC but with permission conditions handled in and 
        // SMC and not in authorization manager
        //
        if (isEditingInformationMapInSMC()) {
        	m_showPermissionConditionButton = true;
        }

        // The widgets must exist before either layout runs, and setEditable uses them even when
        // only the message is shown.
        initialize();
        
        if (showRegularPanel() == true) {
            layoutWidgets(); 
        } else {
            	//
            	//Let us display an informative message on the panel
            	//
            	String memberDesc = bundle.getString("MdRsrcSecurityTab.ProjectRepository.Msg.txt");
            	this.setLayout(new BorderLayout());
            	WATextArea txtArea = new WATextArea(memberDesc);
            	txtArea.setLineWrap(true);
            	txtArea.setWrapStyleWord(true);
            	txtArea.setBehavior(1);
            	txtArea.setEditable(false);
            	txtArea.setBackground(UIManager.getColor("Label.background"));
            	txtArea.setBorder(BorderFactory.createLoweredBevelBorder());
            	this.add(txtArea, BorderLayout.CENTER);
        }
    }
    
    
    /**
     * If the member variable m_showRegularPanel is true, we show
     * regular panel otherwise a warning message ...
     * 
     * @return true indicating a regular panel is to be shown or false
     * if we are to show a warning message
     */
    protected boolean showRegularPanel() {
    	return m_showRegularPanel;
    }

    /**
     * Method overriden to close the security connection.
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // The security connection opened in the constructor is closed here, when it is still open.
        closeSecurityConnection();
        super.finalize();
    }

    /**
     * Initializes the components that display ACT information for
     * a given resource.
     */
    protected void initialize() {
        m_bDebug = false;
        
        // Set the help topic.
        setHelpTopic(bundle.getString("MdRsrcSecurityTab.HelpTopic.txt.notrans"));
        setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
        setName(bundle.getString("MdRsrcSecurityTab.Title.txt"));
        setPreferredSize(new java.awt.Dimension(530, 500));
        setToolTipText(bundle.getString("MdRsrcSecurityTab.tooltip.txt"));

        m_strAceTemplate = "<TEMPLATES><AccessControlEntry><Identities/><Permissions/></AccessControlEntry><Permission Id=\"\" Name=\"\" Desc=\"\" Type=\"\"/><Person Id=\"\" Name=\"\" Desc=\"\" Title=\"\"/><IdentityGroup Id=\"\" Name=\"\" Desc=\"\"/></TEMPLATES>";
        
        m_btnModACTs = new JButton();
        m_btnModACTs.setToolTipText( bundle.getString("MdRsrcSecurityTab.m_btnModACTs.tooltip.txt"));
        MnemonicModel.setButtonTextAndMnemonic(m_btnModACTs, bundle.getString("MdRsrcSecurityTab.m_btnModACTs.txt"));
        m_btnModACTs.addActionListener( this );

        m_btnIdentityProperties = new JButton();
        m_btnIdentityProperties.setToolTipText( bundle.getString("MdRsrcSecurityTab.m_btnIdentityProperties.tooltip.txt"));
        MnemonicModel.setButtonTextAndMnemonic(m_btnIdentityProperties, bundle.getString("Common.Properties.txt"));
        m_btnIdentityProperties.addActionListener( this );
        // Assume that no identity is initially selected.
        m_btnIdentityProperties.setEnabled(false);
        
        m_btnPermCondition = new JButton();
        m_btnPermCondition.setToolTipText( bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Add.Condition.tooltip.txt"));
        MnemonicModel.setButtonTextAndMnemonic(m_btnPermCondition, bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Add.Condition.txt"));
        m_btnPermCondition.addActionListener( this );
        // Assume that no identity is initially selected.
        m_btnPermCondition.setEnabled(false);
        
        m_btnAddIdentities = new JButton();
        m_btnAddIdentities.setToolTipText( bundle.getString("MdRsrcSecurityTab.m_btnAddIdentities.tooltip.txt"));
        MnemonicModel.setButtonTextAndMnemonic(m_btnAddIdentities, bundle.getString("Common.Add.txt"));
        m_btnAddIdentities.addActionListener( this );
        
        m_btnRmvIdentities = new JButton();
        m_btnRmvIdentities.setToolTipText( bundle.getString("MdRsrcSecurityTab.m_btnRmvIdentities.tooltip.txt"));
        MnemonicModel.setButtonTextAndMnemonic(m_btnRmvIdentities, bundle.getString("Common.Remove.txt"));
        // By default the remove button is disabled until an identity
        // is selected in an editable tab.
        m_btnRmvIdentities.setEnabled(false);
        m_btnRmvIdentities.addActionListener( this );

        // The list shows the items of m_identityListModel. The maps must be kept in step with it
        // by the methods that add or remove identities.
        m_identityListModel = new ChangeNotifyVector();
        m_identityList = new JList( (ListModel) m_identityListModel );
        m_identityList.setVisibleRowCount(10);
        m_identityList.setCellRenderer( new IdentityListCellRenderer() );
        // Selection changes swap the permissions table model and enable or disable the buttons.
        m_identityList.getSelectionModel().addListSelectionListener( new IdentitySlctListener() );

        // Set a dummy model as a default.  
        // Change to the identity revels the proper content.
        m_permTable = new PermissionsTable(new AIDIPermissionsTableModel(new ArrayList(0), null) );

        // This listener is added to the Vector data models, which are
        // part of the ACIdentityDataItem objects, as an unoptimized way of
        // forcing the tab to capture changes in the access control entry
        // set for a specified identity.
        m_eplicitAceChangeListener =
            new ListDataListener() {
                // Any change to an identity's explicit permission list marks the tab as changed.
                @SuppressWarnings("synthetic-access")
				public void contentsChanged(ListDataEvent e) {
                    setDataChanged(true);
                }

                @SuppressWarnings("synthetic-access")
				public void intervalAdded(ListDataEvent e) {
                    setDataChanged(true);
                }

                @SuppressWarnings("synthetic-access")
				public void intervalRemoved(ListDataEvent e) {
                    setDataChanged(true);
                }
            };
    }

    /** 
     * Layout panel widgets 
     */
    protected void layoutWidgets() {

        // Now attempt to lay out widgets.
        this.setLayout( new GridBagLayout() );

        Insets bttmInsets = new Insets(0, 0, 7, 0);
        Insets zeroInsets = new Insets(0, 0, 0, 0);
        Insets bttnInsets = new Insets(5, 0, 0, 0);

        Color bgColor = m_permTable.getBackground();
        
        JLabel nameLabel = new JLabel( bundle.getString("Common.Names.txt") );
        this.add( nameLabel, 
                  new GridBagConstraints( 0, 0, 2, 1, 1, 0.0, 
                                          GridBagConstraints.NORTHWEST, 
                                          GridBagConstraints.HORIZONTAL, 
                                          zeroInsets, 0, 0 ) );

        JPanel identityPanel = new JPanel( new GridBagLayout() );
        // Note that the Minimum number of columns we
        // display is 2 though it could be 3 depending upon
        // whether the permission condition button is shown.
        m_identityList.setBackground(bgColor);

        JScrollPane scrollPane = new JScrollPane(m_identityList);

        // The identity list spans the button row beneath it, which has 3 columns when the
        // condition button is shown and 2 otherwise.
        int identityPanelWidth = m_showPermissionConditionButton? 3 : 2 ;
        identityPanel.add( scrollPane, 
        	new GridBagConstraints( 0, 0, identityPanelWidth, 1, 1.0, 1.0, 
                                   GridBagConstraints.NORTHWEST, 
                                   GridBagConstraints.BOTH, 
                                   bttmInsets, 0, 0 ) );
        identityPanel.add( m_btnModACTs, 
                           new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, 
                                                   GridBagConstraints.NORTHWEST, 
                                                   GridBagConstraints.NONE, 
                                                   new Insets(0,0,0,10), 0, 0 ) );
        identityPanel.add( m_btnIdentityProperties, 
                           new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, 
                                                   GridBagConstraints.NORTHWEST, 
                                                   GridBagConstraints.NONE, 
                                                   new Insets(0,0,0,10), 0, 0 ) );
     
        // Show 3rd button only if permission conditions can be displayed.
        if(m_showPermissionConditionButton) {
        	identityPanel.add( m_btnPermCondition, 
        			new GridBagConstraints( 2, 1, 1, 1, 0.0, 0.0, 
        					GridBagConstraints.NORTHWEST, 
        					GridBagConstraints.NONE, 
        					zeroInsets, 0, 0 ) );
        }
        
        this.add( identityPanel, 
                  new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, 
                                          GridBagConstraints.NORTHWEST, 
                                          GridBagConstraints.BOTH, 
                                          bttmInsets, 0, 0 ) );

        JPanel idBttnPanel = new JPanel( new GridBagLayout() );
        idBttnPanel.add( m_btnAddIdentities, 
        	new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, 
                                    GridBagConstraints.NORTHWEST, 
                                    GridBagConstraints.HORIZONTAL, 
                                    bttnInsets, 0, 0 ) );
        idBttnPanel.add( m_btnRmvIdentities, 
        	new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, 
                                    GridBagConstraints.CENTER, 
                                    GridBagConstraints.HORIZONTAL, 
                                    bttnInsets, 0, 0 ) );
        this.add( idBttnPanel, 
                  new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, 
                                          GridBagConstraints.NORTHWEST, 
                                          GridBagConstraints.NONE, 
                                          new Insets(0,10,0,0), 0, 0 ) );

        // Add the permission definition interface at the bottom of the container.
        // Make sure we have an assisting scroll pane component.
        JScrollPane tmpCmp = new JScrollPane(m_permTable);
        tmpCmp.getViewport().setBackground(m_permTable.getBackground());
        this.add(tmpCmp, 
                 new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, 
                                         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                                         new Insets(10,0,0,0), 0, 0));
    }

    /**
     * Sets the editable state of the EditableContainer so
     * that access control can be edited or not.
     *
     * @param editable Flag indicating whether the container that requires 
     *        a property tab exposes a read-only or editable object.
     */
    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // Enabling re-enables only the ACT button. The other buttons wait for a selection, which
        // the selection listener handles.
        m_btnModACTs.setEnabled(editable);
        
        if(editable == false) {
            m_btnIdentityProperties.setEnabled(editable);
            m_btnAddIdentities.setEnabled(editable);
            m_btnRmvIdentities.setEnabled(editable);
            m_btnPermCondition.setEnabled(editable);
            m_permTable.setEnabled(editable);
        }
    }

    /**
     * Ensures that the data in the tab is valid before it is saved,
     * or propagated to another tab.
     */
    public boolean validateData() {
        // Unsaved edits are folded into the ACEs here. Errors are shown or logged, and validation
        // still passes.
        if(hasDataChanged() == true) {
            try {
                _doSrvrWritePrep();
            }
            catch(MdException exc) {
                MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
            } 
            catch (RemoteException re) {
            	Workspace.getDefaultLogger().error("", re);
            }
        }
        
        return true;
    }
    
    /**
     * Loads the tab from the server when bSaveToModel is false. When it is true, it writes the
     * tab's edits into the resource's client-side objects. The changed flag is cleared in both
     * cases.
     */
    public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException {
    	
    	// With only the project-repository message shown, there is nothing to load or save.
    	if( !showRegularPanel() )  {
    		return true;
    	}
    	
        // We need to determine what needs to be done.  If we need
        // to update the UI state, then we are going to the server.
        if( bSaveToModel == true ) {
            // Only write to the server if there are changes and is
            // and editable resource..
            if (!isEditable() || !hasDataChanged() ) {
            	return true;
            }

            _doSrvrWritePrep();
        }
        else {
            // The server is read during a load. Afterwards the flag is cleared, so later rebuilds
            // such as the repository ACT listener read the client cache instead.
            m_goToServer = true;
            updateAccessCtrlData(STATE_DETERMINED);
            m_goToServer = false;
        }

        setDataChanged(false);        
        
        return true;
    }
    
    /**
     * Performs server preparation for server write operations.
     */
    @SuppressWarnings("unchecked")
	protected void _doSrvrWritePrep() throws MdException, RemoteException {
        
        // Identities whose explicit permissions are identical are grouped, and each group is
        // written as one ACE. Each group is expected to hold at least one item, because its
        // permissions and condition are read from the group's first item.
        List idPermGrps = SecurityUtil.groupACIDIsbyExplicitPerms(m_identityListModel);
        Iterator grpElems;
        AccessControlEntry currACE;
        // Existing ACEs are reused before new ones are created.
        Object []oldACEs = m_AceMap.values().toArray();
        int grpIndex = 0;
        for(; grpIndex < idPermGrps.size(); grpIndex++) {
        	PermissionCondition condition = null;
  
            if(grpIndex < oldACEs.length) {
                currACE = (AccessControlEntry)oldACEs[grpIndex];
            }
            else {
                // Create a new ACE.
                currACE = (AccessControlEntry)
                    Workspace.getMdFactory().
                         createComplexMetadataObject((MdStore)m_resource.getObjectStore(), 
                                                     null, 
                                                     "ace" + Double.toString( Math.random() * 100 ),
                                                     "AccessControlEntry", m_resource.getRepositoryID(), null);
                // A new ACE is keyed by its FQID, so _rebuildAccessCtrlList attaches it to the
                // resource along with the reused ones.
                m_AceMap.put(currACE.getFQID(), currACE);
            }

            List currPermGrp = (List)idPermGrps.get(grpIndex);
            AssociationList identities = currACE.getIdentities(false);
            identities.removeAllElements();
            grpElems = currPermGrp.iterator();
            while(grpElems.hasNext()){
                identities.add(((ACIdentityDataItem)grpElems.next()).getIdentity());
            }
            // Identities are flagged as added so that existing
            // ones won't be removed in the server.
            identities.setState(16);
            
            // The ChangeList of the association list determines what is
            // written, whether the explicit permissions come from an ACT
            // or from this object.
            AssociationList perms = currACE.getPermissions(false);
            perms.removeAllElements();
            // Every item in a group has the same explicit permissions, so the first item stands
            // for the group. Its permission condition is also the only one written for the whole
            // ACE.
            ACIdentityDataItem firstGrpItem = (ACIdentityDataItem)currPermGrp.get(0);
            perms.addAll(firstGrpItem.getExplicitAcePerms());
            perms.setState(16);
            // The condition already on the ACE is updated in place, deleted, or left alone. A
            // condition is created only when the ACE has none and the group asks for one.
            condition =  currACE.getAssociatedCondition();
            
            //
            // So we have an NOT-MODIFIED condition (original condition came from server or Db),
            // the answer is to modify this condiiton and then see if we have no 
            // new condition specified for the Identity
            //
            if (condition != null  ) {
            	if (firstGrpItem.getPermissionCondition() != null) {
                    //
                    // Update original condition with user action dialog
                    //
            		condition.setText(firstGrpItem.getPermissionCondition());
            	} else {
            		//
                    // Delete this condition 
                    //
            		currACE.setAssociatedCondition(null);
            		m_resource.getObjectStore().deleteObject(condition);
            	}
            	
            } else if (firstGrpItem.getPermissionCondition() != null){
            	//
                // No condition exists yet, so create one for the
                // condition specified for the Identity
                //
            	condition = (PermissionCondition)Workspace.getMdFactory().
                createComplexMetadataObject((MdStore) m_resource.getObjectStore(),
                                            null,
                                            "PermissionCondition" + Double.toString(Math.random() * 100),
                                            "PermissionCondition", m_resource.getRepositoryID(), null);
                condition.setText(firstGrpItem.getPermissionCondition());
                currACE.setAssociatedCondition(condition);    
            }
        }
        
        // Check to see if there any ACE's that should be removed from
        // the main list.
        if(grpIndex < oldACEs.length) {
        	PermissionCondition condition = null;
        	AccessControlEntry ace = null;
            // Leftover ACEs are emptied and removed from m_AceMap, so _rebuildAccessCtrlList
            // does not add them back to the resource.
            for(int j = grpIndex; j < oldACEs.length; j++) {
                ace=(AccessControlEntry)oldACEs[j];
                // Ensure that any old values are removed.
                ace.getIdentities().clear();
                ace.getPermissions().clear();
                condition = ace.getAssociatedCondition();
                if (condition != null) {
                	 ace.setAssociatedCondition(null);
                	 m_resource.getObjectStore().deleteObject(condition);
                }
                m_AceMap.remove(ace.getFQID());
            }
        }

        // This runs after the ACE contents are final, so the access control list of the resource
        // is rebuilt from the updated maps.
        _rebuildAccessCtrlList();
        
        // Other listeners on the resource learn of the change. The event source is this tab.
        m_resource.fireMdObjectModified( new MdEvent(this) );
    }
    
    /**
     * Uses the hash tables to add all ACE's and ACT's to the
     * caller's access controlled resource.  It is for the caller
     * to save the changes to the Metadata server.
     */
    protected void _rebuildAccessCtrlList() {
        try {
            // The controls of the resource are replaced by the ACTs first and then the ACEs, both
            // in map order. Saving to the server is left to the caller.
            AssociationList accessCtrls = m_resource.getAccessControls(false);
            accessCtrls.clear();
            accessCtrls.addAll(m_ActMap.values());
            accessCtrls.addAll(m_AceMap.values());
        } 
        catch(MdException exc) {
            MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
        } 
        catch (RemoteException re) {
        	Workspace.getDefaultLogger().error("", re);
        }
    }

    /**
     * Updates all state for the property sheet based on the state
     * of the resource that is associated with the property sheet.
     */
    public void refresh() throws MdException, RemoteException {
        updateAccessCtrlData(GOTO_SERVER);
    }

    /**
    * Update access control data depending on the update type flag passed in.     
    * 
    * @param updateType int flag denoting if current 
    * client values should be used or values should be got 
    * from the server in a new object.
    * 
    * @see <code>USE_CLIENT_CACHE</code>
    * @see <code>GOTO_SERVER</code>.   
    */
    @SuppressWarnings("unchecked")
	public void updateAccessCtrlData(int updateType)
	    throws MdException, RemoteException
	{
	    AssociationList accessControls;
	
	    // The grant/deny pairs are refreshed first. Inheritance queries build their permission
	    // list from them and read the reply rows by their index.
	    m_grantDenyPairs = _getUpdatedGrantDenyPairs();
	
	    
	        switch (updateType)
	        {
	        case USE_CLIENT_CACHE:
	            accessControls = m_resource.getAccessControls(false);
	            break;
	            
	        case GOTO_SERVER:
	        	accessControls = m_resource.getAccessControls(true);
	            break;
	            
	        // STATE_DETERMINED and any other unknown value read from the server, like GOTO_SERVER.
	        default:     
	        	accessControls = m_resource.getAccessControls(true);
	        }
	        
	        _updateVisuals(accessControls);
	}

    /**
     * Folds the access control assignment information into an internal data
     * structure used to show the mappings between identities and permissions.
     */
    protected void _updateVisuals(AssociationList acs) {
    	
    	if( !showRegularPanel() ) {
    		return;
    	}
    	
        // All maps are cleared, so the rebuild starts only from the given access controls and from
        // inheritance.
        m_hmActsUsed.clear();
        m_AceMap.clear();
        m_ActMap.clear();
        m_IdPermInfoMap.clear();
        
        // Inherited identities are loaded first, while the maps are empty. Direct ACEs and ACTs
        // then merge into the same items by FQID.
        populateInheritanceInfo();
        for( int i = 0; i < acs.size(); i++ ) {
            AccessControl ac = (AccessControl)acs.get(i);
            try {
                if(ac instanceof AccessControlEntry) {
                    m_AceMap.put(ac.getFQID(), ac);
                    populateHashMap((AccessControlEntry)ac, null, false);
                }
                else if(ac instanceof AccessControlTemplate) {
                    m_ActMap.put(ac.getFQID(), ac);
                    populateHashMap((AccessControlTemplate)ac, false);
                }
            } catch(RemoteException e) {
                  Workspace.handleRemoteException(e);	
                
            }
        }

        // Now we shall need to rebuild the user lists.
        // The list that automatically adds elements is only meant for
        // display so the approach used is not ideal.  The in-between
        // bridge approach is to empty the list of its elements.
        m_identityListModel.clear();
        Collection idCollection = m_IdPermInfoMap.values();
        Iterator idIter = idCollection.iterator();
        while(idIter.hasNext()) {
            m_identityListModel.add(idIter.next());
        }
        // The first identity is selected and shown in the table. With no identities, the table
        // falls back to an empty pair list and a null item.
        if(m_identityListModel.size() > 0) {
            m_identityList.setSelectedIndex(0);
            AIDIPermissionsTableModel model =
                new AIDIPermissionsTableModel(m_grantDenyPairs, 
                                              (ACIdentityDataItem)m_identityListModel.get(0));
            model.addTableModelListener(this);
            m_permTable.setModel(model);
        }
        else {
            m_permTable.setModel( 
                new AIDIPermissionsTableModel(new ArrayList(0), null) );
        }

        AIDIPermissionsTableModel tm = 
            (AIDIPermissionsTableModel)m_permTable.getModel();
        tm.setEditable(isEditable());
    }

    /**
     * Builds the identity list and permission table when an associated
     * ACT is modified.
     *
     * @param acs Collection of access controls that are assigned to the
     *        current resource.
     */
    @SuppressWarnings("unchecked")
	protected void _handleAssociatedActsChange(AssociationList acs )
    {
        // Flush all old ACT values from the permission per user map.
        m_ActMap.clear();
        m_hmActsUsed.clear();
        Iterator identityIter = m_identityListModel.iterator();
        while(identityIter.hasNext()) {
            ACIdentityDataItem currI = (ACIdentityDataItem)identityIter.next();
            // Inherited and explicit permissions count as non-ACT. Only those two lists are kept
            // for an identity that stays in the map.
            int cNonACTPerms = 
                currI.getInheritedPerms().size() + currI.getExplicitAcePerms().size();
            int cACTPerms = currI.getACTPerms().size();

            // Remove from display entities whose only permissions
            // come from ACTs.
            if(cACTPerms > 0 && cNonACTPerms <= 0) {
                try {
                    m_IdPermInfoMap.remove(currI.getIdentity().getFQID());
                    
                } catch( RemoteException e) {
                	 Workspace.handleRemoteException(e);
                }
            }
            else {
                // Only ACT contributions are reset. Explicit edits that are not yet saved remain
                // on the item.
                currI.getACTaces().clear();
                currI.getACTPerms().clear();
            }
        }

        // Now go over and replenish the ACT ACE Info used.
        for(int i = 0; i < acs.size(); i++ ) {
            AccessControl ac = (AccessControl)acs.get(i);
            if(ac instanceof AccessControlTemplate) {
            	try {
            		m_ActMap.put(ac.getFQID(), ac);
            	} catch(RemoteException e) {
            		Workspace.handleRemoteException(e);
            	}
                populateHashMap((AccessControlTemplate)ac, false);
            }
        }

        // Now we shall need to rebuild the user lists.
        // The list that automatically adds elements is only meant for
        // display so the approach used is not ideal.  The in-between
        // bridge approach is to empty the list of its elements.
        m_identityListModel.clear();
        Collection idCollection = m_IdPermInfoMap.values();
        Iterator idIter = idCollection.iterator();
        while(idIter.hasNext()) {
            m_identityListModel.add(idIter.next());
        }
        if(m_identityListModel.size() > 0) {
            m_identityList.setSelectedIndex(0);
            AIDIPermissionsTableModel model =
                new AIDIPermissionsTableModel(m_grantDenyPairs, 
                                              (ACIdentityDataItem)m_identityListModel.get(0));
            model.addTableModelListener(this);
            m_permTable.setModel(model);
        }
        else {
            m_permTable.setModel( 
                new AIDIPermissionsTableModel(new ArrayList(0), null) );
        }

        AIDIPermissionsTableModel tm = 
            (AIDIPermissionsTableModel)m_permTable.getModel();
        tm.setEditable(isEditable());
    }
    
    /**
     * Obtains inherited permissions for an identity from the security plugin.
     * 
     * @param currACDI the data item to populate with inherited permissions
     */
    
    protected void populateInheritanceInfoForUser(ACIdentityDataItem currACDI){
    	
    	// The inherited list is cleared first, so every early return leaves it empty.
    	currACDI.getInheritedPerms().clear();
    	
    	if(m_getInherited == false){
    		return;
    	}
    
    	VariableArray2dOfStringHolder iPerms = new VariableArray2dOfStringHolder();
    	Identity idobj=null;
		try {

			//
			// If a new resource then no inheritence
			//
			if(m_resource.isNewObject()){
				return;
			}
			
			// A repository ACT gets its inherited permissions from populateInheritanceInfo
			// instead.
			if(m_resource.getCMetadataType().compareTo("AccessControlTemplate") == 0){
    			if(((AccessControlTemplate)m_resource).
    					getUse().toLowerCase().indexOf("repos") > -1)
    				return;
    		}
			
	    	// The permission names are joined with ", " in m_grantDenyPairs order, for example
	    	// "ReadMetadata, WriteMetadata".
	    	String permstoinherit = new String();
	        for(int j = 0; j < m_grantDenyPairs.size(); j++) {
	            if(j > 0) {
	                permstoinherit = permstoinherit.concat(", ");
	            }
				permstoinherit = permstoinherit.concat(((GrantDenyPair)m_grantDenyPairs.get(j)).
								getGrantPerm().getName());
	        }
	        
			 idobj = currACDI.getIdentity();
			 
			 if(idobj==null){
		    		return;
			 }
			 
	        // Both resource and identity are named as "OMSOBJ:" plus the metadata type, "/" and
	        // the FQID, for example "OMSOBJ:Person/" followed by the identity FQID.
	        String resTemp = "OMSOBJ:"+m_resource.getCMetadataType()+ "/" + m_resource.getFQID();
		    String credTemp = "OMSOBJ:"+idobj.getCMetadataType() + "/" + idobj.getFQID();
		    
	        m_ISecurity.GetAuthorizations
        		("getInheritedPermissions",credTemp,resTemp,permstoinherit,iPerms);
		} catch (RemoteException e1) {
            Workspace.handleRemoteException(e1);    
        } catch(Exception e) {
			e.printStackTrace();
		}

		// The holder stays null when the query threw, and the item is then left with no inherited
		// permissions.
		String inheritedperms[][] = iPerms.value;
		
		// No result when the security call failed.
		if(inheritedperms == null) {
			return;
		}
		
        // Row j of the reply is matched to pair j. The reply must therefore hold one row per
        // requested permission, in the same order, with GRANT or DENY in column 1. Any other value
        // adds neither permission.
        for(int j = 0; j < m_grantDenyPairs.size(); j++) {
        	if(inheritedperms[j][1].equalsIgnoreCase("DENY")){
            	currACDI.getInheritedPerms().
                   		add(((GrantDenyPair)m_grantDenyPairs.get(j)).getDenyPerm());
        	}else if(inheritedperms[j][1].equalsIgnoreCase("GRANT")){
        		currACDI.getInheritedPerms().
                	add(((GrantDenyPair)m_grantDenyPairs.get(j)).getGrantPerm());
        	}
        }
    } 
    
    /**
     * Obtains inherited identities from the security plugin and fills
     * the Inherited array lists of the Identity Permissions Information
     * object map.
     * 
     */
  @SuppressWarnings("unchecked")
  protected void populateInheritanceInfo(){

  	//Empty current Inherited list
	Object[] acDIArray = m_IdPermInfoMap.values().toArray();
	// This clear does nothing when called from _updateVisuals, since the map has just been emptied
	// there.
	for(int i = 0; i < acDIArray.length; i++){
    	ACIdentityDataItem tmpACDI = (ACIdentityDataItem)acDIArray[i];
    	tmpACDI.getInheritedPerms().clear();
    }
	
	
  	if(m_getInherited == false){
		return;
	}
	
	try {
		// For an ACT used by a repository, the "inherited" permissions are those held in its own
		// access control items. The security service is not asked.
		if(m_resource.getCMetadataType().compareTo("AccessControlTemplate") == 0){
			
			if(((AccessControlTemplate)m_resource).
					getUse().toLowerCase().indexOf("repos") > -1)			
			{
				
				// The listener is registered only once per tab. It rebuilds the visuals whenever
				// the resource is modified by a source other than this tab.
				if(!m_defACTListenerAdded) {
					      m_resource.addMdObjectListener
		                    (new MdObjectListener() { 
		                      @SuppressWarnings("synthetic-access")
							public void MdObjectModified(MdEvent e) {
		                    	  if(e.getSource() != MdRsrcSecurityTab.this ){
		                 		//
		                		// Invalidate any caching
		                		//
		                		try {
		                			_updateVisuals(m_resource.getAccessControls());
		                		} 
		                		catch(MdException exc) {
		                			MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
		                			exc.printStackTrace();
		                			return;
		                		}
		                		catch (RemoteException re) {
		                			Workspace.getDefaultLogger().error("", re);
		                		}
		        			}
		        		}
		        	}
		        );	
					m_defACTListenerAdded = true;
				}
				
				AssociationList acs;
				try {
					acs = ((AccessControlTemplate)m_resource).getAccessControlItems();
				} 
				catch( MdException exc ) {
					MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
					exc.printStackTrace();
        			return;
				}
				
				for( int i = 0; i < acs.size(); i++ ) {
					AccessControl ac = (AccessControl)acs.get(i);
					if(ac instanceof AccessControlEntry) {
						populateHashMap((AccessControlEntry)ac, null, true);
					}
				}

				// The per-identity inheritance queries below are skipped for a repository ACT.
				return;
			}
		}
		
		// A new resource is not on the server yet, so it has nothing to inherit.
		if(m_resource.isNewObject()){
    		return;
    	}
	} catch(RemoteException e) {
	   Workspace.handleRemoteException(e);	
	}
	
	VariableArray2dOfStringHolder iNames = new VariableArray2dOfStringHolder();
    
	String[][] inheritedidentities;
    String resTemp = "";
	try {
    	resTemp= "OMSOBJ:"+m_resource.getCMetadataType()+ "/" + m_resource.getFQID();
    	
        m_ISecurity.GetAuthorizations
        		("getInheritedIdentities","",resTemp,"",iNames);

	} 
    catch(Exception e) {
    	MessageUtil.displayMessage(e.getMessage(),JOptionPane.ERROR_MESSAGE);
	}
    
    if( iNames.value == null ) {return;}
    
    inheritedidentities = iNames.value;
    // In each reply row, column 0 is the identity's metadata type and column 1 its id. The rows
    // are turned into one XML fragment of empty object templates, which is fetched in a single
    // call.
    if(inheritedidentities.length > 0){

		String identitiesXML = new String();
		for(int i=0;i<inheritedidentities.length;i++){
        	identitiesXML = identitiesXML.concat(" <"+inheritedidentities[i][0]+ 
					"  Id=\"" + inheritedidentities[i][1] + "\"  Name=\"\" Desc=\"\" />");
        }
		
    	List inheritedidentitiesList = null;
		try{
			inheritedidentitiesList  = Workspace.getMdFactory().
				getOMIUtil().getMetadataObjects(m_resource.getObjectStore(), identitiesXML,"",0);
		}catch(Exception e){
			MessageUtil.displayMessage(e.getMessage(),JOptionPane.ERROR_MESSAGE);
			return;
		}
    	
		for(int i=0; i<inheritedidentitiesList.size(); i++){
    		Identity idobj = (Identity)inheritedidentitiesList.get(i);
    		
    		ACIdentityDataItem acDI = null;
    		try {
    			acDI = (ACIdentityDataItem)m_IdPermInfoMap.get(idobj.getFQID());
    		} catch(RemoteException e) {
    		   Workspace.handleRemoteException(e);	
    		}
    		
    		// An identity first seen through inheritance gets a new item. It is put into the map
    		// only after its permissions are filled.
    		if(acDI == null) {
    			acDI = new ACIdentityDataItem(m_resource);
    			acDI.setIdentity(idobj);
    			acDI.getExplicitAcePerms().addListDataListener(m_eplicitAceChangeListener);
    		}
    		
    		// Inherited identities cannot be removed from the list by _performRmvIdentityAction.
    		acDI.setInheritedIdentity(true);
    		
        	String permstoinherit = new String();
            for(int j = 0; j < m_grantDenyPairs.size(); j++) {
                if(j > 0) {
                    permstoinherit = permstoinherit.concat(", ");
                }
                try {
					permstoinherit = permstoinherit.concat(((GrantDenyPair)m_grantDenyPairs.get(j)).
							getGrantPerm().getName());
				} catch (RemoteException e) {
					Workspace.handleRemoteException(e);
				}

            }
            
            
            VariableArray2dOfStringHolder iPerms = new VariableArray2dOfStringHolder();
    	    String credTemp = null;
    	    try {
    	    	credTemp = "OMSOBJ:"+idobj.getCMetadataType() + "/" + idobj.getFQID();
           
    	        m_ISecurity.GetAuthorizations
    	        		("getInheritedPermissions",credTemp,resTemp,permstoinherit,iPerms);
			    
			} 
    		catch(Exception e) {
    			MessageUtil.displayMessage(e.getMessage(),JOptionPane.ERROR_MESSAGE);
    			return;
    		}
            
            
            // The reply rows are read by pair index, as in populateInheritanceInfoForUser.
            String inheritedperms[][] = iPerms.value;
            acDI.getInheritedPerms().clear();
            for(int j = 0; j < m_grantDenyPairs.size(); j++) {
            	if(inheritedperms[j][1].equalsIgnoreCase("DENY")){
                	acDI.getInheritedPerms().
                       		add(((GrantDenyPair)m_grantDenyPairs.get(j)).getDenyPerm());
            	}else if(inheritedperms[j][1].equalsIgnoreCase("GRANT")){
            		acDI.getInheritedPerms().
                    	add(((GrantDenyPair)m_grantDenyPairs.get(j)).getGrantPerm());
            	}
            }
            try {
				m_IdPermInfoMap.put(idobj.getFQID(), acDI);
			} catch (RemoteException e) {
					Workspace.handleRemoteException(e);
			}
        }
    }
}
  
    /**
     * Populates the hash tables used for the permission mapping calculation.
     * The method is called once for each access control entry that is found
     * on the resource.
     *
     * @param ace An AccessControl entry that is assigned directly to the resource
     *            that is displayed by the tab.
     * @param fromACT An optional ACT parameter that indicates that this ACE is result
     *        of an ACT associated with the resource.	
     * @param populateInherit Boolean value indicating if loading inheritance information
     *        or the actual tab values.
     */    
    protected void populateHashMap(AccessControlEntry ace, 
                                   AccessControlTemplate fromACT, 
                                   boolean populateInherit){
    	
        // ACEs that come from an ACT do not create a user entry when
        // loading inheritance information.
        if(fromACT != null && populateInherit) {
            // This return applies only to ACT ACEs while inheritance loads, so a template's
            // entries never add inherited identities.
            return;
        }
        
        // Do not go to the server for an ACE of the repository ACT that
        // already has pending changes, so that those changes are kept.
        try {
        	// This check matches only this exact class, not a subclass. It applies only while
        	// inheritance for a repository ACT is loading. Once m_goToServer is false, it stays
        	// false for the rest of the load, until doDataExchange(false) sets it again.
        	if( m_resource.getCMetadataType().compareTo("AccessControlTemplate") == 0 ) {
        		if( ((AccessControlTemplate)m_resource).getUse().toLowerCase().indexOf("repos") > -1 &&
        			getClass().getName().equalsIgnoreCase("com.ralnoro.console.plugins.authmgr.visuals.MdRsrcSecurityTab") &&
        			populateInherit &&
        			ace.getChangeList().size() != 0 ) {
        			m_goToServer = false;
        		}
        	}
        } catch(RemoteException e) {
        	   Workspace.handleRemoteException(e);	
        }
        
        try {
        	AssociationList identities = null;
            // ACEs that come from an ACT are always read from the server. Direct ACEs follow
            // m_goToServer, so any client-side edits held in the cache survive a rebuild.
            if( fromACT != null ) {
                identities = ace.getIdentities(true);
                
            }
            else {
                identities = ace.getIdentities(m_goToServer);
            }
            
            //
            //Come up with a permission condition for the metadata object
            //
            PermissionCondition condition = ace.getAssociatedCondition();
            // A missing condition is stored as null on each item.
            String permissionCondition = (condition != null)? condition.getText() : null;
            
            for(int j = 0; j < identities.size(); j++) {
                Identity idobj = (Identity)identities.get(j);
                
                // Items are keyed by identity FQID. An identity that appears in several ACEs or
                // ACTs therefore collects all of their permissions in one item.
                ACIdentityDataItem acDI = (ACIdentityDataItem)m_IdPermInfoMap.get(idobj.getFQID());
                if(acDI == null) {
                    acDI = new ACIdentityDataItem(m_resource);
                    acDI.setIdentity(idobj);
                    populateInheritanceInfoForUser(acDI);
                    acDI.getExplicitAcePerms().addListDataListener(m_eplicitAceChangeListener);
                    // Items added to the list model here are temporary. _updateVisuals and
                    // _handleAssociatedActsChange clear the list and rebuild it from
                    // m_IdPermInfoMap.
                    m_identityListModel.add(acDI);
                }
                
                //Set permission condition
                if( fromACT == null ) {
                    acDI.setPermissionCondition(permissionCondition);
                }
                
                if( fromACT != null ) {
                    // Each ACE that comes from an ACT is recorded with its template, and its
                    // permissions are always read from the server.
                    acDI.getACTaces().add( new ACT_ACE_Pair(fromACT, ace) );
                    AssociationList actAcePerms = ace.getPermissions(true);
                    acDI.getACTPerms().addAll(actAcePerms);
                }
                else {
                    AssociationList acePerms = ace.getPermissions(m_goToServer);
                    // The same ACE contents go to the inherited list while inheritance loads, and
                    // to the explicit list otherwise. Only the explicit list is written back by
                    // _doSrvrWritePrep.
                    if(populateInherit){
                    	acDI.getInheritedPerms().addAll(acePerms);
                    }else{
                    	acDI.getExplicitAcePerms().addAll(acePerms);
                    }
                }
                m_IdPermInfoMap.put(idobj.getFQID(), acDI);
            }
        }
        catch(MdException exc) {
        	MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
        	exc.printStackTrace();
        }
        catch (RemoteException re) {
        	Workspace.getDefaultLogger().error("", re);
        }
    }
    

    /**
     * Populates the hash tables used for the permission mapping calculation.
     * The method is called once for each access control template that is found
     * on the resource.  
     *
     * @param act An AccessControlTemplate entry that is assigned directly to 
     *            the resource that is displayed by the tab.
     * @param populateInherit Boolean value indicating if loading inheritance 
     *          information or the actual tab values.
     */
    protected void populateHashMap(AccessControlTemplate act,
                                   boolean populateInherit) {
    	
    	// The guard skips templates recorded in m_hmActsUsed. That map is cleared before each full
    	// rebuild.
    	try {
    		//
    		// Only process ACTs that have not been processed yet
    		// 
    		if (m_hmActsUsed.get(act.getFQID()) == null) {
    			Vector actAssocs = new Vector(1);
    			actAssocs.add("AccessControlItems");
    			AssociationList acis = act.getAccessControlItems();

    			for(int j = 0; j < acis.size(); j++) {
    				AccessControl ac = (AccessControl)acis.get(j);
    				if(ac instanceof AccessControlEntry) {
    					populateHashMap((AccessControlEntry)ac, act, populateInherit);
    				}
    				else if(ac instanceof AccessControlTemplate) {
    					// A template is recorded as used only when it contains a nested template.
    					// For example, if A holds B and B holds A, then A is recorded, B is
    					// recorded, and the second visit to A is skipped. A template with only
    					// ACEs is never recorded and is walked again each time it is reached.
    					m_hmActsUsed.put(act.getFQID(), act);
    					populateHashMap((AccessControlTemplate)ac, populateInherit);
    				}
    			}
    		}
    	}
    	catch(MdException exc) {
    		MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
    		exc.printStackTrace();
    	} catch (RemoteException re) {
    		Workspace.handleRemoteException(re);
    	}

    }
    
    /**
     * Obtains and updates all GrantDenyPairs for the permissions defined
     * in the repository of the resource.
     *
     * @return List of GrantDenyPair objects for the resource.
     */
    protected ArrayList _getUpdatedGrantDenyPairs() {
        MdStore permStore = null;
        int flags = 0;
        List permList = null;
        String strType = bundle.getString("Permission.Type.notrans");
        String strTemplate = bundle.getString("Permission.Template.Simple.notrans");

        try {
        	// This store is temporary and is disposed at the end of the method.
        	permStore = Workspace.getMdFactory().createObjectStore();
            flags = 8452;
            
        } 
        catch( RemoteException e ) {
        	Workspace.handleRemoteException(e);
        	return new ArrayList(0);
        }

        try {
        	// The permission objects are listed into a temporary store that is disposed at the
        	// end. On failure the list is empty, and no permission rows appear in the table.
        	permList = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(permStore, "A0000001." + m_resource.getRepositoryID(), strType, flags, strTemplate );
        }
        catch(MdException exc) {
        	MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
        	exc.printStackTrace();
        	permList = new ArrayList();
        } 
        catch (RemoteException re) {
        	Workspace.getDefaultLogger().error("", re);
        	permList = new ArrayList();
        }

        // Permissions are paired by name, with one grant and one deny expected per name. This is
        // why the capacity is half the list size; for example, 16 permissions give 8 pairs.
        HashMap gdp_map = new HashMap(permList.size()/2);

        // Loop thru the ArrayList of permissions from the metadata repository. Create
    	// the grant-deny pairs and populating the m_grantDenyPairs array list

        try {
        	
        	for( int k = 0; k < permList.size(); k++ ) {
        		Permission perm = (Permission)permList.get(k);
        		
        		// Each permission is copied from the temporary store into the resource's store by
        		// FQID.
        		MdStore srcStore = perm.getObjectStore();
        		String objId = perm.getFQID();
        		
        		// Pull object as it is used in GrantDenyPair object.
        		MdStoreUtil.refreshMetaObject(srcStore, m_resource.getObjectStore(), objId);
        		
        		// The pair holds the copy that lives in the resource's store, not the object from
        		// the temporary store.
        		Permission perm_rs = (Permission)m_resource.getObjectStore().getObject(objId);
        		
        		if( !gdp_map.containsKey(perm_rs.getName()) ) {
        			GrantDenyPair gdp = new GrantDenyPair();
        			if(perm_rs.getType().toUpperCase().compareTo("GRANT")==0){
        				gdp.setGrantPerm(perm_rs);
        			}else{
        				gdp.setDenyPerm(perm_rs);
        			}

        			gdp_map.put( perm_rs.getName(), gdp);
        		}
        		else {
        			GrantDenyPair gdp = (GrantDenyPair)gdp_map.get(perm_rs.getName());

        			// A second permission with a known name is used only when it comes from the
        			// same repository as the first. Its type then decides which half of the pair
        			// it fills, and a second grant replaces the first.
        			if( gdp.getDenyPerm() != null || gdp.getGrantPerm() != null ) {
                        String reposid = gdp.getDenyPerm() != null?
                                         gdp.getDenyPerm().getRepositoryID() :
                                         gdp.getGrantPerm().getRepositoryID();

                        // Test to see if this perm was derived from the same repository
                        String testid = perm_rs.getRepositoryID();
                        
                        // If the repository id's do not match, we would be adding
                        // multiple types for an entity, which is not something we
                        // wish to do.
                        if(reposid.equalsIgnoreCase(testid)) {
                            MdStore gdpStore =
                                gdp.getDenyPerm() != null?
                                    gdp.getDenyPerm().getObjectStore() :
                                    gdp.getGrantPerm().getObjectStore();
                            MdStoreUtil.refreshMetaObject(perm_rs.getObjectStore(), gdpStore, perm.getFQID());
                            Permission scndPairObj = (Permission)gdpStore.getObject(perm_rs.getFQID());

                            // Update based on the permission type.
                            if( scndPairObj != null &&
                                scndPairObj.getType().toUpperCase().compareTo("GRANT")==0 ) {
                        			gdp.setGrantPerm(scndPairObj);
                        	}
                        	else {
                        			gdp.setDenyPerm(scndPairObj);      
                        	}
                        }
        			}
        		}
        	}
        }
        catch( RemoteException e ) {
        	Workspace.handleRemoteException(e);
        }

        // Re-do the list so that metadata specific permissions are at top of list
        ArrayList retList = new ArrayList(permList.size()/2);
        // The eight standard permissions come first in this fixed order. The rest follow in map
        // order. Any name without both a grant and a deny is dropped.
        GrantDenyPair stdGdp = (GrantDenyPair)gdp_map.remove("ReadMetadata");
        if( stdGdp != null && stdGdp.getDenyPerm() != null && stdGdp.getGrantPerm() != null ) {
        	retList.add(stdGdp);
        }
        
        stdGdp = (GrantDenyPair)gdp_map.remove("WriteMetadata");
        if( stdGdp != null && stdGdp.getDenyPerm() != null && stdGdp.getGrantPerm() != null ) {
        	retList.add(stdGdp);
        }
        
        stdGdp = (GrantDenyPair)gdp_map.remove("CheckInMetadata");
        if( stdGdp != null && stdGdp.getDenyPerm() != null && stdGdp.getGrantPerm() != null ) {
        	retList.add(stdGdp);
        }
        
        stdGdp = (GrantDenyPair)gdp_map.remove("Read");
        if( stdGdp != null && stdGdp.getDenyPerm() != null && stdGdp.getGrantPerm() != null ) {
        	retList.add(stdGdp);
        }
        
        stdGdp = (GrantDenyPair)gdp_map.remove("Write");
        if( stdGdp != null && stdGdp.getDenyPerm() != null && stdGdp.getGrantPerm() != null ) {
        	retList.add(stdGdp);
        }
        
        stdGdp = (GrantDenyPair)gdp_map.remove("Create");
        if( stdGdp != null && stdGdp.getDenyPerm() != null && stdGdp.getGrantPerm() != null) {
        	retList.add(stdGdp);
        }
        
        stdGdp = (GrantDenyPair)gdp_map.remove("Delete");
        if( stdGdp != null && stdGdp.getDenyPerm() != null && stdGdp.getGrantPerm() != null) {
        	retList.add(stdGdp);
        }
        
        stdGdp = (GrantDenyPair)gdp_map.remove("Administer");
        if( stdGdp != null && stdGdp.getDenyPerm() != null && stdGdp.getGrantPerm() != null ) {
        	retList.add(stdGdp);
        }

        // Now add remaining entries.
        Object [] gdps = gdp_map.values().toArray();
        for(int j = 0; j < gdps.length; j++ ) {
        	GrantDenyPair currGdp = (GrantDenyPair)gdps[j];
        	if( currGdp.getDenyPerm() != null && currGdp.getGrantPerm() != null ) {
        		retList.add(currGdp);
        	}
        }

        try {
        	// The permissions that are kept were copied into the resource's store, so they outlive
        	// the temporary store.
        	permStore.dispose();
        } catch(RemoteException e) {
        	Workspace.handleRemoteException(e);
        }


        return retList;
    }

    /**
     * Implementation of <code>ActionListener</code> that dispatches
     * the button actions of this tab.
     */
    public void actionPerformed(ActionEvent e) {
        // Each button in this tab has this tab as its action listener. Other sources are ignored.
        Object source = e.getSource();
        if( source == m_btnAddIdentities ) {
            _performAddIdentityAction();
        }
        else if( source == m_btnRmvIdentities ) {
            _performRmvIdentityAction();
        }
        else if( source == m_btnModACTs ) {
            _performModACTUsageAction();
        }
        else if( source == m_btnIdentityProperties) {
            _performViewPropAction();
        }
        else if( source == m_btnPermCondition) {
            _performPermConditionAction();
        }
    }
    
    /**
     * Method that shows and manages the panel for associating permission conditions
     * to a user or group identity.
     */
    private void _performPermConditionAction() {
        // This needs a selection. The button is enabled only when exactly one identity is
        // selected.
        int nSelection = m_identityList.getSelectedIndices()[0];
        String condition = null;
        ACIdentityDataItem slctItem;
        slctItem = (ACIdentityDataItem)m_identityListModel.get(nSelection);
        condition = slctItem.getPermissionCondition();
        Frame parentFrame = WorkspaceUtil.getParentFrame(this);
        // A registered handler replaces the built-in text dialog.
        if (m_permconditionHandler != null) {
        	//
        	// An external handler for permission condition is registered 
        	// so let us use this as the user interface for this handling
        	//
			try {
				if (condition != null) {
					// The external handler always builds or modifies the condition for the "Read"
					// permission.
					condition = m_permconditionHandler.modifyCondition(m_resource, 
							                                           "Read", 
					                                           slctItem.getIdentity(), 
					                                           condition, 
							                                   parentFrame);
				} else {
					condition = m_permconditionHandler.buildCondition(m_resource, 
	                                                                  "Read", 
	                                                                  slctItem.getIdentity(),
							                                          parentFrame);
				}
			} catch (PermssionConditionHandlerException pche) {
				MessageUtil.displayMessage(pche.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
				return;
			}
        } else {
           //
           // Let us use the default handling of permission condition
           //
            WAPanel modPermCondition = new WAPanel() {
            	private static final long serialVersionUID = 1L;

            	@Override
    			public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException {
                    return true;
                }

            
    			public boolean validateData() {
                   return true;
                }
            };
            
            modPermCondition.setLayout(new BorderLayout());
        
            WATextArea predEntryArea = new WATextArea(4,30);
            predEntryArea.setText(condition);
            predEntryArea.setWrapStyleWord(true);
            predEntryArea.setLineWrap(true);
            JLabel predEntryLabel = new JLabel(bundle.getString("MdRsrcSecurityTab.permission.condition.dialog.prompt.txt"));
            modPermCondition.add(predEntryLabel, BorderLayout.NORTH);
            modPermCondition.add(new JScrollPane(predEntryArea), BorderLayout.CENTER);
            
            String title;
            try {
            	title = bundle.formatString("MdRsrcSecurityTab.permission.condition.dialog.title.txt",
                          slctItem.getIdentity().getName());
            } catch(RemoteException e) {
            	Workspace.handleRemoteException(e);
            	title = "";
            }
            WAStandardDialog actusagedlg = new WAStandardDialog(Workspace.getWorkspace(), title, true, modPermCondition);
            actusagedlg.setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
            actusagedlg.setResizable(true);
            
            modPermCondition.
            setHelpTopic(bundle.getString("MdRsrcSecurityTab.PermCondition.HelpTopic.txt.notrans"));
            
            // For an information map in SMC, the text area is read-only. The dialog then only
            // shows the condition, and the early return below stores nothing.
            predEntryArea.setEditable(!isEditingInformationMapInSMC());
            predEntryArea.setEnabled(!isEditingInformationMapInSMC());
            actusagedlg.setVisible(true);
            
            int returnVal = actusagedlg.getReturnValue();
            if( returnVal == 2 || !predEntryArea.isEditable() ) {
                return;
            }
            // The text is trimmed, so input that is only whitespace counts as no condition.
            condition = predEntryArea.getText().trim();
        }
        //
        //The dialog returns an empty string so we need to get back to
        //processing a null permission condition
        //
        if (condition.length() == 0) {
        	// An empty result is stored as null, so the condition is removed on the next write.
        	condition = null;
        }
        
        // The label shows "add" when no condition is left.
        setPermConditonButtonTextAndTooltipText(condition == null || condition.length() == 0);
        
        // Only the item changes here. The condition reaches the server through _doSrvrWritePrep.
        slctItem.setPermissionCondition(condition);
        setDataChanged(true);
    }

    /**
     * Method that shows the identity selection panel to allow the user
     * to search for identities to add to the list of identities that 
     * may possess permissions on the managed resource.
     */
    protected void _performAddIdentityAction() {
        // The dialog is modal, so the code below runs after it closes.
        WAStandardDialog addIdentityDlg =
            new WAStandardDialog(Workspace.getWorkspace(), true);
        IdentitySelectorPanel identitySelectorPanel;
        addIdentityDlg.setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
        addIdentityDlg.setTitle(bundle.getString("MdRsrcSecurityTab.AddIdentityAction.Dialog.Title.txt"));
        try {
        	identitySelectorPanel = new IdentitySelectorPanel("A0000001." + m_resource.getRepositoryID(), m_resource.getObjectStore());
        }
        catch(RemoteException e){
        	Workspace.handleRemoteException(e);
        	return;
        }
        
        identitySelectorPanel.setHelpTopic(bundle.getString("MdRsrcSecurityTab.m_btnAddIdentities.Dialog.HelpTopic.txt.notrans"));
        
        addIdentityDlg.setMainPanel(identitySelectorPanel);
        addIdentityDlg.setResizable(true);
        addIdentityDlg.setVisible(true);
        
        // Return value 1 means the dialog was accepted; anything else leaves the list unchanged.
        if(addIdentityDlg.getReturnValue() == 1) {
            SortedIdentityListModel lm =
                identitySelectorPanel.getTargetListModel();
            Iterator targetContents = lm.iterator();
            // The size before adding is used to pick the selection afterwards.
            int idsB4Add = m_identityListModel.size();
            int itemsAdded = 0;
            Identity currId;
            while( targetContents.hasNext() ) {
                currId = (Identity)targetContents.next();
                try {
                	// Only add identities that are not yet in the list. The
                	// identity is first copied into the store of the resource.
                    if( m_IdPermInfoMap.get(currId.getFQID()) == null ) {
                    	// The identity is copied into the resource's store before use, because the
                    	// item must refer to the object in that store. Identities already in the
                    	// map are skipped, so duplicates in the selection add nothing.
                    	MdStoreUtil.refreshMetaObject(currId.getObjectStore(), m_resource.getObjectStore(), currId.getFQID());
                        currId = (Identity)m_resource.getObjectStore().getObject(currId.getFQID());

                        // If this id does not already exist, add it to the
                        // visual model, which in turn, fires change events
                        // to the accompanying permission provider.
                        ACIdentityDataItem newItem =
                            new ACIdentityDataItem(m_resource);
                        newItem.setIdentity(currId);
                        newItem.getExplicitAcePerms().addListDataListener(m_eplicitAceChangeListener);
                        // Inheritance is filled before the default grant is added. The
                        // explicit-permission listener is attached first, so adding the grant also
                        // marks the tab as changed.
                        populateInheritanceInfoForUser(newItem);
                        // Automatically grant the default ReadMetadata permission.
                        String uc_defaultPermName = 
                            bundle.getString("Permissions.Default.READMETADATA.txt.notrans");
                        uc_defaultPermName = uc_defaultPermName.toUpperCase();
                        GrantDenyPair gdp;
                        Iterator gdpIter = m_grantDenyPairs.iterator();
                        while(gdpIter.hasNext()) {
                            gdp = (GrantDenyPair)gdpIter.next();
                            // The default permission name comes from the bundle and is compared
                            // case-insensitively. When no pair matches, the new identity starts
                            // with no explicit permissions.
                            if(gdp.getGrantPerm().getName().toUpperCase().compareTo(uc_defaultPermName) == 0 ) {
                                newItem.getExplicitAcePerms().add(gdp.getGrantPerm());
                                break;
                            }
                        }
                        m_IdPermInfoMap.put(currId.getFQID(), newItem);
                        m_identityListModel.add(newItem);
                        itemsAdded++;
                    }
                }
                catch(RemoteException e) {
                	Workspace.handleRemoteException(e);
                }
            }
            // The table still holds the empty dummy model when the list was empty, so a real model
            // is built for the first item.
            if( idsB4Add == 0 && itemsAdded > 0 ) {
                m_identityList.setSelectedIndex(0);
                AIDIPermissionsTableModel model =
                    new AIDIPermissionsTableModel(m_grantDenyPairs, 
                                                  (ACIdentityDataItem)m_identityListModel.firstElement());
                model.addTableModelListener(this);
                m_permTable.setModel(model);
                model.setEditable(isEditable());
            }
            if( itemsAdded > 0 ) {
                setDataChanged(true);
                // The first newly added item is selected. For example, with 3 existing identities
                // and 2 added, the size is 5 and index 3 is selected.
                m_identityList.setSelectedIndex(m_identityListModel.getSize() - itemsAdded);
            }
        }
    }

    /**
     * Removes the selected identities after ensuring that none of them
     * has ACT contributed permissions or is an inherited identity.
     */
    protected void _performRmvIdentityAction() {
        ArrayList slctObjIndcs = new ArrayList(m_identityListModel.size());
        int min = 
            m_identityList.getSelectionModel().getMinSelectionIndex();
        int max =
        	m_identityList.getSelectionModel().getMaxSelectionIndex();
        // Selected indices are collected in ascending order between the lowest and highest
        // selection.
        for(int k = min; k <= max; k++) {
            ACIdentityDataItem currObj = (ACIdentityDataItem)m_identityListModel.get(k);
            if(m_identityList.isSelectedIndex(k) ) {
                // One selected identity that has ACT-contributed permissions, or that is
                // inherited, cancels the whole removal before the confirmation prompt.
                if( currObj.getACTPerms().size() > 0 ) {
                    String msg = 
                        bundle.getString("MdRsrcSecurityTab.RmvIdentityAction.ACTcontributedPermissions.ErrorMsg.txt");
                    MessageUtil.displayMessage(msg, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if ( currObj.isInheritedIdentity() ) {
                    String msg = 
                        bundle.getString("MdRsrcSecurityTab.RmvIdentityAction.InheritedContributedPermissions.ErrorMsg.txt");
                    MessageUtil.displayMessage(msg, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The indices are kept in ascending order, and the removal loop below relies on
                // that order.
                slctObjIndcs.add(new Integer(k));
            }
        }
        
        String msgTitle =
            bundle.getString("Common.RemovalConfirmation.Title.txt");
        String prompt =
            bundle.getString("MdRsrcSecurityTab.RmvIdentityAction.ConfirmationPrompt.txt");
        
        if(slctObjIndcs.size() > 0 &&
           JOptionPane.showConfirmDialog(Workspace.getWorkspace(),
                                         prompt,
                                         msgTitle,
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
        {
            // Now remove the unwanted references.  Start from the highest
            // index since removal shifts the following indices.
            for(int i = slctObjIndcs.size()-1; i >= 0; i-- ) {
                ACIdentityDataItem objToRmv =
                    (ACIdentityDataItem)m_identityListModel.get( ((Integer)slctObjIndcs.get(i)).intValue());
                m_identityListModel.remove(((Integer)slctObjIndcs.get(i)).intValue());
                try {
                    m_IdPermInfoMap.remove(objToRmv.getIdentity().getFQID());
                }
                catch(RemoteException e) {
                	Workspace.handleRemoteException(e);
                }
            }
            // After removal the first remaining identity is shown. When none remain, the table
            // goes back to the empty model and the buttons that need a selection are disabled.
            if( m_identityListModel.size() > 0 ) {
                AIDIPermissionsTableModel model =
                    new AIDIPermissionsTableModel(m_grantDenyPairs, 
                                                  (ACIdentityDataItem)m_identityListModel.get(0));
                m_identityList.setSelectedIndex(0);
                model.addTableModelListener(this);
                m_permTable.setModel(model );
            }
            else {
                m_permTable.setModel( 
                    new AIDIPermissionsTableModel(new ArrayList(0), null) );
                m_btnIdentityProperties.setEnabled(false);
                m_btnRmvIdentities.setEnabled(false);
                m_btnPermCondition.setEnabled(false);
            }

            AIDIPermissionsTableModel tm = 
                (AIDIPermissionsTableModel)m_permTable.getModel();
            tm.setEditable(isEditable());
            setDataChanged(true);
        }
    }

    /**
     * Creates a dialog for working with Access Control Templates.
     */
    protected void _performModACTUsageAction() {
    	// Save pending changes before creating a child store
    	// in which the dialog works.
    	try {
    		// Pending edits are written into the resource first, so the child-store copy used by
    		// the dialog starts from the current state.
    		doDataExchange(true);
    	}
    	catch(MdException exc) {
    		MessageUtil.displayMetadataExceptionMessage(exc, "Reading");
    		exc.printStackTrace();
    	}
    	catch(RemoteException re) {
    		Workspace.getDefaultLogger().error("", re);
    	}

    	Root tempRsrc;
    	MdObjectStore childStore;
    	
    	try {
    		// The dialog edits a copy in a child store of the resource's store.
    		childStore =
    			Workspace.getMdFactory().createObjectStore(m_resource.getObjectStore());
    		tempRsrc =
    			(Root)Workspace.getMdFactory().createComplexMetadataObject(childStore, m_resource.getObjectStore(),
    								   m_resource.getName(),
    							       m_resource.getCMetadataType(),
    							       m_resource.getFQID(),
    							       null);
    	} catch(RemoteException e) { 
    		Workspace.handleRemoteException(e);
    		return;
    	}
        // Create the dialog.
        WAPropertyDialog actUsgDlg =
            new WAPropertyDialog(Workspace.getWorkspace(), true);
        actUsgDlg.setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
        actUsgDlg.setMetadataObject(tempRsrc);
        // The dialog keeps its changes on the client. The rebuild below reads the resource's
        // access controls from the client cache.
        actUsgDlg.setUpdateToServer(false);
        ModRsrcACTUsageTab modRsrcACTUsageTab =
            new ModRsrcACTUsageTab(tempRsrc);
        actUsgDlg.setMainPanel(modRsrcACTUsageTab);
        actUsgDlg.setTitle(bundle.getString("ModRsrcACTUsageTab.Title.txt"));
        actUsgDlg.setResizable(true);
        actUsgDlg.setVisible(true);
        // The dialog's reference to the temporary copy is released after it closes.
        actUsgDlg.setMetadataObject(null);
        
        // Only rebuild when the dialog was accepted with changes.
        if(actUsgDlg.getReturnValue() == 1 &&
           modRsrcACTUsageTab.hasDataChanged() )
        {
            try {
                // The table is rebuilt only when the dialog was accepted and its tab reports
                // changes.
                _handleAssociatedActsChange(m_resource.getAccessControls(false));
            } 
            catch( MdException exc ) {
            	MessageUtil.displayMetadataExceptionMessage(exc, "");
                exc.printStackTrace();
            }
            catch (RemoteException re) {
            	Workspace.getDefaultLogger().error("", re);
            }
        }

        // Ensure that the object manager settings are preserved.
        setDataChanged(modRsrcACTUsageTab.hasDataChanged()? 
            true : hasDataChanged());

        try {
        	childStore.dispose();
        } catch(RemoteException e) {
        	Workspace.handleRemoteException(e);
        }
    }
    
    /**
     * Creates a properties dialog for either an <code>IdentityGroup</code> or
     * a <code>Person</code> object. */
    protected void _performViewPropAction() {
        // This needs a selection; the properties button is enabled only for a single selected
        // identity.
        int nSelection = m_identityList.getSelectedIndices()[0];
        ACIdentityDataItem slktItem;
        slktItem = (ACIdentityDataItem)m_identityListModel.get(nSelection);
        Identity slktIdentity = slktItem.getIdentity();
        Identity tempIdentity;
        String displayName;
        MdObjectStore disposableChildStore;
        try {
        	// The dialog works on a copy in a child store, in browse mode.
        	disposableChildStore = 
        		Workspace.getMdFactory().createObjectStore(m_resource.getObjectStore());

        	tempIdentity =
        		(Identity)Workspace.getMdFactory().
        		createComplexMetadataObject( disposableChildStore, m_resource.getObjectStore(),
        									 slktIdentity.getName(),
        									 slktIdentity.getCMetadataType(),
        									 slktIdentity.getFQID(),
        									 null );
        	// A blank display name falls back to the identity name in the title.
        	displayName = slktIdentity.getDisplayName();
            if(displayName == null || displayName.trim().length() == 0) {
            	displayName = slktIdentity.getName();
            }
        } 
        catch(RemoteException e) {
        	Workspace.handleRemoteException(e);
        	return;
        }
        
        // Based on whether the type entity is person or a group, we create
        // the corresponding property dialog.
        String dlgTitle = bundle.formatString("Common.Properties.fmt.txt", displayName);
        WAPropertyDialog propDlg;

        // Any identity that is not a Person is cast to IdentityGroup.
        if(tempIdentity instanceof Person) {
            propDlg = 
                new PersonPropertiesDialog(Workspace.getWorkspace(), PersonPropertiesDialog.MODE_BROWSE, dlgTitle, (Person)tempIdentity);
        }
        else {
            propDlg = 
                new GroupPropertiesDialog(Workspace.getWorkspace(), GroupPropertiesDialog.MODE_BROWSE, (IdentityGroup)tempIdentity);
            propDlg.setTitle(dlgTitle);
        }
        
        propDlg.setResizable(true);
        propDlg.setVisible(true);
        // The dialog's reference to the copy is released after it closes.
        propDlg.setMetadataObject(null);
        try {
        	disposableChildStore.dispose();
        } catch(RemoteException e) {
        	Workspace.handleRemoteException(e);
        }
    }
    
/**
     * Returns true if we are editing an information map in the SAS Management
     * Console.
     *  
     */
	private boolean isEditingInformationMapInSMC() {
		// This is true only for a Transformation whose role is InformationMap, compared
		// case-insensitively, and only when no external handler is registered. A remote failure
		// counts as false.
		if (m_resource instanceof Transformation) {
			Transformation transform = 
				(Transformation) m_resource;
			try {
				if (transform.getTransformRole() == null ||
						!transform.getTransformRole().equalsIgnoreCase("InformationMap") ||
						m_permconditionHandler != null) {
					return false;
				}
			} catch(RemoteException re) {
				return false;
			}
			return true;
		}
		return false;
	}
    
    /** 
     * <code>ListSelectionListener</code> used to implement actions
     * when the identity selection list changes.
     */
    protected class IdentitySlctListener implements ListSelectionListener {
        @Override
		public void valueChanged(ListSelectionEvent e) {
        	
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            if( lsm.isSelectionEmpty() ) {
                // No rows are selected.
                m_btnIdentityProperties.setEnabled(false);
                m_btnRmvIdentities.setEnabled(false);
                m_btnPermCondition.setEnabled(false);
            } 
            else {
                // Equal minimum and maximum indices mean exactly one row is selected. Only then do
                // properties and conditions apply, and only in an editable tab.
                if( lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex() && isEditable() ) {
                	// Only enable properties button if there is just
                	// one entry selected.
                	m_btnIdentityProperties.setEnabled(true);
                	
                	int nSelection = m_identityList.getSelectedIndex();
                	
                	//
                	// Prevent us get in space where the
                	// selected index is greater the models size
                	//
                	if (nSelection < m_identityListModel.size()) {
                		ACIdentityDataItem slktItem;
                		slktItem = (ACIdentityDataItem)m_identityListModel.get(nSelection);
                		setPermConditonButtonTextAndTooltipText(slktItem.getPermissionCondition() == null);
                		
                		// For an information map in SMC, the button can only view a condition, so
                		// it stays disabled when there is none.
                		if (isEditingInformationMapInSMC() && slktItem.getPermissionCondition() == null) {  
                			// For an information map in SMC, if we can't already view the condition, 
                			// we can't view it from here so disable this button
                			m_btnPermCondition.setEnabled(false);

                		} else {
                			m_btnPermCondition.setEnabled(canApplyPermissionConditions(
                					slktItem.getExplicitAcePerms()));
                		}
                		
                	}
                } 
                else {
                    m_btnIdentityProperties.setEnabled(false);
                    m_btnIdentityProperties.setEnabled(false);
                    m_btnPermCondition.setEnabled(false);
                }

                // Removal works on any selection, as long as the tab is editable.
                if( isEditable() )
                    m_btnRmvIdentities.setEnabled(true);

                int firstRowSelected = m_identityList.getSelectedIndex();
                // The selection can point past the end while the list model is being rebuilt.
                if(firstRowSelected > m_identityListModel.size()-1) {
                    return;
                }
                ACIdentityDataItem leadIdentityItem =
                    (ACIdentityDataItem)m_identityListModel.get(firstRowSelected);
                // The table always shows the first selected identity, even when several are
                // selected.
                AIDIPermissionsTableModel model =
                    new AIDIPermissionsTableModel(m_grantDenyPairs, 
                                                  leadIdentityItem);
                model.addTableModelListener(MdRsrcSecurityTab.this);
                m_permTable.setModel(model);
                model.setEditable(isEditable());
            }
        }
    }
    
    /**
     * The label depends on three things: view-only mode for an information map in SMC, the
     * external handler's labels when one is registered, and add versus edit depending on whether a
     * condition exists.
     */
    private void setPermConditonButtonTextAndTooltipText(boolean addCondition) {
    	if (isEditingInformationMapInSMC()) {
    		MnemonicModel.setButtonTextAndMnemonic(m_btnPermCondition, 
    				bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.View.Condition.txt"));
    		m_btnPermCondition.setToolTipText( 
    				bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.View.Condition.tooltip.txt"));
    	} else if (addCondition) {
    		if (m_permconditionHandler != null) {
	    		String sourceString = m_permconditionHandler.getAddConditionButtonLabelText();
	    		MnemonicModel.setButtonTextAndMnemonic(m_btnPermCondition,sourceString);
	    		m_btnPermCondition.setToolTipText(Util.getLabelWithoutMnemonic(sourceString));
    		} else {
    		        MnemonicModel.setButtonTextAndMnemonic(m_btnPermCondition, 
    				        bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Add.Condition.txt"));
    		        m_btnPermCondition.setToolTipText( 
    				bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Add.Condition.tooltip.txt"));
    		}
    		
    	} else if (m_permconditionHandler != null) {
    		String sourceString = m_permconditionHandler.getEditConditionButtonLabelText();
    		MnemonicModel.setButtonTextAndMnemonic(m_btnPermCondition,sourceString);
    		m_btnPermCondition.setToolTipText(Util.getLabelWithoutMnemonic(sourceString));
    	} else {
    		MnemonicModel.setButtonTextAndMnemonic(m_btnPermCondition, 
    				bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Edit.Condition.txt"));
    		m_btnPermCondition.setToolTipText(
    				bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Edit.Condition.tooltip.txt"));
    	}
    }
   
    /**
     * Implementation of <code>TableModelListener</code> to alert
     * this tab that the permissions for the selected identity have
     * been modified.
     */
    public void tableChanged(TableModelEvent e) {
    	 
    	int[] selections = m_identityList.getSelectedIndices();
    	// A condition belongs to a single identity, so none or several selected disables the
    	// button.
    	if(selections.length == 0 ||  selections.length > 1)
    	{
            m_btnPermCondition.setEnabled(false);
    		return;
    	}
    	
        ACIdentityDataItem slktItem;
        slktItem = (ACIdentityDataItem)m_identityListModel.get(selections[0]);
        setPermConditonButtonTextAndTooltipText(slktItem.getPermissionCondition() == null);

        boolean canApplyCondition = canApplyPermissionConditions(slktItem.getExplicitAcePerms()) ;
        // The button state still reflects the previous permissions at this point. The warning
        // therefore comes only on the edit that removes the explicit Read grant from an item that
        // has a condition.
        if ( slktItem.getPermissionCondition() != null && 
        		m_btnPermCondition.isEnabled() && 
        		!canApplyCondition) {
            
            String errMsg = bundle.getString("MdRsrcSecurityTab.PermissionCondition.Warning.txt");
            int resp = 
            MessageUtil.displayMessage(errMsg, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
            // With answer No, the Read grant is forced back on in column 1 of the Read row. Any
            // other answer drops the condition.
            if (resp == JOptionPane.NO_OPTION) {
                // Changes in permissions so we want to look at 
                // the existing applied permissions
                // and see you need to enable Read if disabled
            
                GrantDenyPair gdPair = null;
                int readIndex = 0;
                for (int i=0; i<m_grantDenyPairs.size(); i++) {
                	gdPair = (GrantDenyPair)m_grantDenyPairs.get(i);
                	try {
	                	if (gdPair.getGrantPerm().getName().equalsIgnoreCase("Read")) {
	                		readIndex = i;
	                		break;
	                	    }
                	} catch(RemoteException e1){
                		   Workspace.handleRemoteException(e1);
                	}	  
                	
                	
                }
                
                if (gdPair != null) {
                    // Column 1 of the permissions table holds the PermissionDisplayCtrl for a row.
                    // Setting it back into the model fires this listener again.
                    PermissionDisplayCtrl pdc = (PermissionDisplayCtrl) m_permTable.getModel().getValueAt(readIndex,1);
                    pdc.setOverride(true);
                    pdc.setTrueStatus(true);
                    m_permTable.getModel().setValueAt(pdc, readIndex,1);
                    m_permTable.repaint();
                   
                }
            }
           else {
                // Dropping the condition here changes the item only. It is removed on the server
                // on the next write.
                slktItem.setPermissionCondition(null);
                setPermConditonButtonTextAndTooltipText(true);
            }
        }
        
        // For an information map in SMC, if we can't already view the condition, 
        // we can't view it from here so disable this button

        if (isEditingInformationMapInSMC() && slktItem.getPermissionCondition() == null) {   
 
            m_btnPermCondition.setEnabled(false);

        } else {
        
       	    // The final button state follows the explicit permissions as they stand after any
       	    // change made above.
       	    m_btnPermCondition.setEnabled(canApplyPermissionConditions(slktItem.getExplicitAcePerms()));
        }
    }
    
    
    /**
     * A condition can be applied only when the explicit permissions include a Read permission of
     * type GRANT. A remote failure counts as not allowed.
     */
    private boolean canApplyPermissionConditions(List permissionList) {
    	if (permissionList.size() < 0 ) {
    		return false;
    	}
    	
    	Iterator permissions = permissionList.iterator();
    	Permission p;
    	while(permissions.hasNext()) {
    		p = (Permission) permissions.next();
    		try { 
	    		if (p.getName().equalsIgnoreCase("Read") && 
	    			p.getType().equalsIgnoreCase("GRANT") ) {
	    			return true;
	    		}
    		} catch(RemoteException e) {
    			return false;
    		}
    	}
    	
    	return false;
    }
    
    public void onParentCancel(){
        super.onParentCancel();
        closeSecurityConnection();
    }
    
    public void onParentOK(){
        super.onParentOK();
        closeSecurityConnection();
    }

    /**
     * Closes the security connection opened in the constructor, if it is still open.
     */
    private void closeSecurityConnection() {
        if(m_ISecurity != null){
            try {
                Workspace.getMdFactory().
                getConnection().closeISecurityConnection(m_ISecurity);
            } catch(Exception e) {
                Workspace.getDefaultLogger().error("", e);
            }
            m_ISecurity = null;
        }
    }

    /**
     * Very simple class that binds an ACT entity to an ACE entity.
     */
    protected class ACT_ACE_Pair {
    
    	/**
    	 * Both fields stay null for a pair built with no arguments.
    	 */
    	public ACT_ACE_Pair(){}
    	
        public ACT_ACE_Pair( AccessControlTemplate act_, AccessControlEntry ace_ ) {
            m_act = act_;
            m_ace = ace_;
        }
        
        public AccessControlTemplate m_act = null;
        public AccessControlEntry m_ace = null;
    }
    
   	/**
   	 * Returns the tab name set from the bundle in initialize.
   	 */
   	public String getTitle() {
	  	return getName();
    }
    
} // End of class MdRsrcSecurityTab
