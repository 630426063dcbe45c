package com.ralnoro.console.plugins.authmgr.model;

import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.plugins.common.model.ACIdentityDataItem;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * AIDIPermissionsTableModel supports the display of three-column
 *   permissions table.
 *   Note that NAME_COLUMN has always been treated as a String value
 */
public class AIDIPermissionsTableModel extends AbstractTableModel
{
	static final long serialVersionUID = 1L;
	/**
	 * Column indices also index m_columnNames. The setValueAt methods refresh the partner cell
	 * with col + 1 or col - 1, so GRANT_COLUMN and DENY_COLUMN must stay adjacent.
	 */
	public static final int NAME_COLUMN = 0;
	public static final int GRANT_COLUMN = 1;
	public static final int DENY_COLUMN = 2;
        
        // AUTH code bits
        protected static final int ACEGRANT = (1 << 0);
        /**
         * ACEGRANT above is bit 0. _evaluatePermStatus ORs these into one mask from the explicit,
         * ACT and inherited lists. For example, an explicit deny plus an inherited grant gives 2 |
         * 16 = 18.
         */
        protected static final int ACEDENY = (1 << 1);
        protected static final int ACTGRANT = (1 << 2);
        protected static final int ACTDENY = (1 << 3);
        protected static final int INGRANT = (1 << 4);
        protected static final int INDENY = (1 << 5);

	protected static WAdminResource bundle = new WAdminResource(AIDIPermissionsTableModel.class);
	protected String[] m_columnNames = new String[3];;
	protected boolean m_bEditable = true;

	/**
	 * Holds GrantDenyPair elements, and row i shows element i. A null list is treated as an empty
	 * table.
	 */
	protected ArrayList            m_grantDenyPairs = null;

        /**
         * Access control information of the identity being edited
         */
        protected ACIdentityDataItem m_identityACPermInfo = null;

	/**
	 * Both references are stored as given. Either may be null for getRowCount, but getValueAt and
	 * setValueAt need both to be set.
	 */
	public AIDIPermissionsTableModel(ArrayList  grantDenyPairs, 
                                         ACIdentityDataItem  idACPermInfoItem)
	{
		m_grantDenyPairs = grantDenyPairs;
                m_identityACPermInfo = idACPermInfoItem;
		m_columnNames[NAME_COLUMN] = bundle.getString("AIDIPermissionsTableModel.Column.Header.One.txt"); //$NON-NLS-1$
		m_columnNames[GRANT_COLUMN] = bundle.getString("AIDIPermissionsTableModel.Column.Header.Two.txt"); //$NON-NLS-1$
		m_columnNames[DENY_COLUMN] = bundle.getString("AIDIPermissionsTableModel.Column.Header.Three.txt"); //$NON-NLS-1$
	}

	/**
	 * Set the editable attribute of the model
	 */
	public void setEditable( boolean bEditable){
		m_bEditable = bEditable;
	}

	/**
	 * Gets the editable attribute of the model
	 */
	public boolean isEditable () {
		return m_bEditable;
	}


	/** 
	 * Returns the number of rows in the model; required by contract
	 */
	public int getRowCount()
	{
	  // A null pair list counts as zero rows.
	  if ( m_grantDenyPairs == null ) { return 0; }
	  return m_grantDenyPairs.size();
	}

	/** 
	 * Returns the number of columns in the model; required by contract
	 */
	public int getColumnCount()
	{
	    return m_columnNames.length;
	}

	public String getColumnName(int columnIndex)
	{
	   return m_columnNames[columnIndex];
	}

	/**
	 * The two checkbox columns report PermissionDisplayCtrl, so a JTable can pick a renderer and
	 * editor by class. Any other index falls back to Object.
	 */
	public Class getColumnClass(int columnIndex)
	{
		switch(columnIndex)
		{
		case NAME_COLUMN:
			return(String.class);

		case GRANT_COLUMN:
		case DENY_COLUMN:
			return PermissionDisplayCtrl.class;

		}
		return (Object.class);
	}


