/*
 * Tests the ACT properties dialog in two ways. Opened from an object's ACT usage tab, it shows
 * three tabs and a pattern that cannot be edited. Opened directly in edit or new mode, it refuses
 * a name already in use on OK and writes the edited pattern to the server. open() builds the ACT
 * in a fresh object store and shows the dialog on the event thread. add() drives the Add Users and
 * Groups selector, and pattern() reads the stored pattern back as one sorted set of strings, so
 * each assertion compares a whole pattern at once.
 */
package com.ralnoro.console.plugins.authmgr.visuals;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.*;

import com.ralnoro.console.plugins.authmgr.model.PermissionDisplayCtrl;
import com.ralnoro.metadata.remote.AccessControlEntry;
import com.ralnoro.metadata.remote.AccessControlTemplate;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.plugins.common.visuals.IdentitySelectorPanel;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.Workspace;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.table.TableModel;

import org.junit.Test;

/** Job 6: an ACT's properties (security-admin server). */
public class ACTPropertiesDialogTest
{
    /** Opens the dialog as a caller does, on a copy of the ACT (a new ACT for null). */
    static JDialog open(String name, int mode) throws Exception
    {
        // A new store is created per call. For a null name the ACT is new, with an empty name and
        // a fixed id. Otherwise it is created under the FQID of the stored ACT of that name, so
        // the dialog edits that ACT.
        MdObjectStore store = Workspace.getMdFactory().createObjectStore();
        AccessControlTemplate act = (AccessControlTemplate) (name == null
            ? Workspace.getMdFactory().createComplexMetadataObject(store, null, "", "AccessControlTemplate", "A5000001", null)
            : Workspace.getMdFactory().createComplexMetadataObject(store, null, name, "AccessControlTemplate",
                object("AccessControlTemplate", name).getFQID(), null));
        // The dialog is built and shown through later() so this thread can go on to find it with
        // dialog(), which looks it up by the title set here. For a new ACT the title is "ACT
        // null", because a null name is concatenated as the text null.
        later(() -> {
            ACTPropertiesDialog dlg = new ACTPropertiesDialog(Workspace.getWorkspace(), mode, act);
            dlg.setTitle("ACT " + name);
            dlg.setVisible(true);
        });
        return dialog("ACT " + name);
    }

    /**
     * Switches tabs on the event thread by tab title. A title that is not present gives index -1,
     * which clears the selection instead of failing.
     */
    static void showTab(JDialog dlg, String title) throws Exception
    {
        JTabbedPane tabs = find(dlg, JTabbedPane.class, 0);
        onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
    }

    /** Adds an identity to the tab through its Add... dialog. */
    static void add(JDialog dlg, String name) throws Exception
    {
        // Opens the selector without waiting for it, then waits for its dialog by title.
        clickLater(dlg, "Add...");
        JDialog add = dialog("Add Users and Groups");
        JList source = find(add, IdentitySelectorPanel.class, 0).getSourceList();
        // "View all" fills the source list. waitFor polls until an entry with exactly this name is
        // selected. If several entries share the name, the last one wins.
        click(add, "View all");
        waitFor(() -> {
            for (int i = 0; i < source.getModel().getSize(); i++)
                if (((CMetadata) source.getModel().getElementAt(i)).getName().equals(name))
                    source.setSelectedIndex(i);
            return source.getSelectedIndex() >= 0;
        });
        // Transfer button 0 moves the one selected identity to the target side before OK confirms
        // it.
        ACTUsageTabTest.arrow(add, 0);
        click(add, "OK");
    }

    /** The ACT's pattern as stored: "identity permission TYPE". */
    static TreeSet<String> pattern(String name) throws Exception
    {
        // A TreeSet sorts the rows and drops duplicates, so the order of entries, identities and
        // permissions on the server does not matter. An entry with two identities and three
        // permissions yields six rows, one per pair.
        TreeSet<String> rows = new TreeSet<String>();
        for (Object ac : ((AccessControlTemplate) object("AccessControlTemplate", name)).getAccessControlItems(false))
            for (Object id : ((AccessControlEntry) ac).getIdentities(false))
                for (Object p : ((AccessControlEntry) ac).getPermissions(false))
                    rows.add(((CMetadata) id).getName() + " " + ((CMetadata) p).getName() + " "
                        + ((com.ralnoro.metadata.remote.Permission) p).getType());
        return rows;
    }

