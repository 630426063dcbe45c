/*
 * Holds Identity and IdentityInfo objects in a private ArrayList and orders them lazily by display
 * name, using a locale-aware string comparator. The sorted flag records whether the list has been
 * put in order. Most reads by position, and every write by position, sort first while the flag is
 * false, so an index always refers to the sorted order. Nothing sets the flag back to false, and
 * addElement only appends. Once the list has been sorted, later additions therefore stay at the
 * end until sort() is called. Each change fires a list event through the DefaultListModel helpers.
 */
package com.ralnoro.plugins.common.model;

import com.ralnoro.console.plugins.authmgr.visuals.IdentityInfo;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.DefaultListModel;

/**
 *
 * This is a list model containing Identity or IdentityInfo objects,
 * sorted by display name.
 * 
 */

public class SortedIdentityListModel extends DefaultListModel {
    private static final long serialVersionUID = 1L;
    /**
     * Elements are held here, not in the superclass's storage, and every method that reads or
     * writes elements is overridden to use this list.
     */
    private ArrayList delegate = new ArrayList();
    /**
     * Starts false so that the first ordered read sorts the list. No method clears it again.
     */
    private boolean sorted = false;

    //String comparator for international support
    private SASStringComparator m_stringComparator; 
    
    public SortedIdentityListModel() {
        //Construct comparator
        m_stringComparator = SASCollatorFactory.createCollator();           
    }


    /**
     * Pairs of the same kind, Identity or IdentityInfo, are compared by display name, with empty
     * names first. An Identity sorts before an IdentityInfo. A remote failure returns 0.
     */
    private Comparator compare = new Comparator() {

        // Worked case: an Identity shown as "Bob" compared with an IdentityInfo shown as "Alice"
        // takes the mixed-type branch and returns -1, so the Identity comes first whatever the
        // names are.
        public int compare(Object o1, Object o2) {

            try { 
                if( o1 instanceof Identity && o2 instanceof Identity) {
                    Identity identity1 = (Identity) o1;
                    Identity identity2 = (Identity) o2;
                    
                    // Two empty names are equal.
                    if(getDisplayName(identity1).length() == 0) {
                        return getDisplayName(identity2).length() == 0 ? 0 : -1;
                    }
                    else if(getDisplayName(identity2).length() == 0) {
                        return 1;
                    }
                    else        
                        return m_stringComparator.compare(getDisplayName(identity1), getDisplayName(identity2));
                }
                else if( o1 instanceof IdentityInfo && o2 instanceof IdentityInfo) {
                    IdentityInfo identity1 = (IdentityInfo) o1;
                    IdentityInfo identity2 = (IdentityInfo) o2;
                    
                    if(getDisplayName(identity1).length() == 0) {
                        return getDisplayName(identity2).length() == 0 ? 0 : -1;
                    }
                    else if(getDisplayName(identity2).length() == 0) {
                        return 1;
                    }
                    else        
                        return m_stringComparator.compare(getDisplayName(identity1), getDisplayName(identity2));
                }
                else {
                    return (o1 instanceof Identity) ? -1 : 1;
                }
            }   catch (RemoteException ex) {
                Workspace.handleRemoteException(ex);
                // Returning 0 treats the pair as equal, so the sort can go on after a remote
                // failure.
                return 0;
            }
        }
    };

    /**
     * Uses the display name when it is non-null and non-empty, and otherwise the plain name. For
     * example, a display name of "" with the name "jdoe" gives "jdoe".
     */
    private String getDisplayName(Identity identity) throws RemoteException {
        if(identity.getDisplayName() != null && identity.getDisplayName().length()>0)
            return identity.getDisplayName();
        return identity.getName();
    }

    private String getDisplayName(IdentityInfo identityInfo) throws RemoteException {
        if(identityInfo.getDisplayName() != null && identityInfo.getDisplayName().length()>0)
            return identityInfo.getDisplayName();
        return identityInfo.getName();
    }
    
