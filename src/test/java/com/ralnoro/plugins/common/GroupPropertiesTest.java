package com.ralnoro.plugins.common;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.*;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.plugins.common.visuals.IdentitySelectorPanel;
import com.ralnoro.swing.visuals.dualselector.DualListSelector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.Test;

/** Jobs 11 (new group) and the group dialog on an existing group, from the user manager's node. */
public class GroupPropertiesTest
{
    private static boolean s_started;

    /** User Manager tool bar, Group...: name, a member, a group it belongs to; OK stores all three. */
    @Test
    public void newGroupStoresMembersAndMemberships() throws Exception
    {
        JDialog dlg = newGroupDialog();
        type(dlg, 0, "Auditors");
        tab(dlg, 1);
        move(dlg, 0, "Alice Archer", true);
        tab(dlg, 2);
        move(dlg, 1, "Sales", true);
        click(dlg, "OK");
        IdentityGroup g = (IdentityGroup) object("IdentityGroup", "Auditors");
        assertEquals("[alice]", names(g.getMemberIdentities()));
        assertEquals("[Sales]", names(g.getIdentityGroups()));
    }

    /** A group of the data file opens filled from the server; OK stores the changed lists. */
    @Test
    public void editGroupStoresChangedLists() throws Exception
    {
        console();
        IdentityEditAction edit = new IdentityEditAction((Identity) object("IdentityGroup", "Sales Managers"));
        later(() -> edit.actionPerformed(null));
        JDialog dlg = dialog("Sales managers Properties");
        tab(dlg, 1);
        move(dlg, 0, "Demo User", false);
        move(dlg, 0, "Bob Baker", true);
        tab(dlg, 2);
        move(dlg, 1, "Sales", false);
        click(dlg, "OK");
        IdentityGroup g = (IdentityGroup) object("IdentityGroup", "Sales Managers");
        assertEquals("[bob]", names(g.getMemberIdentities()));
        assertEquals("[]", names(g.getIdentityGroups()));
    }

    /**
     * Members moved with "move all" stay out of a repeated search; a taken name is refused and
     * the dialog stays; Cancel then leaves nothing on the server.
     */
    @Test
    public void moveAllAndDuplicateNameThenCancel() throws Exception
    {
        JDialog dlg = newGroupDialog();
        type(dlg, 0, "Sales");
        tab(dlg, 1);
        IdentitySelectorPanel members = waitForSource(dlg, 0, "Bob Baker");
        ListModel shown = onEdt(() -> {
            arrows(members).get(1).doClick();
            return members.getSourceList().getModel();
        });
        click(dlg, "Include parent repositories");
        waitFor(() -> members.getSourceList().getModel() != shown);
        assertEquals(0, onEdt(() -> members.getSourceList().getModel().getSize()).intValue());

        later(() -> findButton(dlg, "OK").doClick());
        assertEquals("A group named Sales already exists. Enter another name.", message("OK"));
        assertTrue(onEdt(() -> dlg.isShowing()));
        click(dlg, "Cancel");
        assertEquals(1, count("IdentityGroup", "Sales"));
        assertEquals(0, count("IdentityGroup", "New Group"));
    }

    /** One program for the class: each test works on identities of its own. */
    private static synchronized void console() throws Exception
    {
        if (!s_started)
            start();
        s_started = true;
    }

    private static JDialog newGroupDialog() throws Exception
    {
        console();
        NodeInterface um = node("User Manager");
        onEdt(() -> um.getCustomView().refresh());
        for (Object a : onEdt(() -> um.getToolBarActions()))
            if (a instanceof IdentityGroupNewAction)
                later(() -> ((IdentityGroupNewAction) a).actionPerformed(null));
        return dialog("New Group Properties");
    }

    private static void tab(JDialog dlg, int index) throws Exception
    {
        onEdt(() -> find(dlg, JTabbedPane.class, 0).setSelectedIndex(index));
    }

    /** Selects the identity in the source (toTarget) or target list of the index-th selector and moves it. */
    private static void move(JDialog dlg, int selector, String displayName, boolean toTarget) throws Exception
    {
        IdentitySelectorPanel panel = toTarget ? waitForSource(dlg, selector, displayName)
            : findAll(dlg, IdentitySelectorPanel.class).get(selector);
        onEdt(() -> {
            JList list = toTarget ? panel.getSourceList() : panel.getTargetList();
            list.setSelectedIndex(indexOf(list.getModel(), displayName));
            arrows(panel).get(0).doClick();
            assertEquals(-1, indexOf(list.getModel(), displayName));
        });
    }

    private static IdentitySelectorPanel waitForSource(JDialog dlg, int selector, String displayName) throws Exception
    {
        IdentitySelectorPanel panel = findAll(dlg, IdentitySelectorPanel.class).get(selector);
        waitFor(() -> indexOf(panel.getSourceList().getModel(), displayName) >= 0);
        return panel;
    }

    /** The selector's transfer buttons: one item, all items. */
    private static List<JButton> arrows(IdentitySelectorPanel panel)
    {
        List<JButton> buttons = new ArrayList<JButton>();
        for (JButton b : findAll(find(panel, DualListSelector.class, 0), JButton.class))
            if (!(b instanceof BasicArrowButton))
                buttons.add(b);
        return buttons;
    }

    private static JButton findButton(JDialog dlg, String text)
    {
        for (JButton b : findAll(dlg, JButton.class))
            if (text.equals(b.getText()) && b.isShowing())
                return b;
        return null;
    }
}
