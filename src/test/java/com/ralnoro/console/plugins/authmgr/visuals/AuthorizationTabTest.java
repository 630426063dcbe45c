/*
 * Tests the object authorization tab and the dialogs around it. This covers adding identities and
 * ticking grant or deny, saving with OK and checking on reopening, and Cancel. It also covers
 * removal rules, the condition-handler and display-names overloads of MdAuthorizationTabFactory,
 * the permission properties dialog, and the Advanced dialog's effective permissions. All tests
 * share one console, and each works on its own objects or identities. UI helpers run Swing calls
 * on the event thread. bits() asks the server directly through an ISecAdmin connection, so the
 * assertions check stored state rather than what the tab displays.
 */
package com.ralnoro.console.plugins.authmgr.visuals;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.*;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.authmgr.model.GrantDenyPair;
import com.ralnoro.console.plugins.authmgr.model.ISecAdminPermissionsTableModel;
import com.ralnoro.console.plugins.authmgr.model.PermissionDisplayCtrl;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfAnyHolder;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.PermissionConditionHandler;
import com.ralnoro.plugins.common.visuals.IdentitySelectorPanel;
import com.ralnoro.swing.visuals.dualselector.AbstractDualSelector;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.Workspace;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** Jobs 3, 4 and 8: the authorization tab, its Advanced dialog and the permission properties dialog. */
public class AuthorizationTabTest
{
    /**
     * URIs of the Quarterly Sales and Audit Report objects, used with bits() to read what is
     * stored on the server.
     */
    private static final String REPORT = "OMSOBJ:Transformation/A5000001.TF000001";
    private static final String AUDIT = "OMSOBJ:Transformation/A5000001.TF000003";
    /** One program for the class: each test works on objects or identities of its own. */
    private static MainConsole s_console;

    /**
     * Starts the console on first use and hands back the same instance afterwards. The method is
     * synchronized so that only one console is ever started.
     */
    private static synchronized MainConsole console() throws Exception
    {
        if (s_console == null)
            s_console = start();
        return s_console;
    }

    /** Job 3: add a user, deny a permission, OK saves and reopening shows it; Cancel keeps a removal out. */
    @Test
    public void addTickSaveReopenAndCancel() throws Exception
    {
        MainConsole console = console();
        NodeInterface report = node("Folders", "Shared Data", "Sales", "Reports", "Quarterly Sales");
        JDialog dlg = open(console, report);
        MdISecAdminPermissionsTab tab = find(dlg, MdISecAdminPermissionsTab.class, 0);
        // Adding selects the new identity. The tab grants ReadMetadata to it at once and shows
        // Write as inherited.
        add(tab, "Demo User");
        // the added user is selected, its permissions shown: ReadMetadata granted on adding, Write inherited
        assertEquals("Demo User", onEdt(() -> ((IdentityInfo) tab.m_identityList.getSelectedValue()).getDisplayName()));
        assertTrue(pdc(tab, "ReadMetadata", 1).getTrueStatus());
        assertTrue(pdc(tab, "Write", 1).getFromInheritStatus());
        // Column 2 is deny: this sets an explicit Write deny for Demo User.
        tick(tab, "Write", 2);
        close(dlg, "OK");
        // Only the low two bits are compared, so any other bits in the server's value do not
        // affect the check.
        assertEquals(0x2, bits(REPORT, "demo", "ReadMetadata") & 0x3);
        assertEquals(0x1, bits(REPORT, "demo", "Write") & 0x3);

        dlg = open(console, report);
        MdISecAdminPermissionsTab again = find(dlg, MdISecAdminPermissionsTab.class, 0);
        select(again, "Demo User");
        // Once reopened, the deny must be explicit, meaning neither inherited nor from an ACT.
        PermissionDisplayCtrl deny = pdc(again, "Write", 2);
        assertTrue(deny.getTrueStatus() && !deny.getFromInheritStatus() && !deny.getFromACTStatus());
        // Remove alice (an explicit WriteMetadata deny), then Cancel: the server keeps her entry
        select(again, "Alice Archer");
        // her properties open read-only, their authorization tab in browse mode
        later(() -> again.m_btnIdentityProperties.doClick());
        // Alice's own Properties open read-only. Their authorization tab has Add disabled.
        JDialog alice = dialog("Alice Archer Properties");
        MdISecAdminPermissionsTab browsed = find(alice, MdISecAdminPermissionsTab.class, 0);
        assertFalse(onEdt(() -> browsed.m_btnAddIdentities.isEnabled()));
        close(alice, "Close");
        // Removing is done with the button and confirmed with Yes. Cancel afterwards must leave
        // her stored WriteMetadata value unchanged.
        later(() -> again.m_btnRmvIdentities.doClick());
        answer("Yes");
        assertFalse(names(again).contains("Alice Archer"));
        close(dlg, "Cancel");
        assertEquals(0x1, bits(REPORT, "alice", "WriteMetadata") & 0x3);
    }

