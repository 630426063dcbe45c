/*
 * Removes the selected rows of an external-identities table after a yes/no confirmation. The
 * action listens to the table's selection model and is enabled whenever a row is selected. On
 * confirmation it reads the identity's external identities and converts the selected view rows to
 * model indices. For each index it removes the matching ExternalIdentity from that list and the
 * row from the table model.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.ExternalIdentity;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.plugins.common.model.ExternalIdentitiesTableModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsTable;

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

public class RmvExternalIdentityTableAction extends AbstractAction
	implements ListSelectionListener {

  private static final long serialVersionUID = 1L;
  private static WAdminResource bundle =  new WAdminResource(RmvExternalIdentityTableAction.class);
  
  protected Identity m_identity = null;
  protected int m_rmvsCompleted = 0;
  protected ExternalIdentitiesTableModel m_tableModel  = null;
  protected WsTable m_table = null;
  
  public RmvExternalIdentityTableAction(Identity identity, ExternalIdentitiesTableModel model, WsTable table){
  	m_identity = identity;
  	m_table = table;
  	// The listener is registered before the first enableBasedOnSelection call, so the enabled
  	// state tracks the selection from construction on. That call does not use m_tableModel, so
  	// assigning the model afterwards is fine.
  	m_table.getSelectionModel().addListSelectionListener(this);
  	enableBasedOnSelection(m_table.getSelectionModel());
  	m_tableModel = model;
  	MnemonicModel.setActionTextAndMnemonic(this,
            bundle.getString("RmvIdentityLoginsTableAction.Name.txt"),
            null,
            null);
  }


  public void onRmvExeternalIdentities(){
  	// Without a selection the method returns before prompting, even if it is called directly while
  	// the action is disabled.
  	if (m_table.getSelectedRowCount() <  1)
      return;
  	String msgTitle = bundle.getString("RmvExeternalIdentitiesTableAction.ConfirmationTitle.txt");
    String prompt = bundle.getString("RmvExeternalIdentitiesTableAction.ConfirmationPrompt.txt");
    int response = MessageUtil.displayMessage(prompt,msgTitle,JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
    if (response == JOptionPane.YES_OPTION){
      List externalIdentities = null;
      try{
        // A failed lookup gives an empty list, so removing entries from the list does nothing, but
        // the rows still leave the table model. Only a RemoteException is logged.
        externalIdentities = this.m_identity.getExternalIdentities(false);
      }catch(MdException exc){
      	externalIdentities = new ArrayList(0);
      }catch( RemoteException re ){
        Workspace.getDefaultLogger().error(  "", re );
        externalIdentities = new ArrayList(0);
      }
      
      int  slctRows[] = m_table.getSelectedRows();
      ArrayList indcList = new ArrayList(slctRows.length);
      for(int i=0;i < slctRows.length ; i++){
        // Selected rows are view positions, which can differ from model positions, so each one is
        // converted before it is used with the table model.
        int index = m_table.convertRowIndexToModel(slctRows[i]);
        indcList.add(new Integer(index));
      }
      // Sorting ascending and walking from the end removes the highest model index first. For rows
      // 2 and 5, row 5 goes before row 2, so row 2 has not shifted when its turn comes.
      Collections.sort(indcList);
      // remove from the highest index down so lower indices stay valid
      for(int i = indcList.size()-1;i >= 0 ;i--){
        int modelIndx = ((Integer)indcList.get(i)).intValue();
        ExternalIdentity slctExeternalIdentity =  m_tableModel.getObjectAt(modelIndx);
        externalIdentities.remove(slctExeternalIdentity);
        this.m_tableModel.removeTableItem( modelIndx);
      }
    }
  }

  public void actionPerformed (ActionEvent event) {
    onRmvExeternalIdentities();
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
