/*
 * Creates a new user on request. onNewPerson reads the FQID of the console's default repository
 * and stops with a warning if FindIdentitiesPanel reports that users cannot be created. Otherwise
 * it builds a Person in a fresh object store, sets its default values and opens a
 * PersonPropertiesDialog in new mode to edit it. A RemoteException at any step goes to
 * Workspace.handleRemoteException and ends the attempt.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.plugins.common.search.FindIdentitiesPanel;
import com.ralnoro.plugins.common.visuals.PersonPropertiesDialog;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class PersonNewAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
     protected static WAdminResource bundle = new WAdminResource(PersonNewAction.class);  
     protected ConsoleInterface m_console;
   
     public PersonNewAction(ConsoleInterface console) {
        m_console = console; 
        // The 16-pixel User image is passed through Util.getNewIcon before it becomes the action's
        // icon, next to a localized name and short description.
        Icon icon = Resources.getImageIcon("User", 16);
        MnemonicModel.setActionTextAndMnemonic(this,
            bundle.getString("PersonNewAction.Name.txt"),
            bundle.getString("PersonNewAction.ShortDescription.txt"),
            Util.getNewIcon(icon));
     }

     public void onNewPerson() {
        
        try {
            String FQID = m_console.getDefaultRepository().getFQID();
            
            // The check runs before any object store or Person is created, so a refusal leaves
            // nothing behind.
            if( !FindIdentitiesPanel.canCreateUsers())
            {
              String msg = bundle.getString("PersonNewAction.NonUserCreation.Warning.txt");
              MessageUtil.displayMessage( msg );
              return;   
            }
            
            // The repository id is the FQID without its first nine characters. A 25-character FQID
            // keeps characters 9 to 24, sixteen in all. An FQID shorter than nine characters makes
            // substring throw, and that exception is not caught here.
            int start = 9;
            int len = FQID.length();
            String reposid = FQID.substring(start, len);
            MdObjectStore objStore = Workspace.getMdFactory().createObjectStore();
            Person newPerson = (Person)Workspace.getMdFactory().createComplexMetadataObject(objStore,
                null, bundle.getString("PersonNewAction.DefaultName.txt" ), "Person",
                reposid, null);
            newPerson.setPublicType("User");
            newPerson.setUsageVersion(1000000.0);
            PersonPropertiesDialog dlg =
                new PersonPropertiesDialog(Workspace.getWorkspace(), PersonPropertiesDialog.MODE_NEW,
                bundle.formatString("Common.Properties.fmt.txt", newPerson.getName()), newPerson);
            dlg.setSize(450, 405);
            dlg.setVisible(true);
        } catch (RemoteException e) {
            Workspace.handleRemoteException(e);
            return;
        }
     }

    public void actionPerformed(ActionEvent event) {
        onNewPerson();
    } 
}