    /** Removal refused for ACT-given and inherited identities; a direct identity left without permissions is warned about. */
    @Test
    public void removalRulesAndEmptiedIdentityWarning() throws Exception
    {
        // Covers both refusals first, then the warning raised for a directly added identity whose
        // last permission is cleared.
        MainConsole console = console();
        JDialog sales = open(console, node("Folders", "Shared Data", "Sales"));
        MdISecAdminPermissionsTab act = find(sales, MdISecAdminPermissionsTab.class, 0);
        // On the Sales folder, Sales is given by a template, so removing it is refused with a
        // message that mentions template.
        select(act, "Sales");
        later(() -> act.m_btnRmvIdentities.doClick());
        assertTrue(answer("OK").contains("template"));
        close(sales, "Cancel");
        JDialog dlg = open(console, node("Folders", "Shared Data", "Sales", "Reports"));
        MdISecAdminPermissionsTab tab = find(dlg, MdISecAdminPermissionsTab.class, 0);
        // On Reports, Administrators is inherited: removal is refused and the identity stays in
        // the list.
        select(tab, "Administrators");
        later(() -> tab.m_btnRmvIdentities.doClick());
        assertTrue(answer("OK").contains("inherited"));
        assertTrue(names(tab).contains("Administrators"));

        add(tab, "Carol Chen");
        // Adding Carol granted ReadMetadata, so clicking that grant clears her only permission.
        // The click runs through later() rather than tick(), so that this thread can answer the
        // warning box it raises.
        later(() -> tickNow(tab, "ReadMetadata", 1));
        assertTrue(answer("OK").contains("Carol Chen has no explicit or template permissions"));
        close(dlg, "Cancel");
        // Cancel keeps Carol's cleared entry off the server.
        assertEquals(0, bits("OMSOBJ:Tree/A5000001.TR000005", "carol", "ReadMetadata") & 0x3);
    }

    /** The condition handler overload: its button edits the condition of an explicit Read grant. */
    @Test
    public void conditionHandlerOverload() throws Exception
    {
        // The handler builds fixed conditions and records each call to modifyCondition. This lets
        // the test check that the tab passes in the permission and its existing condition.
        console();
        List<String> seen = new ArrayList<String>();
        PermissionConditionHandler handler = new PermissionConditionHandler()
        {
            public String buildCondition(Root o, String perm, Identity id, Frame f)
            {
                return "Region = 'South'";
            }

            public String modifyCondition(Root o, String perm, Identity id, String old, Frame f)
            {
                seen.add(perm + " " + old);
                return "Region = 'West'";
            }

            public String getAddConditionButtonLabelText()
            {
                return "Add Filter";
            }

            public String getEditConditionButtonLabelText()
            {
                return "Edit Filter";
            }

            public String getViewConditionButtonLabelText()
            {
                return "View Filter";
            }
        };
        Root report = (Root) object("Transformation", "Quarterly Sales");
        later(() -> caller(report, handler, null));
        JDialog dlg = dialog("Caller");
        MdISecAdminPermissionsTab tab = find(dlg, MdISecAdminPermissionsTab.class, 0);
        select(tab, "Carol Chen");
        // With Carol selected, the condition button is shown and enabled.
        assertTrue(onEdt(() -> tab.m_btnPermCondition.isShowing() && tab.m_btnPermCondition.isEnabled()));
        later(() -> tab.m_btnPermCondition.doClick());
        waitFor(() -> !seen.isEmpty());
        // The first call edits Read, and the old condition passed in is Carol's existing one.
        assertEquals("Read Region = 'East'", seen.get(0));
        close(dlg, "OK");
        String[] cond = new String[1];
        // bits() fills cond with the stored condition, which must now be the handler's new text.
        assertEquals(0x2, bits(REPORT, "carol", "Read", cond) & 0x3);
        assertEquals("Region = 'West'", cond[0]);
    }

