/* Stand-in for the console that hosts the plug-ins. main() connects the workspace to the metadata
   server stand-in (the shipped repository data file, or the path given as the first argument),
   creates the plug-ins and shows the main window: a navigation tree of the navigation plug-ins'
   nodes; the selected node's custom view, or its list view as a table; context menus with the
   node's or row's own actions, the extension plug-ins' actions, and Properties: a property sheet
   of the node's tabs and every extension plug-in's tabs (for a list row, the library's
   NewStorePropertyAction and MetadataDeleteAction). Console change events go to the registered
   listeners: 3 once connected, 0 on View > Refresh. */
package com.ralnoro.console.visuals;

import com.ralnoro.console.ConsoleChangeEvent;
import com.ralnoro.console.ConsoleChangeListener;
import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.IntObjPair;
import com.ralnoro.console.plugins.NodeExpansionInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginChangeEvent;
import com.ralnoro.console.plugins.PluginExtensionInterface;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.plugins.common.MetadataDeleteAction;
import com.ralnoro.plugins.common.NewStorePropertyAction;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree expansion and collapse events are passed on to any node that implements
 * NodeExpansionInterface, and selecting a node rebuilds the view panel and tool bar, refreshing a
 * custom view only the first time it is shown. A plug-in change of type NODES_CHANGED only
 * repaints the listed child indices. Any other change reloads the node's subtree, then reopens the
 * earlier expanded paths, shallowest first, matching nodes by identity or by toString(), and
 * restores the selection if the reload cleared it.
 */
public class MainConsole implements ConsoleInterface, PluginChangeEvent.Listener
{
    private List m_consoleListeners = new CopyOnWriteArrayList();
    private List m_extensionPlugins = new ArrayList();
    private RootNode m_root = new RootNode();
    private DefaultTreeModel m_treeModel = new DefaultTreeModel(m_root);
    private ConsoleTree m_tree = new ConsoleTree(m_treeModel);
    private JPanel m_viewPanel = new JPanel(new BorderLayout());
    private JToolBar m_toolBar = new JToolBar();
    private JLabel m_statusLine = new JLabel(" ");
    private List m_shownViews = new ArrayList();

    /** The single workspace (the console's frame). */
    public static Workspace getWorkspace()
    {
        return Workspace.getWorkspace();
    }

