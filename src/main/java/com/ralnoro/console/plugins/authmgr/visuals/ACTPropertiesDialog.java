package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.metadata.promotion.XMLUtil;
import com.ralnoro.metadata.remote.AccessControlTemplate;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.WAGeneralPropertyTab;

import java.awt.Dialog;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JFrame;

/**
 * The ACT Properties Dialog displays metadata information about the selected
 * Access Control Template. This includes the general panel, the template
 * editor tab and the authorization tab.
 */
public class ACTPropertiesDialog extends WAPropertyDialog {

   private static final long serialVersionUID = 1L;

   public static int MODE_NEW      = 0;
   public static int MODE_EDIT     = 1;
   public static int MODE_BROWSE   = 2;

   /**
    * Defaults to browse. Every constructor passes a mode to initialize, and only MODE_BROWSE
    * leaves the tabs not editable.
    */
   int   m_mode                  = MODE_BROWSE;

   private static WAdminResource bundle =
         new WAdminResource( ACTPropertiesDialog.class );


   /**
    * Constructor that takes a parent dialog.
    */
   public ACTPropertiesDialog(Dialog Owner, String sTitle, boolean bModal,
         AccessControlTemplate act)
   {
      // Opens in browse mode, so the tabs are not editable.
      this( Owner, sTitle, bModal, act, MODE_BROWSE );
   }

   /**
    * Constructor that takes a parent dialog, title, modality and mode.
    */
   public ACTPropertiesDialog(Dialog Owner, String sTitle, boolean bModal,
		   AccessControlTemplate act, int mode)
   {
      super( Owner, sTitle, bModal );

      initialize( mode, act );
   }


   /**
    * Constructor that takes a parent frame.
    */
   public ACTPropertiesDialog(JFrame frame, int mode, AccessControlTemplate act)
   {
      super(frame, true);
      initialize( mode, act );
   }


   /**
    * Constructor for a modal dialog with a parent dialog.
    */
   public ACTPropertiesDialog(Dialog dlg, int mode, AccessControlTemplate act)
   {
      super(dlg, true);
      initialize( mode, act );
   }


   /**
    * Set the mode for the property dialog. Valid settings include
    * MODE_NEW, MODE_EDIT, and MODE_BROWSE.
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
    */
   public void initialize( int mode, AccessControlTemplate act )
   {
      setMode( mode );
      setMetadataObject( act );

      setHelpTopic( bundle.getString( "ACTPropertiesDialog.HelpTopic.txt.notrans" ) );
      setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
   }


   /**
    * Method to verify that the metadata object passed in is indeed an instance
    * of an access control template metadata object.
    */
   public void setMetadataObject( CMetadata oMetadata )
   {
      // A null object passes this check, so the dialog can be built without a template;
      // initialize() then adds no tabs.
      if ( !(oMetadata instanceof AccessControlTemplate) && oMetadata != null ) {
         throw new IllegalArgumentException(
               "ACTPropertiesDialog::setMetadataObject " +
               "-- oMetadata must be of type AccessControlTemplate" );
      }

      super.setMetadataObject(oMetadata);
   }


