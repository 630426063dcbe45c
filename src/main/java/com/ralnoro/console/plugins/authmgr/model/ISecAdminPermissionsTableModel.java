package com.ralnoro.console.plugins.authmgr.model;

import com.ralnoro.console.plugins.authmgr.visuals.PermissionChangeHandler;
import com.ralnoro.metadata.remote.ApplicationAction;
import com.ralnoro.metadata.remote.Root;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Authorization codes in m_authorizationsInfoMap keep deny bits where
 * AIDIPermissionsTableModel keeps grant bits and vice versa.
 */
public class ISecAdminPermissionsTableModel extends AIDIPermissionsTableModel {

	 private static final long serialVersionUID = 1L;

	/**
	 * Maps a permission name to an Integer auth code. As the class comment says, every grant bit
	 * and deny bit is swapped here, so ACEDENY marks an explicit grant.
	 */
	private Map m_authorizationsInfoMap = null;

	private String[] m_permissionNameArray = null;

	private Root m_resource = null;

	private PermissionChangeHandler m_permissionHandler = null;

        /**
         * The base pair list and identity stay null. This class overrides the row, value and name
         * methods that would read them, and getACIdentityDataItem returns null.
         */
        public ISecAdminPermissionsTableModel(String[] permissionNameArray,
                                          Root resource,
                                          Map authorizationsInfoMap,
                                          PermissionChangeHandler handler)
        {
		super(null, null);
		m_permissionNameArray = permissionNameArray;
		m_resource = resource;
		m_authorizationsInfoMap = authorizationsInfoMap;
                m_permissionHandler = handler;
	}

	/**
	 * This overload looks permissions up by name. A name missing from the map gives an unchecked,
	 * editable box with no ACT or inherited source.
	 */
	protected PermissionDisplayCtrl _evaluatePermStatus( String permType, String permissionName)
 	{
		// Variables
	   	boolean selected = false;
	   	boolean override = false;

		Integer authSet = (Integer)m_authorizationsInfoMap.get(permissionName);
		if ( authSet == null ) {
			return new PermissionDisplayCtrl(false, true, false, false);
		}
		int auth = authSet.intValue();

	   	PermissionDisplayCtrl  retPDC = null;

	   	//GRANT logic
	   	if ( permType.compareTo( "GRANT" ) == 0 )
	   	{
	      	// These are the base GRANT rules read through the swapped bits. For example, 18
	      	// (ACEDENY with INDENY) means an explicit grant also inherited, so the box is checked
	      	// with override.
	      	if ( (auth & AIDIPermissionsTableModel.ACEGRANT) != 0 ) {
	         	selected = false;
	         	// Check for ACT or inherited information to override
	         	if ( (auth & (AIDIPermissionsTableModel.ACTDENY|AIDIPermissionsTableModel.INDENY)) != 0 ) {
					override = true; 
				}
	      	} else if ( (auth & AIDIPermissionsTableModel.ACEDENY) != 0 ) {
	         	selected = true;
	         	// Check for ACT or inherited information to override
	         	if ( (auth & (AIDIPermissionsTableModel.ACTDENY|AIDIPermissionsTableModel.INDENY)) != 0 ) {
					override = true; 
				}
	      	} else if ( (auth & AIDIPermissionsTableModel.ACTDENY) != 0 ) {
	         	selected = true;
	      	} else if ( (auth & AIDIPermissionsTableModel.INDENY) != 0 ) {
	         	if ( (auth & AIDIPermissionsTableModel.ACTGRANT) != 0 ) {
	            		selected = false;
	            		override = true;
	         	} else { selected = true; }
	      	} else { selected = false; }

	      	retPDC = new PermissionDisplayCtrl(selected, true, (auth & AIDIPermissionsTableModel.ACTDENY) != 0 , 
				(((auth & (AIDIPermissionsTableModel.ACTDENY|AIDIPermissionsTableModel.ACTGRANT)) == 0) && 
				 ((auth & AIDIPermissionsTableModel.INDENY) != 0 )));

	      	retPDC.setOverride( override );
	   	} else {        
	      	//DENY logic
			if ((auth & AIDIPermissionsTableModel.ACEDENY) != 0) {
			 	selected = false;
	         	// Check for ACT or inherited information to override
	         	if ( (auth & (AIDIPermissionsTableModel.ACTGRANT|AIDIPermissionsTableModel.INGRANT)) != 0 ) {
					override = true; 
				}
			} else if ( (auth & AIDIPermissionsTableModel.ACEGRANT) != 0 ) {
	         	selected = true;
	         	// Check for ACT or inherited information to override
	         	if ( (auth & (AIDIPermissionsTableModel.ACTGRANT|AIDIPermissionsTableModel.INGRANT)) != 0 ) {
					override = true; 
				}
			} else if ( (auth & AIDIPermissionsTableModel.ACTGRANT) != 0 ) {
	         	selected = true;
			} else if ( (auth & AIDIPermissionsTableModel.INGRANT) != 0 ) {
	         	if ( (auth & AIDIPermissionsTableModel.ACTDENY) != 0 ) {
	            		selected = false;
	            		override = true;
	         	} else { selected = true; }
			} else { selected = false; }

	      	retPDC = new PermissionDisplayCtrl(selected, true, (auth & AIDIPermissionsTableModel.ACTGRANT) != 0, 
					(((auth & (AIDIPermissionsTableModel.ACTDENY|AIDIPermissionsTableModel.ACTGRANT)) == 0) && 
					 ((auth & AIDIPermissionsTableModel.INGRANT) != 0)));

	      	retPDC.setOverride( override );
	   	}

   		return retPDC;
	}