	public Object getValueAt( int rowIndex, int columnIndex )
	{ 
		// Rows at or past the end return "" instead of throwing.
		if ( rowIndex >= getRowCount() ) { return ""; }; 

        GrantDenyPair   targetGDP = (GrantDenyPair)m_grantDenyPairs.get(rowIndex);

		switch (columnIndex)
		{
			 case NAME_COLUMN:     //String column: display normalized description
                                try {
                                        // The resource key is built from the deny permission's
                                        // name with spaces turned into underscores. For example,
                                        // "Write Metadata" becomes
                                        // "Common.Permission.Write_Metadata.txt". The raw name is
                                        // shown when the bundle has no such key.
                                        String name =  targetGDP.getDenyPerm().getName().trim().replaceAll( " ", "_");
                                        String translatedName = bundle.getRawString("Common.Permission." + name + ".txt"); //$NON-NLS-1$
                                        return (translatedName != null ? translatedName : targetGDP.getDenyPerm().getName());
                                } catch (RemoteException e) {
                                        e.printStackTrace();
                                        return "";
                                }
			 case GRANT_COLUMN:     //Checkbox column: return GRANT permission status
                                return _evaluatePermStatus( "GRANT", targetGDP);
			 case DENY_COLUMN:     //Checkbox column: return DENY permission status
                                return _evaluatePermStatus( "DENY", targetGDP);
		} 

		return "";
    }


	/**
	 * isCellEditable method override
         * Toggling either permission automatically
         * toggles the other.
	 */
    public boolean isCellEditable(int rowIndex, int columnIndex){
      // The model-wide flag is checked first, so a read-only model never evaluates permissions
      // here.
      if ( ! isEditable() ) { return false; }
      if ( columnIndex == NAME_COLUMN ) { return false; }

      // The cell status is recomputed on every call rather than cached.
      PermissionDisplayCtrl pdc = (PermissionDisplayCtrl)getValueAt( rowIndex, columnIndex);
      return pdc.getEditableStatus();
    }
    
    /**
     * Set Cell Value at Row and Column
     */
    public void setValueAt(Object aValue, int row, int col)
    {
      // Check if PermissionDisplayControl object's
      // m_editableStatus field is "True":
      PermissionDisplayCtrl pdc = (PermissionDisplayCtrl)aValue;
      // aValue must be a PermissionDisplayCtrl. A non-editable value changes nothing and fires no
      // event.
      if ( pdc.getEditableStatus() == false ) { return; }
      
      GrantDenyPair   targetGDP = (GrantDenyPair)m_grantDenyPairs.get(row);
      Permission      targetPerm;

      if ( col == GRANT_COLUMN ) { targetPerm = targetGDP.getGrantPerm(); }
      else { targetPerm = targetGDP.getDenyPerm(); }
      // The explicit list is edited in place. No other copy of the change is kept here.
      List xpAcePerms = m_identityACPermInfo.getExplicitAcePerms();
      
      // If value is true, then if the explicit access is granted or denied
      // via ACTs/Inheritance, the permission must be overridden; otherwise,
      // if access is granted via different route, simply the remove 
      // permission object from explicit perms.
      if ( pdc.getTrueStatus() )
      {
         if (((pdc.getFromACTStatus()==true) || (pdc.getFromInheritStatus()==true)) &&
             (pdc.getOverride() == false) )
         {
            // Check for permission already in list of explicit perms,
            // if exists => remove permission object
            // (i.e., un-do the explicit override choice)
            if ( xpAcePerms.contains( targetPerm) )
            { xpAcePerms.remove( targetPerm); }
         }
         // Otherwise, add the permission object to explicit permissions
         // if not already there:
         else if ( ! xpAcePerms.contains( targetPerm) )
         { xpAcePerms.add( targetPerm); }
         
         // Finally, remove "opposite" permission from explicit list:
         if ( col == GRANT_COLUMN ) { xpAcePerms.remove( targetGDP.getDenyPerm()); }
         else if ( col == DENY_COLUMN ) { xpAcePerms.remove( targetGDP.getGrantPerm()); }
      }
      else
      {
         // Scan for permission object and remove it if found:
         for (int i = 0; i < xpAcePerms.size(); i++) 
         {
            Permission testPerm = (Permission)xpAcePerms.get(i);
            try {
               // Unchecking matches by FQID, not equals, and removes only the first match.
               if ( targetPerm.getFQID().compareTo(testPerm.getFQID()) == 0 )
               {
                  xpAcePerms.remove(i); 
                  break;
               }
            } catch (RemoteException e) {
               Workspace.handleRemoteException( e);
            }
         }
      }

      // Finally, refresh user-viewed cell:
      if ( col == GRANT_COLUMN ) { fireTableCellUpdated(row, col + 1);  } 
      else if ( col == DENY_COLUMN ) { fireTableCellUpdated(row, col - 1);  } 
    }


