/*
 * Checks that a folder's tree children and its list view rows stay in step as objects are renamed,
 * deleted and changed on the server. names reads both on the event thread and asserts that they
 * are equal before it returns the names, so every name check also compares the tree with the list.
 * The first test drives a row's Properties and Delete actions through a selection model it builds
 * itself. The second test expands a folder, renames the object through a separate object store,
 * and fires a console change.
 */
package com.ralnoro.plugins.common;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.Workspace;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** Folders in the console's tree and list view: a list row's Properties and Delete, the tree kept in step. */
public class GenericParentNodeTest
{
    @Test
    public void rowIsRenamedThroughPropertiesAndDeletedAfterConfirmation() throws Exception
    {
        MainConsole console = start();
        NodeInterface reports = node("Folders", "Shared Data", "Sales", "Reports");
        TableModelInterface rows = onEdt(() -> reports.getListViewData());
        assertEquals("[Quarterly Sales, Sales Map]", names(reports, rows));

        // The selection model is built by hand, and the actions read their row from it. Row 0 is
        // Quarterly Sales.
        DefaultListSelectionModel lsm = new DefaultListSelectionModel();
        lsm.setSelectionInterval(0, 0);
        NewStorePropertyAction properties = new NewStorePropertyAction(rows, lsm);
        later(() -> properties.actionPerformed(null));
        JDialog dlg = dialog("Quarterly Sales Properties");
        type(dlg, 0, "Quarterly Sales 2024");
        click(dlg, "OK");
        // The renamed object is looked up on the server under its new name.
        object("Transformation", "Quarterly Sales 2024");
        assertEquals("[Quarterly Sales 2024, Sales Map]", names(reports, rows));

        lsm.setSelectionInterval(1, 1);
        MetadataDeleteAction delete = null;
        // Of the row actions, the last MetadataDeleteAction in the list is kept.
        for (Object action : console.getRowActions(rows, lsm, properties))
            if (action instanceof MetadataDeleteAction)
                delete = (MetadataDeleteAction) action;
        // Copied into a local that is not reassigned, so the lambdas below can capture it.
        MetadataDeleteAction confirmed = delete;
        later(() -> confirmed.actionPerformed(null));
        assertEquals("Delete Sales Map?", message("No"));
        // After the answer No, the object is still found on the server.
        object("Transformation", "Sales Map");
        later(() -> confirmed.actionPerformed(null));
        message("Yes");
        // Polls until the deletion reaches the list, which then has one row.
        waitFor(() -> rows.getRowCount() == 1);
        assertEquals("[Quarterly Sales 2024]", names(reports, rows));
        // A search by name on the server also finds no object left.
        assertTrue(Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(null, REPOS, "Transformation", 0,
            "<XMLSelect search=\"@Name = 'Sales Map'\"/>").isEmpty());
    }

    /** A folder reads its children when it is first expanded, and again when the console asks for a refresh. */
    @Test
    public void childrenAreReadOnExpansionAndOnRefresh() throws Exception
    {
        MainConsole console = start();
        JTree tree = find(Workspace.getWorkspace(), JTree.class, 0);
        NodeInterface folders = node("Folders");
        NodeInterface system = onEdt(() -> (NodeInterface) folders.getChildAt(1));
        // System has no children yet: a folder reads its children only when it is expanded.
        assertEquals("System 0", onEdt(() -> system.getName() + " " + system.getChildCount()));
        // The path runs from the tree's root through Folders to System, and expanding it makes
        // System read its children.
        onEdt(() -> tree.expandPath(new TreePath(new Object[] {tree.getModel().getRoot(), folders, system})));
        assertEquals("[Audit Report]", names(system, system.getListViewData()));

        // Renamed on the server by another client: the object's node and row follow; a refresh reads the folders again
        MdObjectStore store = Workspace.getMdFactory().createObjectStore();
        // A second store holds its own copy of the object. updatedMetadataAll, run on the event
        // thread, writes the rename, and the existing System node follows it.
        CMetadata copy = Workspace.getMdFactory().createComplexMetadataObject(store, "Audit Report", "Transformation",
            object("Transformation", "Audit Report").getFQID());
        copy.setName("Audit Trail");
        onEdt(() -> {
            store.updatedMetadataAll();
            return null;
        });
        assertEquals("[Audit Trail]", names(system, system.getListViewData()));
        // Event 0 makes the console read the folders again, so the System node is looked up anew.
        console.fireConsoleChange(0);
        NodeInterface reread = node("Folders", "System");
        assertEquals("[Audit Trail]", names(reread, reread.getListViewData()));

        // Deleted on the server: gone from the folder's tree and list; the folder node the refresh replaced no longer listens
        Workspace.getMdFactory().deleteMetadataObject(object("Transformation", "Audit Trail"));
        // The new node and its rows drop the deleted object. The replaced node still holds its
        // single child because it no longer receives changes.
        assertEquals("[]", names(reread, reread.getListViewData()));
        assertEquals(1, (int) onEdt(() -> system.getChildCount()));
    }

    /** The names of the node's children and of its list view's rows, which must agree. */
    private static String names(NodeInterface node, TableModelInterface rows) throws Exception
    {
        return onEdt(() -> {
            List<String> tree = new ArrayList<String>();
            List<String> list = new ArrayList<String>();
            // Tree children are compared by toString, and list rows by the text of the JLabel in
            // column 0.
            for (int i = 0; i < node.getChildCount(); i++)
                tree.add(node.getChildAt(i).toString());
            for (int i = 0; i < rows.getRowCount(); i++)
                list.add(((JLabel) rows.getValueAt(i, 0)).getText());
            assertEquals(tree, list);
            return tree.toString();
        });
    }
}
