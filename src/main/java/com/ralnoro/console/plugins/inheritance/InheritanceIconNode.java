package com.ralnoro.console.plugins.inheritance;

import javax.swing.Icon;

/**
 * A node of the inheritance tree: the icon, label and tool tip that the tree's renderer shows.
 */
public interface InheritanceIconNode
{
    public Icon getIcon(int size);

    public String getDisplayName();

    public String getToolTipText();
}
