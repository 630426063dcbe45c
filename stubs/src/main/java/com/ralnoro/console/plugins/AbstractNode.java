/* Stand-in for the console's base navigation tree node: name, parent and plug-in, leaf defaults
   for the tree methods; nodes sort by name and before any other kind of list item. */
package com.ralnoro.console.plugins;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.nls.collator.SASCollatorFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public abstract class AbstractNode implements NodeInterface, Comparable
{
    protected PluginNavigationInterface m_plugin;
    protected String m_strName;
    protected MutableTreeNode m_parent;

    public AbstractNode(PluginNavigationInterface plugin)
    {
        m_plugin = plugin;
    }

    public PluginNavigationInterface getPlugin()
    {
        return m_plugin;
    }

    public String getName()
    {
        return m_strName;
    }

    public void setName(String name)
    {
        m_strName = name;
    }

    public String toString()
    {
        return getName() == null ? "" : getName();
    }

    public Icon getIcon(int size)
    {
        return null;
    }

    public String getStatusLineText()
    {
        return getName();
    }

    public Root getMetadataObject()
    {
        return null;
    }

    public List getPropertyTabs()
    {
        return new ArrayList(0);
    }

    public TableModelInterface getListViewData()
    {
        return null;
    }

    public CustomViewInterface getCustomView()
    {
        return null;
    }

    public List getContextMenuActions()
    {
        return new ArrayList(0);
    }

    public List getToolBarActions()
    {
        return new ArrayList(0);
    }

    public void refresh()
    {
    }

    // TreeNode / MutableTreeNode: a leaf without children unless a subclass says otherwise

    public TreeNode getParent()
    {
        return m_parent;
    }

    public void setParent(MutableTreeNode parent)
    {
        m_parent = parent;
    }

    public void removeFromParent()
    {
        if (m_parent != null)
            m_parent.remove(this);
        m_parent = null;
    }

    public TreeNode getChildAt(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    public int getChildCount()
    {
        return 0;
    }

    public int getIndex(TreeNode node)
    {
        return -1;
    }

    public Enumeration children()
    {
        return Collections.emptyEnumeration();
    }

    public boolean getAllowsChildren()
    {
        return false;
    }

    public boolean isLeaf()
    {
        return true;
    }

    public void insert(MutableTreeNode child, int index)
    {
    }

    public void remove(int index)
    {
    }

    public void remove(MutableTreeNode node)
    {
    }

    public void setUserObject(Object object)
    {
    }

    /** Nodes compare by name (collator of the default locale) and sort before other items. */
    public int compareTo(Object o)
    {
        if (!(o instanceof AbstractNode))
            return -1;
        return SASCollatorFactory.createCollator().compare(getName(), ((AbstractNode) o).getName());
    }
}
