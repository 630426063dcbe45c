/* Stand-in for the metadata server's store utility: copies an object from one store into another. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.Map;

public class MdStoreUtil
{
    private MdStoreUtil()
    {
    }

    /** Gives the target store a copy of the object as the source store holds it (attributes without local
        changes in the target are overwritten); its associations load from the server when first asked for. */
    public static void refreshMetaObject(MdStore source, MdStore target, String fqid) throws RemoteException
    {
        MdObjectStore to = (MdObjectStore)target;
        synchronized (to.m_factory.m_server)
        {
            MdObj from = source instanceof MdObjectStore ? ((MdObjectStore)source).m_objs.get(fqid) : null;
            MdObj copy = to.m_objs.get(fqid);
            if (copy == null && from != null)
            {
                copy = new MdObj(to, fqid, from.m_type, from.m_attrs);
                copy.m_new = from.m_new;
                to.m_objs.put(fqid, copy);
            }
            else if (copy == null)
            {
                to.obj(fqid);
            }
            else if (from != null && from != copy)
            {
                for (Map.Entry<String, String> a : from.m_attrs.entrySet())
                {
                    if (!copy.m_dirty.contains(a.getKey()))
                    {
                        copy.m_attrs.put(a.getKey(), a.getValue());
                    }
                }
            }
        }
    }
}
