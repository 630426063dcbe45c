/* Stand-in for the console's navigation tree node, as navigation plug-ins supply them. */
package com.ralnoro.console.plugins;

import com.ralnoro.metadata.remote.Root;

import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;

public interface NodeInterface extends MutableTreeNode
{
    String getName();

    Icon getIcon(int size);

    /** Text for the console's status line while the node is selected. */
    String getStatusLineText();

    PluginNavigationInterface getPlugin();

    /** The metadata object the node stands for, or null. */
    Root getMetadataObject();

    /** The node's own property tabs (WAPropertyTabs). */
    List getPropertyTabs();

    /** The list view shown when the node is selected, or null. */
    TableModelInterface getListViewData();

    /** A custom view shown instead of the list view, or null. */
    CustomViewInterface getCustomView();

    List getContextMenuActions();

    List getToolBarActions();

    void refresh();
}
