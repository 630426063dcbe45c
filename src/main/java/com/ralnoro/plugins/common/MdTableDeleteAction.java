/*
 * Deletes the selected metadata elements of a table after the user confirms. The action works in
 * one of two modes. In the first it is given a JTable, and selected view rows are mapped to model
 * rows when the table is a WsTable. In the second it is given a selection model and table model,
 * and indices are used directly. Only the table mode checks for groups that contain role members,
 * and it shows a role-specific prompt instead of the generic one when it finds any. Deletion runs
 * inside an OpRequestUI progress request, from the highest model index down, with a wait cursor
 * set around the request.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDefaultTableRowModel;
import com.ralnoro.workspace.WsTable;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class MdTableDeleteAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private static WAdminResource bundle = new WAdminResource(MdTableDeleteAction.class);
    /**
     * This is the key under which the confirmation dialog title is stored. Only the JTable
     * constructor sets it.
     */
    public static final String CONFIRMATION_TITLE = new String("ConfirmationTitle");
    /**
     * Either m_table is set, or m_lsm and m_tm are set, depending on which constructor was used.
     */
    protected JTable m_table = null;
    protected ListSelectionModel m_lsm =null;
    protected TableModelInterface m_tm = null;

    public MdTableDeleteAction(JTable table) {
    	super();
        MnemonicModel.setActionTextAndMnemonic(this,
                bundle.getString("Common.DeleteAction.Name.txt"),
                null,
                bundle.getImageIcon("Common.DeleteAction.Icon.image"));
        putValue(CONFIRMATION_TITLE,bundle.getString("Common.DeleteAction.ConfirmationTitle.txt"));
        m_table = table;
    }
    
    public MdTableDeleteAction(ListSelectionModel lsm, TableModelInterface tm) {
    	super();
        MnemonicModel.setActionTextAndMnemonic(this,
                bundle.getString("Common.DeleteAction.Name.txt"),
                null,
                bundle.getImageIcon("Common.DeleteAction.Icon.image"));
        m_lsm = lsm;
        m_tm = tm;        
    }    

    /**
     * When both modes have their fields set, table mode wins.
     */
    public void actionPerformed(ActionEvent evt) {
        if (m_table != null)
        	onDeleteMetaObjs1();
        else if ((m_lsm != null) && (m_tm != null))
        	onDeleteMetaObjs2();
    }
    
    /**
     * Returns false in list-model mode. In table mode it returns true as soon as one selected
     * element is a contributing role.
     */
    private boolean selectionContainsContributingRoles() {
    	if (m_table == null)
    		return false;
        ListSelectionModel lsm = m_table.getSelectionModel();
        TableModelInterface tm = (TableModelInterface) m_table.getModel();	
        if (m_table instanceof WsTable) {
        	int[] slctRows = ((WsTable)m_table).getSelectedRows();    
        	ArrayList indcList = new ArrayList(slctRows.length);         	
        	WsDefaultTableRowModel mdl = (WsDefaultTableRowModel)((WsTable)m_table).getRowModel();
        	for (int i=0;i<slctRows.length;i++) {
        		// Maps a view row to its model row. With view rows 0 and 2 mapped to model rows 5
        		// and 1, the sorted list is [1, 5].
        		int modelIndex = mdl.getRowMappings()[slctRows[i]];
        		indcList.add(new Integer(modelIndex));
        	}
        	Collections.sort(indcList);
        	// Walks the sorted model indices from the highest to the lowest, matching the order
        	// used for deletion.
        	for (int i=indcList.size()-1;i>=0;i--) {
        		int modelIndx = ((Integer)indcList.get(i)).intValue();
        		if (isContributingRole((ElementInterface) tm.getObjectAt(modelIndx)))
        			return true;
        	}        	
        } else {
	        // For tables that are not a WsTable, the selection range is scanned from max to min,
	        // and only the indices that are actually selected are used.
	        for (int i = lsm.getMaxSelectionIndex(); i >= lsm.getMinSelectionIndex(); i--) {
	            if (lsm.isSelectedIndex(i)) {
	                if (isContributingRole((ElementInterface) tm.getObjectAt(i)))
	                	return true;
	            }
	        } 
        }
        return false;
    }
    
    public void onDeleteMetaObjs1() {
        String strMsg = bundle.getString("MdTableDeleteAction.ConfirmationPrompt.txt");

        // Show a separate warning when the selection contains contributing roles.
        boolean warned = false;
        // Only one prompt is shown. If contributing roles are found, the role warning replaces the
        // generic confirmation, and a No on either prompt cancels everything.
        if (selectionContainsContributingRoles()) {
            String strMsg1 = bundle.getString("MdTableDeleteAction.ConfirmationDelteRolePrompt.txt");
            int result = JOptionPane.showConfirmDialog(Workspace.getWorkspace(),strMsg1,
            		(String)getValue(CONFIRMATION_TITLE), JOptionPane.YES_NO_OPTION,
            			JOptionPane.QUESTION_MESSAGE);
            if (result != JOptionPane.YES_OPTION)
            	return;
            warned = true;
        }        
        if (!warned) { 
        	int result = JOptionPane.showConfirmDialog(Workspace.getWorkspace(),strMsg,
            	(String)getValue(CONFIRMATION_TITLE), JOptionPane.YES_NO_OPTION,
            		JOptionPane.QUESTION_MESSAGE);
        	if (result != JOptionPane.YES_OPTION)
        	    return;
        }		            
        // Switch to hourglass cursor when starting the request.
        Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        String progressMessage = bundle.getString("MdTableDeleteAction.Delete.Progress.Message.txt");   
        String progressTitle = bundle.getString("MdTableDeleteAction.Delete.Progress.Title.txt");   
        OpRequestUI request = new OpRequestUI(Workspace.getWorkspace(), progressMessage, progressTitle); 
        // The delay before the progress and cancel dialog appears is 200, as passed to the
        // request.
        request.setDelayBeforeProgressCancelDialog(200);
        Runnable run = new Runnable() {           
            public void run() {
                ListSelectionModel lsm = m_table.getSelectionModel();
                TableModelInterface tm = (TableModelInterface) m_table.getModel();	
                if (m_table instanceof WsTable) {
                	int[] slctRows = ((WsTable)m_table).getSelectedRows();    
                	ArrayList indcList = new ArrayList(slctRows.length);         	
                	WsDefaultTableRowModel mdl = (WsDefaultTableRowModel)((WsTable)m_table).getRowModel();
                	for (int i=0;i<slctRows.length;i++) {
                		int modelIndex = mdl.getRowMappings()[slctRows[i]];
                		indcList.add(new Integer(modelIndex));
                	}
                	Collections.sort(indcList);
                	// Deleting from the highest model index down means that a row removed by
                	// delete() cannot shift the indices still waiting to be visited.
                	for (int i=indcList.size()-1;i>=0;i--) {
                		int modelIndx = ((Integer)indcList.get(i)).intValue();
                		((ElementInterface) tm.getObjectAt(modelIndx)).delete();
                	}                                        	
                } else {
	                for (int i = lsm.getMaxSelectionIndex(); i >= lsm.getMinSelectionIndex(); i--) {
	                   if (lsm.isSelectedIndex(i)) {
	                       ((ElementInterface) tm.getObjectAt(i)).delete();
	                   }
	               }
                }
           }
        };                
        // The default cursor is restored once execute returns.
        request.execute(run);

        // Switch back to normal cursor when the request has completed.
        Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void onDeleteMetaObjs2() {
        String strMsg = bundle.getString("MdTableDeleteAction.ConfirmationPrompt.txt");

        // Show a separate warning when the selection contains contributing roles.
        boolean warned = false;
        if (selectionContainsContributingRoles()) {
            String strMsg1 = bundle.getString("MdTableDeleteAction.ConfirmationDelteRolePrompt.txt");
            int result = JOptionPane.showConfirmDialog(Workspace.getWorkspace(),strMsg1,
            		(String)getValue(CONFIRMATION_TITLE), JOptionPane.YES_NO_OPTION,
            			JOptionPane.QUESTION_MESSAGE);
            if (result != JOptionPane.YES_OPTION)
            	return;
            warned = true;
        }        
        if (!warned) { 
        	int result = JOptionPane.showConfirmDialog(Workspace.getWorkspace(),strMsg,
            	(String)getValue(CONFIRMATION_TITLE), JOptionPane.YES_NO_OPTION,
            		JOptionPane.QUESTION_MESSAGE);
        	if (result != JOptionPane.YES_OPTION)
        	    return;
        }		    
        
        // Switch to hourglass cursor when starting the request.
        Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        String progressMessage = bundle.getString("MdTableDeleteAction.Delete.Progress.Message.txt");   
        String progressTitle = bundle.getString("MdTableDeleteAction.Delete.Progress.Title.txt");   
        OpRequestUI request = new OpRequestUI(Workspace.getWorkspace(), progressMessage, progressTitle); 
        request.setDelayBeforeProgressCancelDialog(200);
        Runnable run = new Runnable() {           
            public void run() {
                // This mode has no row mapping, so the selection indices are used as model indices
                // on m_tm, again from highest to lowest.
                for (int i = m_lsm.getMaxSelectionIndex(); i >= m_lsm.getMinSelectionIndex(); i--) {
                   if (m_lsm.isSelectedIndex(i)) {
                       ((ElementInterface) m_tm.getObjectAt(i)).delete();
                   }
               }
            }
        };                
        request.execute(run);

        // Switch back to normal cursor when the request has completed.
        Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }    
    
    /**
     * An element counts as a contributing role when it wraps an IdentityGroup whose member
     * identities include a group of type "ROLE" (ignoring case). Any other element returns false.
     */
    private boolean isContributingRole(ElementInterface element) {
    	if (element.getMetadataObject() instanceof IdentityGroup) {
    		IdentityGroup group = (IdentityGroup)element.getMetadataObject();
	        try {
	        	// Only direct members are checked. A role nested deeper under a member group is
	        	// not found by this loop.
	        	AssociationList members = group.getMemberIdentities(true);
	        	for (int k = 0; k < members.size(); k++) {
	                Object currElement = members.get(k);
	                if (currElement instanceof IdentityGroup) {
	                	IdentityGroup currGroup = (IdentityGroup)currElement;
		                if (currGroup.getGroupType().equalsIgnoreCase("ROLE"))
		                		return true;
	                }
	        	}
	        } catch (Exception e) {
                // Any failure while reading the members makes the group count as not contributing.
                return false;
            }
    	}
    	return false;
    }      
}
