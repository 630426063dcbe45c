/*
 * Creates a new role. onNewRole builds an IdentityGroup in a fresh object store within the
 * console's default repository and gives it group type ROLE, public type Role and a usage version.
 * It then opens a resizable RolePropertiesDialog in new mode to edit the group. No permission
 * check runs before creation. A RemoteException goes to Workspace.handleRemoteException.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.plugins.common.visuals.GroupPropertiesDialog;
import com.ralnoro.plugins.common.visuals.RolePropertiesDialog;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class RoleNewAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
        private static WAdminResource bundle = new WAdminResource(RoleNewAction.class);  
        protected ConsoleInterface m_console; 
     
        public RoleNewAction(ConsoleInterface console) {
            m_console = console; 
    	    // The 16-pixel UsersRole image is passed through Util.getNewIcon to form the action's
    	    // icon.
    	    Icon icon = Resources.getImageIcon("UsersRole", 16);
            MnemonicModel.setActionTextAndMnemonic(this,
            bundle.getString("RoleNewAction.Name.txt"),
            bundle.getString("RoleNewAction.ShortDescription.txt"),
            Util.getNewIcon(icon));
        }

        public void onNewRole() {
            RolePropertiesDialog dlg = null;
            try {
               String FQID = m_console.getDefaultRepository().getFQID();
               // The repository id is the FQID without its first nine characters, so a
               // 20-character FQID gives an 11-character id. A shorter FQID makes substring throw
               // an exception that is not caught here.
               int start = 9;
               int len = FQID.length();
               String reposid = FQID.substring(start, len);

               MdObjectStore objStore = Workspace.getMdFactory().createObjectStore();
               IdentityGroup newGroup = (IdentityGroup)Workspace.getMdFactory().createComplexMetadataObject(
                                        objStore, null, bundle.getString("RoleNewAction.DefaultName.txt" ), "IdentityGroup",
                                        reposid, null);
                                    
               //setting the Group Type for the IdentityGroup.
               newGroup.setGroupType("ROLE");
               // The types and usage version are set before the dialog is built, so the dialog
               // gets a group already marked as a role.
               newGroup.setPublicType("Role");
               newGroup.setUsageVersion(1000000.0);

               dlg = new RolePropertiesDialog(Workspace.getWorkspace(),
                                        GroupPropertiesDialog.MODE_NEW, newGroup);
               // The title is formatted from the group's default name and set after the dialog is
               // constructed.
               dlg.setTitle(bundle.formatString("Common.Properties.fmt.txt", newGroup.getName()));
               dlg.setResizable(true);
               dlg.setVisible(true);
            } catch (RemoteException e) {
                Workspace.handleRemoteException(e);
                return;
            }
        }

        public void actionPerformed(ActionEvent event) {
             onNewRole();
        } 
}
