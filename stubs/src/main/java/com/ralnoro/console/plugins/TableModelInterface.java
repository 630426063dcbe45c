/* Stand-in for the console's list view model: the table shown for a node, whose rows are
   ElementInterfaces; it listens for its plug-in's change events. */
package com.ralnoro.console.plugins;

import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

public interface TableModelInterface extends TableModel, PluginChangeEvent.Listener
{
    /** The row object at the given model index. */
    Object getObjectAt(int index);

    ElementInterface[] getSelectedObjects(ListSelectionModel selectionModel);

    List getToolBarActions(ListSelectionModel selectionModel);

    List getContextMenuActions(ListSelectionModel selectionModel);

    /** The action run on a double click, or null. */
    AbstractAction getDefaultContextMenuAction(ListSelectionModel selectionModel);
}
