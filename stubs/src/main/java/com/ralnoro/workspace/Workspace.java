/* Stand-in for the console's workspace: the application frame (a JFrame singleton) that holds the
   connection to the metadata server, the default logger and the application defaults. */
package com.ralnoro.workspace;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;

import java.rmi.RemoteException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Workspace extends JFrame
{
    private static final long serialVersionUID = 1L;

    private static Workspace s_workspace;
    private static final Logger s_logger = new Logger();
    private static MdFactory s_mdFactory;

    private final WorkspaceFile m_appDefaults = new WorkspaceFile();

    private Workspace()
    {
        super();
    }

    public static synchronized Workspace getWorkspace()
    {
        if (s_workspace == null)
            s_workspace = new Workspace();
        return s_workspace;
    }

    /** Connects to the metadata server read from the repository data file (null = the shipped one). */
    public void connect(String strRepositoryDataFile) throws MdException
    {
        s_mdFactory = MdFactory.connect(strRepositoryDataFile);
    }

    /** null before connect */
    public static MdFactory getMdFactory()
    {
        return s_mdFactory;
    }

    public MdFactory getMdObjectFactory()
    {
        return s_mdFactory;
    }

    /** null when not connected */
    public IOMI getCMRHandle()
    {
        if (s_mdFactory == null)
            return null;
        try
        {
            return s_mdFactory.getConnection().getCMRHandle();
        }
        catch (Exception e)
        {
            MessageUtil.displayException(e, "");
            return null;
        }
    }

    /** The first repository the server lists, or null. */
    public Repository getDefaultRepository()
    {
        IOMI handle = getCMRHandle();
        if (handle == null)
            return null;
        try
        {
            Repository[] aRepositories = Repository.getRepositories(handle);
            return (aRepositories != null && aRepositories.length > 0) ? aRepositories[0] : null;
        }
        catch (Exception e)
        {
            MessageUtil.displayException(e, "");
            return null;
        }
    }

    public WorkspaceFile getAppDefaultsFile()
    {
        return m_appDefaults;
    }

    public static Logger getDefaultLogger()
    {
        return s_logger;
    }

    /** Logs the failure and shows its message. */
    public static void handleRemoteException(RemoteException e)
    {
        s_logger.error("Remote call failed", e);
        MessageUtil.displayMessage((e.getMessage() != null) ? e.getMessage() : e.toString(),
            JOptionPane.ERROR_MESSAGE);
    }

    /** The default logger: prints to stderr. */
    public static class Logger
    {
        public void error(String strMsg)
        {
            System.err.println("ERROR " + strMsg);
        }

        public void error(String strMsg, Throwable t)
        {
            System.err.println("ERROR " + strMsg);
            t.printStackTrace();
        }

        public void debug(String strMsg)
        {
            System.err.println("DEBUG " + strMsg);
        }
    }
}