    public int getSize() { 
        return delegate.size(); 
    }    
    public Object getElementAt(int index) { 
        // Sorts before reading so the index counts positions in sorted order.
        if(!sorted) {
            Collections.sort(delegate, compare);
            sorted = true;
        }
        return delegate.get(index); 
    }    
    public void copyInto(Object anArray[]) {
        if(!sorted) {
            Collections.sort(delegate, compare);
            sorted = true;
        }
        delegate.toArray(anArray);
    }    
    public void trimToSize() { 
        delegate.trimToSize(); 
    }    
    public void ensureCapacity(int minCapacity) { 
        delegate.ensureCapacity(minCapacity); 
    }    
    public int size() { 
        return delegate.size(); 
    }    
    public boolean isEmpty() { 
        return delegate.isEmpty(); 
    }    
    public Iterator iterator() {
        if(!sorted) {
            Collections.sort(delegate, compare);
            sorted = true;
        }
        return delegate.iterator(); 
    }
    /**
     * Returns the elements in their current order without sorting first, unlike iterator().
     */
    public Enumeration elements() {
        return Collections.enumeration(delegate);
    }
    public boolean contains(Object elem) { 
        return delegate.contains(elem); 
    }
    public int indexOf(Object elem) {
        if(!sorted) {
            Collections.sort(delegate, compare);
            sorted = true;
        }
        return delegate.indexOf(elem); 
    }    
    public int lastIndexOf(Object elem) {
        if(!sorted) {
            Collections.sort(delegate, compare);
            sorted = true;
        }
        return delegate.lastIndexOf(elem); 
    }    
    public Object elementAt(int index) {
        if(!sorted) {
            Collections.sort(delegate, compare);
            sorted = true;
        }
        return delegate.get(index); 
    }
    /**
     * Sorting explicitly is the only way to put appended elements in order once the flag is
     * already true.
     */
    public void sort() {
        Collections.sort(delegate, compare);
        sorted = true;        
    }
    public void removeElementAt(int index) {
        if(!sorted) {
            Collections.sort(delegate, compare);
            sorted = true;
        }
        delegate.remove(index);    
        // Fires a change over the whole remaining range rather than a removal interval. When the
        // list becomes empty, that range is 0 to -1.
        fireContentsChanged(this, 0, delegate.size()-1);
    }

    public Object firstElement() {
        return elementAt(0);
    }
    public Object lastElement() {
        return elementAt(delegate.size()-1);
    }
    /**
     * Searches only from index onward and adds the offset back. For example, in [a, b, c, b],
     * indexOf(b, 2) finds b at position 1 of [c, b] and returns 3.
     */
    public int indexOf(Object elem, int index) {
        if(!sorted) {
            sort();
        }
        int i = delegate.subList(index, delegate.size()).indexOf(elem);
        return (i < 0) ? -1 : index + i;
    }
    public int lastIndexOf(Object elem, int index) {
        if(!sorted) {
            sort();
        }
        // The sub-list starts at 0, so its positions equal list positions and no offset is needed.
        // The search covers 0 to index inclusive.
        return delegate.subList(0, index+1).lastIndexOf(elem);
    }
    public void setElementAt(Object obj, int index) {
        set(index, obj);
    }
    public Object set(int index, Object element) {
        if(!sorted) {
            sort();
        }
        Object rv = delegate.set(index, element);
        fireContentsChanged(this, index, index);
        return rv;
    }
    public void insertElementAt(Object obj, int index) {
        add(index, obj);
    }
    /**
     * The element goes exactly at index, not where the comparator would place it.
     */
    public void add(int index, Object element) {
        if(!sorted) {
            sort();
        }
        delegate.add(index, element);
        fireIntervalAdded(this, index, index);
    }
    public Object remove(int index) {
        // elementAt sorts first, so the returned element is the same one that removeElementAt then
        // deletes.
        Object rv = elementAt(index);
        removeElementAt(index);
        return rv;
    }
    public void addAll(Collection c) {
        for (Object obj : c)
            addElement(obj);
    }
    public void addAll(int index, Collection c) {
        // Incrementing index puts each element after the one before it, which keeps the
        // collection's order.
        for (Object obj : c)
            add(index++, obj);
    }

    /**
     * Appends at the end without clearing the sorted flag, and fires a change over the whole list.
     */
    public void addElement(Object obj) {
        delegate.add(obj); 
        fireContentsChanged(this, 0, delegate.size()-1);
    }
    
    public boolean removeElement(Object obj) {
        // Takes the position before removing, so the removal event names the slot the element
        // held. indexOf also sorts first.
        int index = indexOf(obj);
        boolean rv = delegate.remove(obj);
        if (index >= 0) {
            fireIntervalRemoved(this, index, index);
        } 
        return rv;
    }
    
    public void removeAllElements() {
        // The last index is read before clearing. On an empty list it is -1 and no event fires.
        int index1 = delegate.size()-1;
        delegate.clear();
        if (index1 >= 0) {
            fireIntervalRemoved(this, 0, index1);
        } 
    }
    
    public String toString() {
        if(!sorted) {
            Collections.sort(delegate, compare);
            sorted = true;
        }
        return delegate.toString(); 
    }
    
    public Object[] toArray() {
        if(!sorted) {
            Collections.sort(delegate, compare);
            sorted = true;
        }
        Object[] rv = new Object[delegate.size()];
        delegate.toArray(rv);  
        return rv;
    }
    
    public Object get(int index) { 
        if(!sorted) {
            Collections.sort(delegate, compare);
            sorted = true;
        }
        return delegate.get(index); 
    }

    
    public void clear() {
        int index1 = delegate.size()-1;
        delegate.clear();
        if (index1 >= 0) {
            fireIntervalRemoved(this, 0, index1);
        } 
    }
    
    public void removeRange(int fromIndex, int toIndex) {
        // Removes from the high end down so lower indices do not shift. Both ends are inclusive:
        // fromIndex 1 and toIndex 3 remove positions 3, 2 and 1. No sort happens first.
        for(int i = toIndex; i >= fromIndex; i--)
            delegate.remove(i);
        
        fireIntervalRemoved(this, fromIndex, toIndex);
    }

}
