package com.ralnoro.plugins.common.util;

import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.MdStoreUtil;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;
import com.ralnoro.plugins.common.GeneralTableItemInterface;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.WAGeneralPropertyTab;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Description: 
 * <br> Generic class for storing metadata objects as UMMetadataWrapper objects 
 * <br>It keeps its own Icon instead of the CMetadata icon 
 */

public class UMMetadataWrapper implements GeneralTableItemInterface, Comparable
{
    /** Metadata object of type Root */
    protected Root m_metaobj        = null;

    /** Node associated with this class */
    protected NodeInterface m_node  = null;

    /** <code>Icon</code> object */
    protected Icon m_icon           = null;
    
    
    /**
     * Editable copy of the metadata object, used by the property tabs
     */
    protected Root m_editableMdObj = null;

    /** List of property tabs */
    protected ArrayList m_propertyTabs   = new ArrayList(3);

    /**
     * debug flag
     */
    private boolean m_bDebug            = false;
    
    /**
     * This flag is only to check whether this UMMetadataWrapper instance has been created for 
     * the SAS 'RootFolder'
     */
    private boolean m_isSASFoders      = false;
    
    
    private static WAdminResource bundle = new WAdminResource(
    UMMetadataWrapper.class); 

    /**
     * Construct UMMetadataWrapper object with Metadata object
     * @param metaobj of type <code>Root</code> 
     */
    public UMMetadataWrapper(Root metaobj)
    {
    	// The field must be set first, because isSASFolders below reads m_metaobj and may replace
    	// it.
    	setMetadataObject(metaobj);
        
        //set the icon based on the object types
        if ( metaobj instanceof Transformation)
        {
            try{
                Transformation trans = (Transformation)metaobj;
                // Roles match ignoring case; any other role gets the generic metadata icon. If
                // reading the role throws, no icon is set.
                if ("Report".equalsIgnoreCase(trans.getTransformRole()))
                { 
                    setIcon( bundle.getImageIcon("UMPersonWrapper.Report.image.notrans"));
                }
                else if ( "InformationMap".equalsIgnoreCase(trans.getTransformRole()) )
                {
                    setIcon( bundle.getImageIcon("UMPersonWrapper.Map.image.notrans"));
                }
                else
                {            
                    setIcon( bundle.getImageIcon("Common.MetadataObject.image"));
                }
            }
            catch(RemoteException ex){
            	Workspace.handleRemoteException(ex);
            }
        }
        else if (metaobj instanceof Tree)
        {
            setIcon(Resources.getImageIcon("Folder", 16));
        }
        else 
        {
            setIcon( bundle.getImageIcon("Common.MetadataObject.image"));
        }
         // Computed last, after the icon. getName, setName and the property tabs all depend on
         // this flag, and setMetadataObject never recomputes it.
         m_isSASFoders = isSASFolders();
    }
    /*
     * This method checks if the current object is the 'RootFolder' SoftwareComponent
     * of the Foundation repository
     */
    private boolean isSASFolders()
    {
    	// Returns false on any metadata or remote failure, so a lookup error makes the object
    	// behave as an ordinary one.
    	try{
    		
    		// The Name attribute may not be loaded yet, so only that attribute is fetched. The
    		// fetched object replaces m_metaobj, and later calls on this wrapper use it.
    		if(m_metaobj.getName() == null)
    		{
    			List simpleAttribs = new ArrayList(1);
				simpleAttribs.add("Name");
				try {
					m_metaobj = (Root)Workspace.getMdFactory()
					        .getOMIUtil().getMetadataAllDepths(m_metaobj, 
					            simpleAttribs, null, "", 256);
				}
				catch (MdException exc) {
					exc.printStackTrace();
					return false;
				}
				catch (RemoteException re) {
					Workspace.getDefaultLogger().error("", re);
					return false;
				}
    		}
    		

    		try {
    			// Only a SoftwareComponent can be the root folder.
    			if(!(m_metaobj instanceof SoftwareComponent)) return false;

    			SoftwareComponent softComponent = (SoftwareComponent)m_metaobj;
    			// All four tests must hold: public type RootFolder and this class identifier, both
    			// ignoring case, and the first eight characters of this object's FQID appearing in
    			// the foundation repository's FQID.
    			if ( (m_metaobj instanceof SoftwareComponent) && 
    					softComponent.getPublicType().equalsIgnoreCase("RootFolder") && 
    					softComponent.getClassIdentifier().equalsIgnoreCase("E5F27790-2149-11D6-8828-AA0004006D06") 
    					&& getFoundationRepositoryFQID().contains(m_metaobj.getFQID().substring(0, 8)))
    			{
    				return true;
    			}
    			else
    			{
    				return false;
    			}
    		}
    		catch ( RemoteException e)
    		{
    			Workspace.handleRemoteException( e);
    			return false;
    		}
    	}
    	catch ( RemoteException e)
		{
    		Workspace.handleRemoteException( e);
			return false;
		}
    	
    	
    }
    
    

