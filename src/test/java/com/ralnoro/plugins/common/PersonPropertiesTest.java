/*
 * Creates users through the User Manager's first tool bar action and the person properties dialog.
 * The first test fills the general, groups, accounts and authorization tabs, then checks the
 * stored Person, PUBLIC's WriteMetadata bits and the list. newUser starts the program once per
 * class and keeps the node in s_usermgr under a class lock. tab and contact pick tabs and fields
 * by index. The second test checks that refusals come before anything is written and that No at
 * the accounts warning stores nothing.
 */
package com.ralnoro.plugins.common;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.*;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.authmgr.visuals.IdentityInfo;
import com.ralnoro.console.plugins.authmgr.visuals.MdAuthorizationTabFactory;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfAnyHolder;
import com.ralnoro.metadata.remote.Email;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Location;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.Phone;
import com.ralnoro.plugins.common.visuals.IdentitySelectorPanel;
import com.ralnoro.swing.visuals.dualselector.AbstractDualSelector;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.Workspace;

import java.awt.Container;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.Test;

/** Job 10: a new user from the User Manager's tool bar (User...), through PersonPropertiesDialog. */
public class PersonPropertiesTest
{
    /**
     * Null until the first newUser call, which starts the program and fills it.
     */
    private static NodeInterface s_usermgr;

    /** General, contacts (a malformed e-mail refused), a group, a login and a deny; OK stores all, the list shows the user. */
    @Test
    public void newUserStoresGeneralContactsGroupLoginAndAuthorization() throws Exception
    {
        JDialog dlg = newUser();
        type(dlg, 0, "frank");
        type(dlg, 1, "Frank Fox");
        type(dlg, 2, "Tester");
        type(dlg, 3, "Temporary staff");
        // The first New... adds an e-mail on the side tab shown by default; contact switches side
        // tabs before its own New....
        clickLater(dlg, "New...");
        JDialog mail = dialog("E-mail Properties");
        type(mail, 0, "Work");
        type(mail, 1, "frank@");
        clickLater(mail, "OK");
        // The refusal leaves the e-mail dialog open, so the corrected address is typed into the
        // same one.
        assertEquals("Enter a valid e-mail address, for example name@example.com.", message("OK"));
        type(mail, 1, " frank@example.com ");   // stored trimmed
        click(mail, "OK");
        // Phone on side tab 1 and address on side tab 2; values fill fields in order, so the city
        // is the third field.
        contact(dlg, 1, "Phone Number Properties", "Office", "555-0777");
        contact(dlg, 2, "Address Properties", "Home", "2 Elm Road", "Shelbyville");

        tab(dlg, 1);
        IdentitySelectorPanel groups = find(dlg, IdentitySelectorPanel.class, 0);
        // The source list fills from the server, so Sales must be there before it can be selected.
        waitFor(() -> indexOf(groups.getSourceList().getModel(), "Sales") >= 0);
        onEdt(() -> {
            groups.getSourceList().setSelectedIndex(indexOf(groups.getSourceList().getModel(), "Sales"));
            // transferSourceItems moves the selected Sales to the member side without using the
            // arrow buttons.
            find(groups, AbstractDualSelector.class, 0).transferSourceItems();
        });
        tab(dlg, 2);
        clickLater(dlg, "Add...");
        JDialog login = dialog("New Login");
        // Only the user ID is set; the login keeps whatever domain the dialog offers.
        onEdt(() -> find(login, WATextField.class, 0).setText("frankid"));
        click(login, "OK");
        tab(dlg, 3);
        onEdt(() -> {   // Everyone: deny WriteMetadata
            // The last JList and JTable in the dialog are taken as the authorization tab's
            // identity list and permission table.
            JList ids = findAll(dlg, JList.class).get(findAll(dlg, JList.class).size() - 1);
            for (int i = 0; i < ids.getModel().getSize(); i++)
                if ("Everyone".equals(((IdentityInfo) ids.getModel().getElementAt(i)).getDisplayName()))
                    ids.setSelectedIndex(i);
            JTable perms = findAll(dlg, JTable.class).get(findAll(dlg, JTable.class).size() - 1);
            // Column 0 holds the permission name; editing column 2 and clicking its check box
            // editor sets Everyone's deny.
            for (int r = 0; r < perms.getRowCount(); r++)
                if ("WriteMetadata".equals(String.valueOf(perms.getValueAt(r, 0))))
                    perms.editCellAt(r, 2);
            ((JCheckBox) perms.getEditorComponent()).doClick();
        });
        click(dlg, "OK");

        // Each contact list, group and login holds only the single entry added above, so index 0
        // is checked.
        Person p = (Person) object("Person", "frank");
        assertEquals("Frank Fox|Tester|Temporary staff", p.getDisplayName() + "|" + p.getTitle() + "|" + p.getDesc());
        assertEquals("frank@example.com", ((Email) p.getEmailAddresses(false).get(0)).getAddress());
        assertEquals("555-0777", ((Phone) p.getPhoneNumbers(false).get(0)).getNumber());
        assertEquals("Shelbyville", ((Location) p.getLocations(false).get(0)).getCity());
        assertEquals("Sales", ((Identity) p.getIdentityGroups(false).get(0)).getName());
        assertEquals("frankid", ((Login) p.getLogins(false).get(0)).getUserID());
        // the authorization tab's transaction is bound to the user once the server reports it created
        waitFor(() -> (denyBits(p.getFQID()) & 0x3) == 0x1);
        // The list shows the display name, Frank Fox, rather than the name frank.
        JTable list = find((Container) s_usermgr.getCustomView().getComponent(), JTable.class, 0);
        waitFor(() -> column(list, 0).contains("Frank Fox"));
    }