        /**
         * This reads the grant permission's name, which equals the deny permission's name because
         * GrantDenyPair enforces matching names.
         */
        public String getPermissionName(int row) 
        { 
		if ( row >= getRowCount() ) { return ""; }; 

                GrantDenyPair   targetGDP = (GrantDenyPair)m_grantDenyPairs.get(row);
               
               try {
                    return targetGDP.getGrantPerm().getName();
               } catch (RemoteException e) {
                    Workspace.handleRemoteException( e);
               }
               return "";
        }


	/**
	 * Gets the AID this model is editing
	 * @return the AID this model is editing
	 */
	public ACIdentityDataItem getACIdentityDataItem() {
		  return m_identityACPermInfo;
	}



	/**
	 * This protected method evaluates and returns the "checkbox" status
         * of a permission (GRANT or DENY), specified as a string, for the given
         * GrantDenyPair object.
	 * @param permType - 'GRANT' or 'DENY'
	 * @param gdp - GrantDenyPair object
         * @return PermissionDisplayCtrl with checkbox information
	 */
protected PermissionDisplayCtrl _evaluatePermStatus( String permType, GrantDenyPair gdp )
{
   // Variables
   int       cumperms = 0;

   // Get grant,deny perms
   Permission denyPerm = gdp.getDenyPerm();
   Permission grantPerm;
   if ( permType.compareTo( "GRANT" ) == 0 ) {
       // GRANT Permission request
       grantPerm = gdp.getGrantPerm();
   }

   // Update permissions from explicit assignments first:
   List  xpAcePerms = m_identityACPermInfo.getExplicitAcePerms();
   // A null explicit list leaves bits 0 and 1 clear.
   if ( xpAcePerms != null )
   {
      // Cumulative bitmask in "cumperms":
      //   bit-0: 1 ACE grant exists
      //   bit-1: 1 ACE deny exists
      for (int i = 0; i < xpAcePerms.size(); i++) 
      {
         Permission testperm = (Permission)xpAcePerms.get(i);
         try {
            if ( testperm.getFQID().compareTo(gdp.getDenyPerm().getFQID()) == 0 ) { cumperms |= ACEDENY; }
            if ( testperm.getFQID().compareTo(gdp.getGrantPerm().getFQID()) == 0 ) { cumperms |= ACEGRANT; }
         } catch (RemoteException e) {
            Workspace.handleRemoteException( e);
         }
      }
   }

   // Update permissions from ACTs
   ArrayList  actAcePerms = m_identityACPermInfo.getACTPerms();
   if ( actAcePerms != null )
   {
      // Cumulative bitmask in "cumperms":
      //   bit-2: 1 ACT grant exists
      //   bit-3: 1 ACT deny exists
   
      // First: look for DENY entries. If found, abort grant-search
      for (int i = 0; i < actAcePerms.size(); i++) 
      {
         Permission testperm = (Permission)actAcePerms.get(i);
         try {
            if ( testperm.getFQID().compareTo(gdp.getDenyPerm().getFQID()) == 0 ) {
                cumperms |= ACTDENY; 
                break;
            }
         } catch (RemoteException e) {
            Workspace.handleRemoteException( e);
         }
      }
      // Second: if no DENY found, then search for GRANT
      if ( (cumperms & ACTDENY) == 0 )  {
         // ACTDENY and ACTGRANT never both end up set, because the grant search runs only when no
         // ACT deny was found.
         for (int i = 0; i < actAcePerms.size(); i++) 
         {
            Permission testperm = (Permission)actAcePerms.get(i);
            try {
               if ( testperm.getFQID().compareTo(gdp.getGrantPerm().getFQID()) == 0 ) {
                   cumperms |= ACTGRANT;
                   break;
               }
            } catch (RemoteException e) {
               Workspace.handleRemoteException( e);
            }
         }
      }
   }
   
   // Finally, update permissions from inherited perms list:
   ArrayList  inheritedPerms = m_identityACPermInfo.getInheritedPerms();
   // getInheritedPerms must not return null here, unlike the other two lists. Matching uses
   // contains, not FQID comparison.
   if ( inheritedPerms.contains( gdp.getGrantPerm()) ) { cumperms |= INGRANT; }
   if ( inheritedPerms.contains( gdp.getDenyPerm()) ) { cumperms |= INDENY; }

   // At this point, permission info has been compiled into an integer bitmask
   // "cumperms". Evaluate that accordingly:
   boolean selected = false;
   boolean override = false;

   // Evaluate results of permission queries:
   PermissionDisplayCtrl  retPDC = null;
   //GRANT logic
   if ( permType.compareTo( "GRANT" ) == 0 )
   {
      // The GRANT checkbox uses this precedence: explicit deny, then explicit grant, then ACT
      // grant, then inherited grant. For example, 18 (explicit deny with inherited grant) gives
      // unchecked with override. 24 (inherited grant with ACT deny) also gives unchecked with
      // override.
      if ((cumperms & ACEDENY) != 0) {
         selected = false;
         // Check for conflicting grant information
         if ( (cumperms & (ACTGRANT|INGRANT)) != 0 ) { override = true; }
      } else if ( (cumperms & ACEGRANT) != 0 ) {
         selected = true;
         // Check for grant also coming from ACTs or inheritance
         if ( (cumperms & (ACTGRANT|INGRANT)) != 0 ) { override = true; }
      } else if ( (cumperms & ACTGRANT) != 0 ) {
         selected = true;
      } else if ( (cumperms & INGRANT) != 0 ) {
         if ( (cumperms & ACTDENY) != 0 ) {
            selected = false;
            override = true;
         } else { selected = true; }
      } else { selected = false; }

      // The checkbox is always editable. fromACT is the ACT grant bit. fromInherit is set only
      // when no ACT bit is set and an inherited grant exists, so 16 gives (true, true, false,
      // true).
      retPDC = new PermissionDisplayCtrl(selected, true, (cumperms & ACTGRANT) != 0, 
                                        (((cumperms & (ACTDENY|ACTGRANT)) == 0) && ((cumperms & INGRANT) != 0)));
      retPDC.setOverride( override );
   }
   //DENY logic
   else {
      // DENY mirrors the GRANT rules with grant and deny swapped. For example, 17 (explicit grant
      // with inherited deny) gives unchecked with override.
      if ( (cumperms & ACEGRANT) != 0 ) {
         selected = false;
         // Check for conflicting deny information
         if ( (cumperms & (ACTDENY|INDENY)) != 0 ) { override = true; }
      } else if ( (cumperms & ACEDENY) != 0 ) {
         selected = true;
         // Check for deny also coming from ACTs or inheritance
         if ( (cumperms & (ACTDENY|INDENY)) != 0 ) { override = true; }
      } else if ( (cumperms & ACTDENY) != 0 ) {
         selected = true;
      } else if ( (cumperms & INDENY) != 0 ) {
         if ( (cumperms & ACTGRANT) != 0 ) {
            selected = false;
            override = true;
         } else { selected = true; }
      } else { selected = false; }

      retPDC = new PermissionDisplayCtrl(selected, true, (cumperms & ACTDENY) != 0 , 
                                        (((cumperms & (ACTDENY|ACTGRANT)) == 0) && ((cumperms & INDENY) != 0)));
      retPDC.setOverride( override );
   }

   return retPDC;
}

}  // ---- End-of AIDIPermissionsTableModel Class ----- //
