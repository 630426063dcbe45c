/* Stand-in for the metadata server's association list: the objects an object is associated with through one
   association. A Vector; it remembers the ids it was loaded with, so a commit writes only what was added or removed. */
package com.ralnoro.metadata.remote;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class AssociationList extends Vector<Object>
{
    private static final long serialVersionUID = 1L;

    private final String m_name;
    private int m_state;
    /** The element ids as loaded (or last written); an empty snapshot for a list the caller built. */
    private List<String> m_orig = new ArrayList<String>();
    /** Set by clear(): a caller that empties a list and then reads it from the server gets the server's list. */
    boolean m_cleared;

    public AssociationList(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public int getState()
    {
        return m_state;
    }

    public void setState(int state)
    {
        m_state = state;
    }

    public void resetState(int state)
    {
        m_state = state;
    }

    /** The ids of the elements, in order. */
    synchronized List<String> ids()
    {
        List<String> ids = new ArrayList<String>(size());
        for (Object o : this)
        {
            String id = MdObj.idOf(o);
            if (id != null && !ids.contains(id))
            {
                ids.add(id);
            }
        }
        return ids;
    }

    List<String> originalIds()
    {
        return m_orig;
    }

    /** Takes the current elements as the unchanged state. */
    void snapshot()
    {
        m_orig = ids();
    }

    boolean isModified()
    {
        List<String> now = ids();
        return now.size() != m_orig.size() || !new HashSet<String>(now).equals(new HashSet<String>(m_orig));
    }

    public synchronized void clear()
    {
        super.clear();
        m_cleared = true;
    }

    /** Replaces the elements (a reload) and takes them as the unchanged state. */
    synchronized void reset(List<?> elements)
    {
        super.removeAllElements();
        super.addAll(elements);
        snapshot();
        m_cleared = false;
    }
}
