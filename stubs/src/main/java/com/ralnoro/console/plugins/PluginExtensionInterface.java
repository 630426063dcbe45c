/* Stand-in for the console's extension plug-in: adds actions and property tabs to other plug-ins'
   nodes and list rows. */
package com.ralnoro.console.plugins;

import java.util.List;

import javax.swing.ListSelectionModel;

public interface PluginExtensionInterface
{
    /** XML naming the contexts the plug-in extends, or null for all. */
    String getContextXML();

    List getContextMenuActions(NodeInterface node);

    List getContextMenuActions(TableModelInterface tableModel, ListSelectionModel selectionModel);

    List getToolBarActions(NodeInterface node);

    /** Extra property tabs for a node's property sheet (may be null or empty). */
    List getPropertyTabs(NodeInterface node);

    /** Extra property tabs for a list row's property sheet (may be null or empty). */
    List getPropertyTabs(ElementInterface element);
}
