package com.ralnoro.plugins.common.visuals;

import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The <code>AbstractMetadataObjectNode</code> represents a
 * <code>MetadataObject</code> in a <code>JTree</code>. The
 * <code>UserObject</code> for this node is the <code>MetadataObject</code>
 * it represents in the tree. This is typically used in trees which treats the
 * tree node as a <code>MetadataObject</code> within the Management Layer.
 *
 *
 */
public abstract class AbstractMetadataObjectNode extends
        DefaultMutableTreeNode implements TreeIconNode {

    /**
     * Shared by all nodes of this class. ActionNode and ApplicationRootNode declare their own
     * static bundle, which hides this one inside those classes.
     */
    protected static final WAdminResource bundle = new WAdminResource(
          AbstractMetadataObjectNode.class);

    protected Icon m_icon;
    protected Icon m_expandedIcon;
    protected String m_repositoryID;

    private static final long serialVersionUID = 1L;
    protected MdStore m_store;

    /**
     * Retrieves the <code>Icon</code> used currently used by this object.
     * @param size Size of the Icon to be retrieved.  Currently this is ignored.
     * @return The <code>Icon</code> to be used by this object.
     */
    public Icon getIcon(int size) {
        return m_icon;
    }

    /**
     * Retrieves the <code>Icon</code> to be used when this node is
     * expanded.
     * @param size Size of the Icon to be retrieved.  Currently this is ignored.
     * @return The <code>Icon</code> to be used by this object when expanded
     */
    public Icon getExpandedIcon(int size) {
        return m_expandedIcon;
    }

    /**
     * Sets the <code>Icon</code> to be used by this object.
     * @param icon The <code>Icon</code> to be used by this object.
     */
    public void setIcon(Icon icon) {
        m_icon = icon;
    }

    /**
     * Sets the <code>Icon</code> to be used by this object when acting
     * as an expanded node.
     * @param icon The <code>Icon</code> to be used by this object when
     *        it is an expanded node.
     */
    public void setExpandedIcon(Icon icon) {
        m_expandedIcon = icon;
    }

    /**
     * Instantiates an AbstractMetadataObjectNode using the specified
     * <code>MetadataObject</code> to determine the display properties.
     *
     * @param rwl The <code>MetadataObject</code> being represented.
     */
    public AbstractMetadataObjectNode(Root rwl) {
        super();
        // The user object must be set before _populateNode runs, because subclasses read it
        // through getMetadataObject while building their children.
        setUserObject(rwl);
        try {
            m_store = rwl.getObjectStore();
            m_icon = bundle.getImageIcon("MetadataObjectNode.Icon.16.image");
            // The expanded icon starts the same as the collapsed one. Subclass constructors
            // replace both only after this constructor, and so after population, has finished.
            m_expandedIcon = m_icon;
            // This runs before the subclass constructor body and its field initializers. A
            // subclass field with an initializer is reset after this call, so population may only
            // store into fields declared without one.
            _populateNode();
        } catch (RemoteException e) {
            // On a remote failure the node keeps its user object but may lack a store, icon or
            // children.
            Workspace.handleRemoteException(e);
        }
    }

    /**
     * Instantiates an AbstractMetadataObjectNode using the specified string.
     * @param repositoryFQID The repository id.
     *                 This indicates that this node represents the repository
     *                 item.
     */
    public AbstractMetadataObjectNode(String repositoryFQID) {
        // No store is given, so m_store stays null for this node.
        this(repositoryFQID, null);
    }

    /**
     * A node built from a repository id has no user object, so getMetadataObject returns null for
     * it.
     */
    public AbstractMetadataObjectNode(String repositoryFQID, MdStore store) {
        m_store = store;
        m_repositoryID = repositoryFQID;
        m_icon = bundle.getImageIcon("MetadataObjectNode.Icon.16.image");
        _populateNode();
    }

    /**
     * Returns the <code>Root</code> object represented by this
     * <code>AbstractMetadataObjectNode</code>.
     *
     * @return the <code>Root</code> object represented by this
     *         <code>AbstractMetadataObjectNode</code>.
     */
    public Root getMetadataObject() {
        // Returns null for nodes created from a repository id.
        return (Root) getUserObject();
    }

    /**
     * <code>AbstractMetadataObjectNode</code> by default allows children.
     * @return true
     */
    public boolean getAllowsChildren() {
        return true;
    }

    /**
     * Returns whether this node is a leaf, which is the case if and only if
     * it has no children.
     * @return true if the child count is zero, false otherwise
     */
    public boolean isLeaf() {
        // The answer depends only on the current children, not on getAllowsChildren.
        return getChildCount() == 0;
    }

    /**
     * Callback invoked by the constructor to populate the tree nodes.
     * This method is abstract and needs to be implemented by the subclass.
     */
    protected abstract void _populateNode();


    /**
     * Returns the name of the represented metadata object as the display name
     * for this <code>AbstractMetadataObjectNode</code>.
     *
     * @return The name of the metadata object, or an empty string if there is
     * no metadata object or its name cannot be retrieved.
     */
    public String getDisplayName() {
        // Guards the repository-id case, where there is no user object.
        if ((getMetadataObject() != null)) {
            try {
                return getMetadataObject().getName();
            } catch (RemoteException e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns the String for this <code>AbstractMetadataObjectNode</code> to
     * be used in tooltips.
     *
     * @return The string to be used when this node is the subject of a tooltip.
     * The object type and id are displayed.
     */
    public String getToolTipText() {
        if (getMetadataObject() == null) {
            return "";
        }
        try {
            // If either remote call fails, the tooltip is empty rather than partial.
            return "Type=" + getMetadataObject().getCMetadataType() +
                    "  Object ID=" + getMetadataObject().getFQID();
        } catch (RemoteException e) {
            return "";
        }
    }

    /**
     * <code>AbstractMetadataObjectNode</code> ignores the population state of
     * this node.
     *
     * @param populated  true if node is populated. Ignored
     */
    public void setPopulated(boolean populated) {
    }

    /**
     * Set only by the string constructors or by the setter; null for nodes built from a metadata
     * object.
     */
    public String getRepositoryFQID() { return m_repositoryID; }
    public void setRepositoryFQID(String id) { m_repositoryID = id; }
}
