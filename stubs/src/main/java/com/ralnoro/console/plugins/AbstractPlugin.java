/* Stand-in for the console's base plug-in: keeps the console and the plug-in change listeners. */
package com.ralnoro.console.plugins;

import com.ralnoro.console.ConsoleInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractPlugin
{
    protected ConsoleInterface m_console;
    protected List m_pluginListeners = new CopyOnWriteArrayList();

    public AbstractPlugin(ConsoleInterface console)
    {
        m_console = console;
    }

    public ConsoleInterface getConsole()
    {
        return m_console;
    }

    public void addPluginChangeListener(PluginChangeEvent.Listener listener)
    {
        if (listener != null && !m_pluginListeners.contains(listener))
            m_pluginListeners.add(listener);
    }

    public void removePluginChangeListener(PluginChangeEvent.Listener listener)
    {
        m_pluginListeners.remove(listener);
    }

    public void firePluginChange(int eventType, NodeInterface node, List children)
    {
        PluginChangeEvent evt = new PluginChangeEvent(this, eventType, node, children);
        for (Object listener : m_pluginListeners)
        {
            ((PluginChangeEvent.Listener) listener).pluginChange(evt);
        }
    }
}
