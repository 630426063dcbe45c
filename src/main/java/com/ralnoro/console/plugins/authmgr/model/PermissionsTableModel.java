package com.ralnoro.console.plugins.authmgr.model;

import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The permissions information under the Rights node displays in a table with
 * names and boolean checkboxes of the granted and denied permissions. This
 * model drives that permissions table.
 */
public class PermissionsTableModel extends AbstractTableModel {

   private static final long serialVersionUID = 1L;

   public final static int NAME_COLUMN  = 0;
   public final static int GRANT_COLUMN = 1;
   public final static int DENY_COLUMN  = 2;

   /**
    * Shared by every instance; the constructor reads the three column headers from it.
    */
   protected static WAdminResource bundle = new WAdminResource( PermissionsTableModel.class );
   /**
    * One Permission per row; getValueAt casts each element to Permission.
    */
   protected ArrayList m_permList;
   protected ArrayList m_columnNames = new ArrayList( 3 );
   /**
    * Starts editable; only stored by setEditable and read back by isEditable.
    */
   protected boolean   m_bEditable = true;


   /**
    * Constructor for the model.
    */
   public PermissionsTableModel()
   {
       // initialize the permissions ArrayList to some default size of 5.
      m_permList = new ArrayList(5);

      // build the list of column names
      m_columnNames.clear();
      // Header order must match NAME_COLUMN, GRANT_COLUMN and DENY_COLUMN, because getColumnName
      // and getColumnCount use this list by position.
      m_columnNames.add( bundle.getString("PermissionsTableModel.Column.Header.One.txt") );
      m_columnNames.add( bundle.getString("PermissionsTableModel.Column.Header.Two.txt") );
      m_columnNames.add( bundle.getString("PermissionsTableModel.Column.Header.Three.txt") );
   }


   /**
    * The permission model has no default context menu action.
    * 
    * @return null
    */
   public AbstractAction getDefaultContextMenuAction(ListSelectionModel model)
   {
      return null;
   }


   /**
    * Returns the permission at the given row.
    * @return the permission object at the row
    */
   public Object getObjectAt( int rowIndex )
   {
      // Throws IndexOutOfBoundsException for a row outside 0 to getRowCount() - 1.
      return m_permList.get(rowIndex);
   }


   /**
    * The permission model does not provide selected objects.
    * 
    * @param model the list selection model
    * @return null
    */
   public ElementInterface[] getSelectedObjects(ListSelectionModel model)
   {
      return null;
   }
   

   /**
    * The permission model has no associated tree node.
    * 
    * @return null
    */
   public NodeInterface getNode()
   {
      return null;
   }
   

   /**
    * The permission model provides no toolbar actions.
    * 
    * @param model model for the selected rows
    * @return null
    */
   public List getToolBarActions(ListSelectionModel model)
   {
      return null;
   }
   
   
   /**
    * The permission model provides no context menu actions.
    * 
    * @return null
    */
   public List getContextMenuActions(ListSelectionModel model)
   {
      return null;
   }
 

   /**
    * Gets the number of columns to be used by a table displaying 
    * this model.
    * @return 3; the columns are name, grant, and deny.
    */
   public int getColumnCount()
   {
      // Follows the header list, so it is 3 unless a subclass overrides it.
      return m_columnNames.size();
   }


   /**
    * Gets the columns name at the index.
    * @return a string containing the column name.
    */
   public String getColumnName( int columnIndex )
   {
      return m_columnNames.get(columnIndex).toString();
   }


   /**
    * Gets the instance of the class that is managed in the column.
    * @return a <code>Class</code> instance of the column data.
    */
   public Class getColumnClass( int col )
   {
      switch (col)
      {
      case NAME_COLUMN:
         return Object.class;
      case GRANT_COLUMN:
         return Boolean.class;
      case DENY_COLUMN:
      case GRANT_COLUMN+2:
         return Boolean.class;
      }
      return Object.class;
   }


   /**
    * Returns the object at cell specified.
    * @return the object at the cell specified.
    */
   public Object getValueAt( int row, int col )
   {
      Permission perm = (Permission)
            m_permList.get(row);

      boolean bGranted = false;
      try
      {

         // Any type other than exactly "GRANT" counts as denied, so a row's grant and deny cells
         // are always opposite.
         if ( perm.getType().compareTo("GRANT") == 0)
            bGranted = true;

         switch ( col )
         {
         case NAME_COLUMN:
            return perm.getName();
         case GRANT_COLUMN:
            return new Boolean( bGranted );
         case DENY_COLUMN:
            return new Boolean( !bGranted );
         }
      } catch (RemoteException e)
      {
         Workspace.handleRemoteException(e);
      }


      // Reached for a column outside the three known ones, or after a RemoteException has been
      // handled.
      return "";
   }


   /* (non-Javadoc)
    * @see javax.swing.table.TableModel#getRowCount()
    */
   public int getRowCount()
   {
      // A null list and an empty list both give zero rows.
      if ( m_permList == null )
         return 0;

      return m_permList.size();
   }


   /**
    * Marks the model as editable or not editable.
    * 
    * @param bEditable true if the model can be edited
    */
   public void setEditable( boolean bEditable )
   {
      m_bEditable = bEditable;
   }


   /**
    * Get a value indicating whether the data can be edited.
    */
   public boolean isEditable()
   {
      return m_bEditable;
   }

}
