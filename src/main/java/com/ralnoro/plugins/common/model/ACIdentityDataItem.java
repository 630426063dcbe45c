package com.ralnoro.plugins.common.model;

import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.util.ChangeNotifyVector;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Row data for one identity in an access-control table. It holds the identity, the resource it is
 * shown against, and separate lists for explicit, folder ACT and inherited permissions, so each
 * source can be shown or written back on its own.
 */
public class ACIdentityDataItem {
    // The identity for this ACE or inherited identity ACE.
    private Identity m_identity = null;
    private Root m_resource;
    private String m_permissionCondition;
    
    // The list containing the ACT ACEs for this table item.
	private ArrayList m_actACEs = new ArrayList();
    
    // The group of explicit permissions that are grouped together
    // when building an ACE to write out to the metadata.
	private ChangeNotifyVector xpAcePerms = new ChangeNotifyVector();
	
	
	// The permissions inherited from the parent folder's ACT.
	private ArrayList ACTPerms = new ArrayList();
    
    // The permissions inherited from parent object's ACTs.
    private ArrayList inheritedPerms = new ArrayList();
    
    // Is this identity inherited?
    private boolean m_inheritedIdentity = false;
	
	/**
	 * The resource is fixed here and has no setter; only the identity and condition can change
	 * later.
	 */
	public ACIdentityDataItem(Root resource) {
		m_resource = resource;
	}
	
	/**
	 * @param iden The identity for this ACE.
	 */
	public void setIdentity(Identity iden) {
		m_identity = iden;
	}
	
	/**
	 * @return The identity for this ACE.
	 */
	public Identity getIdentity() {
		return m_identity;
	}
	
	/**
	 * @return The explicit permissions for this item in the table.
	 */
	public ChangeNotifyVector getExplicitAcePerms() {
		// Returns the live vector, not a copy, so callers edit this item's explicit permissions in
		// place.
		return xpAcePerms;
	}
	
	/**
	 * @return A list of ACT ACEs for this identity.
	 */
	public ArrayList getACTaces() {
		return m_actACEs;
	}
	
	/**
	 * @return Permissions defined for this identity at the folder
	 *         level.
	 */
	public ArrayList getACTPerms() {
		return ACTPerms;
	}
    
    /**
     * @return Permissions inherited from parent object's ACT.
     */
    public ArrayList getInheritedPerms() {
        return inheritedPerms;
    }

    public String toString() {
		// Return the name of the identity for display in the table
		try {
			// A row with no identity yet shows as an empty string instead of failing.
			return (this.getIdentity() != null ? this.getIdentity().getName() : "");
		}
		catch (RemoteException re) {
		    // A remote failure goes to the workspace handler and the row still gets a blank label.
		    Workspace.handleRemoteException(re);
		    return "";
        }
	}
    public void setInheritedIdentity(boolean bValue) {
        m_inheritedIdentity = bValue;
    }
    public boolean isInheritedIdentity() {
        return m_inheritedIdentity;
    }
    /**
     * @return Returns the permissionCondition.
     */
    public String getPermissionCondition() {
        return m_permissionCondition;
    }
    /**
     * @param permissionCondition The permissionCondition to set.
     */
    public void setPermissionCondition(String permissionCondition) {
        m_permissionCondition = permissionCondition;
    }
    /**
     * @return Returns the resource.
     */
    public Root getResource() {
        return m_resource;
    }
}
