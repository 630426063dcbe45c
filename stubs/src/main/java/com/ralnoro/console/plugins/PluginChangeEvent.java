/* Stand-in for the console's plug-in change event: a navigation plug-in tells the console (and the
   list view models that listen) that nodes below a parent changed. The children are IntObjPairs of
   (index in the parent, child node). Types: 0 removed, 1 inserted, 2 changed, 3 structure changed. */
package com.ralnoro.console.plugins;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

public class PluginChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public static final int NODES_REMOVED = 0;
    public static final int NODES_INSERTED = 1;
    public static final int NODES_CHANGED = 2;
    public static final int STRUCTURE_CHANGED = 3;

    /** Receives plug-in change events; TableModelInterface and the console's tree implement it. */
    public interface Listener extends EventListener
    {
        void pluginChange(PluginChangeEvent evt);
    }

    private int m_eventType;
    private NodeInterface m_node;
    private List m_children;

    public PluginChangeEvent(Object source, int eventType, NodeInterface node, List children)
    {
        super(source);
        m_eventType = eventType;
        m_node = node;
        m_children = children;
    }

    public int getEventType()
    {
        return m_eventType;
    }

    /** The parent node whose children changed (for type 3 the node itself). */
    public NodeInterface getNode()
    {
        return m_node;
    }

    /** IntObjPairs of (index, child node). */
    public List getChildren()
    {
        return m_children;
    }
}