    /** Display-names overload shows only the names given and sets a new permission; job 8 then renames it. */
    @Test
    public void displayNamesOverloadAndPermissionProperties() throws Exception
    {
        // With the names overload, the table shows only the two names given, and Approve is
        // created as a new permission when it is ticked.
        console();
        Root audit = (Root) object("Transformation", "Audit Report");
        later(() -> caller(audit, null, new String[] {"ReadMetadata", "Approve"}));
        JDialog dlg = dialog("Caller");
        MdISecAdminPermissionsTab tab = find(dlg, MdISecAdminPermissionsTab.class, 0);
        add(tab, "Bob Baker");
        assertEquals(2, (int) onEdt(() -> tab.m_permTable.getRowCount()));
        tick(tab, "Approve", 1);
        add(tab, "Carol Chen");
        tick(tab, "Approve", 2);
        close(dlg, "OK");
        // bob's grant and carol's deny of Approve are both stored on the audit object.
        assertEquals(0x2, bits(AUDIT, "bob", "Approve") & 0x3);
        assertEquals(0x1, bits(AUDIT, "carol", "Approve") & 0x3);

        // Job 8: a predefined permission shows its name locked; the program-added one is renamed and described
        JDialog pd = permissionDialog("ReadMetadata");
        assertEquals("ReadMetadata", onEdt(() -> find(pd, JTextComponent.class, 0).getText()));
        assertFalse(onEdt(() -> find(pd, JTextComponent.class, 0).isEditable()));
        close(pd, "Cancel");
        JDialog ad = permissionDialog("Approve");
        type(ad, 0, "Approve Reports");
        type(ad, 1, "Approve the sales reports");
        close(ad, "OK");
        // The rename and the description reach two Permission objects, and none is left under the
        // old name.
        List found = permissions("Approve Reports");
        assertEquals(2, found.size());
        for (Object p : found)
            assertEquals("Approve the sales reports", ((Permission) p).getDesc());
        assertTrue(permissions("Approve").isEmpty());
    }

    /** Job 4: Advanced shows the effective permissions of a user found by name or by user ID. */
    @Test
    public void advancedShowsEffectivePermissionsOfSearchedUser() throws Exception
    {
        // Checks the Advanced dialog: searching a user by name or by user ID selects that user and
        // shows their effective permissions.
        MainConsole console = console();
        JDialog dlg = open(console, node("Folders", "Shared Data", "Sales", "Reports", "Quarterly Sales"));
        MdISecAdminPermissionsTab tab = find(dlg, MdISecAdminPermissionsTab.class, 0);
        select(tab, "Alice Archer");
        later(() -> tab.m_btnAdvanced.doClick());
        JDialog adv = dialog("Advanced Authorization");
        MdUserPermissionsTab ut = find(adv, MdUserPermissionsTab.class, 0);
        // The user permissions tab must be selected before searching.
        onEdt(() -> ((JTabbedPane) find(adv, JTabbedPane.class, 0)).setSelectedComponent(ut));
        // demo is not named on the object: WriteMetadata comes through the Sales managers group
        search(adv, "demo");
        waitFor(() -> "demo".equals(selected(adv)));
        // demo's WriteMetadata grant is shown as inherited, and the table is disabled, so it only
        // displays.
        PermissionDisplayCtrl write = pdc(ut.m_permTable, "WriteMetadata", 1);
        assertTrue(write.getTrueStatus() && write.getFromInheritStatus());
        assertFalse(onEdt(() -> ut.m_permTable.isEnabled()));
        // by user ID: alice's own deny of WriteMetadata
        click(adv, "Search by user ID");
        search(adv, "alice_db");
        waitFor(() -> "alice".equals(selected(adv)));
        assertTrue(pdc(ut.m_permTable, "WriteMetadata", 2).getTrueStatus());
        close(adv, "OK");
        close(dlg, "Cancel");
    }

