/* Stand-in for the console's node expansion hook: the console's tree passes its expansion events
   to nodes that implement it. */
package com.ralnoro.console.plugins;

import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;

public interface NodeExpansionInterface extends TreeWillExpandListener, TreeExpansionListener
{
}
