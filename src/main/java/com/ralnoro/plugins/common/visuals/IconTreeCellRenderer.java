package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.plugins.inheritance.InheritanceIconNode;

import java.awt.Component;

import javax.swing.JTree;

/**
 * Tree renderer for nodes that supply their own icon and label: TreeIconNode nodes as the action
 * renderer shows them, and InheritanceIconNode nodes.
 */
public class IconTreeCellRenderer extends ActionNodeTreeCellRenderer
{
    private static final long serialVersionUID = 1L;

    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof InheritanceIconNode)
        {
            InheritanceIconNode node = (InheritanceIconNode) value;
            if (node.getIcon(16) != null)
                setIcon(node.getIcon(16));
            setText(node.getDisplayName());
        }
        return this;
    }
}
