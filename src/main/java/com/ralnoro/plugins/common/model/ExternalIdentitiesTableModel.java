package com.ralnoro.plugins.common.model;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.ExternalIdentity;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsStringTableColumn;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Table of an identity's external identities. Removed rows are kept aside, and change flags are
 * held for the caller to act on.
 */
public class ExternalIdentitiesTableModel extends WsAbstractTableModel {
	private static final long serialVersionUID = 1L;

	// column identifiers
	public static final int CONTEXT_COLUMN 	  = 0;
	public static final int ID_COLUMN         = 1;
	public static final int IMPORT_TYPE_COLUMN   = 2;

	protected static WAdminResource bundle =
		new WAdminResource(ExternalIdentitiesTableModel.class);

	// indicates whether the model itself has changed (e.g. a row has been deleted/inserted)
	protected boolean m_bModelObjChanged = false;
	// indicates whether a member's content has changed (e.g. the name has changed, etc...)
	protected boolean m_bContentsChanged = false;

	// table items that were deleted from the model
	protected ArrayList m_rmvdTableItems = new ArrayList(4);

	protected Identity m_identityObj = null;
  
	/**
	 * Construct this model based on the specified identity object.
	 *
	 * @param identityObj the identity to which these external identities belong
	 *
	 */
	public ExternalIdentitiesTableModel(Identity identityObj) {
		m_identityObj = identityObj;
		m_aColumns = new WsAbstractTableColumn[3];
		
		// initialize the columns
		m_aColumns[ CONTEXT_COLUMN ]	= new WsStringTableColumn( CONTEXT_COLUMN,
				bundle.getString( "ExternalID.Label.CONTEXT.txt" ), 200 );
		m_aColumns[ ID_COLUMN  ] =
						new WsStringTableColumn( ID_COLUMN,
						 bundle.getString( "ExternalID.Label.IDENTIFIER.txt" ), 200 );
		m_aColumns[ IMPORT_TYPE_COLUMN  ] =
			new WsStringTableColumn( IMPORT_TYPE_COLUMN,
				bundle.getString( "Login.Label.IMPORT_TYPE.txt" ), 200 );
		
	}
  
	/**
	 * Build the table data from an identity's list of external identities.
	 *
	 * @param externIDList the association list of external identities
	 *
	 * @return A List containing elements from the association list. The elements are ordered as they are in the association list.
	 */
	protected List buildTableItems(AssociationList externIDList) {
		List tItems = new ArrayList( externIDList.size() );
		tItems.addAll(externIDList);
		return tItems;
	}
 
	/**
	 * Sets the rows on this table model.
	 * This method is different from Collection.addAll, in that it clears out 
	 * the model first, removing all existing objects.  Then, it adds all from 
	 * the collection.
	 *
	 * @param rowItems the collection of row data to remove and add
	 *
	 */
	public void setItemList( Collection rowItems ) {
		// Clearing first makes a reload replace the rows instead of appending to them.
		clear(); // remove all existing objects in this model
		m_lData.addAll( rowItems ); 
		fireTableModelPopulated(); // indicate to attached GUI's that the list has been populated
	}

	/**
	 * Load/Reload the member data from the associated identity object.
	 *
	 */
	public void refreshModelData() {
		try {
			// If the fetch fails, setItemList is never reached, so the previous rows stay as they
			// were.
			setItemList( buildTableItems( m_identityObj.getExternalIdentities() ) );
		}
		catch ( MdException e )
		{
			e.printStackTrace();
		}
		catch (RemoteException re)
		{
			Workspace.getDefaultLogger().error("", re);
		}
	}
	
	/**
	 * Load/Reload the member data from the associated identity object.
	 * @param gotoServer You MUST set 'gotoServer' TRUE to get up-to-date data. DO NOT use
	 * this method if you are not sure why you pass in 'gotoServer'
	 *
	 */

