package com.ralnoro.plugins.common.visuals;

import com.ralnoro.swing.visuals.BasicButton;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.visuals.AutoSizingGridLayout;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * <code>RoleActionsCheckBoxTreeCellRendererWrapper</code> implements the
 * <code>TreeCellRenderer</code> interface and can be used to wrap other
 * <code>TreeCellRenderer</code>s in order to display checkboxes.
 *
 *
 */
public class RoleActionsCheckBoxTreeCellRendererWrapper extends JComponent implements TreeCellRenderer, LayoutConstants {
  private JCheckBox        checkBox;
  protected TreeCellRenderer renderer;
  private ApplicationActionsCheckBoxTree   checkTree;
  private int              pressedRow;
  private int              armedRow;
  private boolean          checkBoxHasFocus;
  private AbstractButton   image;
    private JPanel checkImagePanel;
    private AutoSizingGridLayout layout;
    private boolean leftRight;

  /** True if the renderer was taken from the tree rather than passed in. */
  private boolean          createdRenderer = false;

  /**
   * Creates a new instance of RoleActionsCheckBoxTreeCellRendererWrapper
   */
  public RoleActionsCheckBoxTreeCellRendererWrapper(JTree tree) {
    // Wraps whatever renderer the tree holds at this moment, so call this before the wrapper
    // itself is installed on the tree.
    this(tree.getCellRenderer());
    createdRenderer = true;
  }

  /**
   * Creates a new instance of RoleActionsCheckBoxTreeCellRendererWrapper
   */
  public RoleActionsCheckBoxTreeCellRendererWrapper(TreeCellRenderer renderer) {
    super();
    setOpaque(false);
      // Records the orientation the current child order was built for. The constructor adds the
      // panel first, which is the left-to-right layout.
      leftRight = true;
    this.renderer        = renderer;
    // -1 matches no real row, so no row shows as pressed or armed at first.
    this.pressedRow      = -1;
    this.armedRow        = -1;
    this.checkBoxHasFocus = false;
    checkBox             = createDefaultCheckBox();
     // One row with two cells: the checkbox and image panel, and the wrapped renderer's component.
     layout = new AutoSizingGridLayout(1, 2, 5, 5, true, true, true);
     // A hidden image or checkbox takes no space in the row.
     layout.setIgnoreSizeOfNonVisibleComponents(true);
     setLayout(layout);
     checkImagePanel = new JPanel();
     checkImagePanel.setOpaque(false);
     AutoSizingGridLayout checkLayout = new AutoSizingGridLayout(1, 2, 0, 0, true, true, true);
     checkLayout.setIgnoreSizeOfNonVisibleComponents(true);
     checkImagePanel.setLayout(checkLayout);

      // Checkbox before image is the left-to-right order.
      checkImagePanel.add(checkBox);

     image = new BasicButton();
     image.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
     image.setBorderPainted(false);
     image.setOpaque(false);
     image.setMargin(EMPTY_INSETS);
     checkImagePanel.add(image);
     add(checkImagePanel);
  }

  public boolean isDefaultRenderer(){
      return createdRenderer;
  }


  /**
   * Creates the check box component in a method so that it can be overloaded
   * by subclasses if necessary.
   */
  public JCheckBox createDefaultCheckBox() {
    return new JCheckBox();
  }

  /**
   * Returns the check box that's part of the cell renderer.
   * @return The check box that's part of the cell renderer.
   */
  public JCheckBox getCheckBox() {
    return checkBox;
  }

  /**
   * Sets the check box that's part of the cell renderer.
   * @param checkBox The new check box.
   */
  public void setCheckBox(JCheckBox checkBox) {
    if (this.checkBox != checkBox) {
      JCheckBox oldCheckBox = this.checkBox;
      this.checkBox  = checkBox;
      int i = checkImagePanel.getComponentZOrder(oldCheckBox);
      if (i >= 0) {
        checkImagePanel.remove(i);
        checkImagePanel.add(checkBox, i);
      }
      firePropertyChange("checkBox", oldCheckBox, checkBox);
    }
  }

  /**
   * Returns the renderer whose component is used to paint each cell.
   * @return The renderer whose component is used to paint each cell.
   */
  public TreeCellRenderer getCellRenderer() {
    return renderer;
  }

  /**
   * Sets the renderer to use for painting each cell.
   * @param newRenderer The new cell renderer.
   */
  public void setCellRenderer(TreeCellRenderer newRenderer) {
    if (this.renderer != newRenderer) {
      TreeCellRenderer oldRenderer = renderer;
      this.renderer = newRenderer;

      // The flag is cleared only when one non-null renderer replaces another; if either side is
      // null it is set.
      if (oldRenderer != null && newRenderer != null) {
        createdRenderer = false;
      } else {
        createdRenderer = true;
      }
      firePropertyChange("cellRenderer", oldRenderer, newRenderer);
    }
  }

  /**
   * Sets which row is currently pressed.
   * @param row The row to remember.
   */
  public void setPressedRow(int row) {
    if (pressedRow != row) {
      int oldPressedRow = pressedRow;
      pressedRow        = row;
      firePropertyChange("pressedRow", oldPressedRow, row);
    }
  }

  /**
   * Returns which row is currently pressed.
   * @return The row to remember.
   */
  public int getPressedRow() {
    return pressedRow;
  }

