package com.ralnoro.console.plugins.authmgr.model;

import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.MdStoreUtil;
import com.ralnoro.metadata.remote.Permission;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The GrantDenyPair supports utility methods to build pairs of GRANT and DENY
 * Permission instances
 */
public class GrantDenyPair {

   /**
    * m_gp must have type GRANT and m_dp type DENY. Once both are set they share a name and the
    * same object store, compared by reference.
    */
   protected Permission m_gp = null;
   protected Permission m_dp = null;

   public GrantDenyPair() {}                 // Public no-arg constructor

   /**
    * The deny permission is set first, so the grant is checked against it. A rejected setter only
    * logs and returns false, leaving that field unchanged.
    */
   public GrantDenyPair(Permission grant, Permission deny)
   {
      setDenyPerm(deny);
      setGrantPerm(grant);
   }

   public boolean setGrantPerm(Permission grant)
   {
      try{
         if ( grant.getType().compareTo("GRANT") != 0 ) {
            Workspace.getDefaultLogger().error("GrantDenyPair::setGrantPerm -- "+
                                       "Permission type should be GRANT, but = "+grant.getType());
            return false;
         }
         if ( m_dp != null ) {
            if (m_dp.getName().compareTo(grant.getName()) != 0 ) {
               Workspace.getDefaultLogger().error("GrantDenyPair::setGrantPerm -- "+
                                      "grant & deny objects names differ");
               return false;
            }
            // Stores are compared by reference, so two different store objects fail even if they
            // are equal.
            if (m_dp.getObjectStore() != grant.getObjectStore() ) {
               Workspace.getDefaultLogger().error("GrantDenyPair::setGrantPerm -- "+
                                      "stores containing grant & deny objects differ");
               return false;
            }
         }

         m_gp = grant;
         return true;
      } catch (RemoteException e) {
         Workspace.handleRemoteException( e);
         return false;
      }
   }

   public boolean setDenyPerm(Permission deny)
   {
      try {
         if ( deny.getType().compareTo("DENY") != 0 ) {
            Workspace.getDefaultLogger().error("GrantDenyPair::setDenyPerm -- "+
                                       "Permission type should be DENY, but = "+deny.getType());
            return false;
         }
         if ( m_gp != null ) {
            if (m_gp.getName().compareTo(deny.getName()) != 0 ) {
               Workspace.getDefaultLogger().error("GrantDenyPair::setDenyPerm -- "+
                                      "grant & deny objects names differ");
               return false;
            }
            if (m_gp.getObjectStore() != deny.getObjectStore() ) {
               Workspace.getDefaultLogger().error("GrantDenyPair::setDenyPerm -- "+
                                      "stores containing grant & deny objects differ");
               return false;
            }
         }

         m_dp = deny;
         return true;
      } catch (RemoteException e) {
         Workspace.handleRemoteException( e);
         return false;
      }
   }

   public Permission getGrantPerm()
   {
      return m_gp;
   }

   public Permission getDenyPerm()
   {
      return m_dp;
   }

   /**
    * This static method builds a list of GrantDenyPair objects from
    * a list of Permission objects. Note that names of the
    * permission objects are used to determine "grant-deny" relations
    * between objects. Only complete pairs are returned.
    */
   public static List buildGrantDenyPairs( List permissions)
   {
      // Null or empty input returns null, not an empty list.
      if (( permissions == null ) || ( permissions.size() < 1 )) { return null; }

      Iterator permIter = permissions.iterator();
      // Pairs are keyed by permission name. The capacity is half the input size because each name
      // is expected twice.
      Hashtable gdp_tbl = new Hashtable(permissions.size() / 2);

      while ( permIter.hasNext() )
      {
         Permission perm = (Permission)permIter.next();

   try {
        if (! gdp_tbl.containsKey( perm.getName()) )
        {
           GrantDenyPair gdp = new GrantDenyPair();

           // grant/deny is the first member
           boolean isSet;
           if ( perm.getType().toUpperCase().compareTo("GRANT") == 0 ) 
                isSet = gdp.setGrantPerm( perm);
           else isSet = gdp.setDenyPerm( perm);
           
           if ( isSet ) gdp_tbl.put( perm.getName(), gdp);

        } else {
           GrantDenyPair gdp = (GrantDenyPair)gdp_tbl.get( perm.getName());
           // Anchor parent store of second found GrantDeny pair object
           MdStore gdpStore = (gdp.getDenyPerm() != null) ? gdp.getDenyPerm().getObjectStore()
                                                        : gdp.getGrantPerm().getObjectStore();

           // Refresh second pair object via the grant/deny pair's parent store
           MdStoreUtil.refreshMetaObject( perm.getObjectStore(), gdpStore, perm.getFQID());
           Permission scndPairObj = (Permission)gdpStore.getObject( perm.getFQID()); 

           // Attach second pair object
           if ((scndPairObj != null ) && (scndPairObj.getType().toUpperCase().compareTo("GRANT") == 0) )
                gdp.setGrantPerm( scndPairObj);
           else if ( scndPairObj != null ) gdp.setDenyPerm( scndPairObj);
        }
   } catch (RemoteException e) {
        Workspace.handleRemoteException( e);
   }

      }  // End-of MAIN-LOOP (Enumerate permissions)

      // Finally create list of GrantDenyPair objects and return it
      // Use Hashtable elements Enumeration interface
      // to spit out the GDP objects:

      Enumeration gdps = gdp_tbl.elements();
      ArrayList retList = new ArrayList(gdp_tbl.size());

      while ( gdps.hasMoreElements() )
      {
         GrantDenyPair gdPair = (GrantDenyPair)gdps.nextElement();
         // Names seen only once are dropped. Output order follows Hashtable enumeration, not input
         // order.
         if (( gdPair.getDenyPerm() != null ) && ( gdPair.getGrantPerm() != null ))
            retList.add(gdPair);
      }

      return retList;
   }

}  // ---- End-of GrantDenyPair Class ----- //
