/*
 * A Swing property tab that shows an identity's logins in an editable table and, for person
 * identities, manages a separate internal account on the server. The constructor stores the
 * identity and the name it has when the tab opens. initialize then builds the table, actions and
 * buttons and asks the server for permissions and any existing internal account, and layoutWidgets
 * decides which internal-account buttons appear. Create, update and delete only change
 * m_internalLoginAccountInfo and set m_hasInternalAccountChanged, while password change and unlock
 * call the server at once. Pending account changes reach the server in doDataExchange(true) for
 * existing objects, or in MdObjectsCreated once a new person has been created.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.console.visuals.ToolTipStrippingJPopupMenu;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IPasswordControl;
import com.ralnoro.meta.SASOMI.IPasswordControlHelper;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Helper;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdEvent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectFactoryListener;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.AddIdentityLoginTableAction;
import com.ralnoro.plugins.common.EditIdentityLoginTableAction;
import com.ralnoro.plugins.common.MetaPanelInterface;
import com.ralnoro.plugins.common.RmvIdentityLoginsTableAction;
import com.ralnoro.plugins.common.model.IdentityLoginsTableModel;
import com.ralnoro.plugins.common.util.AuthorizationUtil;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsPopupMenuRequestListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.omg.CORBA.StringHolder;

/**
 * Implementation of the Identity Login Editor tab.
 */
