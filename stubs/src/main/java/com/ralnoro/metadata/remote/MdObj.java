/* Stand-in for the metadata server's object classes: one generic implementation behind every metadata interface
   (a java.lang.reflect.Proxy). getX/setX read and write attribute X; getX()/getX(boolean) of an association return
   its AssociationList (loaded on first use from the parent store's copy or the server; true reloads an unchanged
   or cleared list); a single-valued association X has getX()/setX(obj) and the list getXs(). The object is a copy held by one
   object store; changes stay there until the store is committed or pushed into its parent. */
package com.ralnoro.metadata.remote;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MdObj implements InvocationHandler
{
    final MdObjectStore m_store;
    String m_fqid;
    final String m_type;
    final Map<String, String> m_attrs = new HashMap<String, String>();
    final Set<String> m_dirty = new LinkedHashSet<String>();
    final Map<String, AssociationList> m_lists = new HashMap<String, AssociationList>();
    boolean m_new;
    /** A new object's placeholder in an ancestor of the store it was made in; written only once set or pushed. */
    boolean m_shadow;
    MdObjectStore m_shadowOrigin;
    final List<MdObjectListener> m_listeners = new ArrayList<MdObjectListener>();
    final CMetadata m_proxy;

    MdObj(MdObjectStore store, String fqid, String type, Map<String, String> attrs)
    {
        m_store = store;
        m_fqid = fqid;
        m_type = type;
        if (attrs != null)
        {
            m_attrs.putAll(attrs);
        }
        Class<?> cls = typeInterface(type);
        m_proxy = (CMetadata)Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[] {cls}, this);
    }

    /** The metadata interface of a type name; Root for types that have none. */
    static Class<?> typeInterface(String type)
    {
        try
        {
            Class<?> c = Class.forName("com.ralnoro.metadata.remote." + type);
            if (c.isInterface() && CMetadata.class.isAssignableFrom(c))
            {
                return c;
            }
        }
        catch (ClassNotFoundException e)
        {
            // no interface of that name: a plain Root
        }
        return Root.class;
    }

    static MdObj of(Object o)
    {
        if (o != null && Proxy.isProxyClass(o.getClass()) && Proxy.getInvocationHandler(o) instanceof MdObj)
        {
            return (MdObj)Proxy.getInvocationHandler(o);
        }
        return null;
    }

    /** The FQID of a metadata object (a stand-in object or any CMetadata). */
    static String idOf(Object o)
    {
        MdObj h = of(o);
        if (h != null)
        {
            return h.m_fqid;
        }
        try
        {
            return o instanceof CMetadata ? ((CMetadata)o).getFQID() : null;
        }
        catch (java.rmi.RemoteException e)
        {
            return null;
        }
    }

    void setAttr(String name, String value)
    {
        // A value the attribute already reads as (unset reads "") is no change: the copy still takes later commits.
        String old = m_attrs.get(name);
        if (value != null && value.equals(old == null ? "" : old) && !m_new)
        {
            m_shadow = false;
            return;
        }
        m_attrs.put(name, value);
        m_dirty.add(name);
        m_shadow = false;
    }

    /** The association list, loaded on first use; goToServer reloads a list that has no local changes. */
    AssociationList list(String name, boolean goToServer)
    {
        synchronized (m_store.m_factory.m_server)
        {
            AssociationList l = m_lists.get(name);
            if (l == null)
            {
                l = new AssociationList(name);
                l.reset(m_store.elements(m_store.sourceIds(this, name)));
                m_lists.put(name, l);
            }
            else if (goToServer && !m_new && (!l.isModified() || l.m_cleared && l.isEmpty()))
            {
                l.reset(m_store.elements(m_store.sourceIds(this, name)));
            }
            return l;
        }
    }

    /** The association behind an accessor name: X, or X for a single-valued X whose list getter is getXs. */
    private String assocName(String x)
    {
        if (x.endsWith("s") && MdServer.isSingle(m_type, x.substring(0, x.length() - 1)))
        {
            return x.substring(0, x.length() - 1);
        }
        return x;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String n = method.getName();
        int argc = args == null ? 0 : args.length;
        Class<?> rt = method.getReturnType();
        if (n.equals("equals") && argc == 1)
        {
            String other = idOf(args[0]);
            return other != null && other.equals(m_fqid);
        }
        if (n.equals("hashCode") && argc == 0)
        {
            return m_fqid.hashCode();
        }
        if (n.equals("toString") && argc == 0)
        {
            String name = m_attrs.get("Name");
            return name != null ? name : m_fqid;
        }
        if (n.equals("getFQID") || n.equals("getId"))
        {
            return m_fqid;
        }
        if (n.equals("getRepositoryID"))
        {
            return m_fqid.substring(0, Math.min(8, m_fqid.length()));
        }
        if (n.equals("getCMetadataType"))
        {
            return m_type;
        }
        if (n.equals("getObjectStore"))
        {
            return m_store;
        }
        if (n.equals("isNewObject"))
        {
            return m_new;
        }
        if (n.equals("updateMetadataAll"))
        {
            m_store.commit();
            return null;
        }
        if (n.equals("addElementToChangeList"))
        {
            return null;
        }
        if (n.equals("getChangeList"))
        {
            List<String> changes = new ArrayList<String>(m_dirty);
            for (AssociationList l : m_lists.values())
            {
                if (l.isModified())
                {
                    changes.add(l.getName());
                }
            }
            return changes;
        }
        if (n.equals("addMdObjectListener"))
        {
            synchronized (m_listeners)
            {
                m_listeners.remove(args[0]);
                m_listeners.add((MdObjectListener)args[0]);
            }
            return null;
        }
        if (n.equals("fireMdObjectModified"))
        {
            fireModified((MdEvent)args[0]);
            return null;
        }
        if (n.equals("getAssociatedObjects"))
        {
            return list((String)args[0], false);
        }
        if (n.startsWith("get") && n.endsWith("MaxLength") && argc == 0)
        {
            return n.equals("getNameMaxLength") ? 60 : 256;
        }
        if (n.startsWith("get") && argc <= 1)
        {
            String x = n.substring(3);
            if (rt == AssociationList.class)
            {
                return list(assocName(x), argc == 1 && ((Boolean)args[0]).booleanValue());
            }
            if (CMetadata.class.isAssignableFrom(rt))
            {
                AssociationList l = list(x, false);
                return l.isEmpty() ? null : l.get(0);
            }
            String v = m_attrs.get(x);
            if (rt == int.class)
            {
                return v == null || v.length() == 0 ? 0 : (int)Double.parseDouble(v);
            }
            if (rt == double.class)
            {
                return v == null || v.length() == 0 ? 0.0 : Double.parseDouble(v);
            }
            return v == null ? "" : v;
        }
        if (n.startsWith("set") && argc >= 1)
        {
            String x = n.substring(3);
            Class<?> pt = method.getParameterTypes()[0];
            m_shadow = false;
            if (pt == AssociationList.class)
            {
                AssociationList l = list(x, false);
                List<Object> items = new ArrayList<Object>(args[0] == null ? new ArrayList<Object>() : (List<?>)args[0]);
                l.clear();
                l.addAll(items);
            }
            else if (CMetadata.class.isAssignableFrom(pt))
            {
                AssociationList l = list(x, false);
                l.clear();
                if (args[0] != null)
                {
                    l.add(args[0]);
                }
            }
            else if (!(argc == 2 && x.equals("Password") && ((Integer)args[1]).intValue() == 2))
            {
                Object v = args[0];
                if (v instanceof Double && ((Double)v).doubleValue() == Math.rint((Double)v))
                {
                    v = Long.valueOf(((Double)v).longValue());
                }
                setAttr(x, v == null ? "" : String.valueOf(v));
            }
            return null;
        }
        throw new UnsupportedOperationException(m_type + "." + n);
    }

    void fireModified(MdEvent e)
    {
        List<MdObjectListener> ls;
        synchronized (m_listeners)
        {
            ls = new ArrayList<MdObjectListener>(m_listeners);
        }
        for (MdObjectListener l : ls)
        {
            l.MdObjectModified(e);
        }
    }
}
