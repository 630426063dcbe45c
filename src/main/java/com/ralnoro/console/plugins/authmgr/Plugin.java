package com.ralnoro.console.plugins.authmgr;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.plugins.AbstractPlugin;
import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginExtensionInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.console.plugins.authmgr.visuals.MdAuthorizationTabFactory;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;

/**
 * Adds an authorization property tab to nodes and elements that have a metadata object.
 */
public class Plugin
	extends AbstractPlugin
	implements PluginExtensionInterface
{

    /**
     * The default constructor which should be used when running as a plugin.
     *
     * @param console The console interface.
     */
    public Plugin(ConsoleInterface console)
    {
        super(console);
    }

    /**
     * @return null; this plugin provides no context XML
     */
    public String getContextXML()
    {
        return null;
    }

    /**
     * @return null; this plugin provides no context menu actions.
     */
    public List getContextMenuActions(NodeInterface node)
    {
        return null;
    }

    /**
     * @return null; this plugin provides no context menu actions.
     */
    public List getContextMenuActions(
        TableModelInterface tableModel,
        ListSelectionModel selectionModel
    )
    {
        return null;
    }

    /**
     * @return null; this plugin provides no tool bar actions.
     */
    public List getToolBarActions(NodeInterface node)
    {
        return null;
    }

    /**
     * Returns the authorization tab for the node's metadata object, if it has one.
     */
    public List getPropertyTabs(NodeInterface node)
    {
        return _getAuthorizationTabs(node.getMetadataObject());
    }

    /**
     * Returns the authorization tab for the element's metadata object, if it has one.
     */
    public List getPropertyTabs(ElementInterface element)
    {
        return _getAuthorizationTabs(element.getMetadataObject());
    }

    private List _getAuthorizationTabs(Root resource)
    {
        // An empty list when there is no metadata object, otherwise one new tab.
        ArrayList returnList = new ArrayList(1);
        if ( resource != null )
        {
            try
            {
                WAPropertyTab newtab = MdAuthorizationTabFactory.getAuthorizationTab(resource);
                if ( newtab != null )
                    returnList.add(newtab);
            }
            catch (MdException e)
            {
                MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
            }
            catch (RemoteException e)
            {
                Workspace.handleRemoteException(e);
            }
        }
        return returnList;
    }

} // Plugin