    /**
     * @return name
     */
    public String toString()
    {   
        try{
            // Returns the stored name, not the localized root-folder label that getName gives.
            return m_metaobj.getName();
        }catch(RemoteException e){
        	Workspace.handleRemoteException(e);
            return "";
        }
    }

    /**
     * One collator is shared by all instances for locale-aware name ordering.
     */
    static final SASStringComparator shared_comparator = SASCollatorFactory.createCollator();

    /** generic compare method
     */
    public int compareTo(Object o)
    {
    	String hisString = null;

    	// Any AbstractNode compares as smaller, so a wrapper orders after nodes. Anything that is
    	// neither a node nor a wrapper throws ClassCastException.
    	if( o instanceof AbstractNode) // wrappers sort before nodes
    	{
    		return 1;
    	}
    	if(o instanceof UMMetadataWrapper)
    	{
    		hisString = ((UMMetadataWrapper)o).getName();
    	}
    	else
    	{
    		ClassCastException cce = new ClassCastException("can't compare UMMetadataWrapper and "
    				+ o.getClass());
    		throw cce;
    	}
    	
    	// Wrappers without a node go to the end
    	UMMetadataWrapper him = (UMMetadataWrapper) o;
    	// A wrapper with a node orders before one without. Names are compared only when both or
    	// neither have a node.
    	if (getNode() != null && him.getNode() == null)
    		return -1;
    	else if (him.getNode() != null && getNode() == null)
    		return 1;

    	// Uses getName, so the root folder sorts by its localized label.
    	return shared_comparator.compare(getName(), hisString);
    }
    
    public String getFQID()
    {
    	try{
    		return m_metaobj.getFQID();
    	}catch(RemoteException e){
    		Workspace.handleRemoteException(e);
    		return "";
    	}
    }
    /**
     * Equality is by FQID only; names and nodes play no part.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof UMMetadataWrapper))
            return false;
        String testFQID = ((UMMetadataWrapper)obj).getFQID();
        if (getFQID().compareTo(testFQID) == 0)
            return true;
        return false;
    }
    
    /**
    * Set the metadata object
    *
    * @param metaobj metadata object of type <code>Root</code>
    */
   public void setMetadataObject(Root metaobj)
   {
       // Does not recompute the root-folder flag or the icon.
       m_metaobj = metaobj;        
   }
   
    /**
     * @return this object name
     */
    public String getName()
    {
		if ( m_isSASFoders )
		{
			// The root folder always shows this localized name instead of its stored one.
			return bundle.getString("UMMetadataWrapper.RootFolder.Name.txt");
		}
        try{
            return m_metaobj.getName();
        }catch(RemoteException e){
        	Workspace.handleRemoteException(e);
            return "";
        }
    }

    /**
     * @param strName name
     */
    public void setName( String strName )
    {
        try{
        	// The root folder's name is never changed.
        	if ( !m_isSASFoders ) //Do not set the name for the root folder
			{
	            m_metaobj.setName(strName);
	        }
        }catch(RemoteException e){
        	Workspace.handleRemoteException(e);
        }
    }

    /**
     * @return description
     */
    public String getDesc()
    {
        try{
            // Desc is fetched only when not yet loaded. Fetch failures are only printed or logged,
            // and the method then returns whatever the current object holds, possibly null.
            if (m_metaobj.getDesc() == null) {
                List simpleAttribs = new ArrayList(1);
                simpleAttribs.add("Desc");
                try {
                    m_metaobj = (Root)Workspace.getMdFactory()
                            .getOMIUtil().getMetadataAllDepths(m_metaobj,
                                simpleAttribs, null, "", 256);
                }
                catch (MdException exc) {
                    exc.printStackTrace();
                }
                catch (RemoteException re) {
                    Workspace.getDefaultLogger().error("", re);
                }
            }
            return m_metaobj.getDesc();
        }catch(RemoteException e){
        	Workspace.handleRemoteException(e);
            return "";
        }
    }