  /**
   * Sets which row is currently armed for mouse hover
   * @param row The row to remember.
   */
  public void setArmedRow(int row) {
    if (armedRow != row) {
      int oldArmedRow = armedRow;
      armedRow        = row;
      firePropertyChange("armedRow", oldArmedRow, row);
    }
  }

  /**
   * Returns which row is currently armed for mouse hover.
   * @return The row that is armed.
   */
  public int getArmedRow() {
    return armedRow;
  }

  public void setCheckBoxHasFocus(boolean hasFocus) {
    if (checkBoxHasFocus != hasFocus) {
      checkBoxHasFocus = hasFocus;
      // The old value is always the opposite of the new one, since this runs only on a change.
      firePropertyChange("checkBoxHasFocus",
                         checkBoxHasFocus ? Boolean.FALSE : Boolean.TRUE,
                         checkBoxHasFocus ? Boolean.TRUE  : Boolean.FALSE);
    }
  }

  /**
   * Returns whether the focus is on the checkbox.
   * @return <code>true</code> if the focus is on the checkbox.
   */
  public boolean getCheckBoxHasFocus() {
    return checkBoxHasFocus;
  }

  /**
   * Configures the renderer based on the passed in components.
   */
  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value,
                                                boolean selected,
                                                boolean expanded,
                                                boolean leaf,
                                                int row,
                                                boolean hasFocus) {

      // Delegate most of rendering to injected renderer
    Component comp = renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      // The wrapper is the component the tree sees, so it must carry the delegate's tooltip.
      if (comp instanceof JComponent) {
          setToolTipText(((JComponent) comp).getToolTipText());
      }

        boolean ltr = tree.getComponentOrientation().isLeftToRight();
        // More than one child means the previous call's renderer component is still attached. If
        // the orientation is unchanged, only that component is removed (index 1 for left-to-right,
        // 0 for right-to-left) and the panel is kept. Otherwise both containers are emptied and
        // rebuilt below in the new order.
        if (getComponentCount() > 1) {
            if (ltr == leftRight) {
                if (ltr) {
                    remove(1);
                }
                else {
                    remove(0);
                }
            } else {
                checkImagePanel.removeAll();
                this.removeAll();
            }
        }
      // Clears the previous row's icon, because one renderer instance paints every row. Leaves
      // never show the image.
      image.setIcon(null);
      if (leaf)
      {
    	  image.setVisible(false);
      }
      else 
      {
    	  image.setVisible(true);
      }
          
    if (tree instanceof ApplicationActionsCheckBoxTree) {
      checkTree = (ApplicationActionsCheckBoxTree)tree;

		// With single selection the tri-state image is not shown.
		if (checkTree.getCheckedModel() != null
				&& checkTree.getCheckedModel().getSelectionMode() == TreeSelectionModel.SINGLE_TREE_SELECTION) {
			image.setVisible(false);
		}
      
      if(!checkTree.isShowSelectionIcon())
      {
    	   image.setVisible(false);
      }
      // These compare against the remembered rows; -1 matches no row.
      boolean isArmed   = (row == armedRow);
      boolean isPressed = (row == pressedRow);

      // Update the checkbox corresponding to this row.
      TreePath path = checkTree.getPathForRow(row);

      boolean visible = checkTree.isCheckBoxVisibleForPath(path);
      checkBox.setVisible(visible);
      boolean enabled = checkTree.isCheckBoxEnabledForPath(path);
      checkBox.setEnabled(enabled);


      // With no checked model or a hidden checkbox, the selection state from the previous row is
      // left in place.
      if (visible && checkTree.getCheckedModel() != null) {
        boolean isSelected = checkTree.getCheckedModel().isPathSelected(path);
        // Armed and pressed feedback goes to the checkbox only while it has focus, and to the
        // image only while it does not, so at most one of them shows it.
        if (enabled && checkBoxHasFocus) {
          checkBox.getModel().setArmed(isArmed);
          checkBox.getModel().setPressed(isPressed);
        }
        else {
          checkBox.getModel().setArmed(false);
          checkBox.getModel().setPressed(false);
        }

        checkBox.setSelected(isSelected);
      }

        // update the icon
      if (!checkTree.isIconVisibleForPath(path)) {
        image.setIcon(null);
      } else {
       if (!checkBoxHasFocus) {
            image.getModel().setArmed(isArmed);
            image.getModel().setPressed(isPressed);
          }
          else {
            image.getModel().setArmed(false);
            image.getModel().setPressed(false);
          }

           // The image reflects the path's checked state, not its tree selection.
           image.setIcon(checkTree.getIconForCheckedState(checkTree.getCheckedState(path)));

      }
    }

    // color the empty spot left of the checkbox with the tree background color
    checkBox.setBackground(tree.getBackground());
    image.setBackground(tree.getBackground());

    // place the renderer component on the side matching the tree orientation
      if (ltr == leftRight) {
          if (ltr) {
              add(comp);
          } else {
              add(comp, 0);
          }
      } else {
          // Rebuild after an orientation change, swapping the order of the checkbox and image as
          // well.
          if (ltr) {
              checkImagePanel.add(checkBox);
              checkImagePanel.add(image);
              add(checkImagePanel);
              add(comp);
          } else {
              checkImagePanel.add(image);
              checkImagePanel.add(checkBox);
              add(comp);
              add(checkImagePanel);

          }
      }
      // Remembered so the next call knows which child to remove.
      leftRight = ltr;
    return this;
  }

}
