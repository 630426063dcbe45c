/* Stand-in for the console's navigation plug-in: it owns top-level nodes of the console's tree and
   reports node changes to its plug-in change listeners (AbstractPlugin implements the listener part). */
package com.ralnoro.console.plugins;

import com.ralnoro.console.ConsoleInterface;

import java.util.List;

public interface PluginNavigationInterface
{
    ConsoleInterface getConsole();

    /** The plug-in's top-level nodes, placed under the console tree's root. */
    List getRootNodes();

    void addPluginChangeListener(PluginChangeEvent.Listener listener);

    void removePluginChangeListener(PluginChangeEvent.Listener listener);

    /** Sends a PluginChangeEvent(type, node, children) to every listener. */
    void firePluginChange(int eventType, NodeInterface node, List children);
}