    /**
     * @param size Size of the icon to return
     * @return icon Icon for this object
     */
    public Icon getIcon(int size)
    {
       // The size argument is ignored; the same icon is returned for every size.
       return m_icon;
    }

    /**
     * @param icon the Icon for this object
     */
    public void setIcon(Icon icon)
    {
        m_icon = icon;
    }

    /**
     * Node associated with this class
     */
    public void setNode(NodeInterface node)
    {
        m_node = node;
    }
    
	/** Return the Node associated with this class */
    public NodeInterface getNode()
    {
        return m_node;
    }

    /**
     * Get contextmenuactions for this Node Object
     */
    public List getContextMenuActions()
    {
        // No actions by default; subclasses override this.
        List contextMenuActionsList = new  Vector();
		// default no actions
        return contextMenuActionsList;
    }

    /**
     * static implementaion for buildPropertyView
     * 
     * @param dlg
     * @param metaobj
     */
    public static void buildPropertyView(
        WAPropertyDialog dlg, CMetadata metaobj)
    {         
        // The dialog built here gets only the General tab.
        dlg.setMetadataObject(metaobj); 

        WAPropertyTab propTab;
        // general tab
        propTab = new WAGeneralPropertyTab(metaobj);
        propTab.setHelpTopic( bundle.getString("UMMetadataWrapper.PropertyTabs.GeneralTab.HelpTopic.txt.notrans"));
        propTab.setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));
        dlg.addTab(bundle.getString("Common.Label.General.txt"), propTab);
    }

    /**
     * Builds the editable copy of the metadata object in a new object store
     */
    private void _buildNewEditableObject()
    {
        try {

            // create a objectstore
			MdFactory factory = 
				Workspace.getWorkspace().getMdObjectFactory();   
            // A fresh object store on every call keeps edits on the copy apart from the store of
            // the wrapped object.
            MdObjectStore store = factory.createObjectStore();
            
            // create an instance of this object
            m_editableMdObj = (Root)Workspace.getMdFactory().createComplexMetadataObject(store,     
            		(m_isSASFoders) ? bundle.getString("UMMetadataWrapper.RootFolder.Name.txt") : m_metaobj.getName(),
                    m_metaobj.getCMetadataType(), m_metaobj.getFQID()); 
            // Reloads the copy, passing no attribute list. On a failure m_editableMdObj is
            // cleared.
            m_editableMdObj = (Root)Workspace.getMdFactory()
                 .getOMIUtil().getMetadataAllDepths(m_editableMdObj, null, null, "", 
                     8);
        }
        catch (MdException exc) {
            m_editableMdObj = null;
            exc.printStackTrace();
        }
        catch (RemoteException re) {
            m_editableMdObj = null;
            Workspace.getDefaultLogger().error("", re);
        }

    } 
    
    /**
     * @return The property tabs in the form of a List
     */
    public List getPropertyTabs()
    {
        // Order matters: the tabs are built on m_editableMdObj, so the copy must be rebuilt first.
        // Each call replaces the previous copy and tabs.
        _buildNewEditableObject();
        if (m_editableMdObj == null)
        {
            m_propertyTabs.clear();
            return m_propertyTabs;
        }
        _buildPropertyTabs();

        return m_propertyTabs;
    }

    /**
     * @return The metadata object
     */
    public Root getMetadataObject()
    {
        try{
            // The editable copy is returned only once it exists and has a loaded name; otherwise
            // the wrapped object is returned. Returns null on a remote failure.
            if (m_editableMdObj != null && m_editableMdObj.getName() != null)
            {
                return m_editableMdObj;
            }
            return m_metaobj;
        }catch(RemoteException e){
        	Workspace.handleRemoteException(e);
            return null;
        }
    }

    /**
     * Use this method in subclasses to populate the property tabs.
     * ie. to add extra tabs other than the General tab.
     */
    protected void _buildPropertyTabs()
    {
         //we want to build a new set of tabs everytime we get the
        //property tab...
        m_propertyTabs.clear();

        //General Tab
        WAGeneralPropertyTab propTab =
            new WAGeneralPropertyTab(m_editableMdObj);
            
        // if is the root folder then set the property tab to be readonly
        propTab.setEditable(!m_isSASFoders);

        propTab.setName(bundle.getString("Common.General.txt"));
        propTab.setHelpTopic(bundle
            .getString("UMMetadataWrapper.PropertyTabs.GeneralTab.HelpTopic.txt.notrans"));
        propTab.setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));

        m_propertyTabs.add(propTab);

    }

    /**
     * Generalized metadata retrieve method for convenience  
     * Static so no need for an instance object to run 
     * @param strMetaType type of the objects to retrieve
     * @param strTemplate
     * @param strSelect 
     * 
     * @return List with list of retrieved object vectors or empty list if no objects
     * were found
     */
    public static List retrieve(MdStore mdStore, String strMetaType, 
                                String strTemplate, String strSelect,
                                String strReposid, boolean bIncSubtypes, 
                                boolean bParentRepos)
    {
        // The template and select strings share one <Options> element only when both are given.
        boolean bMultipeOptions = false;
        if (strTemplate != null && strTemplate.length() > 0
            && strSelect != null && strSelect.length() > 0)
        {
            bMultipeOptions = true;
        }

        //build the XPath or template string
        String strOptions = "";
        // Flag bits are ORed onto this base. Example: template and select both given, subtypes on,
        // no parent repositories gives 256 | 4 | 0x80 | 0x10 = 404, with options "<Options>" +
        // template + select + "</Options>".
        int flags = 256;
        if (strTemplate != null && strTemplate.length() > 0)
        {
            strOptions += strTemplate;
            flags |= 4;
        }
        if (strSelect != null && strSelect.length() > 0)
        {
            strOptions += strSelect;
            flags |= 0x80;
        }

        if (bIncSubtypes)
        {
            flags |= 0x10;
        }
        if (bParentRepos)
        {
            flags |= 0x4000;
        }
        if (bMultipeOptions)
        {
            strOptions = "<Options>" + strOptions + "</Options>";
        }
        ArrayList retList;
        try
        {
            List metaList = Workspace.getMdFactory()
                    .getOMIUtil().getMetadataObjectsSubset(mdStore,
                        strReposid, strMetaType, flags, strOptions);

            //must refresh list attrib for objects
            retList = new ArrayList(metaList.size());
            // Objects not already in mdStore are copied into it first, so every returned entry is
            // mdStore's own instance for that FQID.
            for (int i = 0; i < metaList.size(); i++)
            {
                CMetadata rtrvdObj = (CMetadata)metaList.get(i);
                if (mdStore.getObject(rtrvdObj.getFQID()) == null)
                {
                    MdStoreUtil.refreshMetaObject(rtrvdObj
                        .getObjectStore(), mdStore, rtrvdObj.getFQID());
                }
                retList.add(mdStore.getObject(rtrvdObj.getFQID()));
            }
        }
        catch (MdException e)
        {
            //no message is shown for the "Undisplayable" exception
            
             if(!e.getMessage().equalsIgnoreCase("Undisplayable"))
            {
            // Failures give an empty list, never null. A message reading "Undisplayable" skips the
            // dialog but is still printed.
            MessageUtil.displayMetadataExceptionMessage(e, "Accessing");            
            }
            e.printStackTrace();
            retList = new ArrayList();
        }
        catch (RemoteException re)
        {
            Workspace.getDefaultLogger().error("", re);
            retList = new ArrayList();
        }
        return retList;
    }
    
    public static List retrieveWrappers(MdStore mdStore, String strMetaType,
                                String strTemplate, String strSelect,
                                String strReposid, boolean bIncSubtypes, 
                                boolean bParentRepos)
    {
        List metaResults = retrieve(mdStore,
                strMetaType,
                strTemplate,
                strSelect,
                strReposid,
                bIncSubtypes,
                bParentRepos);
        // Every result is wrapped in the base class whatever its type, and each constructor may
        // make remote calls for the root-folder check.
        List returnList = new ArrayList(metaResults.size());
        for (int index = 0; index < metaResults.size(); index++)
        {
            returnList.add(new UMMetadataWrapper((Root)metaResults.get(index)));
        }
        return returnList;
    }

    /**
     * Get rid of this object
     */
    public void delete()
    {
        try
        {
            // Failures are reported or logged, not rethrown, so callers cannot tell whether the
            // delete succeeded.
            Workspace.getMdFactory()
                    .deleteMetadataObject(m_metaobj);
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
     * Persist the changes for the object
     */
    public void persist()
    {
        try{
            if (m_bDebug)
                Workspace.getDefaultLogger()
                        .debug("Starting write");
            // Writes the wrapped object m_metaobj, not the editable copy. Metadata errors are
            // shown to the user; remote errors are only logged.
            m_metaobj.updateMetadataAll();
            if (m_bDebug)
                Workspace.getDefaultLogger()
                        .debug("Finished write");
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Writing");
        }
        catch (RemoteException re)
        {
            Workspace.getDefaultLogger().error("", re);
        }

    }// persist

    /**
     * This method is very similar to the retrieve method, 
     * but it retrieves the objects from all repositories.
     * @param strMetaType type of the objects to retrieve
     * @param strTemplate
     * @param strSelect 
     * 
     * @return List with list of retrieved object vectors or empty list if no objects
     * were found
     */
    public static List retrieveFromAllRepositories(MdStore mdStore, String strMetaType, 
                                String strTemplate, String strSelect,
                                String strReposid, boolean bIncSubtypes)
    {
        boolean bMultipeOptions = false;
        if (strTemplate != null && strTemplate.length() > 0
            && strSelect != null && strSelect.length() > 0)
        {
            bMultipeOptions = true;
        }

        //build the XPath or template string
        String strOptions = "";
        int flags = 256;
        if (strTemplate != null && strTemplate.length() > 0)
        {
            strOptions += strTemplate;
            flags |= 4;
        }
        if (strSelect != null && strSelect.length() > 0)
        {
            strOptions += strSelect;
            flags |= 0x80;
        }

        if (bIncSubtypes)
        {
            flags |= 0x10;
        }
        // Unlike retrieve, these two bits are always set and there is no parent-repository option.
        // Example with no template, select or subtypes: 256 | 0x2000 | 8 = 8456.
        flags |= 0x2000;
        
        
        flags |= 8;        
        if (bMultipeOptions)
        {
            strOptions = "<Options>" + strOptions + "</Options>";
        }
        ArrayList retList;
        try
        {
            List metaList = Workspace.getMdFactory()
                    .getOMIUtil().getMetadataObjectsSubset(mdStore,
                        strReposid, strMetaType, flags, strOptions);

            //wrap the retrieved objects.
            retList = new ArrayList(metaList.size());
            for (int i = 0; i < metaList.size(); i++)
            {
                CMetadata rtrvdObj = (CMetadata)metaList.get(i);
                if (mdStore.getObject(rtrvdObj.getFQID()) == null)
                {
                    MdStoreUtil.refreshMetaObject(rtrvdObj
                        .getObjectStore(), mdStore, rtrvdObj.getFQID());
                }
                retList.add(mdStore.getObject(rtrvdObj.getFQID()));
            }
        }
        catch (MdException e)
        {
            //no message is shown for the "Undisplayable" exception
            
             if(!e.getMessage().equalsIgnoreCase("Undisplayable"))
            {
            MessageUtil.displayMetadataExceptionMessage(e, "Accessing");            
            }
            e.printStackTrace();
            retList = new ArrayList();
        }
        catch (RemoteException re)
        {
            Workspace.getDefaultLogger().error("", re);
            retList = new ArrayList();
        }
        return retList;
    }
    
    /**
     *  This method is used retrieve the FQID of the Foundation Repository
     */
    public static String getFoundationRepositoryFQID()
    {
    	Repository[] reposArray = null;
    	try	{
    		reposArray = Repository.getRepositories(Workspace.getWorkspace().getCMRHandle());
    		// The first repository whose type matches Foundation, ignoring case, wins. Any failure
    		// shows a message and falls through to the empty string.
    		for (int i = 0; i < reposArray.length; i++)
    		{
    			if(reposArray[i].getType().equalsIgnoreCase("Foundation"))
    				return reposArray[i].getFQID();
    		}
    	}
    	catch (Exception e){
    		MessageUtil.displayMessage(e.getMessage());
    	}
    	//if foundation repos is not found then return the empty string
    	return "";
    }

}
