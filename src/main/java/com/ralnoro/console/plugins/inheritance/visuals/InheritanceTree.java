package com.ralnoro.console.plugins.inheritance.visuals;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.authmgr.visuals.MdAuthorizationTabFactory;
import com.ralnoro.console.plugins.inheritance.InheritanceIconNode;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.console.utils.WindowUtil;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.console.visuals.ToolTipStrippingJPopupMenu;
import com.ralnoro.plugins.common.visuals.IconTreeCellRenderer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.Server;
import com.ralnoro.workspace.visuals.WAGeneralPropertyTab;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The InheritanceTree class is a JTree which deals with the Inheritance node,
 * IconNode, and TreeModel.
 *
 */
public class InheritanceTree extends JTree {
    /**
     * Generated serial version ID.
     */
    private static final long serialVersionUID = 1L;
    protected JPopupMenu m_popMenu;
    protected NodeInterface m_currentNode;
    protected static WAdminResource bundle = new WAdminResource(
            InheritanceTree.class);

    /**
     * Constructor.
     *
     * @param model
     *            A DefaultTreeModel for all the node in an inheritance tree
     */
    public InheritanceTree(DefaultTreeModel model) {
        // _initialize must run before the expansion, because it makes the root visible and
        // expandJTreeNode assumes the root is at row 0.
        super(model);

        // Initialize
        _initialize();

        // Expand the JTree completely.
        expandJTreeNode(this, model, model.getRoot(), 0, -1);
    }

    /*
     * Expands the JTree completely.
     */
    public void expandAll() {
        // A depth of -1 never reaches 0 in expandJTreeNode, so every level is expanded.
        expandJTreeNode(this, getModel(), getModel().getRoot(), 0, -1);
    }

