/*
 * Paints tree cells by letting DefaultTreeCellRenderer set colors and defaults, then overriding
 * the icon and text from the node. Action nodes show no icon when their white-background flag is
 * set, and other icon nodes show their expanded or normal icon. Cells left without an icon report
 * extra preferred width.
 */
package com.ralnoro.plugins.common.visuals;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ActionNodeTreeCellRenderer extends DefaultTreeCellRenderer
{
   private static final long serialVersionUID = 1L;

   public Component getTreeCellRendererComponent(JTree tree, Object value,
         boolean sel, boolean expanded, boolean leaf, int row,
         boolean hasFocus)
      {
         super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

         // ActionNode is also a TreeIconNode, so it must be tested first or it would fall into the
         // expanded-icon branch below.
         if (value instanceof ActionNode)
         {
            ActionNode node = (ActionNode)value;
            if (node.isWhiteBackground()) {
               // no icon is shown for this node
               setIcon(null);
               }
            else if (node.getIcon(16) != null)
               setIcon(node.getIcon(16));

            setText(node.getDisplayName());
         }

         else if (value instanceof TreeIconNode)
         {
            TreeIconNode node = (TreeIconNode)value;
            if (expanded)
            {
               // A null icon from the node keeps the default icon that super already set.
               if (node.getExpandedIcon(16) != null)
                  setIcon(node.getExpandedIcon(16));
            }
            else if (node.getIcon(16) != null)
               setIcon(node.getIcon(16));

            setText(node.getDisplayName());
        }
         return this;
      }

   /**
    * When there is no icon, the preferred width is widened so that the
    * text is not cut off.
    */
   public Dimension getPreferredSize() {
      if (getIcon() == null) {
         Dimension d = super.getPreferredSize();
         // For example, a text-only cell of 120x18 reports 150x18.
         return new Dimension(d.width + 30, d.height);
      }
      else
         return super.getPreferredSize();
   }
}
