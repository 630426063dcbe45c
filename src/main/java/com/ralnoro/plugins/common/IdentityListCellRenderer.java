/*
 * Renders list entries that hold identities, showing an icon and a display name for each. Values
 * wrapped in ACIdentityDataItem are unwrapped first, and the remaining value is then matched
 * against persons, person wrappers, groups and IdentityInfo. Anything else is treated as a group
 * wrapper that provides its own icon. A single label instance is reconfigured and returned for
 * every cell.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.console.plugins.authmgr.visuals.IdentityInfo;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.plugins.common.model.ACIdentityDataItem;
import com.ralnoro.plugins.common.util.UMGroupWrapper;
import com.ralnoro.plugins.common.util.UMPersonWrapper;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class IdentityListCellRenderer extends JLabel implements ListCellRenderer {
    private static final long serialVersionUID = 1L;
    protected static WAdminResource bundle = new WAdminResource(IdentityListCellRenderer.class);   
    protected static ImageIcon m_sGroupIcon = Resources.getImageIcon("UserGroup", 16);   
    protected static ImageIcon m_sPersonIcon = Resources.getImageIcon("User", 16);   
    protected static ImageIcon m_sRoleGroupIcon = Resources.getImageIcon("UsersRole", 16);		     
    
	public IdentityListCellRenderer() {
		super();
	    // Without opaque, the selection background set below would not be painted.
	    setOpaque(true);
	    setHorizontalTextPosition(SwingConstants.RIGHT);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,boolean isSelected, boolean cellHasFocus) {
    
	    if (isSelected) {
	        setBackground(list.getSelectionBackground());
	        setForeground(list.getSelectionForeground());
	    } else {
	        setBackground(list.getBackground());
	        setForeground(list.getForeground());
	    }
    
	    // Acts as the default text. It stays for UMPersonWrapper and group-wrapper values, and the
	    // other branches replace it.
	    setText(value.toString());
	    Object valueRep;
        if (value instanceof ACIdentityDataItem) {
            valueRep = ((ACIdentityDataItem) value).getIdentity();
        } else {
            valueRep = value;
        } 
		try {
			// Persons and groups show their display name, or their name when the display name is
			// null or blank.
			if (valueRep instanceof Person) {
	            setIcon(m_sPersonIcon);		            
	            Person person = (Person) valueRep;
	            String displayName = person.getDisplayName();
	            if ((displayName == null) || (displayName.trim().length() == 0))
	            	displayName = person.getName();
				setText(displayName);	            
			} else if (valueRep instanceof UMPersonWrapper) {
				// person wrappers keep the text from toString() and no icon
				setIcon(null);
			} else if (valueRep instanceof IdentityGroup) {
				IdentityGroup group = (IdentityGroup)valueRep;
		        // A group type of "ROLE" (ignoring case) selects the role icon, and any other type
		        // selects the plain group icon.
		        if (group.getGroupType().equalsIgnoreCase("ROLE"))
		            setIcon(m_sRoleGroupIcon);		            
		        else
		            setIcon(m_sGroupIcon);
			
				
				String displayName = group.getDisplayName();
				if ((displayName == null) || (displayName.trim().length() == 0))
					displayName = group.getName();
				setText(displayName);
			} else	if (valueRep instanceof IdentityInfo) {
				IdentityInfo info = (IdentityInfo)valueRep;
				setText(info.getDisplayName());
	            // A type of "Person" is checked before isRole, so a person never gets the role
	            // icon.
	            if (info.getType().equalsIgnoreCase("Person"))
	                setIcon(m_sPersonIcon);		            
	            else if (info.isRole())
	                setIcon(m_sRoleGroupIcon); 		                   	            
	            else
	                setIcon(m_sGroupIcon);	        			
			} else {
				// Every value not matched above is cast to UMGroupWrapper, which supplies a
				// 16-pixel icon.
				UMGroupWrapper groupWrapper = (UMGroupWrapper)valueRep;
        		setIcon(groupWrapper.getIcon(16));
			}	
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		}
	    // Only the focused cell gets the look-and-feel focus border, and all other cells get an
	    // empty border.
	    setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : BorderFactory.createEmptyBorder());
		return this;
	}
}
