package com.ralnoro.plugins.common.model;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.plugins.AbstractTableModel;
import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginChangeEvent;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.plugins.common.GeneralTableItemInterface;
import com.ralnoro.plugins.common.util.ChangeNotifyVector;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Table model over a ChangeNotifyVector of table items. It registers itself as that vector's
 * list-data listener and turns the list callbacks below into table events, so the table is told of
 * a change only through those callbacks.
 */
public class GenericMetaTableModel extends AbstractTableModel
	implements ListDataListener {
	private static final long serialVersionUID = 1L;

	//Data members 
	public static final int NAME_COLUMN = 0;
	public static final int DESC_COLUMN	= 1;
	
	protected static WAdminResource bundle = new WAdminResource(GenericMetaTableModel.class);

	protected NodeInterface m_node;
	protected ChangeNotifyVector m_itemsList;
	protected ArrayList m_columnNames = new ArrayList(3);
	protected boolean m_bModelObjChanged;
	protected boolean m_bContentsChanged;
	protected Hashtable m_ctxtActionMap = null;
	protected boolean m_bEditable = true;
	protected ArrayList m_rmvdTableItems = new ArrayList(4);


	//Constructors
	public GenericMetaTableModel() {
		this(null, null);		
	}  
	 
	public GenericMetaTableModel(NodeInterface node) {
		this(node, null);
	}		   

	public GenericMetaTableModel(NodeInterface node, Collection tableItems) {
		m_bModelObjChanged = false;
		m_bContentsChanged = false;
		_initialize();
		setNode(node);
		if (tableItems != null) {
			setItemList(tableItems);
		}
		// Reset after loading so that a new model starts out unchanged, whatever change events
		// setItemList raised.
		setModelObjChanged(false);
		setContentsChanged(false);

		m_ctxtActionMap = new Hashtable();

	} 


	/**
	 * Called from the constructor, so a subclass override runs before that subclass's own field
	 * initializers have run.
	 */
	protected void _initialize() {
		m_itemsList = new ChangeNotifyVector();
		m_itemsList.addListDataListener(this);
		// Column order must match NAME_COLUMN (0) and DESC_COLUMN (1), since getValueAt switches
		// on those indexes.
		m_columnNames.add(bundle.getString("Common.Column.Name.txt"));
		m_columnNames.add(bundle.getString("Common.Column.Description.txt"));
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
	
	public void setEditable(boolean bEditable) {
		m_bEditable = bEditable;		
	}

	public boolean isEditable() {
		return m_bEditable;		
	}

	public void setItemList(Collection metaWrappers) {
		// m_itemsList can be null here only if an overriding _initialize did not create it. The
		// listener must be added again, or the table gets no events.
		if (m_itemsList == null) {
			m_itemsList = new ChangeNotifyVector();
			m_itemsList.addListDataListener(this);
		}

		// Contents are replaced, not merged. A null collection throws from addAll after the clear,
		// leaving the model empty.
		m_itemsList.clear();
		m_itemsList.addAll(metaWrappers);
	}

	public void refreshModelData() {
		System.out.println("WARNING: refreshModelData() not implemented");
	}

	public void refreshModelData(boolean bGoToServer) {
		System.out.println("WARNING: refreshModelData(bGoToServer) not implemented");
	}
	
	///////// TableModel Implementation

    public int getColumnCount() {
        return m_columnNames.size();
    }
	
    public String getColumnName(int columnIndex) {
    	return m_columnNames.get(columnIndex).toString();
    }

	public Class getColumnClass(int columnIndex) {
		return JLabel.class;
	}

	/**
	 * Builds a new JLabel on every call to match getColumnClass. An unknown column gets an empty
	 * label, and a row out of range throws from the vector.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		JLabel label = new JLabel();
		GeneralTableItemInterface tableItem = (GeneralTableItemInterface)m_itemsList.get(rowIndex);

		switch (columnIndex) {
		case NAME_COLUMN: 
			label.setText(tableItem.getName());
			label.setIcon(tableItem.getIcon(16));
			label.setHorizontalAlignment(SwingConstants.LEFT);
			break;
		case DESC_COLUMN:
			label.setText(tableItem.getDesc());
			label.setHorizontalAlignment(SwingConstants.LEFT);
			break;
		}

		return label;    	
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

	public Object getObjectAt(int index) {
		return m_itemsList.get(index);
	}

	//////////ContextMenu Implementation
	
	public List getToolBarActions(ListSelectionModel lsm) {
		return new ArrayList(0);
	}

	public List getContextMenuActions(ListSelectionModel lsm) {
		return new ArrayList(0);
	}

	public AbstractAction getDefaultContextMenuAction(ListSelectionModel selectionModel) {
		return null;
	}

	public ElementInterface[] getSelectedObjects(ListSelectionModel selectionModel) {

		List selectedItemList = new Vector();

		//loop through the selection model indices
		for (int index=0; index < m_itemsList.size(); index++) {
			if (selectionModel.isSelectedIndex(index)) {
				ElementInterface item = (ElementInterface) m_itemsList.get(index);
				selectedItemList.add(item);
			}
		}

		return (ElementInterface[]) selectedItemList.toArray(new ElementInterface[0]);
	}

	public void pluginChange(PluginChangeEvent evt)
	{
	}		

	public int getRowCount() {

		if (m_itemsList == null) {
			return 0;
		} else {
			return m_itemsList.size();
		}
	}	    

	public Vector getTableData() {
		return m_itemsList;
	}

	protected ConsoleInterface _getConsole() {

		if (m_node != null ) {
			return m_node.getPlugin().getConsole();
		} else {
			return null;
		}
	}

	/**
	 * Match is by FQID string equality, not by object reference. A RemoteException is passed to
	 * Workspace and reported as not found, so callers may still add the item.
	 */
	public boolean containsMetaObj(CMetadata matchTarget) {

		try {
			boolean retval = false;
			Vector tempVect = this.getTableData();
			for(int i=0; i < tempVect.size(); i++) {
				ElementInterface currElem = (ElementInterface)tempVect.elementAt(i);			
				if (currElem.getMetadataObject().getFQID().compareTo(matchTarget.getFQID()) == 0) {
					retval = true;
					break;
				}		
			}
			return retval;			
		} catch (java.rmi.RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
		return false;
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

		//Note: this controls against a model which should have unique items, by disallowing 
		//      an insert where the specified tableItem's object is already in the model.

		if (tableItem != null && !containsMetaObj(tableItem.getMetadataObject())) {		
			// No table event is fired here. The row reaches the table only through the list-data
			// callbacks.
			getTableData().addElement(tableItem);
			return true;
		}

		return false;
	}  

	/**
	 * Insert the supplied table item into the model at the specified row
	 * 
	 * @param tableItem The table item to insert
	 * @param row The row at which to insert the table item
	 * 
	 * @return true if the tableItem was successfully added; false otherwise
	 * 
	 */
	public boolean insertTableItem(ElementInterface tableItem, int row)	{

		if (tableItem != null && 
		 	!containsMetaObj(tableItem.getMetadataObject())) {		
			// row must lie from 0 to the current size, or the vector throws before anything is
			// inserted.
			getTableData().insertElementAt(tableItem, row);		
			return true;
		} 

		return false;

	}

	/**
	 * Removes the supplied table item from the model. Returns true if the supplied table
	 * item was removed from the model.
	 * 
	 */	 
	public boolean removeTableItem(ElementInterface tableItem) {

		//Note: in this default implementation, comparison takes place using the references of the 
		//metadata objects associated with each ElementInterface item.

		Vector tableData = this.getTableData();
		for (int i = 0; i < tableData.size(); i++)	{
			ElementInterface currElem = (ElementInterface)tableData.elementAt(i);			
			// Matches by reference to the metadata object, unlike containsMetaObj's FQID test. A
			// null tableItem throws, and unlike the row overload the removed item is not recorded
			// in m_rmvdTableItems.
			if (currElem.getMetadataObject() == tableItem.getMetadataObject()) {
				return getTableData().remove(currElem);				
			}		
		}

		return false;

	}     

	public void removeTableItem(int row) {
		// Recorded before removal. An out-of-range row throws here, so nothing is recorded.
		m_rmvdTableItems.add(getTableData().elementAt(row));
		getTableData().remove(row);
	}

	public boolean removeTableItems(Collection tableItems)	{

		// Once anything is removed, the whole given collection is recorded.
		if(getTableData().removeAll(tableItems)) {
			m_rmvdTableItems.addAll(tableItems);
			return true;
		}

		return false;		
	}  

	public void clearRmvdTableItems() {  
		m_rmvdTableItems.clear();
	}

	/**
	 * Returns the live list, not a copy. clearRmvdTableItems empties what callers hold.
	 */
	public List getRmvdTableItems() {  
		return m_rmvdTableItems;
	}
        
    //------------------------------------------------------------------------------------
    // implement ListDataListener methods   
    // 
 	public void contentsChanged( ListDataEvent e) {
 		setContentsChanged(true);

 		if (e.getIndex0() == e.getIndex1()) {
 			//make sure to follow up with the concrete class and give 
 			//it a chance to fire a table event for the row which changed
 		}
 		// Any content change redraws the whole table.
 		fireTableDataChanged();
 	}
            
 	public void intervalAdded( ListDataEvent e) {

 		setContentsChanged(true);
 		// index0 and index1 are an inclusive row range passed straight through.
 		fireTableRowsInserted(e.getIndex0(), e.getIndex1());
 	}
            
 	public void intervalRemoved( ListDataEvent e) {
			
 		setContentsChanged(true);
		fireTableRowsDeleted(e.getIndex0(), e.getIndex1());			
 	}

 }
