package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.console.plugins.authmgr.model.AIDIPermissionsTableModel;
import com.ralnoro.console.plugins.authmgr.model.ISecAdminPermissionsTableModel;
import com.ralnoro.console.plugins.authmgr.model.PermissionDisplayCtrl;
import com.ralnoro.console.plugins.authmgr.model.RoleActionPermissionsTableModel;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfAnyHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.meta.SASOMI.ISecurityAdminPackage.SECAD_INVALID_TC_HANDLE;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidResourceSpec;
import com.ralnoro.meta.SASOMI.ISecurityPackage.NotTrustedUser;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Helper;
import com.ralnoro.metadata.remote.AccessControlEntry;
import com.ralnoro.metadata.remote.AccessControlTemplate;
import com.ralnoro.metadata.remote.ApplicationAction;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Dimension;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdEvent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectFactoryListener;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SecuredTable;
import com.ralnoro.metadata.remote.TSNamespace;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.plugins.common.IdentityListCellRenderer;
import com.ralnoro.plugins.common.PermissionConditionHandler;
import com.ralnoro.plugins.common.PermssionConditionHandlerException;
import com.ralnoro.plugins.common.model.SortedIdentityListModel;
import com.ralnoro.plugins.common.visuals.GroupPropertiesDialog;
import com.ralnoro.plugins.common.visuals.IdentitySelectorPanel;
import com.ralnoro.plugins.common.visuals.PersonPropertiesDialog;
import com.ralnoro.plugins.common.visuals.RoleMemberSelectorPanel;
import com.ralnoro.plugins.common.visuals.RolePropertiesDialog;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Repository;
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
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.omg.CORBA.Any;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

/**
 * Permissions tab for Metadata objects. If there is a connection to a CMR, then this tab will interact with the CMR for
 * handling authorization.
 */
