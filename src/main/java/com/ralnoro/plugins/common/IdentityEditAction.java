/*
 * Opens an edit dialog for one identity (a group, role or person) and tells registered listeners
 * when that dialog closes with anything other than return value 2. The action text, mnemonic,
 * tooltip and icon come from the resource bundle once per class, in the static initializer.
 * setIdentity must supply a non-null identity before the action runs. The identity is reloaded
 * into its own object store and the dialog edits that object. Listeners are kept in sets keyed by
 * property name, and the set that gets notified is the one stored under the identity's metadata
 * type name.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.plugins.common.visuals.GroupPropertiesDialog;
import com.ralnoro.plugins.common.visuals.PersonPropertiesDialog;
import com.ralnoro.plugins.common.visuals.RolePropertiesDialog;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public class IdentityEditAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private static WAdminResource RB = new WAdminResource(IdentityEditAction.class);
    private static String _actionName = "";
    private static int _actionMnemonic = 0;
    private static int _actionMnemonicIndex = -1;
    private static final String ACTION_SHORT_DESCRIPTION = RB.getString("IdentityEditAction.tooltip.txt");
    private static Icon _actionIcon = RB.getImageIcon("IdentityEditAction.Icon.image");

    private Identity _identity;
    /**
     * Maps a property name to a HashSet of listeners. The overloads without a name store under the
     * null key.
     */
    private Map _propertyChangeListeners = new HashMap(5);
    
    /**
     * Becomes true after the first dialog that closes with a return value other than 2, and is
     * never set back to false.
     */
    private boolean _dataChanged = false;

    // We need to extract out the mnemonic for the menu item and associate the
    // mnemonic with the menu item without displaying the '&' in the name.
    static {
        String actionName = RB.getString("IdentityEditAction.Name.txt");
        _actionName = Util.getLabelWithoutMnemonic(actionName);
        // Returns -1 when the bundle text has no mnemonic marker. In that case _actionMnemonic
        // stays 0, so the constructor adds no mnemonic keys.
        int index = Util.getDisplayedMnemonicIndex(actionName);
        if (index > -1) { // Mnemonic found
            _actionMnemonic = Util.getDisplayedMnemonic(actionName);
            _actionMnemonicIndex = Util.getDisplayedMnemonicIndex(actionName);
        }
    }

    public IdentityEditAction() {
        super(_actionName, _actionIcon);
        putValue(Action.SHORT_DESCRIPTION, ACTION_SHORT_DESCRIPTION);
        // The mnemonic keys are added only when the static block found a mnemonic, which leaves
        // _actionMnemonic non-zero.
        if (_actionMnemonic != 0) {
            putValue(Action.MNEMONIC_KEY, new Integer(_actionMnemonic));
            // Stores the position of the mnemonic character within the displayed name, alongside
            // the key code.
            putValue("MnemonicIndex", new Integer(_actionMnemonicIndex));
        }
    }

    /**
     * Fails with IllegalArgumentException on null through setIdentity, so an action built this way
     * always has an identity.
     */
    public IdentityEditAction(Identity identity) throws IllegalArgumentException {
        this();
        setIdentity(identity);
    }

    /**
     * The no-argument constructor leaves _identity null, and showPropertiedDialog then shows an
     * error message instead of a dialog.
     */
    public void setIdentity(Identity identity) throws IllegalArgumentException {
        if (identity != null)
            _identity = identity;
        else
            throw new IllegalArgumentException("Indentity can not be null");
    }

    public final void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        removePropertyChangeListener(null, propertyChangeListener);
    }

    /**
     * Does nothing when the listener is null or when no set exists yet for this name.
     */
    public final void removePropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
        if (propertyChangeListener != null) {
            Set set = (Set)_propertyChangeListeners.get(propertyName);
            if (set != null) {
                set.remove(propertyChangeListener);
            }
        }
    }

    public final void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        addPropertyChangeListener(null, propertyChangeListener);
    }

    /**
     * The first listener for a name creates that name's set. Because it is a set, registering the
     * same listener twice for one name keeps a single entry.
     */
    public final void addPropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
        if (propertyChangeListener != null) {
            try {
                Set set = (Set)_propertyChangeListeners.get(propertyName);
                if (set == null) {
                    set = new HashSet(5);
                    set.add(propertyChangeListener);
                    _propertyChangeListeners.put(propertyName, set);
                } else {
                    set.add(propertyChangeListener);
                }
            } catch (ClassCastException e) {
            	e.printStackTrace();
            }
        }
    }

    public void actionPerformed(ActionEvent actionEvent) {
        showPropertiedDialog();
    }

    private void showPropertiedDialog() {
    	try {
    		if (_identity == null) {
                MessageUtil.displayMessage(RB.getString("IdentityEditAction.anIdentityMustBeSpecified.ex.txt"), JOptionPane.ERROR_MESSAGE);
            } else {
    			String cMetadataType = _identity.getCMetadataType();

                MdObjectStore mdObjectStore = Workspace.getMdFactory().createObjectStore();
                // A new object is created in a fresh object store from the identity's name, type
                // and FQID, and getMetadataAllDepths then fills it. The dialog edits this object,
                // not _identity.
                CMetadata mutableIdentity = (CMetadata)Workspace.getMdFactory().createComplexMetadataObject(mdObjectStore, _identity.getName(), cMetadataType, _identity.getFQID());
                mutableIdentity = (CMetadata) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(mutableIdentity, null, null, "", 8);

    			WAPropertyDialog dialog = null;
                // Groups whose group type equals "Role" (ignoring case) get the role dialog, other
                // groups get the group dialog, and "Person" gets the person dialog.
                if ("IdentityGroup".equals(cMetadataType)) {
                	IdentityGroup group = (IdentityGroup)_identity;
                    if (group.getGroupType().equalsIgnoreCase("Role"))
                        dialog = new RolePropertiesDialog(Workspace.getWorkspace(),
                            GroupPropertiesDialog.MODE_EDIT,(IdentityGroup)mutableIdentity);
                    else
                        dialog = new GroupPropertiesDialog(Workspace.getWorkspace(),
                            GroupPropertiesDialog.MODE_EDIT, (IdentityGroup)mutableIdentity);
                } else if ("Person".equals(cMetadataType)) {
                    dialog = new PersonPropertiesDialog(Workspace.getWorkspace(),
                            PersonPropertiesDialog.MODE_EDIT, "", (Person)mutableIdentity);
                }

				// An empty or blank display name falls back to the identity's name for the title.
				String displayName = _identity.getDisplayName();
				if ((displayName == null) || (displayName.trim().length() == 0))
					displayName = _identity.getName();
				String strTitle = RB.formatString("IdentityEditAction.Title.fmt.txt", displayName);
                ((WAStandardDialog) dialog).setTitle(strTitle);
                ((WAStandardDialog) dialog).setSize(450, 405);
                ((WAStandardDialog) dialog).setVisible(true);
                if (((WAStandardDialog) dialog).getReturnValue() != 2) {
                    //with cancel exit the dialog is false
                	//with OK exit the dialog is true;
                	_dataChanged = true;
                	//fire off the value
                    Set set = (Set)_propertyChangeListeners.get(cMetadataType);
                    if(set != null)
                    {
                        Object listeners[]  = set.toArray();
                        int numListeners 	= listeners.length;
                        if (numListeners > 0) {
                            // The old and new values are both _identity, so listeners should treat
                            // this event as a notice and not as a diff.
                            PropertyChangeEvent propertyChangeEvent = new PropertyChangeEvent(this, "DataChanged", _identity, _identity );            
                            for (int i = 0; i < numListeners; i++) 
                                ((PropertyChangeListener)listeners[i]).propertyChange(propertyChangeEvent);
                        }			
                    }
                }
            }
        }
        catch (MdException e) {
            // Metadata errors are shown to the user, while remote errors are only logged. A
            // ClassCastException ends the method without any message.
            MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
    	}
    	catch (RemoteException re){
    		Workspace.getDefaultLogger().error("", re);
    	} catch(ClassCastException ce){
    		//ignore this
    	}
    }
    
    public boolean isIdentityDataChanged(){
    	return _dataChanged;
    }
}
