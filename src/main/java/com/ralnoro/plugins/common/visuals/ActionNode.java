package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.ConsoleChangeEvent;
import com.ralnoro.metadata.remote.ApplicationAction;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.Set;

/**
 * The <code>ActionNode</code> represents an application action in a tree.
 * The <code>UserObject</code> for this node is the
 * <code>ApplicationAction</code> object it represents in the tree.
 *
 *
 */
public class ActionNode extends AbstractMetadataObjectNode {

    private static final long serialVersionUID = 1L;
    private int m_serverAuthCodeForRole;
    // if the checkBox has an X in it or not
    private boolean m_isChecked;
    // cache value for the whiteBackGround value
    private boolean m_isWhiteBackGroundCache;

    /**
     * Initial auth code for every action. Because 1024 & 2 == 0, an unset code reads as not
     * directly granted.
     */
    public static final int UNDEFINED = 1024;


    // whether or not to display an icon in front of the action; default is no icon
    private boolean m_isWhiteBackGround = true;

    /**
     * Hides the base bundle, so the keys below are looked up through ActionNode's resources.
     */
    private static WAdminResource bundle = new WAdminResource(
          ActionNode.class);

    /**
     * Constructor for ActionNode.
     *
     */
   public ActionNode(ApplicationAction appAction) {
      super(appAction);
      // Runs after the base constructor, replacing the generic metadata icon with the action icon
      // for both states.
      m_icon = bundle.getImageIcon("ApplicationAction.Icon.16.image");
      setIcon(m_icon);
      setExpandedIcon(m_icon);
      m_serverAuthCodeForRole = UNDEFINED;
   }

    /**
     *
     * @return true if the ApplicationAction of this node is indirectly
     * granted for a role
     */
    public boolean isIndirectGrant() {
        // A static set shared by all action nodes. Membership is tested by the action's FQID, and
        // a remote failure counts as not granted.
        Set indirectActions = GrantedRoleActionsTab.m_indirectActions;
        try {
            String actionFQID = ((Root) getUserObject()).getFQID();
            return indirectActions.contains(actionFQID);
        } catch (RemoteException exc) {
            Workspace.handleRemoteException(exc);
        }
        return false;
    }



    public boolean isChecked() {
        return m_isChecked;
    }

    public void setIsChecked(boolean bool) {
        m_isChecked = bool;
    }


    public void setIsWhiteBackground(boolean bool) {
        m_isWhiteBackGround = bool;
    }

    /**
     * @return true if no icon is displayed in front of the action
     *
     */
    public boolean isWhiteBackground() {
        return m_isWhiteBackGround;
    }

    /**
     * used to store isWhiteBackGroundState
     *
     */
    public void cacheBackgroundInfo() {
        // Pairs with restoreBackgroundInfoToCache. Only one value is held, so a second call
        // overwrites the first.
        m_isWhiteBackGroundCache = isWhiteBackground();
    }

    /**
     * used to restore the stored isWhiteBackGroundState
     *
     */
    public void restoreBackgroundInfoToCache() {
        // If no cache was taken, this restores false, the default of the cache field.
        setIsWhiteBackground(m_isWhiteBackGroundCache);
    }


      /**
       * Overridden to always return true since actions are always leaves
       */
      public boolean isLeaf() {
          // Ignores any children, so the tree never offers to expand an action.
          return true;
      }


   /**
    * @see com.ralnoro.plugins.common.visuals.AbstractMetadataObjectNode#_populateNode()
    */
   protected void _populateNode() {
   }

   public void consoleChange(ConsoleChangeEvent ce) {
      return;
   }

    /**
     * @return Returns the authCode.
     */
    public int getServerAuthCodeForRole() {
        return m_serverAuthCodeForRole;
    }

    /**
     * @param authCode The authCode to set.
     */
    public void setServerAuthCodeForRole(int authCode) {
        m_serverAuthCodeForRole = authCode;
    }

    public boolean isDirectGrant() {
        // Bit 2 marks a direct grant. For example, code 3 gives true and 1024 gives false.
        return (m_serverAuthCodeForRole & 2) != 0;
    }

}
