/* Stand-in for the console's custom view: a component a node shows in the console's right pane
   instead of a list view. */
package com.ralnoro.console.plugins;

import java.awt.Component;
import java.util.List;

public interface CustomViewInterface extends PluginChangeEvent.Listener
{
    /** The node this view belongs to, if any. */
    NodeInterface getNode();

    /** The component to show. */
    Component getComponent();

    /** Called by the console when the view is shown, to load its contents. */
    void refresh();

    List getToolBarActions();

    List getContextMenuActions();
}
