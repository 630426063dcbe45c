/*
 * Shows one login's user ID, password and authentication domain on a property tab and writes the
 * user's edits back to the login. doDataExchange(false) loads the fields and fills the domain
 * combo from the table model's domain list. validateData checks the input, asks the table model
 * about duplicates within a domain and, once an identity has been set, asks a security connection
 * whether the user ID already belongs to someone else. doDataExchange(true) then stores the
 * changes. An existing password is never put into the fields: an eight-asterisk placeholder stands
 * for it, and the key listener, the validation and the save path all treat that placeholder
 * specially. The New button creates a domain through a dialog and appends it to both the combo and
 * the table model's list.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.plugins.common.model.IdentityLoginsTableModel;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.WAPasswordField;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.AuthenticationDomainDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

/**
 * Tab for displaying a login's details.
 */

public class LoginPropertyView extends WAPropertyTab implements KeyListener
{
    private static final long serialVersionUID = 1L;
    private WATextField m_userIDField;
    private WAPasswordField m_passwordField;
    private WAPasswordField m_confirmPasswordField;
    private JComboBox m_domainCombo;
    private JButton m_newAuthDomBttn;

    private ImageIcon m_icon;
    /**
     * The login being shown and edited; every load and save in this tab reads or writes it
     * directly.
     */
    private Login m_login;
    /**
     * Source of the domain list and of the duplicate-login checks. It is null when the
     * single-argument constructor is used; the combo then holds only the empty item and
     * validateData skips both table-model checks.
     */
    private IdentityLoginsTableModel m_tableModel;

    /**
     * Created lazily by validateData the first time a user ID lookup is needed, reused on later
     * calls, and released in finalize.
     */
    protected ISecurity m_ISecurity = null;

    /**
     * Set through setIdentity. While it is null, validateData skips the server-side user ID
     * lookup. canCreateLoginsInTrustedDomains uses it to build the URI it asks about.
     */
    protected Identity m_identity = null;

    /**
     * Supplies every user-visible text, tooltip and help topic of this tab, looked up by key.
     */
    private static final WAdminResource bundle =
        new WAdminResource(LoginPropertyView.class);

    public LoginPropertyView(Login login)
    {
        // No table model is given, so the combo offers only the empty item and no duplicate checks
        // against the table model take place.
        this(login, null);
    }

    public LoginPropertyView(Login login, IdentityLoginsTableModel model)
    {
        m_login = login;
        m_tableModel = model;

        // Widgets must exist before _layoutWidgets places them, hence this order. The fields stay
        // empty until a caller runs doDataExchange(false).
        _initialize();
        _layoutWidgets();
    }

