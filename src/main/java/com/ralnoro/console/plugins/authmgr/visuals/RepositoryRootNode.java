/*
 * Builds the root of a repository tree by fetching the workspace's repositories, wrapping each
 * FOUNDATION, CUSTOM or PROJECT one in a RepositoryNode and adding them in that group order. It
 * also fills the static m_repositoryACTNodesMap with name-sorted ACTNode arrays read from the
 * metadata store, keyed by repository FQID. RepositoryNode reads that map when populating, so
 * refreshAllRepositoryIdACTNodeMap has to run before populateSourceTreeNode or
 * populateTargetTreeNode, or every repository gets no ACT children. addActNode and removeActNode
 * route single ACT nodes to the repository whose ID matches the ACT's ID prefix.
 */
package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.metadata.remote.AccessControlTemplate;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RepositoryRootNode extends AbstractMetadataNode  {
    private static final long serialVersionUID = 1L;
    
    public RepositoryRootNode( MdStore store ) {
       super( );
       m_store = store;
       _populateNode();
    }
    
    protected MdStore m_store = null;
   
    /**
     * Shared by every instance and by RepositoryNode; values are ACTNode arrays, so a second root
     * refreshing the map replaces what the first one built.
     */
    public static HashMap m_repositoryACTNodesMap = new HashMap();
    
    protected void _populateNode() {
    	Repository[] repositories = getRepositories();
    	List foundationReposList = new ArrayList();
    	List projectReposList = new ArrayList();
    	List custReposList = new ArrayList();
    	// The type match ignores case, and a repository of any other type gets no node at all.
    	for( int i = 0; i < repositories.length; i++ ) 
    	{     
     		if (repositories[i].getType().equalsIgnoreCase("FOUNDATION"))
     		{
            	foundationReposList.add(new RepositoryNode( repositories[i] ));
     		}else  if (repositories[i].getType().equalsIgnoreCase("CUSTOM"))
     		{
     			custReposList.add(new RepositoryNode( repositories[i] ));
     		}else  if (repositories[i].getType().equalsIgnoreCase("PROJECT"))
     		{
     			projectReposList.add(new RepositoryNode( repositories[i] ));
     		}         
     	}
    	
    	// Add in order: foundation, custom, then project repositories
    	for( int j = 0; j < foundationReposList.size(); j++ ) 
		{
    		add((RepositoryNode)foundationReposList.get(j));
		}
    	for( int j = 0; j < custReposList.size(); j++ ) 
		{
    		add((RepositoryNode)custReposList.get(j));
		}
    	for( int j = 0; j < projectReposList.size(); j++ ) 
		{
    		add((RepositoryNode)projectReposList.get(j));
		}
    	
        // The other nodes' list is reset first; without it refresh would append a second copy of
        // every repository node.
        setPopulated( true );
    }
  
    public String getDisplayName() {
        return "";
    }
    
    /**
     * Rebuild the repository child nodes.
     */
    public void refresh()
    {
    	removeAllChildren();
    	_populateNode();
    }
    
	public static Repository[] getRepositories()
	{
		try
		{
			// On any failure the message is shown and an empty array comes back, leaving the root
			// with no children.
			return Repository.getRepositories(Workspace.getWorkspace().getCMRHandle());
		}
		catch(Exception e)
		{
			MessageUtil.displayMessage(e.getMessage());
		}
		return new Repository[0];
	}
	
	/**
	 * Each repository keeps only the ACTs whose FQID is a key in actsInUse, while the source
	 * variant below keeps all of them.
	 */
	public void populateTargetTreeNode(HashMap actsInUse)
	{
		for(int i=0;i<this.getChildCount(); i++)
		{
			RepositoryNode node = (RepositoryNode)getChildAt(i);
			node.populateTargetTreeNodes(actsInUse);
		}
	}
	
	public void populateSourceTreeNode(HashMap actsInUse)
	{
		for(int i=0;i<this.getChildCount(); i++)
		{
			RepositoryNode node = (RepositoryNode)getChildAt(i);
			node.populateSourceTreeNodes(actsInUse);
		}
	}
	
	public RepositoryNode   addActNode(ACTNode actNode)
	{
		for(int i=0;i<this.getChildCount(); i++)
		{
			RepositoryNode node = (RepositoryNode)getChildAt(i);
			// The repository ID from index 9 on is compared, ignoring case, with the first 8
			// characters of the ACT FQID; for a 17-character repository ID that is its last 8
			// characters. A shorter ID throws StringIndexOutOfBoundsException.
			if(node.getRepositoryID().substring(9).equalsIgnoreCase(actNode.getFQID().substring(0,8)))
			{
				node.add(actNode);
				return node;
			}
		}
		// Null means no repository matched and the ACT node was not added anywhere.
		return null;
	}
	
	//Remove a ACT node from tree
	public RepositoryNode removeActNode(ACTNode actNode)
	{
		for(int i=0;i<this.getChildCount(); i++)
		{
			RepositoryNode node = (RepositoryNode)getChildAt(i);
			if(node.getRepositoryID().substring(9).equalsIgnoreCase(actNode.getFQID().substring(0,8)))
			{
				// DefaultMutableTreeNode.remove throws IllegalArgumentException if actNode is not
				// a child of the matching node.
				node.remove(actNode);
				return node;
				
			}
		}
		return null;
	}
	
	public ACTNode [] getAllACTNodes()
	{
		List allACTList = new ArrayList();
		for(int i=0;i<this.getChildCount(); i++)
		{
			RepositoryNode node = (RepositoryNode)getChildAt(i);
			allACTList.addAll(node.getAllACTNodes());
		}
		
		ACTNode [] actArray = new ACTNode[allACTList.size()];
		actArray = (ACTNode[])allACTList.toArray(actArray);
		return actArray;
	}
	
	public Set getAllActFQIDSet()
	{
		// The set collapses an FQID that appears under more than one repository into one entry.
		Set idSet = new HashSet();
		ACTNode [] allACTArray = getAllACTNodes();
		for(int i=0; i<allACTArray.length; i++)
		{
			idSet.add(allACTArray[i].getFQID());
		}
		return idSet;
	}
	
	public void refreshAllRepositoryIdACTNodeMap()
	{
		// The map is cleared first, so if an exception stops the loop, later repositories have no
		// entry and show no ACTs.
		m_repositoryACTNodesMap.clear();
		int i= 0;

		try
		{
			for( i=0; i<getChildCount();i++)
			{
				RepositoryNode node = (RepositoryNode)getChildAt(i);
				Repository repos = node.getRepository();
				String reposid = repos.getFQID();
				// Reads the AccessControlTemplate objects stored in this repository from m_store.
				List allACTs = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_store,reposid,"AccessControlTemplate",
										264, "");
				   
				//create a comparator using a collator.
				final SASStringComparator stringComparator = SASCollatorFactory.createCollator();

				//create a comparator for AccessControlTemplate objects, using  
				//the name to sort 
				 class ACTCompare implements Comparator<AccessControlTemplate>
				 {
				    public int compare(AccessControlTemplate act1, AccessControlTemplate act2) 
				    {
						try
						{
							return stringComparator.compare(act1.getName(), act2.getName());
						}catch(RemoteException e)
						{
							e.printStackTrace();
							// A failed name lookup makes the pair compare as equal, so those ACTs
							// keep their fetched relative order.
							return 0;
						}
				    };
				 } 
				// This collator order becomes the child order under each repository, since
				// populating adds the array in sequence.
				Collections.sort(allACTs, new ACTCompare());
				ACTNode [] allActNodes = new ACTNode[allACTs.size()];
				for( int j= 0; j<allACTs.size(); j++)
				{
					allActNodes[j] = new ACTNode((AccessControlTemplate)allACTs.get(j));
				}
				m_repositoryACTNodesMap.put(repos.getFQID(), allActNodes); 
			}
		}
		catch( MdException e )
		{
			MessageUtil.displayMetadataExceptionMessage( e, "Accessing" );
			e.printStackTrace();
		}
		catch( RemoteException re )
		{
			Workspace.handleRemoteException( re );
		}
	}
}
