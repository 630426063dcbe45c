/* Stand-in for the metadata server's connection: the CMR handle (IOMI) and the security and server interfaces
   reached through it. With the system property standin.server.noSecurityAdmin=true the handle does not
   implement ISecurityAdmin. */
package com.ralnoro.metadata.remote;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;

import java.rmi.RemoteException;

public class MdOMRConnection
{
    private final MdFactory m_factory;
    private final MdOMRHandle m_handle;

    MdOMRConnection(MdFactory factory)
    {
        m_factory = factory;
        m_handle = Boolean.getBoolean("standin.server.noSecurityAdmin") ? new MdOMRHandle(factory)
            : new MdSecurityAdmin(factory);
    }

    public IOMI getCMRHandle()
    {
        return m_handle;
    }

    public ISecurity_1_1 MakeISecurityConnection(IOMI omi) throws MdException, RemoteException
    {
        if (!(omi instanceof ISecurity_1_1))
        {
            throw new MdException("The handle does not implement ISecurity.");
        }
        return (ISecurity_1_1)omi;
    }

    public void closeISecurityConnection(ISecurity security) throws MdException, RemoteException
    {
        if (security != null)
        {
            security._release();
        }
    }

    public IServer MakeIServerConnection(IOMI omi) throws MdException, RemoteException
    {
        if (!(omi instanceof IServer))
        {
            throw new MdException("The handle does not implement IServer.");
        }
        return (IServer)omi;
    }

    /** The server's platform version from the data file (e.g. 9400). */
    public int getPlatformVersion() throws MdException, RemoteException
    {
        String v = m_factory.m_server.m_config.get("PlatformVersion");
        return v == null ? 0 : Integer.parseInt(v);
    }
}
