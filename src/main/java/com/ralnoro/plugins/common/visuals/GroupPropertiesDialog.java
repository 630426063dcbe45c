/*
 * Shows and edits the properties of one IdentityGroup in a tabbed property dialog. A constructor
 * calls initialize(mode, group), which stores the mode and group, sets help, hides OK in browse
 * mode and caches the Manage Credentials permission. The no-arg initialize builds the General,
 * members, roles or memberships, logins and authorization tabs, making the predefined groups
 * PUBLIC and SASUSERS read-only. onOK may warn once that prefixed logins could become invisible to
 * the current user, saves member and login changes the user is permitted to make, then defers to
 * the base dialog. Both permission checks count a new object as permitted.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.plugins.authmgr.visuals.MdAuthorizationTabFactory;
import com.ralnoro.console.plugins.authmgr.visuals.MdISecAdminPermissionsTab;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.plugins.common.util.AuthorizationUtil;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;

import java.awt.Dialog;
import java.awt.HeadlessException;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.omg.CORBA.StringHolder;

/**
 * This is the dialog class for group properties.
 *
 */
public class GroupPropertiesDialog extends WAPropertyDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Mode values for the constructors; these are not final, so reassigning them changes every
	 * later comparison against them.
	 */
	public static int MODE_NEW    = 0;
	public static int MODE_EDIT   = 1;
	public static int MODE_BROWSE = 2;

	/**
	 * Starts as browse but is always overwritten by initialize(mode, group) during construction.
	 */
	int      m_mode = MODE_BROWSE;
	
	private IdentityLoginEditorTab  m_loginsTab   = null;
	private GroupEnrollmentEditorTab m_membersTab = null;
	/**
	 * Cached by both initialize methods and read by onOK and loginsWillNotBeVisibleToMe, so those
	 * calls see the permission as it was when the dialog was set up.
	 */
	private boolean m_hasManageCredentialsMetadataPermission = false;

	// used for resource files
	private static WAdminResource bundle = new WAdminResource(GroupPropertiesDialog.class);

    /**
     * Without a mode argument the dialog opens read-only in MODE_BROWSE.
     */
    public GroupPropertiesDialog(Dialog Owner, String sTitle, boolean bModal, IdentityGroup group) {
        this(Owner, sTitle, bModal, group, MODE_BROWSE);
    }

	public GroupPropertiesDialog(Dialog Owner, String sTitle, boolean bModal, IdentityGroup group, int mode) {
    	super(Owner, sTitle, bModal);
    	
    	initialize(mode, group);
    	
	}

	public GroupPropertiesDialog(JFrame frame, int mode, IdentityGroup group) {
		super(frame, true);
		
		initialize(mode, group);
	}
	
	public GroupPropertiesDialog(Dialog dlg, int mode, IdentityGroup group) {
		super(dlg, true);
		
		initialize(mode, group);
	}
	
	public void setMode(int mode) {
		m_mode = mode;
	}
	
	public int getMode() {
		return m_mode;
	}
	
	/**
	 * The order matters: the permission check at the end reads the metadata object through
	 * isNewObject and getFQID, so it must run after setMetadataObject.
	 */
	public void initialize(int mode, IdentityGroup group) {
		
		setMode(mode);
		
		setMetadataObject(group);	
		
		setHelpTopic(bundle.getString("GroupPropertiesDialog.HelpTopic.txt.notrans"));
		setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
		
		if (m_mode == MODE_BROWSE) {
			setOKButtonVisible(false);
		}
	    m_hasManageCredentialsMetadataPermission = hasManageCredentialsMetadataPermission();
	}
	
	/**
	 * A null object is accepted, and the no-arg initialize then builds no tabs; any CMetadata that
	 * is not an IdentityGroup is rejected with IllegalArgumentException.
	 */
	public void setMetadataObject(CMetadata oMetadata) {
		if (!(oMetadata instanceof IdentityGroup) && oMetadata!=null)
			throw new IllegalArgumentException("GroupPropertiesDialog::setMetadataObject -- oMetadata must be of type IdentityGroup");

		super.setMetadataObject(oMetadata);
	}

	/**
	 * With no metadata object this stops after the base initialization and the resize setting, so
	 * the dialog shows no tabs.
	 */
	public void initialize() {
		
		super.initialize();
				
		setResizable(true);
		
		m_hasManageCredentialsMetadataPermission = hasManageCredentialsMetadataPermission();
		
		if (getMetadataObject()== null) {
			return;
		}
		
		
		// The second argument tells the General tab whether the group is being created, judged by
		// comparing m_mode with PersonPropertiesDialog.MODE_NEW.
		WAPropertyTab proptab = new GroupGeneralPropertyTab( (IdentityGroup) getMetadataObject(), 
				PersonPropertiesDialog.MODE_NEW == m_mode);
		proptab.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
		proptab.setHelpTopic(bundle.getString("GroupPropertiesDialog.GeneralTab.HelpTopic.txt.notrans"));
		addTab( bundle.getString("Common.General.txt"), proptab);
		
		// the predefined groups PUBLIC and SASUSERS cannot be edited
		boolean isPredefinefGroups = false;
		// The name is fetched remotely; if that fails, the exception is handled and the group is
		// treated as not predefined, so it stays editable.
		try{
		    isPredefinefGroups = (getMetadataObject().getName().equals("PUBLIC") || getMetadataObject().getName().equals("SASUSERS"));
		}catch(RemoteException e1){
		    Workspace.handleRemoteException(e1);
		}
	    if(isPredefinefGroups) {
		    proptab.setEditable(false);
		    
		}
		
	    m_membersTab = new GroupEnrollmentEditorTab( 
				(IdentityGroup) getMetadataObject());
	    m_membersTab.setHelpProduct( bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
	    addTab(m_membersTab.getName(), m_membersTab);
	    
	    // The OK button can reappear here even though initialize(mode, group) may have hidden it,
	    // but only outside browse mode and only with Manage Member permission.
	    if (hasManageMemberMetadataPermission() && 
	            m_mode != MODE_BROWSE) {
	        if (m_membersTab!=null) {
	            m_membersTab.setEditable(true);
	        }
	        
	        setOKButtonVisible(true);
	    }
	    
		
		if(isPredefinefGroups) {
		    proptab.setEditable(false);
		}
		// predefined groups show their defining roles, other groups their group memberships
		if(isPredefinefGroups){
			proptab = new DefiningRolesEditorTab((IdentityGroup) getMetadataObject());
	        proptab.setName(bundle.getString("GroupPropertiesDialog.RolesTab.Title.txt"));
		    proptab.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
		    proptab.setHelpTopic(
		        bundle.getString("IdGroupMembershipEditorTab.HelpTopic.txt.notrans"));
		}
		else{
			proptab = new IdGroupMembershipEditorTab((IdentityGroup) getMetadataObject());
	        proptab.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
		}
		addTab(proptab.getName(), proptab);
	    
	    m_loginsTab = new IdentityLoginEditorTab((IdentityGroup) getMetadataObject());
	    m_loginsTab.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
	    addTab(m_loginsTab.getName(), m_loginsTab);
	    
	    // In edit or new mode the logins tab is editable exactly when the user holds Manage
	    // Credentials permission, and that permission alone also makes OK visible.
	    if (m_mode != MODE_BROWSE) {
	        if (m_loginsTab!=null) {
	            m_loginsTab.setEditable(m_hasManageCredentialsMetadataPermission);
	        }
	        
	        if (m_hasManageCredentialsMetadataPermission) {
	            setOKButtonVisible(true);
	        }
	    }
	    
	    
		// If the factory throws, the error is only logged and no authorization tab is added;
		// proptab then still refers to the previous tab.
		try {
		    proptab = MdAuthorizationTabFactory.getAuthorizationTab((IdentityGroup) getMetadataObject());
		    proptab.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
			proptab.setHelpTopic(
					bundle.getString("AuthorizationTab.HelpTopic.txt.notrans"));
			
			addTab(proptab.getName(), proptab);
			
			// Only the admin permissions tab has a browse mode; it is forced on for predefined
			// groups and for dialogs opened in MODE_BROWSE.
			if (proptab instanceof MdISecAdminPermissionsTab  && (isPredefinefGroups || m_mode == MODE_BROWSE)) {
			    ((MdISecAdminPermissionsTab) proptab).setBrowseMode(true); 
			}
		} catch (MdException e) {
			Workspace.getDefaultLogger().error(e.getMessage());
		} catch (RemoteException re) {
			Workspace.getDefaultLogger().error("", re);
		}
		
		if(isPredefinefGroups){
		    proptab.setEditable(false);
		}
	    
		
	}

	/**
	 * First warns about prefixed logins, then saves permitted changes, and finally returns the
	 * result of the base onOK, which runs even if saving failed.
	 */
	protected boolean onOK() {
		
	    // check logins, warn if they have prefixed logins and will not be visible to user
	    Iterator logIter = null;
	    try {
	    	// An MdException is ignored, leaving the iterator null so the warning loop is skipped
	    	// entirely.
	    	logIter = ((Identity) getMetadataObject()).getLogins(false).iterator();
	    } catch (MdException e) {
			
		} catch (RemoteException re) {
			Workspace.getDefaultLogger().error("", re);
		}
	    
	    while (logIter != null && logIter.hasNext()) {
	       Login login = (Login) logIter.next();
	       try {
	           // The check looks only at the login id after its first nine characters; a part
	           // starting with $ counts as a prefixed login.
	           String loginPart = login.getId().substring(9);
	           //
	           // check for a prefixed login
	           //
	           if (loginPart.startsWith("$")) {
	        	   // look at default file for release of this warning
	               WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
	               // With no stored setting the default is true, so the warning shows until the
	               // user chooses not to see it again.
	               boolean bPrompt = appDefaults.getPropertyBoolean("WarnLoginsMayNotBeVisible", true);
	               //
	               // prompt just once, regardless of # of logins
	               // for identity
	               //
	               if (bPrompt && loginsWillNotBeVisibleToMe()) {
	            	   // show warning prompt
		               JCheckBox ckbShow = new JCheckBox("",false);
			           MnemonicModel.setButtonTextAndMnemonic(ckbShow, 
			        		   bundle.getString("Common.DoNotShowMessagePrompt.txt"));
			           WATextArea msg = new WATextArea(
			        		   bundle.getString("GroupPropertiesDialog.LoginsMayNotBeVisible.txt"));
			           msg.setSize(300, 250);
			           msg.setLineWrap(true);
			           msg.setWrapStyleWord(true);
			           msg.setBehavior( 1 );
			           JOptionPane optionPane = new JOptionPane(
		        			   new Object[]{msg," ",ckbShow},
	                           JOptionPane.INFORMATION_MESSAGE,
	                       JOptionPane.DEFAULT_OPTION);
		               JDialog dlg = optionPane.createDialog(
		            		   Workspace.getWorkspace(), getTitle() );
		               dlg.pack();
		               dlg.setVisible(true);
		        	   // The stored flag is the inverse of the check box: ticking "do not show"
		        	   // saves false and suppresses the prompt in later sessions.
		        	   appDefaults.setPropertyBoolean("WarnLoginsMayNotBeVisible", !ckbShow.isSelected() );
	               }
	               // Stops at the first prefixed login whether or not a prompt was shown, so there
	               // is never more than one warning per OK.
	               break;
	           }
	       } catch (java.awt.HeadlessException e1) {
	           e1.printStackTrace();
	       } catch (java.rmi.RemoteException e1) {
	    	   Workspace.handleRemoteException(e1);
	       }
	    }
	    
	    // Because && binds tighter than ||, this saves when (credentials permission, logins
	    // changed, not browse, object present) or (member permission, members changed, object
	    // present).
	    if ( (m_hasManageCredentialsMetadataPermission &&
			    m_loginsTab.hasDataChanged()) && 
			    m_mode != MODE_BROWSE &&
			    getMetadataObject()!=null ||
			    (hasManageMemberMetadataPermission() && 
	                    m_membersTab.hasDataChanged()) &&
	                    getMetadataObject()!=null ) {
			
			try {
			    // Only the members tab pushes its edits into the group here, and only when it
			    // changed, before updateMetadataAll writes the whole object.
			    if (m_membersTab.hasDataChanged()) {
			        m_membersTab.doDataExchange(true);
			    }
				getMetadataObject().updateMetadataAll();
			} catch (java.rmi.RemoteException e) {
				Workspace.handleRemoteException(e);
			} catch (MdException e) {
				MessageUtil.displayMetadataExceptionMessage(e, "Writing");
			}
			
		}

	    return super.onOK();
	    
	}

	/**
	 * closes the ISecurity connection.
	 * @param secureConnection the ISecurity connection
	 */
    private void closeISecurityConnection(ISecurity secureConnection)
    {
        // This is called from a finally block even when no connection was made; the
        // NullPointerException from a null argument is absorbed by the catch-all, as are release
        // errors.
        try
        {
            secureConnection._release();
            secureConnection = null;
    
        }
        catch (Exception error) {}
    }
	
	/**
	 * Will these logins be visible to current user?
	 * Essentially, they are only visible if (1) the current user is this group or belongs to it or
	 * (2) the user has Manage Credentials metadata permission on this group.
	 * @return true if the logins will not be visible to the current user
	 */
	private boolean loginsWillNotBeVisibleToMe() {
	    
	    // Holding Manage Credentials permission means no warning is needed; without a repository
	    // handle or on any error the method returns true, so the warning errs on the side of
	    // showing.
	    if ( m_hasManageCredentialsMetadataPermission ) {
	        // if user has Manage Credentials metadata permission, 
	        // logins are visible
	        return false;
	    }
	    IOMI iOmi = Workspace.getWorkspace().getCMRHandle();
	    ISecurity iSecurity = null;
        if (null != iOmi) {
            try
            {
                // Make an iSecurity connection
                iSecurity = Workspace.getMdFactory().getConnection()
                .MakeISecurityConnection(iOmi);
                StringHolder identityValue = new StringHolder();

                // Get the login identity of who we are connected as
                iSecurity.GetIdentity("", identityValue);

                // The identity string is split at its first slash; for example "prefix/ID1" gives
                // index 6 and myFQID "ID1", while a value with no slash counts as unresolved.
                String myURN = identityValue.value;
                int index = myURN.indexOf("/");
                if (index == -1) {
                    return true; // could not resolve my identity!
                }
                String myFQID = identityValue.value.substring(index+1);
                
                if (getMetadataObject().getFQID().equals(myFQID)) {
                    // we are this group's identity, so these logins are visible
                    return false;
                }
                
                // the logins are not visible unless the group contains
                // the current user
               return ! isGroupContainIdentity((IdentityGroup) getMetadataObject(), myFQID ) ;
            }
            catch (Exception err) {
                // Any failure here, including a null identity value, leads to the warning being
                // shown.
                return true; // could not resolve my identity!
            }
            finally {
                closeISecurityConnection(iSecurity);
            }

        }
        return true;
	}

	/**
     * does this group have the given identity as a member?
     * @param group the group to search
     * @param fQID identity's fully qualified identifier
     * @return true if the group contains the identity
     */
    private boolean isGroupContainIdentity(IdentityGroup group, String fQID) {
        Iterator memberIter = null;
        try {
        	// If the member list cannot be read, the iterator stays null and the method reports no
        	// membership.
        	memberIter = group.getMemberIdentities().iterator();
        } catch (MdException e) {
   		
   		} catch (RemoteException re) {
   			Workspace.getDefaultLogger().error("", re);
   		}
       
       while (memberIter != null && memberIter.hasNext()) {
           Identity identity = (Identity) memberIter.next();
           try {
               // A RemoteException on one member is handled and the search moves on to the next
               // member.
               if (identity.getFQID().equals(fQID)) {
                   return true;
               }
           } catch (RemoteException e) {
        	   Workspace.handleRemoteException(e);
           }
       }
       return false;
              
    }
    
    /**
     * A new object is treated as permitted without a server check; otherwise the group is
     * addressed as "OMSOBJ:IdentityGroup/" followed by its FQID, and a remote failure yields
     * false.
     */
    private boolean hasManageCredentialsMetadataPermission() {
        try {
            if (m_oMetadata.isNewObject()) {
                return true;
            }
            String identityURI = "OMSOBJ:IdentityGroup/"+getMetadataObject().getFQID();
            return AuthorizationUtil.hasManageCredentialsMetadataPermission(identityURI);
        } catch (RemoteException e) {
            Workspace.handleRemoteException(e);
        }
        return false;
    }
    
    /**
     * Same rules as the credentials check, but it asks AuthorizationUtil for Manage Member
     * permission.
     */
    private boolean hasManageMemberMetadataPermission() {
        try {
            if (m_oMetadata.isNewObject()) {
                return true;
            }
            String identityURI = "OMSOBJ:IdentityGroup/"+getMetadataObject().getFQID();
            return AuthorizationUtil.hasManageMemberMetadataPermission(identityURI);
        } catch (RemoteException e) {
            Workspace.handleRemoteException(e);
        }
        return false;
    }
}
