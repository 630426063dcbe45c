/*
 * Wraps a person metadata object for the console, adding a user icon, the person's title and
 * display name, a delete action and person-specific property tabs. Property views are built either
 * statically onto a dialog for any CMetadata (general, membership, login and, when the factory
 * succeeds, authorization tabs) or, through the inherited getPropertyTabs, from the editable copy
 * the parent rebuilds just before it calls _buildPropertyTabs. Deletion first refuses when the
 * wrapped person is the signed-in identity, then asks for confirmation if the person has
 * subscriber identities, and finally deletes the person together with its associated objects
 * through a template. The display name is fetched from the server only when it is not yet loaded.
 */
package com.ralnoro.plugins.common.util;

import com.ralnoro.console.plugins.authmgr.visuals.MdAuthorizationTabFactory;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.MetadataDeleteAction;
import com.ralnoro.plugins.common.visuals.IdGroupMembershipEditorTab;
import com.ralnoro.plugins.common.visuals.IdentityLoginEditorTab;
import com.ralnoro.plugins.common.visuals.PersonGeneralPropertyTab;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.StringHolder;
import javax.swing.JOptionPane;

/**
 * Container for metadata person objects.
 */
public class UMPersonWrapper extends UMMetadataWrapper
{
	/**
	 * Separate from the parent's private bundle, so lookups in this class read resources tied to
	 * UMPersonWrapper.
	 */
	private static WAdminResource bundle = new WAdminResource(
	        UMPersonWrapper.class);

	/**
	 * Default constructor
	 * 
	 * @param person Person to store
	 */
	public UMPersonWrapper(Person person)
	{
		super(person);
		// Runs after super, so it replaces the icon the parent constructor picked from the object
		// type.
		setIcon(Resources.getImageIcon("User", 16));
	}

	/**
	 * @return The title from the node
	 */
	public String getTitle()
	{
		// m_metaobj can become null later through setMetadataObject; that case and a remote
		// failure both yield an empty title.
		if (m_metaobj != null)
		{
            try{
			    return ((Person)m_metaobj).getTitle();
			}catch(RemoteException e){
			    Workspace.handleRemoteException(e);
			    return "";
			}
		}
		return "";
	}

	/** @return list of actions for displaying for this Node object */
	public List getContextMenuActions()
	{
        List contextMenuActionList = new ArrayList();

        // The action is built around the wrapped object, not the editable copy, and it is the only
        // action offered.
        MetadataDeleteAction dltAction = new MetadataDeleteAction(m_metaobj);
		dltAction.setConfirmationTitle(bundle.getString(
				"PersonDeleteAction.ConfirmationTitle.txt"));

		contextMenuActionList.add(dltAction);

		return contextMenuActionList;
	}

	/**
	 * 
	 * @param dlg
	 * @param person
	 */
	public static void buildPropertyView(
	    WAPropertyDialog dlg, CMetadata person)
	{
		// The object must be both a Person and an Identity, or the casts below throw
		// ClassCastException.
		dlg.setMetadataObject(person);
		dlg.setHelpProduct(bundle.getString(
		        "Plugin.Usermgr.HelpProduct.txt.notrans"));

		WAPropertyTab propTab;
		// general tab
		propTab =
		    new PersonGeneralPropertyTab((Person)person, false);
		dlg.addTab(propTab.getName(), propTab);

		// membership tab
		propTab = new IdGroupMembershipEditorTab(
		        (Identity)person);
		dlg.addTab(propTab.getName(), propTab);

		// login tab
		propTab = new IdentityLoginEditorTab((Identity)person);
		dlg.addTab(propTab.getName(), propTab);
        
        // If the authorization tab cannot be built, the failure is only logged and the dialog
        // keeps the first three tabs.
        try{
            // authorization tab
            propTab =
                MdAuthorizationTabFactory.getAuthorizationTab(
                    (Identity)person);
            dlg.addTab(propTab.getName(), propTab);
        }
        catch(MdException e){
            Workspace.getDefaultLogger().error(e.getMessage());
        }
        catch(RemoteException re){
            Workspace.getDefaultLogger().error("", re);
        }
	}

	/**
	 * Use this method in subclasses to populate the property tabs. ie. to add
	 * extra tabs other than the General tab.
	 */
	protected void _buildPropertyTabs()
	{
		//we want to build a new set of tabs everytime we get the
		//property tab...
		//this basically ensure correct editing within the 3 property tabs
		m_propertyTabs.clear();

		//General Tab
		WAPropertyTab proptab =
		    new PersonGeneralPropertyTab((Person)m_editableMdObj, false);
		// These tabs wrap m_editableMdObj, which getPropertyTabs has just rebuilt and checked for
		// null. The parent's read-only handling for the root folder is not applied, and no
		// authorization tab is added here.
		m_propertyTabs.add(proptab);

		// membership tab
		proptab = new IdGroupMembershipEditorTab(
		        (Identity)m_editableMdObj);
		// Only the membership tab gets its name from this class's bundle.
		proptab.setName(bundle.getString(
		        "Group.Property.Tab.Members.txt"));
		m_propertyTabs.add(proptab);

		// login tab
		proptab = new IdentityLoginEditorTab(
		        (Identity)m_editableMdObj);
		m_propertyTabs.add(proptab);

	}
    
