/* Stand-in for the metadata server's query helper (MdFactory.getOMIUtil()): objects by type and XMLSelect search,
   by id, the repositories, and reloading an object. Objects come back as copies in the store passed in. Flags
   honoured: 0x10 include subtypes, 0x200 match case, 0x2000/0x4000 search every repository; templates are not
   needed because attributes are copied with the object and associations load when first asked for. */
package com.ralnoro.metadata.remote;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class MdOMIUtil
{
    private final MdFactory m_factory;

    MdOMIUtil(MdFactory factory)
    {
        m_factory = factory;
    }

    /** The objects of a type in a repository ("A0000001.reposid") that the options' XMLSelect search selects
        (copies in the store; the main store when it is null). */
    public List getMetadataObjectsSubset(MdStore store, String reposId, String type, int flags, String options)
        throws MdException, RemoteException
    {
        MdObjectStore s = store == null ? m_factory.getStore() : (MdObjectStore)store;
        synchronized (m_factory.m_server)
        {
            List<Object> l = new ArrayList<Object>();
            for (MdServer.SObj o : m_factory.m_server.find(reposId, type, flags, options))
            {
                MdObj copy = s.obj(o.m_id);
                if (copy != null)
                {
                    l.add(copy.m_proxy);
                }
            }
            return l;
        }
    }

    public List getMetadataObjectsSubset(MdStore store, String reposId, String type, int flags, String options,
        boolean unused) throws MdException, RemoteException
    {
        return getMetadataObjectsSubset(store, reposId, type, flags, options);
    }

    /** The objects of a type in a repository, as copies in the main store. */
    public List getMetadataObjects(String reposId, String type, int flags, String options)
        throws MdException, RemoteException
    {
        return getMetadataObjectsSubset(m_factory.getStore(), reposId, type, flags, options);
    }

    /** The objects listed as <Type Id="..."/> elements, as copies in the store. */
    public List getMetadataObjects(MdStore store, String objectsXml, String options, int flags)
        throws MdException, RemoteException
    {
        MdObjectStore s = store == null ? m_factory.getStore() : (MdObjectStore)store;
        List<Object> l = new ArrayList<Object>();
        Matcher m = Pattern.compile("<\\w+\\s+Id\\s*=\\s*\"([^\"]+)\"").matcher(objectsXml);
        synchronized (m_factory.m_server)
        {
            while (m.find())
            {
                MdObj o = s.obj(m.group(1));
                if (o == null)
                {
                    throw new MdException("Object " + m.group(1) + " was not found.");
                }
                l.add(o.m_proxy);
            }
        }
        return l;
    }

    /** Reloads an object from its source: attributes and association lists that have no local changes. */
    public CMetadata getMetadataAllDepths(CMetadata object, List attributes, List associations, String template,
        int flags) throws MdException, RemoteException
    {
        MdObj h = MdObj.of(object);
        if (h == null || h.m_new)
        {
            return object;
        }
        synchronized (m_factory.m_server)
        {
            MdObj src = null;
            for (MdObjectStore s = h.m_store.m_parent; s != null && src == null; s = s.m_parent)
            {
                src = s.m_objs.get(h.m_fqid);
            }
            MdServer.SObj so = m_factory.m_server.get(h.m_fqid);
            if (src == null && so == null)
            {
                throw new MdException("Object " + h.m_fqid + " was not found.");
            }
            Map<String, String> attrs = src != null ? src.m_attrs : so.m_attrs;
            for (Map.Entry<String, String> a : attrs.entrySet())
            {
                if (!h.m_dirty.contains(a.getKey()))
                {
                    h.m_attrs.put(a.getKey(), a.getValue());
                }
            }
            for (AssociationList l : h.m_lists.values())
            {
                if (!l.isModified())
                {
                    l.reset(h.m_store.elements(h.m_store.sourceIds(h, l.getName())));
                }
            }
        }
        return object;
    }

    /** Loads the objects (id to type) into the store. */
    public void getMetadata(MdStore store, Map objects, String template, int flags, boolean unused1,
        boolean unused2) throws MdException, RemoteException
    {
        synchronized (m_factory.m_server)
        {
            for (Object id : objects.keySet())
            {
                ((MdObjectStore)store).obj((String)id);
            }
        }
    }

    /** The repository objects, as copies in the main store. */
    public List getRepositories() throws MdException, RemoteException
    {
        synchronized (m_factory.m_server)
        {
            List<Object> l = new ArrayList<Object>();
            for (MdServer.SObj r : m_factory.m_server.repositories())
            {
                l.add(m_factory.getStore().obj(r.m_id).m_proxy);
            }
            return l;
        }
    }

    public Document parseXML(String xml) throws MdException
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e)
        {
            throw new MdException(e);
        }
    }
}
