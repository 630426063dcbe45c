package com.ralnoro.plugins.common;

import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.AbstractTableModel;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.IntObjPair;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdEvent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStoreListener;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.WAGeneralPropertyTab;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * 
 * GenericMetaNode - this is the generic node class that can be reused by any
 * 				  metadata folder-call node. 
 *
 */


public class GenericMetaNode extends AbstractNode implements MdStoreListener
{
	protected CMetadata m_metaobj = null;
	protected String m_fqid = null;
	protected ArrayList m_propertyTabs = new ArrayList(3);
	protected Icon m_icon = null;
	protected AbstractTableModel m_tableModel = null;
	protected Root m_editableMdObj = null;
	protected ArrayList m_toolbarActions = null;
	protected ArrayList m_contextMenuActions = null;

	private static WAdminResource bundle = new WAdminResource(GenericMetaNode.class);

	/**
	 * Creates a leaf node.
	 */
	public GenericMetaNode(PluginNavigationInterface plugin, CMetadata metaobj)
	{
		super(plugin);
		setMetadataObject(metaobj);
		// The icon follows the transformation role. If reading the role fails, no icon is set and
		// getIcon falls back to the folder image.
		if (metaobj instanceof Transformation){
			Transformation trans = (Transformation)metaobj;
			try {
				if(trans.getTransformRole().equalsIgnoreCase("Report")) {
					setIcon (bundle.getImageIcon("GenericMetaNode.Report.image.notrans")) ;
				}
				else if (trans.getTransformRole().equalsIgnoreCase("InformationMap"))  {
					setIcon (bundle.getImageIcon("GenericMetaNode.Map.image.notrans")) ;
				}					
				else {
					setIcon (bundle.getImageIcon("Common.MetadataObject.image")) ;
				}	
			} catch (RemoteException e) {
				Workspace.handleRemoteException(e);	
			}
		}
		else 
			setIcon (bundle.getImageIcon("Common.MetadataObject.image")) ;
	}

	/**
	 * Retrieve the display string that represents this object.
	 * 
	 * @see com.ralnoro.console.plugins.NodeInterface#getName
	 */
	public String getName() {
		// Never returns null; an unnamed node gives an empty string.
		if (m_strName != null) {
			return m_strName;
		}
		return ""; 
	}

	/**
	 * Renames by loading a separate copy by FQID into its own store, renaming it and writing it
	 * back. The node is repointed at that copy and listeners get event type 2 only after the write
	 * succeeds. On failure the node keeps its old object and name.
	 */
	public void updateName(String sName)
	{
		try 
		{
			MdObjectStore oStore = Workspace.getMdFactory().createObjectStore();
			try
			{
				CMetadata oComplex = Workspace.getMdFactory().createComplexMetadataObject(oStore, null, m_metaobj.getName(),m_metaobj.getCMetadataType(),m_metaobj.getFQID(),null);
				oComplex.setName(sName, 1);
				oComplex.updateMetadataAll();
				
				setMetadataObject(oComplex);
			}
			finally
			{
				oStore.dispose();
			}
			Workspace.getMdFactory().dumpDetailHashMap();

			fireNodeChangeEvent(2);
		}
		catch (MdException e) {
			MessageUtil.displayMetadataExceptionMessage(e, "Writing");
		} catch (RemoteException re) {
			Workspace.getDefaultLogger().error("", re);
		}
	}

	/**
	 * Retrieve the status line text for this node.  This is the text
	 * that appears on the status line when the node is selected.
	 * 
	 * @see com.ralnoro.console.plugins.NodeInterface#getStatusLineText
	 */
	public String getStatusLineText() { 
		return m_strName; 
	}

	/**
	 * Set the icon that represents this object.
	 * 
	 * Note: specific leaf node types may have icons associated with
	 *       with them.
	 */
	public void setIcon(Icon icon) {
		m_icon = icon;
	}

	/**
	 * Retrieve the default icon to be used to represent this object.
	 * 
	 * @see com.ralnoro.console.plugins.NodeInterface#getIcon
	 */
	public Icon getIcon(int size) {
		if (m_icon != null) {
			return m_icon;
		}
		return Resources.getImageIcon("Folder", 16);
	}