    public void delete()
    {
        //before actual deletion, we make two checks
        
        //1.if we are trying to delete itself, then show an error that it cant be deleted as we are in session
        if (isLoginAsMySelf())
        {
            String msg;
            // If the name cannot be read, delete stops after the remote exception is handled and
            // shows no message.
            try{
            msg = bundle.formatString("UMPersonWrapper.DeleteSelf.error.txt", m_metaobj.getName());
            
             }catch(RemoteException e){
                Workspace.handleRemoteException(e);
            return;
            }
            MessageUtil.displayMessage(msg, JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        
        //2. if the person has subscribers, ask for confirmation
        
        //get all the subscriber associations to the person object
        Person person = (Person)m_metaobj;
        // Errors while reading subscribers are reported but do not stop the deletion below.
        try
        {
            AssociationList subscribers = person.getSubscriberIdentities(true);
            if (!subscribers.isEmpty())
            {
                String strMsg =
                    bundle.getString("UMPersonWrapper.Delete.Person.With.Subscribers.Confirm.txt");
                int ret =
                    MessageUtil.displayMessage(strMsg, 
                        bundle.getString("PersonDeleteAction.ConfirmationTitle.txt"), 
                        2, 0);

                // A return value of 1 from the confirmation dialog ends delete without removing
                // anything; any other value lets it continue.
                if (ret == 1)
                {
                    return;
                }
              
            }
        }
        catch(MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
            e.printStackTrace();
        }
        catch(RemoteException re){
            Workspace.getDefaultLogger().error("", re);
        }
        
        //template of the associated objects to delete along with the person
        String strTemplate = "<TEMPLATES><Person><EmailAddresses/><PhoneNumbers/><Locations/><Logins/></Person></TEMPLATES>";

        //delete the meatadata object
        try
        {
            // Passing the template removes the listed associated objects along with the person,
            // whereas the parent's delete removes only m_metaobj.
            Workspace.getMdFactory()
                    .deleteMetadataObjects(m_metaobj.getName(), 
                        m_metaobj.getCMetadataType(), m_metaobj.getFQID(), strTemplate);
        }
        catch (MdException exc)
        {
            MessageUtil.displayMetadataExceptionMessage(exc, "Deleting");
            exc.printStackTrace(); 
        }
        catch (RemoteException re)
        {
            Workspace.getDefaultLogger().error("", re);
        }
    }
    
    /**
     * 
     * @return true if the current object is person itself, else false
     */
    private boolean isLoginAsMySelf()
    {
        // Opens a security connection, reads the current identity URN, and compares the part after
        // the first "/" with the FQID from getMetadataObject, which is the editable copy when that
        // copy has a name. For a value "X/Y.Z" the compared FQID is "Y.Z".
        IOMI iOmi = Workspace.getWorkspace().getCMRHandle();
        ISecurity iSecurity = null;
        if (iOmi != null)
            try
            {
                iSecurity = Workspace.getMdFactory().getConnection()
                        .MakeISecurityConnection(iOmi);
                StringHolder identityValue = new StringHolder();
                iSecurity.GetIdentity("", identityValue);
                String currentUserURN = identityValue.value;

                int index = currentUserURN.indexOf("/");
                // A URN without "/" counts as a different person.
                if (index == -1) return false;
                String currentUserFQID = identityValue.value.substring(index + 1);
                if (getMetadataObject().getFQID().equals(currentUserFQID))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch (Exception e)
            {
                // Any failure, including a null URN or FQID, counts as a different person, so
                // delete goes on to the subscriber check.
                return false;
            }
            finally
            {
                try
                {
                    // Runs on every path; when iSecurity was never created, the resulting
                    // exception is swallowed.
                    iSecurity._release();
                }
                catch (Exception re)
                {
                }
            }
        else
            return false;
    }
    
    public String getDisplayName()
    {
        try
        {
            Person person = (Person)m_metaobj;
            // Loads only the DisplayName attribute and stores the reloaded object back in
            // m_metaobj, so later calls on this wrapper see it.
            if (person.getDisplayName() == null)
            {
                List simpleAttribs = new ArrayList(1);
                simpleAttribs.add("DisplayName");
                m_metaobj = (Root)Workspace.getMdFactory()
                        .getOMIUtil().getMetadataAllDepths(m_metaobj,
                            simpleAttribs, null, "", 256);
                person = (Person)m_metaobj;

            }

            // A blank or whitespace-only display name comes back as an empty string, as do
            // metadata and remote failures.
            if (person.getDisplayName() != null
                && person.getDisplayName().trim().length() != 0)
                return person.getDisplayName();

            return "";
        }
        catch (MdException exc)
        {
            exc.printStackTrace();
        }
        catch (RemoteException re)
        {
            Workspace.getDefaultLogger().error("", re);
        }

        return "";
    }

}
