/*
 * Presents an IdentityGroup metadata object to the admin UI. It picks an icon by group type,
 * fetches the display name on demand, offers a delete action in the context menu, builds the
 * property tabs and deletes the object. It works on the fields inherited from UMMetadataWrapper:
 * m_metaobj for reads and deletion, m_editableMdObj and m_propertyTabs for the tab list. Role
 * groups ("ROLE", compared ignoring case) get role-specific tabs in the property dialog, and all
 * other groups get membership, member and login tabs.
 */
package com.ralnoro.plugins.common.util;

import com.ralnoro.console.plugins.authmgr.visuals.MdAuthorizationTabFactory;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.MetadataDeleteAction;
import com.ralnoro.plugins.common.visuals.DefiningRolesEditorTab;
import com.ralnoro.plugins.common.visuals.GrantedRoleActionsTab;
import com.ralnoro.plugins.common.visuals.GroupEnrollmentEditorTab;
import com.ralnoro.plugins.common.visuals.GroupGeneralPropertyTab;
import com.ralnoro.plugins.common.visuals.IdGroupMembershipEditorTab;
import com.ralnoro.plugins.common.visuals.IdentityLoginEditorTab;
import com.ralnoro.plugins.common.visuals.RoleMemberEnrollmentEditorTab;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class UMGroupWrapper extends UMMetadataWrapper {
    private static WAdminResource bundle = new WAdminResource(UMGroupWrapper.class);

    private static Icon roleGroupIcon = Resources.getImageIcon("UsersRole", 16);

    private static Icon groupIcon = Resources.getImageIcon("UserGroup", 16);

    /**
     * Constructs a UMGroupWrapper with the given metadata object.
     * @param obj metadata object
     */
    public UMGroupWrapper(IdentityGroup obj) {
        super(obj);
    }

    /**
     * Returns the "UsersRole" icon for role groups and the "UserGroup" icon
     * for all other groups.
     * @return the icon for this group.
     */
    public Icon getIcon(int size) {
        // The size argument plays no part in the choice: both icons are loaded once at size 16.
        // The null check is there because getGroupType's result is returned as it is.
        if (this.getType() != null && this.getType().equalsIgnoreCase("ROLE")) {
            return roleGroupIcon;
        } else {
            return groupIcon;
        }
    }

    
    /**
     * Returns the displayName of the group. Returns an empty string if there
     * is no displayName property defined for the group metadata object.
     * @return the displayName of the group.
     */
	public String getDisplayName() {
		IdentityGroup group = (IdentityGroup) m_metaobj;

		try {
			// The name is fetched only when the cached object lacks it. The fetched object
			// replaces m_metaobj, so later calls on this wrapper see the refreshed copy.
			if (group.getDisplayName() == null) {
				List simpleAttribs = new ArrayList(1);
				simpleAttribs.add("DisplayName");
				m_metaobj = (Root) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(m_metaobj, simpleAttribs, null, "", 256);
				group = (IdentityGroup) m_metaobj;
			}

			// A name that is null or only whitespace is returned as an empty string, so callers
			// never get null here.
			if (group.getDisplayName() != null && group.getDisplayName().trim().length() != 0)
				return group.getDisplayName();
			else
				return "";
		} catch (MdException exc) {
			exc.printStackTrace();
		} catch (RemoteException re) {
			Workspace.getDefaultLogger().error("", re);
		}
		return "";
	}

    /**
     * Returns the type of this metadata object
     * @return the group type of the object, e.g. ROLE
     */
    public String getType() {
        if (m_metaobj != null) {
            try {
                return ((IdentityGroup) m_metaobj).getGroupType();
            } catch (RemoteException e) {
                Workspace.handleRemoteException(e);
                // A remote failure gives an empty string, so a caller testing for "ROLE" takes the
                // non-role branch.
                return "";
            }
        }
        return "";
    }

    /**
     * Returns the context menu actions for the group wrapper class:
     *      MetadataDeleteAction
     * @return the context menu action list
     */
    public List getContextMenuActions() {
        // A new list is built on each call and holds only the delete action, with its confirmation
        // title taken from the resource bundle.
        List contextMenuActionList = new ArrayList(1);

        MetadataDeleteAction dltAction = new MetadataDeleteAction(m_metaobj);
        dltAction.setConfirmationTitle(bundle.getString("GroupDeleteAction.ConfirmationTitle.txt"));
        contextMenuActionList.add(dltAction);

        return contextMenuActionList;
    }



	public static void buildPropertyView(WAPropertyDialog dlg, CMetadata group) {
		dlg.setMetadataObject(group);
		dlg.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
        IdentityGroup idGroup = (IdentityGroup) group;

        WAPropertyTab propTab = new GroupGeneralPropertyTab(idGroup, false);
        propTab.setHelpTopic(bundle.getString("UMGroupWrapper.PropertyTabs.GeneralTab.HelpTopic.txt.notrans"));
		propTab.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
        dlg.addTab(bundle.getString("Common.General.txt"), propTab);

        try {
            // A RemoteException from getGroupType or from any tab below jumps to the catch, so the
            // dialog can be left with only the General tab before the authorization tab is tried.
            if ("ROLE".equalsIgnoreCase(idGroup.getGroupType()) ) {
                propTab = new RoleMemberEnrollmentEditorTab(idGroup);
                dlg.addTab(propTab.getName(), propTab);

				GrantedRoleActionsTab actionsTab = new GrantedRoleActionsTab(idGroup);
                dlg.addTab(actionsTab.getName(), actionsTab);

				DefiningRolesEditorTab rolesTab = new DefiningRolesEditorTab(idGroup);
                try {
					// The defining-roles tab loads its data before it is shown so that its target
					// list model can be shared with the granted-actions tab. If the load fails,
					// both tabs are still added, just without that link.
					rolesTab.doDataExchange(false);
					actionsTab.setDefiningRolesListModel(rolesTab.getTargetListModel());
				} catch (MdException e) {
					e.printStackTrace();
				}
                dlg.addTab(rolesTab.getName(), rolesTab);
            } else {
                propTab = new IdGroupMembershipEditorTab((IdentityGroup) group);
                dlg.addTab(propTab.getName(), propTab);

                propTab = new GroupEnrollmentEditorTab((IdentityGroup) group);
				dlg.addTab(bundle.getString("Group.Property.Tab.Members.txt"), propTab);

                propTab = new IdentityLoginEditorTab((Identity)group);
                dlg.addTab(propTab.getName(), propTab);
            }
        } catch (RemoteException re) {
            Workspace.handleRemoteException(re);
        }

        //
        // Authorization tab
        //
        try {
			propTab = MdAuthorizationTabFactory.getAuthorizationTab((IdentityGroup)group);
			propTab.setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
            dlg.addTab(propTab.getName(), propTab);
        } catch (MdException e) {
            Workspace.getDefaultLogger().error(e.getMessage());
        } catch (RemoteException re) {
            Workspace.getDefaultLogger().error("",re);
        }
	}

    /**
     * Builds the property tabs. Used internally to create the property tabs
     * for group objects of IdentityGroup.
     */
	@Override
	protected void _buildPropertyTabs() {
		// Clearing first means that rebuilding replaces the tabs rather than adding a second set.
		m_propertyTabs.clear();

		// This list always gets the non-role tab set, whatever the group type, and each tab edits
		// m_editableMdObj rather than m_metaobj.
		WAPropertyTab proptab = new GroupGeneralPropertyTab((IdentityGroup) m_editableMdObj, false);
		proptab.setName(bundle.getString("Common.General.txt"));
		m_propertyTabs.add(proptab);

		proptab = new IdGroupMembershipEditorTab((IdentityGroup) m_editableMdObj);
		m_propertyTabs.add(proptab);

		proptab = new GroupEnrollmentEditorTab((IdentityGroup) m_editableMdObj);
		proptab.setName(bundle.getString("Group.Property.Tab.Members.txt"));
		m_propertyTabs.add(proptab);

		proptab = new IdentityLoginEditorTab((Identity) m_editableMdObj);
		proptab.setName(bundle.getString("Group.Property.Tab.Logins.txt"));
		m_propertyTabs.add(proptab);

		// If the authorization tab cannot be made, the list ends with the login tab and the error
		// is only logged.
		try {
			proptab = MdAuthorizationTabFactory.getAuthorizationTab((IdentityGroup) m_editableMdObj);
			proptab.setName(bundle.getString("Group.Property.Tab.Authorization.txt"));
			m_propertyTabs.add(proptab);
		} catch (MdException e) {
			Workspace.getDefaultLogger().error(e.getMessage());
		} catch (RemoteException re) {
			Workspace.getDefaultLogger().error("", re);
		}
	}



    @Override
    public void delete() {
        // The template names the group's Logins association and is passed to deleteMetadataObjects
        // together with the object's name, type and FQID.
        String strTemplate = "<TEMPLATES>" +
                             "<IdentityGroup><Logins/></IdentityGroup>" +
                             "</TEMPLATES>";
        try {
            Workspace.getMdFactory().deleteMetadataObjects(m_metaobj.getName(), m_metaobj.getCMetadataType(), m_metaobj.getFQID(), strTemplate);
        } catch (MdException exc) {
            // Metadata errors are shown to the user, while remote errors below are only logged.
            MessageUtil.displayMetadataExceptionMessage(exc, "Deleting");
            exc.printStackTrace();
        } catch (RemoteException re) {
            Workspace.getDefaultLogger().error("",re);
        }        
    }

}
