package com.ralnoro.console.plugins.authmgr.model;

import com.ralnoro.console.plugins.authmgr.visuals.PermissionChangeHandler;
import com.ralnoro.metadata.remote.Root;

import java.util.Map;

/**
 * The permissions information under the Rights node displays in a table with
 * names and boolean checkboxes of the granted and denied roles and actions. This
 * model drives that permissions table for the folder side bar for role and 
 * action.
 */
public class RoleActionPermissionsTableModel   extends ISecAdminPermissionsTableModel {

   private static final long serialVersionUID = 1L;

   /**
    * Constructor.
    * @param permissonNameArray
    * @param resource
    * @param authorizationsInfoMap
    * @param handler
    */
   public RoleActionPermissionsTableModel(String []permissonNameArray, 
									      Root resource,
									      Map authorizationsInfoMap, 
									      PermissionChangeHandler handler)
   {
	   // All state lives in the superclass; this class only narrows the column count.
	   super( permissonNameArray, resource, authorizationsInfoMap, handler );
   }
   

   /* (non-Javadoc)
    * @see com.ralnoro.console.plugins.authmgr.model.PermissionsTableModel#getColumnCount()
    */
   public int getColumnCount()
   {
      // A table asks only for columns 0 and 1, so no column at index 2 or above is displayed.
      return 2;
   }
   
   
}