    /**
     * Initialize the JTree.
     */
    protected void _initialize() {
        // Create pop-up menu for tree
        m_popMenu = new ToolTipStrippingJPopupMenu();

        // Always show the root.
        setRootVisible(true);

        // Set our tree's cell renderer
        setCellRenderer(new IconTreeCellRenderer());

        // Handle mouse events
        MouseInputAdapter mouseListener = new MouseInputAdapter() {
            /*
             * (non-Javadoc)
             *
             * @see
             * java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
             */
            public void mouseReleased(MouseEvent e) {
                // The menu opens only when the right button (BUTTON3) is released.
                if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
                    // The menu is emptied on every right click so that items from earlier clicks
                    // do not pile up.
                    m_popMenu.removeAll();
                    int selectedRow = getRowForLocation(e.getX(), e.getY());

                    TreePath selectedPath = getPathForLocation(e.getX(),
                            e.getY());
                    Object node = selectedPath != null ? selectedPath.getLastPathComponent() : null;

                    // A click on empty space gives row -1, so nothing is selected and no menu
                    // appears. Otherwise the row under the cursor becomes the selection.
                    if (selectedRow != -1) {
                        setSelectionRow(selectedRow);
                        // Only metadata object rows get a menu; association rows and other node
                        // types get none.
                        if (node instanceof MetadataObjectNode) {
                            PropertyAction propertiesAction = new PropertyAction(
                                    (MetadataObjectNode) node);
                            m_popMenu
                                    .add(MnemonicModel
                                            .getMenuItemWithMnemonic(propertiesAction));
                            m_popMenu
                                    .show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                }
            }
        };
        addMouseListener(mouseListener);
        setBackground(UIManager.getColor("List.background"));
    }

    /**
     * Returns the tool tip text for the InheritanceTree.
     *
     * @param evt -
     *            the MouseEvent argument
     * @return String containing the tool tip text.
     */
    public String getToolTipText(MouseEvent evt) {
        // See if the cursor is over a node.
        if (getRowForLocation(evt.getX(), evt.getY()) == -1) {
            // Returning null shows no tooltip over empty space.
            return null;
        }

        // It is over a node so get the TreePath for the node under the cursor.
        TreePath curPath = this.getPathForLocation(evt.getX(), evt.getY());
        // Every node in the tree must implement InheritanceIconNode, or this cast throws
        // ClassCastException.
        return ((InheritanceIconNode) curPath.getLastPathComponent()).getToolTipText();
    }

    /**
     * Expand all tree components recursively.
     *
     * @param tree
     *            The JTree.
     * @param model
     *            The TreeModel for that JTree.
     * @param node
     *            The current node being expanded.
     * @param row
     *            The row in the JTree where the node resides.
     * @param depth
     *            How deep into the tree to expand; a negative value means no limit.
     * @return the index of the last row processed in the JTree.
     */
    public static int expandJTreeNode(JTree tree, TreeModel model, Object node,
                                      int row, int depth) {
        // Null and leaf nodes are not expanded and give back the row unchanged.
        if (node != null && (!model.isLeaf(node))) {
            // The node is expanded before its children are walked, because child rows exist only
            // once the parent is expanded.
            tree.expandRow(row);
            Object child;
            TreePath path;

            // Depth 0 expands this node but none of its children. For example, depth 1 from the
            // root expands the root and each direct child, and so shows the grandchildren.
            if (depth == 0) // we reached the depth limit; don't expand any
            // more
            {
                return row;
            }

            int index = 0;
            // The loop stops when the rows run out or this node has no more children.
            while ((row + 1) < tree.getRowCount()
                    && index < model.getChildCount(node)) {
                row++;
                child = model.getChild(node, index);
                if (child == null) {
                    return row;
                }
                // Scans forward to the row whose last component is this child, compared by
                // identity, skipping any rows in between.
                while ((path = tree.getPathForRow(row)) != null) {
                    if (path.getLastPathComponent() == child) {
                        break;
                    }
                    row++;
                }
                // The child has no visible row, so the walk ends here.
                if (path == null) {
                    return row;
                }
                // The recursive call returns the last row it handled, so the next child is
                // searched for after this child's whole subtree.
                row = expandJTreeNode(tree, model, child, row, depth - 1);
                index++;
            }
        }
        return row;
    } // expandJTreeNode

    /**
     * The PropertyAction class is used in the pop-up menu to launch metadata
     * property dialog windows for metadata objects.
     *
     */
    class PropertyAction extends AbstractAction {
        /**
         * Generated serial version ID.
         */
        private static final long serialVersionUID = 1L;
        protected InheritanceIconNode m_node;

        /**
         * Constructor for property action.
         *
         * @param node
         *            The InheritanceIconNode for the selected node.
         */
        public PropertyAction(InheritanceIconNode node) {
            super();
            m_node = node;
            ImageIcon icon = bundle
                    .getImageIcon("PropertyAction.Icon.image");
            putValue(Action.SMALL_ICON, icon);
            putValue(Action.NAME, bundle
                    .getString("InheritanceTree.PropertyAction.Name.txt"));
        }

        /*
         * (non-Javadoc)
         *
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            Root copyRoot = null;
            // Only MetadataObjectNode instances are passed in from the popup menu, so this cast
            // holds for the menu's own actions.
            Root metadata = ((MetadataObjectNode) m_node).getMetadataObject();
            String strTitle = null;

            try {
                strTitle = bundle.formatString(
                        "PropertyAction.Title.fmt.txt", metadata.getName());
            }
            catch (RemoteException e2) {
                Workspace.handleRemoteException(e2);
                // If the remote name lookup fails, the dialog gets an empty title.
                strTitle = "";
            }

            if (metadata != null) {
                // The dialog is given the object returned by createNewEditableObject, not the
                // object held by the tree node.
                copyRoot = Server.createNewEditableObject(metadata);
            }

            if (copyRoot != null) {
                // Read-only dialog with the general and authorization tabs.
                WAGeneralPropertyTab generalTab = new WAGeneralPropertyTab(
                        copyRoot);
                generalTab.setName(bundle
                        .getString("PropertyAction.GeneralTab.txt"));

                WAPropertyDialog dialog = new WAPropertyDialog(
                        MainConsole.getWorkspace(), strTitle, true);
                dialog.setMetadataObject(copyRoot);
                dialog.addTab(generalTab.getName(), generalTab);

                WAPropertyTab sectab = null;
                try {
                    sectab = MdAuthorizationTabFactory
                            .getAuthorizationTab(copyRoot);
                    // If the authorization tab cannot be built, sectab stays null and the dialog
                    // shows only the general tab.
                    dialog.addTab(sectab.getName(), sectab);
                }
                catch (MdException e1) {
                    e1.printStackTrace();
                }
                catch (RemoteException re) {
                    Workspace.getDefaultLogger().error("", re);
                }

                // The tabs are made read-only only after they have been added to the dialog.
                generalTab.setEditable(false);
                if (sectab != null) {
                    sectab.setEditable(false);
                }

                dialog.pack();
                WindowUtil.center(dialog);
                dialog.show();

                try {
                    // Runs once show() returns. The object store of the dialog's object is
                    // released, and getObjectStore may return null.
                    if (copyRoot.getObjectStore() != null) {
                        copyRoot.getObjectStore().dispose();
                    }
                }
                catch (RemoteException e1) {
                    Workspace.handleRemoteException(e1);
                }
            }
        }
    }
}
