/* Stand-in for the console's folder navigation: a navigation plug-in whose node is the repository's
   root folder. Its folders are browsed through the project's library (GenericParentNode): a folder's
   tree children are its sub-folders and its objects (GenericMetaNode), its list view the same
   objects as rows (UMMetadataWrapper) of a GenericMetaTableModel. */
package com.ralnoro.console.visuals;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.plugins.AbstractPlugin;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.plugins.common.GenericMetaNode;
import com.ralnoro.plugins.common.GenericParentNode;
import com.ralnoro.plugins.common.util.UMMetadataWrapper;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class FoldersPlugin extends AbstractPlugin implements PluginNavigationInterface
{
    private List m_rootNodes = new ArrayList(1);

    public FoldersPlugin(ConsoleInterface console)
    {
        super(console);
        try
        {
            List roots = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(null,
                console.getDefaultRepository().getFQID(), "SoftwareComponent", 0,
                "<XMLSelect search=\"SoftwareComponent[@PublicType='RootFolder']\"/>");
            for (int i = 0; i < roots.size(); i++)
                m_rootNodes.add(new FolderNode(this, (CMetadata) roots.get(i)));
        }
        catch (MdException e)
        {
            Workspace.getDefaultLogger().error(e.getMessage(), e);
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
    }

    public List getRootNodes()
    {
        return m_rootNodes;
    }

    /** A folder (a Tree, or the root folder SoftwareComponent) of the navigation tree. */
    public static class FolderNode extends GenericParentNode
    {
        public FolderNode(PluginNavigationInterface plugin, CMetadata folder) throws RemoteException
        {
            super(plugin, folder);
            plugin.getConsole().addConsoleListener(this);
            Workspace.getMdFactory().addMdFactoryListener(this);
        }

        protected void _populateNode()
        {
            try
            {
                List folders = (m_metaobj instanceof SoftwareComponent)
                    ? ((SoftwareComponent) m_metaobj).getSoftwareTrees(false) : ((Tree) m_metaobj).getSubTrees();
                for (int i = 0; i < folders.size(); i++)
                    addChildNode(new FolderNode(getPlugin(), (CMetadata) folders.get(i)));
                if (m_metaobj instanceof Tree)
                {
                    List members = ((Tree) m_metaobj).getMembers(false);
                    for (int i = 0; i < members.size(); i++)
                        addChildNode(new GenericMetaNode(getPlugin(), (CMetadata) members.get(i)));
                }
            }
            catch (MdException e)
            {
                Workspace.getDefaultLogger().error(e.getMessage(), e);
            }
            catch (RemoteException e)
            {
                Workspace.handleRemoteException(e);
            }
            _setPopulated(true);
        }

        /** Adds the node to the tree and its object as a row of the list view, at the same index; the node
            follows the changes of its object in the main store (a changed name shows). */
        public NodeInterface addChildNode(Object childNode)
        {
            GenericMetaNode node = (GenericMetaNode) childNode;
            node.setParent(this);
            m_childNodes.add(node);
            addChildItem(new UMMetadataWrapper(node.getMetadataObject()));
            try
            {
                Workspace.getMdFactory().getStore().addMdStoreListener(node);
            }
            catch (RemoteException e)
            {
                Workspace.handleRemoteException(e);
            }
            return node;
        }

        public Object addChildItem(Object childItem)
        {
            m_childItems.add(childItem);
            m_tableModel.getTableData().add(childItem);
            return childItem;
        }
    }
}
