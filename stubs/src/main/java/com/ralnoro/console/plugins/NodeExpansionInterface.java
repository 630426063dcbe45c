/* Stand-in for the console's node expansion hook: the console's tree passes its expansion events
   to nodes that implement it. */
package com.ralnoro.console.plugins;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.ExpandVetoException;

public interface NodeExpansionInterface
{
    void willExpand(TreeExpansionEvent e) throws ExpandVetoException;

    void willCollapse(TreeExpansionEvent e) throws ExpandVetoException;

    void expanded(TreeExpansionEvent e);

    void collapsed(TreeExpansionEvent e);
}