public class MdISecAdminPermissionsTab extends WAPropertyTab
        implements ActionListener, TableModelListener, PermissionChangeHandler, ComponentListener, MdObjectFactoryListener {
	private static final long serialVersionUID = 1L;
	// used to define "types" of identities for the getIdentity function
    public static final int GET_ROLE_TYPE = 32;

    protected static final int SECAD_RETURN_USERCLASS = 512;

    protected JButton m_btnModACTs = null;
    protected JButton m_btnIdentityProperties = null;
    protected JButton m_btnPermCondition = null;
    protected JButton m_btnAddIdentities = null;
    protected JButton m_btnRmvIdentities = null;
    protected JButton m_btnAdvanced = null;
    protected JLabel m_permLabel;
    protected JList m_identityList = null;
    protected SortedIdentityListModel m_identityListModel = null;
    protected PermissionsTable m_permTable = null;
    protected Root m_resource = null;
    protected JLabel m_nonEditableLabel;
    // ISecurity handle used for authorization checks and connected identity info
    protected ISecurity_1_1 m_ISecurity = null;
    /**
     * This is decided once in the constructor and only controls whether the condition button is
     * laid out.
     */
    protected boolean m_showPermissionConditionButton;
    // This is to disable any operations perform on the panel
    protected boolean m_disableEdit = false;
    /**
     * This is false for non-ACT objects in project repositories and whenever the repository check
     * fails. Most public methods return early when it is false, because the widgets are never
     * created in that case.
     */
    protected boolean m_showRegularPanel;
    // generic i18n resource bundle for this class
    protected static final WAdminResource bundle = new WAdminResource(MdISecAdminPermissionsTab.class);
    protected PermissionConditionHandler m_permconditionHandler;
    /**
     * This handle is released through MdAuthorizationTabFactory on OK, on Cancel, or after a new
     * object's transaction is committed.
     */
    protected ISecurityAdmin m_isecAdmin;
    /**
     * This field is replaced by the shared map's value in doDataExchange and may become null
     * there. Server calls that check for null are then skipped.
     */
    protected String m_transactionContext = "";

    // contains transaction contexts with the ID being the key
    protected static Map m_sTransactionMap = new HashMap();
    /**
     * This stays empty for new objects until MdObjectsCreated sets it from the stored ID.
     */
    protected String m_uri;
    /**
     * This is the key into the static transaction map that all tabs on the same resource share.
     */
    protected String m_resourceID;
    protected boolean m_isNewObject = false;
    /**
     * MdObjectsCreated commits only after OK was pressed, so creation events that arrive before OK
     * are ignored.
     */
    protected boolean m_okButtonPressed = false;
    // a list of permissions to be displayed for the selected resource
    protected String[] m_displayPermissionNames;
    // flag used to determine if transaction context was started by this tab
    // or if it was OK'ed/Cancelled by this tab
    protected boolean iStartedThisTransaction = false;
    // Represents the IdentityInfo of the current user that has logged on
    protected static IdentityInfo m_connectedIdentity;
    // Represents whether the user is unrestricted or not
    protected static boolean m_isUnrestrictedUser = false;

    /**
     * MdIsecAdminPermissionsTab Constructor.
     * 
     * @param resource
     * @param isecAdmin
     * @param displayPermNames
     */
    public MdISecAdminPermissionsTab(Root resource, ISecurityAdmin isecAdmin, String[] displayPermNames) {
        this(resource, null, isecAdmin, displayPermNames);
    }

    public MdISecAdminPermissionsTab(Root resource, ISecurityAdmin isecAdmin) {
        this(resource, null, isecAdmin);
    }

    public MdISecAdminPermissionsTab(Root resource, PermissionConditionHandler handler, ISecurityAdmin isecAdmin) {
        this(resource, handler, isecAdmin, null);
    }

    public MdISecAdminPermissionsTab(Root resource, PermissionConditionHandler handler, ISecurityAdmin isecAdmin,
            String[] displayPermNames) {

        try {
            String objectID = resource.getFQID();
            // The repository ID is built from the first eight characters of the object's FQID. For
            // example, "A5ABCDEF.B1000001" gives "A0000001.A5ABCDEF".
            String reposID = ("A0000001" + "." + objectID.substring(0, 8));
            // Objects in project repositories only get the regular panel if they are ACTs
            boolean isProjectRepos = isProjectRepository(reposID);
            // In a project repository only ACTs get the editable panel, and every other object
            // gets an information text instead. If the repository lookup throws, this flag stays
            // false and the text panel is shown.
            m_showRegularPanel = ((isProjectRepos == false) || ((isProjectRepos == true) && (resource instanceof AccessControlTemplate)));
        } catch (RemoteException e2) {
            Workspace.handleRemoteException(e2);
        }
        m_resource = resource;

        m_permconditionHandler = handler;
        m_isecAdmin = isecAdmin;
        m_displayPermissionNames = displayPermNames;

        try {
            m_resourceID = resource.getFQID();
            // The first nine characters, the eight-character repository part and the separator,
            // are skipped. For example, "A5ABCDEF.$1" tests "$1", and a leading "$" marks an
            // object not yet stored on the server.
            m_isNewObject = resource.getFQID().substring(9).startsWith("$");
            if (m_isNewObject) {
                // We need to locate the new stored object to end the transaction,
                // so we add this tab to the list of handlers for the
                // MdObjectFactoryListener.
                Workspace.getMdFactory().addMdObjectFactoryListener(this);
                // A new object has no server URI yet. MdObjectsCreated fills it in once the stored
                // ID is known.
                m_uri = "";
            } else {
                m_uri = "OMSOBJ" + ":" + resource.getCMetadataType() + "/" + resource.getFQID();
            }
        } catch (RemoteException e1) {
            Workspace.handleRemoteException(e1);
        }

        IOMI iOmi = Workspace.getWorkspace().getCMRHandle();
        if (iOmi != null) {
            try {
                // obtain a handle to the ISecurity object
                m_ISecurity = ISecurity_1_1Helper.narrow(Workspace.getMdFactory().getConnection().getCMRHandle());

                // m_connectedIdentity and m_isUnrestrictedUser are static, so building any tab
                // overwrites them for all tabs. If the lookup fails, the identity is null and
                // validateData then skips its self-lockout checks.
                m_connectedIdentity = getConnectedIdentity(m_ISecurity);
            } catch (Exception e) {
                m_connectedIdentity = null;
            }
        }

        // Show the permission condition button for non-ACTs when enabled by system property,
        // for SQL tables, dimensions and secured tables, when a condition handler is given,
        // or when an information map is edited
        try {
            if (((System.getProperty("com.ralnoro.smc.permission.condition") != null &&
                    !(m_resource instanceof AccessControlTemplate)) ||
                    (((m_resource instanceof TSNamespace) &&
                            ((TSNamespace)m_resource).getNamespaceType().equalsIgnoreCase("SQL Table"))) ||
                    (m_resource instanceof Dimension) || (m_resource instanceof SecuredTable)) ||
                    m_permconditionHandler != null || isEditingInformationMapInSMC()) {
                m_showPermissionConditionButton = true;
            }
        } catch (RemoteException e) {
            Workspace.handleRemoteException(e);
        }

        // An explicit permission list without Read or Select hides the condition button, even if
        // one of the rules above turned it on. Conditions are only ever stored on those two
        // permissions.
        if (m_displayPermissionNames != null && m_displayPermissionNames.length != 0) {
            boolean displayReadOrSQLSELECTPermission = false;

            for (int i = 0; i < m_displayPermissionNames.length; i++) {
                if (m_displayPermissionNames[i].equalsIgnoreCase("Read") ||
                        m_displayPermissionNames[i].equalsIgnoreCase("Select")) {
                    displayReadOrSQLSELECTPermission = true;
                    break;
                }
            }
            if (!displayReadOrSQLSELECTPermission)
                m_showPermissionConditionButton = false;
        }

        // initialize must run before layoutWidgets, because the layout uses the buttons and table
        // created there. Both methods stop early when only the project-repository text is shown.
        initialize();
        layoutWidgets();
        // listen to component events to update permissions for ACTs
        // when the tab is shown.
        try {
            // Only ACT tabs refresh when they become visible, through componentShown.
            if (m_resource.getCMetadataType().compareTo("AccessControlTemplate") == 0)
                addComponentListener(this);
        } catch (RemoteException e) {
            Workspace.handleRemoteException(e);
        }

    }

    /**
     * This method returns the transaction context associated with this object
     */
    public String getTransactionContext() {
        return m_transactionContext;
    }

    protected boolean showRegularPanel() {
        return m_showRegularPanel;
    }

    @Override
    protected void finalize() throws Throwable {
        // The ISecurity handle is released only if the constructor obtained one.
        if (m_ISecurity != null) {
            // release the ISecurity handle
            Workspace.getMdFactory().getConnection().closeISecurityConnection(m_ISecurity);
        }
        super.finalize();
    }

    /**
     * The help topic, name and tooltip are set in every case. The buttons, list and table exist
     * only for the regular panel, so code that touches them relies on the showRegularPanel guards.
     */
    protected void initialize() {
        if (m_resource instanceof AccessControlTemplate) {
            setHelpTopic(bundle.getString("MdIsecAdminPermissionsTab.ACT.Auth.HelpTopic.txt.notrans"));
        } else {
            setHelpTopic(bundle.getString("MdRsrcSecurityTab.HelpTopic.txt.notrans"));
        }
        setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
        setName(bundle.getString("MdRsrcSecurityTab.Title.txt"));
        setToolTipText(bundle.getString("MdRsrcSecurityTab.tooltip.txt"));

        if (m_showRegularPanel == false) {
            return;
        }
        m_btnModACTs = new JButton();
        m_btnModACTs.setToolTipText(bundle.getString("MdRsrcSecurityTab.m_btnModACTs.tooltip.txt"));
        MnemonicModel.setButtonTextAndMnemonic(m_btnModACTs, bundle.getString("MdRsrcSecurityTab.m_btnModACTs.txt"));
        m_btnModACTs.addActionListener(this);

        m_btnIdentityProperties = new JButton();
        m_btnIdentityProperties.setToolTipText(bundle.getString("MdRsrcSecurityTab.m_btnIdentityProperties.tooltip.txt"));
        MnemonicModel.setButtonTextAndMnemonic(
                m_btnIdentityProperties,
                bundle.getString("Common.Properties.txt"));
        m_btnIdentityProperties.addActionListener(this);
        // Properties, Remove and the condition button start disabled, and IdentitySlctListener
        // enables them once an identity is selected.
        m_btnIdentityProperties.setEnabled(false);


        if (m_permconditionHandler != null) {
            String sourceString = m_permconditionHandler.getEditConditionButtonLabelText();
            m_btnPermCondition = new JButton();
            MnemonicModel.setButtonTextAndMnemonic(m_btnPermCondition, sourceString);
            m_btnPermCondition.setToolTipText(Util.getDisplayLabel(sourceString));
        } else {
            m_btnPermCondition = new JButton();
            m_btnPermCondition.setToolTipText(bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Add.Condition.tooltip.txt"));
            MnemonicModel.setButtonTextAndMnemonic(m_btnPermCondition, bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Add.Condition.txt"));
        }
        m_btnPermCondition.addActionListener(this);
        m_btnPermCondition.setEnabled(false);

        m_btnAddIdentities = new JButton();
        m_btnAddIdentities.setToolTipText(bundle.getString("MdRsrcSecurityTab.m_btnAddIdentities.tooltip.txt"));
        MnemonicModel.setButtonTextAndMnemonic(m_btnAddIdentities, bundle.getString("Common.Add.txt"));
        m_btnAddIdentities.addActionListener(this);

        m_btnRmvIdentities = new JButton();
        m_btnRmvIdentities.setToolTipText(bundle.getString("MdRsrcSecurityTab.m_btnRmvIdentities.tooltip.txt"));
        MnemonicModel.setButtonTextAndMnemonic(
                m_btnRmvIdentities,
                bundle.getString("Common.Remove.txt"));
        m_btnRmvIdentities.setEnabled(false);
        m_btnRmvIdentities.addActionListener(this);

        m_btnAdvanced = new JButton();
        m_btnAdvanced.setToolTipText(bundle.getString("MdISecAdminPermissionsTab.m_btnAdvanced.tooltip.txt"));
        MnemonicModel.setButtonTextAndMnemonic(
                m_btnAdvanced,
                bundle.getString("MdISecAdminPermissionsTab.m_btnAdvanced.txt"));
        m_btnAdvanced.addActionListener(this);


        m_identityListModel = new SortedIdentityListModel();
        m_identityList = new JList(m_identityListModel);
        m_identityList.setVisibleRowCount(10);
        m_identityList.setCellRenderer(new IdentityListCellRenderer());
        m_identityList.getSelectionModel().addListSelectionListener(new IdentitySlctListener());

        m_permLabel = new JLabel(bundle.getString("MdISecAdminPermissionsTab.m_permLabel.authtab.txt"));
        // This empty model is only a placeholder. _updateVisuals and the selection listener
        // replace it with an ISecAdminPermissionsTableModel.
        m_permTable = new PermissionsTable(new AIDIPermissionsTableModel(new ArrayList(0), null));

        // indicate that the permissions table is not editable
        m_nonEditableLabel = new JLabel(bundle.getString("MdISecAdminPermissionsTab.m_nonEditableLabel.txt"));
    }

    protected void layoutWidgets() {
        setLayout(new BorderLayout());
        // In a project repository only the information text is shown, with the same fixed
        // preferred height as the regular panel.
        if (m_showRegularPanel == false) {
            String projectReposInfo = bundle.getString("MdISecAdminPermissionsTab.ObjectInProjectRepos.Info.txt");
            WATextArea msgArea = new WATextArea(projectReposInfo);
            msgArea.setLineWrap(true);
            msgArea.setWrapStyleWord(true);
            msgArea.setBehavior(1);
            msgArea.setEditable(false);
            msgArea.setBackground(UIManager.getColor("Label.background"));
            msgArea.setBorder(BorderFactory.createLoweredBevelBorder());
            add(msgArea, BorderLayout.CENTER);
            // The width gets 10 pixels of slack and the height is fixed at 550.
            setPreferredSize(new java.awt.Dimension(getPreferredSize().width + 10, 550));
            return;
        }

        JPanel mainPanel = new JPanel(new GridBagLayout());
        Insets bttmInsets = new Insets(0, 0, 7, 0);
        Insets zeroInsets = new Insets(0, 0, 0, 0);
        Insets bttnInsets = new Insets(5, 0, 0, 0);
        Color bgColor = m_permTable.getBackground();

        JLabel nameLabel;
        if (m_resource instanceof ApplicationAction) {
            nameLabel = new JLabel(bundle.getString("MdISecAdminPermissionsTab.NameLabel.AppAction.authtab.txt"));
        } else {
            nameLabel = new JLabel(bundle.getString("MdISecAdminPermissionsTab.NameLabel.authtab.txt"));
        }
        mainPanel.add(
                nameLabel,
                new GridBagConstraints(
                        0, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, zeroInsets, 0, 0));

        JPanel identityPanel = new JPanel(new GridBagLayout());
        m_identityList.setBackground(bgColor);
        JScrollPane identScrollPane = new JScrollPane(m_identityList);

        // Span the buttons below the identity list
        int identityPanelWidth = (m_showPermissionConditionButton ? 3 : 2);

        // The list spans three columns when the condition button is present and two otherwise, so
        // it stays as wide as the button row beneath it.
        identityPanel.add(
                identScrollPane,
                new GridBagConstraints(
                        0, 0, identityPanelWidth, 1, 1, 1, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, bttmInsets, 0, 0));
        identityPanel.add(
                m_btnModACTs,
                new GridBagConstraints(
                        0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        identityPanel.add(
                m_btnIdentityProperties,
                new GridBagConstraints(
                        1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        if (m_showPermissionConditionButton)
            identityPanel.add(
                    m_btnPermCondition,
                    new GridBagConstraints(
                            2, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                            GridBagConstraints.NONE, zeroInsets, 0, 0));

        mainPanel.add(
                identityPanel,
                new GridBagConstraints(
                        0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, bttmInsets, 0, 0));

        JPanel idBttnPanel = new JPanel(new GridBagLayout());
        idBttnPanel.add(m_btnAddIdentities, new GridBagConstraints(
                0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, bttnInsets, 0, 0));
        idBttnPanel.add(m_btnRmvIdentities, new GridBagConstraints(
                0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, bttnInsets, 0, 0));
        idBttnPanel.add(m_btnAdvanced, new GridBagConstraints(
                0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, bttnInsets, 0, 0));

        mainPanel.add(
                idBttnPanel,
                new GridBagConstraints(
                        1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

        // the advanced button is only shown to administrators and unrestricted users
        setShowAdvancedButton(showAdvancedButton());

        mainPanel.add(
                m_permLabel,
                new GridBagConstraints(
                        0, 2, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, zeroInsets, 0, 0));

        JScrollPane permScrollPane = new JScrollPane(m_permTable);
        permScrollPane.getViewport().setBackground(m_permTable.getBackground());

        // A gridy of -1 is GridBagConstraints.RELATIVE, which puts the table in the row after the
        // permissions label.
        mainPanel.add(
                permScrollPane,
                new GridBagConstraints(
                        0, -1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));


        add(mainPanel, BorderLayout.CENTER);


        m_nonEditableLabel.setBorder(new EmptyBorder(5, 0, 5, 0));

        add(m_nonEditableLabel, BorderLayout.NORTH);
        // The label stays hidden until disableEdit makes it visible.
        m_nonEditableLabel.setVisible(false);
        setPreferredSize(new java.awt.Dimension(getPreferredSize().width + 10, 550));
    }

    /**
     * Returns whether this tab is editable. Always false once editing has been disabled.
     */
    public boolean isEditable() {
        if (isEditDisabled())
            return false;
        return m_bEditable;
    }

    /**
     * Makes this tab editable or not editable
     * 
     * @param editable
     *            Indicates whether or not this tab should be made editable.
     */
    public void setEditable(boolean editable) {
        // This returns before touching buttons that are never created for the project-repository
        // panel.
        if (m_showRegularPanel == false) {
            return;
        }

        // Once edit is disabled, the tab cannot be made editable again.
        if (isEditDisabled())
            editable = false;
        super.setEditable(editable);
        // The ACT usage button stays enabled in browse mode too. Its dialog then shows Close
        // instead of Cancel.
        m_btnModACTs.setEnabled(true);
        // Passing true enables nothing here, because the selection listener decides which buttons
        // become usable.
        if (editable == false) {
            m_btnAddIdentities.setEnabled(editable);
            m_btnRmvIdentities.setEnabled(editable);
            m_btnPermCondition.setEnabled(editable);
            m_btnAdvanced.setEnabled(editable);
            m_permTable.setEditable(editable);
            m_permTable.setEnabled(editable);
        }
    }

    /**
     * This method is called prior to any call to doDataExchange(). If data changes are pending and not yet validated,
     * this method should perform the validation of these changes. This method returns true if the data is valid or if
     * nothing has changed since the last validation. Therefore, it is important to override hasDataChanged() when it
     * contains objects that require validation.
     * 
     * Function returns false if the connected identity would deny itself ReadMetadata, or if the user declines the
     * warning about denying itself WriteMetadata.
     * 
     * @return boolean - false indicates that the next transfer of data to the model should be canceled.
     */
    public boolean validateData() {
        if (m_showRegularPanel == false) {
            return true;
        }
        // edit case only
        if (isEditable() == false)
            return true;

        // An unchanged ACT whose use does not contain "repos" skips validation. A repository ACT
        // is always checked.
        try {
            // no validation necessary for an unchanged ACT that is not a repository ACT
            if ((m_resource instanceof AccessControlTemplate)
                    && (((AccessControlTemplate)m_resource).getUse().toLowerCase().indexOf("repos") <= -1)
                    && hasDataChanged() == false)
                return true;
        } catch (RemoteException e) {
            Workspace.handleRemoteException(e);
        }

        // Without a known connected identity, the self-lockout checks cannot run and the data is
        // accepted.
        if (m_connectedIdentity == null) {
            return true;
        }
        // unrestricted users cannot lock themselves out
        if (m_isUnrestrictedUser) {
            return true;
        }

        // get authorizations for connected identity
        Map authMap = getAuthorizationsMap(m_connectedIdentity);

        // no authorizations if null
        if (authMap == null || authMap.get("ReadMetadata") == null) {
            return true;
        }

        // The server returns each permission as a bit mask. The checks below run in a fixed order
        // and the first bit that is set decides, so 0x05 counts as denied because 0x01 is tested
        // first, and 0x06 counts as granted through 0x02. A code with none of the six bits set
        // leaves the permission authorized.
        int authCode = ((Integer)authMap.get("ReadMetadata")).intValue();

        // ensure that reading on Metadata is not denied
        boolean isAuthorizedToReadMetadata = true;
        // Keep this order in step with the WriteMetadata checks further down, because the two
        // results must agree for the same mask.
        if ((authCode & 0x01) != 0) {
            // explicitly denied
            isAuthorizedToReadMetadata = false;
        } else if ((authCode & 0x02) != 0) {
            // explicit grant
            isAuthorizedToReadMetadata = true;
        } else if ((authCode & 0x08) != 0) {
            isAuthorizedToReadMetadata = true;
        } else if ((authCode & 0x04) != 0) {
            isAuthorizedToReadMetadata = false;
        } else if ((authCode & 0x20) != 0) {
            isAuthorizedToReadMetadata = true;
        } else if ((authCode & 0x10) != 0) {
            isAuthorizedToReadMetadata = false;
        }

        // Returning false cancels the transfer to the model for all tabs. The user cannot remove
        // their own ReadMetadata.
        if (isAuthorizedToReadMetadata == false) {
            // inform user that he cannot deny own ReadMetadata
            MessageUtil.displayMessage(
                    bundle.getString("MdIsecAdminPermissionsTab.DenyYourSelfRM.Warning.txt"),
                    bundle.getString("MdIsecAdminPermissionsTab.DenyYourSelfRM.Title.txt"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (authMap == null || authMap.get("WriteMetadata") == null) {
            return true;
        }

        authCode = ((Integer)authMap.get("WriteMetadata")).intValue();

        // ensure that writing on Metadata is not denied
        boolean isAuthorized = true;
        // Same order as the ReadMetadata evaluation above, and again the first matching bit wins.
        // For example, 0x09 resolves through 0x01 to not authorized.
        if ((authCode & 0x01) != 0) {
            // explicitly denied
            isAuthorized = false;
        } else if ((authCode & 0x02) != 0) {
            // explicit grant
            isAuthorized = true;
        } else if ((authCode & 0x08) != 0) {
            isAuthorized = true;
        } else if ((authCode & 0x04) != 0) {
            isAuthorized = false;
        } else if ((authCode & 0x20) != 0) {
            isAuthorized = true;
        } else if ((authCode & 0x10) != 0) {
            isAuthorized = false;
        }

        // Denying one's own WriteMetadata is only a warning. Only NO_OPTION blocks the transfer,
        // and every other result returns true.
        if (isAuthorized == false) {
            // warn user about denying own identity
            int returnVal =
                    MessageUtil.displayMessage(
                            bundle.getString("MdIsecAdminPermissionsTab.DenyYourSelf.Warning.txt"),
                            bundle.getString("MdIsecAdminPermissionsTab.DenyYourSelf.Title.txt"),
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.ERROR_MESSAGE);

            // Cancel validation of data if 'no' is selected
            if (returnVal == JOptionPane.NO_OPTION) {
                return false;
            } else if (returnVal == JOptionPane.OK_OPTION) {
                return true;
            }
        }

        return true;
    }

    /**
     * The data is exchanged between the GUI components of this tab and the metadata object to which this tab refers.
     * This method allows access for reading (i.e. data transferred to the view's widgets) as well as for writing (i.e.
     * data transferred from the view to the model). The direction is specified through the boolean parameter.
     * 
     * If bSaveToModel == false then data transfer is done from the model to the view (tab and its widgets).
     * 
     * If bSaveToModel == true then data transfer is done from the view to the model.
     * 
     * @param bSaveToModel
     *            indicates the direction of the copy operation (i.e. if true then from view to model, else from model to
     *            view).
     * @return true if data transfer was successful, else false. If false returned, the property dialog will cancel the
     *         update of all tabs.
     */
    public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException {
        if (showRegularPanel() == false) {
            return true;
        }

        // from model to view
        if ((false == bSaveToModel) && (true == isEditable())) {
            StringHolder returnTransContext = new StringHolder();
            // The context map is static and keyed by resource ID, so every tab on the same
            // resource shares one context. A tab that finds an entry reuses it and does not become
            // its owner, which means it will not end it on OK or Cancel.
            m_transactionContext = (String)m_sTransactionMap.get(m_resourceID);
            // Establish new security management session
            if (m_transactionContext == null || m_transactionContext.trim().length() == 0) {

                try {
                    // This tab starts a new context only when none is recorded. It then marks
                    // itself as owner and publishes the context in the shared map for other tabs
                    // on this resource.
                    m_isecAdmin.BeginTransactionContext(
                            m_uri,
                            0,
                            returnTransContext);
                    iStartedThisTransaction = true;
                    m_transactionContext = returnTransContext.value;
                    m_sTransactionMap.put(m_resourceID, returnTransContext.value);
                } catch (GenericError e) {
                    // On failure the owner flag stays false and the context keeps whatever the map
                    // held, which may be null. Later server calls check for null and skip the
                    // server.
                    MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
                } catch (Exception e) {
                    MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        if (true == bSaveToModel) {
            // Saving sends nothing from here. Each grant, deny or removal already went to the
            // server through SetAuthorizationsOnObj inside the transaction, and onParentOK or
            // MdObjectsCreated ends that transaction.
            if (false == isEditable() || false == hasDataChanged())
                return true;
        } else { // from model to view
            // update view
            _updateVisuals();
        }
        // After a load from the model the tab counts as unchanged.
        setDataChanged(false);
        return true;
    }

    /**
     * Forces the tab to refresh its contents.
     * 
     * @throws MdException
     * @throws RemoteException
     */
    public void refresh() throws MdException, RemoteException {
        if (m_showRegularPanel == false) {
            return;
        }
        // Update the identitylist and permtable
        _updateVisuals();
    }

    protected void _updateIdentitiesList() {

        VariableArray2dOfStringHolder returnIdentities = new VariableArray2dOfStringHolder();
        // create list of identities with permission on the selected object
        try {
            if (m_transactionContext != null) {
                // Each returned row maps onto IdentityInfo as: [1] name, [0] type, [2] display
                // name, [3] origin and [4] user classes. The ID is left empty.
                m_isecAdmin.GetIdentitiesOnObj(
                        m_transactionContext,
                        m_uri,
                        864,
                        returnIdentities);
            }

        } catch (SECAD_INVALID_TC_HANDLE e) {
            String errorMsg = bundle.getString("MdIsecAdminPermissionsTab.InvalidTC.Error.txt");
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            return;
        } catch (Exception e) {
            String errorMsg;
            if (e.getMessage() != null && e.getMessage().length() != 0) {
                errorMsg = e.getMessage();
            } else {
                errorMsg = bundle.getString("MdIsecAdminPermissionsTab.GetIdentities.Error.txt");
            }
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (returnIdentities.value == null) {
            return;
        }

        // The list model is cleared and rebuilt from the server's answer. An identity is only kept
        // if the server reports it on the object.
        List idInfo = new ArrayList(returnIdentities.value.length);
        for (int i = 0; i < returnIdentities.value.length; i++) {
            // create IdentityInfo object to hold the identity information
            IdentityInfo info =
                new IdentityInfo(
                                 returnIdentities.value[i][1],
                                 returnIdentities.value[i][0],
                                 returnIdentities.value[i][2],
                                 "",
                                 returnIdentities.value[i][3],
                                 returnIdentities.value[i][4]);

            // Roles appear only for ApplicationAction resources, and every other resource lists
            // persons and groups only.
            if (m_resource instanceof ApplicationAction) {
                idInfo.add(info);
            } else if (!info.isRole()) {
                // don't add role to list if not app action
                idInfo.add(info);
            }
        }
        // clear the list 
        m_identityListModel.clear();
        // add entries to list
        for (int i = 0; i < idInfo.size(); i++) {
            m_identityListModel.addElement(idInfo.get(i));
        }

    }

    /**
     * When the list is not empty, the first identity is selected. That also fires
     * IdentitySlctListener, which builds its own table model for the same identity.
     */
    protected void _updateVisuals() {
        if (showRegularPanel() == false) {
            return;
        }
        _updateIdentitiesList();

        if (m_identityListModel.size() > 0) {
            m_identityList.setSelectedIndex(0);
            IdentityInfo info = (IdentityInfo)m_identityListModel.getElementAt(0);
            // display all permissions on selected Identity
            displayPermissionsForIdentity(info);
        } else {
            // no identities, update table model to be empty
            m_permTable.setModel(new ISecAdminPermissionsTableModel(new String[0], m_resource, new HashMap(), null));
        }
        // Both branches above leave an ISecAdminPermissionsTableModel or a subclass in the table,
        // and this cast depends on that.
        ISecAdminPermissionsTableModel tm = (ISecAdminPermissionsTableModel)m_permTable.getModel();
        tm.setEditable(isEditable());
    }

    /**
     * Get an ordered and unique set of names to display in the PermissionsTable.
     * 
     * @param authorizationsMap
     *            A map where keys are permission names.
     * @return An array of all unique permission names.
     */
    protected String[] _getPermissionNameArray(Map authorizationsMap) {
        // Returns an empty array when the map is null or only the project-repository text is
        // shown.
        if (authorizationsMap != null && m_showRegularPanel) {

            // The keys are copied, so removing them below does not change the caller's map.
            Set permissionNames = new HashSet(authorizationsMap.keySet());
            ArrayList retList = new ArrayList(permissionNames.size());
            // The order is fixed: metadata permissions first, then data permissions, then SQL
            // table permissions, then Administer and Execute. Names are matched case-sensitively
            // here.
            if (permissionNames.contains("ReadMetadata")) {
                permissionNames.remove("ReadMetadata");
                retList.add("ReadMetadata");
            }
            if (permissionNames.contains("WriteMetadata")) {
                permissionNames.remove("WriteMetadata");
                retList.add("WriteMetadata");
            }
            if (permissionNames.contains("WriteMemberMetadata")) {
                permissionNames.remove("WriteMemberMetadata");
                retList.add("WriteMemberMetadata");
            }
            if (permissionNames.contains("ManageMemberMetadata")) {
                permissionNames.remove("ManageMemberMetadata");
                retList.add("ManageMemberMetadata");
            }
            if (permissionNames.contains("ManageCredentialsMetadata")) {
                permissionNames.remove("ManageCredentialsMetadata");
                retList.add("ManageCredentialsMetadata");
            }
            if (permissionNames.contains("CheckInMetadata")) {
                permissionNames.remove("CheckInMetadata");
                retList.add("CheckInMetadata");
            }

            if (permissionNames.contains("Read")) {
                permissionNames.remove("Read");
                retList.add("Read");
            }
            if (permissionNames.contains("Write")) {
                permissionNames.remove("Write");
                retList.add("Write");
            }
            if (permissionNames.contains("Create")) {
                permissionNames.remove("Create");
                retList.add("Create");
            }
            if (permissionNames.contains("Delete")) {
                permissionNames.remove("Delete");
                retList.add("Delete");
            }
            if (permissionNames.contains("Insert")) {
                permissionNames.remove("Insert");
                retList.add("Insert");
            }
            if (permissionNames.contains("Update")) {
                permissionNames.remove("Update");
                retList.add("Update");
            }
            if (permissionNames.contains("Select")) {
                permissionNames.remove("Select");
                retList.add("Select");
            }

            if (permissionNames.contains("Create Table")) {
                permissionNames.remove("Create Table");
                retList.add("Create Table");
            }
            if (permissionNames.contains("Drop Table")) {
                permissionNames.remove("Drop Table");
                retList.add("Drop Table");
            }
            if (permissionNames.contains("Alter Table")) {
                permissionNames.remove("Alter Table");
                retList.add("Alter Table");
            }

            if (permissionNames.contains("Administer")) {
                permissionNames.remove("Administer");
                retList.add("Administer");
            }
            if (permissionNames.contains("Execute")) {
                permissionNames.remove("Execute");
                retList.add("Execute");
            }

            // add all the remaining permission to the retList
            retList.addAll(permissionNames);

            // The remaining names follow in HashSet iteration order, which is unspecified. For
            // example, {Execute, Read, ReadMetadata, Foo} gives [ReadMetadata, Read, Execute,
            // Foo].
            String[] returnArray = new String[retList.size()];
            retList.toArray(returnArray);

            return returnArray;
        }
        return new String[0];
    }

    /**
     * Dispatches the actions of the buttons on this tab.
     * 
     * @param e
     *            The action event.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // Execute button specific actions here ..
        if (source == m_btnAddIdentities) {
            _performAddIdentityAction();
        } else if (source == m_btnRmvIdentities) {
            _performRmvIdentityAction();
        } else if (source == m_btnModACTs) {
            _performModACTUsageAction();
        } else if (source == m_btnAdvanced) {
            _performAdvancedAuthAction();
        } else if (source == m_btnIdentityProperties) {
            _performViewPropAction();
        } else if (source == m_btnPermCondition) {
            _performPermConditionAction();
        }

    }

    private void _performPermConditionAction() {
        // Only the first selected identity is used. The button is disabled whenever the selection
        // is empty.
        int nSelection = m_identityList.getSelectedIndices()[0];
        IdentityInfo slctItem = (IdentityInfo)m_identityListModel.getElementAt(nSelection);

        String condition = slctItem.getPermCondition();
        Frame parentFrame = WorkspaceUtil.getParentFrame(this);

        if (m_permconditionHandler != null) {
            // prompt user to edit condition
            Identity slctIdentity;
            try {
                // The identity is looked up by type and name in the foundation repository only.
                slctIdentity = getIdentity(Workspace.getWorkspace().getCMRHandle(), slctItem.getType(), slctItem.getName());
            } catch (MdException e1) {
                MessageUtil.displayMessage(e1.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                return;
            } catch (RemoteException re) {
                Workspace.getDefaultLogger().error("", re);
                return;
            }
            try {
                // With no condition yet, the handler builds one for the Read permission. A null or
                // blank result cancels the whole action.
                if (condition == null || condition.trim().length() == 0) {
                    // call BuildCondition to build a condition
                    // (from interface PermissionConditionHandler.java)
                    condition = m_permconditionHandler.buildCondition(m_resource, "Read", slctIdentity, parentFrame);
                    if (condition == null || condition.trim().length() == 0) {
                        return;
                    }
                } else { // edit the condition
                    String oldCondition = condition.trim();
                    condition = m_permconditionHandler.modifyCondition(m_resource, "Read", slctIdentity, oldCondition, parentFrame);
                    if (condition == null)
                        return;
                    condition = condition.trim();
                    // A modified condition that differs from the old one only in case or
                    // surrounding blanks is not written back.
                    if (oldCondition.equalsIgnoreCase(condition))
                        return;
                }
            } catch (PermssionConditionHandlerException e) {
                MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                return;
            }

        }

        else {
            // No condition handler: edit the condition as plain text
            WAPanel mainPanel = new WAPanel() {
				private static final long serialVersionUID = 1L;
				public boolean doDataExchange(boolean bSaveToModel) throws MdException,
                        RemoteException {
                    return true;
                }

                public boolean validateData() {
                    return true;
                }
            };
            mainPanel.setLayout(new BorderLayout());

            WATextArea textArea = new WATextArea(4, 30);
            textArea.setText(condition);
            textArea.setWrapStyleWord(true);
            textArea.setLineWrap(true);

            // Add a JLabel to textarea
            JLabel textLabel = new JLabel(bundle.getString("MdRsrcSecurityTab.permission.condition.dialog.prompt.txt"));
            mainPanel.add(textLabel, BorderLayout.NORTH);
            mainPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
            String title = bundle.messageString("MdRsrcSecurityTab.permission.condition.dialog.title.txt", slctItem.getName());

            WAStandardDialog permConditionDlg = new WAStandardDialog(Workspace.getWorkspace(), title, true, mainPanel);
            permConditionDlg.setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
            permConditionDlg.setResizable(true);
            mainPanel.setHelpTopic(bundle.getString("MdRsrcSecurityTab.PermCondition.HelpTopic.txt.notrans"));
            // Disable the text area if the information map is being edited
            textArea.setEditable(!isEditingInformationMapInSMC());
            // While an information map is edited, the dialog only shows the condition and the
            // result below is discarded.
            textArea.setEnabled(!isEditingInformationMapInSMC());

            permConditionDlg.setVisible(true);
            // The condition text is trimmed, so a blank entry clears the condition.
            int returnVal = permConditionDlg.getReturnValue();
            // Return if cancel is selected or the condition is read-only
            if (returnVal == 2 || !textArea.isEditable())
                return;
            condition = textArea.getText().trim();

        }

        if (condition.length() == 0) {
            condition = "";
        }

        // Clearing the condition switches the button back to its add text.
        setPermConditonButtonTextAndTooltipText((condition == null || condition.length() == 0));

        // Now update the permission condition in the database
        // This is done by calling the SetAuthorization method of the
        // ISecurityAdmin interface
        slctItem.setPermCondition(condition);
        // The condition is stored on an explicit Read grant. It is stored on Select too when
        // Select is one of the displayed permissions.
        setAuthorization(slctItem, "Read", "G", condition);

        if (isDisplaySQL_SELECTPermission())
            setAuthorization(slctItem, "Select", "G", condition);

        setDataChanged(true);
    }

    /**
     * Rows hold the permission name in column 0 and a PermissionDisplayCtrl in column 1.
     */
    private void _setPermissionConditionOnAllExplicitGrants(IdentityInfo slctItem, String condition) {
        ISecAdminPermissionsTableModel model = (ISecAdminPermissionsTableModel)m_permTable.getModel();

        for (int i = 0; i < model.getRowCount(); i++) {
            String permissionName = (String)model.getValueAt(i, 0);
            PermissionDisplayCtrl grant = (PermissionDisplayCtrl)model.getValueAt(i, 1);
            // Only grants that are explicit, or that override an inherited or ACT value, receive
            // the condition.
            if (grant.getTrueStatus() == true) {
                // If it has been explicitly granted without any override then update permission condition.
                if (((grant.getFromACTStatus() == false && grant.getFromInheritStatus() == false)) ||
                // if it has been inherited & overridden by a grant
                        ((grant.getFromInheritStatus() == true) && grant.getOverride() == true) ||
                // if it has been explicitly overridden by a grant
                        ((grant.getFromACTStatus() == true) && grant.getOverride() == true)) {

                    permissionName = (String)model.getValueAt(i, 0);
                    setAuthorization(slctItem, permissionName, "G", condition);
                }
            }
        }
    }

    /**
     * The identities chosen in the dialog are added to this resource and each gets an immediate
     * ReadMetadata grant on the server.
     */
    protected void _performAddIdentityAction() {

        WAStandardDialog addIdentityDlg =
            new WAStandardDialog(Workspace.getWorkspace(), true);
        addIdentityDlg.setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
        addIdentityDlg.setTitle(bundle.getString("MdRsrcSecurityTab.AddIdentityAction.Dialog.Title.txt"));
        IdentitySelectorPanel identitySelectorPanel;
        try {
            if (m_resource instanceof ApplicationAction) {
                // ApplicationAction resources use the general selector, which can also offer
                // roles. Other resources use the role member selector.
                identitySelectorPanel =
                new IdentitySelectorPanel(
                                          ("A0000001" + "." + m_resource.getRepositoryID()),
                                          m_resource.getObjectStore(),
                                          2,
                                          true,
                                          true,
                                          true);
            } else {
                // if the resource is not an instance of application action
                identitySelectorPanel =
                    new RoleMemberSelectorPanel(
                                                ("A0000001" + "." + m_resource.getRepositoryID()),
                                                m_resource.getObjectStore());
            }

        } catch (RemoteException e) {
            Workspace.handleRemoteException(e);
            return;
        }
        identitySelectorPanel.setHelpTopic(bundle.getString("MdRsrcSecurityTab.m_btnAddIdentities.Dialog.HelpTopic.txt.notrans"));
        addIdentityDlg.setMainPanel(identitySelectorPanel);
        addIdentityDlg.setResizable(true);
        addIdentityDlg.setVisible(true);

        // Was OK selected from the identity selector dialog?
        if (addIdentityDlg.getReturnValue() == 1) {
            // Add the selected Identity objects to list of identities on this
            // resource if they are not already there.
            SortedIdentityListModel lm = identitySelectorPanel.getTargetListModel();
            // A return value of 1 means OK. The identities are taken from the selector's target
            // list.
            Iterator targetContents = lm.iterator();
            // number of identities added to this resource
            int itemsAdded = 0;
            IdentityInfo firstAdded = null;
            while (targetContents.hasNext()) {
                Identity currId = (Identity)targetContents.next();
                try {
                    IdentityInfo info =
                        new IdentityInfo(
                                         currId.getName(),
                                         currId.getCMetadataType(),
                                         currId.getDisplayName(),
                                         "", // ID not required here
                                         "D", // Direct identity
                                         "");
                    // The role flag is what lets roles show only an Execute column on
                    // ApplicationAction resources.
                    if (currId instanceof IdentityGroup
                            && ((IdentityGroup)currId).getGroupType().equalsIgnoreCase("Role")) {
                        info.setIsRole(true);
                    }
                    // do not add the same one again
                    if (!m_identityListModel.contains(info)) {
                        // Grant Read Metadata permission for this identity & this resource
                        // on the server
                        // In case it fails the method already displays a message
                        setAuthorization(info, "ReadMetadata", "G");
                        // The ReadMetadata grant just sent is what makes the server report this
                        // identity on the object, so the reload below still lists it. An identity
                        // already in the list, by IdentityInfo equality, is not granted twice.
                        m_identityListModel.addElement(info);
                        if (itemsAdded == 0)
                            firstAdded = info;
                        itemsAdded = itemsAdded + 1;
                    }

                } catch (RemoteException e) {
                    Workspace.handleRemoteException(e);
                }
            }

            // The first identity added is looked up in the rebuilt, sorted list and selected.
            if (itemsAdded > 0) {
                // set changed to true
                setDataChanged(true);
                // update identities list
                _updateIdentitiesList();
                // select & display permissions for first added user 
                int firstIndex = m_identityListModel.indexOf(firstAdded);
                if (firstIndex < 0)
                    firstIndex = m_identityListModel.getSize() - itemsAdded;
                m_identityList.setSelectedIndex(firstIndex);
                IdentityInfo info = (IdentityInfo)m_identityListModel.getElementAt(firstIndex);
                // display all permissions on selected Identity
                displayPermissionsForIdentity(info);
            }
            // The condition button stays off until a new selection enables it.
            m_btnPermCondition.setEnabled(false);
        }
    }

    /**
     * Removal is refused while any selected identity has ACT-contributed or inherited permissions.
     * Otherwise all of the identity's authorizations on the resource are removed.
     */
    protected void _performRmvIdentityAction() {
        ArrayList slctObjIndcs = new ArrayList(m_identityListModel.size());

        int min = m_identityList.getSelectionModel().getMinSelectionIndex();
        int max = m_identityList.getSelectionModel().getMaxSelectionIndex();
        int[] indices = m_identityList.getSelectedIndices();
        IdentityInfo[] identityInfoArray = new IdentityInfo[indices.length];
        // if the user is deleting any identity which has permissions contributed
        // by an ACT, then ask the user to remove corresponding ACEs first
        for (int i = 0; i < indices.length; i++) {
            identityInfoArray[i] = (IdentityInfo)(m_identityListModel.getElementAt(indices[i]));
        }

        // One server call fetches the authorizations of all selected identities. If the call fails
        // the array is empty, so the ACT check passes.
        Any[][] authorizations = getAuthorizations(identityInfoArray);

        if (haveACTPermissions(identityInfoArray, authorizations)) {
            String msg = bundle.getString("MdRsrcSecurityTab.RmvIdentityAction.ACTcontributedPermissions.ErrorMsg.txt");
            MessageUtil.displayMessage(msg, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // An origin containing "I" marks an inherited identity, whose permissions cannot be
        // removed from here.
        if (containsInheritedPermissions(identityInfoArray)) {
            String msg =
                bundle.getString("MdRsrcSecurityTab.RmvIdentityAction.InheritedContributedPermissions.ErrorMsg.txt");
            MessageUtil.displayMessage(msg, JOptionPane.ERROR_MESSAGE);
            return;
        }

        // build list of indices to remove
        for (int k = min; k <= max; k++) {
            // This collects the selected indices in ascending order.
            if (m_identityList.isSelectedIndex(k)) {
                slctObjIndcs.add(new Integer(k));
            }
        }

        String msgTitle = bundle.getString("Common.RemovalConfirmation.Title.txt");
        String prompt = bundle.getString("MdRsrcSecurityTab.RmvIdentityAction.ConfirmationPrompt.txt");

        if (slctObjIndcs.size() > 0) {
            if (JOptionPane.showConfirmDialog(
                    Workspace.getWorkspace(),
                    prompt,
                    msgTitle,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                // Entries are removed from the highest index down, so the remaining lower indices
                // stay valid. With 1 and 3 selected, 3 is removed first. The type "R" with an
                // empty permission name removes every authorization of the identity.
                for (int i = slctObjIndcs.size() - 1; i >= 0; i--) {
                    IdentityInfo objToRmv = (IdentityInfo)m_identityListModel.getElementAt(((Integer)slctObjIndcs.get(i)).intValue());
                    // remove all authorizations of the identity on the selected resource
                    setAuthorization(objToRmv, "", "R");
                    m_identityListModel.removeElementAt(((Integer)slctObjIndcs.get(i)).intValue());
                }
                // When the list ends up empty, the table is reset and the selection-dependent
                // buttons are turned off, because no selection event will do it.
                if (m_identityListModel.size() > 0) {
                    m_identityList.setSelectedIndex(0);
                    IdentityInfo info = (IdentityInfo)m_identityListModel.getElementAt(0);
                    // display all permissions on selected Identity
                    displayPermissionsForIdentity(info);
                } else {
                    m_permTable.setModel(new ISecAdminPermissionsTableModel(new String[0], m_resource, new HashMap(),
                            null));
                    m_btnIdentityProperties.setEnabled(false);
                    m_btnRmvIdentities.setEnabled(false);
                    m_btnPermCondition.setEnabled(false);
                }
                ISecAdminPermissionsTableModel tm = (ISecAdminPermissionsTableModel)m_permTable.getModel();
                tm.setEditable(isEditable());
                // set changed to true
                setDataChanged(true);
            }
        }
    }

    /** Checks if the principals list contains an indirect or inherited permissions
     * @param identityInfoArray
     */
    private boolean containsInheritedPermissions(IdentityInfo[] identityInfoArray) {
        for (int i = 0; i < identityInfoArray.length; i++) {
            // A null origin counts as not inherited. For example, "D" passes and any origin
            // containing "I" fails.
            if ((identityInfoArray[i].getIdentityOrigin() != null) && identityInfoArray[i].getIdentityOrigin().indexOf("I") != -1) {
                return true;
            }

        }
        return false;
    }

    protected void _performAdvancedAuthAction() {
        Root tempRsrc;
        try {
            // The dialog gets a clone in a child store, so cancelling does not touch the real
            // resource. The dialog itself works in the shared transaction context.
            MdObjectStore childStore = Workspace.getMdFactory().createObjectStore(m_resource.getObjectStore());
            // pass a clone to the dialog, in case the user cancels the operation.
            tempRsrc =
                (Root)Workspace.getMdFactory().createComplexMetadataObject(
                                                                           childStore,
                                                                           m_resource.getObjectStore(),
                                                                           m_resource.getName(),
                                                                           m_resource.getCMetadataType(),
                                                                           m_resource.getFQID(),
                                                                           null);
        } catch (RemoteException e1) {
            Workspace.handleRemoteException(e1);
            return;
        }
        IdentityInfo slctItem = null;

        if (m_identityList.getSelectedIndices().length > 0) {
            int nSelection = m_identityList.getSelectedIndices()[0];
            slctItem = (IdentityInfo)m_identityListModel.getElementAt(nSelection);
        }

        AdvancedAuthorizationDialog actUsgDlg =
                new AdvancedAuthorizationDialog(
                                                Workspace.getWorkspace(),
                                                GroupPropertiesDialog.MODE_BROWSE,
                                                m_transactionContext,
                                                m_permconditionHandler,
                                                m_isecAdmin,
                                                m_ISecurity,
                                                m_displayPermissionNames,
                                                m_resource,
                                                slctItem);

        // set the metadata object for which this dialog is started to show its "properties".
        // Note: here we set the clone rather than the true object.
        actUsgDlg.setMetadataObject(tempRsrc);
        // the save of this dialog is done on our side so we don't
        // need to request changes in the calling PropertyDialog.
        actUsgDlg.setUpdateToServer(false);
        actUsgDlg.setResizable(true);
        actUsgDlg.setVisible(true);

        try {
            // The tab is refreshed whether the dialog was confirmed or not, and an MdException
            // from the refresh is ignored.
            refresh();
        } catch (MdException e) {

        } catch (RemoteException re) {
            Workspace.getDefaultLogger().error("", re);
        }
    }

    protected void _performModACTUsageAction() {
        AssociationList oldACS = null;
        // A failure to read the access controls stops the action before any dialog opens.
        try {
            // preserve ACS info
            oldACS = (AssociationList)m_resource.getAccessControls(/* bFastSave */false).clone();
        } catch (MdException e) {
            MessageUtil.displayMetadataExceptionMessage(e, "");
            return;
        } catch (RemoteException re) {
            Workspace.getDefaultLogger().error("", re);
        }

        Root tempRsrc;
        try {
            MdObjectStore childStore = Workspace.getMdFactory().createObjectStore(m_resource.getObjectStore());
            // pass a clone to the dialog, in case the user cancels the operation.
            tempRsrc =
                (Root)Workspace.getMdFactory().createComplexMetadataObject(
                                                                           childStore,
                                                                           m_resource.getObjectStore(),
                                                                           m_resource.getName(),
                                                                           m_resource.getCMetadataType(),
                                                                           m_resource.getFQID(),
                                                                           null);
        } catch (RemoteException e) {
            Workspace.handleRemoteException(e);
            return;
        }
        WAPropertyDialog actUsgDlg =
            new WAPropertyDialog(Workspace.getWorkspace(), true);
        actUsgDlg.setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));

        // set the metadata object for which this dialog is started to show its "properties".
        // Note: here we set the clone rather than the true object.
        actUsgDlg.setMetadataObject(tempRsrc);
        // the save of this dialog is done on our side so we don't
        // need to request changes in the calling PropertyDialog.
        actUsgDlg.setUpdateToServer(false);
        ISecAdminModRsrcACTUsageTab modRsrcACTUsageTab =
            new ISecAdminModRsrcACTUsageTab(tempRsrc, m_isecAdmin, m_transactionContext);
        actUsgDlg.setMainPanel(modRsrcACTUsageTab);
        actUsgDlg.setTitle(bundle.getString("ModRsrcACTUsageTab.Title.txt"));

        actUsgDlg.setResizable(true);
        // enable save if this tab is editable
        actUsgDlg.setEditable(isEditable());
        if (isEditable() == false) {
            //cancel button not relevant in browse case
            actUsgDlg.setCloseButtonVisible(true);
            actUsgDlg.setCancelButtonVisible(false);
        }
        actUsgDlg.setVisible(true);
        actUsgDlg.setMetadataObject(null);
        // A return value of 1 means OK. Only then, and only if the usage tab changed something, is
        // this tab redrawn.
        if (actUsgDlg.getReturnValue() == 1) {
            if (modRsrcACTUsageTab.hasDataChanged() == true) {
                // Update this tab to show appropriate changes
                _updateVisuals();
            }

        }
        // The changed flag only ever goes from false to true here. It never clears an earlier
        // change.
        setDataChanged(modRsrcACTUsageTab.hasDataChanged() ? true : hasDataChanged());
    }

    protected void _performViewPropAction() {

        // This uses the first selected identity. The button is enabled only for a single
        // selection.
        int nSelection = m_identityList.getSelectedIndices()[0];
        IdentityInfo slctItem = (IdentityInfo)m_identityListModel.getElementAt(nSelection);

        try {

            MdObjectStore disposableChildStore = Workspace.getMdFactory().createObjectStore(m_resource.getObjectStore());
            Identity slctIdentity;
            // The lookup searches the foundation repository by type and name.
            slctIdentity = getIdentity(Workspace.getWorkspace().getCMRHandle(), slctItem.getType(),
                    slctItem.getName());
            // get a clone of the associated identity as input to the properties
            // dialog, in case of cancel
            Identity tempIdentity =
                (Identity)Workspace.getMdFactory().createComplexMetadataObject(
                                                                               disposableChildStore,
                                                                               m_resource.getObjectStore(),
                                                                               slctIdentity.getName(),
                                                                               slctIdentity.getCMetadataType(),
                                                                               slctIdentity.getFQID(),
                                                                               null);

            String displayName = slctIdentity.getDisplayName();
            // if there is no display name, show object name instead
            if (displayName == null || displayName.trim().length() == 0) {
                displayName = slctIdentity.getName();
            }
            // Get the title property for the dialog
            String dlgTitle = bundle.messageString("Common.Properties.fmt.txt", displayName);

            WAPropertyDialog propDlg;
            // Person dialogs take the title in their constructor, while role and group dialogs get
            // it through setTitle.
            if (tempIdentity instanceof Person) {
                propDlg =
                    new PersonPropertiesDialog(
                                               Workspace.getWorkspace(),
                                               PersonPropertiesDialog.MODE_BROWSE,
                                               dlgTitle,
                                               (Person)tempIdentity);
            } else {
                if (slctItem.isRole()) {
                    propDlg =
                        new RolePropertiesDialog(
                                                 Workspace.getWorkspace(),
                                                 GroupPropertiesDialog.MODE_BROWSE,
                                                 (IdentityGroup)tempIdentity);

                } else {
                    propDlg =
                        new GroupPropertiesDialog(
                                                  Workspace.getWorkspace(),
                                                  GroupPropertiesDialog.MODE_BROWSE,
                                                  (IdentityGroup)tempIdentity);
                }
                propDlg.setTitle(dlgTitle);
            }

            // Browse only: show the close button instead of cancel
            propDlg.setCloseButtonVisible(true);
            propDlg.setCancelButtonVisible(false);
            propDlg.setEditable(false);
            propDlg.setResizable(true);

            propDlg.setVisible(true);
            propDlg.setMetadataObject(null);
        } catch (MdException e) {
            MessageUtil.displayMetadataExceptionMessage(e, "");
        } catch (RemoteException re) {
            Workspace.getDefaultLogger().error("", re);
        }
    }

    /**
     * This is true only for a Transformation whose role is "InformationMap", ignoring case, and
     * only when no condition handler was supplied.
     */
    private boolean isEditingInformationMapInSMC() {
        if (m_resource instanceof Transformation) {
            Transformation transform = (Transformation)m_resource;
            try {              
                if (transform.getTransformRole()==null || (!transform.getTransformRole().equalsIgnoreCase("InformationMap")) || m_permconditionHandler != null) {
                    return false;
                } else {
                    return true;
                }
            } catch (RemoteException e) {
                Workspace.handleRemoteException(e);
                return false;
            }
        } else
            return false;

    }

    /**
     * Rebuilds the permissions table for the first selected identity and enables the buttons that
     * fit the selection and edit mode.
     */
    protected class IdentitySlctListener implements ListSelectionListener {
        public void valueChanged(final ListSelectionEvent e) {

            ListSelectionModel lsm = (ListSelectionModel)e.getSource();

            if (lsm.isSelectionEmpty()) {
                // no rows are selected
                m_btnIdentityProperties.setEnabled(false);
                m_btnRmvIdentities.setEnabled(false);
                m_btnPermCondition.setEnabled(false);
            } else {
                int firstRowSelected = m_identityList.getSelectedIndex();
                // This guards against a selected index that is past the end of a list that has
                // just been rebuilt.
                if (firstRowSelected < m_identityListModel.getSize()) {
                    IdentityInfo info = (IdentityInfo)m_identityListModel.getElementAt(firstRowSelected);
                    // retrieve hash map of permissions for this identity
                    Map authMap = getAuthorizationsMap(info);
                    // display the permission name and permission status
                    ISecAdminPermissionsTableModel model;
                    // A role on an ApplicationAction gets a model with only the Execute
                    // permission.
                    if (m_resource instanceof ApplicationAction && info.isRole()) {
                        model = new RoleActionPermissionsTableModel(new String[]{"Execute"}, m_resource, authMap, MdISecAdminPermissionsTab.this);
                    } else {
                        model =
                            new ISecAdminPermissionsTableModel(
                                                               m_displayPermissionNames,
                                                               m_resource,
                                                               authMap,
                                                               MdISecAdminPermissionsTab.this);
                    }

                    // Add a listener for the model so that data changes can be updated appropriately
                    model.addTableModelListener(MdISecAdminPermissionsTab.this);
                    m_permTable.setModel(model);
                    model.setEditable(isEditable());

                    setPermConditonButtonTextAndTooltipText(!info.hasPermissionCondition());
                    updatePermissionTableLabelAndStatus(info);
                }

                // With a single selection in an editable tab, the condition button depends on the
                // table. For an information map it is enabled only when a condition already exists
                // to view. The else branch below is reached for a multiple selection or a
                // non-editable tab, and in the latter case Properties stays enabled for a single
                // selection.
                if ((lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()) && isEditable()) {
                    m_btnIdentityProperties.setEnabled(true);
                    int nSelection = m_identityList.getSelectedIndex();
                    if (nSelection < m_identityListModel.size()) {
                        IdentityInfo slctItem = (IdentityInfo)m_identityListModel.getElementAt(nSelection);
                        setPermConditonButtonTextAndTooltipText(!slctItem.hasPermissionCondition());
                        if (isEditingInformationMapInSMC()) {
                            m_btnPermCondition.setEnabled(slctItem.hasPermissionCondition());
                        } else if (m_permTable.getModel() instanceof ISecAdminPermissionsTableModel) {
                            m_btnPermCondition.setEnabled(((ISecAdminPermissionsTableModel)m_permTable.getModel())
                                    .hasExplicitReadorExplicitSQL_SELECTPermission());
                        } else {
                            Map authMap = getAuthorizationsMap(slctItem);
                            if (authMap.get("Read") == null && authMap.get("Select") == null)
                                m_btnPermCondition.setEnabled(false);
                            else if (authMap.get("Read") != null && authMap.get("Select") != null) {
                                // Bit 0x02, the explicit grant bit, on either Read or Select
                                // enables the condition button.
                                int authCode1 = ((Integer)authMap.get("Read")).intValue();
                                int authCode2 = ((Integer)authMap.get("Select")).intValue();
                                m_btnPermCondition
                                        .setEnabled(((authCode1 & 0x02) != 0) || ((authCode2 & 0x02) != 0));
                            } else if (authMap.get("Select") != null) {
                                int authCode2 = ((Integer)authMap.get("Select")).intValue();
                                m_btnPermCondition.setEnabled(((authCode2 & 0x02) != 0));
                            } else if (authMap.get("Read") != null) {
                                int authCode1 = ((Integer)authMap.get("Read")).intValue();
                                m_btnPermCondition.setEnabled(((authCode1 & 0x02) != 0));
                            }

                        }
                    }
                } else { // Disable identity properties button as multiple identities
                         // are selected

                    m_btnIdentityProperties.setEnabled(lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex());

                    m_btnPermCondition.setEnabled(false);
                }
                if (isEditable())
                    m_btnRmvIdentities.setEnabled(true);
            }
        }
    }

    /**
     * Returns a map of authorization name and value pairs.
     * 
     * @param info
     * @return Map authMap - a map of authorization name value pairs
     */
    protected Map getAuthorizationsMap(IdentityInfo info) {
        // The query covers a single identity, given as a [type, name] row.
        String identity[][] = { { info.getType(), info.getName()}};
        VariableArray2dOfAnyHolder returnAuthorizations = new VariableArray2dOfAnyHolder();
        String permSpec = "";
        // Roles are asked for Execute only. ApplicationAction resources are asked for the three
        // metadata permissions, and this also replaces m_displayPermissionNames. Otherwise the
        // display names are joined by commas, so {"Read","Write"} gives "Read,Write".
        if (info.getType().equalsIgnoreCase("Role")) {
            permSpec = "Execute";
        } else if (m_resource instanceof ApplicationAction) {
            permSpec = "ReadMetadata, WriteMetadata, CheckInMetadata";
            m_displayPermissionNames = new String[] {"ReadMetadata", "WriteMetadata", "CheckInMetadata"};
        } else if (m_displayPermissionNames != null && m_displayPermissionNames.length > 0) {
            StringBuffer permissionSpecBuf = new StringBuffer();
            permissionSpecBuf.append(m_displayPermissionNames[0]);
            for (int i = 1; i < m_displayPermissionNames.length; i++) {
                permissionSpecBuf.append(",").append(m_displayPermissionNames[i]);
            }
            permSpec = permissionSpecBuf.toString();
        }

        Map authMap;
        // retrieve the authorizations of the identity on the selected object
        try {
            if (m_transactionContext != null) {
                m_isecAdmin.GetAuthorizationsOnObj(
                                                   m_transactionContext,
                                                   m_uri,
                                                   0,
                                                   identity,
                                                   permSpec,
                                                   returnAuthorizations);
            }
        } catch (SECAD_INVALID_TC_HANDLE e) {
            String errorMsg = bundle.getString("MdIsecAdminPermissionsTab.InvalidTC.Error.txt");
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            // After a failure the error is shown and the query is retried once with an empty
            // permission spec.
            String errorMsg;
            if (e.getMessage() != null && e.getMessage().length() != 0) {
                errorMsg = e.getMessage();
            } else {
                errorMsg =
                    bundle.messageString("MdIsecAdminPermissionsTab.GetAuthorization.Error.txt", permSpec);
            }
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            // Try fetching authorization again without the permission spec
            try {

                m_isecAdmin.GetAuthorizationsOnObj(
                                                   m_transactionContext,
                                                   m_uri,
                                                   0,
                                                   identity,
                                                   "",
                                                   returnAuthorizations);
            } catch (SECAD_INVALID_TC_HANDLE e1) {
                String errorMsg1 = bundle.getString("MdIsecAdminPermissionsTab.InvalidTC.Error.txt");
                MessageUtil.displayMessage(errorMsg1, JOptionPane.ERROR_MESSAGE);
            } catch (Exception e1) {
                String errorMsg1;
                if (e1.getMessage() != null && e1.getMessage().length() != 0) {
                    errorMsg1 = e1.getMessage();
                } else {
                    errorMsg1 =
                        bundle.messageString("MdIsecAdminPermissionsTab.GetAuthorization.Error.txt", "");
                }
                MessageUtil.displayMessage(errorMsg1, JOptionPane.ERROR_MESSAGE);

            }
        }
        // set Authorizations
        Any[][] authorizations = returnAuthorizations.value;

        // Each returned row holds the authorization code in [2], the permission name in [3] and
        // the condition in [4]. A null result gives an empty map, so this method never returns
        // null.
        if (authorizations != null) {
            // iterate through authorizations and collect the permission name
            // and permission status
            authMap = new HashMap(authorizations.length);
            for (int j = 0; j < authorizations.length; j++) {
                // retrieve the Read/Select permission condition for the selected identity and
                // store it in the IdentityInfo
                String permName = authorizations[j][3].extract_string();
                // A blank condition leaves any condition already stored in the IdentityInfo
                // unchanged.
                if (permName.equalsIgnoreCase("Read") || permName.equalsIgnoreCase("Select")) {
                    String condition = authorizations[j][4].extract_string();
                    if (condition != null && condition.trim().length() > 0)
                        info.setPermCondition(authorizations[j][4].extract_string());
                }

                // If a permission name appears twice, the later row wins.
                authMap.put(permName, new Integer(authorizations[j][2].extract_long()));
            }
        } else {
            authMap = new HashMap(0);
        }
        return authMap;
    }

    private void setPermConditonButtonTextAndTooltipText(boolean addCondition) {
        // True selects the add text. False selects the view text for information maps, the
        // handler's edit label, or the default edit text.
        if (addCondition) {
            if (m_permconditionHandler != null) {
                String sourceString = m_permconditionHandler.getAddConditionButtonLabelText();
                MnemonicModel.setButtonTextAndMnemonic(m_btnPermCondition, sourceString);
                m_btnPermCondition.setToolTipText(Util.getDisplayLabel(sourceString));
            } else {
                MnemonicModel.setButtonTextAndMnemonic(
                                                       m_btnPermCondition,
                                                       bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Add.Condition.txt"));
                m_btnPermCondition.setToolTipText(bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Add.Condition.tooltip.txt"));
            }
        } else {
            if (isEditingInformationMapInSMC()) {
                MnemonicModel.setButtonTextAndMnemonic(
                                                       m_btnPermCondition,
                                                       bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.View.Condition.txt"));
                m_btnPermCondition.setToolTipText(bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.View.Condition.tooltip.txt"));
            } else if (m_permconditionHandler != null) {
                String sourceString = m_permconditionHandler.getEditConditionButtonLabelText();
                MnemonicModel.setButtonTextAndMnemonic(m_btnPermCondition, sourceString);
                m_btnPermCondition.setToolTipText(Util.getDisplayLabel(sourceString));
            } else {
                MnemonicModel.setButtonTextAndMnemonic(
                                                       m_btnPermCondition,
                                                       bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Edit.Condition.txt"));
                m_btnPermCondition.setToolTipText(bundle.getString("MdRsrcSecurityTab.m_btnPermCondition.Edit.Condition.tooltip.txt"));
            }

            // The edit or view label may have a different width, so the tab is laid out again.
            validate();
            invalidate();
            repaint();
        }
    }

    /**
     * Reacts to permission edits in the table for the single selected identity. It warns about
     * conditions that lost their explicit grant and about direct identities left without
     * permissions.
     */
    public void tableChanged(TableModelEvent e) {
        m_permTable.repaint();
        // If grant permissions have changed, and a permission
        // condition exists for this identity, then display
        // a message asking if the user would like to remove
        // permission condition

        int[] selections = m_identityList.getSelectedIndices();

        // nothing selected, there's nothing to do
        if (selections.length == 0) {
            m_btnPermCondition.setEnabled(false);
            return;
        }

        // only handle a single selection
        if (selections.length > 1) {
            m_btnPermCondition.setEnabled(false);
            return;
        }

        IdentityInfo slctItem = (IdentityInfo)m_identityListModel.getElementAt(selections[0]);
        setPermConditonButtonTextAndTooltipText(!slctItem.hasPermissionCondition());

        // The cast holds because this listener is only added to ISecAdminPermissionsTableModel
        // instances.
        boolean canApplyCondition = ((ISecAdminPermissionsTableModel)m_permTable.getModel()).hasExplicitReadorExplicitSQL_SELECTPermission();
        // A condition needs an explicit Read or Select grant. When the last such grant is gone,
        // the user chooses between restoring a grant and dropping the condition.
        if (slctItem.hasPermissionCondition() && m_btnPermCondition.isEnabled() && !canApplyCondition) {
            // Tell the user that an explicit Read or Select grant is needed for the condition.
            String errMsg = bundle.getString("MdRsrcSecurityTab.PermissionCondition.Warning.txt");
            int resp = MessageUtil.displayMessage(errMsg, JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);

            // For a response of 1, the selected table row is turned back into an explicit
            // overriding grant. Any other response clears the condition locally only. No server
            // call is made here.
            if (resp == 1) {
                // override with an explicit grant
                int selIndex = m_permTable.getSelectedRow();
                // Without a selected table row, no grant is restored.
                if (selIndex != -1) {
                    PermissionDisplayCtrl pdc = (PermissionDisplayCtrl)m_permTable.getModel().getValueAt(selIndex, 1);
                    pdc.setOverride(true);
                    pdc.setTrueStatus(true);
                    m_permTable.getModel().setValueAt(pdc, selIndex, 1);
                }
                m_permTable.repaint();
            } else {
                // reset permission condition
                slctItem.setPermCondition("");
                setPermConditonButtonTextAndTooltipText(true);
            }
        }

        //Status box warning for direct appointments
        boolean hasExplicitOrACTPermissions =
            ((ISecAdminPermissionsTableModel)m_permTable.getModel()).hasExplicitOrACTPermissions();
        // A direct identity, with no "I" in its origin, that has no explicit or ACT permissions
        // left triggers a warning that it will be removed.
        if (!(slctItem.getIdentityOrigin().contains("I")) && !(hasExplicitOrACTPermissions)) {
            String warningMsg =
                bundle.formatString("MdRsrcSecurityTab.IdentityWillBeRemoved.Warning.txt",
                        slctItem.getDisplayName(), slctItem.getDisplayName());
            MessageUtil.displayMessage(warningMsg);
        }

        // enable or disable the permission condition button
        if (isEditingInformationMapInSMC() && !slctItem.hasPermissionCondition()) {
            // For an information map with no condition there is nothing to view, so the button
            // stays off.
            m_btnPermCondition.setEnabled(false);
        } else {
            m_btnPermCondition.setEnabled(((ISecAdminPermissionsTableModel)m_permTable.getModel()).hasExplicitReadorExplicitSQL_SELECTPermission());
        }
    }

    /**
     * This is called from the property dialog when the Cancel button is pushed. If a transaction was started by this
     * tab, it is aborted and the security admin connection is released.
     */
    public void onParentCancel() {
        if (m_showRegularPanel == false) {
            return;
        }
        // A later creation event must not commit a cancelled transaction.
        m_okButtonPressed = false;
        if (m_isNewObject) {
            // cleanup MdObjectFactoryListener
            try {
                Workspace.getMdFactory().removeMdObjectFactoryListener(this);
            } catch (RemoteException e2) {
                Workspace.handleRemoteException(e2);
            }
        }

        // A non-editable tab never started a transaction, and it leaves the admin connection open.
        if (isEditable() == false) {
            super.onParentCancel();
            return;
        }

        // Only the tab that began the transaction ends it, so tabs that reused a shared context
        // leave it alone.
        if (iStartedThisTransaction) {
            // The local m_transactionContext declared below hides the field. The finally block
            // clears only the local, while the map entry is removed either way.
            try {
                //we retrieve the transaction context from the global hash map and pass
                // it to close the transaction.
                String m_transactionContext = (String)m_sTransactionMap.get(m_resourceID);
                // Unless the transaction context is null, end the transaction and abort the changes.
                if (m_transactionContext != null) {
                    // The flag 2 ends the transaction without committing the changes.
                    m_isecAdmin.EndTransactionContext(
                                                      m_transactionContext,
                                                      "",
                                                      2);
                }

            } catch (SECAD_INVALID_TC_HANDLE e) {
                String errorMsg = bundle.getString("MdIsecAdminPermissionsTab.InvalidTC.Error.txt");
                MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                String errorMsg;
                if (e.getMessage() != null && e.getMessage().length() != 0) {
                    errorMsg = e.getMessage();
                } else {
                    errorMsg = bundle.getString("MdIsecAdminPermissionsTab.EndTransaction.Error.txt");
                }
                MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            } finally {
                // The map entry is dropped even when ending the transaction failed, so the next
                // tab on this resource begins a fresh context instead of reusing this one.
                m_sTransactionMap.remove(m_resourceID);
                m_transactionContext = null;
            }
        }
        // The admin connection is closed whether or not this tab owned the transaction.
        try {
            // release the security admin handle
            MdAuthorizationTabFactory.closeISecAdminConnection(m_isecAdmin);
        } catch (RemoteException re) {
            Workspace.getDefaultLogger().error("", re);
        } catch (MdException e1) {
            MessageUtil.displayMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);
        }

        super.onParentCancel();
        return;
    }

    /**
     * This method is called from the property dialog when the OK button is pushed. If a transaction was started by
     * this tab, it is committed and the security admin connection is released. For new objects the transaction is
     * committed once the object has been created.
     */
    public void onParentOK() {
        // This commits the transaction if this tab started it, then releases the admin connection.
        if (m_showRegularPanel == false) {
            return;
        }
        m_okButtonPressed = true;
        // If this is a new object, then don't close the transaction until
        // MdObjectsCreated has been called, so that the authorizations can be
        // bound to the new object.
        if (m_isNewObject) {
            // For a new object the transaction stays open and the admin connection is not closed
            // here. MdObjectsCreated commits the transaction against the new ID once the object
            // exists, and it also releases the connection.
            return;
        }
        // If the prop. dialog is not editable, then don't close the transaction;
        // allow prop. dialog to close.
        if (this.isEditable() == false) {
            super.onParentOK();
            return;
        }

        // A tab that reused another tab's context does not commit it.
        if (iStartedThisTransaction) {

            try {
                //we retrieve the transaction context from the global hash map and pass
                // it to close the transaction.
                m_transactionContext = (String)m_sTransactionMap.get(m_resourceID);
                // Unless the transaction context is null, end the transaction and commit the changes.
                if (m_transactionContext != null) {
                    // The flag 1 ends the transaction and commits all authorizations set during
                    // the dialog.
                    m_isecAdmin.EndTransactionContext(
                                                      m_transactionContext,
                                                      "",
                                                      1);
                }
            } catch (SECAD_INVALID_TC_HANDLE e) {
                String errorMsg = bundle.getString("MdIsecAdminPermissionsTab.InvalidTC.Error.txt");
                MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                String errorMsg;
                if (e.getMessage() != null && e.getMessage().length() != 0) {
                    errorMsg = e.getMessage();
                } else {
                    errorMsg = bundle.getString("MdIsecAdminPermissionsTab.EndTransaction.Error.txt");
                }
                MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            } finally {
                m_sTransactionMap.remove(m_resourceID);
                m_transactionContext = null;
            }
        }
        // This is reached for editable, existing objects whether or not this tab owned the
        // transaction.
        try {
            MdAuthorizationTabFactory.closeISecAdminConnection(m_isecAdmin);
        } catch (RemoteException e1) {
            MessageUtil.displayMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);
        } catch (MdException e1) {
            MessageUtil.displayMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
        super.onParentOK();
        return;
    }

    /**
     * Holds an access control template together with one of its entries. Both fields are public
     * and may be null.
     */
    protected class ACT_ACE_Pair {

        public ACT_ACE_Pair() {
            super();
        }

        public ACT_ACE_Pair(AccessControlTemplate act, AccessControlEntry ace) {
            super();
            m_act = act;
            m_ace = ace;

        }

        public AccessControlTemplate m_act = null;
        public AccessControlEntry m_ace = null;
    }

    /**
     * This method is called when the m_permTable grants a permission to the identity selected in the list
     */
    public void grantPermission(String name) {
        // The type codes are "G" for grant, "D" for deny and "R" for remove.
        setAuthorization(name, "G");
    }

    /**
     * This method is called when the permission in the m_permTable is denied
     */
    public void denyPermission(String name) {
        setAuthorization(name, "D");
    }

    /**
     * This method is called when the permission in the m_permTable is removed
     */
    public void removePermission(String name) {
        // After a removal the table is rebuilt, so any inherited or ACT-contributed value shows
        // again.
        setAuthorization(name, "R");
        // This assumes an identity is selected, because the table only shows permissions for a
        // selection.
        int firstRowSelected = m_identityList.getSelectedIndex();
        IdentityInfo info = (IdentityInfo)m_identityListModel.getElementAt(firstRowSelected);
        displayPermissionsForIdentity(info);
    }

    /**
     * This method is used to set authorization values for either a granted, denied or removed permissions
     * 
     * @param permName
     * @param type
     *            - Either a grant, deny or remove
     */
    private void setAuthorization(String permName, String type) {
        // The change applies to the first selected identity.
        int firstRowSelected = m_identityList.getSelectedIndex();
        IdentityInfo info = (IdentityInfo)m_identityListModel.getElementAt(firstRowSelected);
        setAuthorization(info, permName, type);
    }

    /**
     * 
     * This method is used to set authorization values for either a granted, denied or removed permissions for a
     * particular identity
     * 
     * @param idInfo
     * @param permName
     * @param type
     *            - Either a grant, deny or remove
     */
    protected void setAuthorization(IdentityInfo idInfo, String permName, String type) {
        // calls the setAuthorization method with an empty condition
        setAuthorization(idInfo, permName, type, "");
    }

    /**
     * 
     * This method is used to set authorization values for either a granted, denied or removed permissions for a
     * particular identity
     * 
     * @param idInfo
     * @param permName
     * @param type
     *            - Either a grant, deny or remove
     * @param condition -
     *            permission condition used for permissions
     */
    protected void setAuthorization(IdentityInfo idInfo, String permName, String type, String condition) {

        // Each row is [identity type, identity name, authorization type, permission name,
        // condition]. An empty condition sends no condition.
        String authorizations[][] =
            {{
              idInfo.getType(),
              idInfo.getName(),
              type, // authorization type
              permName, // permission spec
              condition // permission condition
                  }};

        try {
            // With no transaction context the server is skipped, but the tab is still marked as
            // changed.
            if (m_transactionContext != null) {
                m_isecAdmin.SetAuthorizationsOnObj(m_transactionContext, m_uri, 0, authorizations);
            }
            // If the WriteMetadata permission changed, redisplay the permissions of the identity
            if (permName.equalsIgnoreCase("WriteMetadata")) {
                // A WriteMetadata change rebuilds the table model for the identity.
                displayPermissionsForIdentity(idInfo);
            }
        } catch (SECAD_INVALID_TC_HANDLE e) {
            String errorMsg = bundle.getString("MdIsecAdminPermissionsTab.InvalidTC.Error.txt");
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            // A failed call returns without marking the tab as changed.
            return;
        } catch (Exception e) {
            String errorMsg;
            if (e.getMessage() != null && e.getMessage().length() != 0) {
                errorMsg = e.getMessage();
            } else {
                errorMsg =
                    bundle.getString("MdIsecAdminPermissionsTab.SetAuthorization.Error.txt");
            }
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // set changed to true
        setDataChanged(true);
    }

    /**
     * Display the permissions for a selected identity
     * 
     * @param info
     */
    protected void displayPermissionsForIdentity(IdentityInfo info) {
        // refresh
        Map authMap = getAuthorizationsMap(info);
        // When no names were given, they are taken from the first identity displayed and then
        // kept. Later identities use the same columns.
        if (m_displayPermissionNames == null || m_displayPermissionNames.length == 0) {
            m_displayPermissionNames = _getPermissionNameArray(authMap);
        }

        ISecAdminPermissionsTableModel model;
        // This mirrors the model choice in IdentitySlctListener, so both paths show the same rows
        // for the same identity.
        if (m_resource instanceof ApplicationAction && info.isRole()) {
            model = new RoleActionPermissionsTableModel(new String[]{"Execute"}, m_resource, authMap, this);
        } else if (m_resource instanceof ApplicationAction) {
            String[] perms = {"ReadMetadata", "WriteMetadata", "CheckInMetadata"};
            model = new ISecAdminPermissionsTableModel(perms, m_resource, authMap, this);
        } else {
            model = new ISecAdminPermissionsTableModel(m_displayPermissionNames, m_resource, authMap, this);
        }

        // Add a listener for the model so that data changes can be updated appropriately
        model.addTableModelListener(this);
        m_permTable.setModel(model);
        setPermConditonButtonTextAndTooltipText(!info.hasPermissionCondition());
        // update grid label and editability
        updatePermissionTableLabelAndStatus(info);
    }

    /**
     * Sets the table label for the identity and enables or disables the table for it.
     */
    protected void updatePermissionTableLabelAndStatus(IdentityInfo info) {
        // The type text stays empty for identities that are neither Person nor IdentityGroup.
        String idType = "";
        String labelText = "";
        if (info.getType().equalsIgnoreCase("Person")) {
            idType = bundle.getString("MdISecAdminPermissionsTab.m_permLabel.user.authtab.txt");
        } else if (info.getType().equalsIgnoreCase("IdentityGroup")) {
            idType = bundle.getString("MdISecAdminPermissionsTab.m_permLabel.group.authtab.txt");
        }

        // The administrator note appears only when the resource itself is an Identity.
        if ((m_resource instanceof Identity) && info.isUnrestricted() == false && info.isUserAdmin()) {
            labelText =
                "<html> "
                        + bundle.getString("MdISecAdminPermissionsTab.m_permLabel.authtab.txt")
                        + " <B> ("
                        + bundle.formatString(
                                              "MdISecAdminPermissionsTab.m_permLabel.admin.authtab.txt",
                                              new String[] {idType, info.getDisplayName()}) + ")</B> </html>";
            m_permTable.setEnabled(isEditable());
        } else if (info.isUnrestricted()) {
            labelText =
                "<html> "
                        + bundle.getString("MdISecAdminPermissionsTab.m_permLabel.authtab.txt")
                        + " <B> ("
                        + bundle.formatString(
                                              "MdISecAdminPermissionsTab.m_permLabel.unrestricted.authtab.txt",
                                              new String[] {idType, info.getDisplayName()}) + ")</B> </html>";
            // The table of an unrestricted identity is never editable, even in edit mode.
            m_permTable.setEnabled(false);
        } else {
            labelText = bundle.getString("MdISecAdminPermissionsTab.m_permLabel.authtab.txt");
            m_permTable.setEnabled(isEditable());
        }
        m_permLabel.setText(labelText);
    }

    /**
     * This method is used to find out if the principal(s) have permissions contributed by an ACT.
     * 
     * @param identityArray
     * @return boolean
     */
    private boolean haveACTPermissions(IdentityInfo[] identityArray, Any[][] authorizations) {
        int l = authorizations.length;
        for (int j = 0; j < l; j++) {
            // Retrieve the authCode for this permission
            int authcode = authorizations[j][2].extract_long();
            // A row counts as ACT-contributed when either bit of mask 0xc is set. Code 0x0A has
            // 0x08 set and matches, while 0x03 does not. The rows come from one query for all
            // selected identities, so a single match blocks the whole removal.
            if ((authcode & 0xc) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Retrieves all authorizations of the given principals on the resource.
     * 
     * @param identityArray
     * @return the authorizations, or an empty array on failure
     */
    private Any[][] getAuthorizations(IdentityInfo[] identityArray) {

        VariableArray2dOfAnyHolder returnAuthorizations = new VariableArray2dOfAnyHolder();
        Any[][] authorizations;
        // Each query row is [type, name]. String.valueOf turns a missing value into the text
        // "null".
        String[][] identities = new String[identityArray.length][2];

        for (int i = 0; i < identityArray.length; i++) {
            identities[i][0] = String.valueOf(identityArray[i].getType());
            identities[i][1] = String.valueOf(identityArray[i].getName());
        }

        // retrieve the authorizations of the identities on the selected object
        try {
            if (m_transactionContext != null) {

                m_isecAdmin.GetAuthorizationsOnObj(
                                                   m_transactionContext,
                                                   m_uri,
                                                   0,
                                                   identities,
                                                   /* permSpec */"",
                                                   returnAuthorizations);
            }
        } catch (SECAD_INVALID_TC_HANDLE e) {
            String errorMsg = bundle.getString("MdIsecAdminPermissionsTab.InvalidTC.Error.txt");
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            return (new Any[0][0]);
        } catch (Exception e) {
            String errorMsg;
            if (e.getMessage() != null && e.getMessage().length() != 0) {
                errorMsg = e.getMessage();
            } else {
                errorMsg = bundle.getString("MdIsecAdminPermissionsTab.GetAuthorization.Error.txt");
            }
            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
            return (new Any[0][0]);
        }

        // Any failure above returns an empty array. This value is returned as the server filled
        // it.
        authorizations = returnAuthorizations.value;
        if (authorizations == null) {
            return (new Any[0][0]);
        }
        return authorizations;

    }

    /**
     * Returns the first Person or IdentityGroup in the repository whose Name equals identityName,
     * or null if none does. Every type other than "Person" is searched as an IdentityGroup.
     */
    private static Identity getIdentity(IOMI omiConnection, String strReposId, String identityType, String identityName)
            throws MdException, RemoteException {
        // The name is placed inside single quotes in the search expression exactly as given.
        String identityOptions = "<XMLSELECT search=\"@Name = '" + identityName + "'\"/>";
        List identities;

        int flags = 268444040;

        if (identityType.equalsIgnoreCase("Person")) {
            identities =
                Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
                                                                               Workspace.getMdFactory().getStore(),
                                                                               strReposId,
                                                                               "Person",
                                                                               flags,
                                                                               identityOptions,
                                                                               false);
        } else {
            identities =
                Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
                                                                               Workspace.getMdFactory().getStore(),
                                                                               strReposId,
                                                                               "IdentityGroup",
                                                                               flags,
                                                                               identityOptions,
                                                                               false);
        }
        // Only the first match is used when several identities share the name.
        if (identities.size() > 0) {
            return (Identity)identities.get(0);
        } else {
            return null;
        }
    }

    /**
     * Only the first repository of type FOUNDATION is searched. The loop stops there whether or
     * not the identity was found, and null means not found.
     */
    public static Identity getIdentity(IOMI omiConnection, String identityType, String identityName)
            throws MdException, RemoteException {
        Repository[] allRepositoriesArray = getRepositories();
        Identity identity = null;

        for (int i = 0; i < allRepositoriesArray.length; i++) {
            if (allRepositoriesArray[i].getType().equalsIgnoreCase("FOUNDATION")) {
                identity =
                    getIdentity(
                                          Workspace.getWorkspace().getCMRHandle(),
                                          allRepositoriesArray[i].getFQID(),
                                          identityType,
                                          identityName);

                if (identity != null) {
                    return identity;
                } else {
                    break; // value not found
                }
            }
        }

        return identity;
    }

    /**
     * Returns an empty array after showing the error message when the repositories cannot be read.
     */
    public static Repository[] getRepositories() {
        //The return value -all repositories
        Repository[] allRepositoriesArray = new Repository[0];

        try {
            allRepositoriesArray = Repository.getRepositories(Workspace.getWorkspace().getCMRHandle());
        } catch (Exception e) {
            MessageUtil.displayMessage(e.getMessage());
        }
        return allRepositoriesArray;
    }

    // MdObjectFactoryListener methods
    /**
     * Whenever an object is created within the repository to which this view points the viewer will be notified.
     * 
     * @param evt
     *            An MdEvent instance describing the Event that occurred.
     */
    public void MdObjectCreated(MdEvent evt, String sID) {
    }

    /**
     * Whenever an object is deleted within the repository to which this view points the viewer will be notified.
     * 
     * @param e
     *            An MdEvent instance describing the Event that occurred.
     */
    public void MdObjectDeleted(MdEvent e, String id) {
    }

    /**
     * New objects have been placed in the object store; once the new resource is found, the pending transaction is
     * committed against it.
     * 
     * @param evt
     *            An MdEvent instance describing the Event that occurred.
     */
    public void MdObjectsCreated(MdEvent evt, List ids) {
        // Commits the pending transaction of a new object once the stored object appears, then
        // releases the connection and this listener.
        if (m_showRegularPanel == false) {
            return;
        }
        if (m_isNewObject && m_okButtonPressed) {
            // Nothing is committed unless a context is still pending for this resource. A
            // cancelled or already committed dialog has removed the entry.
            if (m_sTransactionMap.get(m_resourceID) == null) {
                return;
            }

            for (int i = 0; i < ids.size(); i++) {
                try {
                    CMetadata newMeta = Workspace.getMdFactory().getStore().getObject((String)ids.get(i));
                    // The first created object whose metadata type equals the resource's type is
                    // taken as the new resource. Other created objects in the same event are
                    // skipped.
                    if (newMeta.getCMetadataType().equalsIgnoreCase(m_resource.getCMetadataType())) {
                        //once the object has been created, we get the new id and call EndTransaction.
                        m_uri = "OMSOBJ" + ":" + m_resource.getCMetadataType() + "/" + (String)ids.get(i);
                        try {
                            // The remove call both fetches the pending context and drops it from
                            // the shared map. The flag 1 matches the commit used in onParentOK.
                            m_isecAdmin.EndTransactionContext(
                                                              (String)m_sTransactionMap.remove(m_resourceID),
                                                              m_uri,
                                                              1);
                        } catch (SECAD_INVALID_TC_HANDLE e) {
                            String errorMsg = bundle.getString("MdIsecAdminPermissionsTab.InvalidTC.Error.txt");
                            MessageUtil.displayMessage(errorMsg, JOptionPane.ERROR_MESSAGE);
                        } catch (Exception e) {
                            MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
                        } finally {
                            // remove the name value pair from the map
                            m_sTransactionMap.remove(m_resourceID);
                        }
                        // The admin connection is closed and this listener is deregistered only
                        // when a matching object was found. Otherwise both stay active for the
                        // next creation event.
                        try {
                            MdAuthorizationTabFactory.closeISecAdminConnection(m_isecAdmin);
                            Workspace.getMdFactory().removeMdObjectFactoryListener(this);
                        } catch (RemoteException e1) {
                            MessageUtil.displayMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);
                        } catch (MdException e1) {
                            MessageUtil.displayMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);
                        }
                        break;
                    }

                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    protected void setShowAdvancedButton(boolean show) {
        m_btnAdvanced.setVisible(show);
    }

    /**
     * Determines whether the connected principal is an administrator or unrestricted user, for whom the advanced
     * button is shown.
     * 
     * @return true if the advanced button should be visible
     */
    private boolean showAdvancedButton() {
        // Any failure returns false and hides the button, including a missing ISecurity handle.
        VariableArray2dOfStringHolder returnInfo = new VariableArray2dOfStringHolder();
        String[][] parms = new String[0][];
        try {
            m_ISecurity.GetInfo("GetIdentityInfo", "", parms, returnInfo);
            for (int i = 0; i < returnInfo.value.length; i++) {
                if ((returnInfo.value[i][0].trim()).equalsIgnoreCase("UserClass")) {
                    String userClasses = returnInfo.value[i][1].trim();
                    // Class names are matched as substrings of the UserClass value.
                    if (userClasses.indexOf("Administrator") != -1 || userClasses.indexOf("Unrestricted") != -1) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // ComponentListener methods
    public void componentHidden(ComponentEvent arg0) {
    }

    public void componentMoved(ComponentEvent arg0) {
    }

    public void componentResized(ComponentEvent arg0) {
    }

    public void componentShown(ComponentEvent arg0) {
        // Only ACT tabs register for this event. They reload so that changes made elsewhere show
        // up.
        _updateVisuals();
    }

    /**
     * A function to determine if the Select permission is among the displayed permissions.
     */
    private boolean isDisplaySQL_SELECTPermission() {
        for (int j = 0; j < m_displayPermissionNames.length; j++) {
            if (m_displayPermissionNames[j] != null && m_displayPermissionNames[j].equalsIgnoreCase("Select")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if the permission is authorized for the resource
     * 
     * @param permissionName
     * @return Returns if the connected identity is authorized for a particular permission.
     */
    protected boolean isAuthorized(String permissionName) {

        // if the object is new, then return true as we can grant/deny permissions
        if (m_isNewObject == true)
            return true;

        // New objects return true before this point, because permissions can always be set before
        // the first save.
        String uri;
        try {
            uri = "OMSOBJ" + ":" + m_resource.getCMetadataType() + "/" + m_resource.getFQID();
        } catch (RemoteException e1) {
            Workspace.handleRemoteException(e1);
            return false;
        }
        StringHolder permissionCondition = new StringHolder();
        BooleanHolder authorized = new BooleanHolder();
        try {
            // An empty credential handle is passed. Any of the caught security errors is treated
            // as not authorized.
            m_ISecurity.IsAuthorized("", /*ResourceURI*/uri, permissionName, permissionCondition, authorized);
            if (authorized.value == false)
                return false;
            else
                return true;
        } catch (NotTrustedUser e) {
            e.printStackTrace();
            return false;
        } catch (InvalidCredHandle e) {
            e.printStackTrace();
            return false;
        } catch (InvalidResourceSpec e) {
            e.printStackTrace();
            return false;
        } catch (GenericError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Switches this tab between browse and edit mode.
     * 
     * @param browseMode
     */
    public void setBrowseMode(boolean browseMode) {

        // This touches buttons that exist only for the regular panel. Unlike setEditable, it does
        // not consult isEditDisabled.
        super.setEditable(!browseMode);
        m_btnModACTs.setEnabled(true);
        m_btnAddIdentities.setEnabled(!browseMode);
        m_btnRmvIdentities.setEnabled(!browseMode);
        m_btnPermCondition.setEnabled(!browseMode);
        m_btnAdvanced.setEnabled(!browseMode);
        m_permTable.setEnabled(!browseMode);

    }

    /**
     * Gets the title for this tab
     * 
     * @return Returns the title for this tab
     */
    public String getTitle() {
        return getName();
    }

    /**
     * Returns the identity information of the connected user, or null if it cannot be determined. Also records
     * whether the connected user is unrestricted.
     */
    public static IdentityInfo getConnectedIdentity(ISecurity_1_1 iSecurity) {
        // Besides returning the identity, this updates the static m_isUnrestrictedUser. The flag
        // keeps its previous value when no UserClass row comes back.
        VariableArray2dOfStringHolder returnInfo = new VariableArray2dOfStringHolder();
        String[][] parms = new String[0][];
        String identityName = null;
        String identityType = null;
        String identityUserClasses = null;
        // determine the name, type and user classes of the current user

        try {
            iSecurity.GetInfo("GetIdentityInfo", "", parms, returnInfo);
            for (int i = 0; i < returnInfo.value.length; i++) {
                if ((returnInfo.value[i][0].trim()).equalsIgnoreCase("IdentityName")) {
                    identityName = returnInfo.value[i][1].trim();
                } else if ((returnInfo.value[i][0].trim()).equalsIgnoreCase("IdentityType")) {
                    identityType = returnInfo.value[i][1].trim();
                } else if ((returnInfo.value[i][0].trim()).equalsIgnoreCase("UserClass")) {
                    identityUserClasses = returnInfo.value[i][1].trim();
                    if (identityUserClasses.indexOf("Unrestricted") != -1)
                        m_isUnrestrictedUser = true;
                    else
                        m_isUnrestrictedUser = false;
                }
            }
        } catch (Exception e) {
            MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
        // The result is null unless both name and type were reported. Display name, ID and origin
        // are left empty.
        if (identityName == null || identityType == null)
            return null;
        else
            return (new IdentityInfo(
                                     identityName,
                                     identityType,
                                     /*displayName*/"",
                                     /*id*/"",
                                     /*idOrigin*/"",
                                     identityUserClasses));
    }

    /**
     * True only if the ID matches a repository of type "Project", ignoring case. A null ID gives
     * false.
     */
    public static boolean isProjectRepository(String reposID) {
        if (reposID == null)
            return false;
        Repository[] allRepositoriesArray = getRepositories();
        for (int i = 0; i < allRepositoriesArray.length; i++) {
            if (allRepositoriesArray[i].getFQID().equalsIgnoreCase(reposID)
                    && allRepositoriesArray[i].getType().equalsIgnoreCase("Project")) {
                return true;
            }
        }
        return false;
    }

    public void disableEdit() {
        // From now on isEditable returns false and setEditable forces false. This call alone does
        // not disable any buttons.
        m_disableEdit = true;
        m_nonEditableLabel.setVisible(true);
    }

    public boolean isEditDisabled() {
        return m_disableEdit;
    }

}
