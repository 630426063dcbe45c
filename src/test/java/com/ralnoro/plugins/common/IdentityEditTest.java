/*
 * Tests the User Manager's Properties action in a single method. It starts the program, finds the
 * node's table, opens identity dialogs through properties, edits fields by their index, and checks
 * both the stored Person and the table. The test sets m_usermgr and m_table first, and properties
 * reads both, so properties can only run after that setup. Text fields are addressed by order: 0
 * is the name, 1 the display name and 2 the title, as the first assertion shows.
 */
package com.ralnoro.plugins.common;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.*;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.plugins.common.search.IdentitySearchCtrlPanel;
import com.ralnoro.plugins.common.visuals.IdentitySelectorPanel;

import java.awt.Container;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** Job 13: Properties on a listed identity, and on a group in a member list. */
public class IdentityEditTest
{
    /**
     * Set at the start of the test; properties reads the context menu actions from it.
     */
    private NodeInterface m_usermgr;
    private JTable m_table;

    /** Cancel drops the edits, OK stores them and the list shows them (data file and program-added users); a taken name is refused. */
    @Test
    public void propertiesEditStoreCancelAndRefuseTakenName() throws Exception
    {
        start();
        m_usermgr = node("User Manager");
        select(m_usermgr);
        m_table = find((Container) m_usermgr.getCustomView().getComponent(), JTable.class, 0);
        // 17 rows is the listing the test expects once the program is up; waiting for it keeps
        // name lookups from running against a half-filled table.
        waitFor(() -> m_table.getRowCount() == 17);

        JDialog dlg = properties("Carol Chen");
        assertEquals("carol|Carol Chen|Controller", text(dlg, 0) + "|" + text(dlg, 1) + "|" + text(dlg, 2));
        type(dlg, 2, "Chief Controller");
        click(dlg, "Cancel");
        assertEquals("Controller", ((Person) object("Person", "carol")).getTitle());
        dlg = properties("Carol Chen");
        // Renaming carol to a name alice already holds must be refused; the dialog stays open, so
        // the same dialog is typed into again.
        type(dlg, 0, "alice");
        // clickLater, not click, because OK opens a modal message box that message then answers.
        clickLater(dlg, "OK");
        assertEquals("A user named alice already exists. Enter another name.", message("OK"));
        type(dlg, 0, "carol");
        type(dlg, 2, "Chief Controller");
        click(dlg, "OK");
        assertEquals("Chief Controller", ((Person) object("Person", "carol")).getTitle());
        // The row is found by display name in column 0, and column 2 holds the title, so this
        // waits for the list to show the stored edit.
        waitFor(() -> m_table.getValueAt(column(m_table, 0).indexOf("Carol Chen"), 2).equals("Chief Controller"));

        // a user added through the program
        Action newUser = (Action) onEdt(() -> (List) m_usermgr.getToolBarActions()).get(0);
        later(() -> newUser.actionPerformed(null));
        JDialog add = dialog("New User Properties");
        type(add, 0, "ivy");
        clickLater(add, "OK");
        // Yes answers the box raised by the new user's OK; column 0 then lists ivy, and after the
        // edit below it lists Ivy Ito.
        message("Yes");
        waitFor(() -> column(m_table, 0).contains("ivy"));
        dlg = properties("ivy");
        type(dlg, 1, "Ivy Ito");
        click(dlg, "OK");
        assertEquals("Ivy Ito", ((Person) object("Person", "ivy")).getDisplayName());
        waitFor(() -> column(m_table, 0).contains("Ivy Ito"));

        // Properties of a group the user is a member of (ChildStorePropertyAction): read-only, filled from the server
        dlg = properties("Alice Archer");
        JDialog user = dlg;
        onEdt(() -> find(user, JTabbedPane.class, 0).setSelectedIndex(1));
        IdentitySelectorPanel groups = find(dlg, IdentitySelectorPanel.class, 0);
        // Alice belongs to two groups, and the member list fills from the server, so the test
        // waits for both before searching for Sales.
        waitFor(() -> groups.getTargetList().getModel().getSize() == 2);
        onEdt(() -> {
            JList member = groups.getTargetList();
            for (int i = 0; i < member.getModel().getSize(); i++)
                if ("Sales".equals(IdentitySearchCtrlPanel.getDisplayName((Identity) member.getModel().getElementAt(i))))
                    member.setSelectedIndex(i);
        });
        // Properties on the selected member group opens a second modal dialog on top of the
        // user's.
        clickLater(dlg, "Properties");
        JDialog group = dialog("Sales Properties");
        assertEquals("Sales", text(group, 0));
        // The group dialog opened from a member list must not allow editing its first text field.
        assertFalse(onEdt(() -> find(group, JTextComponent.class, 0).isEditable()));
        click(group, "Cancel");
        click(dlg, "Cancel");
    }

    /** Selects the row and runs the view's Properties action. */
    private JDialog properties(String name) throws Exception
    {
        // indexOf gives -1 for a name not in column 0, and setRowSelectionInterval then throws, so
        // callers pass only listed names.
        int row = column(m_table, 0).indexOf(name);
        onEdt(() -> m_table.setRowSelectionInterval(row, row));
        List actions = onEdt(() -> m_usermgr.getContextMenuActions());
        // The last context menu action is taken as the edit action; the cast fails if that menu
        // order changes.
        IdentityEditAction edit = (IdentityEditAction) actions.get(actions.size() - 1);
        later(() -> edit.actionPerformed(null));
        return dialog(name + " Properties");
    }

    private static String text(JDialog dlg, int index) throws Exception
    {
        return onEdt(() -> find(dlg, JTextComponent.class, index).getText());
    }

}
