package com.ralnoro.plugins.common;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * MetadataDeleteAction comprises the lower level of implementation for
 * deleting metadata objects. This class can be instantiated with a single
 * metadata object to modify a target JMenuItem or JButton for deleting that
 * object.    
 *
 */
public class MetadataDeleteAction extends AbstractAction
{
   private static final long serialVersionUID = 1L;
	
   private static WAdminResource bundle = new WAdminResource(MetadataDeleteAction.class);
   
   protected CMetadata m_metaobj = null;
   /**
    * Key under which the localized confirmation title is stored as an action property;
    * onDeleteMetaObj reads it back with getValue.
    */
   public final String CONFIRMATION_TITLE = new String("ConfirmationTitle");


    /**
     * Constructor.
     * @param metaobj    CMetadata object to be deleted.
     */
    public MetadataDeleteAction(CMetadata metaobj)    {
      super();
      // Sets the menu text, mnemonic and icon; no short description is given.
      MnemonicModel.setActionTextAndMnemonic(this,
                    bundle.getString("Common.DeleteAction.Name.txt"),
					null,
                    bundle.getImageIcon("Common.DeleteAction.Icon.image"));
      // Localize the text on the confirmation.
      setConfirmationTitle(
        bundle.getString("Common.DeleteAction.ConfirmationTitle.txt"));
      m_metaobj = metaobj;
    }


    /**
     * onDeleteMetaObj method handles the event caused by selecting the delete 
     * menu item: it asks for confirmation and then deletes the object.
     */
    public void onDeleteMetaObj() {
        int execution = JOptionPane.YES_OPTION;
        // Starts empty so that if getName fails remotely, the exception is reported and the dialog
        // still opens with an empty prompt.
        String strMsg = "";
        try {
            strMsg = bundle.formatString(
                "MetadataDeleteAction.ConfirmationPrompt.fmt.txt",
                  m_metaobj.getName());
        } 
        catch (RemoteException e) {
            Workspace.handleRemoteException(e);
        }
        execution = JOptionPane.showConfirmDialog(Workspace.getWorkspace(), 
           strMsg,
           (String)getValue(CONFIRMATION_TITLE),
           JOptionPane.YES_NO_OPTION,
           JOptionPane.QUESTION_MESSAGE);
        // Only an explicit Yes deletes; No or closing the dialog leaves the object alone.
        if (execution == JOptionPane.YES_OPTION) {
            try {
                Workspace.getMdFactory().deleteMetadataObject(m_metaobj);
            } catch (MdException exc) {
                // Metadata errors are shown to the user with the "Deleting" context, while remote
                // errors are only logged.
                MessageUtil.displayMetadataExceptionMessage(exc,
			                                                     "Deleting");
            } catch (RemoteException re) {
                Workspace.getDefaultLogger().error("", re);
            }
        }
    }

    public void setName(String name) {
      putValue(Action.NAME, name);
    }
    
    public void setIcon(Icon icon) {
      putValue( Action.SMALL_ICON, icon);
    }

    public void setMneumonic(String mneumonic) {
      if (mneumonic != null) {
       // Only the first character becomes the mnemonic. A null argument keeps the current
       // mnemonic, and an empty string throws StringIndexOutOfBoundsException.
       putValue(Action.MNEMONIC_KEY, new Integer(mneumonic.charAt(0)));
      }
    }
    
    public void setConfirmationTitle(String title) {
    	putValue(CONFIRMATION_TITLE, title);
    }
    
    public void actionPerformed (ActionEvent event) {
        onDeleteMetaObj();
    }
}
