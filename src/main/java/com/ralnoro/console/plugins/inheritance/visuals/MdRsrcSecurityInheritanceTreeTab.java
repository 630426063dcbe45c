/*
 * Builds a property tab that shows a metadata object's ID and type in two text fields and its
 * inheritance associations as a tree, with a check box that switches how the tree is arranged. The
 * constructor stores the object and the starting flag, then `_initialize` creates the widgets and
 * the tree model, and `_layoutWidgets` places them in a `GridBagLayout`. `m_rootNode` and
 * `m_inheritanceTreeModel` are set in `createTreeModel` and shared with the check box listener.
 * The listener uses them to rearrange the root's children and redraw the tree. The data-exchange
 * and validation hooks touch no widget or model.
 */
package com.ralnoro.console.plugins.inheritance.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MdRsrcSecurityInheritanceTreeTab extends WAPropertyTab
{

  private static final long serialVersionUID = 1L;
  public static final String IGNORE_SUPERCLASS = "IGNORE_SUPERCLASS:";
  
  // The metadata object shown at the root of the tree
  protected Root m_root;
  /**
   * Root of the displayed tree, built in `createTreeModel`; the check box listener calls
   * `showAssociation` on it to rearrange its children in place.
   */
  protected MetadataObjectNode m_rootNode;
  
  protected JLabel m_lblID;
  protected WATextField m_txtID;
  protected JLabel m_lblClass;
  protected WATextField m_txtClass;
  
  protected JLabel m_lblInheritanceRules;
  protected InheritanceTree m_inheritanceTree;
  protected InheritanceTreeModel m_inheritanceTreeModel;
  protected JScrollPane m_scrInheritanceRules;
  protected JCheckBox m_ckbShowAssociation;
  /**
   * Current state of the association toggle, seeded from the constructor argument and overwritten
   * by the listener on each check box change.
   */
  private boolean m_showAssociationNode;

  public MdRsrcSecurityInheritanceTreeTab(Root root, boolean showAssociationNode)
  {
    super();

    m_root = root;
    m_showAssociationNode = showAssociationNode;
    
    // Order matters: `_initialize` reads `m_root` and the flag, so both must be assigned first.
    // `_layoutWidgets` adds the widgets `_initialize` creates, and `Container.add` throws
    // `NullPointerException` on a null component.
    _initialize();
    _layoutWidgets();
  }
  
  // Localizable resource bundle wrapper
  protected static final WAdminResource bundle = new WAdminResource(MdRsrcSecurityInheritanceTreeTab.class);
  
  /**
   * Returns false for both directions of `bSaveToModel` without reading or writing any widget or
   * model value.
   */
  public boolean doDataExchange(boolean bSaveToModel)
  {
    return false;
  }

  /**
   * Accepts unconditionally; no widget value is checked.
   */
  public boolean validateData()
  {
    return true;
  }
  
  protected void _initialize()
  {
    // Defaults that the ID and class fields show when `m_root` is null or the remote calls fail.
    String fqid = "";
    String type = "";
    
    setName( bundle.getString("MdRsrcSecurityInheritanceTreeTab.TabName.txt"));
    setHelpTopic( bundle.getString("MdRsrcSecurityInheritanceTreeTab.HelpTopic.txt.notrans"));

    m_lblID = new JLabel();
    MnemonicModel.setLabelTextAndMnemonic(m_lblID, 
      bundle.getString("MdRsrcSecurityInheritanceTreeTab.Label.ObjID.txt"));
    try {
      // A null root gives an empty ID rather than a call on null.
      fqid = (m_root != null) ? m_root.getFQID() : "";
      type = m_root.getCMetadataType();
    }
    catch (RemoteException e) {
      // On a remote failure the error goes to the workspace handler and both fields fall back to
      // empty text, so construction continues.
      Workspace.handleRemoteException(e);
      fqid = "";
      type = "";
    }

    m_txtID = new WATextField( fqid );
    m_txtID.setBehavior( 2 );
    m_txtID.setToolTipText(
      bundle.getString("MdRsrcSecurityInheritanceTreeTab.Tooltip.ObjID.txt"));
    m_lblID.setLabelFor(m_txtID);
    
    m_lblClass = new JLabel();
    MnemonicModel.setLabelTextAndMnemonic(m_lblClass,
      bundle.getString("MdRsrcSecurityInheritanceTreeTab.Label.Class.txt"));
    m_txtClass = new WATextField( type );
    m_txtClass.setToolTipText(
      bundle.getString("MdRsrcSecurityInheritanceTreeTab.Tooltip.Class.txt"));
    m_txtClass.setBehavior( 2 );
    m_lblClass.setLabelFor(m_txtClass);
    
    // The listener ignores events until m_inheritanceTreeModel exists. So setSelected below
    // changes only the box, not the tree, which is still built with the m_showAssociationNode
    // passed to the constructor.
    m_ckbShowAssociation = new JCheckBox("", m_showAssociationNode);
    MnemonicModel.setButtonTextAndMnemonic(m_ckbShowAssociation, 
      bundle.getString("MdRsrcSecurityInheritanceTreeTab.CheckBox.Label.ShowAssociationNode.txt"));
    // The listener is attached before the box is set and before the tree model exists, so the
    // `setSelected` call below reaches the listener's early return.
    m_ckbShowAssociation.addItemListener( new ChkBoxListener() );
    m_ckbShowAssociation.setSelected(m_showAssociationNode);

    // `createTreeModel` assigns `m_rootNode` and `m_inheritanceTreeModel`; only from here on do
    // check box events rebuild the tree.
    m_inheritanceTree = new InheritanceTree( createTreeModel() );
    m_lblInheritanceRules = new JLabel();
    MnemonicModel.setLabelTextAndMnemonic(m_lblInheritanceRules, 
      bundle.getString("MdRsrcSecurityInheritanceTreeTab.Label.Inheritance.txt"));
    m_inheritanceTree.setToolTipText(
      bundle.getString("MdRsrcSecurityInheritanceTreeTab.Tooltip.Inheritance.txt"));
    m_lblInheritanceRules.setLabelFor(m_inheritanceTree);
    
    m_scrInheritanceRules = new JScrollPane(m_inheritanceTree);
    
    // Selects the root row when the tree has any rows; an empty tree is left with no selection.
    if(m_inheritanceTree.getRowCount() > 0)
      m_inheritanceTree.setSelectionRow(0);
  }

  /**
   * Creates the root node, which fills in its children in its own constructor according to
   * `m_showAssociationNode`. It wraps the node in a model and keeps both in fields for the
   * listener.
   */
  private InheritanceTreeModel createTreeModel()
  {
    m_rootNode = new MetadataObjectNode(m_root, m_showAssociationNode);
    m_inheritanceTreeModel = new InheritanceTreeModel(m_rootNode);
    return m_inheritanceTreeModel;
  }

  protected void _layoutWidgets()
  {
    // Grid: each label sits in column 0 and its component in column 1, spanning to the row end.
    // Only the field and tree columns take horizontal weight.
    final GridBagLayout gridBagLayout = new GridBagLayout();
    this.setLayout(gridBagLayout);

    GridBagConstraints gbcTemp = null;

    // row -------------------------------------------------------------------
    int gridyTemp = 0;

    gbcTemp = new GridBagConstraints();
    gbcTemp.gridx = 0;
    gbcTemp.gridy = gridyTemp;
    gbcTemp.anchor = GridBagConstraints.NORTHWEST;
    gbcTemp.insets = new Insets(5, 5, 0, 0);
    gridBagLayout.setConstraints(m_lblID, gbcTemp);
    this.add(m_lblID);

    gbcTemp = new GridBagConstraints();
    gbcTemp.gridx = 1;
    gbcTemp.gridy = gridyTemp;
    gbcTemp.weightx = 1;
    gbcTemp.fill = GridBagConstraints.HORIZONTAL;
    gbcTemp.gridwidth = GridBagConstraints.REMAINDER;
    gbcTemp.insets = new Insets(5, 5, 0, 5);
    gridBagLayout.setConstraints(m_txtID, gbcTemp);
    this.add(m_txtID);
    
    // row -------------------------------------------------------------------
    gridyTemp++;

    gbcTemp = new GridBagConstraints();
    gbcTemp.gridx = 0;
    gbcTemp.gridy = gridyTemp;
    gbcTemp.anchor = GridBagConstraints.NORTHWEST;
    gbcTemp.insets = new Insets(5, 5, 0, 0);
    gridBagLayout.setConstraints(m_lblClass, gbcTemp);
    this.add(m_lblClass);

    gbcTemp = new GridBagConstraints();
    gbcTemp.gridx = 1;
    gbcTemp.gridy = gridyTemp;
    gbcTemp.weightx = 1;
    gbcTemp.fill = GridBagConstraints.HORIZONTAL;
    gbcTemp.gridwidth = GridBagConstraints.REMAINDER;
    gbcTemp.insets = new Insets(5, 5, 0, 5);
    gridBagLayout.setConstraints(m_txtClass, gbcTemp);
    this.add(m_txtClass);

    // row -------------------------------------------------------------------
    gridyTemp++;

    gbcTemp = new GridBagConstraints();
    gbcTemp.gridx = 0;
    gbcTemp.gridy = gridyTemp;
    // The check box has no label beside it, so it spans the whole row from column 0.
    gbcTemp.weightx = 1;
    gbcTemp.anchor = GridBagConstraints.NORTHWEST;
    gbcTemp.fill = GridBagConstraints.HORIZONTAL;
    gbcTemp.gridwidth = GridBagConstraints.REMAINDER;
    gbcTemp.insets = new Insets(10, 0, 0, 5);
    gridBagLayout.setConstraints(m_ckbShowAssociation, gbcTemp);
    this.add(m_ckbShowAssociation);
    
    // row -------------------------------------------------------------------
    gridyTemp++;

    gbcTemp = new GridBagConstraints();
    gbcTemp.gridx = 0;
    gbcTemp.gridy = gridyTemp;
    gbcTemp.anchor = GridBagConstraints.NORTHWEST;
    gbcTemp.insets = new Insets(5, 5, 0, 0);
    gridBagLayout.setConstraints(m_lblInheritanceRules, gbcTemp);
    this.add(m_lblInheritanceRules);

    // The tree's scroll pane fills both ways but has no vertical weight of its own; its height
    // comes from the trailing filler row.
    gbcTemp = new GridBagConstraints();
    gbcTemp.gridx = 1;
    gbcTemp.gridy = gridyTemp;
    gbcTemp.weightx = 1;
    gbcTemp.fill = GridBagConstraints.BOTH;
    gbcTemp.gridwidth = GridBagConstraints.REMAINDER;
    gbcTemp.gridheight = GridBagConstraints.REMAINDER;
    gbcTemp.insets = new Insets(10, 5, 0, 5);
    gridBagLayout.setConstraints(m_scrInheritanceRules, gbcTemp);
    this.add(m_scrInheritanceRules);

    // row -------------------------------------------------------------------
    gridyTemp++;

    // Filler panel and the only component with `weighty` 1, so it absorbs the extra vertical space
    // and keeps the rows above packed to the top.
    final JPanel eaterPanel = new JPanel();
    gbcTemp = new GridBagConstraints();
    gbcTemp.gridx = 0;
    gbcTemp.gridy = gridyTemp;
    gbcTemp.weightx = 1;
    gbcTemp.weighty = 1;
    gbcTemp.fill = GridBagConstraints.BOTH;
    gbcTemp.gridwidth = GridBagConstraints.REMAINDER;
    gbcTemp.gridheight = GridBagConstraints.REMAINDER;
    gbcTemp.insets = new Insets(12, 12, 12, 12);
    gridBagLayout.setConstraints(eaterPanel, gbcTemp);
    this.add(eaterPanel);
  }
  
  /**
   * Switches the tree between showing association nodes and listing the associated objects
   * directly under the root.
   */
  protected class ChkBoxListener implements ItemListener 
  {
    public void itemStateChanged(ItemEvent e) 
    {
      if (m_inheritanceTreeModel == null)
        return;
      
      m_showAssociationNode = (e.getStateChange() == ItemEvent.SELECTED);
      // Rebuilds the root's children; the tree model must then be told so the `JTree` discards its
      // cached rows.
      m_rootNode.showAssociation(m_showAssociationNode);
      m_inheritanceTreeModel.fireTreeStructureChanged(m_rootNode);
      // Re-expands the tree after the structure change and reselects the root row when one exists.
      m_inheritanceTree.expandAll();
      if (m_inheritanceTree.getRowCount() > 0)
        m_inheritanceTree.setSelectionRow(0);
    }
  }  
}