    public static void main(final String[] args) throws Exception
    {
        Workspace.getWorkspace().connect(args.length > 0 ? args[0] : null);
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                new MainConsole().show();
            }
        });
    }

    public MainConsole()
    {
        m_extensionPlugins.add(new com.ralnoro.console.plugins.authmgr.Plugin(this));
        m_extensionPlugins.add(new com.ralnoro.console.plugins.inheritance.Plugin(this));
        m_extensionPlugins.add(new com.ralnoro.console.plugins.inheritance.tree.Plugin(this));
        _addNavigationPlugin(new FoldersPlugin(this));
        _addNavigationPlugin(new com.ralnoro.console.plugins.usermgr.Plugin(this));
        m_treeModel.reload();
        m_tree.setRootVisible(false);
        m_tree.addTreeWillExpandListener(new TreeWillExpandListener()
        {
            public void treeWillExpand(TreeExpansionEvent e) throws javax.swing.tree.ExpandVetoException
            {
                Object node = e.getPath().getLastPathComponent();
                if (node instanceof NodeExpansionInterface)
                    ((NodeExpansionInterface) node).willExpand(e);
            }

            public void treeWillCollapse(TreeExpansionEvent e) throws javax.swing.tree.ExpandVetoException
            {
                Object node = e.getPath().getLastPathComponent();
                if (node instanceof NodeExpansionInterface)
                    ((NodeExpansionInterface) node).willCollapse(e);
            }
        });
        m_tree.addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeExpanded(TreeExpansionEvent e)
            {
                Object node = e.getPath().getLastPathComponent();
                if (node instanceof NodeExpansionInterface)
                    ((NodeExpansionInterface) node).expanded(e);
            }

            public void treeCollapsed(TreeExpansionEvent e)
            {
                Object node = e.getPath().getLastPathComponent();
                if (node instanceof NodeExpansionInterface)
                    ((NodeExpansionInterface) node).collapsed(e);
            }
        });
        m_tree.addTreeSelectionListener(e -> _showView(_selectedNode()));
        m_tree.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                TreePath path = m_tree.getPathForLocation(e.getX(), e.getY());
                if (!e.isPopupTrigger() && !SwingUtilities.isRightMouseButton(e) || path == null)
                    return;
                m_tree.setSelectionPath(path);
                _popup(getNodeActions((NodeInterface) path.getLastPathComponent()), m_tree, e);
            }
        });
        fireConsoleChange(ConsoleChangeEvent.CONNECTED);
    }

    private void _addNavigationPlugin(PluginNavigationInterface plugin)
    {
        plugin.addPluginChangeListener(this);
        for (Object node : plugin.getRootNodes())
            m_root.add((NodeInterface) node);
        if (plugin instanceof PluginExtensionInterface)
            m_extensionPlugins.add(plugin);
    }

    public void show()
    {
        JFrame frame = getWorkspace();
        frame.setTitle("Metadata Administration Console");
        // A console started again in the same workspace replaces the earlier one's window contents.
        frame.getContentPane().removeAll();
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(new AbstractAction("Exit")
        {
            public void actionPerformed(ActionEvent e)
            {
                System.exit(0);
            }
        });
        JMenu viewMenu = new JMenu("View");
        viewMenu.add(new AbstractAction("Refresh")
        {
            public void actionPerformed(ActionEvent e)
            {
                fireConsoleChange(ConsoleChangeEvent.REFRESH);
            }
        });
        menuBar.add(fileMenu);
        menuBar.add(viewMenu);
        frame.setJMenuBar(menuBar);
        m_toolBar.setFloatable(false);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(m_tree), m_viewPanel);
        split.setDividerLocation(260);
        frame.getContentPane().add(m_toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        frame.getContentPane().add(m_statusLine, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(1000, 700);
        frame.setVisible(true);
    }

    private NodeInterface _selectedNode()
    {
        TreePath path = m_tree.getSelectionPath();
        return (path == null) ? null : (NodeInterface) path.getLastPathComponent();
    }

    /** Shows the node's custom view, or its list view, with its tool bar actions. */
    private void _showView(NodeInterface node)
    {
        m_viewPanel.removeAll();
        m_toolBar.removeAll();
        if (node != null)
        {
            CustomViewInterface view = node.getCustomView();
            if (view != null)
            {
                m_viewPanel.add(view.getComponent(), BorderLayout.CENTER);
                if (!m_shownViews.contains(view))
                {
                    m_shownViews.add(view);
                    view.refresh();
                }
            }
            else if (node.getListViewData() != null)
                m_viewPanel.add(new JScrollPane(_createListTable(node.getListViewData())), BorderLayout.CENTER);
            m_statusLine.setText(node.getStatusLineText());
            List actions = node.getToolBarActions();
            for (int i = 0; actions != null && i < actions.size(); i++)
                m_toolBar.add(MnemonicModel.getButtonWithMnemonic((Action) actions.get(i)));
        }
        m_viewPanel.revalidate();
        m_viewPanel.repaint();
        m_toolBar.revalidate();
        m_toolBar.repaint();
    }

    private JTable _createListTable(final TableModelInterface model)
    {
        final JTable table = new JTable(model);
        // The list models give a JLabel for each cell.
        table.setDefaultRenderer(JLabel.class, (t, value, selected, focus, row, column) ->
        {
            JLabel label = (JLabel) value;
            label.setOpaque(true);
            label.setBackground(selected ? t.getSelectionBackground() : t.getBackground());
            label.setForeground(selected ? t.getSelectionForeground() : t.getForeground());
            return label;
        });
        final ListSelectionModel lsm = table.getSelectionModel();
        final NewStorePropertyAction propertiesAction = new NewStorePropertyAction(model, lsm);
        table.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                int row = table.rowAtPoint(e.getPoint());
                if (!e.isPopupTrigger() && !SwingUtilities.isRightMouseButton(e) || row < 0)
                    return;
                if (!lsm.isSelectedIndex(row))
                    lsm.setSelectionInterval(row, row);
                _popup(getRowActions(model, lsm, propertiesAction), table, e);
            }
        });
        return table;
    }

    /** The node's context menu: its own actions, the extension plug-ins' actions and Properties. */
    public List getNodeActions(final NodeInterface node)
    {
        List actions = new ArrayList();
        _addAll(actions, node.getContextMenuActions());
        for (Object plugin : m_extensionPlugins)
            _addAll(actions, ((PluginExtensionInterface) plugin).getContextMenuActions(node));
        actions.add(new AbstractAction("Properties")
        {
            public void actionPerformed(ActionEvent e)
            {
                showProperties(node);
            }
        });
        return actions;
    }

    /** A list row's context menu: the model's, the row's and the extensions' actions, Delete and Properties. */
    public List getRowActions(TableModelInterface model, ListSelectionModel lsm, Action propertiesAction)
    {
        List actions = new ArrayList();
        _addAll(actions, model.getContextMenuActions(lsm));
        ElementInterface[] rows = model.getSelectedObjects(lsm);
        if (rows.length == 1)
        {
            List own = rows[0].getContextMenuActions();
            _addAll(actions, own);
            boolean hasDelete = false;
            for (int i = 0; own != null && i < own.size(); i++)
                hasDelete |= own.get(i) instanceof MetadataDeleteAction;
            if (!hasDelete && rows[0].getMetadataObject() != null)
                actions.add(new MetadataDeleteAction(rows[0].getMetadataObject()));
        }
        for (Object plugin : m_extensionPlugins)
            _addAll(actions, ((PluginExtensionInterface) plugin).getContextMenuActions(model, lsm));
        actions.add(propertiesAction);
        return actions;
    }

    private static void _addAll(List to, List from)
    {
        if (from != null)
            to.addAll(from);
    }

    private void _popup(List actions, Component invoker, MouseEvent e)
    {
        JPopupMenu menu = new ToolTipStrippingJPopupMenu();
        for (Object action : actions)
        {
            if (action instanceof SubmenuAction)
            {
                JMenu submenu = new ToolTipStrippingJMenu();
                MnemonicModel.setMenuTextAndMnemonic(submenu, (String) ((Action) action).getValue(Action.NAME));
                for (Object item : ((SubmenuAction) action).getActions())
                    submenu.add(MnemonicModel.getMenuItemWithMnemonic((Action) item));
                menu.add(submenu);
            }
            else if (action != null)
                menu.add(MnemonicModel.getMenuItemWithMnemonic((Action) action));
        }
        menu.show(invoker, e.getX(), e.getY());
    }

    /** The node's property sheet: its own tabs and every extension plug-in's tabs. */
    public List getPropertyTabs(NodeInterface node)
    {
        List tabs = new ArrayList();
        _addAll(tabs, node.getPropertyTabs());
        for (Object plugin : m_extensionPlugins)
            _addAll(tabs, ((PluginExtensionInterface) plugin).getPropertyTabs(node));
        return tabs;
    }

    public void showProperties(NodeInterface node)
    {
        List tabs = getPropertyTabs(node);
        WAPropertyDialog dlg = new WAPropertyDialog(getWorkspace(), node.getName() + " Properties", true);
        dlg.setMetadataObject(node.getMetadataObject());
        for (Object tab : tabs)
            dlg.addTab(((WAPropertyTab) tab).getName(), (WAPropertyTab) tab);
        dlg.setVisible(true);
    }

    public void pluginChange(PluginChangeEvent evt)
    {
        // Node changes (type 2) repaint the changed children; removals, insertions and reloads rebuild
        // the node's children in the tree, keeping the expanded folders open and the selection.
        TreeNode node = (evt.getNode() == null) ? m_root : evt.getNode();
        if (evt.getEventType() == PluginChangeEvent.NODES_CHANGED)
        {
            // The children are the changed nodes; the list view shows them again too.
            List children = (evt.getChildren() == null) ? new ArrayList() : evt.getChildren();
            int[] indices = new int[children.size()];
            for (int i = 0; i < indices.length; i++)
                indices[i] = ((IntObjPair) children.get(i)).getInt();
            m_treeModel.nodesChanged(node, indices);
            m_viewPanel.repaint();
            return;
        }
        Enumeration expanded = m_tree.getExpandedDescendants(new TreePath(m_treeModel.getPathToRoot(node)));
        List<TreePath> open = (expanded == null) ? new ArrayList<TreePath>() : Collections.list(expanded);
        open.sort((a, b) -> a.getPathCount() - b.getPathCount());
        TreePath selected = m_tree.getSelectionPath();
        m_treeModel.nodeStructureChanged(node);
        for (TreePath old : open)
        {
            TreePath path = _currentPath(old);
            if (path != null)
                m_tree.expandPath(path);
        }
        TreePath reselected = (selected == null || m_tree.getSelectionPath() != null) ? null : _currentPath(selected);
        if (reselected != null)
            m_tree.setSelectionPath(reselected);
    }

    /** The path now in the tree to where the old path led; a reloaded node's new children match by name. */
    private static TreePath _currentPath(TreePath old)
    {
        Object[] nodes = old.getPath();
        TreePath path = new TreePath(nodes[0]);
        for (int i = 1; i < nodes.length; i++)
        {
            TreeNode parent = (TreeNode) path.getLastPathComponent();
            Object next = null;
            for (int j = 0; next == null && j < parent.getChildCount(); j++)
                if (parent.getChildAt(j) == nodes[i] || parent.getChildAt(j).toString().equals(nodes[i].toString()))
                    next = parent.getChildAt(j);
            if (next == null)
                return null;
            path = path.pathByAddingChild(next);
        }
        return path;
    }

    public boolean isConnected()
    {
        return Workspace.getMdFactory() != null;
    }

    public CMetadata getDefaultRepository()
    {
        return Workspace.getWorkspace().getDefaultRepository();
    }

    public void addConsoleListener(ConsoleChangeListener listener)
    {
        if (!m_consoleListeners.contains(listener))
            m_consoleListeners.add(listener);
    }

    public void removeConsoleListener(ConsoleChangeListener listener)
    {
        m_consoleListeners.remove(listener);
    }

    public void fireConsoleChange(int eventType)
    {
        ConsoleChangeEvent evt = new ConsoleChangeEvent(this, eventType);
        for (Object listener : m_consoleListeners)
            ((ConsoleChangeListener) listener).consoleChange(evt);
    }

    /** The invisible root of the navigation tree; its children are the plug-ins' nodes. */
    private static class RootNode extends AbstractNode
    {
        private List m_children = new ArrayList();

        RootNode()
        {
            super(null);
        }

        void add(NodeInterface node)
        {
            m_children.add(node);
            node.setParent(this);
        }

        public TreeNode getChildAt(int index)
        {
            return (TreeNode) m_children.get(index);
        }

        public int getChildCount()
        {
            return m_children.size();
        }

        public int getIndex(TreeNode node)
        {
            return m_children.indexOf(node);
        }

        public Enumeration children()
        {
            return Collections.enumeration(m_children);
        }

        public boolean getAllowsChildren()
        {
            return true;
        }

        public boolean isLeaf()
        {
            return false;
        }

        public void remove(MutableTreeNode node)
        {
            m_children.remove(node);
        }
    }
}
