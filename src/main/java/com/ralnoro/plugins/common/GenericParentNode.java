package com.ralnoro.plugins.common;

import com.ralnoro.console.ConsoleChangeEvent;
import com.ralnoro.console.ConsoleChangeListener;
import com.ralnoro.console.plugins.IntObjPair;
import com.ralnoro.console.plugins.NodeExpansionInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.console.visuals.ConsoleTree;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdFactoryEvent;
import com.ralnoro.metadata.remote.MdFactoryListener;
import com.ralnoro.metadata.remote.MdObjectFactoryListener;
import com.ralnoro.metadata.remote.MdStoreListener;
import com.ralnoro.plugins.common.model.GenericMetaTableModel;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.Cursor;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * GenericParentNode is a general purpose parent node that often is used
 * to represent a folder-call node to a metadata server.
 */
public abstract class GenericParentNode extends GenericMetaNode implements ConsoleChangeListener, NodeExpansionInterface, MdFactoryListener
{
	protected Vector m_childNodes = new Vector();
	protected Vector m_childItems = new Vector();
	protected static ConsoleTree m_consoleTree = null;
	protected GenericMetaTableModel m_tableModel = null;

	protected boolean b_IsPopulated;
	protected Icon m_closedFolderIcon;
	protected Icon m_openFolderIcon;
	private boolean m_bIsExpanded;
	protected boolean m_connected = false;

	protected static WAdminResource bundle = new WAdminResource(GenericParentNode.class);

	/**
	 * Creates a parent node with no associated metadata object.  You can assign a metadata
	 * object using setMetadataObject()
	 */
	public GenericParentNode(PluginNavigationInterface plugin) 
	{
		// The cast selects the CMetadata constructor. A bare null would be ambiguous with the
		// String constructor.
		this(plugin, (CMetadata)null);
	}

	/**
	 * Creates a parent node with the given name and no associated metadata object.
	 */
	public GenericParentNode(PluginNavigationInterface plugin, String name)
	{
		this(plugin, (CMetadata)null);
		setName(name);
	}
	/**
	 * Creates a parent node for the given metadata object.
	 */
	public GenericParentNode(PluginNavigationInterface plugin, CMetadata metaobj)
	{
		// The superclass constructor sets a metadata icon first; the closed folder icon set below
		// replaces it.
		super(plugin, metaobj);
		_setPopulated(false);
		setCollapsedIcon(Resources.getImageIcon("Folder", 16));
		setExpandedIcon(Resources.getImageIcon("Folder", 16));
		setIcon(m_closedFolderIcon);
	}

