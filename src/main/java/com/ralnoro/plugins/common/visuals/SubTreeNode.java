/*
 * Wraps a metadata Tree as a folder node whose children are built when the node is populated. Each
 * ApplicationAction member becomes an ActionNode, and each sub-tree becomes another SubTreeNode
 * that fills itself in the same way. A failed remote fetch is logged and leaves the node with
 * fewer children.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.ConsoleChangeEvent;
import com.ralnoro.metadata.remote.ApplicationAction;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class SubTreeNode extends AbstractMetadataObjectNode {

  private static final long serialVersionUID = 1L;

  public SubTreeNode(Tree subTree) {
    super(subTree);
    setExpandedIcon(Resources.getImageIcon("Folder", 16));
    setIcon(Resources.getImageIcon("Folder", 16));
  }

  @Override
  protected void _populateNode() {
    Tree subtree = (Tree) this.getUserObject();
    List members = null;
    List subTrees = null;
    try {
      members = subtree.getMembers(true);
      subTrees = subtree.getSubTrees();
    } catch (MdException exc) {
      // If getMembers succeeded before getSubTrees threw, the fetched members are kept; only lists
      // still null become empty, so the loops below run zero times for them.
      if (members == null) {
        members = new ArrayList();
      }
      if (subTrees == null) {
        subTrees = new ArrayList();
      }

      exc.printStackTrace();
    } catch (RemoteException re) {
      if (members == null) {
        members = new ArrayList();
      }
      if (subTrees == null) {
        subTrees = new ArrayList();
      }
      Workspace.getDefaultLogger().error("", re);
    }

    // Members of any type other than ApplicationAction are skipped without a node.
    for (int k = 0; k < members.size(); k++) {
      Object currElement = members.get(k);
      if (currElement instanceof ApplicationAction) {
        ActionNode actionNode = new ActionNode((ApplicationAction) currElement);
        this.add(actionNode);
      }
    }

    // Each new SubTreeNode populates its own children later, giving a recursive folder hierarchy.
    for (int k = 0; k < subTrees.size(); k++) {
      Object currElement = subTrees.get(k);
      if (currElement instanceof Tree) {
        SubTreeNode subtreeNode = new SubTreeNode((Tree) currElement);
        this.add(subtreeNode);
      }
    }

  }

  public void consoleChange(ConsoleChangeEvent event) {
  }

  @Override
  public boolean isLeaf() {
    // Always non-leaf, so every folder shows an expand handle even when it has no children.
    return false;
  }

}
