/* Stand-in for the console's (int, object) pair: a child's index in its parent and the child, as
   carried by PluginChangeEvent. */
package com.ralnoro.console.plugins;

public class IntObjPair
{
    private int m_int;
    private Object m_obj;

    public IntObjPair(int i, Object obj)
    {
        m_int = i;
        m_obj = obj;
    }

    public int getInt()
    {
        return m_int;
    }

    public Object getObject()
    {
        return m_obj;
    }
}
