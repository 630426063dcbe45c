/*
 * Tests the Access Control Templates dialog that opens from an object's Authorization tab. An ACT
 * applied there shows its grants on the tab, marked as coming from an ACT. The change is saved
 * only when the object's Properties dialog is confirmed, and Cancel on that dialog drops it.
 * Removing ACTs is saved, and a new user receives its ACT once the server reports the user.
 * actDialog, select and arrow are also used by ACTPropertiesDialogTest, while acts() reads what
 * the server holds.
 */
package com.ralnoro.console.plugins.authmgr.visuals;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.*;

import com.ralnoro.console.plugins.authmgr.model.PermissionDisplayCtrl;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Root;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.table.TableModel;

import org.junit.Test;

/** Job 5: the ACTs of an object, from an object's Authorization tab (security-admin server). */
public class ACTUsageTabTest
{
    /** Opens the folder's Properties on its Authorization tab, then the ACT dialog. */
    static JDialog actDialog(MainConsole console, JDialog[] props, String... folder) throws Exception
    {
        // showProperties runs through later() so that this thread can wait for the Properties
        // dialog. Any exception it raises is rethrown unchecked.
        later(() -> {
            try
            {
                console.showProperties(node(folder));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        // The Properties title comes from the last path element, for example "Sales Properties".
        // It is kept in props[0] so the caller can close that dialog later.
        props[0] = dialog(folder[folder.length - 1] + " Properties");
        JTabbedPane tabs = find(props[0], JTabbedPane.class, 0);
        onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Authorization")));
        // Clicked without waiting, so the Access Control Templates dialog can be looked up by
        // title right after.
        clickLater(props[0], "Access Control Templates...");
        return dialog("Access Control Templates");
    }

    /** Selects the ACT of the tree (repositories expanded) by name. */
    static void select(JTree tree, String name) throws Exception
    {
        // The tree is expanded fully in a first pass, because each expansion adds rows and shifts
        // the indexes that the second pass relies on. Only ACTNode rows can match: every other row
        // compares as an empty string. setSelectionRow replaces the selection, so if names repeat,
        // the last match is the one selected.
        onEdt(() -> {
            for (int i = 0; i < tree.getRowCount(); i++)
                tree.expandRow(i);
            for (int i = 0; i < tree.getRowCount(); i++)
                if (String.valueOf(tree.getPathForRow(i).getLastPathComponent() instanceof ACTNode
                    ? ((ACTNode) tree.getPathForRow(i).getLastPathComponent()).getDisplayName() : "").equals(name))
                    tree.setSelectionRow(i);
        });
    }

    /** Presses the selector's single (0) or all (1) transfer button. */
    static void arrow(Container c, int which) throws Exception
    {
        // Transfer buttons are told apart as showing buttons that have an icon and no text. Index
        // 0 or 1 therefore depends on the order in which findAll returns them.
        onEdt(() -> {
            List<AbstractButton> arrows = new ArrayList<AbstractButton>();
            for (AbstractButton b : findAll(c, AbstractButton.class))
                if (b.getIcon() != null && (b.getText() == null || b.getText().isEmpty()) && b.isShowing())
                    arrows.add(b);
            arrows.get(which).doClick();
        });
    }

    /**
     * Keeps only access controls of type AccessControlTemplate, named in the order the server
     * returns them.
     */
    static List<String> acts(String type, String name) throws Exception
    {
        List<String> names = new ArrayList<String>();
        for (Object ac : ((Root) object(type, name)).getAccessControls(false))
            if (((CMetadata) ac).getCMetadataType().equals("AccessControlTemplate"))
                names.add(((CMetadata) ac).getName());
        return names;
    }

    /**
     * Applies Sales Data ACT to the System folder and checks that it shows on the tab at once but
     * reaches the server only on the Properties OK.
     */
    @Test
    public void appliedActShowsOnTabAndIsSavedOnOK() throws Exception
    {
        MainConsole console = start();
        JDialog[] props = new JDialog[1];
        JDialog usage = actDialog(console, props, "Folders", "System");
        ISecAdminModRsrcACTUsageTab tab = find(usage, ISecAdminModRsrcACTUsageTab.class, 0);
        // System starts with no ACT applied.
        assertEquals(0, onEdt(() -> tab.m_targetRootNode.getAllACTNodes().length).intValue());
        select((JTree) tab.m_dualACTSelector.getSourceComponent(), "Sales Data ACT");
        arrow(usage, 0);
        // After the transfer, the target tree holds exactly one ACT FQID.
        assertEquals("[A5000001.AT000003]", tab.m_targetRootNode.getAllActFQIDSet().toString());
        click(usage, "OK");

        // The authorization tab now shows the ACT's grant to Sales, marked as from an ACT.
        MdISecAdminPermissionsTab auth = find(props[0], MdISecAdminPermissionsTab.class, 0);
        // Row 0 for Sales must be ReadMetadata. Its grant cell in column 1 is expected to be both
        // set and flagged as coming from an ACT.
        onEdt(() -> {
            for (int i = 0; i < auth.m_identityListModel.size(); i++)
                if (((IdentityInfo) auth.m_identityListModel.getElementAt(i)).getName().equals("Sales"))
                    auth.m_identityList.setSelectedIndex(i);
            TableModel m = auth.m_permTable.getModel();
            assertEquals("ReadMetadata", m.getValueAt(0, 0));
            PermissionDisplayCtrl grant = (PermissionDisplayCtrl) m.getValueAt(0, 1);
            assertTrue(grant.getTrueStatus() && grant.getFromACTStatus());
        });
        // OK in the ACT dialog alone has not written anything to the server yet.
        assertTrue(acts("Tree", "System").isEmpty());
        click(props[0], "OK");
        assertEquals("[Sales Data ACT]", acts("Tree", "System").toString());
    }

    /**
     * Covers three cases in turn: removing every ACT, cancelling after applying one, and applying
     * one to a new user.
     */
    @Test
    public void removeSavesCancelDropsAndNewObjectsGetTheirActs() throws Exception
    {
        MainConsole console = start();
        JDialog[] props = new JDialog[1];
        // Sales has the Sales Data ACT in the data file: removing all of them is saved.
        JDialog usage = actDialog(console, props, "Folders", "Shared Data", "Sales");
        ISecAdminModRsrcACTUsageTab tab = find(usage, ISecAdminModRsrcACTUsageTab.class, 0);
        select((JTree) tab.m_dualACTSelector.getTargetComponent(), "Sales Data ACT");
        // Button 1 moves every applied ACT back, leaving Sales with none. The result is saved once
        // both dialogs are confirmed with OK.
        arrow(usage, 1);
        click(usage, "OK");
        click(props[0], "OK");
        assertTrue(acts("Tree", "Sales").isEmpty());

        // An ACT applied after browsing another ACT's properties (and its own ACT dialog) is
        // dropped when the object's properties are cancelled.
        usage = actDialog(console, props, "Folders", "System");
        // The same ACT usage dialog stays open while another ACT's Properties dialog, and that
        // dialog's own ACT dialog, are opened and closed. Only then is an ACT applied here.
        ISecAdminModRsrcACTUsageTab tab2 = find(usage, ISecAdminModRsrcACTUsageTab.class, 0);
        JTree source = (JTree) tab2.m_dualACTSelector.getSourceComponent();
        select(source, "Default ACT");
        clickLater(usage, "Properties");
        JDialog actProps = dialog("Default ACT Properties");
        JTabbedPane tabs = find(actProps, JTabbedPane.class, 0);
        onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Authorization")));
        clickLater(actProps, "Access Control Templates...");
        Thread.sleep(300);
        click(dialog("Access Control Templates"), "Close");
        click(actProps, "Cancel");
        // Selection continues in the same source tree after the nested dialogs have closed.
        select(source, "Sales Data ACT");
        arrow(usage, 0);
        click(usage, "OK");
        click(props[0], "Cancel");
        assertTrue(acts("Tree", "System").isEmpty());

        // A new user gets the ACT once it is stored.
        Action newUser = (Action) onEdt(() -> node("User Manager").getToolBarActions()).get(0);
        // The first toolbar action of User Manager opens a new user's Properties. It runs through
        // later() so that this thread can fill in the dialog.
        later(() -> newUser.actionPerformed(null));
        JDialog user = dialog("Properties");
        type(user, 0, "frank");
        JTabbedPane userTabs = find(user, JTabbedPane.class, 0);
        onEdt(() -> userTabs.setSelectedIndex(userTabs.indexOfTab("Authorization")));
        clickLater(user, "Access Control Templates...");
        usage = dialog("Access Control Templates");
        ISecAdminModRsrcACTUsageTab tab3 = find(usage, ISecAdminModRsrcACTUsageTab.class, 0);
        select((JTree) tab3.m_dualACTSelector.getSourceComponent(), "Private User Folder ACT");
        arrow(usage, 0);
        click(usage, "OK");
        // OK on the new user raises a confirmation that is answered Yes. The ACT is checked
        // afterwards by polling the server.
        clickLater(user, "OK");
        Thread.sleep(300);
        message("Yes");
        // The ACT is applied when the server reports the new user.
        waitFor(() -> acts("Person", "frank").toString().equals("[Private User Folder ACT]"));
    }
}
