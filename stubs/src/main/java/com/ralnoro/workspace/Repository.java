/* Stand-in for the console's repository lookup: a repository of the metadata server stand-in as a CMetadata
   (FQID "A0000001.<repository id>", type Foundation / Custom / Project from the data file). */
package com.ralnoro.workspace;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.RepositoryBase;

import java.rmi.RemoteException;
import java.util.List;

public class Repository implements CMetadata
{
    private final RepositoryBase m_repository;
    private final String m_fqid;
    private final String m_type;
    private final String m_name;

    private Repository(RepositoryBase repository) throws RemoteException
    {
        m_repository = repository;
        m_fqid = repository.getFQID();
        m_type = repository.getRepositoryType();
        m_name = repository.getName();
    }

    /** The repositories of the server the handle belongs to. */
    public static Repository[] getRepositories(IOMI omi) throws MdException, RemoteException
    {
        MdFactory factory = MdFactory.forHandle(omi);
        if (factory == null)
        {
            throw new MdException("Not connected to a metadata server.");
        }
        List repositories = factory.getOMIUtil().getRepositories();
        Repository[] result = new Repository[repositories.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = new Repository((RepositoryBase)repositories.get(i));
        }
        return result;
    }

    /** Foundation, Custom or Project. */
    public String getType()
    {
        return m_type;
    }

    public String getFQID()
    {
        return m_fqid;
    }

    public String getId()
    {
        return m_fqid;
    }

    public String getRepositoryID()
    {
        return m_fqid.substring(9);
    }

    public boolean isNewObject()
    {
        return false;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name) throws RemoteException
    {
        m_repository.setName(name);
    }

    public void setName(String name, int state) throws RemoteException
    {
        m_repository.setName(name, state);
    }

    public String getDesc() throws RemoteException
    {
        return m_repository.getDesc();
    }

    public void setDesc(String desc) throws RemoteException
    {
        m_repository.setDesc(desc);
    }

    public String getCMetadataType() throws RemoteException
    {
        return m_repository.getCMetadataType();
    }

    public MdObjectStore getObjectStore() throws RemoteException
    {
        return m_repository.getObjectStore();
    }

    public void updateMetadataAll() throws MdException, RemoteException
    {
        m_repository.updateMetadataAll();
    }

    public String toString()
    {
        return m_name;
    }
}
