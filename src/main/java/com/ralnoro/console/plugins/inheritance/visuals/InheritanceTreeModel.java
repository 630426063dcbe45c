package com.ralnoro.console.plugins.inheritance.visuals;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The InheritanceTreeModel is used by the InheritanceTree.
 *
 */
public class InheritanceTreeModel extends DefaultTreeModel {
    /**
     * Generated serial version ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for InheritanceTreeModel
     *
     * @param root
     *            The root node for this TreeModel.
     */
    public InheritanceTreeModel(TreeNode root) {
        super(root);
    }

    /**
     * Call this method any time the tree structure changes from a new node being
     * added. The TreeStructureChanged is fired to all listeners.
     *
     * @param oldRoot The root node for this subTree
     */
    public void fireTreeStructureChanged(TreeNode oldRoot) {
        // The event path holds only the given node, without its ancestors, and carries no child
        // indices.
        TreeModelEvent e = new TreeModelEvent(this, new Object[] { oldRoot });
        // Listeners are called in turn on the caller's thread, with the same event object.
        TreeModelListener[] tmls = getListeners(TreeModelListener.class);
        int len = tmls.length;

        for (int i = 0; i < len; i++) {
            tmls[i].treeStructureChanged(e);
        }
    }
}
