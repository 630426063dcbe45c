/*
 * Tests the Accounts tab of user properties against a started program. Logins are added, edited
 * and removed; internal accounts are created, updated, unlocked and deleted; and a new login's
 * permissions are checked on the server. Each test calls start, opens dialogs through accounts,
 * press and dialog, and answers message boxes by button text. It then reads results back through
 * fresh objects and InternalLoginAccountInfo. The static helpers are package-visible, and
 * LoginPropertiesDialogTest imports press.
 */
package com.ralnoro.plugins.common;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.*;

import com.ralnoro.meta.SASOMI.ISecurity_1_1Helper;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.plugins.common.model.IdentityLoginsTableModel;
import com.ralnoro.plugins.common.visuals.InternalLoginAccountInfo;
import com.ralnoro.plugins.common.visuals.LoginsJTable;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.Workspace;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

import org.junit.Test;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

/** The Accounts tab of a user's properties: logins and the internal account, as the user manager opens it. */
public class LoginAccountsTest
{
    @Test
    public void loginsAreAddedEditedAndRemovedWithANewDomain() throws Exception
    {
        start();
        JDialog dlg = accounts("alice", "Alice Archer");
        // alice_db is its domain's only login, so the domain holds no other login for that user ID.
        assertFalse(onEdt(() -> {
            IdentityLoginsTableModel m = (IdentityLoginsTableModel) find(dlg, LoginsJTable.class, 0).getModel();
            for (int i = 0; i < m.getRowCount(); i++)
                if (m.getObjectAt(i).getUserID().equals("alice_db"))
                    return m.domainContainsOtherLogins("alice_db", m.getObjectAt(i).getDomain());
            // Returning true when no alice_db row exists makes the assertFalse fail, so the row
            // must be present.
            return true;
        }));
        select(dlg, "alice_db");
        // Edit... acts on the row select just chose; fields 2 and 3 are the password and its
        // confirmation, typed alike.
        JDialog ld = press(dlg, "Edit...", "Login Properties");
        type(ld, 2, "Secret12");
        type(ld, 3, "Secret12");
        // New... inside the login dialog creates LabAuth, and the login ends up in it, as the
        // alice_db/LabAuth check below shows.
        JDialog nd = press(ld, "New...", "New Authentication Domain");
        type(nd, 0, "LabAuth");
        click(nd, "OK");
        click(ld, "OK");

        ld = press(dlg, "Add...", "New Login");
        type(ld, 1, "alice");
        // A null title returns null, since OK here raises only a message box, which message reads
        // and answers.
        press(ld, "OK", null);
        assertTrue(message("OK").contains("already exists"));
        type(ld, 1, "alice2");
        press(ld, "OK", null);
        // alice2 is accepted only after Yes to the warning that DefaultAuth holds other logins for
        // this user.
        assertTrue(message("Yes").contains("other logins in the authentication domain DefaultAuth"));

        select(dlg, "alice");
        press(dlg, "Remove", null);
        message("Yes");
        // The removal and both added or edited logins are stored with the user dialog's OK.
        click(dlg, "OK");

        // Read through a new object store, separate from the ones the dialogs worked on.
        Identity alice = fresh("Person", "alice");
        List<String> ids = new ArrayList<String>();
        for (Object o : alice.getLogins(false))
        {
            Login l = (Login) o;
            ids.add(l.getUserID() + "/" + l.getDomain().getName());
            // The stored password must be encoded and decode to the value typed in the login
            // dialog.
            if (l.getUserID().equals("alice_db"))
                assertTrue(SasPasswordString.isEncoded(l.getPassword())
                    && SasPasswordString.decode(l.getPassword()).equals("Secret12"));
        }
        // Two logins remain: alice_db moved to LabAuth and alice2 in DefaultAuth, while alice was
        // removed.
        assertEquals(2, ids.size());
        assertTrue(ids.toString(), ids.contains("alice_db/LabAuth") && ids.contains("alice2/DefaultAuth"));

        JDialog again = accounts("alice", "Alice Archer");
        // Reopening must list the same two logins.
        assertEquals(2, onEdt(() -> find(again, LoginsJTable.class, 0).getRowCount()).intValue());
        click(again, "Cancel");
    }

