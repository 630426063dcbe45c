package com.ralnoro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.plugins.common.search.IdentitySearchCtrlPanel;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;

/**
 * Starts the program as its main() does (each test class runs in its own JVM, on a fresh copy of
 * the shipped repository data file) and drives its windows and dialogs from the test thread.
 */
public class ConsoleTestSupport
{
    public static final String REPOS = "A0000001.A5000001";

    /** Starts the console: connects the workspace and shows the main window. */
    public static MainConsole start() throws Exception
    {
        MainConsole.main(new String[0]);
        return (MainConsole) ((NodeInterface) rootNodes().get(0)).getPlugin().getConsole();
    }

    /** Connects the workspace only, for tests that start from a dialog. */
    public static void connect() throws Exception
    {
        Workspace.getWorkspace().connect(null);
    }

    private static List rootNodes() throws Exception
    {
        return onEdt(() -> children((TreeNode) find(Workspace.getWorkspace(), JTree.class, 0)
            .getModel().getRoot()));
    }

    private static List children(TreeNode node)
    {
        List nodes = new ArrayList();
        for (int i = 0; i < node.getChildCount(); i++)
            nodes.add(node.getChildAt(i));
        return nodes;
    }

    /** The navigation node at the given path of names, e.g. "Folders", "Shared Data", "Sales". */
    public static NodeInterface node(String... names) throws Exception
    {
        List roots = rootNodes();
        return onEdt(() -> {
            List children = roots;
            NodeInterface found = null;
            for (String name : names)
            {
                found = null;
                for (Object child : children)
                    if (name.equals(((NodeInterface) child).getName()))
                        found = (NodeInterface) child;
                assertNotNull("no node " + name, found);
                // Selecting a folder shows its list view, which reads its children.
                found.getListViewData();
                children = children(found);
            }
            return found;
        });
    }

    /** The objects of the given type (subtypes included) and name in the repository (copies in the main store). */
    private static List named(String type, String name) throws Exception
    {
        List found = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(null, REPOS, type, 0x10,
            "<XMLSelect search=\"@Name = '" + name + "'\"/>");
        assertNotNull(found);
        return found;
    }

    /** The object of the given type and name in the repository (a copy in the main store). */
    public static CMetadata object(String type, String name) throws Exception
    {
        List found = named(type, name);
        if (found.isEmpty())
            fail("no " + type + " named " + name);
        return (CMetadata) found.get(0);
    }

    /** How many objects of the given type and name the repository holds. */
    public static int count(String type, String name) throws Exception
    {
        return named(type, name).size();
    }

    /** The sorted names of the metadata objects. */
    public static String names(Collection objects) throws Exception
    {
        TreeSet<String> names = new TreeSet<String>();
        for (Object o : objects)
            names.add(((CMetadata) o).getName());
        return names.toString();
    }

    /** The index of the identity with the display name in the list model, or -1. */
    public static int indexOf(ListModel model, String displayName)
    {
        for (int i = 0; i < model.getSize(); i++)
            if (displayName.equals(IdentitySearchCtrlPanel.getDisplayName((Identity) model.getElementAt(i))))
                return i;
        return -1;
    }

    /** Selects the node in the console's tree, as a click on it does. */
    public static void select(NodeInterface node) throws Exception
    {
        onEdt(() -> {
            JTree tree = find(Workspace.getWorkspace(), JTree.class, 0);
            for (int i = 0; i < tree.getRowCount(); i++)
                if (tree.getPathForRow(i).getLastPathComponent() == node)
                    tree.setSelectionRow(i);
        });
    }

    /** The text of the table's cells in the column, row by row. */
    public static List<String> column(JTable table, int column) throws Exception
    {
        return onEdt(() -> {
            List<String> cells = new ArrayList<String>();
            for (int i = 0; i < table.getRowCount(); i++)
                cells.add(String.valueOf(table.getValueAt(i, column)));
            return cells;
        });
    }

    public static <T> T onEdt(Callable<T> task) throws Exception
    {
        if (SwingUtilities.isEventDispatchThread())
            return task.call();
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                result.set(task.call());
            }
            catch (Exception e)
            {
                error.set(e);
            }
        });
        if (error.get() != null)
            throw error.get();
        return result.get();
    }

    public static void onEdt(Runnable task) throws Exception
    {
        if (SwingUtilities.isEventDispatchThread())
            task.run();
        else
            SwingUtilities.invokeAndWait(task);
    }

    /** Runs a task that opens a modal dialog, later on the event thread, so the test goes on. */
    public static void later(Runnable task)
    {
        SwingUtilities.invokeLater(task);
    }

    /** Clicks the button later on the event thread, for a button that opens a modal dialog. */
    public static void clickLater(Container c, String text)
    {
        later(() -> {
            try
            {
                click(c, text);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
    }

    /** Waits for a showing dialog whose title contains the text (any dialog when null). */
    public static JDialog dialog(String title) throws Exception
    {
        for (int i = 0; i < 200; i++)
        {
            JDialog found = onEdt(() -> {
                JDialog last = null;
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing()
                        && (title == null || String.valueOf(((JDialog) w).getTitle()).contains(title)))
                        last = (JDialog) w;
                return last;
            });
            if (found != null)
                return found;
            Thread.sleep(50);
        }
        fail("no dialog " + title);
        return null;
    }

    /** Waits for a message box and returns its message text. */
    public static String message(String buttonText) throws Exception
    {
        JDialog box = dialog(null);
        String text = onEdt(() -> String.valueOf(find(box, JOptionPane.class, 0).getMessage()));
        click(box, buttonText);
        return text;
    }

    /** The index-th component of the type inside the container, depth first. */
    public static <T extends Component> T find(Container c, Class<T> type, int index)
    {
        List<T> all = findAll(c, type);
        return index < all.size() ? all.get(index) : null;
    }

    public static <T extends Component> List<T> findAll(Container c, Class<T> type)
    {
        List<T> all = new ArrayList<T>();
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                all.add(type.cast(child));
            if (child instanceof Container)
                all.addAll(findAll((Container) child, type));
        }
        return all;
    }

    /** Clicks the button whose text (mnemonic markers aside) is the given text. */
    public static void click(Container c, String text) throws Exception
    {
        onEdt(() -> {
            for (AbstractButton b : findAll(c, AbstractButton.class))
                if (text.equals(b.getText()) && b.isShowing())
                {
                    b.doClick();
                    return;
                }
            fail("no button " + text);
        });
    }

    /** Types into the index-th text component of the container. */
    public static void type(Container c, int index, String text) throws Exception
    {
        onEdt(() -> find(c, JTextComponent.class, index).setText(text));
    }

    /** Waits until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        for (int i = 0; i < 200; i++)
        {
            if (onEdt(condition))
                return;
            Thread.sleep(50);
        }
        fail("condition not met");
    }
}