    /** An empty or taken name is refused before anything is written, even with a login (which writes early); No at "no accounts" stores nothing. */
    @Test
    public void emptyOrTakenNameRefusedAndNoAccountsAnswerNo() throws Exception
    {
        // A login is added first, so the refusals below must happen before that early write.
        JDialog dlg = newUser();
        tab(dlg, 2);
        clickLater(dlg, "Add...");
        JDialog login = dialog("New Login");
        onEdt(() -> find(login, WATextField.class, 0).setText("someone"));
        click(login, "OK");
        // A single space counts as empty and gets the "Enter a name." refusal.
        type(dlg, 0, " ");
        clickLater(dlg, "OK");
        assertEquals("Enter a name.", message("OK"));
        type(dlg, 0, "alice");
        clickLater(dlg, "OK");
        assertEquals("A user named alice already exists. Enter another name.", message("OK"));
        click(dlg, "Cancel");

        JDialog dlg2 = newUser();
        type(dlg2, 0, "nobody");
        clickLater(dlg2, "OK");
        // No at the warning about no accounts closes the dialog without storing the user.
        assertTrue(message("No").contains("no accounts"));
        waitFor(() -> !dlg2.isShowing());
        // Counts under nobody, New User and the blank name must all be zero, so neither dialog
        // left a Person behind.
        assertEquals("[0, 0, 0]", "[" + count("Person", "nobody") + ", " + count("Person", "New User") + ", " + count("Person", " ") + "]");
    }

    private static JDialog newUser() throws Exception
    {
        // The class lock keeps the check and the start together, so start runs once even if tests
        // call in parallel.
        synchronized (PersonPropertiesTest.class)
        {
            if (s_usermgr == null)
            {
                start();
                s_usermgr = node("User Manager");
                onEdt(() -> s_usermgr.getCustomView().refresh());
            }
        }
        List actions = onEdt(() -> s_usermgr.getToolBarActions());
        // The first tool bar action is cast to PersonNewAction and run through later, since it
        // opens a modal dialog.
        later(() -> ((PersonNewAction) actions.get(0)).actionPerformed(null));
        return dialog("New User Properties");
    }

    /** A phone or address through the general tab's contact panel at the given side tab. */
    private static void contact(JDialog dlg, int sideTab, String title, String... values) throws Exception
    {
        // Tabbed pane 1 is the contact panel's side tabs inside the general tab.
        onEdt(() -> find(dlg, JTabbedPane.class, 1).setSelectedIndex(sideTab));
        clickLater(dlg, "New...");
        JDialog view = dialog(title);
        for (int i = 0; i < values.length; i++)
            type(view, i, values[i]);
        click(view, "OK");
    }

    private static void tab(JDialog dlg, int index) throws Exception
    {
        onEdt(() -> find(dlg, JTabbedPane.class, 0).setSelectedIndex(index));
    }

    /** The server's authorization bits of PUBLIC's WriteMetadata on the user. */
    private static int denyBits(String fqid) throws Exception
    {
        // Asks for PUBLIC's WriteMetadata authorizations on the user's OMSOBJ URI and returns cell
        // [0][2] of the holder's result as an int.
        VariableArray2dOfAnyHolder h = new VariableArray2dOfAnyHolder();
        MdAuthorizationTabFactory.MakeISecAdminConnection(Workspace.getWorkspace().getCMRHandle())
            .GetAuthorizationsOnObj("", "OMSOBJ:Person/" + fqid, 0, new String[][] {{"IdentityGroup", "PUBLIC"}},
                "WriteMetadata", h);
        return h.value[0][2].extract_long();
    }
}
