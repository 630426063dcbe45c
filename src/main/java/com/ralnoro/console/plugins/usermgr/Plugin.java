package com.ralnoro.console.plugins.usermgr;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.AbstractPlugin;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.plugins.common.search.FindIdentitiesPanel;
import com.ralnoro.plugins.common.search.IdentitySearchCtrlPanel;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * The user manager: one navigation node whose view finds, creates, edits and deletes users,
 * groups and roles.
 */
public class Plugin
	extends AbstractPlugin
	implements PluginNavigationInterface
{
    private static final WAdminResource bundle = new WAdminResource(Plugin.class);

    protected UsermgrNode m_node = null;

    /**
     * The default constructor which should be used when running as a plugin.
     *
     * @param console The console interface.
     */
    public Plugin(ConsoleInterface console)
    {
        super(console);
        m_node = new UsermgrNode();
    }

    /**
     * @return the user manager node.
     */
    public List getRootNodes()
    {
        List nodes = new ArrayList(1);
        nodes.add(m_node);
        return nodes;
    }

    /**
     * The user manager node; its view is created on first request, with its own object store.
     */
    protected class UsermgrNode extends AbstractNode
    {
        private FindIdentitiesPanel m_view = null;

        UsermgrNode()
        {
            super(Plugin.this);
            setName(bundle.getString("Plugin.Usermgr.Node.Name.txt"));
        }

        public Icon getIcon(int size)
        {
            return Resources.getImageIcon("UserGroup", size);
        }

        public CustomViewInterface getCustomView()
        {
            if (m_view == null && getConsole().isConnected())
            {
                try
                {
                    m_view = new FindIdentitiesPanel(this, Workspace.getMdFactory().createObjectStore(),
                        getConsole(), IdentitySearchCtrlPanel.ALL);
                }
                catch (RemoteException e)
                {
                    Workspace.handleRemoteException(e);
                }
            }
            return m_view;
        }

        public List getContextMenuActions()
        {
            return (getCustomView() == null) ? null : m_view.getContextMenuActions();
        }

        public List getToolBarActions()
        {
            return (getCustomView() == null) ? null : m_view.getToolBarActions();
        }
    }

} // Plugin
