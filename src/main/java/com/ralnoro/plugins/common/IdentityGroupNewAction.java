/*
 * Creates a new user group in the console's default repository and opens the group properties
 * dialog in new mode for it. The menu text, tooltip and mnemonic come from the bundle, and the
 * icon is the group icon marked as new. The console passed to the constructor supplies the
 * repository.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.plugins.common.visuals.GroupPropertiesDialog;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class IdentityGroupNewAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private static WAdminResource bundle = new WAdminResource(IdentityGroupNewAction.class);

    protected ConsoleInterface m_console;

    public IdentityGroupNewAction(ConsoleInterface console) {
        m_console = console;
        Icon icon = Resources.getImageIcon("UserGroup", 16);
        MnemonicModel.setActionTextAndMnemonic(this,
                bundle.getString("GroupNewAction.Name.txt"),
                bundle.getString("GroupNewAction.ShortDescription.txt"),
                Util.getNewIcon(icon));
    }

    public void onNewGroup() {
        try {
            String FQID = m_console.getDefaultRepository().getFQID();
            // Keeps everything after the first nine characters of the FQID. A 17-character FQID
            // leaves its last 8 characters as the id used to create the group.
            String reposid = FQID.substring(9, FQID.length());

            // Create an object store to allow interaction with this group.
            MdObjectStore objStore = Workspace.getMdFactory().createObjectStore();
            // The group is created in a new object store under the bundle's default name.
            IdentityGroup newGroup = (IdentityGroup) Workspace.getMdFactory().
                    createComplexMetadataObject(objStore, null,
                    bundle.getString("GroupNewAction.DefaultName.txt"),
                    "IdentityGroup",
                    reposid, null);
            // Marks the object as a user group and sets its usage version before the dialog sees
            // it.
            newGroup.setPublicType("UserGroup");
            newGroup.setUsageVersion(1000000);
            GroupPropertiesDialog dlg = new GroupPropertiesDialog(Workspace.getWorkspace(),
                    GroupPropertiesDialog.MODE_NEW, newGroup);
            // The title is formatted with the group's current name, which is the default name at
            // this point.
            dlg.setTitle(bundle.formatString("Common.Properties.fmt.txt", newGroup.getName()));
            dlg.setResizable(true);
            dlg.setVisible(true);
        } catch (RemoteException e) {
            // Remote failures from the repository lookup or from group creation go to the
            // workspace's handler.
            Workspace.handleRemoteException(e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        onNewGroup();
    }
}