    // ---------------------------------------------------------------- helpers

    private static JDialog open(MainConsole console, NodeInterface node) throws Exception
    {
        // Shows the node's Properties without waiting, waits for it by title, then brings the
        // authorization tab to the front.
        later(() -> console.showProperties(node));
        JDialog dlg = dialog(node.getName() + " Properties");
        onEdt(() -> ((JTabbedPane) find(dlg, JTabbedPane.class, 0)).setSelectedComponent(
            find(dlg, MdISecAdminPermissionsTab.class, 0)));
        return dlg;
    }

    /** A caller's own dialog holding a tab of one of the factory's overloads. */
    private static void caller(Root resource, PermissionConditionHandler handler, String[] names)
    {
        // The dialog is modal and titled "Caller". A non-null handler selects the condition
        // overload; otherwise the display-names overload is used. Any exception is rethrown
        // unchecked.
        try
        {
            WAPropertyDialog d = new WAPropertyDialog(Workspace.getWorkspace(), "Caller", true);
            d.setMetadataObject(resource);
            d.addTab("Authorization", handler != null ? MdAuthorizationTabFactory.getAuthorizationTab(resource, handler)
                : MdAuthorizationTabFactory.getAuthorizationTab(resource, names));
            d.setVisible(true);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private static JDialog permissionDialog(String name) throws Exception
    {
        // Builds grant and deny pairs from the permissions of that name and opens the dialog on
        // the first pair in edit mode.
        GrantDenyPair gdp = (GrantDenyPair) GrantDenyPair.buildGrantDenyPairs(permissions(name)).get(0);
        later(() -> new PermissionPropertiesDialog(Workspace.getWorkspace(), PermissionPropertiesDialog.MODE_EDIT, gdp)
            .setVisible(true));
        return dialog("Permission Properties");
    }

    private static List permissions(String name) throws Exception
    {
        // Queries the repository for Permission objects whose Name equals the text given, inserted
        // into the XMLSelect search. The result may be empty.
        return Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
            Workspace.getMdFactory().createObjectStore(), REPOS, "Permission", 0x10,
            "<XMLSelect search=\"@Name = '" + name + "'\"/>");
    }

    private static void close(JDialog dlg, String button) throws Exception
    {
        // The click runs through later() and this thread waits until the dialog is hidden. Callers
        // can therefore check stored state straight after close returns.
        later(() ->
        {
            try
            {
                click(dlg, button);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        waitFor(() -> !dlg.isShowing());
    }

    /** Add... in the tab: picks the identity in the selector dialog and confirms. */
    private static void add(MdISecAdminPermissionsTab tab, String displayName) throws Exception
    {
        // Waits for the selector's source list to load, selects the identity by display name and
        // transfers it. After OK it waits until the tab has selected that identity, so later steps
        // act on it.
        later(() -> tab.m_btnAddIdentities.doClick());
        JDialog dlg = dialog("Add Users and Groups");
        IdentitySelectorPanel sel = find(dlg, IdentitySelectorPanel.class, 0);
        waitFor(() -> sel.getSourceListModel().getSize() > 0);
        onEdt(() ->
        {
            JList list = sel.getSourceList();
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (displayName.equals(((Identity) list.getModel().getElementAt(i)).getDisplayName()))
                    list.setSelectedIndex(i);
            find(dlg, AbstractDualSelector.class, 0).transferSourceItems();
            return null;
        });
        close(dlg, "OK");
        waitFor(() -> tab.m_identityList.getSelectedValue() != null
            && displayName.equals(((IdentityInfo) tab.m_identityList.getSelectedValue()).getDisplayName()));
    }

    private static void select(MdISecAdminPermissionsTab tab, String displayName) throws Exception
    {
        // Waits until the name appears in the list. If names repeat, the first matching index is
        // selected.
        waitFor(() -> names(tab).contains(displayName));
        int i = names(tab).indexOf(displayName);
        onEdt(() -> tab.m_identityList.setSelectedIndex(i));
    }

    private static List<String> names(MdISecAdminPermissionsTab tab) throws Exception
    {
        return onEdt(() ->
        {
            List<String> l = new ArrayList<String>();
            for (int i = 0; i < tab.m_identityListModel.getSize(); i++)
                l.add(((IdentityInfo) tab.m_identityListModel.getElementAt(i)).getDisplayName());
            return l;
        });
    }

    /**
     * Finds a row by permission name and fails the test if no row matches, rather than returning
     * -1.
     */
    private static int row(PermissionsTable table, String perm)
    {
        ISecAdminPermissionsTableModel m = (ISecAdminPermissionsTableModel) table.getModel();
        for (int i = 0; i < m.getRowCount(); i++)
            if (m.getPermissionName(i).equals(perm))
                return i;
        throw new AssertionError("no row " + perm);
    }

    private static PermissionDisplayCtrl pdc(MdISecAdminPermissionsTab tab, String perm, int col) throws Exception
    {
        return pdc(tab.m_permTable, perm, col);
    }

    private static PermissionDisplayCtrl pdc(PermissionsTable table, String perm, int col) throws Exception
    {
        // Reads the cell on the event thread. Column 1 is the grant control and column 2 the deny
        // control.
        return onEdt(() -> (PermissionDisplayCtrl) table.getValueAt(row(table, perm), col));
    }

    /** Clicks the check box of the permission in the grant (1) or deny (2) column, as a user does. */
    private static void tick(MdISecAdminPermissionsTab tab, String perm, int col) throws Exception
    {
        onEdt(() -> tickNow(tab, perm, col));
    }

    private static void tickNow(MdISecAdminPermissionsTab tab, String perm, int col)
    {
        // Starts the cell editor and clicks its check box as a user would, so the editor's own
        // handling runs instead of a direct setValueAt.
        tab.m_permTable.editCellAt(row(tab.m_permTable, perm), col);
        ((JCheckBox) tab.m_permTable.getEditorComponent()).doClick();
    }

    private static void search(JDialog adv, String text) throws Exception
    {
        // Types into the text field of the search panel and runs the search. Callers wait for the
        // selection to change.
        onEdt(() -> find(find(adv, SimplifiedIdentitySearchControlPanel.class, 0), WATextField.class, 0).setText(text));
        click(adv, "Search Now");
    }

    private static String selected(JDialog adv) throws Exception
    {
        // Returns the selected identity's name, not its display name, or null when nothing is
        // selected.
        Identity id = find(adv, SimplifiedIdentitySelectorPanel.class, 0).getSelectedIdentity();
        return id == null ? null : id.getName();
    }

    /** Answers the message box that the tab shows, returning its text. */
    private static String answer(String button) throws Exception
    {
        // Polls until a message box is showing, reads its message, then clicks the given button.
        waitFor(() -> box() != null);
        JDialog box = onEdt(() -> box());
        String text = onEdt(() -> String.valueOf(find(box, JOptionPane.class, 0).getMessage()));
        click(box, button);
        return text;
    }

    private static JDialog box()
    {
        // Returns the first showing dialog that holds a JOptionPane, or null if there is none.
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JOptionPane.class, 0) != null)
                return (JDialog) w;
        return null;
    }

    private static int bits(String uri, String person, String perm) throws Exception
    {
        return bits(uri, person, perm, new String[1]);
    }

    /** What the server holds: the authorization bits of a person's permission on an object, and its condition. */
    private static int bits(String uri, String person, String perm, String[] cond) throws Exception
    {
        // Asks the server for one person and one permission on the object and reads only the first
        // returned row: element 2 as the bits and element 4 as the condition text.
        VariableArray2dOfAnyHolder h = new VariableArray2dOfAnyHolder();
        MdAuthorizationTabFactory.MakeISecAdminConnection(Workspace.getWorkspace().getCMRHandle())
            .GetAuthorizationsOnObj("", uri, 0, new String[][] {{"Person", person}}, perm, h);
        cond[0] = h.value[0][4].extract_string();
        return h.value[0][2].extract_long();
    }
}
