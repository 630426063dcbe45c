/*
 * Wraps a Vector as a Swing ListModel so that a list component can watch it directly: each
 * overridden mutator calls the Vector implementation first and then reports the change to the
 * registered ListDataListeners. Listeners are kept in their own Vector, apart from the elements,
 * and are called in registration order on the thread that changed the list. The eventFired flag
 * makes sure each outer call reports only one event even if the superclass routes through another
 * override here.
 */
package com.ralnoro.plugins.common.util;

import java.util.Collection;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ChangeNotifyVector extends Vector implements ListModel
{

    private static final long serialVersionUID = 1L;

    /**
     * Listeners are stored in a plain Vector, so registering the same listener twice gets it
     * notified twice, and removing it drops only one of those entries.
     */
    Vector m_listDataListeners = new Vector();

    /**
     * Each mutator sets this to false before calling super. If super calls back into another
     * override in this class, that inner call fires its own event and leaves the flag true, so the
     * outer method skips a second event for the same change.
     */
    private boolean eventFired = false;

    public ChangeNotifyVector()
    {
        super();
    }

    // The following are Vector methods that need to notify the ListDataListeners
    // and additional methods to implement ListModel
    @Override
    public boolean add(Object o)
    {
        eventFired = false;
        boolean retval = super.add(o);
        if (eventFired == false)
        {
            // The new element is now last, so after adding to a list of 3 the size is 4 and the
            // event covers index 3 to 3.
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, this.size() - 1, this.size() - 1));
            eventFired = true;
        }

        return retval;
    }

    // void add(int, Object)
    @Override
    public void add(int index, Object element)
    {
        eventFired = false;
        super.add(index, element);

        if (eventFired == false)
        {
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index));
            eventFired = true;
        }

    }

    // boolean addAll(Collection)
    @SuppressWarnings("rawtypes")
	@Override
    public boolean addAll(Collection c)
    {
        // The old size is the first index of the appended block: with 4 elements, adding 3 reports
        // indices 4 to 6.
        int startsize = this.size();
        eventFired = false;
        boolean retval = super.addAll(c);

        if (eventFired == false)
        {
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, startsize, this.size() - 1));
            eventFired = true;
        }

        return retval;
    }

    // boolean addAll(int, Collection)
    @SuppressWarnings("rawtypes")
	@Override
    public boolean addAll(int index, Collection c)
    {
        eventFired = false;
        boolean retval = super.addAll(index, c);

        if (eventFired == false)
        {
            // The inserted block starts at index and spans c.size() slots: inserting 3 elements at
            // 2 reports 2 to 4.
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index + c.size() - 1));
            eventFired = true;
        }

        return retval;
    }

    // void addElement(Object)
    @Override
    public void addElement(Object obj)
    {
        eventFired = false;
        super.addElement(obj);
        if (eventFired == false)
        {
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, this.size() - 1, this.size() - 1));
            eventFired = true;
        }
    }

    // void clear()
    @Override
    public void clear()
    {
        eventFired = false;
        super.clear();
        if (eventFired == false)
        {
            // Indices -1, -1 report a change to the whole list rather than to a particular range,
            // since nothing is left to point at.
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1));
            eventFired = true;
        }
    }

    // void insertElementAt(Object, int)
    @Override
    public void insertElementAt(Object obj, int index)
    {
        eventFired = false;
        super.insertElementAt(obj, index);
        if (eventFired == false)
        {
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index));
            eventFired = true;
        }
    }

    // Object remove(int)
    @Override
    public Object remove(int index)
    {
        eventFired = false;
        Object retval = super.remove(index);

        if (eventFired == false)
        {
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index));
            eventFired = true;
        }

        return retval;
    }

    // boolean remove(Object)
    @Override
    public boolean remove(Object o)
    {
        eventFired = false;
        // The position must be found before removal, because once the element is gone its index
        // can no longer be looked up.
        int index = super.indexOf(o);
        boolean retval = super.remove(o);

        if (eventFired == false)
        {
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index));
            eventFired = true;
        }

        return retval;
    }

    // boolean removeAll(Collection)
    @SuppressWarnings("rawtypes")
	@Override
    public boolean removeAll(Collection c)
    {
        eventFired = false;
        int startsize = this.size();
        int rmvdIndex = -1;
        // Only a single-element collection can be reported as one exact interval, so its position
        // is found before anything is removed.
        if (c.size() == 1)
        {
            rmvdIndex = this.indexOf(c.toArray()[0]);
        }

        boolean retval = super.removeAll(c);
        if (eventFired == false)
        {
            // Removing {x} from 6 elements with x at index 3 reports 3 to 3. If x occurred twice,
            // the size drops by 2 and the whole remaining range 0 to 3 is reported as changed.
            if (c.size() == 1 && startsize - this.size() == 1)
                fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, rmvdIndex, rmvdIndex));
            else if (this.size() > 0)
                fireListDataEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, this.size() - 1));
            else
                fireListDataEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1));
            eventFired = true;
        }
        return retval;
    }

    // void removeAllElements()
    @Override
    public void removeAllElements()
    {
        eventFired = false;
        super.removeAllElements();

        if (eventFired == false)
        {
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1));
            eventFired = true;
        }
    }

    // boolean removeElement(Object)
    @Override
    public boolean removeElement(Object obj)
    {
        int itmloc = this.indexOf(obj);

        eventFired = false;
        boolean retval = super.removeElement(obj);

        if (eventFired == false)
        {
            // No event fires when the element was not present, since then nothing changed.
            if (retval)
                fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, itmloc, itmloc));
            eventFired = true;
        }

        return retval;
    }

    // void removeElementAt(int)
    @Override
    public void removeElementAt(int index)
    {
        eventFired = false;
        super.removeElementAt(index);

        if (eventFired == false)
        {
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index));
            eventFired = true;
        }

    }

    // void removeRange(int, int)
    @Override
    protected void removeRange(int fromIndex, int toIndex)
    {
        eventFired = false;
        super.removeRange(fromIndex, toIndex);
        if (eventFired == false)
        {
            // toIndex is exclusive while ListDataEvent ranges are inclusive: removeRange(2, 5)
            // reports 2 to 4.
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, fromIndex, toIndex - 1));
            eventFired = true;
        }
    }

    // boolean retainAll(Collection)
    @SuppressWarnings("rawtypes")
	@Override
    public boolean retainAll(Collection c)
    {
        eventFired = false;
        boolean retval = super.retainAll(c);

        if (eventFired == false)
        {
            // Which elements were dropped is not tracked, so the whole remaining range is reported
            // as changed, or -1, -1 once the list is empty.
            if (this.size() > 0)
                fireListDataEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, this.size() - 1));
            else
                fireListDataEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1));
            eventFired = true;
        }
        return retval;
    }

    // Object set(int, Object)
    @Override
    public Object set(int index, Object element)
    {
        eventFired = false;
        Object retval = super.set(index, element);

        if (eventFired == false)
        {
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index, index));
            eventFired = true;
        }
        return retval;
    }

    // void setElementAt(Object, int)
    @Override
    public void setElementAt(Object obj, int index)
    {
        eventFired = false;
        super.setElementAt(obj, index);

        if (eventFired == false)
        {
            fireListDataEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index, index));
            eventFired = true;
        }
    }

    // These are additional methods that implement ListModel
    public Object getElementAt(int i)
    {
        // The ListModel reads go straight to the superclass storage and fire no events.
        return super.elementAt(i);
    }

    public int getSize()
    {
        return super.size();
    }

    public void addListDataListener(ListDataListener listener)
    {
        m_listDataListeners.add(listener);
    }

    public void removeListDataListener(ListDataListener listener)
    {
        m_listDataListeners.remove(listener);
    }

    void fireListDataEvent(ListDataEvent e)
    {
        for (int i = 0; i < m_listDataListeners.size(); ++i)
        {
            ListDataListener tmplistener = (ListDataListener) m_listDataListeners.elementAt(i);

            // Each listener receives the callback that matches the event type. An event of any
            // other type reaches no listener.
            if (e.getType() == ListDataEvent.CONTENTS_CHANGED)
                tmplistener.contentsChanged(e);
            else if (e.getType() == ListDataEvent.INTERVAL_ADDED)
                tmplistener.intervalAdded(e);
            else if (e.getType() == ListDataEvent.INTERVAL_REMOVED)
                tmplistener.intervalRemoved(e);
        }
    }

}
