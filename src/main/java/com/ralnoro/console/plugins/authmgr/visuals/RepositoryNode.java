package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.plugins.common.visuals.TreeIconNode;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.WAdminResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * {@link DefaultMutableTreeNode Tree nodes} for the Repositories contained in the model.
 */
public class RepositoryNode extends DefaultMutableTreeNode implements TreeIconNode
{
	/**
	 * Used for both the collapsed and expanded states, because the constructor sets both to the
	 * same image.
	 */
	protected Icon m_icon;
	protected Icon m_expandedIcon;
	
	protected Repository m_repository;

	private static final long serialVersionUID = 1L;
	private static WAdminResource bundle = new WAdminResource(RepositoryNode.class);

	/**
	 * Construct a Repository node.
	 * 
	 * @param repository The repository to associate with the node.
	 */
	public RepositoryNode(Repository repository)
	{
		super();
		m_repository = repository;
		// A single image serves both states, so expanding the node never changes its icon.
		Icon nodeIcon = bundle.getImageIcon("Repository.Icon.16.image");
		setIcon(nodeIcon);
		setExpandedIcon(nodeIcon);
	}

	/**
	 * Returns the Repository associated with the node.
	 * @return The Repository associated with the node.
	 */
	public Repository getRepository() { return m_repository; }

	/**
	 * Returns whether this node can have children.
	 * @return whether this node can have children.
	 */
	public boolean getAllowsChildren() { return true; }

	/**
	 * Returns whether this node is a leaf.
	 * @return whether this node is a leaf.
	 */
	public boolean isLeaf() { return getChildCount() == 0; }

	/**
	 * Implemented as part of the {@link TreeIconNode} interface.
	 * @return The Icon associated with the node.
	 * @param size ignored.
	 */
	public Icon getIcon(int size) { return m_icon; }

	/**
	 * Set the Icon to be associated with this node.
	 * @param icon The icon to be associated with this node.
	 */
	public void setIcon(Icon icon) { m_icon = icon; }

	/**
	 * Set the Icon to be associated with this node when the node is expanded.
	 * @param icon The icon to be associated with this node when the node is expanded.
	 */
	public void setExpandedIcon(Icon icon) { m_expandedIcon = icon; }

	/**
	 * Returns the display name of the Repository for the Repository node.
	 * @return The display name of the Repository for the Repository node.
	 */
	public String getDisplayName() {
		if(m_repository != null)
			return m_repository.getName();
		return "";
	}
	public String getToolTipText() {
		if(m_repository != null)
			return m_repository.getName();
		return "";
	}
	
	protected void _populateNode() { 
	}

	public void setPopulated(boolean b) { 
	}

	public Icon getExpandedIcon(int size) { return m_expandedIcon; }
	
	public ACTNode[] getAllDefinedACTNodes()
	{
		// Reads the static map that RepositoryRootNode.refreshAllRepositoryIdACTNodeMap fills,
		// keyed by repository FQID. Unlike getDisplayName, this requires m_repository to be
		// non-null.
		ACTNode[] allActNodes = (ACTNode[])RepositoryRootNode.m_repositoryACTNodesMap.get(m_repository.getFQID());
		if(allActNodes == null )
		{
			// A repository with no map entry yields an empty array, so the populate methods simply
			// leave the node empty.
			return new ACTNode[0];
		}
		
		return allActNodes;
	}
	
	public void populateSourceTreeNodes(HashMap actsInUse)
	{
		ACTNode[] allActNodes = getAllDefinedACTNodes();
		
		// Clearing first keeps repeated population from duplicating children. The same ACTNode
		// instances come from the shared map, so DefaultMutableTreeNode.add detaches each one from
		// any node it was in before.
		removeAllChildren();
		// The source tree lists every defined ACT, whether in use or not.
		for(int i=0;i<allActNodes.length;i++)
		{
			add(allActNodes[i]);
		}
		
		setPopulated(true);
	}
	
	public void populateTargetTreeNodes(HashMap actsInUse)
	{
		ACTNode[] allActNodes = getAllDefinedACTNodes();
		
		removeAllChildren();
		for(int i=0;i<allActNodes.length;i++)
		{
			// Only the keys of actsInUse are consulted, matched against the ACT FQID. The map
			// values are ignored.
			if(actsInUse.containsKey(allActNodes[i].getFQID()))
			{
				add(allActNodes[i]);
			}			
		}
		
		setPopulated(true);
	}
	
	public String getRepositoryID()
	{
		return m_repository.getFQID();
	}
	
	public List getAllACTNodes()
	{
		// A snapshot of the current children; later changes to the node are not reflected in the
		// returned list.
		List allACTS = new ArrayList(this.getChildCount());
		for(int i=0;i<this.getChildCount();i++)
		{			
			allACTS.add(getChildAt(i));
		}
		return allACTS;
	}
}
