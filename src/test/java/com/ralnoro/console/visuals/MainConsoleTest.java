/*
 * Starts the console and checks three views in turn. The User Manager's identity table is
 * refreshed and then polled until it has rows, so rows that arrive later are still seen. The
 * Reports folder's list data must have two rows. The report's property tabs must appear in a fixed
 * order. Identity names are found by substring in the joined column, so their order does not
 * matter.
 */
package com.ralnoro.console.visuals;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.Test;

/** The start: the window, the user manager's identities, a folder's objects and an object's tabs. */
public class MainConsoleTest
{
    @Test
    public void startShowsIdentitiesFoldersAndObjectTabs() throws Exception
    {
        MainConsole console = start();

        NodeInterface usermgr = node("User Manager");
        Component view = onEdt(() -> usermgr.getCustomView().getComponent());
        onEdt(() -> usermgr.getCustomView().refresh());
        JTable identities = find((java.awt.Container) view, JTable.class, 0);
        waitFor(() -> identities.getRowCount() > 0);
        List<String> names = column(identities, 0);
        assertTrue(names.toString(), names.toString().contains("Alice Archer"));
        assertTrue(names.toString(), names.toString().contains("Sales managers"));

        TableModelInterface reports = onEdt(() -> node("Folders", "Shared Data", "Sales", "Reports").getListViewData());
        assertEquals(2, reports.getRowCount());

        NodeInterface report = node("Folders", "Shared Data", "Sales", "Reports", "Quarterly Sales");
        List tabs = onEdt(() -> console.getPropertyTabs(report));
        List<String> tabNames = new ArrayList<String>();
        for (Object tab : tabs)
            tabNames.add(((WAPropertyTab) tab).getName());
        // The tab names are compared in order, so adding or reordering a tab changes this list.
        assertEquals("[General, Authorization, Inheritance, Inheritance Tree]", tabNames.toString());
    }
}
