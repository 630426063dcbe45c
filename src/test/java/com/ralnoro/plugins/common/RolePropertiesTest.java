/*
 * Drives the User Manager's role dialog through its Swing components and then checks what was
 * stored in the metadata. Each test opens the dialog, either with the tool bar's new-role action
 * or with an edit action on an existing group. It then switches tabs, moves identities between
 * dual-list selectors and ticks capabilities in the check-box tree before pressing OK. Afterwards
 * it reads the IdentityGroup and the ApplicationAction access controls back by name. Both tests
 * share one console, which console() starts at most once.
 */
package com.ralnoro.plugins.common;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.*;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.metadata.remote.AccessControlEntry;
import com.ralnoro.metadata.remote.ApplicationAction;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.plugins.common.visuals.ActionNode;
import com.ralnoro.plugins.common.visuals.IdentitySelectorPanel;
import com.ralnoro.plugins.common.visuals.RoleActionsCheckBoxTree;
import com.ralnoro.swing.visuals.dualselector.DualListSelector;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** Job 12 (new role) and the role dialog on existing roles, from the user manager's node. */
public class RolePropertiesTest
{
    /**
     * Set once console() has run start(). It is static because JUnit creates a new instance for
     * each test method, so an instance field would not remember the start.
     */
    private static boolean s_started;

    /**
     * User Manager tool bar, Role...: a member, a capability ticked by mouse, a contributing role
     * whose capability shows inherited; OK stores the role, its member, its contributing role and
     * only the ticked capability.
     */
    @Test
    public void newRoleStoresMembersCapabilitiesAndContributingRoles() throws Exception
    {
        console();
        NodeInterface um = node("User Manager");
        onEdt(() -> um.getCustomView().refresh());
        // Every RoleNewAction among the tool bar actions is fired. If there is none, no dialog
        // opens and the dialog lookup below cannot find one.
        for (Object a : onEdt(() -> um.getToolBarActions()))
            if (a instanceof RoleNewAction)
                later(() -> ((RoleNewAction) a).actionPerformed(null));
        JDialog dlg = dialog("New Role Properties");
        type(dlg, 0, "Auditor Role");
        tab(dlg, 1);
        move(dlg, 0, "Carol Chen", true);
        // On tab 3 the contributing roles are in the second IdentitySelectorPanel of the dialog,
        // hence selector 1.
        tab(dlg, 3);
        move(dlg, 1, "Report Viewer", true);
        // The capabilities tab is visited after the contributing role was added, so the role's
        // capability can already show as inherited.
        tab(dlg, 2);
        assertEquals("inherited", tick(dlg, "View Report", false));
        assertEquals("none", tick(dlg, "Create Report", false));
        assertEquals("explicit", tick(dlg, "Create Report", true));
        click(dlg, "OK");

        IdentityGroup role = (IdentityGroup) object("IdentityGroup", "Auditor Role");
        assertEquals("ROLE", role.getGroupType());
        // The member is stored under its name (carol), not its display name (Carol Chen).
        assertEquals("[carol]", names(role.getMemberIdentities()));
        assertEquals("[Report Viewer]", names(role.getIdentityGroups()));
        assertTrue(granted("Create Report", "Auditor Role"));
        // An inherited capability is shown in the tree but is not granted to the new role itself.
        assertFalse(granted("View Report", "Auditor Role"));
    }

    /**
     * A role of the data file: its nested role member is neither shown nor dropped; unticking an
     * explicit capability revokes it; clicking an inherited one makes it explicit.
     */
    @Test
    public void editRoleKeepsNestedRolesRevokesAndGrants() throws Exception
    {
        JDialog dlg = edit("Management Console: Content Management");
        tab(dlg, 1);
        IdentitySelectorPanel members = findAll(dlg, IdentitySelectorPanel.class).get(0);
        assertEquals(-1, indexOf(members.getTargetList().getModel(), "Management Console: Advanced"));
        move(dlg, 0, "Alice Archer", true);
        tab(dlg, 2);
        assertEquals("explicit", tick(dlg, "Folder View", false));
        assertEquals("none", tick(dlg, "Folder View", true));
        click(dlg, "OK");
        IdentityGroup role = (IdentityGroup) object("IdentityGroup", "Management Console: Content Management");
        assertEquals("[Management Console: Advanced, alice]", names(role.getMemberIdentities()));
        assertFalse(granted("Folder View", "Management Console: Content Management"));
        // A capability left untouched in the tree keeps its grant.
        assertTrue(granted("Create Report", "Management Console: Content Management"));

        dlg = edit("Management Console: Advanced");
        tab(dlg, 2);
        assertEquals("inherited", tick(dlg, "Create Report", false));
        assertEquals("explicit", tick(dlg, "Create Report", true));
        click(dlg, "OK");
        assertTrue(granted("Create Report", "Management Console: Advanced"));
        // An existing grant of this role is kept while another capability is made explicit.
        assertTrue(granted("User Manager", "Management Console: Advanced"));
    }

