/* Stand-in for the metadata server's factory: the connection to the in-memory server (connect), object stores,
   new objects and editable copies (createComplexMetadataObject), deletions, and the listeners told about commits. */
package com.ralnoro.metadata.remote;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MdFactory
{
    /** The repository data file shipped with the stand-in (classpath resource). */
    public static final String DEFAULT_DATA_FILE = "/metadata-repository.xml";

    final MdServer m_server;
    final List<MdObjectStore> m_stores = new ArrayList<MdObjectStore>();
    private final MdObjectStore m_main;
    private final MdOMIUtil m_omi;
    private final MdOMRConnection m_connection;
    private final List<MdFactoryListener> m_factoryListeners = new ArrayList<MdFactoryListener>();
    private final List<MdObjectFactoryListener> m_objectListeners = new ArrayList<MdObjectFactoryListener>();
    private int m_tempIds;

    private MdFactory(MdServer server)
    {
        m_server = server;
        m_main = new MdObjectStore(this, null, true);
        m_stores.add(m_main);
        m_omi = new MdOMIUtil(this);
        m_connection = new MdOMRConnection(this);
    }

    /** Loads a repository data file (a file path or classpath resource; null for the shipped one) into a new
        in-memory server and returns the factory connected to it. */
    public static MdFactory connect(String repositoryDataFile) throws MdException
    {
        String name = repositoryDataFile == null ? DEFAULT_DATA_FILE : repositoryDataFile;
        MdServer server = new MdServer();
        try
        {
            InputStream in = new File(name).isFile() ? new FileInputStream(name)
                : MdFactory.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            if (in == null)
            {
                throw new MdException("Repository data file not found: " + name);
            }
            try
            {
                server.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (MdException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new MdException(e);
        }
        return new MdFactory(server);
    }

    /** The factory a connection handle (IOMI) belongs to; null for another handle. */
    public static MdFactory forHandle(com.ralnoro.meta.SASOMI.IOMI handle)
    {
        return handle instanceof MdOMRHandle ? ((MdOMRHandle)handle).m_factory : null;
    }

    public MdOMIUtil getOMIUtil()
    {
        return m_omi;
    }

    public MdOMRConnection getConnection()
    {
        return m_connection;
    }

    /** The main store: it mirrors the server and is refreshed by every commit. */
    public MdObjectStore getStore()
    {
        return m_main;
    }

    public MdObjectStore createObjectStore() throws RemoteException
    {
        return createObjectStore(null);
    }

    /** A store; with a parent, its copies come from the parent's and updatedMetadataAll pushes into the parent. */
    public MdObjectStore createObjectStore(MdStore parent) throws RemoteException
    {
        synchronized (m_server)
        {
            MdObjectStore s = new MdObjectStore(this, parent == m_main ? null : (MdObjectStore)parent, false);
            m_stores.add(s);
            return s;
        }
    }

    public CMetadata createComplexMetadataObject(MdStore store, String name, String type, String id)
        throws RemoteException
    {
        return createComplexMetadataObject(store, null, name, type, id, null);
    }

    /** With an object id ("repos.object"): the store's copy of that object (from parentStore's copy when it has
        one). With a repository id: a new object of the type and name in that repository. */
    public CMetadata createComplexMetadataObject(MdStore store, MdStore parentStore, String name, String type,
        String id, String unused) throws RemoteException
    {
        MdObjectStore s = (MdObjectStore)store;
        synchronized (m_server)
        {
            if (id != null && id.indexOf('.') > 0)
            {
                MdObj o = s.m_objs.get(id);
                MdObj a = parentStore instanceof MdObjectStore ? ((MdObjectStore)parentStore).m_objs.get(id) : null;
                if (o == null && a != null && parentStore != s)
                {
                    o = new MdObj(s, id, a.m_type, a.m_attrs);
                    o.m_new = a.m_new;
                    s.m_objs.put(id, o);
                }
                if (o == null)
                {
                    o = s.obj(id);
                }
                return o == null ? null : o.m_proxy;
            }
            String repos = id != null ? id : m_server.repositories().get(0).m_id.substring(9);
            return s.newObject(type, name, repos).m_proxy;
        }
    }

    /** Deletes an object on the server at once (a new object is just dropped from its store). */
    public void deleteMetadataObject(CMetadata object) throws MdException, RemoteException
    {
        deleteMetadataObjects(null, null, MdObj.idOf(object), null);
        MdObj h = MdObj.of(object);
        if (h != null && h.m_new)
        {
            h.m_store.remove(h.m_fqid);
        }
    }

    /** Deletes an object and the objects its associations named in the template (<Type><Assoc/>...) hold. */
    public void deleteMetadataObjects(String name, String type, String fqid, String template)
        throws MdException, RemoteException
    {
        List<String> deleted = new ArrayList<String>();
        Set<String> modified = new LinkedHashSet<String>();
        synchronized (m_server)
        {
            MdServer.SObj o = m_server.get(fqid);
            if (o == null)
            {
                if (fqid != null && fqid.indexOf(".$") > 0)
                {
                    return;
                }
                throw new MdException("Object " + fqid + " was not found.");
            }
            Matcher body = Pattern.compile("<" + o.m_type + "\\b[^>]*>(.*?)</" + o.m_type + ">", Pattern.DOTALL)
                .matcher(template == null ? "" : template);
            if (body.find())
            {
                Matcher assoc = Pattern.compile("<(\\w+)\\s*/>").matcher(body.group(1));
                while (assoc.find())
                {
                    List<String> ids = o.m_assocs.get(assoc.group(1));
                    for (String id : ids == null ? new ArrayList<String>() : new ArrayList<String>(ids))
                    {
                        deleted.addAll(m_server.delete(id, modified));
                    }
                }
            }
            deleted.addAll(m_server.delete(fqid, modified));
            modified.removeAll(deleted);
        }
        committed(new ArrayList<String>(), modified, deleted);
    }

    public void addMdFactoryListener(MdFactoryListener l) throws RemoteException
    {
        synchronized (m_factoryListeners)
        {
            m_factoryListeners.remove(l);
            m_factoryListeners.add(l);
        }
    }

    public void removeMdFactoryListener(MdFactoryListener l) throws RemoteException
    {
        synchronized (m_factoryListeners)
        {
            m_factoryListeners.remove(l);
        }
    }

    public void addMdObjectFactoryListener(MdObjectFactoryListener l) throws RemoteException
    {
        synchronized (m_objectListeners)
        {
            m_objectListeners.remove(l);
            m_objectListeners.add(l);
        }
    }

    public void removeMdObjectFactoryListener(MdObjectFactoryListener l) throws RemoteException
    {
        synchronized (m_objectListeners)
        {
            m_objectListeners.remove(l);
        }
    }

    /** A debugging aid of the real factory; the stand-in keeps no such table. */
    public void dumpDetailHashMap()
    {
    }

    synchronized String nextTempId()
    {
        return String.format("%07d", ++m_tempIds);
    }

    /** After the server changed: refreshes every store's copies, then tells store, object and factory listeners. */
    void committed(List<String> created, Set<String> modified, List<String> deleted)
    {
        List<MdObjectStore> stores;
        synchronized (m_server)
        {
            stores = new ArrayList<MdObjectStore>(m_stores);
            Collections.sort(stores, new Comparator<MdObjectStore>()
            {
                public int compare(MdObjectStore a, MdObjectStore b)
                {
                    return a.depth() - b.depth();
                }
            });
            for (MdObjectStore s : stores)
            {
                s.refresh(modified, deleted);
            }
            for (String id : created)
            {
                m_main.obj(id);
            }
        }
        List<String> mod = new ArrayList<String>(modified);
        m_main.fire(0, created);
        m_main.fire(1, deleted);
        for (MdObjectStore s : stores)
        {
            List<String> held = new ArrayList<String>();
            for (String id : mod)
            {
                MdObj o = s.m_objs.get(id);
                if (o != null)
                {
                    held.add(id);
                    o.fireModified(new MdEvent(s));
                }
            }
            s.fire(2, s.isMain() ? mod : held);
        }
        List<MdFactoryListener> fls;
        synchronized (m_factoryListeners)
        {
            fls = new ArrayList<MdFactoryListener>(m_factoryListeners);
        }
        final List<MdObjectFactoryListener> ols;
        synchronized (m_objectListeners)
        {
            ols = new ArrayList<MdObjectFactoryListener>(m_objectListeners);
        }
        try
        {
            for (MdFactoryListener l : fls)
            {
                if (!created.isEmpty())
                {
                    l.MdObjectsCreated(new MdFactoryEvent(this, created.toArray(new String[0])));
                }
                if (!deleted.isEmpty())
                {
                    l.MdObjectsDeleted(new MdFactoryEvent(this, deleted.toArray(new String[0])));
                }
                if (!mod.isEmpty())
                {
                    l.MdObjectsModified(new MdFactoryEvent(this, mod.toArray(new String[0])));
                }
            }
        }
        catch (RemoteException e)
        {
            throw new IllegalStateException(e);
        }
        // The server's notices to the object factory listeners arrive as a remote server's would: later, on the
        // event thread, once the committing code (e.g. a dialog's whole OK) has finished.
        javax.swing.SwingUtilities.invokeLater(() ->
        {
            try
            {
                for (MdObjectFactoryListener l : ols)
                {
                    if (!created.isEmpty())
                    {
                        l.MdObjectsCreated(new MdEvent(this), new ArrayList<String>(created));
                    }
                    for (String id : deleted)
                    {
                        l.MdObjectDeleted(new MdEvent(this), id);
                    }
                }
            }
            catch (RemoteException e)
            {
                throw new IllegalStateException(e);
            }
        });
    }
}
