package com.ralnoro.console.plugins.inheritance.tree;

import com.ralnoro.console.ConsoleChangeEvent;
import com.ralnoro.console.ConsoleChangeListener;
import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.plugins.AbstractPlugin;
import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginExtensionInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.console.plugins.inheritance.InheritanceRules;
import com.ralnoro.console.plugins.inheritance.visuals.MdRsrcSecurityInheritanceTreeTab;
import com.ralnoro.metadata.remote.Root;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;

/**
 * Adds a security inheritance rules tree property tab to nodes and elements that have a metadata object.
 *
 */
public class Plugin
	extends AbstractPlugin
	implements PluginExtensionInterface, ConsoleChangeListener
{


    /**
     * The default constructor which should be used when running as a plugin.
     *
     * @param console The console interface.
     */
    public Plugin(ConsoleInterface console)
    {
        super(console);

        // Registering here lets console changes reload the shared rule cache that this tab reads
        // through InheritanceRules.
        getConsole().addConsoleListener(this);

    } // Plugin(ConsoleInterface)


	/**
     * getContextXML
     *
     * @return null; this plugin provides no context XML
     *
     */
    @Override
    public String getContextXML()
    {
		// Null means this plugin adds no context XML.
		return null;
    }


    /**
     * Get the context menu actions applicable to the given tree node.
     *
     * @param node The tree node asking for the context sensitive menu actions.
     * @return null; this plugin provides no context menu actions.
     * @see #getPropertyTabs(NodeInterface)
     * @see #getToolBarActions(NodeInterface)
     */
    @Override
    public List getContextMenuActions(NodeInterface node)
    {
        // Null means no menu actions are contributed for tree nodes.
        return null;
    } // getContextMenuActions(NodeInterface)


    /**
     * Get the context menu actions applicable to the given list table model.
     *
     * @param tableModel The list table model requesting the context menu.
     * @param selectionModel The list table selection model.
     * @return null; this plugin provides no context menu actions.
     * @see #getPropertyTabs(NodeInterface)
     * @see #getToolBarActions(NodeInterface)
     */
    @Override
    public List getContextMenuActions(
        TableModelInterface tableModel,
        ListSelectionModel selectionModel
    )
    {
        // Null means no menu actions are contributed for list tables.
        return null;
    } // getContextMenuActions(TableModelInterface, ListSelectionModel)


    /**
     * Get the list of tool bar actions for the given type node.
     *
     * @param node The type node asking for the tool bar actions.
     * @return null; this plugin provides no tool bar actions.
     * @see #getContextMenuActions(NodeInterface)
     */
    @Override
    public List getToolBarActions(NodeInterface node)
    {
        // Null means no tool bar actions are contributed.
        return null;
    } // getToolBarActions(NodeInterface)


    /**
     * Returns the security inheritance tree tab for the node's metadata object, if it has one.
     *
     * @see com.ralnoro.console.plugins.PluginExtensionInterface#
     *		getPropertyTabs(com.ralnoro.console.plugins.NodeInterface)
     */
    @Override
    public List getPropertyTabs(NodeInterface node)
    {
        // When the node has no metadata object, an empty list is returned rather than null. The
        // list never holds more than one tab.
        ArrayList returnList = new ArrayList(1);
        Root resource = node.getMetadataObject();

        if ( resource != null )
        {
            // A new tree tab is built on each request. Node and element tabs both pass false, as the
            // tab's "Show associations" box starts unchecked.
            Object newtab = new MdRsrcSecurityInheritanceTreeTab(resource, false);
            returnList.add(newtab);
        }

        return returnList;
    } // getPropertyTabs(NodeInterface)


    /**
     * Returns the security inheritance tree tab for the element's metadata object, if it has one.
     *
     * @see com.ralnoro.console.plugins.PluginExtensionInterface#
     *		getPropertyTabs(com.ralnoro.console.plugins.ElementInterface)
     */
    @Override
    public List getPropertyTabs(ElementInterface element)
    {
        // Same rule as for nodes: an empty list when there is no metadata object, otherwise one
        // new tab.
        ArrayList returnList = new ArrayList(1);
        Root resource = element.getMetadataObject();

        if ( resource != null )
        {
            Object newtab = new MdRsrcSecurityInheritanceTreeTab(resource, false);
            returnList.add(newtab);
        }
        return returnList;
    } // getPropertyTabs(ElementInterface)

	/**
     * @see com.ralnoro.console.ConsoleChangeListener#consoleChange(ConsoleChangeEvent)
     */
    @Override
    public void consoleChange(ConsoleChangeEvent event)
    {
		System.out.println("******");
        // Only event type 3 reloads here. The other inheritance plugin reloads on 0 and 4, and
        // both refresh the same static cache, so either listener's reload is seen by both tabs.
        switch ( event.getEventType() )
        {
			case 3:
                // Reload the cached inheritance rules
				InheritanceRules.refresh();
        }

    }


} // Plugin