    @Test
    public void internalAccountOfANewUserFollowsTheSitePolicyAndIsDeleted() throws Exception
    {
        start();
        // The first tool bar action opens New User Properties.
        List actions = onEdt(() -> node("User Manager").getToolBarActions());
        later(() -> ((Action) actions.get(0)).actionPerformed(null));
        JDialog dlg = dialog("New User Properties");
        type(dlg, 0, "gina");
        tab(dlg, "Accounts");
        JDialog nid = press(dlg, "Create Internal Account...", "New Internal Account");
        // Each refused password raises an OK message and leaves the dialog open, so the same
        // dialog is reused for the short, the mismatched and the digit-less case.
        passwords(nid, "abc1", "abc1");
        assertTrue(message("OK").contains("at least 6"));
        passwords(nid, "Gina1234", "Gina1235");
        assertTrue(message("OK").contains("do not match"));
        passwords(nid, "ginagina", "ginagina");
        assertTrue(message("OK").contains("digit"));
        // Typed directly rather than through passwords, because the expiration options must be set
        // before OK.
        type(nid, 1, "Gina1234");
        type(nid, 2, "Gina1234");
        // Expiry is switched on without choosing a date, so the check below only asks for a date
        // in the future.
        click(nid, "Account expires on:");
        click(nid, "Set password expiration period");
        // Read back below as 45 by getExpirationDays, with the standard period no longer used.
        onEdt(() -> find(nid, JSpinner.class, 0).setValue(45));
        click(nid, "OK");
        click(dlg, "OK");
        // The account is written once the server reports the new user as created.
        waitFor(() -> info("gina").hasInternalLogin());

        InternalLoginAccountInfo info = info("gina");
        assertTrue(info.doesAccountExpire() && info.getAccountExpirationDate() > System.currentTimeMillis());
        assertFalse(info.isUseStdExpirationDays());
        assertEquals(45, info.getExpirationDays());

        JDialog edit = accounts("gina", "gina");
        JDialog id = press(edit, "Update...", "Internal Account of gina");
        passwords(id, "Gina1234", "Gina1234");
        // Reusing the same password closes the update dialog; the refusal only comes when the user
        // dialog's OK is pressed.
        waitFor(() -> !id.isShowing());
        press(edit, "OK", null);
        // The server refuses the reused password; the tab shows the refusal in a message box.
        message("OK");
        waitFor(() -> !edit.isShowing());
        JDialog again = accounts("gina", "gina");
        // Delete, then OK, removes the internal account, which hasInternalLogin then reports as
        // gone.
        click(again, "Delete");
        click(again, "OK");
        assertFalse(info("gina").hasInternalLogin());
    }

    /** Unlocking a locked-out account must keep an "exempt from lockout" chosen in the same session. */
    @Test
    public void unlockingKeepsTheExemptFromLockoutOption() throws Exception
    {
        start();
        // bob is locked out from the start, which is why accounts answers a lock-out message for
        // him.
        assertTrue(info("bob").isLockedOut());
        JDialog dlg = accounts("bob", "Bob Baker");
        JDialog id = press(dlg, "Update...", "Internal Account of");
        click(id, "Exempt from account lockout");
        // No new password: the site's digit rule must not refuse the options alone.
        press(id, "OK", null);
        waitFor(() -> !id.isShowing());
        JDialog ld = press(dlg, "Add...", "New Login");
        type(ld, 1, "bob_db");
        press(ld, "OK", null);
        message("Yes");
        // OK asks whether to unlock, and Yes must unlock bob without losing the exemption chosen
        // earlier.
        press(dlg, "OK", null);
        assertTrue(message("Yes").contains("locked out"));
        waitFor(() -> !dlg.isShowing());
        InternalLoginAccountInfo info = info("bob");
        assertFalse(info.isLockedOut());
        assertTrue(info.isBypassLockout());
    }