public class IdentityLoginEditorTab extends WAPropertyTab implements MetaPanelInterface,
        ListSelectionListener, WsPopupMenuRequestListener, MdObjectFactoryListener {

    /**
     * The is required because this class extends the Serializable interface.
     */
    private static final long serialVersionUID = 1L;

    protected GridBagLayout m_gridBagLayout = new GridBagLayout();

    protected JButton m_newLoginButton;
    protected JButton m_removeLoginButton;
    protected JButton m_modifyLoginButton;

    protected JButton m_createInternalAccountButton;
    protected JButton m_updateInternalAccountButton;
    protected JButton m_deleteInternalAccountButton;
    protected JButton m_unlockInternalAccountButton;
    protected JButton m_changePasswordButton;
    protected JLabel m_internalAccountLabel;
    protected JPanel m_bottomButtonPanel;
    /**
     * Narrowed from the connection's handle in initialize and needed before isEditingMySelf and
     * isUserAdministrator run. It stays null without a handle and is set back to null once closed
     * in onParentCancel or MdObjectsCreated; saveInternalAccountChangesToServer returns early
     * while it is null.
     */
    protected ISecurity_1_1 m_iSecurity = null;
    protected IPasswordControl m_iPasswordControl;
    /**
     * Pending state of the internal account. Null means there is no account or it was deleted in
     * this tab, and the save reads null as "delete on the server". It is set from the server only
     * when an account exists, and replaced when one is created here.
     */
    protected InternalLoginAccountInfo m_internalLoginAccountInfo;
    /**
     * Loaded only when the user has the manage-credentials permission, and handed to the create
     * and update property views.
     */
    protected InternalLoginSitePolicyInfo m_internalLoginSitePolicyInfo;
    protected JPopupMenu m_popupMenu;
    protected MouseListener m_tableMouseListner;
    protected Identity m_metadata = null;
    protected String m_reposid = null;
    protected LoginsJTable m_loginTable = null;
    protected IdentityLoginsTableModel m_tableModel = null;
    protected Action m_addAction;
    protected Action m_modifyAction;
    protected Action m_removeAction;
    protected PluginNavigationInterface m_plugin = null;
    protected Vector m_removedLogins = new Vector();
    /**
     * Set once in initialize; never true for a new object because isEditingMySelf returns false
     * for those.
     */
    protected boolean m_isEditingMyself = false;
    protected boolean m_hasManageCredentialsMetadataPermission = false;
    /**
     * Name captured at construction. For objects already on the server, the internal-account calls
     * use this name instead of getName(), which may have been edited since the tab opened. It
     * stays null if reading the name failed.
     */
    protected String m_oldName = null;
    /**
     * Selectors for updateLoginData: GOTO_SERVER calls refreshModelData(true), USE_CLIENT_CACHE
     * calls refreshModelData(false), and CLIENT_DETERMINED or any other value calls the
     * no-argument form.
     */
    protected final int GOTO_SERVER = 0;
    protected final int USE_CLIENT_CACHE = 1;
    protected final int CLIENT_DETERMINED = 2;
    private static final WAdminResource bundle = new WAdminResource(IdentityLoginEditorTab.class);

    protected static final String INTERNAL_ACCOUNT_LABEL_TXT = bundle.getString("IdentityLoginEditorTab.InternalAccount.Label.txt");
    /**
     * Static, so all tabs share it. It starts empty and each initialize with a connection rewrites
     * it to "@" plus the alias. For user "jdoe" with the fallback alias "saspw", labels and
     * password changes use "jdoe@saspw".
     */
    protected static String INTERNAL_DOMAIN = "";
    /**
     * Whether the server holds an internal account for this person. The save uses it to choose
     * between create, update and delete; it becomes true after a non-null save and false after a
     * server delete.
     */
    protected boolean m_hasInternalAccountOnServer;
    /**
     * Dirty flag for the internal account, set by create, update, delete, unlock and password
     * change. doDataExchange checks it and clears it only after the server save succeeds.
     */
    protected boolean m_hasInternalAccountChanged;
    private JPanel m_bottomPanel;

    /**
     * Class Constructor.
     * 
     * @param identityObj
     *                the identity whose logins are edited
     */
    public IdentityLoginEditorTab(Identity identityObj) {

        // Must come before initialize, which reads m_metadata for the repository id, the table
        // model and the permission checks.
        setMetadataObject(identityObj);

        try {
            m_oldName = identityObj.getName();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // initialize has to run first because layoutWidgets places the buttons and the table it
        // creates and reads the account info it loads.
        initialize();
        layoutWidgets();
    }

    /**
     * @return the current table model
     */
    public IdentityLoginsTableModel getTableModel() {
        return m_tableModel;
    }

    /**
     * Initialize the tab's widgets and the server security interfaces.
     */
    @Override
    protected void initialize() {

        setHelpTopic(bundle.getString("IdentityLoginEditorTab.HelpTopic.txt.notrans"));

        setName(bundle.getString("IdentityLoginEditorTab.Title.txt"));

        m_removedLogins.clear();

        try {
            // The repository id is given a fixed prefix here. If the remote call fails, the
            // exception goes to the workspace handler and m_reposid stays null.
            m_reposid = "A0000001." + m_metadata.getRepositoryID();
        } catch (RemoteException e1) {
            Workspace.handleRemoteException(e1);
        }

        // The model and the table both wrap the same identity, and the three actions below are
        // built on the same pair.
        m_tableModel = new IdentityLoginsTableModel(m_metadata);
        m_loginTable = new LoginsJTable(m_tableModel, m_metadata);

        // Single presses do nothing here. A double-click on a row triggers modify, and a
        // double-click outside any row (rowAtPoint gives -1) clears the selection and triggers
        // add. The same listener is also put on the scroll pane in layoutWidgets. Releases
        // recompute the action states.
        m_tableMouseListner = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {

                if (!isEditable())
                    return;

                // Find out which row was clicked
                int row = m_loginTable.rowAtPoint(e.getPoint());

                if (e.getClickCount() >= 2) {
                    if (row != -1) {
                        // doClick runs through the button's model, which ignores presses while the
                        // button is disabled, so modify only fires when updateButtonStates has
                        // enabled it.
                        m_modifyLoginButton.doClick();
                    }
                    else {
                        m_loginTable.getSelectionModel().clearSelection();
                        m_newLoginButton.doClick();
                    }
                }
            }

            public void mouseReleased(MouseEvent e) {
                updateButtonStates();
            }
        };

        m_loginTable.addMouseListener(m_tableMouseListner);
        m_loginTable.setTablePopupMenuEnabled(true);
        m_loginTable.setViewportPopupMenuRequestListener(this);
        m_loginTable.setTablePopupMenuRequestListener(this);
        m_loginTable.addKeyListener(new TableKeyListener());
        m_loginTable.getSelectionModel().addListSelectionListener(this);

        // Any model event marks the tab dirty. doDataExchange later checks the model's own change
        // flags before writing anything.
        m_tableModel.addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                setDataChanged(true);

            }

        });
        // The popup items and the buttons are both built from these three Action instances, and
        // updateButtonStates toggles the actions rather than each widget.
        m_addAction = new AddIdentityLoginTableAction(m_metadata, m_tableModel);
        m_modifyAction = new EditIdentityLoginTableAction(m_metadata, m_tableModel, m_loginTable);
        m_removeAction = new RmvIdentityLoginsTableAction(m_metadata, m_tableModel, m_loginTable);

        m_popupMenu = new ToolTipStrippingJPopupMenu();

        m_popupMenu.add(MnemonicModel.getMenuItemWithMnemonic(m_addAction));
        m_popupMenu.add(MnemonicModel.getMenuItemWithMnemonic(m_modifyAction));
        m_popupMenu.add(MnemonicModel.getMenuItemWithMnemonic(m_removeAction));

        m_newLoginButton = MnemonicModel.getButtonWithMnemonic(m_addAction);
        m_modifyLoginButton = MnemonicModel.getButtonWithMnemonic(m_modifyAction);
        m_removeLoginButton = MnemonicModel.getButtonWithMnemonic(m_removeAction);

        // A single listener serves all five internal-account buttons and dispatches on the event
        // source.
        InternalLoginActionListener listener = new InternalLoginActionListener();
        m_createInternalAccountButton = new JButton();
        MnemonicModel.setButtonTextAndMnemonic(m_createInternalAccountButton, bundle.getString("IdentityLoginEditorTab.CreateInternalAccount.Button.txt"));
        m_updateInternalAccountButton = new JButton();
        MnemonicModel.setButtonTextAndMnemonic(m_updateInternalAccountButton, bundle.getString("IdentityLoginEditorTab.UpdateInternalAccount.Button.txt"));
        m_unlockInternalAccountButton = new JButton();
        MnemonicModel.setButtonTextAndMnemonic(m_unlockInternalAccountButton, bundle.getString("IdentityLoginEditorTab.UnlockInternalAccount.Button.txt"));
        m_deleteInternalAccountButton = new JButton();
        MnemonicModel.setButtonTextAndMnemonic(m_deleteInternalAccountButton, bundle.getString("IdentityLoginEditorTab.DeleteInternalAccount.Button.txt"));
        m_changePasswordButton = new JButton();
        MnemonicModel.setButtonTextAndMnemonic(m_changePasswordButton, bundle.getString("IdentityLoginEditorTab.ChangePassword.Button.txt"));

        m_createInternalAccountButton.addActionListener(listener);
        m_updateInternalAccountButton.addActionListener(listener);
        m_deleteInternalAccountButton.addActionListener(listener);
        m_unlockInternalAccountButton.addActionListener(listener);
        m_changePasswordButton.addActionListener(listener);
        m_internalAccountLabel = new JLabel(INTERNAL_ACCOUNT_LABEL_TXT);

        m_bottomButtonPanel = new JPanel();

        // widest of the login buttons
        int maxWidth = Math.max(m_newLoginButton.getPreferredSize().width,
                m_modifyLoginButton.getPreferredSize().width);
        maxWidth = Math.max(maxWidth, m_removeLoginButton.getPreferredSize().width);

        setPreferredSize(new Dimension(300, 300));
        // A null handle means there is no repository connection. The error is shown, the
        // permission flags stay false and the account info stays null, so
        // layoutInternalAccountPanel hides the bottom panel.
        IOMI iOmi = Workspace.getWorkspace().getCMRHandle();

        if (iOmi != null) {
            try {
                // m_iSecurity has to be assigned before the next two checks, because
                // isEditingMySelf and isUserAdministrator both call through it.
                m_iSecurity = ISecurity_1_1Helper.narrow(Workspace.getMdFactory()
                        .getConnection().getCMRHandle());
                m_isEditingMyself = isEditingMySelf();
                m_hasManageCredentialsMetadataPermission = hasManageCredentialsMetadataPermission();
                m_iPasswordControl = IPasswordControlHelper.narrow(Workspace.getMdFactory()
                        .getConnection().getCMRHandle());
                boolean isUserAdministrator = isUserAdministrator();

                if (m_hasManageCredentialsMetadataPermission)
                    m_internalLoginSitePolicyInfo = InternalLoginSitePolicyInfo
                            .getInternalLoginSitePolicyInfo(m_iSecurity);

                // A new person has no server account and no final name yet. The tab listens for
                // object creation so MdObjectsCreated can send the pending account once the person
                // exists.
                if (m_metadata instanceof Person && m_metadata.isNewObject()) {
                    Workspace.getMdFactory().addMdObjectFactoryListener(this);
                    m_hasInternalAccountOnServer = false;
                }
                else if (m_metadata instanceof Person
                        && (isUserAdministrator || m_isEditingMyself || m_hasManageCredentialsMetadataPermission)) {
                    // Existing persons are looked up only for administrators, the user themselves
                    // or holders of the permission. The info is kept only when an account exists,
                    // so m_internalLoginAccountInfo stays null otherwise.
                    InternalLoginAccountInfo info = InternalLoginAccountInfo.getInternalLoginInfo(
                            m_iSecurity, m_metadata);
                    m_hasInternalAccountOnServer = info.hasInternalLogin();

                    if (m_hasInternalAccountOnServer)
                        m_internalLoginAccountInfo = info;

                    // This branch is reached only by an administrator editing someone else without
                    // the permission. The four account buttons are disabled, while change password
                    // keeps its state.
                    if (!m_hasManageCredentialsMetadataPermission
                            && !m_isEditingMyself) {
                        m_createInternalAccountButton.setEnabled(false);
                        m_updateInternalAccountButton.setEnabled(false);
                        m_deleteInternalAccountButton.setEnabled(false);
                        m_unlockInternalAccountButton.setEnabled(false);
                    }

                }
            }
            catch (Exception e) {
                // Any failure during setup is reported with the exception text, or with a bundle
                // message when that text is null or empty. Fields keep whatever values they had
                // reached.
                String errMsg;
                if (e.getMessage() == null || e.getMessage().length() == 0)
                    errMsg = bundle.getString("LoginPropertyView.NoConnection.Error.txt");
                else
                    errMsg = e.getMessage();

                MessageUtil.displayMessage(errMsg, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
            }
            // Runs even when the block above failed, so the domain suffix is refreshed whenever a
            // handle exists.
            INTERNAL_DOMAIN = "@" + getSasPasswordProviderAlias();
        }
        else {
            String errMsg;

            errMsg = bundle.getString("LoginPropertyView.NoConnection.Error.txt");
            MessageUtil.displayMessage(errMsg, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
        }
    }

    /**
     * Static and independent of any tab. It opens its own security interface, asks for the alias
     * info and returns the trimmed second column of the first row whose first column matches the
     * key, ignoring case. It returns "saspw" when narrowing gives null, no row matches or anything
     * throws. The finally block closes that interface and ignores failures to close it.
     */
    public static String getSasPasswordProviderAlias() {

        Workspace.getWorkspace().getCMRHandle();
        ISecurity_1_1 iSecurity = null;
        VariableArray2dOfStringHolder returnInfo = new VariableArray2dOfStringHolder();
        java.lang.String[][] parms = new java.lang.String[0][];

        try {
            iSecurity = ISecurity_1_1Helper.narrow(Workspace.getMdFactory()
                    .getConnection().getCMRHandle());
            if (iSecurity == null)
                return "saspw";

            iSecurity.GetInfo("SASPW_Alias", "", parms, returnInfo);

            for (int i = 0; i < returnInfo.value.length; ++i) {
                if (returnInfo.value[i][0].trim().equalsIgnoreCase("SASPW_Alias"))
                    return returnInfo.value[i][1].trim();
            }
            return "saspw";
        }
        catch (Exception e) {
            return "saspw";
        }
        finally {
            if (iSecurity != null)
                try {
                    Workspace.getMdFactory().getConnection().closeISecurityConnection(iSecurity);
                }
                catch (RemoteException e) {
                }
                catch (MdException e) {
                }

            iSecurity = null;
        }
    }

    /**
     * Layout all the widgets on tab.
     */
    protected void layoutWidgets() {

        // The table and its button column fill the centre. The internal-account label and buttons
        // sit in a bordered strip along the bottom.
        setLayout(new BorderLayout());

        JPanel topPanel = new JPanel(new BorderLayout(5, 5));
        String strTitle = bundle.formatString("IdentityLoginEditorTab.LoginPanel.Title.fmt.txt",
                getIdentityDisplayName());
        topPanel.setBorder(BorderFactory.createTitledBorder(strTitle));
        Insets bttnInsets = new Insets(5, 0, 0, 0); // Insets for command

        JScrollPane scrollPane = new JScrollPane(m_loginTable);
        scrollPane.addMouseListener(m_tableMouseListner);
        // The viewport takes the table's background, so the empty area below the last row looks
        // like part of the table.
        scrollPane.getViewport().setBackground(m_loginTable.getBackground());
        topPanel.add(scrollPane, BorderLayout.CENTER);

        // build a command button panel
        JPanel rightButtonPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        // One GridBag column with three rows and horizontal fill, so each login button stretches
        // to the width of the widest one.
        buttonPanel.add(m_newLoginButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, bttnInsets, 0, 0));
        buttonPanel.add(m_modifyLoginButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, bttnInsets, 0, 0));
        buttonPanel.add(m_removeLoginButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, bttnInsets, 0, 0));
        // Placing the button column at NORTH of a BorderLayout keeps it at the top instead of
        // stretching it down the table's height.
        rightButtonPanel.add(buttonPanel, BorderLayout.NORTH);
        topPanel.add(rightButtonPanel, BorderLayout.EAST);
        // layout InternalLoginAccoutnInfo panel

        m_bottomPanel = new JPanel(new BorderLayout(10, 10));
        m_bottomPanel.add(m_internalAccountLabel, BorderLayout.WEST);
        m_bottomPanel.add(m_bottomButtonPanel, BorderLayout.EAST);
        m_bottomPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createEmptyBorder(10, 5, 0, 0), BorderFactory.createEtchedBorder()));
        // Must follow the creation of m_bottomPanel, because it may hide that panel and it fills
        // m_bottomButtonPanel.
        layoutInternalAccountPanel();

        // Lay it all out
        add(topPanel, BorderLayout.CENTER);

        add(m_bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * Chooses the internal-account widgets once, at layout time. Identities that are not persons
     * get no strip. With an account, users with the permission see unlock (only if locked out),
     * update and delete. Because the update button always exists after initialize, change password
     * is added only for a user editing themselves without the permission. Without an account, the
     * create button is shown only with the permission, otherwise the strip is hidden. A new person
     * always counts as having the permission, so it gets the create button.
     */
    private void layoutInternalAccountPanel() {

        // must be a person object
        if (!(m_metadata instanceof Person)) {
            m_bottomPanel.setVisible(false);
            return;
        }

        if (m_internalLoginAccountInfo != null && m_internalLoginAccountInfo.hasInternalLogin()) {
            // show internalAccountLabel
            if (m_hasManageCredentialsMetadataPermission || m_isEditingMyself) {
                try {
                    m_internalAccountLabel.setText("  " + INTERNAL_ACCOUNT_LABEL_TXT + " "
                            + m_metadata.getName() + INTERNAL_DOMAIN);
                }
                catch (RemoteException e) {
                }
                m_internalAccountLabel.setVisible(true);
            }

            // show unlock internal account button if locked out.
            if (m_hasManageCredentialsMetadataPermission) {
                if (m_internalLoginAccountInfo != null && m_internalLoginAccountInfo.isLockedOut()) {
                    m_bottomButtonPanel.add(m_unlockInternalAccountButton);
                }
                // show update
                if (m_updateInternalAccountButton != null)
                    m_bottomButtonPanel.add(m_updateInternalAccountButton);

                // show delete
                if (m_deleteInternalAccountButton != null)
                    m_bottomButtonPanel.add(m_deleteInternalAccountButton);
            }
            // show change password button when editing myself
            if (m_isEditingMyself) {
                if ((m_updateInternalAccountButton == null && m_changePasswordButton != null)
                        || !m_hasManageCredentialsMetadataPermission) {
                    m_bottomButtonPanel.add(m_changePasswordButton);
                }
            }
            m_bottomPanel.setVisible(true);
        }
        else {
            // hide internalAccountLabel
            m_internalAccountLabel.setVisible(false);

            // show create button if have permissions
            if (m_hasManageCredentialsMetadataPermission && m_createInternalAccountButton != null) {
                m_bottomButtonPanel.add(m_createInternalAccountButton);
            }
            else
                m_bottomPanel.setVisible(false);
        }
    }

    /**
     * Update internal account button panel.
     */
    private void _showCreateAccountButton() {
        // Used after a delete: all account buttons are swapped for the create button and the panel
        // is laid out and repainted.
        m_bottomButtonPanel.removeAll();
        m_bottomButtonPanel.add(m_createInternalAccountButton);
        m_bottomButtonPanel.validate();
        m_bottomButtonPanel.invalidate();
        m_bottomButtonPanel.repaint();
    }

    /**
     * Update internal account button panel.
     */
    private void _showUpdateAndDeleteButtons() {
        // Used after a create: update and delete replace the create button. Unlock and change
        // password are not shown again until the tab is rebuilt.
        m_bottomButtonPanel.removeAll();
        m_bottomButtonPanel.add(m_updateInternalAccountButton);
        m_bottomButtonPanel.add(m_deleteInternalAccountButton);
        m_bottomButtonPanel.validate();
        m_bottomButtonPanel.invalidate();
        m_bottomButtonPanel.repaint();
    }

    /**
     * Set up the metadata object.
     * 
     * @param metaobj
     *                the metadata object.
     */
    public void setMetadataObject(Root metaobj) {
        // The cast means any Root that is not an Identity throws ClassCastException here.
        m_metadata = (Identity) metaobj;
    }

    /**
     * Access the metadata object.
     * 
     * @return the Identity metadata object.
     */
    public Root getMetadataObject() {
        return m_metadata;
    }

    /**
     * Validate content of the data.
     * 
     * @return true if valid; false if not.
     */
    public boolean validateData() {
        // Always accepts; this tab rejects nothing at validation time.
        return true;
    }

    /**
     * Transfer data back and forth between widgets and dialog. If bSaveToModel is true, dialog is
     * the source, otherwise, the dialog is the destination of the data.
     * 
     * @param bSaveToModel
     *                The direction of data transfer.
     * @return true if success; false if there is a problem.
     * @exception MdException
     *                    Metadata exception.
     */
    public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException {

        // The save direction handles the internal account first, for existing objects only, and
        // independently of the table's dirty state. New objects have theirs sent from
        // MdObjectsCreated. On a remote or server error the message is shown and false is returned
        // while the dirty flag stays set, so a later save tries again.
        if (bSaveToModel) {
            try {

                if (!m_metadata.isNewObject() && m_hasInternalAccountChanged) {
                    saveInternalAccountChangesToServer();
                    m_hasInternalAccountChanged = false;
                }
            }

            catch (RemoteException e1) {
                MessageUtil.displayMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            catch (GenericError e) {
                MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!isEditable() || !hasDataChanged())
                return true;

            // setDataChanged(true) if the logins table content changed.
            boolean bLoginsChanged = (m_tableModel.hasModelObjChanged() || m_tableModel
                    .haveContentsChanged());
            setDataChanged(bLoginsChanged);

            if (!bLoginsChanged)
                return true; // no changes to save

            // Queues the identity and deletes removed logins, then the model flags are cleared so
            // the same edits are not counted again.
            _doSrvrWritePrep();

            m_tableModel.setModelObjChanged(false);
            m_tableModel.setContentsChanged(false);
        }
        else {
            // The load direction reloads the table from whichever source the model picks.
            updateLoginData(CLIENT_DETERMINED);
        }

        // Reached after any load, but after a save only when login changes were written, because
        // the earlier returns skip it. Answering yes unlocks the account on the server at once.
        if (m_internalLoginAccountInfo != null && m_internalLoginAccountInfo.isLockedOut()) {
            int returnVal = MessageUtil.displayMessage(bundle
                    .formatString(
                            "IdentityLoginEditorTab.InternalAccount.LockedOut.Warning.txt",
                            m_metadata.getName() + INTERNAL_DOMAIN),
                    bundle.getString("IdentityLoginEditorTab.InternalAccount.LockedOut.Title.txt"),
                    JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);

            if (returnVal == JOptionPane.YES_OPTION)
                _performUnlockInternalAccountAction();
        }
        // The label is rebuilt from the current name, which may differ from m_oldName after a
        // rename. It is shown only when the server has an account and the user may see it.
        m_internalAccountLabel.setText("  " + INTERNAL_ACCOUNT_LABEL_TXT + " "
                + m_metadata.getName() + INTERNAL_DOMAIN);
        m_internalAccountLabel.setVisible(m_hasInternalAccountOnServer
                && (m_hasManageCredentialsMetadataPermission || m_isEditingMyself));
        setDataChanged(false);
        return true;
    }

    /**
     * Tell the subject to recover from whatever it might have done wrong by reloading its data
     * from the server.
     * 
     * @exception MdException
     *                    Metadata exception.
     */
    public void refresh() throws MdException, RemoteException {

        // A refresh always reloads from the server, never from the client cache.
        updateLoginData(GOTO_SERVER);
    }

    /**
     * Update the data for the logins table.
     * 
     * @param int which indicates if refreshing should be done locally or from the server.
     * @exception MdException
     *                    Metadata exception.
     * @exception RemoteException
     *                    Remote connection exception.
     */
    public void updateLoginData(int updateType) throws MdException, RemoteException {

        switch (updateType) {

        case GOTO_SERVER: // Server
            m_tableModel.refreshModelData(true);
            break;

        case USE_CLIENT_CACHE: // cache
            m_tableModel.refreshModelData(false);
            break;

        case CLIENT_DETERMINED:
        default:
            m_tableModel.refreshModelData();
            break;
        }
        // Clears the dirty flag after the reload, including any flag the model listener set during
        // it.
        setDataChanged(false);
    }

    /**
     * Sets a new contract for enableness state.
     * 
     * @param boolean enable new state
     */
    public void setEditable(boolean editable) {

        super.setEditable(editable);

        // Disabling turns all three login buttons off directly. Enabling recomputes them from the
        // current selection.
        if (!editable) {

            m_newLoginButton.setEnabled(editable);
            m_modifyLoginButton.setEnabled(editable);
            m_removeLoginButton.setEnabled(editable);
        }
        else {
            updateButtonStates();
        }

        m_loginTable.setEditable(editable);
        m_loginTable.setEnabled(editable);
    }

    /**
     * Adds the identity to the change list and deletes the removed logins from the object store.
     * 
     * @exception MdException
     *                    Metadata exception.
     */
    protected void _doSrvrWritePrep() throws MdException, RemoteException {

        // The identity is put on its own change list so the store writes it. Each removed table
        // item is then deleted from the object store as a Login, and the returned list is cleared.
        m_metadata.addElementToChangeList(m_metadata);

        // Delete the removed table items
        java.util.List rmvdTIs = m_tableModel.getRmvdTableItems();
        for (int j = 0; j < rmvdTIs.size(); j++) {
            m_metadata.getObjectStore().deleteObject((Login) rmvdTIs.get(j));
        }
        rmvdTIs.clear();
    }

    /**
     * Notifies this listener that the value of the list selection has changed.
     * 
     * @param ListSelectionEvent
     *                the selection change event.
     */
    public void valueChanged(ListSelectionEvent e) {

        // Ignore extra messages.
        if (e.getValueIsAdjusting())
            return;

        updateButtonStates();
    }

    /**
     * Listens for the popup menu request on the table.
     * 
     * @param e
     *                The invoking MouseEvent.
     */
    public void popupMenuRequested(MouseEvent e) {

        // States are recomputed before the menu opens, so its items match the selection at the
        // moment of the right-click.
        updateButtonStates();

        m_popupMenu.show(m_loginTable, e.getX(), e.getY());

    }

    /**
     * Updates the edit/delete button selection states.
     */
    protected void updateButtonStates() {

        // Add needs only editability. Remove needs at least one selected row and modify exactly
        // one: with three rows selected, remove is on and modify is off.
        m_newLoginButton.setEnabled(isEditable());
        m_addAction.setEnabled(isEditable());
        m_removeAction.setEnabled(isEditable() && m_loginTable.getSelectedRowCount() >= 1);
        m_modifyAction.setEnabled(isEditable() && m_loginTable.getSelectedRowCount() == 1);
    }

    /**
     * Table key listener.
     */
    class TableKeyListener extends KeyAdapter {
        /**
         * Invoked when a key has been released.
         * 
         * @param e
         *                The keyevent.
         */
        public void keyReleased(KeyEvent e) {

            // Keyboard navigation changes the selection as well, so states are refreshed on each
            // key release.
            updateButtonStates();
        }
    }

    public class InternalLoginActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();

            if (source == m_createInternalAccountButton) {
                _performCreateInternalAcountAction();
            }
            else if (source == m_updateInternalAccountButton) {
                _performUpdateInternalAccountAction();
            }
            else if (source == m_deleteInternalAccountButton) {
                _performDeleteInternalAccountAction();
            }
            else if (source == m_changePasswordButton) {
                _performChangeInternalAccountPasswordAction();
            }
            else if (source == m_unlockInternalAccountButton) {
                _performUnlockInternalAccountAction();
            }
        }
    }

    /**
     * Opens a fresh modal dialog in a loop and seeds it with the last typed passwords until the
     * server accepts the change or the user cancels; a return value of 1 is OK. The server call
     * uses identityName plus the domain and both passwords run through encodePassword. Success
     * also sets the dirty flag, so the next save passes through
     * saveInternalAccountChangesToServer, whose guard returns early for a non-administrator
     * editing themselves without the permission.
     */
    private void _performChangeInternalAccountPasswordAction() {
        WAPropertyDialog propdlg;
        InternalLoginPasswordChangePanel dlgPanelMain;
        String strTitle;
        String identityDisplayName = getIdentityDisplayName();
        String identityName = null;
        try {
            // Same naming rule as the save: the current name for new objects, the captured name
            // otherwise. A remote failure leaves it null.
            identityName = m_metadata.isNewObject() ? m_metadata.getName() : m_oldName;
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }

        strTitle = bundle.formatString(
                "IdentityLoginEditorTab.UpdateInternalLogin.Dialog.Title.fmt.txt",
                identityDisplayName);
        String internalID;
        try {
            // This is only the text shown in the dialog; if reading the name fails, the dialog
            // shows an empty ID.
            internalID = m_internalLoginAccountInfo.getIdentity().getName() + INTERNAL_DOMAIN;
        }
        catch (RemoteException e1) {
            internalID = "";
        }
        boolean done = false;
        String oldPassword = "";
        String newPassword = "";
        // reopen the dialog with the entered values until the change succeeds or is cancelled
        while (!done) {

            propdlg = new WAPropertyDialog(Workspace.getWorkspace(), strTitle, true);

            propdlg.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));

            dlgPanelMain = new InternalLoginPasswordChangePanel(internalID, false, true);
            dlgPanelMain.setOldPassword(oldPassword);
            dlgPanelMain.setNewPassword(newPassword);

            propdlg.setMainPanel(dlgPanelMain);

            propdlg.pack();

            propdlg.setVisible(true);

            if (propdlg.getReturnValue() == 1) {
                oldPassword = dlgPanelMain.getOldPassword();
                newPassword = dlgPanelMain.getNewPassword();
                try {
                    m_iPasswordControl.ChangePassword(identityName + INTERNAL_DOMAIN,
                            encodePassword(oldPassword), encodePassword(newPassword));
                    done = true;
                    m_hasInternalAccountChanged = true;

                }
                catch (Exception e) {
                    // A rejected change shows the server message and the loop reopens the dialog
                    // with the same values.
                    MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
            else {
                done = true;
            }
        }
    }

    private void _performDeleteInternalAccountAction() {
        // Nothing is sent to the server here. The null info is what tells the next save to delete
        // the account, and only if it exists there.
        m_internalLoginAccountInfo = null;
        m_internalAccountLabel.setVisible(false);
        m_hasInternalAccountChanged = true;
        _showCreateAccountButton();
    }

    private void _performUnlockInternalAccountAction() {
        try {

            // Uses the same naming rule as the save methods.
            String identityName = (m_metadata.isNewObject() ? m_metadata.getName() : m_oldName);
            m_iSecurity.SetInternalLoginUserOptions(identityName, m_internalLoginAccountInfo
                    .isDisabled(), m_internalLoginAccountInfo.isBypassStrength(), m_internalLoginAccountInfo
                    .isBypassHistory(), m_internalLoginAccountInfo.isUseStdExpirationDays(), m_internalLoginAccountInfo
                    .getExpirationDays(), true, false, m_internalLoginAccountInfo
                    .doesAccountExpire(), m_internalLoginAccountInfo
                    .getCorbaAccountExpirationDate());
            // The lock is cleared by this pair of calls: the first passes true in the bypass-lockout
            // position, which is the seventh argument in saveInternalAccountChangesToServer, and
            // the second puts back the account's own "exempt from lockout" option. Every other
            // option is resent from m_internalLoginAccountInfo, so its current values are kept. The
            // local locked-out flag and the button are only updated after both calls return.
            m_iSecurity.SetInternalLoginUserOptions(identityName, m_internalLoginAccountInfo
                    .isDisabled(), m_internalLoginAccountInfo.isBypassStrength(), m_internalLoginAccountInfo
                    .isBypassHistory(), m_internalLoginAccountInfo.isUseStdExpirationDays(), m_internalLoginAccountInfo
                    .getExpirationDays(), m_internalLoginAccountInfo.isBypassLockout(), false, m_internalLoginAccountInfo
                    .doesAccountExpire(), m_internalLoginAccountInfo
                    .getCorbaAccountExpirationDate());
            m_unlockInternalAccountButton.setEnabled(false);
            m_internalLoginAccountInfo.setIsLockedOut(false);
            m_hasInternalAccountChanged = true;
        }
        catch (Exception e) {
            MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * @return the identityDisplayName
     */
    private String getIdentityDisplayName() {
        // Falls back to the plain name when the display name is null or blank; for a display name
        // of "  " the name is used. A remote failure gives "".
        String identityDisplayName;
        try {
            identityDisplayName = (m_metadata.getDisplayName() != null && m_metadata.getDisplayName()
                    .trim().length() != 0) ? m_metadata.getDisplayName() : m_metadata.getName();
        }
        catch (RemoteException e) {
            identityDisplayName = "";
        }
        return identityDisplayName;
    }

    private void _performUpdateInternalAccountAction() {
        WAPropertyDialog propdlg;
        InternalLoginPropertyView dlgPanelMain;
        String identityDisplayName = getIdentityDisplayName();
        String strTitle;

        strTitle = bundle.formatString(
                "IdentityLoginEditorTab.UpdateInternalLogin.Dialog.Title.fmt.txt",
                identityDisplayName);

        propdlg = new WAPropertyDialog(Workspace.getWorkspace(), strTitle, true);

        propdlg.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));

        // The view is given the current info object itself, and the save later reads its values
        // from m_internalLoginAccountInfo. Only the dirty flag is set here.
        dlgPanelMain = new InternalLoginPropertyView(propdlg, m_internalLoginAccountInfo, m_internalLoginSitePolicyInfo, false);

        propdlg.setMainPanel(dlgPanelMain);

        propdlg.pack();

        propdlg.setVisible(true);

        // The flag changes only when the dialog returns 1 and the view reports a change;
        // cancelling leaves the state untouched.
        if (propdlg.getReturnValue() == 1 && dlgPanelMain.hasDataChanged()) {
            m_hasInternalAccountChanged = true;
        }
    }

    private void _performCreateInternalAcountAction() {
        // A fresh info object for this identity. It is adopted only if the dialog returns 1, so
        // cancelling discards it.
        InternalLoginAccountInfo internalLoginAccountInfo = new InternalLoginAccountInfo(
                m_metadata);
        WAPropertyDialog propdlg;
        InternalLoginPropertyView dlgPanelMain;
        String identityDisplayName = getIdentityDisplayName();
        String strTitle;

        strTitle = bundle.formatString(
                "IdentityLoginEditorTab.NewInternalLogin.Dialog.Title.fmt.txt",
                identityDisplayName);

        propdlg = new WAPropertyDialog(Workspace.getWorkspace(), strTitle, true);

        propdlg.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));

        // Same view as update, but with the last argument true and a new-login title.
        dlgPanelMain = new InternalLoginPropertyView(propdlg, internalLoginAccountInfo, m_internalLoginSitePolicyInfo, true);
        propdlg.setMainPanel(dlgPanelMain);

        propdlg.pack();

        propdlg.setVisible(true);

        if (propdlg.getReturnValue() == 1) {
            // After this, hasInternalLoginDefined is true, while m_hasInternalAccountOnServer
            // stays false until a save creates the account.
            m_internalLoginAccountInfo = internalLoginAccountInfo;
            _showUpdateAndDeleteButtons();
            try {
                m_internalAccountLabel.setText("  " + INTERNAL_ACCOUNT_LABEL_TXT + " "
                        + m_metadata.getName() + INTERNAL_DOMAIN);
            }
            catch (RemoteException e) {
            }
            m_internalAccountLabel.setVisible(true);
            m_hasInternalAccountChanged = true;
        }
    }

    /**
     * The parent view has been OK'ed or "clicked" on. Nothing is done for new objects.
     */
    public void onParentOK() {

        try {
            // New objects return without calling the superclass; a remote failure here is treated
            // as an existing object.
            if (m_metadata.isNewObject()) {
                return;
            }
        }
        catch (RemoteException e2) {
        }

        // For existing objects the superclass handler runs whether or not the tab is editable.
        if (!isEditable()) {
            super.onParentOK();
            return;
        }

        super.onParentOK();
    }

    private void saveInternalAccountChangesToServer() throws GenericError, RemoteException {
        // With null, the name comes from the identity: the current name if new, otherwise
        // m_oldName.
        saveInternalAccountChangesToServer(null);
    }

    /**
     * Sends pending account state. With a new account and a non-blank password, the password is
     * set first and the options follow for administrators. With a new account and a blank
     * password, the else branch sends the options and then still sets the blank password, which
     * encodePassword passes through unchanged. With an existing account, the options go first and
     * the password only if a non-blank one was entered. Options are sent only by administrators.
     */
    private void saveInternalAccountChangesToServer(String newUserName) throws GenericError,
            RemoteException {

        // must be a person object
        if (!(m_metadata instanceof Person))
            return;

        // Without a security interface nothing is sent and no error is raised.
        if (m_iSecurity == null)
            return;

        // a non-administrator without the permission editing their own account changes it through the change password action
        if (!isUserAdministrator() && m_isEditingMyself && !m_hasManageCredentialsMetadataPermission)
            return;

        String identityName;

        // A non-null argument is the server name of a newly created object, passed in by
        // MdObjectsCreated.
        if (newUserName != null)
            identityName = newUserName;
        else
            identityName = (m_metadata.isNewObject() ? m_metadata.getName() : m_oldName);
        if (m_internalLoginAccountInfo != null) {
            if (!m_hasInternalAccountOnServer
                    && m_internalLoginAccountInfo.getNewPassword().trim().length() != 0) {
                // new account: set the password before the options
                m_iSecurity.SetInternalPassword(identityName, encodePassword(m_internalLoginAccountInfo
                                .getNewPassword()));

                if (isUserAdministrator()) {
                    m_iSecurity.SetInternalLoginUserOptions(identityName,
                            m_internalLoginAccountInfo.isDisabled(), m_internalLoginAccountInfo
                                    .isBypassStrength(), m_internalLoginAccountInfo
                                    .isBypassHistory(), m_internalLoginAccountInfo
                                    .isUseStdExpirationDays(), m_internalLoginAccountInfo
                                    .getExpirationDays(), m_internalLoginAccountInfo
                                    .isBypassLockout(), false, m_internalLoginAccountInfo
                                    .doesAccountExpire(), m_internalLoginAccountInfo
                                    .getCorbaAccountExpirationDate());
                }
            }
            else {
                if (isUserAdministrator()) {
                    m_iSecurity.SetInternalLoginUserOptions(identityName,
                            m_internalLoginAccountInfo.isDisabled(), m_internalLoginAccountInfo
                                    .isBypassStrength(), m_internalLoginAccountInfo
                                    .isBypassHistory(), m_internalLoginAccountInfo
                                    .isUseStdExpirationDays(), m_internalLoginAccountInfo
                                    .getExpirationDays(), m_internalLoginAccountInfo
                                    .isBypassLockout(), false, m_internalLoginAccountInfo
                                    .doesAccountExpire(), m_internalLoginAccountInfo
                                    .getCorbaAccountExpirationDate());
                }
                // only set password if actually set it to something

                if (!m_hasInternalAccountOnServer
                        || m_internalLoginAccountInfo.getNewPassword().trim().length() != 0) {
                    m_iSecurity.SetInternalPassword(identityName, encodePassword(m_internalLoginAccountInfo
                                    .getNewPassword()));
                }
            }
            // Any non-null save marks the account as present, so the next save takes the update
            // path instead of the create path.
            m_hasInternalAccountOnServer = true;
        }
        else {
            // A null info means the account was deleted in this tab. The server delete is sent
            // only when the account exists on the server, so creating and then deleting an
            // account before it is saved sends nothing.
            if (m_hasInternalAccountOnServer) {
                m_iSecurity.DeleteInternalLogin(identityName);
                m_hasInternalAccountOnServer = false;
            }
        }
    }

    /**
     * The parent view has been CANCEL'ed. Stops listening for created objects and releases the
     * security connection.
     */
    public void onParentCancel() {

        // Stops listening for a new object's creation and closes the security interface.
        // m_iSecurity is nulled only when closing did not throw; failures are shown as messages.
        try {
            if (m_metadata.isNewObject()) {
                Workspace.getMdFactory().removeMdObjectFactoryListener(this);
            }
            if (m_iSecurity != null) {
                Workspace.getMdFactory().getConnection().closeISecurityConnection(m_iSecurity);
            }
            m_iSecurity = null;
        }
        catch (RemoteException e1) {
            MessageUtil.displayMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
        catch (MdException e) {
            MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
        }

        // The superclass cancel handler runs in both editable and read-only states.
        if (!isEditable()) {
            super.onParentCancel();
            return;
        }

        super.onParentCancel();
    }

    /**
     * @see java.lang.Object#finalize()
     */
    protected void finalize() throws Throwable {
        // Closes the interface if cancel or creation handling has not already closed it and nulled
        // it.
        if (m_iSecurity != null) {
            Workspace.getMdFactory().getConnection().closeISecurityConnection(m_iSecurity);
        }
        super.finalize();
    }

    /**
     * Tells listeners that a MdObject was created.
     * 
     * @param MdEvent
     *                the event.
     */
    public void MdObjectCreated(MdEvent e, String id) throws RemoteException {
    }

    /**
     * Tells listeners that a MdObject was deleted.
     * 
     * @param MdEvent
     *                the metadata event.
     * @throws RemoteException
     */
    public void MdObjectDeleted(MdEvent e, String id) throws RemoteException {

    }

    /**
     * Tells listeners that MdObjects were created.
     * 
     * @param MdEvent
     *                the event.
     */
    public void MdObjectsCreated(MdEvent e, java.util.List ids) throws RemoteException {
        // Walks the created ids and treats the first object whose metadata type equals this
        // identity's type, ignoring case, as this identity. The match is on type alone. It saves
        // the account under the new object's name, closes the interface, stops listening and
        // returns. If the save throws, the message is shown and the listener stays registered. A
        // remote failure on lookup moves on to the next id.
        for (int i = 0; i < ids.size(); i++) {
            CMetadata newMeta;
            try {
                newMeta = Workspace.getMdFactory().getStore().getObject((String) ids.get(i));
                if (newMeta.getCMetadataType().equalsIgnoreCase(m_metadata.getCMetadataType())) {
                    try {
                        saveInternalAccountChangesToServer(newMeta.getName());
                        if (m_iSecurity != null) {
                            Workspace.getMdFactory().getConnection().closeISecurityConnection(
                                    m_iSecurity);
                        }
                        m_iSecurity = null;

                        Workspace.getMdFactory().removeMdObjectFactoryListener(this);
                    }
                    catch (Exception e1) {
                        MessageUtil.displayMessage(e1.getMessage(), JOptionPane.ERROR_MESSAGE);
                    }
                    return;
                }
            }
            catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Determines whether the current user has the "Unrestricted" or "IdentityAdmin" user class.
     * 
     * @return whether the current user is an administrator
     */

    protected boolean isUserAdministrator() {
        // Asks the server for the current user's identity info and finds the UserClass row; a
        // substring match on either class name is enough. A value such as "IdentityAdmin,Other"
        // returns true. Any exception is shown and counts as false. Each call is a server round
        // trip, and the save method calls this again every time.
        VariableArray2dOfStringHolder returnInfo = new VariableArray2dOfStringHolder();
        java.lang.String[][] parms = new java.lang.String[0][];

        try {
            m_iSecurity.GetInfo("GetIdentityInfo", "", parms, returnInfo);

            for (int i = 0; i < returnInfo.value.length; ++i) {
                if (returnInfo.value[i][0].trim().equalsIgnoreCase("UserClass")) {
                    String userClasses = returnInfo.value[i][1].trim();
                    if (userClasses.indexOf("Unrestricted") != -1 || userClasses.indexOf("IdentityAdmin") != -1)
                        return true;
                }
            }

            return false;

        }
        catch (Exception e) {
            MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);

            return false;
        }
    }

    /**
     * Determines whether the edited identity is the current user.
     * 
     * @return whether the current user is editing their own identity
     */

    protected boolean isEditingMySelf() {

        // New objects never count as the current user. The current user's URN is cut after its
        // first "/" and compared with this identity's FQID: "prefix/ID1" gives "ID1". A URN
        // without "/" returns false, and errors are shown and return false.
        try {
            if (m_metadata.isNewObject())
                return false;

            StringHolder identityValue = new StringHolder();
            m_iSecurity.GetIdentity("", identityValue);

            String currentUserURN = identityValue.value;

            // Remove prefix to get OMSID for the current user.
            int index = currentUserURN.indexOf("/");
            if (index == -1)
                return false;

            String currentUserFQID = identityValue.value.substring(index + 1);

            if (!getMetadataObject().getFQID().equals(currentUserFQID))
                return false;
            else
                return true;

        }
        catch (Exception e) {
            MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);

            return false;
        }
    }

    protected boolean hasManageCredentialsMetadataPermission() {
        try {
            // A new object is treated as permitted, which is what makes the create button appear
            // for new persons. Otherwise the check uses a URI of "OMSOBJ:" plus the metadata type,
            // "/" and the FQID.
            if (m_metadata.isNewObject())
                return true;
            String identityURI = "OMSOBJ:" + m_metadata.getCMetadataType() + "/"
                    + m_metadata.getFQID();
            return AuthorizationUtil.hasManageCredentialsMetadataPermission(identityURI);
        }
        catch (RemoteException e) {
            Workspace.handleRemoteException(e);
            return false;
        }

    }

    public boolean hasInternalLoginDefined() {
        // True as soon as an account is created in this tab, even before it reaches the server,
        // and false after a delete in this tab.
        return (m_internalLoginAccountInfo != null);
    }
    /**
     * encodes password in the sas002 encoding if it has not been encoded yet.
     * 
     * @param password password to encode
     * @return encoded value of password
     */
    public static String encodePassword(String password) {
        // Null and blank input come back unchanged, which is how a blank new password reaches the
        // server unchanged. Already encoded values are also returned as they are, so encoding
        // twice does nothing. If encoding fails, the plain password is returned.
        if (password == null || password.trim().length() == 0){
            return password;
        }
        if (SasPasswordString.isEncoded(password)) {
            return password;
        }
        try {
            return SasPasswordString.encode("sas002", password);
        }
        catch (SasPasswordEncodingException e1) {
            // fall back to the password as given
        }
        return password;
    }

}
