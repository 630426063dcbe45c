package com.ralnoro.plugins.common;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.*;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.plugins.common.model.IdentitiesWATableModel;
import com.ralnoro.plugins.common.util.UMPersonWrapper;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JTable;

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
        select(m_usermgr);
        m_table = find((java.awt.Container) m_usermgr.getCustomView().getComponent(), JTable.class, 0);
        waitFor(() -> m_table.getRowCount() == 17);

        assertEquals("Delete the selected objects?", delete("Demo User", "No"));
        assertEquals(1, count("Person", "demo"));
        delete("Demo User", "Yes");
        waitFor(() -> count("Person", "demo") == 0);
        assertTrue(((IdentityGroup) object("IdentityGroup", "Sales Managers")).getMemberIdentities(false).isEmpty());
        waitFor(() -> !column(m_table, 0).contains("Demo User"));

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
        waitFor(() -> column(m_table, 0).contains("jill"));
        selectRow("jill");
        UMPersonWrapper row = onEdt(() -> (UMPersonWrapper) ((IdentitiesWATableModel) m_table.getModel())
            .getObjectAt(m_table.convertRowIndexToModel(m_table.getSelectedRow())));
        MetadataDeleteAction own = (MetadataDeleteAction) row.getContextMenuActions().get(0);
        later(() -> own.actionPerformed(null));
        assertEquals("Delete jill?", message("Yes"));
        waitFor(() -> count("Person", "jill") == 0);
        waitFor(() -> !column(m_table, 0).contains("jill"));
    }

    /** Selects the row and runs the view's Delete; answers the confirmation and returns its text. */
    private String delete(String name, String answer) throws Exception
    {
        selectRow(name);
        List actions = onEdt(() -> m_usermgr.getContextMenuActions());
        MdTableDeleteAction delete = (MdTableDeleteAction) actions.get(1);
        assertTrue(delete.isEnabled());
        later(() -> delete.actionPerformed(null));
        return message(answer);
    }

    private void selectRow(String name) throws Exception
    {
        int row = column(m_table, 0).indexOf(name);
        onEdt(() -> m_table.setRowSelectionInterval(row, row));
    }

}
