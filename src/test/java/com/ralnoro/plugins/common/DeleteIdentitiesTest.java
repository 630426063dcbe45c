package com.ralnoro.plugins.common;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.*;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.plugins.common.model.IdentitiesWATableModel;
import com.ralnoro.plugins.common.util.UMPersonWrapper;
import com.ralnoro.workspace.Workspace;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Test;

/** Job 14: deleting users, groups and roles from the User Manager's view, with confirmation. */
public class DeleteIdentitiesTest
{
    private NodeInterface m_usermgr;
    private JTable m_table;

    /** The view's Delete (MdTableDeleteAction) and a user row's own Delete (MetadataDeleteAction); the refusals. */
    @Test
    public void deleteAsksAndRemovesFromServerGroupsAndList() throws Exception
    {
        start();
        m_usermgr = node("User Manager");
        onEdt(() -> {
            JTree tree = find(Workspace.getWorkspace(), JTree.class, 0);
            for (int i = 0; i < tree.getRowCount(); i++)
                if (tree.getPathForRow(i).getLastPathComponent() == m_usermgr)
                    tree.setSelectionRow(i);
        });
        m_table = find((java.awt.Container) m_usermgr.getCustomView().getComponent(), JTable.class, 0);
        waitFor(() -> m_table.getRowCount() == 17);

        assertEquals("Delete the selected objects?", delete("Demo User", "No"));
        assertEquals(1, count("Person", "demo"));
        delete("Demo User", "Yes");
        waitFor(() -> count("Person", "demo") == 0);
        assertTrue(((IdentityGroup) object("IdentityGroup", "Sales Managers")).getMemberIdentities(false).isEmpty());
        waitFor(() -> !rows().contains("Demo User"));

        // a role that other roles take capabilities from gets its own warning; the connected user is kept
        assertTrue(delete("Management Console: Content Management", "No").startsWith("The selection contains roles"));
        delete("Metadata Administrator", "Yes");
        assertEquals("You cannot delete mdadmin: it is the user you are connected as.", message("OK"));
        assertEquals(1, count("Person", "mdadmin"));

        // a user added through the program, deleted through its row's own action
        List tools = onEdt(() -> m_usermgr.getToolBarActions());
        Action newUser = (Action) tools.get(0);
        later(() -> newUser.actionPerformed(null));
        JDialog dlg = dialog("New User Properties");
        type(dlg, 0, "jill");
        later(() -> {
            for (AbstractButton b : findAll(dlg, AbstractButton.class))
                if ("OK".equals(b.getText()))
                    b.doClick();
        });
        message("Yes");
        waitFor(() -> rows().contains("jill"));
        select("jill");
        UMPersonWrapper row = onEdt(() -> (UMPersonWrapper) ((IdentitiesWATableModel) m_table.getModel())
            .getObjectAt(m_table.convertRowIndexToModel(m_table.getSelectedRow())));
        MetadataDeleteAction own = (MetadataDeleteAction) row.getContextMenuActions().get(0);
        later(() -> own.actionPerformed(null));
        assertEquals("Delete jill?", message("Yes"));
        waitFor(() -> count("Person", "jill") == 0);
        waitFor(() -> !rows().contains("jill"));
    }

    /** Selects the row and runs the view's Delete; answers the confirmation and returns its text. */
    private String delete(String name, String answer) throws Exception
    {
        select(name);
        List actions = onEdt(() -> m_usermgr.getContextMenuActions());
        MdTableDeleteAction delete = (MdTableDeleteAction) actions.get(1);
        assertTrue(delete.isEnabled());
        later(() -> delete.actionPerformed(null));
        return message(answer);
    }

    private void select(String name) throws Exception
    {
        int row = rows().indexOf(name);
        onEdt(() -> m_table.setRowSelectionInterval(row, row));
    }

    private List<String> rows() throws Exception
    {
        return onEdt(() -> {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < m_table.getRowCount(); i++)
                names.add(String.valueOf(m_table.getValueAt(i, 0)));
            return names;
        });
    }

    private static int count(String type, String name) throws Exception
    {
        return Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(null, REPOS, type, 0x10,
            "<XMLSelect search=\"@Name = '" + name + "'\"/>").size();
    }
}
