/*
 * Tree node that wraps a metadata object as its user object and builds its children from the
 * inheritance associations `InheritanceRules` lists for the object's runtime class. One
 * `AssociationNode` is made per association name and cached. In association mode those nodes are
 * the children; otherwise their object nodes are added directly, removing one level from the tree.
 * `showAssociation` rearranges the children from the cache without asking for the association
 * names again. The node also chooses its icon and display name, with a special case for one kind
 * of root folder matched against the Foundation repository.
 */
package com.ralnoro.console.plugins.inheritance.visuals;

import com.ralnoro.console.plugins.inheritance.InheritanceIconNode;
import com.ralnoro.console.plugins.inheritance.InheritanceRules;
import com.ralnoro.console.plugins.inheritance.images.MetadataIcon;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class MetadataObjectNode extends DefaultMutableTreeNode implements InheritanceIconNode
{
  // Localizable resource bundle wrapper
  protected static final WAdminResource bundle = new WAdminResource(MetadataObjectNode.class);
  
  private Icon m_icon;
  private boolean m_showAssociation;
  /**
   * One entry per association name, in the order `InheritanceRules` returns them; these are reused
   * on each toggle.
   */
  private AssociationNode[] m_associationsArray;
  private static final long serialVersionUID = 1L;
  /**
   * True only for a "RootFolder" object with the given class identifier whose ID prefix matches
   * the Foundation repository's. It switches both the icon and the display name.
   */
  private boolean m_isSASFoldersNode = false;
  /**
   * Set once the children are built, so `populateNode` runs its body at most once.
   */
  private boolean m_populated;
      
  public MetadataObjectNode(Root metaobj, boolean showAssociationNode)
  {
    super();
    setUserObject(metaobj);
    m_showAssociation = showAssociationNode;
    if (metaobj instanceof SoftwareComponent)
    {
      SoftwareComponent softComp = (SoftwareComponent) metaobj;
      try
      {
        if (softComp.getPublicType().equalsIgnoreCase("RootFolder") 
          && softComp.getClassIdentifier().equalsIgnoreCase("E5F27790-2149-11D6-8828-AA0004006D06"))
        {
          String foundationFQID = getFoundationRepositoryFQID();
          // Compares the Foundation FQID from index 9 on with the first 8 characters of this
          // object's FQID. For example, "A0000001.A5ABCDEF" gives "A5ABCDEF", which matches an
          // object FQID "A5ABCDEF.XY000001".
          if (foundationFQID.length() >= 9
            && foundationFQID.substring(9).equalsIgnoreCase(softComp.getFQID().substring(0, 8)))
            m_isSASFoldersNode = true;
        }
      }
      catch (RemoteException e)
      {
        // A remote failure leaves the flag false, so the normal metadata icon is used.
        e.printStackTrace();
      }
    }
    
    if(m_isSASFoldersNode)
      m_icon = Resources.getImageIcon("SASFolders", 16);
    else
      m_icon = MetadataIcon.getIcon(metaobj, 16);
    
    // Children are built eagerly at construction, not when the node is first expanded.
    populateNode();
  }

  public Root getMetadataObject()
  {
    return (Root)getUserObject();
  }
  
  public boolean getAllowsChildren() 
  { 
    return true; 
  }

  /**
   * Never a leaf, so the tree draws an expand handle even for an object with no inheritance
   * associations.
   */
  public boolean isLeaf()
  {
    return false;
  }  

  public void populateNode()
  {
    if (m_populated)
      return;
    // The association names depend on the object's runtime class, not on its declared type.
    String[] associationNames = InheritanceRules.getInheritanceAssociationNames(getMetadataObject().getClass());
    m_associationsArray =  new AssociationNode[associationNames.length];

    for (int i= 0; i< associationNames.length; i++)
    {
      AssociationNode node = new AssociationNode( getMetadataObject(), associationNames[i], m_showAssociation);
      m_associationsArray[i] = node;
      if (m_showAssociation)
      {
        add( node );
      }
      else
      {
        // Flattened mode: each association's objects become direct children of this node.
        MetadataObjectNode[] nodes = node.getObjectNodes();
        for(int j =0; j< nodes.length; j++)
          add(nodes[j]);
      }
    }
    m_populated = true;
  }

  /**
   * Sets the mode and rebuilds the children from the cached association nodes, passing the mode to
   * each. An unpopulated node is simply populated in the new mode. Callers must fire a tree
   * structure change afterwards, as the tab's listener does.
   */
  public void showAssociation(boolean showAssociation)
  {
    m_showAssociation = showAssociation;
    if (!m_populated)
    {
      populateNode();
      return;
    }
    removeAllChildren();
    for (int i= 0; i< m_associationsArray.length; i++)
    {
      m_associationsArray[i].showAssociation(m_showAssociation);
      if (m_showAssociation)
      {
       add( m_associationsArray[i] );
      }
      else
      {
        MetadataObjectNode[] nodes = m_associationsArray[i].getObjectNodes();
        for(int j =0; j< nodes.length; j++)
          add(nodes[j]);
      }     
    }
  }

  public Icon getIcon(int iconSize)
  {
    return m_icon;
  }

  public String getDisplayName()
  {
    try
    {
      // Precedence: the bundle's folder name for the special root folder, then an `Identity`'s
      // non-empty display name or else its name, otherwise the object's name. A remote failure
      // yields an empty string.
      if (m_isSASFoldersNode)
        return bundle.getString("MetadataObjectNode.RootFolder.Name.txt");
      if (getMetadataObject() != null && getMetadataObject() instanceof Identity)
      {
        Identity id = (Identity) getMetadataObject();
        return id.getDisplayName() != null && id.getDisplayName().length()!=0 ? id.getDisplayName() : id.getName();
      }
      return getMetadataObject().getName();
    }
    catch (RemoteException e)
    {
      return "";
    }
  }
  
  public String getToolTipText()
  {
    try
    {
      // For example: "Type=Person  Object ID=A5ABCDEF.XY000001"; an empty string on remote
      // failure.
      return "Type=" + getMetadataObject().getCMetadataType() + "  Object ID=" + getMetadataObject().getFQID();
    }
    catch (RemoteException e)
    {
      return "";
    }    
  }

  /**
   * Finds the Foundation repository.
   * 
   * @return the fully qualified id of the Foundation repository, or an empty string if none is found.
   */
  public static String getFoundationRepositoryFQID()
  {
    // Returns the FQID of the first repository whose type matches "Foundation" regardless of case.
    // Any exception is shown to the user through `MessageUtil`, and the result is then "".
    try
    {
      Repository[] reposArray = Repository.getRepositories(Workspace.getWorkspace().getCMRHandle());
      for (int i = 0; i < reposArray.length; i++)
      {
        if (reposArray[i].getType().equalsIgnoreCase("Foundation"))
        {
          return reposArray[i].getFQID();
        }
      }
      return "";
    }
    catch (Exception e)
    {
      MessageUtil.displayMessage(e.getMessage());
    }
    return "";
  }
}
