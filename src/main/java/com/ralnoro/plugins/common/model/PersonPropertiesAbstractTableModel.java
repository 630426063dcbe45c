package com.ralnoro.plugins.common.model;

import com.ralnoro.metadata.remote.Email;
import com.ralnoro.metadata.remote.Location;
import com.ralnoro.metadata.remote.Phone;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractTableModel;

import java.rmi.RemoteException;

/**
 * This class provides basic methods to add, remove, get single or all objects for contact properties
 * tab, which uses WsAbstractTableModel
 * 
 */
public class PersonPropertiesAbstractTableModel extends WsAbstractTableModel {
	
	/********************************************************** 
	   constant variables 
  **********************************************************/

	private static final long serialVersionUID = 1L;
	
	/********************************************************** 
	   methods 
  **********************************************************/
	
	/* (non-Javadoc)
	 * @see com.ralnoro.workspace.WsAbstractTableModel#populateStore()
	 */
	public void populateStore() throws com.ralnoro.metadata.remote.MdException, RemoteException {
		//do nothing here
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.workspace.WsAbstractTableModel#moveDataToModel()
	 */
	public void moveDataToModel() throws com.ralnoro.metadata.remote.MdException, RemoteException {
		//do nothing here
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.workspace.WsAbstractTableModel#moveDataToStore()
	 */
	public void moveDataToStore() throws com.ralnoro.metadata.remote.MdException, RemoteException {
		//do nothing here
	}
	
	/**
	 * Add an object to end of the table and refresh the table
	 * @param meta contact property object to be added
	 */
	public void addObject(Object meta) {
		// Rows are always appended, so the inserted interval is just the last index.
		m_lData.add(meta);
		fireTableRowsInserted(m_lData.size()-1, m_lData.size()-1);
	}
	
	/**
	 * Remove an object and refresh the table
	 * @param index index of object to be removed
	 * @return object just removed; null if nothing was removed
	 */
	public Object removeObjectAt(int index) {
		// An out-of-range index throws from the list. A null return means a stored null row, and
		// then no event is fired.
		Object obj = m_lData.remove(index);
		if(obj != null)
			fireTableRowsDeleted(index, index);
		
		return obj;
	}
	
	/**
	 * Get an object
	 * @param index index of object to be returned
	 * @return object with the given index
	 */
	public Object getObjectAt(int index) {
		return m_lData.get(index);
	}

	/**
	 * True if a Location other than the one whose FQID equals locationID has the given type. Both
	 * comparisons ignore case. Pass the edited object's FQID to exclude it. A remote failure skips
	 * that entry.
	 */
	public boolean containsLocationWithSameType(String locationType, String locationID) {
		
		for (int i = 0; i < m_lData.size(); i++) {
			if( m_lData.get(i) instanceof Location){
				Location loc = (Location)m_lData.get(i);
				try {
					if (loc.getFQID().equalsIgnoreCase(locationID)) {
						continue;
					} else if (loc.getLocationType().equalsIgnoreCase(locationType)) {
						return true;
					}
				} catch (RemoteException e) {
					Workspace.handleRemoteException(e);				
				}
			}
		}
		
		return false;
	}

	/**
	 * The same rule as containsLocationWithSameType, applied to Email entries only.
	 */
	public boolean containsEmailWithSameType(String emailType, String emailID) {
		
		for (int i = 0; i < m_lData.size(); i++) {
			if( m_lData.get(i) instanceof Email){
				Email email = (Email)m_lData.get(i);
				try {
					if (email.getFQID().equalsIgnoreCase(emailID)) {
						continue;
					} else if (email.getEmailType().equalsIgnoreCase(emailType)) {
						return true;
					}
				} catch (RemoteException e) {
					Workspace.handleRemoteException(e);				
				}
			}
		}
		
		return false;
	}

	/**
	 * The same rule as containsLocationWithSameType, applied to Phone entries only.
	 */
	public boolean containsPhoneWithSameType(String phoneType, String phoneID) {

		for (int i = 0; i < m_lData.size(); i++) {
			if( m_lData.get(i) instanceof Phone){
				Phone phone = (Phone)m_lData.get(i);
				try {
					if (phone.getFQID().equalsIgnoreCase(phoneID)) {
						continue;
					} else if (phone.getPhoneType().equalsIgnoreCase(phoneType)) {
						return true;
					}
				} catch (RemoteException e) {
					Workspace.handleRemoteException(e);				
				}
			}
		}
		
		return false;
	}
}
