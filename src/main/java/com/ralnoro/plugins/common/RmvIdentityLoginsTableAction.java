/*
 * Removes the selected rows of an identity's logins table after a yes/no confirmation. The action
 * listens to the LoginsJTable's selection model and is enabled whenever at least one row is
 * selected. On confirmation it fetches the identity's logins, maps the selected view rows to model
 * indices and removes those rows from the IdentityLoginsTableModel, highest index first.
 * actionPerformed delegates to onRmvLogins, and getView always returns null.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.plugins.common.model.IdentityLoginsTableModel;
import com.ralnoro.plugins.common.visuals.LoginsJTable;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RmvIdentityLoginsTableAction extends AbstractAction
	implements ListSelectionListener {

    private static final long serialVersionUID = 1L;
    private static WAdminResource bundle =
                                new WAdminResource(RmvIdentityLoginsTableAction.class);
    protected PluginNavigationInterface m_plugin = null;
    protected NodeInterface m_node = null;
    protected Identity m_identity = null;
    protected int m_rmvsCompleted = 0;
    protected IdentityLoginsTableModel m_loginsTableModel  = null;
    protected LoginsJTable m_table = null;
    protected ConsoleInterface m_console = null;
  
  
  public RmvIdentityLoginsTableAction(Identity identity,IdentityLoginsTableModel loginTM,
  											LoginsJTable table){
  	m_identity = identity;
  	m_table = table;
  	// The listener is registered and the enabled state is set before the model field is assigned.
  	// This works because enableBasedOnSelection reads only the selection model.
  	m_table.getSelectionModel().addListSelectionListener(this);
  	enableBasedOnSelection(m_table.getSelectionModel());
  	m_loginsTableModel = loginTM; 
  	MnemonicModel.setActionTextAndMnemonic(this,
            bundle.getString("RmvIdentityLoginsTableAction.Name.txt"),
            null,null);
  }


  public   void onRmvLogins(){
  	// With no rows selected there is no prompt and nothing changes.
  	if (m_table.getSelectedRowCount() <  1)
      return;
  	String msgTitle = bundle.getString("RmvIdentityLoginsTableAction.ConfirmationTitle.txt");
    String prompt = bundle.getString("RmvIdentityLoginsTableAction.ConfirmationPrompt.txt");
    int response = MessageUtil.displayMessage(prompt,msgTitle,JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
    if (response == JOptionPane.YES_OPTION){
      List idLogins = null;
      try{
        // A failed lookup yields an empty list. A RemoteException is also logged through the
        // workspace's default logger, while an MdException is dropped without a message. The table
        // rows are removed either way.
        idLogins = this.m_identity.getLogins(false);
      }catch(MdException exc){
      	idLogins = new ArrayList(0);
      }
      catch( RemoteException re ){
        Workspace.getDefaultLogger().error(  "", re );
        idLogins = new ArrayList(0);
      }
      
      int  slctRows[] = m_table.getSelectedRows();
      ArrayList indcList = new ArrayList(slctRows.length);
      for(int i=0;i < slctRows.length ; i++){
        // Selected rows are view positions, so each is converted to the model position that
        // removeTableItem expects.
        int index = m_table.convertRowIndexToModel(slctRows[i]);
        indcList.add(new Integer(index));
      }
      // The indices are sorted ascending and then walked in reverse. Model rows 1, 4 and 7 are
      // removed as 7, 4 and 1, so each remaining index still points at the intended row.
      Collections.sort(indcList);
      // remove from the highest index down so lower indices stay valid
      for(int i = indcList.size()-1;i >= 0 ;i--){
        int modelIndx = ((Integer)indcList.get(i)).intValue(); 
        this.m_loginsTableModel.getObjectAt(modelIndx);
        this.m_loginsTableModel.removeTableItem( modelIndx);
      }
    }
  }

  public void actionPerformed (ActionEvent event) {
    onRmvLogins();
  }  

  public Component getView() {
    return null;
  }

  protected void enableBasedOnSelection(ListSelectionModel lsm) {
    if (  lsm.isSelectionEmpty() ){
      setEnabled( false );
    }else
      setEnabled( true );
  }

  public void valueChanged(ListSelectionEvent e) {
    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
    enableBasedOnSelection(lsm);
  }

}
