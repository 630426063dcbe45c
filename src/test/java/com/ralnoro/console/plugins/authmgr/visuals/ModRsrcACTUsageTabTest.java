/*
 * Drives the console through the ACT usage dialog and the ACT properties dialog, then reads back
 * what was stored on the server. Each test starts the console through startWithoutSecurityAdmin
 * and opens the usage dialog with ACTUsageTabTest.actDialog, which also hands back the owning
 * property sheet in props[0]. The tests move ACTs between the dual selector's two lists and
 * confirm both dialogs before checking. select and permissions pick list entries by their shown
 * name on the event thread, and count tallies an object's access controls by metadata type.
 */
package com.ralnoro.console.plugins.authmgr.visuals;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.*;

import com.ralnoro.console.plugins.authmgr.model.PermissionDisplayCtrl;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Root;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.table.TableModel;

import org.junit.Test;

/**
 * Job 7: ACTs on an object and ACT properties on a server without the security-admin interface
 * (MdRsrcSecurityTab, ModRsrcACTUsageTab, ACTEditorTab).
 */
public class ModRsrcACTUsageTabTest
{
    private static MainConsole startWithoutSecurityAdmin() throws Exception
    {
        // The property is set before start() and never cleared, so it stays set for any later test
        // that runs in the same JVM.
        System.setProperty("standin.server.noSecurityAdmin", "true");
        return start();
    }