	public void refreshModelData(boolean gotoServer)
	{
		
		try
		{
			// Only passing true for gotoServer is meant to bring up-to-date data; the flag is
			// handed straight to the identity.
			setItemList( buildTableItems( m_identityObj.getExternalIdentities( gotoServer) ) );
		} 
		catch( MdException e){
			e.printStackTrace();
		}
		catch (RemoteException re)
		{
			Workspace.getDefaultLogger().error("", re);
		}
	}
	


	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}
 
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		Object retval = "";
		
		try
		{
            // A row index past the data gives an empty string instead of throwing.
            if(rowIndex < m_lData.size())
			 {	ExternalIdentity tableItem = (ExternalIdentity)m_lData.get(rowIndex);
				switch (columnIndex) {
					case CONTEXT_COLUMN :
						retval = ( tableItem.getContext() == null ) ? "" : tableItem.getContext() ;
						break;
					case ID_COLUMN :
						retval = ( tableItem.getIdentifier() == null ) ? "" :  tableItem.getIdentifier();
						break;
					case IMPORT_TYPE_COLUMN :
						// A null import type leaves the default empty string in place.
						if (tableItem.getImportType() != null)  {
							retval = ( tableItem.getImportType() == null ) ? "" :  tableItem.getImportType() ;
						}
						break;
				}
			}
		}
		catch(RemoteException ex )
		{
			retval = "";
		}
		return retval;
	}
  
  /**
   * Returns whether the specified ExternalIdentity object is contained within the table.
   *
   * @param matchTarget the ExternalIdentity object to be compared
   *
   * @return true if and only if the specified object is contained within the table,
   *      otherwise false.
   */
  
	public boolean containsMetaObj( ExternalIdentity matchTarget ) {

		boolean retval = false;
		for ( int i = 0; i < m_lData.size(); i++ ) {
			ExternalIdentity currID = (ExternalIdentity)m_lData.get(i);
			try
			{
				// Two rows match when both identifier and context are equal ignoring case. Entries
				// that differ only in case therefore count as the same.
				if ( (currID.getIdentifier().equalsIgnoreCase(matchTarget.getIdentifier())) &&
				     (currID.getContext() == null ? matchTarget.getContext() == null
				      : currID.getContext().equalsIgnoreCase(matchTarget.getContext())) ){
					retval = true;
					break;
				}
			}
			catch (RemoteException re)
			{
				// A remote failure on one row is handled and the scan goes on to the next row.
				Workspace.handleRemoteException(re);
			}
		}
		return retval;
	}
	
	/**
	 * Matches on user ID ignoring case, then on domain. The same domain object matches, which
	 * includes both being null. Exactly one null domain never matches. Otherwise the domain names
	 * must be equal, with case counting. A row that throws is logged and skipped, and so is a row
	 * that is not a login, as the external identities of this table are not.
	 */
	public boolean isLoginAlreardyExist(String usrID, AuthenticationDomain domain)
	{
		for (int i = 0; i< m_lData.size(); i++)
		{
			if (!(m_lData.get(i) instanceof Login))
				continue;
			Login login = (Login)m_lData.get(i);
			
			try
			{
				if(!login.getUserID().equalsIgnoreCase(usrID))
				{
					continue;
				}
				else
				{
					if (login.getDomain() == domain)
					{
						return true;
					}
					else if(login.getDomain()== null && domain !=null || login.getDomain()!= null && domain == null)
					{
						continue;
					}
					else if (!login.getDomain().getName().equals(domain.getName()))
					{
						continue;
					}
					else
					{
						return true;
					}
				}
			}
			catch( MdException e){
				e.printStackTrace();
			}
			catch (RemoteException re)
			{
				Workspace.getDefaultLogger().error("", re);
			}
		}
		return false;
	}
  
	public boolean addExternalIdentity(ExternalIdentity externID) {
		
		// Null or duplicate entries are rejected with false, and no event is fired.
		if (externID == null || containsMetaObj(externID)) {
			return false;
		}
		m_lData.add(externID);
		setContentsChanged(true);
		   
		// The new row is always appended, so its index is size-1.
		fireTableRowsInserted( (m_lData.size()-1),(m_lData.size()-1));
		return true;
	}
	
	public boolean removeTableItem(int row) {
		// The row is recorded before it is removed. getRmvdTableItems returns it until
		// clearRmvdTableItems is called. An out-of-range row throws here, before anything changes.
		m_rmvdTableItems.add(m_lData.get(row));
		if (m_lData.remove(row) != null) {
			// Removing a row sets only the contents flag; the model-object flag changes only
			// through its setter.
			setContentsChanged(true);
			fireTableRowsDeleted(row, row); 
			return true;
		} else {
			return false;
		}
	}
	
	public void clearRmvdTableItems() {
		m_rmvdTableItems.clear();
	}
  
	public List getRmvdTableItems() {
		return m_rmvdTableItems;
	}
  
	public ExternalIdentity getObjectAt(int index) {
		return (ExternalIdentity)m_lData.get(index);
	}

	public void setModelObjChanged(boolean bChanged) {
		m_bModelObjChanged = bChanged;
	}
  
  	public boolean hasModelObjChanged() {
		return m_bModelObjChanged;
  	}
  
	public void setContentsChanged(boolean bChanged) {
		m_bContentsChanged = bChanged;
	}
  
	public boolean haveContentsChanged() {
		return m_bContentsChanged;
	}
	
  /**
   * Does nothing for this model.
   */
  public void populateStore() throws MdException, RemoteException {
  }

  /**
   * Does nothing for this model.
   */
	public void moveDataToModel() throws MdException, RemoteException {
	}
  
  /**
   * Does nothing for this model.
   */
	public void moveDataToStore() throws MdException, RemoteException {
	}
  
  
  /**
   * Returns whether the specified identifier and context combination
   * is contained within the table.
   *
   * @param identifier the identifier field
   * @param context the context field
   *
   * @return true if and only if the specified identifier:context
   * 		combination is contained within the table, otherwise false.
   */
  
  public boolean containsIdentifier( String identifier, String context ) {

    boolean retval = false;
   	for( int i=0; i<m_lData.size(); i++ ) {
   		ExternalIdentity currID = (ExternalIdentity)m_lData.get(i);
   		try
   		{
   			// Same rule as containsMetaObj: identifier and context are both compared ignoring
   			// case.
   			if( (currID.getIdentifier().equalsIgnoreCase(identifier)) &&
   			 	(currID.getContext().equalsIgnoreCase(context)) ) {
   				retval = true;
   				break;
   			}
   		}
   		catch (RemoteException re)
   		{
   			Workspace.handleRemoteException(re);
   		}
   	}
    return retval;
  }  
}
