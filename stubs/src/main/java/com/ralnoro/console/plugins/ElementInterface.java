/* Stand-in for the console's list view element: one row of a node's list view (TableModelInterface). */
package com.ralnoro.console.plugins;

import com.ralnoro.metadata.remote.Root;

import java.util.List;

import javax.swing.Icon;

public interface ElementInterface
{
    String getName();

    Icon getIcon(int size);

    /** The metadata object the row shows, or null. */
    Root getMetadataObject();

    /** The property tabs (WAPropertyTabs) of the row's property sheet. */
    List getPropertyTabs();

    /** Actions of the row's context menu. */
    List getContextMenuActions();

    /** Deletes the row's object on the server. */
    void delete();
}
