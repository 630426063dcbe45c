/*
 * Shows a list of Location rows as a read-only table of address columns whose set and order come
 * from a locale resource string. A static block parses that comma-separated string once per class
 * load, keeps only the six recognized items, gives each a column index in the order met and stores
 * the kept names. _initialize then builds one string column per kept name, and getValueAt maps a
 * column index back to the matching Location getter by comparing it against those indexes.
 */
package com.ralnoro.plugins.common.model;

import com.ralnoro.metadata.remote.Location;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsStringTableColumn;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class AddressWATableModel extends PersonPropertiesAbstractTableModel 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each index stays -1 until the static block sees its item, so an item missing from the
	 * resource matches no real column.
	 */
	public static int TYPE_COLUMN = -1;
	public static int STREET_COLUMN = -1;
	public static int CITY_COLUMN = -1;
	public static int STATE_COLUMN = -1;
	public static int ZIP_COLUMN = -1;
	public static int COUNTRY_COLUMN = -1;
	
	public static final String TYPE = "type";
	public static final String STREET = "street";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String ZIP = "zip";
	public static final String COUNTRY = "country";
	
	private static String []m_sAddressItems = null;
	
	private static WAdminResource bundle = new WAdminResource(AddressWATableModel.class);
	
	// Column order comes from the locale-sensitive list of address items
	static
	{
		// Example: "street, City ,zip,other" keeps street, city and zip as STREET_COLUMN=0,
		// CITY_COLUMN=1 and ZIP_COLUMN=2. "other" is skipped, and TYPE, STATE and COUNTRY stay -1.
		String addressItemString = bundle.getString("AddressWsTableModel.LocaleSensitive.OrderedAddressItems.lcl");
		String []items = addressItemString.split(",");
		
		ArrayList itemsList = new ArrayList();
		int columnNo = 0;
		
		for (int i = 0; i < items.length; i++)
		{
			// Trimming and lowercasing let the resource use spaces and any case around the names.
			items[i] = items[i].trim().toLowerCase();
			if (items[i].equals(TYPE))
			{
				itemsList.add(items[i]);
				TYPE_COLUMN = columnNo;
				columnNo++;
			}
			else if (items[i].equals(STREET))
			{
				itemsList.add(items[i]);
				STREET_COLUMN = columnNo;
				columnNo++;
			}
			else if (items[i].equals(CITY))
			{
				itemsList.add(items[i]);
				CITY_COLUMN = columnNo;
				columnNo++;
			}
			else if (items[i].equals(STATE))
			{
				itemsList.add(items[i]);
				STATE_COLUMN = columnNo;
				columnNo++;
			}
			else if (items[i].equals(ZIP))
			{
				itemsList.add(items[i]);
				ZIP_COLUMN = columnNo;
				columnNo++;
			}
			else if (items[i].equals(COUNTRY))
			{
				itemsList.add(items[i]);
				COUNTRY_COLUMN = columnNo;
				columnNo++;
			}
		}
		
		// The array is sized to the number of kept items, so it matches the column count used in
		// _initialize.
		m_sAddressItems = new String[columnNo];
		itemsList.toArray(m_sAddressItems);
	}
	
	public static String [] getAddressItems()
	{
		return m_sAddressItems;
	}
	
	/**
	 * Constructor.
	 */
	public AddressWATableModel()
	{
		_initialize();
	}
	
	/**
	 * Initializes the model.
	 */
	protected void _initialize()
	{
		// Each column goes to the index the static block assigned to its name, so columns appear
		// in resource order.
		m_aColumns = new WsAbstractTableColumn[m_sAddressItems.length];
		for (int i = 0; i < m_sAddressItems.length; i++)
		{
			if (m_sAddressItems[i].equals(TYPE))
			{
				m_aColumns[TYPE_COLUMN] = new WsStringTableColumn(
										TYPE_COLUMN,                                
                                        bundle.getString("AddressWsTableModel.type.Column.txt"),
                                        75);
			}
			else if (m_sAddressItems[i].equals(STREET))
			{
				m_aColumns[STREET_COLUMN] = new WsStringTableColumn(
										STREET_COLUMN,                                
                                        bundle.getString("AddressWsTableModel.street.Column.txt"),
                                        250);
			}
			else if (m_sAddressItems[i].equals(CITY))
			{
				m_aColumns[CITY_COLUMN] = new WsStringTableColumn(
										CITY_COLUMN,                                
                                        bundle.getString("AddressWsTableModel.city.Column.txt"),
                                        150);
			}
			else if (m_sAddressItems[i].equals(STATE))
			{
				m_aColumns[STATE_COLUMN] = new WsStringTableColumn(
										STATE_COLUMN,                                
                                        bundle.getString("AddressWsTableModel.state.Column.txt"),
                                        50);
			}
			else if (m_sAddressItems[i].equals(ZIP))
			{
				m_aColumns[ZIP_COLUMN] = new WsStringTableColumn(
										ZIP_COLUMN,                                
                                        bundle.getString("AddressWsTableModel.zip.Column.txt"),
                                        75);
			}
			else if (m_sAddressItems[i].equals(COUNTRY))
			{
				m_aColumns[COUNTRY_COLUMN] = new WsStringTableColumn(
										COUNTRY_COLUMN,                                
                                        bundle.getString("AddressWsTableModel.country.Column.txt"),
                                        100);
			}
		}
	}

	
	@Override
	public Class getColumnClass(int columnIndex)
	{
		return String.class;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		try
		{
			// Every row in m_lData must be a Location, or the cast throws.
			Location tableItem = (Location)m_lData.get(rowIndex);
			
			if (columnIndex == TYPE_COLUMN)
			{
				return tableItem.getLocationType();
			}
			else if (columnIndex == STREET_COLUMN)
			{	
				// Newlines in a multi-line street address become spaces so the cell shows one
				// line.
				return (tableItem.getAddress().replaceAll("\n", " "));
			}
			else if (columnIndex == CITY_COLUMN)
			{
				return tableItem.getCity();
			}
			else if (columnIndex == STATE_COLUMN)
			{
				// The state column is filled from the location's area.
				return tableItem.getArea();
			}
			else if (columnIndex == ZIP_COLUMN)
			{
				return tableItem.getPostCode();
			}
			else if (columnIndex == COUNTRY_COLUMN)
			{
				return tableItem.getCountry();
			}
	        
	        // A column index that matches none of the assigned indexes gives an empty cell.
	        return "";
		}
		catch (RemoteException re)
		{
			// A remote failure shows an empty cell and is not logged.
			return "";
		}
	}	
	
	
	@Override
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
	
	public void fireTableRowUpdated(int row)
	{
		// Reports a single row as changed, so only that row is redrawn.
		fireTableRowsUpdated(row, row); 
	}
}