    /**
     * Reaches the dialog as a user would: from the Sales folder's Properties, its Authorization
     * tab and the ACT usage dialog. props[0] receives the outer Properties dialog, and the three
     * Cancel clicks close the dialogs from the innermost outward.
     */
    @Test
    public void propertiesFromTheUsageTabShowTheActReadOnly() throws Exception
    {
        JDialog[] props = new JDialog[1];
        JDialog usage = ACTUsageTabTest.actDialog(start(), props, "Folders", "Shared Data", "Sales");
        ISecAdminModRsrcACTUsageTab tab = find(usage, ISecAdminModRsrcACTUsageTab.class, 0);
        // The ACT is taken from the target tree, which holds the ACTs already applied to Sales.
        ACTUsageTabTest.select((JTree) tab.m_dualACTSelector.getTargetComponent(), "Sales Data ACT");
        clickLater(usage, "Properties");
        JDialog dlg = dialog("Sales Data ACT Properties");
        List<String> names = new ArrayList<String>();
        for (WAPropertyTab t : findAll(dlg, WAPropertyTab.class))
            names.add(t.getName());
        assertEquals("[General, Permission Pattern, Authorization]", names.toString());
        MdIsecAdminACTEditorTab editor = find(dlg, MdIsecAdminACTEditorTab.class, 0);
        assertEquals(3, editor.m_identityListModel.size());
        // Opened this way, the pattern editor lists three identities and is not editable.
        assertFalse(editor.isEditable());
        click(dlg, "Cancel");
        click(usage, "Cancel");
        click(props[0], "Cancel");
    }

    /**
     * Checks that a name clash blocks OK and that the edited pattern is stored under the new name.
     * It then does the same for a brand-new ACT.
     */
    @Test
    public void namesAreCheckedAndThePatternIsSavedOnOK() throws Exception
    {
        start();
        JDialog dlg = open("Sales Data ACT", ACTPropertiesDialog.MODE_EDIT);
        // Field 0 is the name. "Default ACT" already exists, so OK must raise a message instead of
        // saving.
        type(dlg, 0, "Default ACT");
        clickLater(dlg, "OK");
        assertTrue(message("OK").contains("already exists"));
        type(dlg, 0, "Sales Read ACT");
        showTab(dlg, "Permission Pattern");
        add(dlg, "carol");
        MdIsecAdminACTEditorTab editor = find(dlg, MdIsecAdminACTEditorTab.class, 0);
        // Selects Sales in the identity list, then works on the deny cell of the permission table:
        // row 1 must be WriteMetadata and column 2 holds the deny control. The control is marked
        // true and written back through setValueAt so that the model records the change.
        onEdt(() -> {
            for (int i = 0; i < editor.m_identityListModel.size(); i++)
                if (((IdentityInfo) editor.m_identityListModel.getElementAt(i)).getName().equals("Sales"))
                    editor.m_identityList.setSelectedIndex(i);
            TableModel m = editor.m_permTable.getModel();
            assertEquals("WriteMetadata", m.getValueAt(1, 0));
            PermissionDisplayCtrl deny = (PermissionDisplayCtrl) m.getValueAt(1, 2);
            deny.setTrueStatus(true);
            m.setValueAt(deny, 1, 2);
        });
        // Before OK the server still holds the old pattern under the old name.
        assertTrue(pattern("Sales Data ACT").contains("Sales ReadMetadata GRANT"));
        click(dlg, "OK");
        // After OK the pattern is stored under the new name. It contains the new WriteMetadata
        // deny for Sales and carol's ReadMetadata grant, which came from adding her.
        assertEquals("[PUBLIC Read DENY, Sales Managers Write GRANT, Sales Managers WriteMemberMetadata GRANT, "
            + "Sales Managers WriteMetadata GRANT, Sales Read GRANT, Sales ReadMetadata GRANT, "
            + "Sales WriteMetadata DENY, carol ReadMetadata GRANT]", pattern("Sales Read ACT").toString());

        // A new ACT is always checked; its pattern is saved once it is stored.
        dlg = open(null, ACTPropertiesDialog.MODE_NEW);
        type(dlg, 0, "Sales Read ACT");
        clickLater(dlg, "OK");
        assertTrue(message("OK").contains("already exists"));
        // With a unique name, this new ACT gets Finance as its only identity, added through the
        // selector.
        type(dlg, 0, "Finance ACT");
        showTab(dlg, "Permission Pattern");
        add(dlg, "Finance");
        click(dlg, "OK");
        // The pattern is stored when the server reports the new ACT.
        waitFor(() -> pattern("Finance ACT").toString().equals("[Finance ReadMetadata GRANT]"));
    }
}