    /** A server that does not protect logins: a new login gets ReadMetadata and WriteMetadata granted to its
        user and denied to PUBLIC. */
    @Test
    public void aLoginAddedOnAServerThatDoesNotProtectLoginsIsSecured() throws Exception
    {
        // Set before start so the started program sees it; nothing here clears it afterwards.
        System.setProperty("standin.server.noSecurityAdmin", "true");
        start();
        JDialog dlg = accounts("alice", "Alice Archer");
        JDialog ld = press(dlg, "Add...", "New Login");
        type(ld, 1, "alice2");
        press(ld, "OK", null);
        message("Yes");
        click(dlg, "OK");

        // A one-element array lets the lambda record the URI, since locals it captures must be
        // effectively final.
        String[] uri = new String[1];
        // Each pass reads alice afresh until the stored alice2 login appears, then builds its
        // OMSOBJ URI from its FQID.
        waitFor(() -> {
            for (Object o : fresh("Person", "alice").getLogins(false))
                if (((Login) o).getUserID().equals("alice2"))
                    uri[0] = "OMSOBJ:Login/" + ((Login) o).getFQID();
            return uri[0] != null;
        });
        for (String permission : new String[] {"ReadMetadata", "WriteMetadata"})
        {
            assertTrue(authorized("Person", "alice", uri[0], permission));
            assertFalse(authorized("IdentityGroup", "PUBLIC", uri[0], permission));
        }
    }

    /**
     * Asks the server's security interface whether the identity, given as an OMSOBJ URI from its
     * type and FQID, holds the permission on the URI; the answer arrives in the BooleanHolder, and
     * the StringHolder output is not read.
     */
    private static boolean authorized(String type, String name, String uri, String permission) throws Exception
    {
        BooleanHolder authorized = new BooleanHolder();
        ISecurity_1_1Helper.narrow(Workspace.getMdFactory().getConnection().getCMRHandle()).IsAuthorized(
            "OMSOBJ:" + type + "/" + object(type, name).getFQID(), uri, permission, new StringHolder(), authorized);
        return authorized.value;
    }

    /** Opens the user's properties as the user manager's Properties does, on the Accounts tab. */
    static JDialog accounts(String name, String displayName) throws Exception
    {
        // Built directly on the Person, so no user manager table or selection is needed.
        IdentityEditAction edit = new IdentityEditAction((Identity) object("Person", name));
        later(() -> edit.actionPerformed(null));
        // Opening bob's properties first raises a lock-out message, answered with No before the
        // dialog appears.
        if (name.equals("bob"))
            assertTrue(message("No").contains("bob@saspw is locked out"));
        JDialog dlg = dialog(displayName + " Properties");
        tab(dlg, "Accounts");
        return dlg;
    }

    static void tab(JDialog dlg, String title) throws Exception
    {
        onEdt(() -> {
            JTabbedPane tabs = find(dlg, JTabbedPane.class, 0);
            tabs.setSelectedIndex(tabs.indexOfTab(title));
        });
    }

    /** Clicks a button that opens a modal dialog (or message box) and returns that dialog. */
    static JDialog press(Container c, String button, String title) throws Exception
    {
        // Run through later so the test thread stays free to wait for the modal dialog; checked
        // exceptions from click are wrapped because the Runnable cannot throw them.
        later(() -> {
            try
            {
                click(c, button);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        // A null title means the caller reads a message box or expects nothing, so no dialog is
        // waited for.
        return title == null ? null : dialog(title);
    }

    /**
     * Fields 1 and 2 are the password and its confirmation; OK may close the dialog or raise a
     * message the caller must answer.
     */
    static void passwords(JDialog id, String password, String confirm) throws Exception
    {
        type(id, 1, password);
        type(id, 2, confirm);
        press(id, "OK", null);
    }

    /**
     * Column 1 holds the user ID; if IDs repeat, the last matching row stays selected.
     */
    static void select(JDialog dlg, String userID) throws Exception
    {
        onEdt(() -> {
            LoginsJTable table = find(dlg, LoginsJTable.class, 0);
            for (int i = 0; i < table.getRowCount(); i++)
                if (userID.equals(table.getValueAt(i, 1)))
                    table.setRowSelectionInterval(i, i);
        });
    }

    static Identity fresh(String type, String name) throws Exception
    {
        MdObjectStore store = Workspace.getMdFactory().createObjectStore();
        return (Identity) Workspace.getMdFactory().createComplexMetadataObject(store, name, type,
            object(type, name).getFQID());
    }

    /**
     * Reads the account of a freshly loaded Person through the server's security interface, so it
     * reflects what was stored.
     */
    static InternalLoginAccountInfo info(String name) throws Exception
    {
        return InternalLoginAccountInfo.getInternalLoginInfo(ISecurity_1_1Helper.narrow(
            Workspace.getMdFactory().getConnection().getCMRHandle()), fresh("Person", name));
    }
}
