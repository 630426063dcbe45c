package com.ralnoro.plugins.common.visuals;

import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.plugins.common.util.UMMetadataWrapper;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.WAdminResource;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/**
 * The <code>ApplicationRootNode</code> is the root folder node of a
 * repository and contains a node for each application that has actions.
 *
 *
 */
public class ApplicationRootNode extends AbstractMetadataObjectNode {

   private static final long serialVersionUID = 1L;

   private static WAdminResource bundle = new WAdminResource(ApplicationRootNode.class);

   /**
    * Creates an ApplicationRootNode.
    * @param repositoryID - The unique id of the repository
    * @param store
    */
   public ApplicationRootNode(String repositoryID, MdStore store) {
      // The base constructor sets m_store and the repository id before it calls _populateNode,
      // which reads both.
      super(repositoryID, store);
      setExpandedIcon(Resources.getImageIcon("Folder", 16));
      setIcon(Resources.getImageIcon("Folder", 16));
   }

   /**
    * Adds a child node for each application software component
    * that has at least one child.
    */
   protected void _populateNode() {
      // Looks up SoftwareComponent objects using the simple template from this class's bundle. A
      // null or empty result leaves the root without children.
      List softComponents = UMMetadataWrapper.retrieveFromAllRepositories(m_store, "SoftwareComponent",
            bundle.getString("SoftwareComponent.Template.Simple.notrans"),
            "", getRepositoryFQID(), false);
      if (softComponents != null && softComponents.size() > 0)
      {
         Iterator scIter = softComponents.iterator();
         while (scIter.hasNext())
         {
            SoftwareComponent currItem = (SoftwareComponent) scIter.next();
            try {
               // The public type is compared without regard to case.
               if (currItem.getPublicType().equalsIgnoreCase("Application"))
               {
                  ApplicationNode node = new ApplicationNode(currItem);

                  // Applications with no actions and no subtrees are not shown.
                  if (node.getChildCount() > 0) {
                      add(node);
                  }
               }
            }
             catch (RemoteException e) {
                 // A component whose type cannot be read is skipped, and the loop carries on with
                 // the rest.
                 e.printStackTrace();
             }
         }

      }
      // The base class ignores this flag.
      setPopulated(true);
   }

   /**
    * Get the label that will appear in the TreeSelectorPanel.
    *
    * @return A label appearing in the left panel tree.
    */
   public String getDisplayName() {
       return bundle.getString("AppiicationRootNode.Name.txt");
   }

    public void refresh() {
        // Existing children are removed first so that repopulating does not add duplicates.
        removeAllChildren();
        _populateNode();
    }

}
