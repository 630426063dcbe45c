/*
 * Shows a person's Phone objects as a read-only, two-column table of phone type and number. The
 * constructor builds both column headers from the resource bundle, and getValueAt casts each row
 * of the inherited data list to Phone and reads the matching remote getter. Rows are added and
 * removed through the inherited addObject and removeObjectAt, which fire the insert and delete
 * events themselves. Every cell is reported as a String, and any remote failure while reading a
 * cell shows as an empty string.
 */
package com.ralnoro.plugins.common.model;

import com.ralnoro.metadata.remote.Phone;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsStringTableColumn;

import java.rmi.RemoteException;

/**
 * This is the model class for the workspace table view which displays 
 * all the phones for a person
 * 
 */
public class PhoneWATableModel extends PersonPropertiesAbstractTableModel {
  /********************************************************** 
   constant variables 
  **********************************************************/
	
  private static final long serialVersionUID = 1L;
  public static final int TYPE_COLUMN = 0;
  public static final int NUMBER_COLUMN = 1;

  /********************************************************** 
   member variables 
  **********************************************************/

  // Private variable definations
  private static WAdminResource bundle = new WAdminResource(PhoneWATableModel.class);

  /********************************************************** 
   method definations 
  **********************************************************/

  public PhoneWATableModel() {
	  super();
	  _initialize();
  }
  
  /**
   * Sets up the table columns.
   */
  protected void _initialize()		{

  	// The array holds two columns, and each column is stored at its own index constant, so
  	// m_aColumns[i] is always the column whose index is i.
  	m_aColumns = new WsAbstractTableColumn[2];
  	
  	WsStringTableColumn column = new WsStringTableColumn(TYPE_COLUMN, 
  			bundle.getString("PhoneWATableModel.Label.Type.Column.txt"),  
  			100);
  	m_aColumns[TYPE_COLUMN] = column;

   	column =  new WsStringTableColumn(NUMBER_COLUMN, 
  			bundle.getString("PhoneWATableModel.Label.Number.Column.txt"), 
  			100);
  	m_aColumns[NUMBER_COLUMN] = column;
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.workspace.WsAbstractTableModel#getColumnClass(int)
   */
  public Class getColumnClass(int columnIndex) {
	  return String.class;
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.workspace.WsAbstractTableModel#getValueAt(int, int)
   */
  public Object getValueAt(int row, int col) {
		try {		
			// Every row must hold a Phone, because the cast relies on it and a row outside the
			// list is not checked before get.
			Phone tableItem = (Phone)m_lData.get(row);
			
			switch (col)
			{
				case TYPE_COLUMN :
					return tableItem.getPhoneType();

				case NUMBER_COLUMN :
					return tableItem.getNumber();

				default :
					return "";
			}
		} catch (RemoteException ex) {
			// A remote failure goes to the workspace handler, and the cell then shows an empty
			// string instead of a value.
			Workspace.handleRemoteException(ex);
			return "";
		}
	}
  
  /* (non-Javadoc)
   * @see com.ralnoro.workspace.WsAbstractTableModel#isCellEditable(int, int)
   */
  public boolean isCellEditable(int row, int col)
  {
      return false;
  }
  
  /**
   * Tells table listeners that only this one row changed, firing an update for the range row to
   * row, for example after a Phone already in the list is edited.
   */
  public void fireTableRowUpdated(int row){
	  fireTableRowsUpdated(row, row);
  }
}
