package com.ralnoro.console.plugins.authmgr.util;

import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.plugins.common.model.ACIdentityDataItem;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that compare identity data items by permission condition and explicit
 * permissions.
 */
public class SecurityUtil {

	
	/**
	 * Partitions the passed in list of identity data items into groups corresponding to
	 * identical permissions.  Only the items with at least one explicit permission are 
	 * included.
	 * 
	 * @param       acIdentityDataItems  list of ACIdentityDataItem instances
	 * @return      List of list of ACIdentityDataItem instances with identical permissions.
	 */
	public static List groupACIDIsbyExplicitPerms(List acIdentityDataItems) {
		
		// Sized to the input, which covers the worst case of one group per item.
		ArrayList groupList = new ArrayList(acIdentityDataItems.size());
		for (int i = 0; i < acIdentityDataItems.size(); i++) {
			
			boolean itemGrouped = false;
			ACIdentityDataItem currItem = (ACIdentityDataItem)acIdentityDataItems.get(i);
			
			// Skip this item if it does not have explicit permissions.
			if ( currItem.getExplicitAcePerms().size() >= 1 ) {
				
				// Each group is represented by its first member. An item joins the first group
				// whose first member matches, so groups and their members keep the input order.
				for ( int j = 0; j < groupList.size(); j++ ) {
					
					ACIdentityDataItem testItem = 
						(ACIdentityDataItem)((ArrayList)groupList.get(j)).get(0);
					
					if ( permsequal(currItem, testItem) ) {
						
						itemGrouped = true;
						((ArrayList)groupList.get(j)).add(currItem);
						
						break;
					}
					
				}
				
				// if item was not grouped, add a new group
				if (!itemGrouped) {
					
					ArrayList newGroup = new ArrayList();
					newGroup.add(currItem);
					groupList.add(newGroup);
				}
					
			}
			
		}
		// Empty input, or input where no item has explicit permissions, gives an empty list.
		return groupList;
	}

	
    /**
     * Determines if two ACIdentityDataItem instances have same contents.
     * 
     * @param       item1 first ACIdentityDataItem instance in comparison
     * @param       item2 second ACIdentityDataItem instance in comparison
     * @return      true if they have same contents and false otherwise
     */
    public static boolean permsequal(ACIdentityDataItem item1, ACIdentityDataItem item2) {
    	
    	// If only one of them has a PermissionCondition, they differ
    	if ( item1.getPermissionCondition() != null && item2.getPermissionCondition() == null   ||
    		 item1.getPermissionCondition() == null && item2.getPermissionCondition() != null ) {
    		
    		return false;
    	}
    	
    	// If both have a permissionCondition, then they must be equal
    	if ( item1.getPermissionCondition() != null && item2.getPermissionCondition() != null &&
    		 item1.getPermissionCondition().equals(item2.getPermissionCondition()       ) == false ) {
    		
    		return false;
    	} 
    
    	// Reached only when both conditions are null or both are equal.
    	List perms1 = item1.getExplicitAcePerms();
    	List perms2 = item2.getExplicitAcePerms();
    	
    	// Order does not matter: with equal sizes, each entry of perms1 need only appear somewhere
    	// in perms2.
    	if ( perms1.size() != perms2.size() ) return false; // different number of perms
    	
    	for ( int i = 0; i < perms1.size(); i++) {
    		
    		com.ralnoro.metadata.remote.Permission perm2find = 
    			(com.ralnoro.metadata.remote.Permission)perms1.get(i);
    		
    		if ( listContainsPerm(perms2, perm2find) == false) {
    			
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    
    /**
     * Determines if a permission is in a collection of permissions.  The fully
     * qualified IDs are used to make the comparison.
     * 
     * @param       permset collection of metadata Permission instances
     * @param       perm2find Permission instance to find in the collection
     * @return      true if perm2find is in permset; false otherwise
     */
    public static boolean listContainsPerm(List permset,
                                           com.ralnoro.metadata.remote.Permission perm2find) {
    	
    	for (int i = 0; i < permset.size(); i++) {
    		
    		com.ralnoro.metadata.remote.Permission testPerm = 
    								(com.ralnoro.metadata.remote.Permission)permset.get(i);
    		try {
    			// Matches by FQID string, not by object identity.
    			if ( perm2find.getFQID().compareTo(testPerm.getFQID()) != 0) continue;
    			return true; // fqids are equal, must be the same object
    		}
    		catch ( RemoteException re ) { 
    			// A permission whose FQID can't be read counts as no match, and the search goes
    			// on.
    			Workspace.handleRemoteException(re);
    		}
    	}
    	
    	// An empty permset always gives false.
    	return false;
    }

}