   /**
    * Method required by the WAdministrator base dialog (WAPropertyDialog).
    * Overridden here to add the tabs for this specific type of object.
    */
   public void initialize()
   {
      super.initialize();

      this.setResizable(true);

      if ( getMetadataObject() == null )
      {
         return;  // no tabs without a metadata object
      }

      // The general tab comes first and does not depend on the two tabs that follow.
      WAPropertyTab propTab = new ACTGeneralPropertiesTab( getMetadataObject() );
      propTab.setHelpTopic( bundle.getString(
            "ACTPropertiesDialog.GeneralTap.HelpTopic.txt.notrans" ) );
      propTab.setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));

      addTab(bundle.getString("Common.General.txt"), propTab);


      /* if the security tab can't be created, show the error
         and don't display the tab.
       */
      try
      {
         // If this fails, only this tab is skipped; the general tab stays and the authorization
         // tab is still tried.
         propTab = MdAuthorizationTabFactory.getACTEditorTab( (AccessControlTemplate)getMetadataObject() );
         addTab( propTab.getName(), propTab);
      }
      catch (MdException e1)
      {
         // This failure is shown to the user, while the same failure for the authorization tab
         // below is only logged.
         MessageUtil.displayMessage( e1.getMessage(), 0 );
      }
      catch (RemoteException re)
      {
         Workspace.getDefaultLogger().error("",re);
      }
      // Authorization tab
      try
      {
         propTab = MdAuthorizationTabFactory.getAuthorizationTab( (Root)getMetadataObject() );
         addTab( propTab.getName(), propTab );
      }
      catch (MdException e)
      {
         Workspace.getDefaultLogger().error(e.getMessage());
      }
      catch (RemoteException re)
      {
         Workspace.getDefaultLogger().error("",re);
      }

      // Only MODE_BROWSE makes the dialog read-only; MODE_NEW and MODE_EDIT both allow editing.
      setEditable( m_mode != MODE_BROWSE );
   }


   /** Determines if proposedName is unique in reposFQID for metadataType by
    *  querying the repository with the fully qualified ID of reposFQID.
    *
    * @param       reposFQID fully qualified object ID of repository
    * @param       metadataType CMetadata type name of the object in question
    * @param       proposedName the proposed name
    * @return      true        if the name is uniquie in the repository
    *              Note: false is returned for null parameters.
    */
   public static boolean
   isNameUniqueInRepository( String reposFQID,
         String metadataType,
         String proposedName )
   {
      // Reject null parameters as specified above
      if ( metadataType == null || proposedName == null ) {
         // A null type or name is reported as not unique.
         return false; // no sensibile result for this
      }

      List duplicateList = null;

      if ( metadataType != null && proposedName != null  )
         duplicateList = getObjectsOfTypeWithName( reposFQID, metadataType, proposedName );

      // An empty list counts as unique, and so does null, which comes back after a failed query or
      // a handled remote error.
      return ( duplicateList == null || duplicateList.size() == 0) ? true : false;
   }


   /**
    * Returns a List of object instances of metadataType with the name
    * matching proposedName.
    *
    * @param       reposFQID fully qualified object ID of repository
    * @param       metadataType type of requested instance
    * @param       proposedName name of requested instance
    */
   private static List
   getObjectsOfTypeWithName( String reposFQID, String metadataType, String proposedName )
   {
      // the caller has already guaranteed non-null parameters
      if ( metadataType == null || proposedName == null ) {
         return null; // no sensibile result for this
      }

      // clean the name for use in the XML query
      proposedName = XMLUtil.cleanStringForXML(proposedName);


      // Fetch from metadata all definitions of this input type with the name
      //
      List duplicateList =  null;
      StringBuffer options = new StringBuffer();
      // Example for type AccessControlTemplate and name X: <XMLSELECT Search="@NAME EQ
      // 'X'"/><Templates><AccessControlTemplate Name=""></AccessControlTemplate></Templates>. The
      // name sits inside single quotes, and the template asks only for Name.
      options.append( "<XMLSELECT Search=\"@NAME EQ '" );
      options.append( proposedName );
      options.append( "'\"/><Templates><" );
      options.append( metadataType );
      options.append( " Name=\"\"></" );
      options.append( metadataType );
      options.append( "></Templates>" );

      try
      {
         // reposFQID is passed through unchanged.
         duplicateList = Workspace.getMdFactory().getOMIUtil().getMetadataObjects(
               reposFQID, metadataType, 132,
               options.toString() );
      } catch ( MdException me )
      {
         MessageUtil.displayMetadataExceptionMessage(me, "Accessing");
         // A metadata error is shown and gives null. A remote error is handled and also gives
         // null, since duplicateList is still unset.
         return null;
      } catch (RemoteException re)
      {
         Workspace.handleRemoteException(re);
      }


      return duplicateList;
   }


   /**
    * Secondary property sheet to get the name and description of the access
    * control template.
    */
   static class ACTGeneralPropertiesTab extends WAGeneralPropertyTab
   {
      /**
       * The metadata object being edited; null skips the uniqueness check.
       */
      CMetadata m_oMetdatata;
      private static final long serialVersionUID = 1L;


      public ACTGeneralPropertiesTab(CMetadata oMetadata)
      {
         super( oMetadata );
         m_oMetdatata = oMetadata;
      }


      public boolean validateData()
      {
         // Base validation runs first; if it fails, the name is not checked.
         if (!super.validateData()) {
            return false;
         }

         String newString = getNameComponent().getText().trim();

         try
         {
            // A null object, or an existing object whose name is unchanged, needs no check. A new
            // object is always checked.
            if ( (m_oMetdatata == null) ||
                 ( (!m_oMetdatata.isNewObject()) && m_oMetdatata.getName().equals(newString) ) )
            {
               return true;
            }

            String objectType = m_oMetdatata.getCMetadataType();

            // The repository FQID is a fixed prefix plus the first 8 characters of the object's
            // FQID. A shorter FQID throws StringIndexOutOfBoundsException.
            if ( !isNameUniqueInRepository( "A0000001."+
                  m_oMetdatata.getFQID().substring(0,8),
                  objectType, newString ) )
            {
               MessageUtil.displayMessage(
                     bundle.getString(
                     "ACTPropertiesDialog.duplicateACTName.txt" ), 0 );
               getNameComponent().requestFocus();
               return false;
            }
         } catch (RemoteException ex)
         {
            Workspace.handleRemoteException(ex);
         }

         // Also reached after a remote failure, so the name is accepted when it could not be
         // checked.
         return true;
      }

   }

}