	/**
	 * Retrieve the fully qualified id for the metadata object associated with this
	 * MetaNode object.
	 */
	public String getFQID() {
		return m_fqid;
	}

	/**
	 * Sets the fully qualified id for the metadata object associated with this
	 * MetaNode object.  Note: this method is protected and should never be called
	 * unless the user knows what he's doing.
	 */
	protected void _setFQID(String fqid) {
		m_fqid = fqid;
	}

	/**
	 * Generic implementation of 'refresh' method; does nothing.
	 * 
	 * @see com.ralnoro.console.plugins.NodeInterface#refresh
	 */
	public void refresh() {}
	
	/**
	 * Assign a new metadata object to this leaf node.
	 * 
	 * @see GenericMetaNode#getMetadataObject
	 */
	public void setMetadataObject(CMetadata metaobj) {
		// A null object is ignored and the previous one is kept. If reading the name or FQID
		// fails, m_metaobj has already been replaced but the cached name and FQID keep their old
		// values.
		if (metaobj == null) {return;}
		m_metaobj = metaobj;
		try {
			setName(metaobj.getName());
			_setFQID(metaobj.getFQID());
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		}
	}
	
	/**
	 * Loads a fresh, fully read copy of the metadata object for the property sheet. The listener
	 * is removed before it is added, so repeated calls do not register this node twice.
	 */
	protected void _buildNewEditableObject() {
		if (m_metaobj == null) { return; }

		try 
		{
			MdObjectStore store = Workspace.getMdFactory().createObjectStore();
			m_editableMdObj = (Root)Workspace.getMdFactory().createComplexMetadataObject(store, m_metaobj.getName(),m_metaobj.getCMetadataType(),m_metaobj.getFQID());
			m_editableMdObj = (Root)Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(m_editableMdObj, null, null, "", 8);			
			Workspace.getMdFactory().getStore().removeMdStoreListener(this);
			Workspace.getMdFactory().getStore().addMdStoreListener(this);
		}
		catch (MdException exc) 
		{ 
			m_editableMdObj = null;
			MessageUtil.displayMetadataExceptionMessage(exc, "Reading");
		} catch (RemoteException re) {
			Workspace.getDefaultLogger().error("", re);
		}
	}

	/**
	 * Retrieve the metadata object represented by this leaf node.
	 * 
	 * @see com.ralnoro.console.plugins.NodeInterface#getMetadataObject
	 * @see GenericMetaNode#setMetadataObject
	 */
	public Root getMetadataObject() {
		try {
			// The editable copy is returned only while its store exists and is not disposed;
			// otherwise the original object is returned. Returns null if the remote check fails.
			if (m_editableMdObj == null || m_editableMdObj.getObjectStore() == null || m_editableMdObj.getObjectStore().isDisposed()) {
				return (Root)m_metaobj;
			} else {
				return m_editableMdObj;
			}
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
			return null;
		}
	}

	/**
	 * If this leaf node contains a cmetadata object, this method will 
	 * populate the property sheet tabs with the general panel. 
	 * 
	 * This method is called by the property sheet dialog.
	 * 
	 * @see com.ralnoro.console.plugins.NodeInterface#getPropertyTabs
	 */
	public List getPropertyTabs() {
		// The editable copy must be built before the tabs, because the tabs are created against
		// it.
		_buildNewEditableObject();
		_buildPropertyTabs();
		return m_propertyTabs;
	}

	/**
	 *  This method is called by getPropertyTabs() to create the array of 
	 * 	property tabs.  By default, this method builds a general panel.  Override
	 * 	this method to provide more tabs to the property sheet.
	 * 	 
	 * 	@see #getPropertyTabs
	 */
	protected void _buildPropertyTabs() {
		// The list is cleared first so repeated calls do not pile up tabs. With no editable copy
		// the list comes back empty.
		m_propertyTabs.clear();
		if (m_editableMdObj == null) {return;}
		WAPropertyTab propTab = new WAGeneralPropertyTab(m_editableMdObj);
		propTab.setName(bundle.getString("Common.General.txt"));
		propTab.setHelpTopic(bundle.getString("GenericMetaNode.PropertyTabs.GeneralTab.HelpTopic.txt.notrans"));
		propTab.setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
		m_propertyTabs.add(propTab);
	}
	
