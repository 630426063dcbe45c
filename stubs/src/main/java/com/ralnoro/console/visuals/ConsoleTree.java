/* Stand-in for the console's navigation tree: a JTree showing NodeInterface nodes with their names
   and icons. */
package com.ralnoro.console.visuals;

import com.ralnoro.console.plugins.NodeInterface;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

public class ConsoleTree extends JTree
{
    private static final long serialVersionUID = 1L;

    public ConsoleTree(TreeModel model)
    {
        super(model);
        setShowsRootHandles(true);
        setCellRenderer(new DefaultTreeCellRenderer()
        {
            private static final long serialVersionUID = 1L;

            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                boolean expanded, boolean leaf, int row, boolean hasFocus)
            {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if (value instanceof NodeInterface)
                {
                    Icon icon = ((NodeInterface) value).getIcon(16);
                    if (icon != null)
                        setIcon(icon);
                }
                return this;
            }
        });
    }
}
