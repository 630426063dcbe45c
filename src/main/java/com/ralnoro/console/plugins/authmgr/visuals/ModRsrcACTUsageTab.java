/*
 * A property tab for choosing which access control templates apply to a metadata resource, using a
 * dual list selector. The source list holds the available templates and the target list holds the
 * applied ones. refresh sorts the resource's access controls: templates go to the target list and
 * all other controls are set aside in m_aces. It then queries the repository for templates into a
 * new object store and adds to the source list those whose FQID is not already applied.
 * doDataExchange(false) runs refresh and clears the changed flag. doDataExchange(true) rebuilds
 * the resource's access control list, putting the set-aside controls first and then each target
 * template, resolved into the resource's own object store.
 */
package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.AccessControlTemplate;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStoreUtil;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.swing.visuals.dualselector.DualListSelector;
import com.ralnoro.swing.visuals.dualselector.DualSelectorInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ModRsrcACTUsageTab extends WAPropertyTab {

  private static final long serialVersionUID = 1L;
  protected JButton m_propertiesBttn = null;
  
  /**
   * Selector subclass whose transfer overrides set the tab's changed flag, which
   * doDataExchange(true) checks before writing anything.
   */
  protected DualACTListMgr m_dualACTSelector = null;  
  /**
   * Templates in the repository that the resource does not use; refilled by every refresh.
   */
  protected DefaultListModel m_sourceModel = null;
  /**
   * Templates applied to the resource, in the order they are written back on save; getAppliedACTs
   * and doDataExchange both read this model.
   */
  protected DefaultListModel m_targetModel = null;
  /**
   * Cleared and refilled by refresh, and written back ahead of the templates on save so
   * non-template controls survive an edit.
   */
  protected ArrayList m_aces = null;  // access controls of the resource that are not ACTs
  
  protected Root m_resource = null;
  /**
   * Store that owns the template objects in the source list; each refresh disposes it and creates
   * a new one.
   */
  protected MdObjectStore m_actStore = null;

  protected static final WAdminResource bundle = new WAdminResource(ModRsrcACTUsageTab.class);

  /**
   * The lists stay empty until refresh or doDataExchange(false) loads them from the resource.
   */
  public ModRsrcACTUsageTab(final Root resource) {
    super();
    m_resource = resource;
    initialize();
    layoutWidgets();
  }

  protected void initialize() {
    super.initialize();

    this.setHelpTopic(bundle.getString("ModRsrcACTUsageTab.HelpTopic.txt.notrans"));
    this.setPreferredSize(new Dimension(400, 300));
    
    m_aces = new ArrayList(6);

    this.setName(bundle.getString("ModRsrcACTUsageTab.Title.txt"));

    m_propertiesBttn = new JButton();
    MnemonicModel.setButtonTextAndMnemonic(m_propertiesBttn, bundle.getString("Common.Properties.txt"));
    m_propertiesBttn.setToolTipText(bundle.getString("ModRsrcACTUsageTab.m_propertiesBttn.tooltip.txt"));
    // Starts disabled; the selection listener enables it only while one row is selected.
    m_propertiesBttn.setEnabled(false);
    m_propertiesBttn.addActionListener(new ACTPropertiesAction());

    m_dualACTSelector = new DualACTListMgr();
    m_dualACTSelector.setSourceLabel(bundle.getString("ModRsrcACTUsageTab.m_dualACTSelector.Source.Label.txt"));
    m_dualACTSelector.setTargetLabel(bundle.getString("ModRsrcACTUsageTab.m_dualACTSelector.Target.Label.txt"));
    m_sourceModel = new DefaultListModel();
    m_targetModel = new DefaultListModel();

    m_dualACTSelector.setModel(m_sourceModel);
    m_dualACTSelector.setTargetModel(m_targetModel);
    m_dualACTSelector.setTargetMaximumCount(-1); // this disables the maximum selected items check...
    m_dualACTSelector.setCopyModeEnabled(false);
    m_dualACTSelector.setCopyModeDuplicatesAllowed(false);
    m_dualACTSelector.setDragAndDropEnabled(false);
    m_dualACTSelector.setTargetControlsVisible(false);
    
    // Add handling for the Properties button here.
    JList sourceList = (JList) m_dualACTSelector.getSourceComponent();
    JList targetList = (JList) m_dualACTSelector.getTargetComponent();
    PropertiesBttnListSlctListener listener = new PropertiesBttnListSlctListener();
    // One listener serves both lists, so the button follows whichever list's selection changed
    // last.
    sourceList.getSelectionModel().addListSelectionListener(listener);
    targetList.getSelectionModel().addListSelectionListener(listener);
  }

  protected void layoutWidgets() {
    this.setLayout(new GridBagLayout());
    this.add(m_dualACTSelector, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
    // The Properties button sits in the action area below the source list.
    m_dualACTSelector.getSourceBottomActionButtonContainer().add(m_propertiesBttn);
  }

  /**
   * Enumerates the live target model, so the result reflects unsaved moves made in the selector.
   */
  public Enumeration getAppliedACTs() {
    return m_targetModel.elements();
  }

  public void setEditable(final boolean editable) {
    super.setEditable(editable);

    m_dualACTSelector.setEnabled(editable);
    // Only disabling is forced here; when the tab becomes editable again, the button waits for the
    // next selection event to be re-enabled.
    if (!editable) {
      m_propertiesBttn.setEnabled(editable);
    }
  }

  public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException {
    // save data to the model...
    if (bSaveToModel) {
      // Read-only or unchanged tabs leave the resource untouched but still report success, so
      // saving can go on.
      if (!this.isEditable() || !this.hasDataChanged()) {
        return true;
      }

      final AssociationList accessCtrls = m_resource.getAccessControls(false);

      // first clear the list
      accessCtrls.clear();

      // add the aces first
      accessCtrls.addAll(m_aces);

      // Dirty the list
      accessCtrls.setState(16);
      // The resource is put on its own change list so the rebuilt association is saved with it.
      m_resource.addElementToChangeList(m_resource);

      // now walk through the target model and resolve the objects, adding them
      // to the list as we go.
      Enumeration actEnum = m_targetModel.elements();
      // Example: the resource held ACE1, ACT_A and ACT_B, and the user moved ACT_B back to the
      // source list; the rebuilt list is then ACE1, ACT_A.
      while (actEnum.hasMoreElements()) {
        MdObjectStore rsrcStore = (MdObjectStore) m_resource.getObjectStore();

        AccessControlTemplate targetACT = (AccessControlTemplate) actEnum.nextElement();
        // A target template may be an object from m_actStore (moved over from the source list), so
        // it is first looked up by FQID in the resource's own store.
        AccessControlTemplate actRsrcStore = (AccessControlTemplate) rsrcStore.getObject(targetACT.getFQID(), true);
        if (actRsrcStore == null) {
          // we need to copy it into our store
          MdStoreUtil.refreshMetaObject(targetACT.getObjectStore(), rsrcStore, targetACT.getFQID());
          actRsrcStore = (AccessControlTemplate) rsrcStore.getObject(targetACT.getFQID());
        }

        accessCtrls.add(actRsrcStore);
      }
    } else {
      // initialize the UI
      this.refresh();
      // The freshly loaded state counts as unchanged, so only later transfers make a save write
      // anything.
      this.setDataChanged(false);
    }

    return true;
  }

  public void refresh() throws MdException, RemoteException {
    // clear out everything in the source model and target model...
    m_sourceModel.removeAllElements();
    m_targetModel.removeAllElements();
    m_aces.clear();

    final AssociationList accessCtrls = m_resource.getAccessControls();
    // Keyed by FQID, because the repository query returns different objects from those attached to
    // the resource. The capacity falls back to 10 when the resource has no access control list.
    final HashMap actsInUse = new HashMap(accessCtrls != null ? accessCtrls.size() : 10);
    if (accessCtrls != null) {
      Iterator acIter = accessCtrls.iterator();
      while (acIter.hasNext()) {
        CMetadata ac = (CMetadata) acIter.next();
        // Only templates appear in the selector; every other access control goes to m_aces.
        if (ac instanceof AccessControlTemplate) {
          actsInUse.put(ac.getFQID(), ac);
          m_targetModel.addElement(ac);
        } else {
          // keep the other access controls so they are written back on save
          m_aces.add(ac);
        }
      }
    }

    // Get all ACT objects and place them into the source model...
    if (m_actStore != null) {
      m_actStore.dispose();
    }

    m_actStore = Workspace.getMdFactory().createObjectStore();
    // Builds the repository identifier for the query from a fixed prefix and the resource's
    // repository ID.
    String reposid = "A0000001." + m_resource.getRepositoryID();
    List availACTs;
    try {
      availACTs = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_actStore, reposid,
          "AccessControlTemplate", 264, "");
    } catch (final MdException e) {
      MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
      availACTs = new ArrayList();
      e.printStackTrace();
    }
    catch (RemoteException re) {
      Workspace.getDefaultLogger().error("", re);
      availACTs = new ArrayList();
    }

    if (availACTs.size() > 0) {
      Iterator availACTiter = availACTs.iterator();
      while (availACTiter.hasNext()) {
        AccessControlTemplate currACT = (AccessControlTemplate) availACTiter.next();
        
        // Only add the ACT if it isn't already associated...
        Object hashObj = actsInUse.get(currACT.getFQID());
        // Example: the repository has A, B and C, and the resource applies B; the source list gets
        // A and C while B stays in the target list, so each template shows in one list only.
        if (hashObj == null) {
          m_sourceModel.addElement(currACT);
        }
      }
    }
  }

  /**
   * Save is blocked if any target entry is not a template; the user sees an error and focus moves
   * to the target list.
   */
  public boolean validateData() {
    DefaultListModel lm = (DefaultListModel) m_dualACTSelector.getTargetModel();
    Enumeration targetContents = lm.elements();
    while (targetContents.hasMoreElements()) {
      if (!(targetContents.nextElement() instanceof AccessControlTemplate)) {
        String errMsg = bundle.getString("ModRsrcACTUsageTab.validateData.Error.txt");
        MessageUtil.displayMessage(errMsg, JOptionPane.ERROR_MESSAGE);
        JList targetList = (JList) m_dualACTSelector.getTargetComponent();
        targetList.requestFocus();
        return false;
      }
    }
    return true;
  }

  /**
   * Monitors for single selection in either the source or target list and enables or disables the Properties button
   * accordingly.
   */
  protected class PropertiesBttnListSlctListener implements ListSelectionListener {
    /**
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
      // Only handle this (only once) if the selection is being changed is finished...
      if (e.getValueIsAdjusting()) return;

      // The listener is registered on the selection models, so the event source is a
      // ListSelectionModel rather than the JList.
      ListSelectionModel lsm = (ListSelectionModel) e.getSource();
      // Exactly one row is selected when the selection is non-empty and its minimum and maximum
      // indices match. Example: rows 2..2 enable the button, while rows 2..4 or an empty selection
      // disable it.
      if (!lsm.isSelectionEmpty() && lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()) {
        m_propertiesBttn.setEnabled(true);
      } else {
        m_propertiesBttn.setEnabled(false);
      }
    }
  }
  
  protected class ACTPropertiesAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public ACTPropertiesAction() {
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
      JList sourceList = (JList) m_dualACTSelector.getSourceComponent();
      JList targetList = (JList) m_dualACTSelector.getTargetComponent();
      AccessControlTemplate slctACT = null;
      // The source list is checked first, so if both lists have one row selected, the source
      // template is shown.
      if (sourceList.getSelectedIndices().length == 1) {
        int nSelection = sourceList.getSelectedIndices()[0];
        slctACT = (AccessControlTemplate) m_sourceModel.get(nSelection);
      } else if (targetList.getSelectedIndices().length == 1) {
        int nSelection = targetList.getSelectedIndices()[0];
        slctACT = (AccessControlTemplate) m_targetModel.get(nSelection);
      }

      // Obtain a disposable object store for the props dialog to work with.
      try {
        // The dialog gets a separate object built in a throwaway store, not the template shown in
        // the list.
        MdObjectStore disposableStore = Workspace.getMdFactory().createObjectStore(slctACT.getObjectStore());
        AccessControlTemplate tempACT = (AccessControlTemplate) Workspace.getMdFactory().createComplexMetadataObject(disposableStore,
            slctACT.getObjectStore(), slctACT.getName(), "AccessControlTemplate", slctACT.getFQID(), null);

        String dlgTitle = bundle.formatString("Common.Properties.fmt.txt", slctACT.getName());
        WAPropertyDialog propDlg = new ACTPropertiesDialog(Workspace.getWorkspace(), ACTPropertiesDialog.MODE_BROWSE,
            tempACT);
        propDlg.setTitle(dlgTitle);
        propDlg.setVisible(true);
        // the dialog is closed; release the temporary object built above
        propDlg.setMetadataObject(null);
        // The dialog's reference is cleared first, then the temporary store is released along with
        // the object created in it.
        disposableStore.dispose();
      } catch (RemoteException e1) {
        Workspace.handleRemoteException(e1);
      }
    }
  }
  
  /**
   * Simple DualListSelector subclass that marks the tab as changed on transfers and controls the state of the
   * transfer buttons.
   */
  protected class DualACTListMgr extends DualListSelector {
    private static final long serialVersionUID = 1L;

    public DualACTListMgr() {
      super();
    }

    protected void transferAllItems(DualSelectorInterface fromAdapter, DualSelectorInterface toAdapter) {
      // The base class moves the items; the changed flag is set afterwards so a later save writes
      // the new association.
      super.transferAllItems(fromAdapter, toAdapter);
      setDataChanged(true);
    }

    protected void transferItems(DualSelectorInterface fromAdapter, DualSelectorInterface toAdapter) {
      super.transferItems(fromAdapter, toAdapter);
      setDataChanged(true);
    }

    /**
     * Only enables buttons when the list for the current direction has elements.
     */
    protected void ensureButtonsEnabled() {
      // The direction flag picks the list to check: false means the source model and true means
      // the target model. When that list is empty, the base method is not called and the buttons
      // keep their previous state.
      ListModel lm = (!direction ? getModel() : getTargetModel());
      if (lm.getSize() > 0) {
        super.ensureButtonsEnabled();
      }
    }
  }

}
