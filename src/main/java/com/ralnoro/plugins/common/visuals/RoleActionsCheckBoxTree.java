/*
 * Builds a role-actions checkbox tree: each constructor installs its own renderer wrapper after
 * the parent constructor, and every checkbox is enabled only while the tree is editable.
 */
package com.ralnoro.plugins.common.visuals;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class RoleActionsCheckBoxTree extends ApplicationActionsCheckBoxTree {
    private static final long serialVersionUID = 1L;

    public RoleActionsCheckBoxTree() {
        super();
        checkRenderer = new RoleActionsCheckBoxTreeCellRendererWrapper(this);
        setCellRenderer(checkRenderer);
    }

    public RoleActionsCheckBoxTree(TreeModel model) {
        super(model);
        checkRenderer = new RoleActionsCheckBoxTreeCellRendererWrapper(this);
        setCellRenderer(checkRenderer);
    }
    
    /**
     * The path is ignored, so all checkboxes switch together with the tree's editable flag.
     */
    public boolean isCheckBoxEnabledForPath(TreePath path) {
        return isEditable();
    }

}