	/**
	 * Set Cell Value at Row and Column
	 */
	public void setValueAt(Object aValue, int row, int col)
	{
	   	String name = getPermissionName(row);
		// A DENY column edit on "Execute" for an ApplicationAction is ignored, matched
		// case-insensitively. The check runs before the value is looked at, so no event fires.
		if ( 2 == col && name.equalsIgnoreCase("Execute") && getResource() instanceof ApplicationAction) {
			return;
		}

	   	// Check if PermissionDisplayControl object's
	   	// m_editableStatus field is "True":
	   	PermissionDisplayCtrl pdc = (PermissionDisplayCtrl)aValue;
	   	if ( pdc.getEditableStatus() == false ) { return; }

		String permissionName = m_permissionNameArray[row];

		// A name missing from the map starts from code 0.
		Integer authInteger = (Integer)m_authorizationsInfoMap.get(permissionName);
		int authCode = 0;
		if ( null != authInteger ) {
			authCode = authInteger.intValue();
		}

		// If value is true, then if the explicit access is granted or denied
 		// via ACTs/Inheritance, the permission must be overridden; otherwise,
 		// if access is granted via different route, simply the remove 
 		// permission object from explicit perms.
 		if ( pdc.getTrueStatus() ) 
 		{
      			if (((pdc.getFromACTStatus()==true) || (pdc.getFromInheritStatus()==true)) &&
          			(pdc.getOverride() == false) )
      			{
				// The handler's removePermission is called only when an explicit bit was actually
				// set.
				if ( (authCode & (AIDIPermissionsTableModel.ACEDENY | AIDIPermissionsTableModel.ACEGRANT)) == 0 ) {
					// ok do nothing
				} else {
					// remove the explicitly assigned permission

					// clear the permission
					authCode = authCode & (~(AIDIPermissionsTableModel.ACEDENY | AIDIPermissionsTableModel.ACEGRANT));
					// remove permission from the explicit assignment
				    	m_permissionHandler.removePermission(permissionName);
				}
	      		}
			else
	      		{
				// clean the permission 
				authCode = authCode & (~(AIDIPermissionsTableModel.ACEDENY | AIDIPermissionsTableModel.ACEGRANT));
				// set the permission
				if ( col == AIDIPermissionsTableModel.GRANT_COLUMN ) {
					// The GRANT column stores ACEDENY because the bits are swapped. The code and
					// the handler call must stay paired.
					authCode = authCode | AIDIPermissionsTableModel.ACEDENY; // assign the permission
				    	m_permissionHandler.grantPermission(permissionName);
				} else {
					authCode = authCode | AIDIPermissionsTableModel.ACEGRANT; // assign the permission
				    	m_permissionHandler.denyPermission(permissionName);
				}
      			}
		}
 		else // permission is not granted
 		{
			// clean the permission 
			authCode = authCode & (~(AIDIPermissionsTableModel.ACEDENY | AIDIPermissionsTableModel.ACEGRANT));
		    	m_permissionHandler.removePermission(permissionName);
		}

	   	// A code is always written back, so a name missing before gets an entry even when it stays
	   	// 0.
	   	m_authorizationsInfoMap.put(permissionName, new Integer(authCode));

	   	// Finally, refresh user-viewed cell:
	   	if ( col == AIDIPermissionsTableModel.GRANT_COLUMN ) { fireTableCellUpdated(row, col + 1);  }
	   	else if ( col == AIDIPermissionsTableModel.DENY_COLUMN ) { fireTableCellUpdated(row, col - 1);  }
	}

