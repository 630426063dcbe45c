/* Stand-in for the metadata server's object store. Objects read into a store are copies (of the parent store's copy
   for a child store, else of the server's object). Edits, new objects and deletions stay in the store until
   updatedMetadataAll(): a child store then pushes them into its parent, a top-level store commits them to the
   server (as does updateMetadataAll() on any of its objects). dispose() drops them. The factory's main store
   (MdFactory.getStore()) mirrors the server: it fetches any object asked for and is refreshed by every commit. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MdObjectStore implements MdStore
{
    final MdFactory m_factory;
    final MdObjectStore m_parent;
    private final boolean m_main;
    final Map<String, MdObj> m_objs = new LinkedHashMap<String, MdObj>();
    final Set<String> m_deleted = new LinkedHashSet<String>();
    private final List<MdStoreListener> m_listeners = new ArrayList<MdStoreListener>();
    private boolean m_disposed;

    MdObjectStore(MdFactory factory, MdObjectStore parent, boolean main)
    {
        m_factory = factory;
        m_parent = parent;
        m_main = main;
    }

    public CMetadata getObject(String fqid) throws RemoteException
    {
        synchronized (m_factory.m_server)
        {
            MdObj o = m_objs.get(fqid);
            if (o == null && m_main)
            {
                o = obj(fqid);
            }
            return o == null ? null : o.m_proxy;
        }
    }

    public CMetadata getObject(String fqid, boolean searchAncestors) throws RemoteException
    {
        synchronized (m_factory.m_server)
        {
            MdObj o = m_objs.get(fqid);
            for (MdObjectStore s = m_parent; o == null && searchAncestors && s != null; s = s.m_parent)
            {
                if (s.m_objs.containsKey(fqid))
                {
                    o = obj(fqid);
                }
            }
            return o == null ? getObject(fqid) : o.m_proxy;
        }
    }

    public void deleteObject(CMetadata object) throws RemoteException
    {
        remove(MdObj.idOf(object));
    }

    /** Marks an object deleted (a new one is simply dropped) and takes it out of this store's lists. */
    void remove(String id)
    {
        synchronized (m_factory.m_server)
        {
            MdObj o = m_objs.remove(id);
            if (o == null || !o.m_new)
            {
                m_deleted.add(id);
            }
            else
            {
                for (MdObjectStore s = m_parent; s != null; s = s.m_parent)
                {
                    MdObj shadow = s.m_objs.get(id);
                    if (shadow != null && shadow.m_shadow)
                    {
                        s.m_objs.remove(id);
                    }
                }
            }
            for (MdObj other : m_objs.values())
            {
                for (AssociationList l : other.m_lists.values())
                {
                    for (Iterator<Object> it = l.iterator(); it.hasNext();)
                    {
                        if (id.equals(MdObj.idOf(it.next())))
                        {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    public void updatedMetadataAll() throws MdException, RemoteException
    {
        if (m_parent != null)
        {
            push();
        }
        else
        {
            commit();
        }
    }

    public void dispose() throws RemoteException
    {
        synchronized (m_factory.m_server)
        {
            m_disposed = true;
            m_factory.m_stores.remove(this);
            for (MdObjectStore s = m_parent; s != null; s = s.m_parent)
            {
                for (Iterator<MdObj> it = s.m_objs.values().iterator(); it.hasNext();)
                {
                    MdObj o = it.next();
                    if (o.m_shadow && o.m_shadowOrigin == this)
                    {
                        it.remove();
                    }
                }
            }
        }
    }

    public boolean isDisposed() throws RemoteException
    {
        return m_disposed;
    }

    public void addMdStoreListener(MdStoreListener listener) throws RemoteException
    {
        synchronized (m_listeners)
        {
            m_listeners.remove(listener);
            m_listeners.add(listener);
        }
    }

    public void removeMdStoreListener(MdStoreListener listener) throws RemoteException
    {
        synchronized (m_listeners)
        {
            m_listeners.remove(listener);
        }
    }

    // ---------------------------------------------------------------- copies

    /** This store's copy of an object, made from the nearest ancestor's copy or the server's; null if none. */
    MdObj obj(String id)
    {
        MdObj o = m_objs.get(id);
        if (o != null || id == null || m_deleted.contains(id))
        {
            return o;
        }
        for (MdObjectStore s = m_parent; s != null && o == null; s = s.m_parent)
        {
            MdObj a = s.m_objs.get(id);
            if (a != null)
            {
                o = new MdObj(this, id, a.m_type, a.m_attrs);
                o.m_new = a.m_new;
                o.m_shadow = a.m_shadow;
            }
        }
        if (o == null)
        {
            MdServer.SObj so = m_factory.m_server.get(id);
            if (so == null)
            {
                return null;
            }
            o = new MdObj(this, id, so.m_type, so.m_attrs);
        }
        m_objs.put(id, o);
        return o;
    }

    /** The ids an association of an object holds at its source: the nearest ancestor's copy, else the server. */
    List<String> sourceIds(MdObj o, String assoc)
    {
        for (MdObjectStore s = m_parent; s != null; s = s.m_parent)
        {
            MdObj a = s.m_objs.get(o.m_fqid);
            if (a != null)
            {
                return a.list(assoc, false).ids();
            }
        }
        MdServer.SObj so = o.m_new ? null : m_factory.m_server.get(o.m_fqid);
        List<String> ids = so == null ? null : so.m_assocs.get(assoc);
        return ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
    }

    /** This store's copies of the objects with these ids. */
    List<Object> elements(List<String> ids)
    {
        List<Object> l = new ArrayList<Object>(ids.size());
        for (String id : ids)
        {
            MdObj o = obj(id);
            if (o != null)
            {
                l.add(o.m_proxy);
            }
        }
        return l;
    }

    /** A new object (temporary id "repos.$nnnnnnn"); placeholders go into the ancestor stores. */
    MdObj newObject(String type, String name, String repos)
    {
        String id = repos + ".$" + m_factory.nextTempId();
        MdObj o = new MdObj(this, id, type, null);
        o.m_new = true;
        if (name != null)
        {
            o.setAttr("Name", name);
        }
        m_objs.put(id, o);
        for (MdObjectStore s = m_parent; s != null; s = s.m_parent)
        {
            MdObj shadow = new MdObj(s, id, type, o.m_attrs);
            shadow.m_new = true;
            shadow.m_shadow = true;
            shadow.m_shadowOrigin = this;
            s.m_objs.put(id, shadow);
        }
        return o;
    }

    private List<MdObj> changeable()
    {
        List<MdObj> l = new ArrayList<MdObj>();
        for (MdObj o : m_objs.values())
        {
            if (!o.m_shadow)
            {
                l.add(o);
            }
        }
        return l;
    }

    private void resetChanges()
    {
        for (MdObj o : m_objs.values())
        {
            o.m_dirty.clear();
            for (AssociationList l : o.m_lists.values())
            {
                l.snapshot();
            }
        }
        m_deleted.clear();
    }

    // ---------------------------------------------------------------- writing

    /** Writes the store's new objects, changed attributes and associations and deletions to the server. */
    void commit() throws MdException
    {
        if (m_disposed)
        {
            throw new MdException("The object store has been disposed.");
        }
        MdServer server = m_factory.m_server;
        List<String> created = new ArrayList<String>();
        Set<String> modified = new LinkedHashSet<String>();
        List<String> deleted = new ArrayList<String>();
        synchronized (server)
        {
            Map<String, String> idMap = new LinkedHashMap<String, String>();
            List<MdObj> live = changeable();
            for (MdObj o : live)
            {
                if (o.m_new)
                {
                    String id = server.newId(o.m_fqid.substring(0, 8));
                    idMap.put(o.m_fqid, id);
                    server.create(id, o.m_type).m_attrs.putAll(o.m_attrs);
                    created.add(id);
                }
                else if (server.get(o.m_fqid) != null && !o.m_dirty.isEmpty())
                {
                    for (String a : o.m_dirty)
                    {
                        server.get(o.m_fqid).m_attrs.put(a, o.m_attrs.get(a));
                    }
                    modified.add(o.m_fqid);
                }
            }
            for (MdObj o : live)
            {
                String src = map(idMap, o.m_fqid);
                for (AssociationList l : o.m_lists.values())
                {
                    if (server.get(src) == null || (!o.m_new && !l.isModified()))
                    {
                        continue;
                    }
                    List<String> now = mapAll(idMap, l.ids());
                    List<String> before = o.m_new ? new ArrayList<String>() : mapAll(idMap, l.originalIds());
                    for (String id : before)
                    {
                        if (!now.contains(id))
                        {
                            server.unlink(src, l.getName(), id);
                            modified.add(src);
                            modified.add(id);
                        }
                    }
                    for (String id : now)
                    {
                        if (!before.contains(id) && server.get(id) != null)
                        {
                            server.link(src, l.getName(), id);
                            modified.add(src);
                            modified.add(id);
                        }
                    }
                }
            }
            for (String id : m_deleted)
            {
                deleted.addAll(server.delete(id, modified));
            }
            modified.removeAll(created);
            modified.removeAll(deleted);
            for (Map.Entry<String, String> e : idMap.entrySet())
            {
                MdObj o = m_objs.remove(e.getKey());
                o.m_fqid = e.getValue();
                o.m_new = false;
                m_objs.put(o.m_fqid, o);
                for (MdObjectStore s = m_parent; s != null; s = s.m_parent)
                {
                    MdObj shadow = s.m_objs.get(e.getKey());
                    if (shadow != null && shadow.m_shadow)
                    {
                        s.m_objs.remove(e.getKey());
                    }
                }
            }
            resetChanges();
        }
        m_factory.committed(created, modified, deleted);
    }

    private static String map(Map<String, String> idMap, String id)
    {
        String n = idMap.get(id);
        return n == null ? id : n;
    }

    private static List<String> mapAll(Map<String, String> idMap, List<String> ids)
    {
        List<String> l = new ArrayList<String>(ids.size());
        for (String id : ids)
        {
            l.add(map(idMap, id));
        }
        return l;
    }

    /** Moves this child store's changes into its parent store, which keeps them until it is committed. */
    void push() throws MdException
    {
        if (m_disposed)
        {
            throw new MdException("The object store has been disposed.");
        }
        MdObjectStore p = m_parent;
        List<String> changed = new ArrayList<String>();
        synchronized (m_factory.m_server)
        {
            List<MdObj> live = changeable();
            for (MdObj o : live)
            {
                MdObj po = p.m_objs.get(o.m_fqid);
                if (po == null && o.m_new)
                {
                    po = new MdObj(p, o.m_fqid, o.m_type, null);
                    po.m_new = true;
                    p.m_objs.put(o.m_fqid, po);
                }
                else if (po == null)
                {
                    po = p.obj(o.m_fqid);
                }
                if (po == null)
                {
                    continue;
                }
                po.m_shadow = false;
                po.m_shadowOrigin = null;
                for (String a : o.m_new ? new ArrayList<String>(o.m_attrs.keySet()) : new ArrayList<String>(o.m_dirty))
                {
                    po.setAttr(a, o.m_attrs.get(a));
                }
                changed.add(o.m_fqid);
            }
            for (MdObj o : live)
            {
                MdObj po = p.m_objs.get(o.m_fqid);
                for (AssociationList l : po == null ? new ArrayList<AssociationList>() : o.m_lists.values())
                {
                    if (!o.m_new && !l.isModified())
                    {
                        continue;
                    }
                    AssociationList pl = po.list(l.getName(), false);
                    List<String> now = l.ids();
                    List<String> before = o.m_new ? new ArrayList<String>() : l.originalIds();
                    for (Iterator<Object> it = pl.iterator(); it.hasNext();)
                    {
                        String id = MdObj.idOf(it.next());
                        if (before.contains(id) && !now.contains(id))
                        {
                            it.remove();
                        }
                    }
                    List<String> have = pl.ids();
                    for (String id : now)
                    {
                        MdObj e = p.obj(id);
                        if (!have.contains(id) && !before.contains(id) && e != null)
                        {
                            pl.add(e.m_proxy);
                        }
                    }
                }
            }
            for (String id : m_deleted)
            {
                p.remove(id);
            }
            resetChanges();
        }
        p.fire(2, changed);
    }

    /** Takes the server's state for objects it changed: unchanged attributes and lists are reloaded. */
    void refresh(Set<String> ids, List<String> deleted)
    {
        for (String id : deleted)
        {
            MdObj o = m_objs.get(id);
            if (o != null && !o.m_new)
            {
                m_objs.remove(id);
            }
        }
        for (String id : ids)
        {
            MdObj o = m_objs.get(id);
            MdServer.SObj so = m_factory.m_server.get(id);
            if (o == null || o.m_new || so == null)
            {
                continue;
            }
            for (Map.Entry<String, String> a : so.m_attrs.entrySet())
            {
                if (!o.m_dirty.contains(a.getKey()))
                {
                    o.m_attrs.put(a.getKey(), a.getValue());
                }
            }
            for (AssociationList l : o.m_lists.values())
            {
                if (!l.isModified())
                {
                    l.reset(elements(sourceIds(o, l.getName())));
                }
            }
        }
    }

    /** Tells the store listeners: kind 0 added, 1 removed, 2 modified. */
    void fire(int kind, List<String> ids)
    {
        List<MdStoreListener> ls;
        synchronized (m_listeners)
        {
            ls = new ArrayList<MdStoreListener>(m_listeners);
        }
        if (ids.isEmpty())
        {
            return;
        }
        MdEvent e = new MdEvent(this);
        for (MdStoreListener l : ls)
        {
            if (kind == 0)
            {
                l.MdObjectsAdded(e, new ArrayList<String>(ids));
            }
            else if (kind == 1)
            {
                l.MdObjectsRemoved(e, new ArrayList<String>(ids));
            }
            else
            {
                l.MdObjectsModified(e, new ArrayList<String>(ids));
            }
        }
    }

    boolean isMain()
    {
        return m_main;
    }

    int depth()
    {
        return m_parent == null ? 0 : 1 + m_parent.depth();
    }
}
