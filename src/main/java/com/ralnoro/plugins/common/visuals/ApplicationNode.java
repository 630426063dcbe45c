package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.ConsoleChangeEvent;
import com.ralnoro.metadata.remote.ApplicationAction;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * The <code>ApplicationNode</code> represents an application and its
 * ApplicationActions tree. The <code>UserObject</code> for
 * this node is the application, an actual <code>SoftwareComponent</code>.
 *
 *
 */
public class ApplicationNode extends AbstractMetadataObjectNode {
    private static final long serialVersionUID = 1L;
    /**
     * Declared without an initializer, so the value stored during the base constructor's call to
     * _populateNode survives the subclass constructor.
     */
    Tree m_applicationActionsTree;

    public ApplicationNode(SoftwareComponent softComponent) {
        // Children are already built here; only the icons are set afterwards.
        super(softComponent);
        Icon nodeIcon = Resources.getImageIcon("Application", 16);
        setIcon(nodeIcon);
        setExpandedIcon(nodeIcon);
    }

    protected void _populateNode() {
        // Find the ApplicationActions tree of this software component
        List treeElements;
        // Cleared so that a repeated population does not keep a stale tree.
        m_applicationActionsTree = null;
        SoftwareComponent softComponent = (SoftwareComponent) getMetadataObject();
        java.util.List members = null;
        try {
            // Get tree elements from this softComponent
            AssociationList softwareTrees = softComponent.getSoftwareTrees(true);
            treeElements = (List) softwareTrees;

            // look for the ApplicationActions tree among the tree elements
            for (int ii = 0; ii < treeElements.size(); ii++) {
                Tree currElement = (Tree) treeElements.get(ii);

                // The name must match exactly, including case, and the first matching tree wins.
                if (currElement.getName().equals("ApplicationActions")) {
                    m_applicationActionsTree = currElement;
                    break;
                }
            }
        } catch (MdException exc) {
            // Catch and log the error. Populate with an empty list.
            treeElements = new ArrayList();
            exc.printStackTrace();
        } catch (RemoteException re) {
            Workspace.getDefaultLogger().error("", re);
            // Populate with an empty list.
            treeElements = new ArrayList();
        }

        // Without an ApplicationActions tree the node has no children, and ApplicationRootNode
        // then leaves it out.
        if (m_applicationActionsTree == null)
            return;

        // Now go add children to this node
        Object element;

        java.util.List subTrees = null;
        try {
            // If getMembers fails, both lists become empty. If only getSubTrees fails, the members
            // already read are kept.
            members = (List) m_applicationActionsTree.getMembers(true);
            subTrees = (List) m_applicationActionsTree.getSubTrees();
        } catch (MdException exc) {
            if (members == null)
                members = new ArrayList();
            if (subTrees == null)
                subTrees = new ArrayList();
            // Catch and display error and populate with an empty list
            exc.printStackTrace();
        } catch (RemoteException re) {
            Workspace.getDefaultLogger().error("", re);
            if (members == null)
                members = new ArrayList();
            if (subTrees == null)
                subTrees = new ArrayList();
        }

        // Add each element in the tree list
        for (int ii = 0; ii < members.size(); ii++) {
            element = members.get(ii);
            // Members that are not ApplicationAction objects are skipped.
            if (element instanceof ApplicationAction) {
                ActionNode actionNode = new ActionNode(
                        (ApplicationAction) element);
                add(actionNode);
            }
        }

        // handle the subtrees
        for (int ii = 0; ii < subTrees.size(); ii++) {
            element = subTrees.get(ii);
            if (element instanceof Tree) {
                // Subtree nodes are added after all action nodes, so actions come first among the
                // children.
                SubTreeNode subtreeNode = new SubTreeNode((Tree) element);
                add(subtreeNode);
            }
        }
    }

    public void consoleChange(ConsoleChangeEvent ce) {
        return;
    }
}