	/**
	 * Returns true only for an explicit grant (ACEDENY in the swapped layout) on the "Read" or
	 * "Select" entries. ACT and inherited bits do not count.
	 */
	public boolean hasExplicitReadorExplicitSQL_SELECTPermission() {

		// check for Read or Select
		Integer readCode = (Integer)m_authorizationsInfoMap.get("Read");
		Integer sqlcode = (Integer)m_authorizationsInfoMap.get("Select");

		if ( null == readCode && null == sqlcode) {
			return false;
		}

		if ( null != readCode ) {
			int authReadCode = readCode.intValue();
			// check for an explicit grant
			if ( (authReadCode & AIDIPermissionsTableModel.ACEDENY) != 0 )
			{
				return true;
			}
		}
		// check if sqlcode has been found
		if ( null != sqlcode ) {
			// check for an explicit grant
			int authSQLCode = sqlcode.intValue();
			if ( (authSQLCode & AIDIPermissionsTableModel.ACEDENY) != 0 )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when any entry has an explicit or ACT bit. Inherited bits alone, or an empty
	 * map, give false.
	 */
	public boolean hasExplicitOrACTPermissions() {
		Set permissions = m_authorizationsInfoMap.keySet();
		Iterator it = permissions.iterator();
		while (it.hasNext()) {
			String permissionName = (String) it.next();
			Integer authCode = (Integer)m_authorizationsInfoMap.get(permissionName);
			if ( null != authCode ) {
				int code = authCode.intValue();
				if ( ((code & AIDIPermissionsTableModel.ACEGRANT )  != 0 ) ||
			      	((code & AIDIPermissionsTableModel.ACEDENY)  != 0 ) ||
			      	((code & AIDIPermissionsTableModel.ACTGRANT) != 0 ) ||
			      	((code & AIDIPermissionsTableModel.ACTDENY)  != 0 ))
				{
					return true;
				}
			}
		}
		return false;
	}

	public Root getResource() {
		return m_resource;
	}

	public int getRowCount() {
		if ( m_permissionNameArray == null ) {
			return 0;
		}
		return m_permissionNameArray.length;
	}

	public String getPermissionName(int row) {
		if ( row >= getRowCount() ) { return ""; };
		return m_permissionNameArray[row];
	}

	public Object getValueAt( int rowIndex, int columnIndex )
	{
		if ( rowIndex >= getRowCount() ) { return ""; };

		String permissionName = m_permissionNameArray[rowIndex];
		// The resource key uses spaces turned into underscores, while the fallback shows the
		// untouched name.
		String modifiedName = permissionName.trim().replaceAll( " ", "_");

		switch (columnIndex)
		{
			case NAME_COLUMN:     //String column: display normalized description

				String translatedName = bundle.getRawString("Common.Permission." + modifiedName + ".txt"); //$NON-NLS-1$
				return (translatedName != null ? translatedName : permissionName); 

			case GRANT_COLUMN:     //Checkbox column: return GRANT permission status
				return _evaluatePermStatus( "GRANT", permissionName);

			case DENY_COLUMN:     //Checkbox column: return DENY permission status
				return _evaluatePermStatus( "DENY", permissionName);
		}

		return "";
	}
}
