package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.visuals.TreeIconNode;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This is the abstract class for all nodes that are metadata objects.
 * It provides a common set of method operations. Subclasses implement
 * the populate method.
 */
public abstract class AbstractMetadataNode extends DefaultMutableTreeNode
      implements TreeIconNode
{

   protected final static WAdminResource bundle = new WAdminResource( AbstractMetadataNode.class );
   protected Icon							m_icon;
   protected Icon							m_expandedIcon;

   private static final long serialVersionUID = 1L;

   /**
    * Stays null when the node has no metadata object or the store can't be read.
    */
   protected MdStore m_store;

   public AbstractMetadataNode()
   {
   }

   /**
    * Creates a node for the metadata object and remembers its object store.
    */
   public AbstractMetadataNode( Root metaobj )
   {
      // A null object leaves the user object unset, so getMetadataObject returns null.
      if ( metaobj != null )
      {
         setUserObject(metaobj);
         try
         {
            m_store = metaobj.getObjectStore();
         } catch (RemoteException e)
         {
        	 Workspace.handleRemoteException(e);
         }
      }
   }
   
   
   /**
    * Get the associated metadata object.
    * 
    * @return the CMetadata object
    */
   public Root getMetadataObject()
   {
      // Throws ClassCastException if the user object was set to something other than a Root.
      return (Root)getUserObject();
   }


   /**
    * Gets a value that tells if the node will allow children.
    * @return always true
    */
   public boolean getAllowsChildren()
   {
      // Every node may have children, even one that currently has none.
      return true;
   }


   /** 
    * Determines if the node has any children.
    *
    * @return true if there are no children
    */
   public boolean isLeaf()
   {
      // Leaf status depends only on the current child count, so a node with no children added
      // shows as a leaf.
      return getChildCount() == 0;
   }


   /** 
    * Populates the children of this node.
    */
   abstract protected void _populateNode();


   /**
    * Returns the node icon for the specified icon size.
    * 
    * @param   size
    *                The size of the icon.
    * @return <code>Icon</code> containing the node icon or null if it doesn't exist.
    */
   public Icon getIcon(int size)
   {
      // The size is ignored; the same icon is returned at every size.
      return m_icon;
   }


   /**
    * Sets the node icon idle state.
    */
   public void setIcon( Icon icon )
   {
      m_icon = icon;
   }


   /**
    * Sets the expanded state icon.
    */
   public void setExpandedIcon( Icon icon )
   {
      m_expandedIcon = icon;
   }


   /**
    * Retieves the display name that the tree location should use when 
    * displaying this object. For this node, the display name is the
    * object name.
    * 
    * @return the display name for the specific node
    */
   public String getDisplayName()
   {
      if ( getMetadataObject() != null ) {
         try
         {
            return getMetadataObject().getName();
         } catch (RemoteException e)
         {
        	 Workspace.handleRemoteException(e);
         }
      }
      
      return "";
   }

   /* (non-Javadoc)
    * @see com.ralnoro.workspace.IdeTreeNode#getToolTipText()
    */
   public String getToolTipText()
   {
      // Without a metadata object the tooltip is empty.
      if (getMetadataObject() == null)
         return "";
      try
      {
         return "Type="+getMetadataObject().getCMetadataType()+
                "  Object ID="+getMetadataObject().getFQID();
      } catch (RemoteException e)
      {
         Workspace.handleRemoteException(e);
      }
      
      return "";
   }

   public void setPopulated(boolean populated) {
       

   }

   public Icon getExpandedIcon(int size) {
       // The size is ignored, as in getIcon.
       return m_expandedIcon;
   }

}
