package com.ralnoro.plugins.common.visuals;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree of software components and their application actions with a check box on each row. The
 * checked rows are the selected paths of a second selection model, the checked model; a parent
 * row shows an image for how many of the actions below it are checked.
 */
public class ApplicationActionsCheckBoxTree extends JTree
{
    private static final long serialVersionUID = 1L;

    public static final int NONE_CHECKED = 0;
    public static final int SOME_CHECKED = 1;
    public static final int ALL_CHECKED = 2;

    protected RoleActionsCheckBoxTreeCellRendererWrapper checkRenderer;

    private TreeSelectionModel m_checkedModel = new DefaultTreeSelectionModel();
    private boolean m_checkBoxOnParentNodes = true;
    private boolean m_checkBoxOnRootNode = true;
    private boolean m_shouldCheckChildren = false;
    private boolean m_shouldCheckParents = false;
    private Icon m_allChildrenIcon;
    private Icon m_someChildrenIcon;

    public ApplicationActionsCheckBoxTree()
    {
        super();
        _initialize();
    }

    public ApplicationActionsCheckBoxTree(TreeModel model)
    {
        super(model);
        _initialize();
    }

    private void _initialize()
    {
        // Rows of one height, measured when shown: a row's check box (the renderer looks it up by
        // row) and a parent's image are then sized for the row as it is now.
        setRowHeight(new JCheckBox().getPreferredSize().height);
        setLargeModel(true);
        m_checkedModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        m_checkedModel.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                repaint();
            }
        });
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                Rectangle bounds = (path == null) ? null : getPathBounds(path);
                if (bounds == null || checkRenderer == null
                    || !isCheckBoxVisibleForPath(path) || !isCheckBoxEnabledForPath(path))
                    return;
                // Only a click on the check box, at the start of the row, changes the check.
                int boxWidth = checkRenderer.getCheckBox().getPreferredSize().width;
                if (e.getX() - bounds.x <= boxWidth)
                    checkPath(path, !m_checkedModel.isPathSelected(path), true);
            }
        });
    }

    public TreeSelectionModel getCheckedModel()
    {
        return m_checkedModel;
    }

    public void setWrapperCellRenderer(TreeCellRenderer renderer)
    {
        checkRenderer.setCellRenderer(renderer);
    }

    public void setCheckBoxOnParentNodes(boolean show)
    {
        m_checkBoxOnParentNodes = show;
    }

    public void setCheckBoxOnRootNode(boolean show)
    {
        m_checkBoxOnRootNode = show;
    }

    public void setCheckBoxShouldCheckChildren(boolean check)
    {
        m_shouldCheckChildren = check;
    }

    public void setCheckBoxShouldCheckParents(boolean check)
    {
        m_shouldCheckParents = check;
    }

    public void setAllChildrenSelectedIcon(Icon icon)
    {
        m_allChildrenIcon = icon;
    }

    public void setSomeChildrenSelectedIcon(Icon icon)
    {
        m_someChildrenIcon = icon;
    }

    public boolean isShowSelectionIcon()
    {
        return m_allChildrenIcon != null || m_someChildrenIcon != null;
    }

    public boolean isCheckBoxVisibleForPath(TreePath path)
    {
        if (path == null)
            return false;
        if (path.getPathCount() == 1)
            return m_checkBoxOnRootNode;
        return getModel().isLeaf(path.getLastPathComponent()) || m_checkBoxOnParentNodes;
    }

    public boolean isCheckBoxEnabledForPath(TreePath path)
    {
        return isEditable();
    }

    /** Editable means that the check boxes may change; a row's text is never edited. */
    public boolean isPathEditable(TreePath path)
    {
        return false;
    }

    public boolean isIconVisibleForPath(TreePath path)
    {
        return path != null && !getModel().isLeaf(path.getLastPathComponent());
    }

    public Icon getIconForCheckedState(int state)
    {
        if (state == ALL_CHECKED)
            return m_allChildrenIcon;
        if (state == SOME_CHECKED)
            return m_someChildrenIcon;
        return null;
    }

    /**
     * How many of the leaves below the path are checked: NONE_CHECKED, SOME_CHECKED or ALL_CHECKED.
     */
    public int getCheckedState(TreePath path)
    {
        int[] counts = new int[2];
        _countLeaves(path, counts);
        if (counts[1] == 0)
            return NONE_CHECKED;
        return (counts[1] == counts[0]) ? ALL_CHECKED : SOME_CHECKED;
    }

    private void _countLeaves(TreePath path, int[] counts)
    {
        Object node = path.getLastPathComponent();
        int childCount = getModel().getChildCount(node);
        if (getModel().isLeaf(node) || childCount == 0)
        {
            counts[0]++;
            if (m_checkedModel.isPathSelected(path))
                counts[1]++;
            return;
        }
        for (int i = 0; i < childCount; i++)
            _countLeaves(path.pathByAddingChild(getModel().getChild(node, i)), counts);
    }

    /**
     * Checks or unchecks the path; when propagate is true, the children and parents follow as the
     * tree's settings say.
     */
    public void checkPath(TreePath path, boolean check, boolean propagate)
    {
        if (check)
            m_checkedModel.addSelectionPath(path);
        else
            m_checkedModel.removeSelectionPath(path);
        if (!propagate)
            return;
        if (m_shouldCheckChildren)
        {
            _checkDescendants(path, check);
        }
        if (m_shouldCheckParents)
        {
            for (TreePath parent = path.getParentPath(); parent != null; parent = parent.getParentPath())
            {
                if (check && getCheckedState(parent) == ALL_CHECKED)
                    m_checkedModel.addSelectionPath(parent);
                else if (!check)
                    m_checkedModel.removeSelectionPath(parent);
            }
        }
    }

    private void _checkDescendants(TreePath path, boolean check)
    {
        Object node = path.getLastPathComponent();
        for (int i = 0; i < getModel().getChildCount(node); i++)
        {
            TreePath child = path.pathByAddingChild(getModel().getChild(node, i));
            checkPath(child, check, false);
            _checkDescendants(child, check);
        }
    }

    public Object[] getCheckedObjects()
    {
        TreePath[] paths = m_checkedModel.getSelectionPaths();
        List objects = new ArrayList();
        for (int i = 0; paths != null && i < paths.length; i++)
            objects.add(paths[i].getLastPathComponent());
        return objects.toArray();
    }

    public void setModel(TreeModel model)
    {
        // Checks belong to the nodes of one model; a new model starts with none.
        if (m_checkedModel != null)
            m_checkedModel.clearSelection();
        super.setModel(model);
    }
}
