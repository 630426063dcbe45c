/*
 * A JTable for permission rows with grant and deny check box columns. Once built, it accepts only
 * AIDIPermissionsTableModel models, and every model change reapplies column widths and bordered
 * header renderers. Cells whose column class is PermissionDisplayCtrl are drawn by
 * GrantDenyCBRenderer, which colours them by whether the value comes from a template, from
 * inheritance or from an override. They are edited by GrantDenyCBEditor, which changes that same
 * control object when clicked. For ISecAdminPermissionsTableModel models, the deny cell of the
 * Execute permission on an ApplicationAction resource is shown as an empty label by both.
 */
package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.console.plugins.authmgr.model.AIDIPermissionsTableModel;
import com.ralnoro.console.plugins.authmgr.model.ISecAdminPermissionsTableModel;
import com.ralnoro.console.plugins.authmgr.model.PermissionDisplayCtrl;
import com.ralnoro.metadata.remote.ApplicationAction;
import com.ralnoro.plugins.common.BorderedDefaultCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class PermissionsTable extends JTable {

	private static final long serialVersionUID = 1L;
/**
 * Kept only by setEditable and isEditable; it is separate from each cell's own editable status in
 * PermissionDisplayCtrl.
 */
protected boolean m_bEditable = false;
  
  public PermissionsTable(AIDIPermissionsTableModel tm) {
    super(tm);
    _initialize();
  }
  
  public PermissionsTable() {
    super();
    _initialize();
  }
  
  /**
   * Once the table is constructed, any other model type throws IllegalArgumentException. Widths
   * and header renderers are reapplied because the columns come from the new model.
   */
  public void setModel(TableModel tm) {
    // getModel() is null only while JTable's constructor installs the first model, so the default
    // model from the no-argument constructor is accepted then.
    if (tm instanceof AIDIPermissionsTableModel || getModel() == null) super.setModel(tm);
    else throw new IllegalArgumentException("PermissionsTable::setModel -- tableModel must be instance of AIDIPermissionsTableModel");
    _setPreferredColWidths();  // the columns depend on the new model
    _initColHeaderRenderers();

  }
  
  protected void _initialize() {
    setShowGrid(false);
    _setPreferredColWidths();
    _initColHeaderRenderers();
    this.getTableHeader().setReorderingAllowed(false);
  }
  
  /**
   * JTable calls this during construction; the renderer is registered by class, so any column
   * reporting PermissionDisplayCtrl uses it.
   */
  protected void createDefaultRenderers() {
    super.createDefaultRenderers();
    setDefaultRenderer(PermissionDisplayCtrl.class, new GrantDenyCBRenderer());
  }
  
  protected void createDefaultEditors() {
    super.createDefaultEditors();
    setDefaultEditor(PermissionDisplayCtrl.class, new GrantDenyCBEditor());
  }
  
  protected void _initColHeaderRenderers() {
    TableColumn column  = null;

    if (getColumnModel() != null) {
      // One renderer instance is shared by every header.
      BorderedDefaultCellRenderer borderedRenderer = new BorderedDefaultCellRenderer() {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

          JLabel retComp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          // The first header is left-aligned; the others keep the renderer's default alignment.
          if (column == 0) {
            retComp.setHorizontalAlignment(SwingConstants.LEFT);
          }
          retComp.setBackground(UIManager.getColor("Label.background"));
          // The header value becomes the tooltip, so header values must be non-null.
          setToolTipText(value.toString());
          return retComp;
        }
      };

      for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
        column = getColumnModel().getColumn(i);
        column.setHeaderRenderer(borderedRenderer);
      }
    }
  }
  
  public void setEditable(boolean editable) {
    m_bEditable = editable;
  }
  
  public boolean isEditable() {
    return m_bEditable;
  }
  
  protected void setKeyNavigationRules() {
  }
  
  /**
   * Column 0 gets 400 and columns 1 and 2 get 80 each; any further columns keep their defaults.
   */
  protected void _setPreferredColWidths() {
    TableColumnModel tcm = getColumnModel();
    TableColumn col;

    for (int i = 0; i < tcm.getColumnCount(); i++) {
      col = tcm.getColumn(i);
      switch (i) {
      case 0:
        col.setPreferredWidth(400);
        break;
      case 1:
        col.setPreferredWidth(80);
        break;
      case 2:
        col.setPreferredWidth(80);
        break;
      }
    }
  }
  
  protected class GrantDenyCBRenderer extends JCheckBox implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	public GrantDenyCBRenderer() {
      super();
      setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
      
      // Colours are reset on each call because this single component draws every cell.
      setForeground(table.getForeground());
      setBackground(table.getBackground());
      
      if (value instanceof PermissionDisplayCtrl) {
        PermissionDisplayCtrl pdc = (PermissionDisplayCtrl) value;
        // Without an override, the template colour wins over the inherited one. Example: a value
        // marked as both from a template and inherited is drawn green.
        if (!pdc.getOverride()) {
          if (pdc.getFromACTStatus()) {
            setBackground(Color.green.darker());
          } else if (pdc.getFromInheritStatus()) {
            setBackground(Color.lightGray);
          } else if (isSelected && !pdc.getTrueStatus()) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
          } else if (pdc.getTrueStatus()) {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
          }
        } else if (pdc.getTrueStatus()) {
          setForeground(table.getForeground());
          setBackground(table.getBackground());
        } else if (isSelected) {
          setForeground(table.getSelectionForeground());
          setBackground(table.getSelectionBackground());
        }
        // The box shows the true status and is disabled when the control is not editable.
        setSelected(pdc.getTrueStatus());
        setEnabled(pdc.getEditableStatus());
      }

    // No check box in the deny column for the Execute permission of application actions
    TableModel model = table.getModel();
    // This check runs after the check box is set up, and it replaces the box with a blank label
    // for that one cell.
    if (model != null && model instanceof ISecAdminPermissionsTableModel) {
			ISecAdminPermissionsTableModel isecAdminModel = (ISecAdminPermissionsTableModel) model;
			String name = isecAdminModel.getPermissionName(row);
			if (AIDIPermissionsTableModel.DENY_COLUMN == column
				&& name.equalsIgnoreCase("Execute")
				&& isecAdminModel.getResource() instanceof ApplicationAction) {
				return (new JLabel(""));
			}
	}
      
      
      return this;
    }
  }
  
  protected class GrantDenyCBEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * One check box and one control object are reused for every edited cell; m_pdc is replaced
	 * each time an edit starts on a PermissionDisplayCtrl value.
	 */
	protected JCheckBox m_editorComponent = new JCheckBox();
    protected int m_clickCountToStart = 1;
    protected PermissionDisplayCtrl m_pdc = new PermissionDisplayCtrl();

    public GrantDenyCBEditor() {
      super();
      m_editorComponent.setHorizontalAlignment(SwingConstants.CENTER);
      m_editorComponent.addActionListener(this);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      m_editorComponent.setForeground(table.getForeground());
      m_editorComponent.setBackground(table.getBackground());

		    // No check box in the deny column for the Execute permission of application actions
		    TableModel model = table.getModel();
		    if (model != null && model instanceof ISecAdminPermissionsTableModel) {
					ISecAdminPermissionsTableModel isecAdminModel = (ISecAdminPermissionsTableModel) model;
					String name = isecAdminModel.getPermissionName(row);
					if (AIDIPermissionsTableModel.DENY_COLUMN == column
						&& name.equalsIgnoreCase("Execute")
						&& isecAdminModel.getResource() instanceof ApplicationAction) {
						// m_pdc is still updated so that getCellEditorValue returns this cell's
						// control instead of the one from the previous edit.
						if (value instanceof PermissionDisplayCtrl) m_pdc = (PermissionDisplayCtrl) value;
						return (new JLabel(""));
					}
			}

      if (value instanceof PermissionDisplayCtrl) {
        m_pdc = (PermissionDisplayCtrl) value;
        m_editorComponent.setSelected(m_pdc.getTrueStatus());
        m_editorComponent.setEnabled(m_pdc.getEditableStatus());
      }
      
      // No special borders to supply
      return m_editorComponent;
    }
    
    /**
     * The control object is edited in place and handed back, so the model receives the changed
     * instance.
     */
    public Object getCellEditorValue() {
      return m_pdc;
    }

    public int getClickCountToStart() {
      return m_clickCountToStart;
    }

    public boolean isCellEditable(EventObject anEvent) {
      // Mouse events start editing from the first click; keyboard and other events always start
      // it.
      if (anEvent instanceof MouseEvent) { return ((MouseEvent) anEvent).getClickCount() >= getClickCountToStart(); }
      return true;
    }

    public void actionPerformed(ActionEvent e) {
      
      // retrieve the state of the check box and set it...
      if (m_editorComponent.isSelected()) {
        m_pdc.setTrueStatus(true);
      } else {
        // Unchecking a template or inherited value toggles the override and keeps the status true.
        // Example: an inherited value without an override becomes overridden and checked;
        // unchecking again clears the override and it is drawn grey once more.
        if (m_pdc.getFromACTStatus() || m_pdc.getFromInheritStatus()) {
          if (m_pdc.getOverride()) {
            m_pdc.setOverride(false);
            m_pdc.setTrueStatus(true);
          } else {
            m_pdc.setOverride(true);
            m_pdc.setTrueStatus(true);
          }
        } else {
          m_pdc.setTrueStatus(false);
        }   
      }
      // Editing stops right after the click, so a single click commits m_pdc to the model.
      this.stopCellEditing();
    }

  }
}