    /**
     * Synchronized with the flag so that start runs once. The flag is set only after start
     * returns, so a start that throws leaves it false and the next call tries again.
     */
    private static synchronized void console() throws Exception
    {
        if (!s_started)
            start();
        s_started = true;
    }

    /**
     * Looks the group up by name, starts its edit action through later, and waits for the dialog
     * titled with the name plus " Properties".
     */
    private static JDialog edit(String name) throws Exception
    {
        console();
        IdentityEditAction edit = new IdentityEditAction((Identity) object("IdentityGroup", name));
        later(() -> edit.actionPerformed(null));
        return dialog(name + " Properties");
    }

    private static void tab(JDialog dlg, int index) throws Exception
    {
        onEdt(() -> find(dlg, JTabbedPane.class, 0).setSelectedIndex(index));
    }

    /** Clicks the capability's check box if asked; returns how it is then shown: explicit, inherited or none. */
    private static String tick(JDialog dlg, String capability, boolean click) throws Exception
    {
        return onEdt(() -> {
            RoleActionsCheckBoxTree tree = find(dlg, RoleActionsCheckBoxTree.class, 0);
            // getRowCount is re-read on every pass, so rows revealed by an expansion are expanded
            // in turn and nested capabilities become visible.
            for (int i = 0; i < tree.getRowCount(); i++)
                tree.expandRow(i);
            for (int i = 0; i < tree.getRowCount(); i++)
            {
                TreePath path = tree.getPathForRow(i);
                // Rows that are not ActionNodes, or that have another display name, are skipped.
                // The first matching row decides the result.
                if (!(path.getLastPathComponent() instanceof ActionNode)
                    || !capability.equals(((ActionNode) path.getLastPathComponent()).getDisplayName()))
                    continue;
                ActionNode node = (ActionNode) path.getLastPathComponent();
                if (click)
                {
                    Rectangle r = tree.getPathBounds(path);
                    // Only a press is dispatched, at 4 pixels in from the row's left edge and at
                    // its vertical middle, so the test depends on the tree toggling on the press
                    // at that spot.
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, r.x + 4, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
                }
                if (!tree.getCheckedModel().isPathSelected(path))
                    return "none";
                // Checked rows with a white background count as explicit grants; any other checked
                // row counts as inherited.
                return node.isWhiteBackground() ? "explicit" : "inherited";
            }
            fail("no capability " + capability);
            // Never reached, because fail throws; it only satisfies the lambda's return type.
            return null;
        });
    }

    private static void move(JDialog dlg, int selector, String displayName, boolean toTarget) throws Exception
    {
        // The selector index counts IdentitySelectorPanels across the whole dialog in findAll
        // order, not per tab.
        IdentitySelectorPanel panel = findAll(dlg, IdentitySelectorPanel.class).get(selector);
        // Waits until the name shows in the list it is moved from, since that list's contents are
        // awaited rather than assumed present.
        waitFor(() -> indexOf((toTarget ? panel.getSourceList() : panel.getTargetList()).getModel(), displayName) >= 0);
        onEdt(() -> {
            JList list = toTarget ? panel.getSourceList() : panel.getTargetList();
            list.setSelectedIndex(indexOf(list.getModel(), displayName));
            // The first JButton in the dual selector that is not a BasicArrowButton is clicked,
            // whichever direction is asked for.
            for (JButton b : findAll(find(panel, DualListSelector.class, 0), JButton.class))
                if (!(b instanceof BasicArrowButton))
                {
                    b.doClick();
                    break;
                }
            // The name leaving the list it was selected in shows that the move happened.
            assertEquals(-1, indexOf(list.getModel(), displayName));
        });
    }

    /** Whether an access control on the capability names the role. */
    private static boolean granted(String capability, String role) throws Exception
    {
        for (Object ace : ((ApplicationAction) object("ApplicationAction", capability)).getAccessControls())
            if (names(((AccessControlEntry) ace).getIdentities()).contains(role))
                return true;
        return false;
    }
}