    public void setEditable(boolean editable)
    {
        // The New button follows the editable flag, but the check below can hide it again even
        // when editing is allowed.
        super.setEditable(editable);

        m_userIDField.setEditable(editable);
        m_passwordField.setEditable(editable);
        m_confirmPasswordField.setEditable(editable);
        m_domainCombo.setEnabled(editable);
        m_newAuthDomBttn.setVisible(editable);
        try
        {
            // The repository ID is the prefix "A0000001." plus the first eight characters of the
            // login's FQID; for example, FQID "ABCDEFGH.XY000001" gives "A0000001.ABCDEFGH".
            String objectID = m_login.getFQID();
            // we need to check if this Identity belongs to a Project Repository
            String reposID = "A0000001." + objectID.substring(0, 8);

            boolean isProjectRepos = isProjectRepository(reposID);
            if (isProjectRepos)
            {
                // A login in a repository of type "Project" gets no New button, so no domain can
                // be created from here.
                m_newAuthDomBttn.setVisible(false);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true only when some repository's FQID matches reposID and its type is "Project",
     * both compared ignoring case. A null ID or an empty repository array gives false.
     */
    public static boolean isProjectRepository(String reposID)
    {
        if (reposID == null)
            return false;
        Repository[] allRepositoriesArray = getRepositories();        
        for (int i = 0; i < allRepositoriesArray.length; i++)
        {
            if (allRepositoriesArray[i].getFQID()
                                       .equalsIgnoreCase(reposID)
                && allRepositoriesArray[i].getType()
                                          .equalsIgnoreCase("Project"))
                return true;
        }       
        return false;
    }
    
    public static Repository[] getRepositories()
    {
        try
        {
            // Any failure is shown to the user and yields an empty array, so isProjectRepository
            // then finds nothing and returns false.
            return Repository.getRepositories(
                Workspace.getWorkspace().getCMRHandle());
        }
        catch (Exception e)
        {
            MessageUtil.displayMessage(e.getMessage());
            return new Repository[0];
        }
    }


    /**
     * Compares the combo selection with the login's stored domain by name, ignoring case. Two
     * missing domains count as unchanged; exactly one missing counts as changed. A new login with
     * an empty user ID always counts as changed, and a remote failure on the user ID gives false.
     */
    private boolean isDomainChanged()
    {
        try
        {
            // An empty user ID marks a login that has not been saved yet, so there is no stored
            // domain to compare against.
            if (m_login.getUserID().length() == 0)  // new Login - any domain is OK.
                return true;

            Object object = m_domainCombo.getSelectedItem();
            
            AuthenticationDomain
                selectedDomain = null,
                existingDomain = null;
            
            // The trailing "" entry fails this test and therefore counts as no domain.
            if (object != null && object instanceof AuthenticationDomain)
                selectedDomain = (AuthenticationDomain)object;

            try
            {
                // If the stored domain cannot be read, the error is only printed or logged, and
                // the comparison continues as if the login had no domain.
                existingDomain = m_login.getDomain();
            }
            catch (MdException e)
            {
                e.printStackTrace();
            }
            catch (RemoteException re)
            {
                Workspace.getDefaultLogger().error("", re);
            }

            // Example: stored domain "DefAuth" with "defauth" selected returns false; the same
            // stored domain with "" selected returns true.
            if (selectedDomain == null && existingDomain == null)
                return false;
            else
                if (selectedDomain == null && existingDomain != null)
                    return true;
                else
                    if (selectedDomain != null && existingDomain == null)
                        return true;
                    else 
                        if (selectedDomain.getName()
                                           .equalsIgnoreCase(
                                               existingDomain.getName()))
                        {
                            return false;
                        }
                        else
                            return true;
        }
        catch(RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        
        return false;
    }


    /**
     * Reports a change when the login is new, or when the trimmed user ID text differs from the
     * stored one ignoring case; otherwise the answer comes from isDomainChanged.
     */
    private boolean isID_DomainChanged()
    {
        try
        {
            if (m_login.getUserID().length() == 0)
                return true;
            
            // Case is ignored, so " USER1 " against a stored "user1" counts as the same ID and
            // falls through to the domain comparison.
            if (!m_userIDField.getText().trim()
                                        .equalsIgnoreCase(
                                            m_login.getUserID()))
            {
                return true;
            }
            else
                return isDomainChanged();
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        return false;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows an error, moves focus
     * and returns false. The blank user ID, password mismatch and encoded-password checks run even
     * when the tab is read-only; the domain and server checks run only while it is editable.
     */
    public boolean validateData()
    {
        if (m_userIDField.getText().trim().length() == 0)
        {
            String errMsg = bundle.getString("LoginPropertyView.Userid.Error.txt");
            MessageUtil.displayMessage(errMsg,JOptionPane.ERROR_MESSAGE, -1);
            m_userIDField.requestFocus();
            return false;
        }

        // The comparison is exact, so any difference in case or spacing between the two fields
        // fails.
        if (!m_passwordField.getText().equals(m_confirmPasswordField.getText()))
        {
            String errMsg = bundle.getString("LoginPropertyView.confirmPassword.Error.txt");
            MessageUtil.displayMessage(errMsg,JOptionPane.ERROR_MESSAGE, -1);
            m_passwordField.requestFocus();
            return false;
        }
        
        // encodePassword passes already-encoded input through unchanged, so this check keeps
        // encoded text typed by the user from being stored as it is. Both fields are cleared so
        // the user retypes them.
        if (SasPasswordString.isEncoded(m_passwordField.getText()))
        {
            String errMsg = bundle.getString("LoginPropertyView.encodedPassword.Error.txt");
            MessageUtil.displayMessage(errMsg,JOptionPane.ERROR_MESSAGE, -1);
            m_passwordField.setText("");
            m_confirmPasswordField.setText("");
            m_passwordField.requestFocus();
            return false;
        }
        
        // Now check for a incorrect data from domain and compare to Identity
        if(!isEditable())
            return true; // if  not editable there is nothing to save or validate
        
        // When the "" item is selected, domain stays null, and the domain-based checks below then
        // run with a null domain.
        Object object = m_domainCombo.getSelectedItem();
        AuthenticationDomain domain = null;
        if(object != null && object instanceof AuthenticationDomain)
            domain = (AuthenticationDomain)object;
        
        boolean isOutboundDomain = false;
        try
        {
            // Outbound-only domains (flag value 1) skip this duplicate check and also the server
            // lookup further down. Example: the table model reports that the login exists in the
            // selected domain, but the user ID and domain are unchanged, so isID_DomainChanged is
            // false and the check passes.
            isOutboundDomain = (domain==null)?false:domain.getOutboundOnly() == 1;
            if (!isOutboundDomain && m_tableModel != null && m_tableModel.isLoginAlreardyExist(m_userIDField.getText().trim(), domain)
                // If the selected domain already contains the Login
                && isID_DomainChanged()) // Login is not already in the desired domain
            {
                String errMsg = bundle.getString("LoginPropertyView.UserLoginAlreadyExist.Error.txt");
                MessageUtil.displayMessage(errMsg,JOptionPane.ERROR_MESSAGE, -1);
                m_userIDField.requestFocus();
                return false;
            }
        }
        catch(RemoteException e)
        {
            Workspace.handleRemoteException(e);
            return false;
        }
        
        // If the selected domain has other logins and if we are moving the
        // login to be from one domain to another, then alert the user
        if (m_tableModel != null && m_tableModel.domainContainsOtherLogins(m_userIDField.getText().trim(), domain)
            && isDomainChanged())
        try
        {
            // When no domain is selected, the domain name inserted into the message is an empty
            // string.
            String errMsg = bundle.formatString("LoginPropertyView.MultipleLoginsWithSameDomain.Warning.txt", (domain!=null)?domain.getName():"");
            int returnVal = MessageUtil.displayMessage(
                                    errMsg,
                                    JOptionPane.QUESTION_MESSAGE,
                                    JOptionPane.YES_NO_OPTION);
            if (returnVal == JOptionPane.NO_OPTION)
            {
                m_domainCombo.requestFocus();
                return false;
            }
        }
        catch(RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        
        // Now if we are not an Outbound login - check for possible duplicates
        if (m_identity != null && !isOutboundDomain)
        {
            // The connection is kept in the field, so it is made once per tab. A missing workspace
            // handle and a failed connection both end validation with the same no-connection
            // error.
            if(m_ISecurity == null)
            {
                IOMI iOmi = Workspace.getWorkspace().getCMRHandle();

                if(iOmi != null)
                {
                    try
                    {
                        m_ISecurity = Workspace
                                          .getMdFactory()
                                          .getConnection()
                                          .MakeISecurityConnection(iOmi);
                    }
                    catch(Exception e)
                    {
                        String errMsg = bundle.getString("LoginPropertyView.NoConnection.Error.txt");
                        MessageUtil.displayMessage(errMsg,JOptionPane.ERROR_MESSAGE, -1);
                        return false;
                    }
                }
                else
                {
                    String errMsg = bundle.getString("LoginPropertyView.NoConnection.Error.txt");
                    MessageUtil.displayMessage(errMsg, JOptionPane.ERROR_MESSAGE, -1);
                    return false;
                }
            }

            StringHolder returnStrHolder = new StringHolder();
            try
            {
                // The lookup key is "LOGINID:" followed by the trimmed user ID. GetIdentity writes
                // its answer into the holder, and any exception from it is shown and fails
                // validation.
                String loginstr = "LOGINID:" + m_userIDField.getText().trim();
                m_ISecurity.GetIdentity(loginstr,returnStrHolder);
            }
            catch(Exception e)
            {
                MessageUtil.displayMessage(e.getMessage(),JOptionPane.ERROR_MESSAGE, -1);
                return false;
            }

            // The reply is classified by its prefix: "UNKNOWN:" passes, "OMSOBJ:" is compared with
            // this identity, and any other reply fails.
            if(returnStrHolder.value.startsWith("UNKNOWN:"))
            { 
            //UserID had no match in any domain in Metadata or
            // local user database
            //So this userID is not in use and we return true
                return true; 
            }
            else
            if(returnStrHolder.value.startsWith("OMSOBJ:"))
            {
                // String has form "OMSOBJ:PersonLogin/A0000000.XYZ"
                // We need that last portion that is the FQID.
                // Search for last "/" and take everything to the right of it.
                String objid = returnStrHolder.value.substring(
                                   returnStrHolder.value.lastIndexOf('/') + 1);
                
                try
                {
                    // Because lastIndexOf returns -1 when no slash is present, a reply without a
                    // "/" leaves the whole string as objid. Validation passes only when the FQID
                    // found is this identity's own.
                    if (objid.equals(m_identity.getFQID()))
                        return true;    // userID not being changed! => valid.
                    else
                    {
                        String errMsg = bundle.getString("LoginPropertyView.UserIDAlreadyUsed.Error.txt");
                        MessageUtil.displayMessage(errMsg,JOptionPane.ERROR_MESSAGE, -1);
                        return false;
                    }
                }
                catch(RemoteException e)
                {
                    Workspace.handleRemoteException(e);
                    return false;
                }
            }
            else  // userID was found in the local user db of a machine
            {
                String errMsg = bundle.getString("LoginPropertyView.UserIDAlreadyUsed.Error.txt");
                MessageUtil.displayMessage(errMsg,JOptionPane.ERROR_MESSAGE, -1);
                return false;
            }
            // Never reaches here
        }
        
        // Reached when no identity has been set or when the selected domain is outbound-only, so
        // the server lookup was skipped.
        return true;
    }


    /**
     * With saveToModel true, changes are written only when the tab is editable and reports changed
     * data; with false, the fields and combo are reloaded from the login. Every path returns true:
     * errors are shown or logged but never reported through the result.
     */
    public boolean doDataExchange(boolean saveToModel)
    {
        if(saveToModel)
        {
            try
            {
                if (isEditable() && hasDataChanged())
                {   
                    String strUserID = m_userIDField.getText().trim();
                    // This comparison trims both sides and is case-sensitive, so a change in case
                    // alone is saved even though validation treats it as the same ID.
                    if(!strUserID.equals(m_login.getUserID().trim()))
                        m_login.setUserID(strUserID);
                    
                    String strPassword = 
                        new String(m_passwordField.getPassword());
                    
                    // Text that is still the placeholder (after trimming, ignoring case) is not
                    // encoded. It goes to the two-argument setPassword with 2, while any other
                    // text is passed through encodePassword first.
                    if (new String(m_passwordField.getPassword())
                                                        .trim()
                                                        .equalsIgnoreCase("********"))
                    {
                        m_login.setPassword(strPassword, 2);
                    }
                    else
                    {
                        m_login.setPassword(encodePassword(strPassword));
                    }

                    String oldID = null;

                    Object object = m_domainCombo.getSelectedItem();

                    // The old domain's FQID is captured before any change, so an unchanged
                    // selection can be detected below.
                    if (m_login.getDomain() != null)
                    {
                        oldID = m_login.getDomain().getFQID();
                    }

                    // Only a real domain item leads into this branch; the "" item leads to the
                    // else branch, which unlinks the login from its domain.
                    if(object != null && object instanceof AuthenticationDomain)
                    {
                        AuthenticationDomain authDomain = (AuthenticationDomain)object;

                        if (oldID != null
                            && authDomain.getFQID().compareTo(oldID) == 0)
                        {
                            // Returning early here is safe because the user ID and password have
                            // already been applied above.
                            return true; // Selected domain is the same as old
                        }

                        // Some domain was selected
                        // First - REMOVE all the existing ones
                        m_login.getDomains(false).clear();

                        // now link with the selected domain
                        m_login.setDomain(authDomain);
                        // The collection's current state is written back to it before the next
                        // line forces the save state.
                        m_login.getDomains(false).setState(m_login.getDomains(false).getState());                        
                        m_login.getDomains(false).setState(16); // force user domains to save

                        return true;
                    }
                    else // the empty ComboBox item was selected
                    {
                        // First REMOVE all the other ones if any existed
                        if (m_login.getDomain() != null)
                        {
                            m_login.getDomains(false).clear();
                            m_login.getDomains(false).setState(16);
                        }
                        // Now the login is a global one to every domain
                    }
                }
            }
            catch(MdException exc)
            {
                    // Metadata errors are shown under the domain error text, while remote errors
                    // are only logged.
                    MessageUtil.displayMetadataExceptionMessage(
                     exc,
                     bundle.getString("LoginPropertyView.Domain.Exception.Error.txt"));
            }
            catch (RemoteException re)
            {
                Workspace.getDefaultLogger().error("", re);
            }
        }
        else
        {
            try
            {
                // A null user ID is shown as an empty field rather than failing.
                m_userIDField.setText(m_login.getUserID() != null ? 
                    m_login.getUserID() : "");  

                String password = m_login.getPassword()
                      != null ? m_login.getPassword() : "";

                // Any stored password appears only as the eight-asterisk placeholder in both
                // fields, so the two fields match and validation passes without retyping.
                if ( password.length() > 0)
                {
                    m_passwordField.setText("********");
                    m_confirmPasswordField.setText("********");
                }
                else
                {
                    m_passwordField.setText("");
                    m_confirmPasswordField.setText("");
                }
                
                String existingDomainName = null;

                // Populate the combo box with the AuthenticationDomain
                // objects found in all repositories against this identity.
                if (m_login.getDomain() != null)
                {
                    existingDomainName = m_login.getDomain().getName();
                }

                // Reset the contents of the combo box control.
                m_domainCombo.removeAllItems();
                // With the list cleared, index -1 leaves nothing selected while the combo is
                // refilled.
                m_domainCombo.setSelectedIndex(-1);

                boolean domainFound = false;

                // The size is re-read on each pass; when there is no table model the loop runs
                // zero times.
                for(int index = 0; m_tableModel != null && index < m_tableModel.getDomainList().size(); index++)
                {
                    AuthenticationDomain authDomain  = (AuthenticationDomain)m_tableModel.getDomainList().get(index);

                    if (authDomain != null)
                    {                        
                        // Domains whose trusted-only value is 0 are always offered. Any other
                        // domain is offered only when canCreateLoginsInTrustedDomains agrees, and
                        // that method opens and releases a server connection on every call.
                        if(authDomain.getTrustedOnly() == 0)
                        {
                            m_domainCombo.addItem(authDomain);
                        }
                        else
                        {
                            if (canCreateLoginsInTrustedDomains())
                                m_domainCombo.addItem(authDomain);
                        }

                        // Select this entry if it's equal to our Login object's.
                        if(existingDomainName != null
                           && authDomain.getName() != null
                           && authDomain.getName().equalsIgnoreCase(
                               existingDomainName))
                        {                        
                            // Matching is by name, ignoring case. JComboBox leaves the selection
                            // unchanged when asked to select an item that is not in its list, such
                            // as a trusted domain filtered out above, so domainFound is set only
                            // when the selection really took.
                            m_domainCombo.setSelectedItem(authDomain);
                            if (m_domainCombo.getSelectedItem() == authDomain)
                                domainFound = true;
                        }
                    }
                }
                // This empty string is always the last item at load time, and choosing it means
                // the login has no domain.
                m_domainCombo.addItem(""); // To enable empty item that will null domain relation
                
                // An existing login whose domain was not matched gets the trailing empty item. A
                // new login gets index 0, which is the first domain, or the "" item when no domain
                // was added. Example: with three domains and a new login, index 0 selects the
                // first domain.
                if (!domainFound) //  deleted in PlugInLibrary or is this a new one??
                {
                    if (m_login.getUserID() != null
                        && m_login.getUserID().length() != 0)
                    { // Old login that was NOT found. Probably deleted.
                        // select the empty item at the bootom of the Combo.
                        m_domainCombo.setSelectedIndex(m_domainCombo.getItemCount() - 1);
                    }
                    else // new login object that is not in PlugInLibrary yet
                    {
                        m_domainCombo.setSelectedIndex(0); // select the first one on the non-empty list
                    }
                }

                // Reset the dirty status of the controls.
                setDataChanged(false);
            }
            catch(MdException exc)
            {
                // Load errors show a generic message, and the trace is also printed.
                MessageUtil.displayMetadataExceptionMessage(exc,"Accessing");
                exc.printStackTrace();
            }	
            catch (RemoteException re)
            {
                Workspace.getDefaultLogger().error("", re);
            }
        }
        return true;
    }


    /**
     * Builds the widgets and wires their listeners. The password fields report keystrokes to this
     * tab so that keyTyped can clear the placeholder. All four inputs are registered with the
     * inherited change tracking, which doDataExchange(false) resets after loading.
     */
    protected void _initialize()
    {
        //Help Topic Support
        setHelpTopic(bundle.getString("LoginPropertyView.HelpTopic.txt.notrans"));

        // Create ALL of the widgets.
        //

        m_userIDField = new WATextField(22);
        // User IDs are limited to 128 characters.
        m_userIDField.setMaxCharacters(128);
        m_userIDField.setToolTipText(bundle.getString("LoginPropertyView.m_userIDField.Tooltip.txt"));

        m_passwordField = new WAPasswordField(22);
        m_passwordField.setToolTipText(bundle.getString("LoginPropertyView.m_passwordField.Tooltip.txt"));
        m_passwordField.addKeyListener(this);
        
        m_confirmPasswordField = new WAPasswordField(22);
        m_confirmPasswordField.setToolTipText(bundle.getString("LoginPropertyView.m_confirmPasswordField.Tooltip.txt"));
        m_confirmPasswordField.addKeyListener(this);

        m_domainCombo = new JComboBox<>();
        m_domainCombo.setToolTipText(bundle.getString("LoginPropertyView.m_domainCombo.Tooltip.txt"));

        m_newAuthDomBttn = new JButton();
        m_newAuthDomBttn.setToolTipText(bundle.getString("LoginPropertyView.m_newAuthDomBttn.Tooltip.txt"));
        MnemonicModel.setButtonTextAndMnemonic(
                m_newAuthDomBttn, 
                bundle.getString("Common.New.txt"));
        // The New button opens the domain-creation flow in NewAuthDomainAction.
        m_newAuthDomBttn.addActionListener(new NewAuthDomainAction());
        
        listenForDataChangesTo(m_userIDField);
        listenForDataChangesTo(m_passwordField);
        listenForDataChangesTo(m_confirmPasswordField);
        listenForDataChangesTo(m_domainCombo);
    }


    /**
     * Lays out the widgets of this tab.
     */
    protected void _layoutWidgets()
    {
        // Row 0 holds a header panel with the optional icon and the info text, and row 1 holds a
        // separator. Rows 4 to 7 pair a label in column 0 with its field in columns 1 to 3. The
        // domain row splits its space between the combo (columns 1 and 2) and the New button
        // (column 3).
        GridBagLayout gbl = new GridBagLayout(); // Work Buffer Layout

        // And Set the buffer layout into the Master panel.
        setLayout(gbl);

        // Slight padding for the labels
        Insets labelInsets = new Insets(8, 7, 7, 7);
        
        // Space around the fields
        Insets fieldInsets = new Insets(6, 12, 5, 7);

        // Only right space around the buttons
        Insets bttnInsets = new Insets(0, 0, 0, 7);

        WATextArea infoArea = new WATextArea(bundle.getString("LoginPropertyView.Label.Type.txt"));
        infoArea.setLineWrap(true);
        infoArea.setWrapStyleWord(true);
        infoArea.setEditable(false);
        infoArea.setBehavior(1); // Same as JLabel
        infoArea.setBackground(UIManager.getColor("label.background")); // Replicate JLabel
        infoArea.setFont(UIManager.getFont("label.font")); // Replicate JLabel
        
        JPanel topPanel = new JPanel();
        topPanel.setLayout(gbl);
        
        // The icon is optional; without it the info area still sits in column 1 of the header
        // panel.
        if (m_icon != null)
        {
            // Add the icon for type of object being shown
            JLabel iconLabel = new JLabel(m_icon);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;  // first column
            gbc.gridy = 0;  // first row
            gbc.anchor = GridBagConstraints.NORTHWEST; // align top
            
            topPanel.add(iconLabel, gbc);
        }
        
        topPanel.add(infoArea,
            new GridBagConstraints(
                1, 0, // Column 1, row 0
                3, 1, // 3 Columns, 1 row
                1.0, 0.0, // Full weight horizontal, 0 weight vertical
                GridBagConstraints.NORTHWEST, // Anchor top left of Area
                GridBagConstraints.HORIZONTAL, 
                new Insets(2, 0, 0, 0), // provide some space above text
                0, 0
            )
        );
        
        add(topPanel,
            new GridBagConstraints(
                0, 0, // Begin at column 0, row 0
                3, 1, // Span 3 columns, 1 row
                1.0, 0.0, // Full weight horizontal, 0 weight vertical
                GridBagConstraints.NORTHWEST, // Anchor top left
                GridBagConstraints.HORIZONTAL,
                new Insets(1, 0, 0, 0), // Only a little space above
                7, 9
            )
        );
        
        add( 
            new JSeparator(),
            new GridBagConstraints(
                0, 1, // Column 0, row 1
                4, 1, // 4 Columns, 1 row
                1.0, 0.0, // Full weight horizontal, 0 weight vertical
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, 
                new Insets(1, 0, 0, 0),
                7, 9
            )
        );

        // Create the User Name (i.e.Userid)  field layout constraints.
        JLabel userIDLabel = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(
            userIDLabel,
            bundle.getString(
                "LoginPropertyView.Label.m_userIDField.txt"));
        userIDLabel.setLabelFor(m_userIDField);
        add(userIDLabel,
                new GridBagConstraints(
                    0, 4, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    labelInsets,
                    0, 0
                )
            );
    
        add(m_userIDField,
            new GridBagConstraints(
                1, 4, 3, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                fieldInsets,
                0, 0
            )
        );
        
        // Create the Password field layout constraints.
        JLabel pwdLabel = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(
            pwdLabel,
            bundle.getString(
                "LoginPropertyView.Label.m_passwordField.txt"));
        pwdLabel.setLabelFor(m_passwordField);
        add(pwdLabel,
            new GridBagConstraints(
                0, 5, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                labelInsets,
                0, 0
            )
        );
        add(m_passwordField,
            new GridBagConstraints(
                1, 5, 3, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST,
                 GridBagConstraints.HORIZONTAL,
                 fieldInsets,
                 0, 0
            )
        );

        // Create the Confirm Password field layout constraints.
        JLabel cpwdLabel = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(
            cpwdLabel,
            bundle.getString(
                "LoginPropertyView.Label.m_confirmPasswordField.txt"));
        cpwdLabel.setLabelFor(m_confirmPasswordField);
        add(cpwdLabel,
            new GridBagConstraints(
                0, 6, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                labelInsets,
                0, 0
            )
        );
        add(m_confirmPasswordField,
            new GridBagConstraints(
                 1, 6, 3, 1, 1.0, 0.0,
                 GridBagConstraints.NORTHWEST,
                 GridBagConstraints.HORIZONTAL,
                 fieldInsets,
                 0, 0
            )
        );

        //
        // Create the Authentication Domain Combo Box and Button layout constraints.
        //

        JLabel domainLabel = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(
            domainLabel,
            bundle.getString(
                "LoginPropertyView.Label.m_domainCombo.txt"));
        domainLabel.setLabelFor(m_domainCombo);
        add(domainLabel,
            new GridBagConstraints(
                0, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                labelInsets,
                0, 0
            )
        );

        // The combo's preferred width is its computed width plus 250 pixels, with the height
        // unchanged, so long domain names stay readable.
        m_domainCombo.setPreferredSize(
            new Dimension(
                m_domainCombo.getPreferredSize().width+250,
                m_domainCombo.getPreferredSize().height
                )
            );
        
        add(m_domainCombo,
            new GridBagConstraints(
                1, 7, 2, 1, 2.0, 0.0, // more weight for horizontal growth
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                fieldInsets,
                0, 0
            )
        );

        add(m_newAuthDomBttn,
            new GridBagConstraints(
                3, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                bttnInsets,
                0, 0
            )
        );

    } // _layoutWidgets

    //
    // Object Method Overrides
    //

    protected void finalize() throws Throwable
    {
        // Releases only the connection that validateData created lazily.
        // canCreateLoginsInTrustedDomains closes its own connections before returning.
        if (m_ISecurity != null)
        {
            Workspace
                .getMdFactory()
                .getConnection()
                .closeISecurityConnection(m_ISecurity);
        }

        super.finalize();
    }

    //
    // Inner Class: NewAuthDomainAction
    //

    protected class NewAuthDomainAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public NewAuthDomainAction()
        {

        }

        /**
         * Opens a modal dialog that creates a domain in the login's object store, using the
         * login's repository ID with the "A0000001." prefix. A return value of 1 means a domain
         * was created. If the name is already in the list, the existing entry is selected, the new
         * object is deleted and an error is shown. Otherwise the domain is re-read and appended
         * after the "" item.
         */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                AuthenticationDomainDialog dlg = 
                    new AuthenticationDomainDialog(
                        Workspace.getWorkspace(),
                        (MdObjectStore)m_login.getObjectStore(),
                        "A0000001." + m_login.getRepositoryID());
                dlg.setHelpProduct(
                    bundle.getString(
                        "Plugin.Usermgr.HelpProduct.txt.notrans"));
                dlg.setHelpTopic(
                    bundle.getString("LoginPropertyView.m_newAuthDomBttn.Dlg.HelpTopic.txt.notrans"));

                // Let the user resize the dialogue at will.
                dlg.setResizable(true);

                // Activate the modal Dialogue.
                dlg.setVisible(true);
                
                if (dlg.getReturnValue() == 1)
                {
                    AuthenticationDomain ad = dlg.getAuthenticationDomain();
                    // The public type and usage version are set on the new domain before it is
                    // compared with the list or re-read.
                    ad.setPublicType("AuthenticationDomain");
                    ad.setUsageVersion(1000000);
                    if(m_tableModel.isOnDomainList(ad))
                    {
                        AuthenticationDomain existingDomain = null;
                        for(int i=0;i<m_domainCombo.getItemCount();i++)
                        {
                            // The "" item is skipped by the type test; domain items match by name,
                            // ignoring case.
                            if(m_domainCombo.getItemAt(i) instanceof AuthenticationDomain
                               && ((AuthenticationDomain)m_domainCombo.getItemAt(i)).getName().equalsIgnoreCase(ad.getName()))
                            {
                                existingDomain = (AuthenticationDomain)m_domainCombo.getItemAt(i);
                                break;
                            }
                        }
                        if (existingDomain != null)
                            m_domainCombo.setSelectedItem(existingDomain);
                        // The duplicate domain the dialog just created is deleted from the store,
                        // so only the existing one remains.
                        m_login.getObjectStore().deleteObject(ad);
                        JOptionPane.showMessageDialog(
                            LoginPropertyView.this,
                            bundle.getString("LoginPropertyView.AuthDomain.NameExistsError.txt"),
                            bundle.getString("Common.Error.txt"),
                            JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // The domain is re-read by FQID through the identity's store; if that returns
                    // null, nothing is added.
                    ad = (AuthenticationDomain)m_identity.getObjectStore().getObject(ad.getFQID());
                    if (ad != null)
                    {
                        m_domainCombo.addItem(ad);
                        m_domainCombo.setSelectedIndex(m_domainCombo.getItemCount() - 1);
                        // Adding the domain to the table model's list keeps it in the combo when
                        // doDataExchange(false) rebuilds it later.
                        m_tableModel.getDomainList().add(ad);
                    }
                }
            }
            catch(RemoteException ex)
            {
                Workspace.handleRemoteException(ex);
            }
        }
    }

    public void setIdentity(Identity identity)
    {
        // A non-null identity turns on the server-side user ID check in validateData.
        m_identity = identity;
    }

    public Identity getIdentity()
    {
        return m_identity;
    }

    //KeyListener interface implementations.
    public void keyPressed(KeyEvent e){}
    public void keyReleased(KeyEvent e){}
    /**
     * A keystroke into a field whose content still begins with the placeholder clears that field,
     * so the new password is not mixed with the asterisks. Each field is checked on its own, so
     * the confirm field is cleared only when it receives a keystroke itself.
     */
    public void keyTyped(KeyEvent e)
    {
        if (e.getSource() == m_passwordField)
        {
            String password = new String (m_passwordField.getPassword());
            if (password.startsWith("********"))
                m_passwordField.setText("");
        }
        else
            if (e.getSource() == m_confirmPasswordField)
            {
                String password = new String(m_confirmPasswordField.getPassword());
                if (password.startsWith("********"))
                    m_confirmPasswordField.setText("");
            }
    }
    
    /**
     * Test the password string to see if it is encrypted. If not, then encrypt.
     * 
     * @param      password String
     * @return     String
     */
    public static String encodePassword(String password)
    {
        // If the password is null or empty, just return it, there is nothing to encode.
        //
        if ((password == null) || (password.trim().length() == 0))
        {
            // Null or blank input is returned unchanged, so a password made only of spaces is kept
            // as it is.
            return password;
        }

        // If the password is already encoded, return it.
        //
        if (SasPasswordString.isEncoded(password))
        {
            return password;
        }

        try
        {
            // The scheme name is passed as the first argument. If encoding fails, the input is
            // returned unchanged rather than an error being raised.
            return SasPasswordString.encode("sas002", password);
        }
        catch (SasPasswordEncodingException e)
        {
            return password;
        }
    }
    
    public boolean canCreateLoginsInTrustedDomains()
    {
        // Without a workspace handle no check is made and the result is false.
        IOMI iOmi = Workspace.getWorkspace().getCMRHandle();

        ISecurity_1_1 iSecurity = null;

        // Check user privileges on the metadata server to be
        // able to create new users.
        if (iOmi != null)
        {
            VariableArray2dOfStringHolder returnInfo =
                new VariableArray2dOfStringHolder();

            // GetInfo takes an empty parameter array here and fills returnInfo with rows of at
            // least two cells.
            String[][] parms = new String[0][];

            try
            {
                iSecurity = Workspace
                                  .getMdFactory()
                                  .getConnection()
                                  .MakeISecurityConnection(iOmi);

                iSecurity.GetInfo("GetIdentityInfo",
                                     "", parms, returnInfo);

                // Only a row whose first cell is "UserClass" is looked at. Its value is searched
                // for substrings, so "Unrestricted IdentityAdmin" matches on either word and
                // returns true at once.
                for (int i=0; i < returnInfo.value.length; i++)
                {
                    if (returnInfo.value[i][0].trim().equalsIgnoreCase("UserClass"))
                    {
                        String userClasses = returnInfo.value[i][1].trim();
                        
                        if (userClasses.indexOf("Unrestricted") != -1  ||
                            userClasses.indexOf("IdentityAdmin") != -1 ||
                            userClasses.indexOf("Administrator") != -1)
                        {
                            // allowed
                            return true;
                        }
                    }
                }
                
                // The URI has the same "OMSOBJ:type/FQID" shape that GetIdentity returns in
                // validateData.
                String identityURI = "OMSOBJ:" + m_identity.getCMetadataType() + "/" + m_identity.getFQID();
                
                StringHolder permissionCondition = new StringHolder();
                BooleanHolder authorized = new BooleanHolder();

                // If no user class matched, the result is whatever IsAuthorized reports for the
                // "ManageCredentialsMetadata" permission on this identity.
                iSecurity.IsAuthorized("", identityURI, "ManageCredentialsMetadata",
                        permissionCondition, authorized);
                
                if (!authorized.value)
                    return false;

                return true;

            }
            catch (Exception e)
            {
                // Any failure, including one while making the connection, is shown to the user,
                // and the method then returns false.
                MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
                
                // message was displayed due to above exception, now
                // return false.
            }
            finally
            {
                // The finally block runs on the early return of true as well, so the connection
                // opened here is always released. If creating the connection threw, iSecurity is
                // still null, and the exception from releasing it is swallowed inside
                // closeISecurityConnection.
                closeISecurityConnection(iSecurity);
            }
        }
        return false;
    }
    
    private static void closeISecurityConnection(ISecurity secureConnection)
    {
        try
        {
            // Every exception from releasing the connection is ignored, so a failed release never
            // reaches the caller.
            secureConnection._release();
            secureConnection = null;
        }
        catch (Exception error){};
    }
    
    private boolean userIDContainsForwardSlash(String userID)
    {
        return (userID.indexOf("/") >= 0);
    }
}

// End of File
