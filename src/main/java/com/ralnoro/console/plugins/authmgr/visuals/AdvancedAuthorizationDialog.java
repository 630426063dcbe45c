package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.console.plugins.inheritance.visuals.MdRsrcSecurityInheritanceTreeTab;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.PermissionConditionHandler;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;

import javax.swing.JFrame;

/**
 * The Authorization Properties Dialog displays a property dialog that manages 
 * the Authorization for the selected object.
 */
public class AdvancedAuthorizationDialog extends WAPropertyDialog
{
   private static final long serialVersionUID = 1L;
   
   public static int MODE_NEW      = 0;
   public static int MODE_EDIT     = 1;
   public static int MODE_BROWSE   = 2;
   
   /**
    * Defaults to browse until initialize(mode, resource) sets the mode from the constructor.
    */
   int   m_mode                    = MODE_BROWSE;
   
   private static WAdminResource   bundle      = new WAdminResource( AdvancedAuthorizationDialog.class );

   /**
    * These fields are only handed on to the permissions tab built in initialize().
    */
   private String                  m_transactionHandle;
   private PermissionConditionHandler m_permConditionHandler; 
   private ISecurityAdmin          m_isecAdmin;
   private ISecurity_1_1           m_iSecurity;
   private String[] 				m_displayPermissionNamesArray;
   private IdentityInfo 			m_identityInfo;

   /**
    * Constructor that takes a parent frame.
    * 
    * @param  frame    the parent frame
    * @param  mode     the mode for the property dialog
    * @param  transactionHanlde
    * @param  handler
    * @param  admin
    * @param  iSecurity
    * @param  displayPermissionNamesArray
    * @param  resource
    * @param  idInfo
    */
   public AdvancedAuthorizationDialog(JFrame frame, 
		   				 			  int mode, 
		   				 			  String transactionHanlde,
		   				 			  PermissionConditionHandler handler,
                                      ISecurityAdmin admin,
  						 			  ISecurity_1_1 iSecurity,
					                  String[] displayPermissionNamesArray,
		                              Root resource,
		                              IdentityInfo idInfo )
   {
      super(frame, true);
      // Assigned before initialize(mode, resource) so they are in place before any tab is built.
      m_transactionHandle = transactionHanlde;
      m_permConditionHandler =handler;
      m_isecAdmin = admin;
      m_iSecurity = iSecurity;
      m_displayPermissionNamesArray = displayPermissionNamesArray;
      m_identityInfo = idInfo;
      initialize( mode, resource );
   }
   

   /**
    * Setter for the mode of this dialog.
    * 
    * @param mode the mode for the property dialog
    */
   public void setMode(int mode)
   {
      m_mode = mode;
   }

   
   /**
    * Returns the mode for the property dialog. Modes include
    * MODE_NEW, MODE_EDIT, and MODE_BROWSE.
    *
    * @return the mode for the property dialog
    */
   public int getMode()
   {
      return m_mode;
   }
   

   /**
    * Initialize the dialog (mode and metadata).
    * 
    * @param mode    the mode for the property dialog
    * @param resource the metadata object
    */
   public void initialize( int mode, CMetadata resource )
   {
      setMode( mode );
      // The resource must be a Root, because initialize() casts it for both tabs.
      setMetadataObject( resource );

      setTitle(bundle.getString(
    		  "AdvancedAuthorizationDialog.title.txt"));      
      
      setHelpTopic( bundle.getString( "MdUserPermissionsTab.HelpTopic.txt.notrans" ) );
      setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
   }


   /**
    * Method required by the WAdministrator base dialog (WAPropertyDialog).
    * Overridden here to add the tabs for this specific type of object.
    */
   public void initialize()
   {
      super.initialize();

      setResizable(true);

      if ( getMetadataObject() == null )
      {
         return;  // no tabs without a metadata object
      }

      // The inheritance tree tab comes first, then the permissions tab.
      WAPropertyTab proptab = new MdRsrcSecurityInheritanceTreeTab( (Root)getMetadataObject(), false);
      addTab( proptab.getName(), proptab);
	   
      // The permissions tab receives the dialog's mode; the dialog itself sets no editable state.
      proptab = new MdUserPermissionsTab(m_transactionHandle,
                                         m_permConditionHandler,
                                         m_isecAdmin,
                                         m_iSecurity,
                                         m_displayPermissionNamesArray,
                                         (Root)getMetadataObject(),
                                         m_identityInfo );
      
      ((MdUserPermissionsTab)proptab).setMode(getMode());
      addTab( proptab.getName(), proptab );
   }
   
   
   /**
    * Called when 'OK' is clicked by the user.
    * 
    * @return <code>true</code> so that the dialog can be closed
    */
   protected boolean onOK() 
   {    
      // Does no work of its own, so OK and Cancel both just close the dialog.
      return true;
   }
   

   /**
    * Called when the dialog is cancelled.
    * 
    * @return <code>true</code> so that the dialog can be closed
    */
   protected boolean onCancel()
   {

      return true;
   }
   
   
}
