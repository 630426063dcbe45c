package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.metadata.remote.AccessControlTemplate;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

import javax.swing.Icon;

/**
 * Represents a metadata access control template object in a tree of
 * objects.
 */
public class ACTNode extends AbstractMetadataNode
{
   private static final long serialVersionUID = 1L;

   private static WAdminResource bundle = new WAdminResource( ACTNode.class );

   /**
    * ACTNode constructor.
    *
    * @param act
    *           the metadata access control template object
    */
   public ACTNode( AccessControlTemplate act )
   {
      super( act );

      try
      {
         // The use is checked for null before it is compared.
         Icon nodeIcon;

         // Templates that secure the repository get their own icon; others
         // use the icon for the type.
         if ( (act.getUse() != null) && (act.getUse().compareTo("REPOS") == 0) )
         {
            nodeIcon = bundle.getImageIcon("AccessControlTemplate.SecuresActiveRepos.image");
         }
         else
         {
            nodeIcon = Resources.getImageIcon( "AccessControlTemplate", 16 );
         }

         // The same icon serves the collapsed and expanded states.
         setIcon(nodeIcon);

         setExpandedIcon(nodeIcon);

      }
      catch (RemoteException e)
      {
    	  // After a remote failure no icon is set, so getIcon and getExpandedIcon return null.
    	  Workspace.handleRemoteException(e);
      }

   }

   /**
    * Gets the fully-qualified ID of the template.
    *
    * @return the fully-qualified ID
    */
   public String getFQID()
   {
	  try
	  {
        return ((Root)getUserObject()).getFQID();
	  } catch (RemoteException e)
	  {
		Workspace.handleRemoteException(e);
	  }
	  // Returned when the FQID can't be read.
	  return "";
   }
   
   
   /**
    * The ACT node never has children so the method can be left empty.
    */
   protected void _populateNode()
   {
   }
   
   
}
