/*
 * Lists identity items (person wrappers, group wrappers or other table items) as a read-only table
 * with name, description and title columns, keeping the rows in the inherited m_lData list. The
 * constructor builds the columns through _initialize, then setNode registers the model as a plugin
 * change listener, and both change flags are reset after any initial load. setItemList replaces
 * all rows at once, while addTableItem and deleteRow change one row each, set the contents-changed
 * flag and fire the matching row event. The name column uses a nested renderer that finds the row
 * object through the table's model and draws its icon beside the text.
 */
package com.ralnoro.plugins.common.model;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginChangeEvent;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.plugins.common.GeneralTableItemInterface;
import com.ralnoro.plugins.common.MdTableDeleteAction;
import com.ralnoro.plugins.common.util.UMGroupWrapper;
import com.ralnoro.plugins.common.util.UMPersonWrapper;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsStringTableColumn;
import com.ralnoro.workspace.WsTable;

import java.awt.Component;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class IdentitiesWATableModel extends WsAbstractTableModel
	implements TableModelInterface {
	
	private static final long serialVersionUID = 1L;

	//Data members 
	public static final int NAME_COLUMN = 0;
	public static final int DESC_COLUMN	= 1;
	public static final int TITLE_COLUMN	= 2;
	
	/**
	 * Shared by every instance and used only to look up the column header strings.
	 */
	private static WAdminResource bundle = new WAdminResource(IdentitiesWATableModel.class);
	
	protected NodeInterface m_node;
	/**
	 * Changed here only through setModelObjChanged; unlike the contents flag, no row operation
	 * sets it.
	 */
	protected boolean m_bModelObjChanged;
	protected boolean m_bContentsChanged;
	/**
	 * Collects items taken out by deleteRow, in the order they were removed.
	 */
	protected ArrayList m_rmvdTableItems = new ArrayList(4);


	//Constructors
	public IdentitiesWATableModel() {
		this(null, null);		
	}  

	/**
	 * Both flags are cleared once more at the end, so whatever setItemList does while loading the
	 * initial items, a new model starts out unchanged.
	 */
	public IdentitiesWATableModel(NodeInterface node, Collection tableItems) {
		m_bModelObjChanged = false;
		m_bContentsChanged = false;
		_initialize();
		setNode(node);
		if (tableItems != null) {
			setItemList(tableItems);
		}
		setModelObjChanged(false);
		setContentsChanged(false);

	} 

	protected void _initialize() {
		// The array slot order matches NAME_COLUMN, DESC_COLUMN and TITLE_COLUMN, which getValueAt
		// switches on.
		m_aColumns = new WsAbstractTableColumn[3];
		
		//name
		((Object[]) m_aColumns)[0] = ( new LabelTableColumn(
										NAME_COLUMN,
										bundle.getString("IdentitiesWATableModel.Column.Name.txt"),
										200));
		//desc
		((Object[]) m_aColumns)[1] = ( new WsStringTableColumn(
										DESC_COLUMN,
										bundle.getString("Common.Column.Description.txt"),
										200));
		//title
		((Object[]) m_aColumns)[2] = ( new WsStringTableColumn(
										TITLE_COLUMN,
										bundle.getString("Common.Column.Title.txt"),
										200));
	}
	
	public void setItemList(Collection rowItems) {
		// All existing rows are dropped first, and a single populated event then stands for the
		// whole load instead of one insert event per row.
		clear();
		m_lData.addAll(rowItems);
		fireTableModelPopulated();
	}

	public void refreshModelData() {
		System.out.println("WARNING: refreshModelData() not implemented");
	}

	public void refreshModelData(boolean bGoToServer) {
		System.out.println("WARNING: refreshModelData(bGoToServer) not implemented");
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// TableModel implementation
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Every row must implement GeneralTableItemInterface, or this cast throws
		// ClassCastException.
		GeneralTableItemInterface tableItem = (GeneralTableItemInterface)m_lData.get(rowIndex);

		switch (columnIndex) {
		case NAME_COLUMN: 
			if (tableItem instanceof UMPersonWrapper) {
				UMPersonWrapper personWrapper = (UMPersonWrapper)tableItem;
				// Person and group wrappers show their display name and fall back to the plain
				// name when it is empty; for example, a person with display name "" shows
				// getName().
				String displayName = personWrapper.getDisplayName();
				return ((displayName.length() != 0) ? displayName:personWrapper.getName());
			} else if (tableItem instanceof UMGroupWrapper) {
				UMGroupWrapper groupWrapper = (UMGroupWrapper)tableItem;
				String displayName = groupWrapper.getDisplayName();
				return ((displayName.length() != 0) ? displayName:groupWrapper.getName());		
			} else {
				return tableItem.getName();
			}
		case DESC_COLUMN:
			return tableItem.getDesc();
		case TITLE_COLUMN:
			// Only persons carry a title, so groups and other items get an empty cell.
			if (tableItem instanceof UMPersonWrapper) {
				return ((UMPersonWrapper)tableItem).getTitle();
			} else {
				return "";
			}
		}
		
		// Any column index outside 0 to 2 renders as an empty string.
		return "";
	}
	

	public void setModelObjChanged(boolean bChanged) {
		m_bModelObjChanged = bChanged;
	}

	public boolean hasModelObjChanged( ) {
		return m_bModelObjChanged;
	}

	public void setContentsChanged( boolean bChanged) {
		m_bContentsChanged = bChanged;
	}

	public boolean haveContentsChanged( ) {
		return m_bContentsChanged;
	}

	public void setNode(NodeInterface node) {
		m_node = node;
		if (node != null ) {
			node.getPlugin().addPluginChangeListener(this);
		}
	}

	public NodeInterface getNode() {
		return m_node;
	}

	public Object getObjectAt(int index) {
		return m_lData.get(index);
	}

	//////////ContextMenu Implementation
	
	public List getToolBarActions(ListSelectionModel lsm) {
		
		//delete
		List actionList = new ArrayList(3);
		// The delete action is enabled or disabled by the selection as it stands when this list is
		// built, so an empty selection gives a greyed-out action.
		MdTableDeleteAction dltAction = new MdTableDeleteAction(lsm, this);		
		actionList.add(dltAction);
		if (lsm.isSelectionEmpty()) {
			dltAction.setEnabled(false);
		}
		return(actionList);
		
	}

	/**
	 * Offers the same single delete action as the toolbar, with the same rule for enabling it.
	 */
	public List getContextMenuActions(ListSelectionModel lsm) {
			
		List actionList = new ArrayList(3);

		//delete
		MdTableDeleteAction dltAction = new MdTableDeleteAction(lsm, this);		
		actionList.add(dltAction);		
		if (lsm.isSelectionEmpty()) {
			dltAction.setEnabled(false);
		}
			
		return(actionList);
		
	}

	public AbstractAction getDefaultContextMenuAction(ListSelectionModel selectionModel) {
		return null;
	}

	public ElementInterface[] getSelectedObjects(ListSelectionModel selectionModel) {

		// Checks each model row index against the selection, so the result follows model row order
		// and the selection indexes are read as model indexes.
		List selectedItemList = new Vector();

		//loop through the selection model indices
		for (int index=0; index < m_lData.size(); index++) {
			if (selectionModel.isSelectedIndex(index)) {
				ElementInterface item = (ElementInterface) m_lData.get(index);
				selectedItemList.add(item);
			}
		}

		return (ElementInterface[]) selectedItemList.toArray(new ElementInterface[0]);
	}

	public void pluginChange(PluginChangeEvent evt) {
	}		
	
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	protected ConsoleInterface _getConsole() {

		if (m_node != null ) {
			return m_node.getPlugin().getConsole();
		} else {
			return null;
		}
	}

	/**
	 * Two items match when their metadata FQIDs compare as equal. A RemoteException on one row is
	 * handed to Workspace.handleRemoteException and the scan moves on, so that row counts as not
	 * matching.
	 */
	public boolean containsMetaObj(CMetadata matchTarget) {

		boolean retval = false;
		List tempList = m_lData;
		for(int i=0; i < tempList.size(); i++) {
			ElementInterface currElem = (ElementInterface)tempList.get(i);
			try {
				if (currElem.getMetadataObject().getFQID().compareTo(matchTarget.getFQID()) == 0) {
						retval = true;
						break;
				}	
			} catch (java.rmi.RemoteException ex) {				
				Workspace.handleRemoteException(ex);
			}
        }
		return retval;
	}

	/**
	 * Add the supplied table item to the model
	 * 
	 * @param tableItem The table item to add
	 * 
	 * @return true if the tableItem was successfully added; false otherwise
	 * 
	 */
	public boolean addTableItem(ElementInterface tableItem)	{
		// A null item, or one whose metadata object is already in the table, is rejected and false
		// is returned, which keeps each metadata object to a single row.
		if (tableItem != null && !containsMetaObj(tableItem.getMetadataObject())) {

			m_lData.add(tableItem);
			setContentsChanged(true);
			// The item is appended, so the event covers only the last index; with two rows before
			// the add, the event is for row 2.
			fireTableRowsInserted(m_lData.size()-1, m_lData.size()-1 );
			return true;
		}

		return false;
	}  
	
	public void deleteRow(int row) {
		
		// The item is recorded before removal; an out-of-range row throws from get before anything
		// is recorded.
		m_rmvdTableItems.add(m_lData.get(row));
		// The flag and the delete event follow only when the removed element is non-null.
		if (m_lData.remove(row) != null){
			setContentsChanged(true);
			fireTableRowsDeleted(row, row);
		}	
		
	}
	/////////////////////////////////////////////////////////////////////////

	public void populateStore() throws MdException, RemoteException {
		
		
	}

	public void moveDataToModel() throws MdException, RemoteException {
		
		
	}

	public void moveDataToStore() throws MdException, RemoteException {
		
		
	}

	public List getDataList() {
		return m_lData;
		
	}

	//////////////////////////////////////////////////////////////////////////////////
	// extended classes
    //  this is a string column which uses a label as the renderer
	class LabelTableColumn extends WsStringTableColumn {

		LabelTableColumn(int index, String name, int width) {
			super(index, name, width);
		}

		/**
		 * Replaces the plain string renderer so that name cells can also show an icon.
		 */
		protected TableCellRenderer createCellRenderer() {

			return new JLabelCellRenderer();
		}

		// renders the name column with the row object's icon
		class JLabelCellRenderer extends DefaultTableCellRenderer {

			private static final long serialVersionUID = 1L;

			/**
			 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, 
			 *  java.lang.Object, boolean, boolean, int, int)
			 */
			public Component getTableCellRendererComponent(
					JTable table,
					Object value,
					boolean isSelected,
					boolean hasFocus,
					int row,
					int column) {

					super.getTableCellRendererComponent(
						table,
						value,
						isSelected,
						hasFocus,
						row,
						column);

				// The renderer expects a WsTable, since it needs that table's model and its index
				// conversion.
				WsTable wsTable = (WsTable)table;
				
				// convert view row and column indexes to model indexes
				int modelColIndx = wsTable.convertColumnIndexToModel(column);
								
				// Model column 0 is the name column. The row is converted to its model index so
				// that the icon belongs to the right object even when the view order differs from
				// the model order.
				if(modelColIndx==0) {
					IdentitiesWATableModel tm = (IdentitiesWATableModel)wsTable.getModel();
					ElementInterface rowObject =
						(ElementInterface)tm.getObjectAt(wsTable.convertRowIndexToModel(row));
					setIcon(rowObject.getIcon(16));
				} else {
					// The renderer returns itself for every cell, so the icon must be cleared here
					// or a stale one would show.
					setIcon(null);	
				}
				setText(value.toString());
				// Puts the text to the right of the icon.
				setHorizontalTextPosition(JLabel.RIGHT);
				
				return this;
			}

		
		}

	}








}