	/**
	 * Generic implimentation of getListViewData().  By default, this method
	 * returns a null value.  Override this method to supply your own table data. 
	 */
	public TableModelInterface getListViewData() { return null; }

	/**
	 * Generic implimentation of getCustomView()
	 * 
	 * @see com.ralnoro.console.plugins.NodeInterface#getCustomView
	 */
	public CustomViewInterface getCustomView() { return null; }

	public List getContextMenuActions() 
	{
		// Returns null unless the console is connected with a default repository. The list is
		// created once and the same instance is returned after that, so actions added to it
		// persist.
		if(getPlugin().getConsole() != null)
		{
			if (getPlugin().getConsole().isConnected() 
					&& getPlugin().getConsole().getDefaultRepository() != null)
			{
				if ( m_contextMenuActions == null )
				{
					m_contextMenuActions = new ArrayList(1);
				}
				return m_contextMenuActions;
			}
		}
		return null;
	}

	public List getToolBarActions()
	{
		// Same rules as getContextMenuActions.
		if(getPlugin().getConsole() != null)
		{
			if (getPlugin().getConsole().isConnected() 
					&& getPlugin().getConsole().getDefaultRepository() != null)
			{
				if ( m_toolbarActions == null )
				{
					m_toolbarActions = new ArrayList(1);
				}
				return m_toolbarActions;
			}
		}
		return null;
	}
	
	/** 
	 * This node is always a leaf.
	 */ 
	public boolean isLeaf() {
		return true;
	}

	/**
	 * @see com.ralnoro.console.plugins.NodeInterface#getAllowsChildren
	 */
	public boolean getAllowsChildren() {
		return false;
	}
	
	/**
	 * Remove this node from the tree hierarchy.
	 * 
	 * @see com.ralnoro.console.plugins.NodeInterface#removeFromParent
	 */
	public void removeFromParent() {
		// The index is read before removal because the change event (type 0) reports the child's
		// former position. Nothing happens when there is no parent or this node is not listed in
		// it.
		NodeInterface parent = (NodeInterface) getParent();
		if (parent == null) { return; }
		
		int index = parent.getIndex(this);
		if (index == -1) { return; }
		parent.remove(this);
		setParent(null);
		try {
			Workspace.getMdFactory().getStore().removeMdStoreListener(this);
		} catch (Exception ex) {
			Workspace.getDefaultLogger().error("", ex);
		}
		
		List childList = new ArrayList(1);
		IntObjPair ioPair = new IntObjPair(index, this);
		childList.add(ioPair);
		getPlugin().firePluginChange(0, parent, childList);
	}
	
	/**
	 * Fires a plugin change event to notify any listeners that this
	 * node has been changed in some manner.
	 */
	protected void fireNodeChangeEvent(int evtType) {
		// A node with no parent, or one not found in its parent, fires nothing.
		NodeInterface parent = (NodeInterface) getParent();
		if (parent == null) { return; }
		
		int index = parent.getIndex(this);
		if (index == -1) { return; }
		
		List childList = new ArrayList(1);
		IntObjPair ioPair = new IntObjPair(index, this);
		childList.add(ioPair);
		getPlugin().firePluginChange(evtType, parent, childList);
	}

	int i = 0;
	
	public void MdObjectsAdded(MdEvent e, List items) 
	{
	
	}
	
	public void MdObjectsRemoved(MdEvent e, List items) 
	{
	
	}
	
	public void MdObjectsModified(MdEvent e, List items) 
	{
		try
		{
			// Only modifications from the factory's main store are handled. Items are compared as
			// FQID strings; on the first match the object is re-read from that store and event
			// type 2 is fired.
			if (e.getSource() == Workspace.getMdFactory().getStore())
			{
				if (m_metaobj != null)
				{
					for (int i=0; i<items.size(); i++)
					{
						String fqid = (String)items.get(i);
						if (fqid.compareTo(m_metaobj.getFQID()) == 0)
						{
							setMetadataObject((CMetadata)Workspace.getMdFactory().getStore().getObject(fqid));
							fireNodeChangeEvent(2);
							return;
						}
					}
				}
			}
		}
		catch (RemoteException ex)
		{
			Workspace.handleRemoteException(ex);
		}
	}
}
