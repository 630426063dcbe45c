package com.ralnoro.plugins.common.search;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.*;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.plugins.common.PersonNewAction;
import com.ralnoro.plugins.common.model.IdentitiesWATableModel;
import com.ralnoro.plugins.common.util.UMGroupWrapper;
import com.ralnoro.plugins.common.util.UMPersonWrapper;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WATextField;

import java.util.List;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

/** Job 9: the User Manager's view lists and finds users, groups and roles. */
public class FindIdentitiesPanelTest
{
    private FindIdentitiesPanel m_view;
    private JTable m_table;

    /** View all lists all three kinds (Roles can be left out); Search by name, display name, user ID, domain, e-mail, phone. */
    @Test
    public void listsAndSearchesIdentities() throws Exception
    {
        start();
        NodeInterface usermgr = node("User Manager");
        m_view = (FindIdentitiesPanel) onEdt(() -> usermgr.getCustomView());
        m_table = find(m_view, JTable.class, 0);
        // selecting the node shows its view, which the console then refreshes
        select(usermgr);
        waitFor(() -> m_table.getRowCount() == 17);
        IdentitiesWATableModel model = (IdentitiesWATableModel) m_table.getModel();
        int persons = 0;
        for (Object row : model.getDataList())
            persons += (row instanceof UMPersonWrapper) ? 1 : (row instanceof UMGroupWrapper) ? 0 : 100;
        assertEquals(5, persons);
        assertTrue(column(m_table, 0).containsAll(List.of("Alice Archer", "Sales managers", "Report Viewer")));
        click(m_view, "Roles");
        waitFor(() -> !column(m_table, 0).contains("Report Viewer"));
        assertTrue(column(m_table, 0).contains("Sales managers") && column(m_table, 0).contains("Alice Archer"));
        click(m_view, "Roles");

        // a user added through the program is found like the others
        List actions = onEdt(() -> usermgr.getToolBarActions());
        newUser(actions, "hank", "Hank Hill");
        // an apostrophe in a name passes the new user's name check and the search
        newUser(actions, "o'neil", "Olive O'Neil");

        click(m_view, "Search");
        assertEquals("[Alice Archer]", search("arch", 0));
        assertEquals("[Alice Archer]", search("alice", 1));
        assertEquals("[Hank Hill]", search("Hank Hill", 1));
        assertEquals("[Hank Hill]", search("HAN", 0));
        assertEquals("[Olive O'Neil]", search("O'Neil", 0));
        assertEquals("[]", search("arch", 1));
        assertTrue(onEdt(() -> {
            for (JLabel l : findAll(m_view, JLabel.class))
                if (l.isShowing() && l.getText().equals("No users, groups or roles match the search."))
                    return true;
            return false;
        }));
        assertEquals("[Alice Archer]", advanced("_db", "", "", ""));
        assertEquals("[Alice Archer, Finance]", advanced("", "", "", "DBAuth"));
        assertEquals("[Alice Archer]", advanced("", "example.org", "", ""));
        assertEquals("[Bob Baker]", advanced("", "", "555-0199", ""));
    }

    /** User... on the tool bar: a name and display name, OK, and Yes to the question on accounts. */
    private static void newUser(List actions, String name, String displayName) throws Exception
    {
        later(() -> ((PersonNewAction) actions.get(0)).actionPerformed(null));
        JDialog dlg = dialog("New User Properties");
        type(dlg, 0, name);
        type(dlg, 1, displayName);
        clickLater(dlg, "OK");
        assertTrue(message("Yes").contains("no accounts"));
    }

    /** Searches the name or display name with the match type (0 contains, 1 equals); the names found. */
    private String search(String text, int matchType) throws Exception
    {
        onEdt(() -> {
            find(m_view, WATextField.class, 0).setText(text);
            find(m_view, WAComboBox.class, 0).setSelectedIndex(matchType);
        });
        click(m_view, "Search Now");
        return onEdt(() -> m_table.isShowing() ? new TreeSet<String>(column(m_table, 0)).toString() : "[]");
    }

    /** Fills the Advanced Search fields (user ID, e-mail, phone, domain) alone and searches. */
    private String advanced(String... values) throws Exception
    {
        onEdt(() -> find(m_view, WATextField.class, 0).setText(""));
        clickLater(m_view, "Advanced...");
        JDialog adv = dialog("Advanced Search");
        onEdt(() -> {
            for (int i = 0; i < values.length; i++)
                find(adv, WATextField.class, i).setText(values[i]);
        });
        click(adv, "OK");
        click(m_view, "Search Now");
        return onEdt(() -> new TreeSet<String>(column(m_table, 0)).toString());
    }

}
