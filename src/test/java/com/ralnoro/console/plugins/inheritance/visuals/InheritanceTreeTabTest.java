/*
 * Checks the Inheritance Tree tab. Its tree lists the object and then each parent in turn up to
 * the top folder, and its check box inserts association rows between them. rows collects the shown
 * name of every visible row on the event thread. exactDialog waits for a showing dialog whose
 * title equals the given one. The first test also opens a parent's sheet from the tree's context
 * menu and builds the tabs of a folder. The second test adds a user through the User Manager and
 * checks that the user's tree holds that user alone.
 */
package com.ralnoro.console.plugins.inheritance.visuals;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.inheritance.InheritanceIconNode;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.plugins.common.GenericMetaNode;
import com.ralnoro.workspace.visuals.WAGeneralPropertyTab;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

/** The Inheritance Tree tab: the chain of parents an object inherits its security from. */
public class InheritanceTreeTabTest
{
    /**
     * The report comes first, then each parent up to Folders.
     */
    private static final String CHAIN = "[Quarterly Sales, Reports, Sales, Shared Data, Folders]";

    @Test
    public void treeShowsTheParentsWithAssociationsOnDemandAndAParentsProperties() throws Exception
    {
        MainConsole console = start();
        NodeInterface report = node("Folders", "Shared Data", "Sales", "Reports", "Quarterly Sales");
        later(() -> console.showProperties(report));
        JDialog dlg = dialog("Quarterly Sales Properties");
        MdRsrcSecurityInheritanceTreeTab tab = find(dlg, MdRsrcSecurityInheritanceTreeTab.class, 0);
        // The tree tab is brought to the front before the bounds of its rows are used below.
        onEdt(() -> find(dlg, JTabbedPane.class, 0).setSelectedComponent(tab));
        InheritanceTree tree = find(tab, InheritanceTree.class, 0);
        JCheckBox showAssociations = find(tab, JCheckBox.class, 0);
        assertEquals(CHAIN, rows(tree));
        // Row 2 is Sales. The mouse event is placed two pixels inside that row's bounds, so the
        // tooltip is the one for that row.
        assertEquals("Type=Tree  Object ID=A5000001.TR000004", onEdt(() -> {
            Rectangle r = tree.getRowBounds(2);
            return tree.getToolTipText(new MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 2, r.y + 2, 0, false));
        }));

        // With associations shown, each object's row is followed by the association it is reached
        // through. For example, Quarterly Sales is followed by Trees and Reports by ParentTree. A
        // second click restores the plain chain.
        onEdt(() -> showAssociations.doClick());
        assertEquals("[Quarterly Sales, Trees, Reports, ParentTree, Sales, ParentTree, Shared Data, ParentTree, "
            + "SoftwareComponents, Folders, Trees, SoftwareComponents, SoftwareComponents]", rows(tree));
        onEdt(() -> showAssociations.doClick());
        assertEquals(CHAIN, rows(tree));

        // A parent's Properties (its context menu): its general and authorization tabs, read-only
        onEdt(() -> {
            // A right-button release over row 2, marked as a popup trigger, opens the tree's
            // context menu for Sales.
            Rectangle r = tree.getRowBounds(2);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_MASK,
                r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        // The first item of the popup menu is taken to be Properties.
        JMenuItem properties = (JMenuItem) tree.m_popMenu.getComponent(0);
        later(() -> properties.doClick());
        // The report's sheet is still open, and its title "Quarterly Sales Properties" also
        // contains "Sales Properties", so the title must match exactly.
        JDialog parent = exactDialog("Sales Properties");
        JTabbedPane tabs = find(parent, JTabbedPane.class, 0);
        // A parent's sheet shows exactly two tabs: General and Authorization.
        assertEquals("2 General Authorization",
            onEdt(() -> tabs.getTabCount() + " " + tabs.getTitleAt(0) + " " + tabs.getTitleAt(1)));
        // The first text field of the parent's General tab cannot be edited.
        assertFalse(find(find(parent, WAGeneralPropertyTab.class, 0), JTextField.class, 0).isEditable());
        click(parent, "Cancel");
        click(dlg, "Cancel");

        // A folder two levels up: its own chain
        List folderTabs = onEdt(() -> console.getPropertyTabs(node("Folders", "Shared Data", "Sales")));
        assertEquals("[Sales, Shared Data, Folders]",
            rows(find((MdRsrcSecurityInheritanceTreeTab) folderTabs.get(folderTabs.size() - 1), InheritanceTree.class, 0)));
    }

    /** A user added through the user manager inherits from no parent: the tabs show the user alone. */
    @Test
    public void userAddedThroughTheUserManagerHasNoParents() throws Exception
    {
        MainConsole console = start();
        NodeInterface userManager = node("User Manager");
        // The first toolbar action of the User Manager is the one that creates a new user. It is
        // run with later because it opens a modal dialog.
        Action newUser = (Action) onEdt(() -> userManager.getToolBarActions()).get(0);
        later(() -> newUser.actionPerformed(null));
        JDialog dlg = dialog("Properties");
        type(dlg, 0, "zed");
        // OK is pressed in a later task because it raises a confirmation, which message("Yes")
        // answers. The checked exception is wrapped because the task cannot throw it.
        later(() -> {
            try
            {
                click(dlg, "OK");
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        message("Yes");
        // Waits until the dialog has closed before it reads the new Person from the server.
        waitFor(() -> !dlg.isShowing());
        Person zed = (Person) object("Person", "zed");

        // Both inheritance tabs of its property sheet, as the console asks the plug-ins for them
        GenericMetaNode node = new GenericMetaNode(node("Folders").getPlugin(), zed);
        List tabs = onEdt(() -> console.getPropertyTabs(node));
        // The two inheritance tabs are the last two in the list: the rules tab first, then the
        // tree tab.
        MdRsrcSecurityInheritanceTab rulesTab = (MdRsrcSecurityInheritanceTab) tabs.get(tabs.size() - 2);
        // A person's text lists Person and Identity with no rules, then Root.
        assertEquals("Person\n\nIdentity\n\nRoot\n      ASSOCIATION:Trees\n\n", onEdt(() -> {
            rulesTab.doDataExchange(false);
            return rulesTab.m_txtInheritanceRules.getText();
        }));
        MdRsrcSecurityInheritanceTreeTab tab = (MdRsrcSecurityInheritanceTreeTab) tabs.get(tabs.size() - 1);
        InheritanceTree tree = find(tab, InheritanceTree.class, 0);
        assertEquals("[zed]", rows(tree));
        onEdt(() -> find(tab, JCheckBox.class, 0).doClick());
        // Showing associations adds one row, Trees, below the user.
        assertEquals("[zed, Trees]", rows(tree));
    }

    /**
     * JTree counts only visible rows, so the rows of collapsed nodes are left out. The names are
     * kept in row order.
     */
    private static String rows(InheritanceTree tree) throws Exception
    {
        return onEdt(() -> {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < tree.getRowCount(); i++)
                names.add(((InheritanceIconNode) tree.getPathForRow(i).getLastPathComponent()).getDisplayName());
            return names.toString();
        });
    }

    /**
     * Keeps polling until at least one showing JDialog has exactly this title, then returns the
     * first one found.
     */
    private static JDialog exactDialog(String title) throws Exception
    {
        List<JDialog> found = new ArrayList<JDialog>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    found.add((JDialog) w);
            return !found.isEmpty();
        });
        return found.get(0);
    }
}