	protected void sortChildLists()
	{
		try
		{
			// The three lists are sorted independently, so nodes, items and table rows share
			// indices only if they sort into the same order. remove(int) and objectDeleted rely on
			// that shared indexing. If a sort throws, for example on an element that is not
			// Comparable, the trace is printed and the lists are left as they are.
			Collections.sort(this.m_childNodes);
			Collections.sort(this.m_childItems);
			if (m_tableModel!= null)
				Collections.sort(this.m_tableModel.getTableData());
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
			
	/**
	 * Sets the collapsed icon for the folder node
	 */
	public void setCollapsedIcon(Icon icon)
	{
		m_closedFolderIcon = icon;
	}

	/**
	 * Sets the expanded icon for the folder node.
	 */
	public void setExpandedIcon(Icon icon)
	{
		m_openFolderIcon = icon;
	}

	/**
	 * Returns whether this node has been populated.
	 */
	protected boolean _isPopulated() 
	{
		return b_IsPopulated;
	}
	
	/**
  	 * Marks this node as populated or not; the child lists are sorted once it is populated.
   	 */
	protected void _setPopulated(boolean bPopulated) 
	{
		b_IsPopulated = bPopulated;
		// Sorting happens only when the flag is set to true, so children should all be added
		// before the node is marked populated.
		if (b_IsPopulated)
			sortChildLists();
	}

	/** 
	 * A parent node is never a leaf.
	 */ 
	public boolean isLeaf() {
		return false;
	}

	/**
	 * @see com.ralnoro.console.plugins.NodeInterface#getAllowsChildren
	 */
	public boolean getAllowsChildren() {
		return true;
	}


	/**
	 * @see AbstractNode#getStatusLineText
	 */
	public String getStatusLineText() {
		// getChildCount can populate the node as a side effect.
		return bundle.formatString("NodeStatusLine.fmt.txt", new Integer(getChildCount()));
	}

	/**
	 * List View Table Model
	 */

	public TableModelInterface getListViewData() 
	{
		// The model is created on first request, and the node is populated if it has not been yet.
		if (m_tableModel == null)
			m_tableModel= new GenericMetaTableModel(this);
		if (!_isPopulated()){
			refresh();
		}
		return m_tableModel;
	}


	public List getContextMenuActions() 
	{
		// Without a metadata object, a new empty list is returned on each call instead of null.
		if (m_metaobj != null)
		{
			return super.getContextMenuActions();
		}
		List contextMenuActionsList = new Vector();
		return contextMenuActionsList;
	}

	public List getToolBarActions()
	{
		if (m_metaobj != null)
		{
			return super.getToolBarActions();
		}
		List toolBarActionsList = new Vector();
		return toolBarActionsList;

	}

	protected abstract void _populateNode();

 
	/**
	 * Ignores inserts; children are managed through the child lists.
	 */
	public void insert(javax.swing.tree.MutableTreeNode child, int index)
	{
	}

	public abstract NodeInterface addChildNode(Object childNode);
	
	/**
	 * Removes the given child TreeNode from this node's list of children.
	 */
	public int removeChildNode(NodeInterface childNode)
	{
		// Returns the node's former index, or -1 when it is absent. remove(MutableTreeNode) uses
		// this to drop the item at the same index.
		int returnval = m_childNodes.indexOf(childNode);
		if (returnval > -1 && returnval < m_childNodes.size())
			m_childNodes.remove(childNode);
		return returnval;
	}

	/**
	 * Removes the child TreeNode at the given index from this node's 
	 * list of children.
	 */
	public void removeChildNode(int nodeindex)
	{
		if (nodeindex > -1 && nodeindex < m_childNodes.size())
			m_childNodes.remove(nodeindex);
	}

	/**
	 * Appends an item to the list of child items.
	 */
	public abstract Object addChildItem(Object childItem);

	/**
	 * Removes the given child item from this node's list of children.
	 */
	public int removeChildItem(Object childItem)
	{
		int returnval = m_childItems.indexOf(childItem);
		if (returnval > -1 && returnval < m_childItems.size())
			m_childItems.remove(childItem);
		return returnval;
	}

	/**
	 * Removes the child item at the given index from this node's 
	 * list of children.
	 */
	public void removeChildItem (int itemindex)
	{
		if (itemindex > -1 && itemindex < m_childItems.size())
			m_childItems.remove(itemindex);
	}
	
	/**
	 * Removes the element represented by an index from the parent node. 
	 */
	public void remove(int index)
	{
		// Removes the same index from both lists, which assumes the node and item lists run in
		// parallel.
		removeChildNode(index);
		removeChildItem(index);
	}

	/**
	 * Removes the element represented by the MutableTreeNode object supplied 
	 * as a parameter from the parent node.
	 * @see #remove
	 */
	public void remove(javax.swing.tree.MutableTreeNode node)
	{
		 int indexDeleted = removeChildNode((NodeInterface)node);
		 removeChildItem (indexDeleted);
	}

	/**
	 * Generic refresh method.  Calls _populateNode.  Subclasses may override to provide
	 * any refresh logic they need to do aside from populating the node.
	 * @see #_populateNode
	 */
	public void refresh() 
	{
		if (m_tableModel == null)
			m_tableModel = new GenericMetaTableModel(this);
		// Listeners of the old children are removed before the lists are cleared, so discarded
		// nodes stop receiving events. When disconnected, the node is marked populated with empty
		// lists and _populateNode is not called.
		Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		removeListners();
		m_childNodes.removeAllElements();
		m_childItems.removeAllElements();
		if (m_tableModel != null && m_tableModel.getTableData() != null)
			m_tableModel.getTableData().clear();
		if (m_plugin.getConsole().isConnected())
		{
			_populateNode();
		}
		else
			_setPopulated(true);
			
		
		Vector childList = new Vector(1);

		if (getChildCount() > 0)
		{
			for (int i=0; i<getChildCount(); i++)
			{
				IntObjPair childPair = new IntObjPair(i, (NodeInterface)getChildAt(i));
				childList.add(childPair);
			}
		}
				
		// Event type 3 is fired even when there are no children. In that case the single entry is
		// this node's position in its parent, and the list is empty for a node without a parent.
		if (childList.size() > 0)
			getPlugin().firePluginChange(3, this, childList);
		else
		{
			NodeInterface parentNode = (NodeInterface)getParent();
			if (parentNode != null)
			{
				int indexChanged = parentNode.getIndex(this);
				IntObjPair ioPair = new IntObjPair(indexChanged, this);
				childList.add(ioPair);
			}
			getPlugin().firePluginChange(3, this, childList);
		}
		Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Called whenever the this node is about to be expanded.
	 * 
	 * @see javax.swing.event.TreeWillExpandListener#willExpand
	 */
	public void willExpand(TreeExpansionEvent e) throws ExpandVetoException {
		// This listener sees expansions of any path, so it acts only when this node is the one
		// being expanded. Children are loaded on the first expansion.
		if (e.getPath().getLastPathComponent() == this) {
			setIcon(m_openFolderIcon);
			if (!_isPopulated()) {
				refresh();
			}
		}
	}

	public void expanded(TreeExpansionEvent e) 
	{
		m_bIsExpanded = true;
	}
	
	/**
	 * Called whenever the this node is about to be collapsed.
	 * 
	 * @see javax.swing.event.TreeWillExpandListener#willCollapse 	
	 */	
	public void willCollapse(TreeExpansionEvent e) throws ExpandVetoException {
		if (e.getPath().getLastPathComponent() == this) {
			setIcon(m_closedFolderIcon);
			// Event type 2 makes the tree pick up the closed folder icon.
			fireNodeChangeEvent(2);
		}
	}

	public void collapsed(TreeExpansionEvent event) 
	{
		m_bIsExpanded = false;
	}
	
	/**
	 * Fires a plugin change event to notify any listeners that this
	 * node has been changed in some manner.
	 */
	protected void fireNodeChangeEvent(int evtType) {
		NodeInterface parent = (NodeInterface) getParent();
		if (parent == null) { return; }
		
		int index = parent.getIndex(this);
		if (index == -1) { return; }
		
		List childList = new ArrayList(1);
		IntObjPair ioPair = new IntObjPair(index, this);
		childList.add(ioPair);
		getPlugin().firePluginChange(evtType, parent, childList);
	}

	/**
	 * Returns the Vector of nodes in the current node above the items.
	 *
	 */

	public List getChildNodes()
	{
		return m_childNodes;
	}
	
		/**
	 * Returns the Vector of items in the current node.
	 *
	 */

	public List getChildItems()
	{
		return m_childItems;
	}
	
	public Enumeration children() {
		return m_childNodes.elements();
	}

	public int getChildCount() {
		// The node is populated here only if a child list has been set to null.
		_getChildLists();
		return m_childNodes.size();
	}

	public TreeNode getChildAt(int index) { 
		return (TreeNode)m_childNodes.get(index); 
	}
	
	protected void _getChildLists() {
	
		if (m_childNodes == null || m_childItems == null)  {
			m_childNodes = new Vector();
			m_childItems = new Vector();
			if (m_tableModel == null)
				m_tableModel = new GenericMetaTableModel(this);
			_populateNode();
		}
	}
	
	public String getContext() {
		try {
			// Returns an empty string if the repository FQID cannot be read.
			return getPlugin().getConsole().getDefaultRepository().getFQID();
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		}
		return "";		
	}

	public int getIndex(TreeNode treeNode) {
		return m_childNodes.indexOf(treeNode);
	}

	public void consoleChange(ConsoleChangeEvent event)
	{
		// For event 0, a node that is populated, expanded and connected reloads at once. A
		// populated node that is not expanded is marked unpopulated, so it reloads on its next
		// expansion or list view request. A node that is expanded but not connected is left as it
		// is. Event 3 sets the connected flag. Event 4 clears the connected and populated flags
		// directly, without sorting.
		switch (event.getEventType()) {
			case 0:
				if (_isPopulated() && m_bIsExpanded) {
					if (m_connected) {
						refresh();
					}
				}
				else
				{
					if (_isPopulated())
						_setPopulated(false);
				}
				break;
			case 3:
				m_connected = true;
				break;
			case 4:
				m_connected = false;
				b_IsPopulated = false;
				break;
			default: break;
		}
	}

	public void MdObjectsCreated(MdFactoryEvent e) throws RemoteException {
	  	String[] ids = e.getObjectIDs();
		for (int i=0;i<ids.length;i++) {
			_processNewObjId(ids[i]);		
		}
	
	}
	
	public void MdObjectsDeleted(MdFactoryEvent e) throws RemoteException {
	  	String[] ids = e.getObjectIDs();
		for (int i=0;i<ids.length;i++) {
			objectDeleted(ids[i]);
		}
		
	}

	public void MdObjectsModified(MdFactoryEvent e) throws RemoteException
	{
	}
		/**
		 * Hook for subclasses to handle the id of a newly created object;
		 * does nothing by default.
		 */
	protected void _processNewObjId(String id)
	{
	}

	public void removeListners()
	{
		// Recurses into child parent nodes. For children that are already populated, their list
		// view models are also detached as plugin change listeners.
		for (int i=0; i<m_childNodes.size(); i++)
		{
			Object node = m_childNodes.get(i);
			if (node instanceof ConsoleChangeListener)
				m_plugin.getConsole().removeConsoleListener((ConsoleChangeListener)node);
			try {
				if (node instanceof MdFactoryListener)
					Workspace.getMdFactory().removeMdFactoryListener((MdFactoryListener)node);
				if (node instanceof MdStoreListener)
					Workspace.getMdFactory().getStore().removeMdStoreListener((MdStoreListener)node);
			} catch (RemoteException e) {
				Workspace.handleRemoteException(e);	
			}
			if (node instanceof GenericParentNode)
			{
				GenericParentNode parentNode = (GenericParentNode)node;
				if (parentNode._isPopulated())
					getPlugin().removePluginChangeListener(parentNode.getListViewData());
				parentNode.removeListners();
			}
				
		}
	}
	
	private void objectDeleted(String id) {
		List childNodes = getChildNodes();
		// Scans backwards and stops at the first child whose FQID matches. Every child must be a
		// GenericMetaNode with a non-null FQID. The table row is removed at the node's index,
		// which relies on the table data keeping child node order.
		for (int i=childNodes.size()-1;i>=0;i--) {
			GenericMetaNode childNode = (GenericMetaNode)childNodes.get(i);
			if (childNode.getFQID().compareTo(id)==0) {
				childNode.removeFromParent();
				if (m_tableModel != null && m_tableModel.getTableData() != null && i < m_tableModel.getTableData().size())
					m_tableModel.getTableData().remove(i);
				break;
			}
		}
	}
}
