/*
 * Shows a list of Email objects as a read-only two-column table of type and address. It uses fixed
 * column indexes and localized headers.
 */
package com.ralnoro.plugins.common.model;

import com.ralnoro.metadata.remote.Email;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsStringTableColumn;

import java.rmi.RemoteException;

public class EMailWATableModel extends PersonPropertiesAbstractTableModel 
{
	private static final long serialVersionUID = 1L;

	public static final int TYPE_COLUMN = 0;
	public static final int ADDRESS_COLUMN = 1;
	
	private static WAdminResource bundle = new WAdminResource(EMailWATableModel.class);
	
	public EMailWATableModel()
	{
		_initialize();
	}
	
	protected void _initialize()
	{
		m_aColumns = new WsAbstractTableColumn[2];
		
		m_aColumns[TYPE_COLUMN] = new WsStringTableColumn(TYPE_COLUMN, bundle.getString("EMailWATableModel.Label.Type.Column.txt"), 100);
		
		m_aColumns[ADDRESS_COLUMN] = new WsStringTableColumn(ADDRESS_COLUMN, bundle.getString("EMailWATableModel.Label.Address.Column.txt"), 100);
	}
	
	@Override
	public Class getColumnClass(int columnIndex)
	{
		return String.class;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Every row must be an Email. A RemoteException from either getter gives an empty cell
		// rather than failing the render.
		Email tableItem = (Email)m_lData.get(rowIndex);
		
		switch(columnIndex)
		{
			case TYPE_COLUMN:
				try
				{
					return tableItem.getEmailType();
				}
				catch (RemoteException re)
				{
					return "";
				}
			
			case ADDRESS_COLUMN:
				try
				{
					return tableItem.getAddress();
				}
				catch (RemoteException re)
				{
					return "";
				}
		}
		
		// Any column index other than 0 or 1 gives an empty string.
		return "";
	}
	
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
	
	public void fireTableRowUpdated(int row)
	{
		fireTableRowsUpdated(row, row); 
	}
}
