package com.ralnoro.console.plugins.inheritance.visuals;

import com.ralnoro.console.plugins.inheritance.InheritanceIconNode;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The AssociationNode represents an association between a metadata object and a
 * set of metadata objects with which it is associated. MetadataObjectNode's
 * are children of this node.
 *
 */
public class AssociationNode extends DefaultMutableTreeNode implements InheritanceIconNode {
    /**
     * Generated serial version ID.
     */
    private static final long serialVersionUID = 1L;
    protected static final WAdminResource bundle = new WAdminResource(
            AssociationNode.class);
    private Icon m_icon;
    private boolean m_populated;
    private String m_name;
    private MetadataObjectNode[] m_objectNodesArray;
    private boolean m_showAssociationNode;

    /**
     * Constructor
     *
     * @param metaobj
     *            the metadata object
     * @param associationName
     *            the name of the association for which this node populates
     *            children
     * @param showAssociationNode
     *            flag indicating whether to show the name of the association
     *            nodes below each metadata object
     */
    public AssociationNode(Root metaobj, String associationName,
                           boolean showAssociationNode) {
        super();
        setUserObject(metaobj);
        m_name = associationName;
        m_showAssociationNode = showAssociationNode;
        m_icon = bundle.getImageIcon("Association.Icon.16.image");
        // Children are fetched from the server as soon as the node is built, not lazily on
        // expansion.
        populateNode();
    }

    /**
     * Method override which returns whether or not this node allows children.
     * This node always returns true, allows children.
     *
     * @return boolean returns true
     */
    public boolean getAllowsChildren() {
        return true;
    }

    /**
     * Method override which returns whether or not this node is a leaf
     *
     * @return boolean return true if node has no children, otherwise false
     */
    public boolean isLeaf() {
        // An association with no objects shows as a leaf, even though getAllowsChildren always
        // answers true.
        return (getChildCount() == 0);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return m_name;
    }

    /**
     * Obtain a reference to the user object (MetadataObject) represented by this
     * node.
     *
     * @return the Object being represented by a node
     */
    public Root getMetadataObject() {
        return (Root) getUserObject();
    }

    /**
     * Populates all children beneath this node.
     */
    public void populateNode() {
        // Children are always cleared first, so calling this again re-adds the nodes rather than
        // duplicating them.
        removeAllChildren();

        // Only the first call queries the server. Later calls re-add the cached nodes, which keep
        // their existing state.
        if (!m_populated) {
            try {
                AssociationList list = getMetadataObject().getAssociatedObjects(m_name);
                m_objectNodesArray = new MetadataObjectNode[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    // Each child receives the current show flag when it is created.
                    m_objectNodesArray[i] = new MetadataObjectNode((Root) list.get(i),
                            m_showAssociationNode);
                    add(m_objectNodesArray[i]);
                }
            }
            catch (MdException e) {
                // An empty array makes later calls add nothing instead of failing on the cached
                // branch.
                m_objectNodesArray = new MetadataObjectNode[0];
                e.printStackTrace();
            }
            catch (RemoteException re) {
                m_objectNodesArray = new MetadataObjectNode[0];
                Workspace.getDefaultLogger().error("", re);
            }
        }
        else {
            for (int i = 0; i < m_objectNodesArray.length; i++) {
                add(m_objectNodesArray[i]);
            }
        }
        // Set even when the server call failed, so the server is not queried again for this node.
        m_populated = true;
    }


    /**
     * Returns the node's icon.
     *
     * @param size
     *            size of the icon to return.
     * @return The icon for this class
     */
    public Icon getIcon(int size) {
        // The size argument is ignored; the same icon is returned for every size.
        return m_icon;
    }

    /**
     * Part of the InheritanceIconNode Interface. Used by the Inheritance plugin TreeCellRenderer to
     * render the label in the JTree.
     * @return A String representation of the label for AssociationNode.
     */
    public String getDisplayName() {
        return m_name;
    }


    /**
     * Part of the InheritanceIconNode Interface. Returns the tooltip for this
     * Node.
     * @return The text for the tooltip.
     */
    public String getToolTipText() {
        return "Association Name=" + m_name;
    }

    /**
     * Returns an array of MetadataObjectNode's representing all children under
     * this node.
     *
     * @return An array of MetadataObjectNode for this node.
     */
    public MetadataObjectNode[] getObjectNodes() {
        // Reads the live children, so every child must be a MetadataObjectNode or the cast throws
        // ClassCastException.
        MetadataObjectNode[] nodes = new MetadataObjectNode[getChildCount()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = (MetadataObjectNode) getChildAt(i);
        }
        return nodes;
    }

    /**
     * Repopulates the children of this node and passes the flag on to them.
     *
     * @param ShowAssociation
     *            Whether to show the association nodes below each metadata object.
     */
    public void showAssociation(boolean ShowAssociation) {
        m_showAssociationNode = ShowAssociation;
        // populateNode re-adds the cached children with their old flag, so the loop below pushes
        // the new flag down to them.
        populateNode();
        // Show, or hide, the association within all child MetadataObjectNodes.
        for (int i = 0; i < getChildCount(); i++) {
            ((MetadataObjectNode) getChildAt(i)).showAssociation(m_showAssociationNode);
        }
    }
}
