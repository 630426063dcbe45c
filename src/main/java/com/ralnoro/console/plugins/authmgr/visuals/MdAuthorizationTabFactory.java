/*
 * Builds the authorization property tab for a metadata resource, choosing between a tab backed by
 * an ISecurityAdmin interface and a fallback tab. Each public getter reads the workspace's
 * repository handle, turns it into an ISecurityAdmin through MakeISecAdminConnection, and passes
 * the resource and that interface to the tab constructor. When that throws, the overloads behave
 * differently. Two fall back to another tab class, one logs and rethrows as MdException, and the
 * template editor falls back without logging. Only the first overload's failure path releases the
 * interface.
 */
package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.meta.SASOMI.ISecurityAdminHelper;
import com.ralnoro.metadata.remote.AccessControlTemplate;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.PermissionConditionHandler;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

public class MdAuthorizationTabFactory {
    
    /**
     * Private so the class is used only through its static methods.
     */
    private MdAuthorizationTabFactory ()
    
    {};

    /**
     * Returns null when the workspace has no repository handle. On any failure it logs the
     * message, releases the interface if one was obtained, and returns an MdRsrcSecurityTab
     * instead.
     */
    public static WAPropertyTab getAuthorizationTab(Root resource) throws MdException, RemoteException
    {
        WAPropertyTab returnTab = null;
        IOMI omiConnection = Workspace.getWorkspace().getCMRHandle();
        if (omiConnection != null)
        {
            ISecurityAdmin isecAdmin = null;
            try
            {
                isecAdmin = MakeISecAdminConnection(omiConnection);
                returnTab = new MdISecAdminPermissionsTab(resource,isecAdmin);                
            }
            catch (Exception e)
            {
                Workspace.getDefaultLogger().error(e.getMessage());
                // isecAdmin is non-null only when narrowing succeeded and the tab constructor then
                // threw. A release failure is only logged, so the fallback tab is still returned.
                if (isecAdmin != null)
                {
                    try
                    {
                        closeISecAdminConnection(isecAdmin);
                    }
                    catch (Exception releaseError)
                    {
                        Workspace.getDefaultLogger().error(releaseError.getMessage());
                    }
                }
                returnTab = new MdRsrcSecurityTab(resource);
            }
        }
        return returnTab;
        
    }
    
    /**
     * Unlike the other overloads, this one has no fallback tab. A missing handle or any failure
     * becomes an MdException, so it never returns null.
     */
    public static WAPropertyTab getAuthorizationTab(Root resource, String[] displayPermNames)
    throws MdException, RemoteException
    {
        WAPropertyTab returnTab = null;
        IOMI omiConnection = Workspace.getWorkspace().getCMRHandle();
        if (omiConnection != null)
        {
            try
            {
                ISecurityAdmin isecAdmin = MakeISecAdminConnection(omiConnection);
                returnTab = new MdISecAdminPermissionsTab(resource,isecAdmin, displayPermNames);                
            }
            catch (Exception e)
            {
                Workspace.getDefaultLogger().error(e.getMessage());
                throw new MdException(e);
            }
        }
        else
        {
            throw new MdException ("No IOMI connection found.");
        }
        return returnTab;
        
    }
    
    /**
     * Same flow as the first overload, but the condition handler goes to both the ISecurityAdmin
     * tab and the fallback tab. No release is attempted on failure, and it returns null without a
     * handle.
     */
    public static WAPropertyTab getAuthorizationTab(Root resource, PermissionConditionHandler handler)
    throws MdException, RemoteException
    {
        WAPropertyTab returnTab = null;
        IOMI omiConnection = Workspace.getWorkspace().getCMRHandle();
        if (omiConnection != null)
        {
            try
            {
                ISecurityAdmin isecAdmin = MakeISecAdminConnection(omiConnection);
                returnTab = new MdISecAdminPermissionsTab(resource,handler, isecAdmin);                
            }
            catch (Exception e)
            {
                Workspace.getDefaultLogger().error(e.getMessage());
                returnTab = new MdRsrcSecurityTab(resource, handler);
            }
        }
        return returnTab;
        
    }

    /**
     * The fallback casts resource to AccessControlTemplate, so callers must pass a template. The
     * caught exception is neither logged nor shown.
     */
    public static WAPropertyTab getACTEditorTab(Root resource) throws MdException, RemoteException
    {
        WAPropertyTab returnTab = null;
        IOMI omiConnection = Workspace.getWorkspace().getCMRHandle();
        if (omiConnection != null)
        {
            try
            {
                ISecurityAdmin isecAdmin = MakeISecAdminConnection(omiConnection);
                returnTab = new MdIsecAdminACTEditorTab(resource,isecAdmin);                
            }
            catch (Exception e)
            {
                returnTab = new ACTEditorTab((AccessControlTemplate)resource);
            }
        }
        return returnTab;
        
    }

    /**
     * Returns null for a null handle. _duplicate gives the caller its own CORBA reference, so
     * releasing it later does not release the workspace's handle. Any failure, including a narrow
     * that yields null, is wrapped in MdException.
     */
    public static ISecurityAdmin MakeISecAdminConnection(IOMI OMRConnection) throws RemoteException, MdException
    {
        try {
        if( OMRConnection == null )
            return null;

        org.omg.CORBA.Object obj = OMRConnection._duplicate();
        ISecurityAdmin iSecurityAdmin = ISecurityAdminHelper.narrow(obj);
        if( iSecurityAdmin == null)
            throw new MdException("Unable to connect to ISecurityAdmin server");  
     
        return iSecurityAdmin;
        } catch (Exception e){
            throw new MdException(e);
        }
     
    } 

    /**
     * Releases the given ISecurityAdmin connection.
     *
     * @param secureConnection
     */
    public static void closeISecAdminConnection(ISecurityAdmin secureConnection) throws RemoteException, MdException  {
        try {
        // Releases the reference that MakeISecAdminConnection duplicated. A null argument or a
        // remote failure surfaces as MdException.
        secureConnection._release();
        secureConnection = null;
        } catch (Exception error) {
            throw new MdException(error) ;
        }
    };

}
