/* Stand-in for the dual tree selector: two JTrees over DefaultTreeModels with the transfer buttons
   of AbstractDualSelector between them. A side's items are its root's children; its selected items
   are the selected TreePaths. A transfer moves the selected nodes under the other root (in copy mode
   a DefaultMutableTreeNode is cloned instead). */
package com.ralnoro.swing.visuals.dualselector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DualTreeSelector extends AbstractDualSelector
{
    private static final long serialVersionUID = 1L;

    protected JTree m_sourceTree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
    protected JTree m_targetTree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
    private TreeModelListener m_dataListener = new TreeModelListener()
    {
        public void treeNodesChanged(TreeModelEvent e)
        {
        }

        public void treeNodesInserted(TreeModelEvent e)
        {
            ensureButtonsEnabled();
        }

        public void treeNodesRemoved(TreeModelEvent e)
        {
            ensureButtonsEnabled();
        }

        public void treeStructureChanged(TreeModelEvent e)
        {
            ensureButtonsEnabled();
        }
    };

    public DualTreeSelector()
    {
        sourceAdapter = new TreeAdapter(m_sourceTree);
        targetAdapter = new TreeAdapter(m_targetTree);
        m_sourceTree.setShowsRootHandles(true);
        m_targetTree.setShowsRootHandles(true);
        m_sourceTree.addTreeSelectionListener(e ->
            _sideSelectionChanged(false, m_sourceTree.isSelectionEmpty()));
        m_targetTree.addTreeSelectionListener(e ->
            _sideSelectionChanged(true, m_targetTree.isSelectionEmpty()));
        _layoutSelector(m_sourceTree, m_targetTree);
    }

    public void setModel(DefaultTreeModel model)
    {
        m_sourceTree.getModel().removeTreeModelListener(m_dataListener);
        m_sourceTree.setModel(model);
        model.addTreeModelListener(m_dataListener);
        ensureButtonsEnabled();
    }

    public DefaultTreeModel getModel()
    {
        return (DefaultTreeModel) m_sourceTree.getModel();
    }

    public void setTargetModel(DefaultTreeModel model)
    {
        m_targetTree.getModel().removeTreeModelListener(m_dataListener);
        m_targetTree.setModel(model);
        model.addTreeModelListener(m_dataListener);
        ensureButtonsEnabled();
    }

    public DefaultTreeModel getTargetModel()
    {
        return (DefaultTreeModel) m_targetTree.getModel();
    }

    public void setSourceRootVisible(boolean visible)
    {
        m_sourceTree.setRootVisible(visible);
    }

    public void setTargetRootVisible(boolean visible)
    {
        m_targetTree.setRootVisible(visible);
    }

    /** One side: a JTree over a DefaultTreeModel whose root holds the items. */
    protected class TreeAdapter implements DualSelectorInterface
    {
        private JTree m_tree;

        public TreeAdapter(JTree tree)
        {
            m_tree = tree;
        }

        private DefaultTreeModel _model()
        {
            return (DefaultTreeModel) m_tree.getModel();
        }

        private MutableTreeNode _node(Object item)
        {
            return (MutableTreeNode) (item instanceof TreePath ? ((TreePath) item).getLastPathComponent() : item);
        }

        public JComponent getComponent()
        {
            return m_tree;
        }

        public List getSelectedItems()
        {
            List items = new ArrayList();
            TreePath[] paths = m_tree.getSelectionPaths();
            Object root = _model().getRoot();
            for (int i = 0; paths != null && i < paths.length; i++)
            {
                if (paths[i].getLastPathComponent() != root)
                    items.add(paths[i]);
            }
            return items;
        }

        public int getSelectedCount()
        {
            return m_tree.getSelectionCount();
        }

        public void clearSelections()
        {
            m_tree.clearSelection();
        }

        public List getAllItems()
        {
            TreeNode root = (TreeNode) _model().getRoot();
            List items = new ArrayList();
            for (int i = 0; root != null && i < root.getChildCount(); i++)
                items.add(new TreePath(new Object[] { root, root.getChildAt(i) }));
            return items;
        }

        public int getItemCount()
        {
            TreeNode root = (TreeNode) _model().getRoot();
            return root == null ? 0 : root.getChildCount();
        }

        public boolean containsItem(Object item)
        {
            Object root = _model().getRoot();
            for (TreeNode n = _node(item); n != null; n = n.getParent())
            {
                if (n == root)
                    return true;
            }
            return false;
        }

        public void addItem(Object item)
        {
            MutableTreeNode node = _node(item);
            if (node.getParent() != null && node instanceof DefaultMutableTreeNode)
                node = (MutableTreeNode) ((DefaultMutableTreeNode) node).clone();
            MutableTreeNode root = (MutableTreeNode) _model().getRoot();
            _model().insertNodeInto(node, root, root.getChildCount());
        }

        public void removeItem(Object item)
        {
            MutableTreeNode node = _node(item);
            if (node.getParent() != null)
                _model().removeNodeFromParent(node);
        }
    }
}
