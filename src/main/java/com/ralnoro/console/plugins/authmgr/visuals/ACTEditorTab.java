package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.metadata.remote.AccessControlTemplate;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

/**
 * The rights manager for access control templates.  This subclass of
 * MdRsrcSecurityTab does not show inherited rights and hides the
 * ACT Usage button.
 */
public class ACTEditorTab extends MdRsrcSecurityTab {

   private static final long serialVersionUID = 1L;

   /**
    * Creates an instance for an Access Control Template metadata object.
    */
   public ACTEditorTab( AccessControlTemplate act )
   {
      super( act );
   }


   /**
    * Initializes the tab without inherited rights and with the ACT Usage
    * button hidden.
    */
   protected void initialize()
   {
      // Set before super.initialize() so the flag is already in place during base initialization.
      m_getInherited = false;

      super.initialize();

      setName(bundle.getString("ACTEditorTab.Title.txt"));
      setHelpTopic( bundle.getString( "ACTEditorTab.HelpTopic.txt.notrans" ) );

      // Hide the modify ACT usage button.
      m_btnModACTs.setVisible( false );
   }


   /**
    * Always return true since the ACT Editor Tab only shows Access Control Templates which is always the regular visual.
    */
   protected boolean showRegularPanel()
   {
      return true;
   }

 
   /**
    * Rebuilds the template's access control items from the current ACTs
    * and ACEs.
    */
   protected void _rebuildAccessCtrlList()
   {
      // The new list holds templates first, then entries, and replaces the template's items as a
      // whole.
      AssociationList acis = new AssociationList( "AccessControlItems" );
      acis.setState( 16 );
      acis.addAll( m_ActMap.values() );
      acis.addAll( m_AceMap.values() );

      try
      {
         ((AccessControlTemplate)m_resource).setAccessControlItems(acis);
      }
      catch (RemoteException e)
      {
         Workspace.handleRemoteException(e);
      }
   }


   /**
    * Reads the ACT's access control items and updates the visuals.
    * An update type of 1 reads the items without logging; any other
    * value reads them with logging.
    *
    * @param operationFlag
    */
   public void updateAccessCtrlData(int operationFlag) throws MdException, RemoteException
   {
      try
      {
         // Pairs are refreshed before the items are read and shown.
         m_grantDenyPairs = _getUpdatedGrantDenyPairs();

         AssociationList acis;
         // Cases 0 and default both pass true; only 1 passes false.
         switch (operationFlag)
         {
         case 0:
            acis = ((AccessControlTemplate) m_resource).getAccessControlItems(true);
            break;
         case 1:
            acis = ((AccessControlTemplate) m_resource).getAccessControlItems(false);
            break;
         default:
            acis = ((AccessControlTemplate) m_resource).getAccessControlItems(true);
            break;

         }

         // The data-changed flag is cleared only when reading and updating succeed. After an
         // exception it keeps its prior value.
         _updateVisuals( acis );

         // Reset the data changed flag.
         setDataChanged(false);
      }
      catch ( MdException exc )
      {
         MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
         exc.printStackTrace();
      } catch (RemoteException re)
      {
         // Both exception types are caught here, so the caller sees neither from this block
         // despite the throws clause.
         Workspace.getDefaultLogger().error("",re);
      }

   }

   /**
    * Does nothing since no button is available to modify the template usage.
    */
   protected void _performModACTUsageAction() { }
 
}