    /**
     * Compares each element's name with the given one, so every element must be a CMetadata or the
     * cast fails. If several elements match, the last one stays selected. If none matches, the
     * selection is left as it was.
     */
    private static void select(JList list, String name) throws Exception
    {
        onEdt(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (((CMetadata) list.getModel().getElementAt(i)).getName().equals(name))
                    list.setSelectedIndex(i);
            return null;
        });
    }

    /** Selects the identity in the tab and returns the permission table's model. */
    private static TableModel permissions(MdRsrcSecurityTab tab, String identity) throws Exception
    {
        return onEdt(() -> {
            for (int i = 0; i < tab.m_identityListModel.size(); i++)
                if (String.valueOf(tab.m_identityListModel.get(i)).equals(identity))
                    tab.m_identityList.setSelectedIndex(i);
            // Fails here if no identity's string form equals the given name, so a misspelled name
            // stops the test instead of reading another identity's table.
            assertEquals(identity, String.valueOf(tab.m_identityList.getSelectedValue()));
            // The model is taken after the selection, so it holds the rows of the identity just
            // selected.
            return tab.m_permTable.getModel();
        });
    }

    /**
     * Counts only the access controls whose metadata type equals accessControlType. For example,
     * an object with one template and two entries gives 1 for "AccessControlTemplate" and 2 for
     * "AccessControlEntry".
     */
    private static int count(String type, String name, String accessControlType) throws Exception
    {
        int n = 0;
        for (Object ac : ((Root) object(type, name)).getAccessControls(false))
            if (((CMetadata) ac).getCMetadataType().equals(accessControlType))
                n++;
        return n;
    }

    @Test
    public void appliedActShowsOnTabAndIsSavedOnOK() throws Exception
    {
        MainConsole console = startWithoutSecurityAdmin();
        // A one-element array, so actDialog can fill in the property sheet it opened while it
        // returns the usage dialog.
        JDialog[] props = new JDialog[1];
        JDialog usage = ACTUsageTabTest.actDialog(console, props, "Folders", "System");
        ModRsrcACTUsageTab tab = find(usage, ModRsrcACTUsageTab.class, 0);
        // The entry is picked in the source list, and arrow(usage, 0) moves it across. The second
        // test uses the same index after picking an entry in the target list.
        select((JList) tab.m_dualACTSelector.getSourceComponent(), "Sales Data ACT");
        ACTUsageTabTest.arrow(usage, 0);
        click(usage, "OK");

        // Sales managers get WriteMetadata from the ACT.
        TableModel m = permissions(find(props[0], MdRsrcSecurityTab.class, 0), "Sales Managers");
        // Row 1 holds WriteMetadata, and column 1 holds its grant control. Both flags must be set:
        // the permission is granted, and the grant comes from an ACT.
        assertEquals("WriteMetadata", m.getValueAt(1, 0));
        PermissionDisplayCtrl grant = (PermissionDisplayCtrl) m.getValueAt(1, 1);
        assertTrue(grant.getTrueStatus() && grant.getFromACTStatus());
        click(props[0], "OK");
        // The template is counted only after the outer sheet's OK as well as the usage dialog's
        // OK.
        assertEquals(1, count("Tree", "System", "AccessControlTemplate"));
    }

    @Test
    public void explicitEntriesStayAndRemovedActsGo() throws Exception
    {
        MainConsole console = startWithoutSecurityAdmin();
        JDialog[] props = new JDialog[1];
        JDialog usage = ACTUsageTabTest.actDialog(console, props, "Folders", "Shared Data", "Sales", "Reports");
        select((JList) find(usage, ModRsrcACTUsageTab.class, 0).m_dualACTSelector.getSourceComponent(), "Default ACT");
        ACTUsageTabTest.arrow(usage, 0);
        click(usage, "OK");
        click(props[0], "OK");
        assertEquals(1, count("Tree", "Reports", "AccessControlTemplate"));
        // Adding the ACT leaves the object's two explicit entries in place.
        assertEquals(2, count("Tree", "Reports", "AccessControlEntry"));

        usage = ACTUsageTabTest.actDialog(console, props, "Folders", "Shared Data", "Sales");
        // This time the entry is picked from the target list, so the same arrow takes the ACT off
        // the Sales folder.
        select((JList) find(usage, ModRsrcACTUsageTab.class, 0).m_dualACTSelector.getTargetComponent(), "Sales Data ACT");
        ACTUsageTabTest.arrow(usage, 0);
        click(usage, "OK");
        click(props[0], "OK");
        assertEquals(0, count("Tree", "Sales", "AccessControlTemplate"));
    }

    @Test
    public void actPatternIsSavedThroughTheStore() throws Exception
    {
        MainConsole console = startWithoutSecurityAdmin();
        // The usage tab's Properties shows the ACT with the older pattern tab.
        JDialog[] props = new JDialog[1];
        JDialog usage = ACTUsageTabTest.actDialog(console, props, "Folders", "System");
        select((JList) find(usage, ModRsrcACTUsageTab.class, 0).m_dualACTSelector.getSourceComponent(), "Sales Data ACT");
        // clickLater is used because the button opens a modal dialog, and dialog then waits for
        // that dialog by its title.
        clickLater(usage, "Properties");
        JDialog browse = dialog("Sales Data ACT Properties");
        // Opened from the usage tab, the ACT's editor tab cannot be edited.
        assertFalse(find(browse, ACTEditorTab.class, 0).isEditable());
        click(browse, "Cancel");
        click(usage, "Cancel");
        click(props[0], "Cancel");

        JDialog dlg = ACTPropertiesDialogTest.open("Sales Data ACT", ACTPropertiesDialog.MODE_EDIT);
        // Field 0 gets the new name. The final pattern is read under that name, which shows that
        // the rename was saved.
        type(dlg, 0, "Sales Read ACT");
        JTabbedPane tabs = find(dlg, JTabbedPane.class, 0);
        onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Permission Pattern")));
        ACTPropertiesDialogTest.add(dlg, "carol");
        TableModel m = permissions(find(dlg, ACTEditorTab.class, 0), "Sales");
        onEdt(() -> {
            // Column 2 of row 1 is the deny control of WriteMetadata for Sales. It is written back
            // through setValueAt so the model records the change, and not only the control object.
            PermissionDisplayCtrl deny = (PermissionDisplayCtrl) m.getValueAt(1, 2);
            deny.setTrueStatus(true);
            m.setValueAt(deny, 1, 2);
        });
        click(dlg, "OK");
        // The expected pattern has the new WriteMetadata DENY for Sales and a ReadMetadata GRANT
        // for the identity added above, next to the entries the ACT already had.
        assertEquals("[PUBLIC Read DENY, Sales Managers Write GRANT, Sales Managers WriteMemberMetadata GRANT, "
            + "Sales Managers WriteMetadata GRANT, Sales Read GRANT, Sales ReadMetadata GRANT, "
            + "Sales WriteMetadata DENY, carol ReadMetadata GRANT]",
            ACTPropertiesDialogTest.pattern("Sales Read ACT").toString());
    }
}
