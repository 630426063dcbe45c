/* Stand-in for the dual selector's side adapter: one side (source or target) of a dual selector,
   seen as a collection of items with a selection. For lists the items are the list elements; for
   trees the selected items are TreePaths and the items are the root's children. */
package com.ralnoro.swing.visuals.dualselector;

import java.util.List;

import javax.swing.JComponent;

public interface DualSelectorInterface
{
    JComponent getComponent();

    List getSelectedItems();

    int getSelectedCount();

    void clearSelections();

    List getAllItems();

    int getItemCount();

    boolean containsItem(Object item);

    void addItem(Object item);

    void removeItem(Object item);
}
