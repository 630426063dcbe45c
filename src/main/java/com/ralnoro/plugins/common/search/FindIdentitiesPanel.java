/*
 * Pairs an identity search control panel with a sortable results table of persons, groups and
 * roles, and keeps that table in step with metadata changes. Search results arrive through
 * processSearchResults, are wrapped and filtered, and reach the table model only on the Swing
 * event thread through TableUpdater. Metadata factory create and delete events add or remove
 * single rows. refresh reads the security interface, server version and user class. It then works
 * out on a background thread which "new" actions are allowed, and runs the search. Static fields
 * hold the server version, security handle, user class and permission flags, and all panels share
 * them.
 */
package com.ralnoro.plugins.common.search;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginChangeEvent;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.console.visuals.SubmenuAction;
import com.ralnoro.console.visuals.ToolTipStrippingJMenu;
import com.ralnoro.console.visuals.ToolTipStrippingJPopupMenu;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidResourceSpec;
import com.ralnoro.meta.SASOMI.ISecurityPackage.NotTrustedUser;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Helper;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdEvent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectFactoryListener;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.plugins.common.IdentityEditAction;
import com.ralnoro.plugins.common.IdentityGroupNewAction;
import com.ralnoro.plugins.common.MdTableDeleteAction;
import com.ralnoro.plugins.common.PersonNewAction;
import com.ralnoro.plugins.common.RoleNewAction;
import com.ralnoro.plugins.common.model.IdentitiesWATableModel;
import com.ralnoro.plugins.common.util.UMGroupWrapper;
import com.ralnoro.plugins.common.util.UMMetadataWrapper;
import com.ralnoro.plugins.common.util.UMPersonWrapper;
import com.ralnoro.plugins.common.visuals.UserMgrJTable;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDefaultTableRowModel;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsTable;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

/**
 * A panel that allows a user to search for persons, groups and roles.
 */
public class FindIdentitiesPanel extends WAPropertyTab
implements CustomViewInterface, SearchListener, MdObjectFactoryListener, ListSelectionListener,
		   WsPopupMenuRequestListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Created in the constructor before initialize() runs, because initialize() and
	 * getDefaultMode() read the identity context and default mode from it.
	 */
	protected IdentitySearchCtrlPanel m_searchPanel = null;
	
	/**
	 * Static permission flags shared by every panel; refresh, getToolBarActions and canCreateUsers
	 * write them, while menu building and double-click handling only read them.
	 */
	protected static boolean m_allowCreateUsers = false;
	protected static boolean m_allowCreateIdentities = false;
	/**
	 * Per-panel marker that the permission flags were computed; once true, getToolBarActions stops
	 * recomputing them with remote calls.
	 */
	protected boolean m_allowCreateUsersInitialized = false;
	
	// scroll pane showing the search results
	protected JScrollPane m_resultsScrollPane = null;
	// help text shown before the first search
	protected WATextArea m_populateHelpText = null;
	// items displayed when no search results were found.
	protected JPanel m_noItemsFoundPanel =  null;
	// model used for the results table
	protected IdentitiesWATableModel m_resultsModel = null;
	
	/**
	 * UserMgrJTable over m_resultsModel; initialize() attaches the selection, mouse, key, focus
	 * and popup-request listeners to it.
	 */
	protected WsTable m_resultsTable = null;
	protected ConsoleInterface m_console = null;
		
	/**
	 * One listener instance serves both the table and its viewport, and popupMenuRequested also
	 * calls its showMenu, so every menu is built by the same code.
	 */
	protected TableMouseListener m_popupMenuAdapter = null;
	
	// new actions
	protected IdentityEditAction m_tblPropertiesAction = null;
	/**
	 * Enabled only while at least one row is selected and the server authorizes WriteMetadata on
	 * the lead selected identity.
	 */
	protected MdTableDeleteAction m_tblDeleteAction = null;
	protected IdentityGroupNewAction m_newGroupAction = null;
	protected PersonNewAction m_newPersonAction = null;
	protected RoleNewAction m_newRoleAction = null;	
	
	/**
	 * Toolbar copies of the "new" actions, kept apart from the context-menu instances so their
	 * mnemonics can be removed and their enabled state set separately.
	 */
	protected IdentityGroupNewAction m_tbNewGroupAction = null;
	protected RoleNewAction m_tbNewRoleAction = null;
	protected PersonNewAction m_tbNewPersonAction = null;
	
	/**
	 * Set only by the four-argument constructor; with the three-argument constructor getNode()
	 * returns null.
	 */
	protected NodeInterface m_node = null;
	/**
	 * Holds the person and group toolbar actions; getToolBarActions copies this list before
	 * appending role and delete actions, so the list itself stays at two entries.
	 */
	protected ArrayList m_staticToolbarActions = new ArrayList(3);
	protected ArrayList m_contextMenuActions = new ArrayList(3);
	
	private static final WAdminResource bundle =
		new WAdminResource(FindIdentitiesPanel.class);
	
	/**
	 * Static, so each newly constructed panel replaces the store; isRepositotyAllowUserCreation
	 * uses it for the policy lookup.
	 */
	protected static MdObjectStore m_objStore;
    /**
     * Most recent listener given to addFocusListener; selection changes and single clicks send it
     * a synthetic FOCUS_GAINED event for the table.
     */
    private FocusListener m_focusListener;
	/**
	 * Zero means the platform version has not been fetched yet; several methods retry the fetch
	 * while it is still zero.
	 */
	private static int m_serverVersion = 0;
	/**
	 * Narrowed from the CMR handle by refresh, or lazily by canCurrentUserCreateIdentities;
	 * isAuthorizedToDeleteFirstIdentity asks it for permission checks.
	 */
	private static ISecurity_1_1 m_iSecurity;
	/**
	 * Value of the "UserClass" row returned by GetInfo; canCurrentUserCreateIdentities searches it
	 * for the marker strings below.
	 */
	private static String m_userClassString;
	/**
	 * Matched with indexOf, so a user class only has to contain the marker: for example
	 * "SiteAdministrator" contains "Administrator" and counts as allowed.
	 */
	public static final String UNRESTRICTED = "Unrestricted";
	public static final String USER_GROUP_ADMINISTRATOR = "IdentityAdmin";
	public static final String ADMINISTRATOR = "Administrator";

	/**
	 * Delegates all setup to the three-argument constructor and then records the tree node this
	 * view belongs to.
	 */
	public FindIdentitiesPanel(NodeInterface node, MdObjectStore oStore, ConsoleInterface console, int identityContext ) {
		this (oStore, console, identityContext);
		m_node = node;
	}

	public FindIdentitiesPanel(MdObjectStore oStore, ConsoleInterface console, int identityContext ) {
		m_objStore = oStore;
		m_searchPanel = new IdentitySearchCtrlPanel(oStore, console, identityContext );
		// Results can be scoped by user group, but not by repository.
		m_searchPanel.setUserGroupScopingEnabled( true );
		m_searchPanel.setReposScopingEnabled( false );
		
		// Registering here routes every search the control panel runs into processSearchResults.
		m_searchPanel.addSearchListener( this );
		m_console = console;
		// initialize() must come before layoutWidgets(), which adds m_resultsScrollPane and reads
		// the table's background colour.
		initialize();
		layoutWidgets();
		try {
			// Subscribes to the metadata factory so MdObjectCreated and MdObjectDeleted can update
			// rows; if this fails, the remote error is reported and the panel still works without
			// live updates.
			Workspace.getMdFactory().addMdObjectFactoryListener(this);
		} catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		}
	}	
	
	/**
	 * Initializes non-visual instance variables
	 */ 
	protected void initialize() {
		m_resultsModel = new IdentitiesWATableModel();
		// results table init
		m_resultsScrollPane = new JScrollPane();
		m_popupMenuAdapter =  new TableMouseListener();
		m_resultsTable = new UserMgrJTable( m_resultsModel );
		// Selection changes reach valueChanged, which re-evaluates the delete and properties
		// actions.
		m_resultsTable.getSelectionModel().addListSelectionListener(this);
		m_resultsTable.addMouseListener( m_popupMenuAdapter );
		// Add keyboard actions
		m_resultsTable.addKeyListener( new TableKeyListener() );
		// Both popup request paths end in popupMenuRequested, so the same menu appears over rows
		// and over empty viewport space.
		m_resultsTable.setViewportPopupMenuRequestListener( this );
		m_resultsTable.setTablePopupMenuRequestListener( this );
		// Runs after the table exists, so the overridden addFocusListener attaches the repaint
		// listener to both the panel and the table.
		addFocusListenerToTable();
		// Hide the third column in identity context 3
		if( m_searchPanel.getIdentityContext() == 3 ) {
			// hideColumn(2) hides the third column, zero-based, when the identity context is 3.
			m_resultsTable.hideColumn( 2 );
		}

		// label&panes setup
		m_noItemsFoundPanel = new JPanel();
		// Matches the table background so the no-results panel looks like an empty table.
		m_noItemsFoundPanel.setBackground(m_resultsTable.getBackground());
		m_noItemsFoundPanel.add(new JLabel(bundle.getString("FindIdentitiesPanel.NoSearchResults.txt")));
		m_populateHelpText = new WATextArea(bundle.getString("FindIdentitiesPanel.m_populateHelpPanel.txt"));
		m_populateHelpText.setOpaque(false);
		m_populateHelpText.setLineWrap(true);
		m_populateHelpText.setWrapStyleWord(true);
		m_populateHelpText.setBehavior(1);
		
		// With default mode 0 the help text is shown until the first result set arrives. Otherwise
		// the table is shown at once, and the viewport gets the mouse listener so clicks below the
		// last row are handled too.
		if( getDefaultMode() == 0 ) {
			m_resultsScrollPane.setViewportView(m_populateHelpText);
		} else {
			m_resultsScrollPane.setViewportView(m_resultsTable);
			m_resultsScrollPane.getViewport().addMouseListener( m_popupMenuAdapter );
		}
		
		// Properties action
		m_tblPropertiesAction = new IdentityEditAction();
		// Starts disabled because no row is selected yet; valueChanged and the mouse handler
		// enable it later.
		m_tblPropertiesAction.setEnabled(false);
		
		m_tblDeleteAction = new MdTableDeleteAction(m_resultsTable);
		m_tblDeleteAction.setEnabled(false);
		
		// Context-menu instances; showMenu, getContextMenuActions and refresh set their enabled
		// state from the static flags.
		m_newPersonAction = new PersonNewAction(m_console);
		m_newGroupAction = new IdentityGroupNewAction(m_console);
		m_newRoleAction = new RoleNewAction(m_console);

		// toolbar actions
		m_tbNewPersonAction = new PersonNewAction(m_console);
		// Clearing MNEMONIC_KEY keeps toolbar buttons from taking the keyboard mnemonics used by
		// the menu copies.
		m_tbNewPersonAction.putValue(Action.MNEMONIC_KEY, null);
		
		m_tbNewGroupAction = new IdentityGroupNewAction(m_console);
		m_tbNewGroupAction.putValue(Action.MNEMONIC_KEY, null);
		
		m_tbNewRoleAction = new RoleNewAction(m_console);
		m_tbNewRoleAction.putValue(Action.MNEMONIC_KEY, null);
		
		// Only person and group are added here; getToolBarActions adds the role action when the
		// server version is at least 9200.
		m_staticToolbarActions.add(m_tbNewPersonAction);
		m_staticToolbarActions.add(m_tbNewGroupAction);	
	}
	
	/**
	 * layout the panel's components
	 */
	protected void layoutWidgets() {
		// Panel layout
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		
		Insets zeroInsets = new Insets(0,0,0,0);
		// Add search controls to this panel
		m_searchPanel.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Row 0 holds the search controls, stretched horizontally with zero vertical weight, so
		// all extra height goes to the results in row 1.
		add(m_searchPanel, new GridBagConstraints(0,0,1,1,1.0,0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			zeroInsets, 0,0));
		// Add the table with results to this panel
		add(m_resultsScrollPane, new GridBagConstraints(0,1,1,1,1.0,1.0,
		    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
		    new Insets(0,0,2,0), 0,0));
		// Gives the area below the last table row the table's colour.
		m_resultsScrollPane.getViewport().setBackground(m_resultsTable.getBackground());
	}
	
	/**
	 * The null check covers calls made before initialize() creates the table. Only the most
	 * recently added listener is kept in m_focusListener for the synthetic focus events.
	 */
	public void addFocusListener( FocusListener listener ) {
		super.addFocusListener( listener );
		if( m_resultsTable != null ) {
			m_resultsTable.addFocusListener( listener );
		}
        m_focusListener = listener;
	}

	public int getDefaultMode( ) { return m_searchPanel.getDefaultMode(); }

	public void setSearchMode( int i ) { m_searchPanel.setSearchMode( i ); }
	
	// poplates the results table when the job is done.
	protected class TableUpdater implements Runnable {
		Collection tableRowItems = null;
		
		public TableUpdater(Collection rowItems) { tableRowItems = rowItems; }
		
		public void run() {
			// update the table with the new info.
			m_resultsModel.setItemList(tableRowItems);
			// Do additional sorting to automatically define sort column for retrieved results
			if (!m_initialLoad )
			{
				m_resultsTable.sort(0);
				// Sort twice to change sorting order after column was defined
				m_resultsTable.sort(0);
			}
			else
				m_resultsTable.sort(0);
			// Swaps out the help text or no-results panel if either is showing.
			_ensureTableVisible();
			m_initialLoad = false;
		}
	}

	/**
	 * Read and written only inside TableUpdater.run on the event thread.
	 */
	private boolean m_initialLoad = true;

	// make sure the table is visible to view meta objects we find for the users.
	private void _ensureTableVisible() {
		// The identity check means the viewport mouse listener is added only when the view
		// actually changes; without it, each update would register the listener again.
		if (m_resultsScrollPane.getViewport().getView() != m_resultsTable)
		{
			m_resultsScrollPane.setViewportView(m_resultsTable); 
			m_resultsScrollPane.getViewport().addMouseListener( m_popupMenuAdapter );
		}
		return;	
	}
		
	/**
	 * processes search results fired by associated search control panel
	 */
	public synchronized void processSearchResults( SearchEvent evt )
	{
		// determine the event type. only event type 0 carries results to show.
		int evtType = evt.getEventType();
		switch (evtType) {
			case 0:
				// get new data model set up for the tables.
				Vector results = evt.getResults();
				// if we find no objects to display, return.
				if (results.size() < 1)
				{
					// show the no-results panel
					if ( m_resultsScrollPane.getViewport().getView() != m_noItemsFoundPanel)
						m_resultsScrollPane.setViewportView( m_noItemsFoundPanel );
					return;
				}
				// create a vector of items to be added to the table.
				Vector tableItems = new Vector();
				for (int i=0 ; i < results.size() ; i++) {
					if ( results.get(i) instanceof com.ralnoro.metadata.remote.Person )
					{
						tableItems.add( new UMPersonWrapper( (com.ralnoro.metadata.remote.Person)results.get(i)) );
					}
					else if ( results.get(i) instanceof com.ralnoro.metadata.remote.IdentityGroup )
					{
						try {
							// The group type is compared case-insensitively with "Role". A type
							// "ROLE" is skipped when roles are hidden; any other type, such as
							// "Group", is skipped when groups are hidden.
							if ((!m_searchPanel.isShowRoles() && ((com.ralnoro.metadata.remote.IdentityGroup)results.get(i)).getGroupType().equalsIgnoreCase("Role"))
								|| (!m_searchPanel.isShowGroups() && !((com.ralnoro.metadata.remote.IdentityGroup)results.get(i)).getGroupType().equalsIgnoreCase("Role")))
							{							
								continue;
							}
						} catch (RemoteException e) {
							// A group whose type cannot be read is reported and left out, and the
							// remaining results are still processed.
							Workspace.handleRemoteException(e);
							continue;
						}
						tableItems.add( new UMGroupWrapper( (com.ralnoro.metadata.remote.IdentityGroup)results.get(i)) );
					}
				}
				// update the table data.
				SwingUtilities.invokeLater( new TableUpdater(tableItems) );
				break;
			default:
				break;
		}
		notifyAll();
	}
	
	/**
	 * Method to process meta-object creation event
	 * @param e event that fired the action
	 * @param id identifier of new item
	 */
	public void MdObjectCreated(MdEvent e, String id)
	{
		// Single creations go through the same path as batch creations.
		_processNewObjId(id);
	}

	/**
	 * Method to process multiple meta-objects creation event
	 * @param e event that fired the action
	 * @param ids identifiers of new items
	 */
	public void MdObjectsCreated(MdEvent e, List ids)
	{
		// Each id is handled on its own, so each may add a row and scroll the table to the end.
		for (int i = 0; i < ids.size(); i++)
		{
			_processNewObjId((String)ids.get(i));
		}
	}
	
	/**
	 * Finds the first row whose wrapped FQID exactly equals id and deletes that model row. Ids not
	 * in the table are ignored, and at most one row is removed per event.
	 */
	public void MdObjectDeleted(MdEvent e, String id) {
		List tableData = m_resultsModel.getDataList();
		for (int i = 0; i < tableData.size(); i++) {
			UMMetadataWrapper currWrapper = ((UMMetadataWrapper)tableData.get(i));
			if (currWrapper.getFQID().compareTo(id) == 0) {
				m_resultsModel.deleteRow(i);
				break;
			}
		}
	}
	
	/**
	 * Acts only while the search panel is in search mode 1. It loads the new object from the
	 * factory's store and builds a copy in m_objStore with selected attributes. Persons are added
	 * in identity contexts 4 and 2, groups in contexts 3 and 2, and other types are ignored. When
	 * a row is added, the table scrolls to the end and is made visible.
	 */
	private void _processNewObjId(String id)
	{
		//if the meta object was just created then added to table
	    try 
	    {
	        if (m_searchPanel.getSearchMode() == 1)
			{
				CMetadata newMeta = Workspace.getMdFactory().getStore().getObject(id);
				UMMetadataWrapper tableobj = null;
				boolean bTableItemAdded = false;
				
				if (newMeta instanceof com.ralnoro.metadata.remote.Person)
				{
					// The copy carries the name, FQID, display name, description and title; no
					// other attributes of the new person are copied.
					Person metaClone = (Person)Workspace.getMdFactory().createComplexMetadataObject(m_objStore, null, newMeta.getName(), "Person", newMeta.getFQID(), null);
					metaClone.setDisplayName( ((Person)newMeta).getDisplayName() );
					metaClone.setDesc( ((Person)newMeta).getDesc() );
					metaClone.setTitle( ((Person)newMeta).getTitle() );
					if (m_searchPanel.getIdentityContext() == 4 ||
							m_searchPanel.getIdentityContext() == 2) {
						tableobj = new UMPersonWrapper(metaClone);
						bTableItemAdded = m_resultsModel.addTableItem( tableobj );
					}
				}
				else if (newMeta instanceof IdentityGroup)
				{
					IdentityGroup metaClone = (IdentityGroup)Workspace.getMdFactory().createComplexMetadataObject(m_objStore, null, newMeta.getName(), "IdentityGroup", newMeta.getFQID(), null);
					metaClone.setDisplayName( ((IdentityGroup)newMeta).getDisplayName() );
					metaClone.setDisplayName( ((IdentityGroup)newMeta).getDisplayName() );
					metaClone.setDesc( ((IdentityGroup)newMeta).getDesc() );
					// Copying the group type keeps the role/group distinction that the search
					// filter relies on.
					metaClone.setGroupType( ((IdentityGroup)newMeta).getGroupType() );

					if (m_searchPanel.getIdentityContext() == 3 ||
							m_searchPanel.getIdentityContext() == 2) {
						tableobj = new UMGroupWrapper(metaClone);
							bTableItemAdded = m_resultsModel.addTableItem( tableobj );
						}
				}
				if (bTableItemAdded)
				{
					// Takes the cell rectangle of the last row, column 1; with 5 rows in the model
					// that is row 4.
					Rectangle r = m_resultsTable.getCellRect(m_resultsModel.getRowCount() - 1, 1, false);

					m_resultsTable.scrollRectToVisible(r); 
					_ensureTableVisible();
				}
			}
		}
	    catch(RemoteException ex)
		{
	        Workspace.handleRemoteException(ex);
		}
	}

	
	/**
	 * The security handle, server version and user class are fetched on the calling thread, and
	 * any error is shown in a dialog while the method carries on. The permission checks make
	 * remote calls, so they run on a new thread along with the search.
	 */
	public void refresh() {
		IOMI iOmi = Workspace.getWorkspace().getCMRHandle();	
		if (iOmi == null)
			return;	

		VariableArray2dOfStringHolder returnInfo = new VariableArray2dOfStringHolder();
		// GetInfo is called with an empty parameter array.
		String[][] parms = new String[0][];
		
		try { 
			m_iSecurity = ISecurity_1_1Helper.narrow(iOmi);
			m_serverVersion = Workspace.getMdFactory().getConnection().getPlatformVersion();
			m_iSecurity.GetInfo("GetIdentityInfo", "", parms, returnInfo);
			// Each returned row is a key/value pair; the first row whose trimmed key matches
			// "UserClass" case-insensitively supplies the user class.
			for (int i = 0; i < returnInfo.value.length; i++) {
				if (returnInfo.value[i][0].trim().equalsIgnoreCase("UserClass"))
				{
					m_userClassString = returnInfo.value[i][1].trim();
					break;
				}
			}			
		}
		catch (Exception e) {
			MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
		
        // load the search results on a separate thread so the UI is not frozen
		Thread refreshPerformer = new Thread() {
        	public void run() {
				final boolean allowIdentities = canCurrentUserCreateIdentities() && isRepositotyAllowGroupsAndRolesCreation(m_console.getDefaultRepository());
				// User creation also needs identity creation: if the repository policy says "Y"
				// but the user class has no marker, allowUsers is false.
				final boolean allowUsers = allowIdentities && isRepositotyAllowUserCreation(m_console.getDefaultRepository());
				// The computed values are posted to the event thread, which updates the static
				// flags and the enabled state of all six "new" actions.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						m_allowCreateIdentities = allowIdentities;
						m_allowCreateUsers = allowUsers;
						m_allowCreateUsersInitialized = true;
						m_newPersonAction.setEnabled(m_allowCreateUsers);
						m_tbNewPersonAction.setEnabled(m_allowCreateUsers);

						m_newGroupAction.setEnabled(m_allowCreateIdentities);
						m_tbNewGroupAction.setEnabled(m_allowCreateIdentities);

						m_newRoleAction.setEnabled(m_allowCreateIdentities);
						m_tbNewRoleAction.setEnabled(m_allowCreateIdentities);
					}
				});
            	
        		// Runs on the background thread right after posting; the posted flag update may
        		// finish before or after the search does.
        		m_searchPanel.doFind();
            }
        };
        refreshPerformer.start();
	}
	
	/** 
	 * get list of actions to be added to toolbar
	 **/
	public synchronized List getToolBarActions()
	{
		if (m_console == null || !m_console.isConnected() || m_console.getDefaultRepository() == null) {
			return null;
		}
		
		// A failed fetch keeps the version at 0 so a later call tries again.
		if (m_serverVersion == 0) {
			try {
				m_serverVersion = Workspace.getMdFactory().getConnection().getPlatformVersion();
			} catch (MdException e) {
				e.printStackTrace();
				m_serverVersion = 0;
			} catch (RemoteException re) {
				Workspace.getDefaultLogger().error("", re);
			}
		}
		
		//if server version is earlier than 9200 then 
		// the Unrestricted logic doesn't apply, and
		// any authenticated user can create identities
		if (m_serverVersion < 9200) {
			m_allowCreateIdentities = true;
			m_allowCreateUsers = true;		
			m_allowCreateUsersInitialized = true;
		}
		else if (!m_allowCreateUsersInitialized) {
			m_allowCreateIdentities = canCurrentUserCreateIdentities() && isRepositotyAllowGroupsAndRolesCreation(m_console.getDefaultRepository());
			m_allowCreateUsers = m_allowCreateIdentities && isRepositotyAllowUserCreation(m_console.getDefaultRepository());
			m_allowCreateUsersInitialized = true;
		}		
		
		// Copying keeps the appended entries out of the shared static list.
		List retList = new ArrayList(m_staticToolbarActions);
		m_tbNewPersonAction.setEnabled(m_allowCreateUsers);
		m_tbNewGroupAction.setEnabled(m_allowCreateIdentities);
		m_tbNewRoleAction.setEnabled(m_allowCreateIdentities);
		
		if (m_serverVersion == 0) {
			try {
				m_serverVersion = Workspace.getMdFactory().getConnection().getPlatformVersion();
			} catch (MdException e) {
				e.printStackTrace();
				m_serverVersion = 0;
			} catch (RemoteException re) {
				Workspace.getDefaultLogger().error("", re);
			}
		}
		
		if (m_serverVersion >= 9200)
			retList.add(m_tbNewRoleAction);
		// The && stops the remote authorization check from running when nothing is selected.
		m_tblDeleteAction.setEnabled(m_resultsTable.getSelectedRowCount() >= 1 && isAuthorizedToDeleteFirstIdentity());
		if (m_tblDeleteAction.isEnabled())
			retList.add(m_tblDeleteAction);
		return retList;			
	}
	
	/**
	 * gets List of actions to be added to context menu
	 */
	public synchronized List getContextMenuActions()
	{
		if (m_console == null || !m_console.isConnected() || m_console.getDefaultRepository() == null) {
			return null;
		}
		
		ArrayList actionsNew = new ArrayList( 3 );
		m_newPersonAction.setEnabled(m_allowCreateUsers);		
		m_newGroupAction.setEnabled(m_allowCreateIdentities);
		m_newRoleAction.setEnabled(m_allowCreateIdentities);

		actionsNew.add(m_newPersonAction);
		actionsNew.add(m_newGroupAction);
		
		if (m_serverVersion == 0) {
			try {
				m_serverVersion = Workspace.getMdFactory().getConnection().getPlatformVersion();
			} catch (MdException e) {
				e.printStackTrace();
				m_serverVersion = 0;
			} catch (RemoteException re) {
				Workspace.getDefaultLogger().error("", re);
			}
		}
		
		if (m_serverVersion >= 9200)
			actionsNew.add(m_newRoleAction);

		// Wraps the creation actions into one entry, so the returned list has a submenu first and
		// then up to two row actions.
		SubmenuAction smAction = new SubmenuAction( bundle.getString("Common.New.txt"), 
													bundle.getImageIcon("Common.Blank.image"),
													actionsNew );

		// build returned collection
		List actionList = new ArrayList( 2 );
		actionList.add( smAction );
		m_tblDeleteAction.setEnabled(m_resultsTable.getSelectedRowCount() >= 1 && isAuthorizedToDeleteFirstIdentity());
		// Exactly one selected row is needed; with two rows selected, Properties is left out.
		m_tblPropertiesAction.setEnabled(m_resultsTable.getSelectedRowCount() == 1);
		if (m_tblDeleteAction.isEnabled())
			actionList.add(m_tblDeleteAction);
		if (m_tblPropertiesAction.isEnabled()) {
			setActionIdentity();
			actionList.add(m_tblPropertiesAction);
		}
		return actionList;		
	}

	/**
	 * Checks if current user is authorized to delete the first selected object.
	 * @return returns true if user is authorized to delete the first selected object,
	 * and false otherwise.
	 */
	private boolean isAuthorizedToDeleteFirstIdentity() {		
		m_resultsTable.getSelectedRowCount();
		
		int leadSlctIndx = m_resultsTable.getSelectedRow();
		
		// Guards against a view row that lies outside the model, for example while rows are being
		// removed.
		if (leadSlctIndx >= m_resultsModel.getRowCount() )
			return false;
		
		WsDefaultTableRowModel mdl = (WsDefaultTableRowModel)m_resultsTable.getRowModel();
		
		// Get identity from a selection
		int modelIndex = mdl.getRowMappings()[leadSlctIndx];
		UMMetadataWrapper mw = (UMMetadataWrapper)m_resultsModel.getObjectAt(modelIndex);
		Identity identity = (Identity) mw.getMetadataObject();
		
		if (identity == null)
			return false;
		
		String uri;
		try {
			// For type "Person" and FQID "A1.B2" the URI is "OMSOBJ:Person/A1.B2".
			uri = "OMSOBJ:" + identity.getCMetadataType() + "/" + identity.getFQID();
		} catch (RemoteException e1) {
			Workspace.handleRemoteException(e1);
			return false;
		}

		StringHolder permissionCondition = new StringHolder();
		BooleanHolder authorized = new BooleanHolder();
		
		try {
			m_iSecurity.IsAuthorized("", uri,"WriteMetadata", permissionCondition, authorized);
			if (!authorized.value)
				return false;
		} catch (NotTrustedUser e) {
			e.printStackTrace();
			return false;
		} catch (InvalidCredHandle e) {
			e.printStackTrace();
			return false;
		} catch (InvalidResourceSpec e) {
			e.printStackTrace();
			return false;
		} catch (GenericError e) {
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	/**
	 * Uses the same view-to-model mapping as the delete check to point the properties action at
	 * the lead selected identity. If the lead row is past the end of the model, the action is
	 * disabled instead.
	 */
	private void setActionIdentity() {
		int leadSlctIndx = m_resultsTable.getSelectedRow();
		if (leadSlctIndx >= m_resultsModel.getRowCount() ) {
			m_tblPropertiesAction.setEnabled(false);			
			return;
		}
		
		WsDefaultTableRowModel mdl = (WsDefaultTableRowModel)m_resultsTable.getRowModel();
		
		// Get identity from a selection
		int modelIndex = mdl.getRowMappings()[leadSlctIndx];
		UMMetadataWrapper mw = (UMMetadataWrapper)m_resultsModel.getObjectAt(modelIndex);
		Identity identity = (Identity) mw.getMetadataObject();

		m_tblPropertiesAction.setIdentity(identity);		
	}

	/**
	 * Returns the node associated with this custom view -- if any.
	 */
	public NodeInterface getNode() {
		return m_node;
	}

	/**
	 * Returns the actual panel (this) that represents this custom view.
	 */
	public Component getComponent() {
		return this;
	}

	/**
	 * Called by console when a load/unload script has changed the state of the plugin repository.
	 */
	public void pluginChange( PluginChangeEvent evt ) { }
	
	/**
	 * Table selection change listener
	 * @param e selection change event
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips intermediate events while a drag selection is still changing, so the remote
		// authorization check runs once per finished selection.
		if (e.getValueIsAdjusting())
            return;
		m_tblDeleteAction.setEnabled( m_resultsTable.getSelectedRowCount() >= 1 && isAuthorizedToDeleteFirstIdentity() );
		m_tblPropertiesAction.setEnabled(m_resultsTable.getSelectedRowCount() == 1);
		if (m_focusListener != null) {
			// Forwards a synthetic focus-gained event so the registered listener reacts to the new
			// selection as if the table had just gained focus.
			m_focusListener.focusGained(new FocusEvent(m_resultsTable, FocusEvent.FOCUS_GAINED));
		}
	}

	/**
	 * Runs the properties action for the lead row. After actionPerformed returns, if the action
	 * reports changed data, the model is marked changed and that row's model index is fired as
	 * updated so it redraws.
	 */
	private void showPropertiedDialog()
	{
		setActionIdentity();
		m_tblPropertiesAction.actionPerformed(null);
		if (m_tblPropertiesAction.isIdentityDataChanged()) {
			int leadSlctIndx = m_resultsTable.getSelectedRow();
			int modelIndex = ((WsDefaultTableRowModel)m_resultsTable.getRowModel()).getRowMappings()[leadSlctIndx];
			m_resultsModel.setModelObjChanged( true );
			m_resultsModel.fireTableRowsUpdated(modelIndex, modelIndex);
		}
	}

	// inner classes
	
	/**
	 * Mouse listener for the results table and its viewport.
	 */
	protected class TableMouseListener extends MouseAdapter
	{
		/**
		 * rowAtPoint returns -1 for clicks below the last row or in the viewport. A popup click
		 * there keeps the selection; a double click there clears it and starts a new person when
		 * users may be created. A double click on a row opens its properties, and a single click
		 * re-evaluates the row actions.
		 */
		public void mousePressed(MouseEvent e)
		{
			int row = m_resultsTable.rowAtPoint( e.getPoint() );
		    if (e.isPopupTrigger())
			{
		    	// If a right mouse button click doesn't fall in the selected row then 
		    	// set selection only to the row where mouse was clicked, otherwise selection
		    	// is not changed 
		    	if (row != -1 && !m_resultsTable.getSelectionModel().isSelectedIndex( row )) {
		    		m_resultsTable.getSelectionModel().setSelectionInterval( row, row );
		    	}

		    	// The source may be the table or its viewport, and the click coordinates are in
		    	// that source's space, as showMenu requires.
		    	showMenu((JComponent)e.getSource(), e.getX(), e.getY());
			}
		    else if (e.getClickCount() >= 2) {       
		    	if (row != -1) {
		    		showPropertiedDialog();
		    	}
		    	else {
                    m_resultsTable.getSelectionModel().clearSelection();
                    if (m_allowCreateUsers) {
						m_newPersonAction.actionPerformed( null );
					}
                }
		    }
		    else { // single click		    	
        		m_tblDeleteAction.setEnabled(m_resultsTable.getSelectedRowCount() >= 1 && isAuthorizedToDeleteFirstIdentity());
        		m_tblPropertiesAction.setEnabled(m_resultsTable.getSelectedRowCount() == 1);
        		if (m_focusListener != null) {
        			m_focusListener.focusGained(new FocusEvent(m_resultsTable, FocusEvent.FOCUS_GAINED));
        		}
		    }
		}

		/**
		 * Popup triggers fire on press on some platforms and on release on others, so both
		 * handlers check isPopupTrigger.
		 */
		public void mouseReleased(MouseEvent e)
		{
		    if (e.isPopupTrigger()) {
		    	showMenu((JComponent)e.getSource(), e.getX(), e.getY());
			}
		}
		
		// public method to show menu. Parameters 'x' and 'y' must be in 'src' coordinate system
		public void showMenu( JComponent src, int x_coord, int y_coord ) {
            JPopupMenu popMenu = new ToolTipStrippingJPopupMenu();
            
            JMenu submenu = new ToolTipStrippingJMenu();
            MnemonicModel.setMenuTextAndMnemonic( submenu, bundle.getString("Common.New.txt") );          
            submenu.setHorizontalTextPosition(JMenu.RIGHT);
            submenu.setIcon(bundle.getImageIcon("Common.Blank.image"));

            m_newPersonAction.setEnabled(m_allowCreateUsers);
            submenu.add(MnemonicModel.getMenuItemWithMnemonic(m_newPersonAction));
            
            m_newGroupAction.setEnabled(m_allowCreateIdentities);
            submenu.add(MnemonicModel.getMenuItemWithMnemonic(m_newGroupAction));
            
            m_newRoleAction.setEnabled(m_allowCreateIdentities);
            
            if (m_serverVersion == 0) {
    			try {
					m_serverVersion = Workspace.getMdFactory().getConnection().getPlatformVersion();
				} catch (MdException e) {
					e.printStackTrace();
					m_serverVersion = 0;
				} catch (RemoteException re) {
					Workspace.getDefaultLogger().error("", re);
				}
            }
            if (m_serverVersion >= 9200)
            	submenu.add(MnemonicModel.getMenuItemWithMnemonic(m_newRoleAction));
            
            // build returned collection
            List actionList = new ArrayList( 2 );
            // Null entries in actionList stand for separators in the loop below.
            actionList.add(submenu);        
            actionList.add(null);
            actionList.add(m_tblDeleteAction);
            actionList.add(null);
            // Add properties action
            actionList.add(m_tblPropertiesAction);
            
            // Enabled states are set before the loop wraps the actions in menu items, so the items
            // show the current selection's state.
            m_tblDeleteAction.setEnabled( m_resultsTable.getSelectedRowCount() >= 1 && isAuthorizedToDeleteFirstIdentity() );
            m_tblPropertiesAction.setEnabled(m_resultsTable.getSelectedRowCount() == 1);

            // The identity is set only for a single selection, the only case where properties is
            // enabled.
            if (m_tblPropertiesAction.isEnabled())
            	setActionIdentity();
            
            Iterator actionIter = actionList.iterator();
            while (actionIter.hasNext()) {
                Object menuComp = actionIter.next();
                if (menuComp == null) {
                    popMenu.addSeparator();
                }
                else if (menuComp instanceof JMenu) {
                    popMenu.add( (Component)menuComp );
                }
                else if (menuComp instanceof Action) {
                    // Have to wrap conventional Actions in JMenuItem to get mnemonics to strip ampersands
                    Action action = (Action)menuComp;
                    popMenu.add( MnemonicModel.getMenuItemWithMnemonic(action) );
                }
                else {  // presume a pre-wraped object (e.g. MnemonicModel)
                    popMenu.add((Action)menuComp);
                }
            }
            
            // Determine bounds of menu. Don't show menu without a default repository.
            int width = popMenu.getWidth();
            int height = popMenu.getHeight();
            
            // The menu is fully built before this check, but it is only shown when a default
            // repository exists.
            if ( m_console == null || m_console.getDefaultRepository() == null ) {
				return;
			}
            
            popMenu.show(src, x_coord, y_coord);
            // Repaint dirty spaces
            src.repaint(x_coord, y_coord, width, height);       	
		}	
	}

	/**
	 * Through the overridden addFocusListener, the repaint listener goes on both the panel and the
	 * table, so the table redraws whenever either gains or loses focus.
	 */
	private void addFocusListenerToTable()
	{
		FocusListener focusListener = new FocusAdapter() {
			public void focusGained(FocusEvent event) {
				m_resultsTable.repaint();
			}
			public void focusLost(FocusEvent event) {
				m_resultsTable.repaint();
			}	
		};
		addFocusListener( focusListener );
    }
	
	/**
	 * Panel listener for key-based actions - particularly <tab> entry.
	 */
	protected class TableKeyListener extends KeyAdapter {
		public TableKeyListener() {
			super();
		}

		public void keyPressed(KeyEvent e) {
			// get selection model for this table
			ListSelectionModel selectionModel = 
					m_resultsTable.getSelectionModel();			
			switch (e.getKeyCode()) {
				case KeyEvent.VK_TAB:
					// if a <shift> <tab> or <tab> character is pressed cycle over the rows
					int index = 0;
					if (e.isShiftDown()) {
						// Shift+Tab reselects the current lead row.
						index = selectionModel.getLeadSelectionIndex();
					} else {
						// Tab moves down one row and wraps: with 5 rows and the lead on row 4,
						// index 5 is past row 4, so selection returns to row 0. With an empty
						// selection it also starts at row 0.
						index = selectionModel.getLeadSelectionIndex() + 1;
						int row = m_resultsTable.getRowCount() - 1;						
						if (selectionModel.isSelectionEmpty() || index > row)
							index = 0;
					}
					m_resultsTable.changeSelection(index, 0, false, false);	
					// falls through to notify the console mouse listener
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_UP:
				{
					// Find console mouse listener and send an event to it
					MouseListener[] listeners = m_resultsTable.getMouseListeners();
					for (int i=0 ; i < listeners.length ; i++)
					{
						MouseListener listener = listeners[i];
						// Console mouse listeners are picked out by the package prefix of their
						// toString, and each gets a synthetic MOUSE_RELEASED at 0,0 with no
						// modifiers, as if a click had ended on the table.
						if ( listener.toString().startsWith("com.ralnoro.console.visuals.") )
						{
							listener.mouseReleased(new MouseEvent(m_resultsTable, MouseEvent.MOUSE_RELEASED, 
															  0, 0,
															  0, 0,
															  0, false, 0));
						}
					}
					break;
				}
				case KeyEvent.VK_ENTER:
					// Only Alt+Enter opens properties, and only while the action is enabled, which
					// means exactly one row is selected.
					if (e.isAltDown() && m_tblPropertiesAction != null && m_tblPropertiesAction.isEnabled()) {
						setActionIdentity();
						m_tblPropertiesAction.actionPerformed(null);
					}						
					break;
				case KeyEvent.VK_HOME:
					// Home and End move only the anchor; the selected rows stay the same.
					selectionModel.setAnchorSelectionIndex(0);	
					break;
				case KeyEvent.VK_END:
					selectionModel.setAnchorSelectionIndex(m_resultsTable.getRowCount() - 1);
					break;
				case KeyEvent.VK_F10:
					if (e.isShiftDown()) {
						e.consume();
						// Consuming the key stops other handlers from also acting on Shift+F10;
						// the popup opens at the lead selected row, column 0.
						m_resultsTable.showPopup(m_resultsTable.getSelectedRow(), 0);
					}
					break;
				case KeyEvent.VK_DELETE:
					// Delete follows the same enablement as the menu entry, so it needs a
					// selection and write permission.
					if( m_tblDeleteAction != null && m_tblDeleteAction.isEnabled() )
						m_tblDeleteAction.actionPerformed(null);
					break;
				case KeyEvent.VK_CONTEXT_MENU:
					e.consume();
					m_resultsTable.showPopup(m_resultsTable.getSelectedRow(), 0);					
					break;
				default:
					super.keyPressed(e);
					break;
			}
		}
	}
	
    
    // The followng methods implement the WsPopupMenuRequestListener interface
    public void popupMenuRequested( MouseEvent e ) {
        // Called by WsTable for both table and viewport requests, and uses the same menu builder
        // as the mouse listener.
        m_popupMenuAdapter.showMenu((JComponent)e.getSource(), e.getX(), e.getY());
    }
    
   	/**
   	 * Looks for software components named "BIP Service" in the given repository and uses the first
   	 * one found. In its property sets it finds the first set named "Metadata Repository Policies",
   	 * compared case-insensitively, and returns that set's "Store User Definitions" property.
   	 * Returns null if the component, the set or the property is missing.
   	 */
   	public static Property getUserPolicyProperty(MdObjectStore store, IOMI omiConnection, String strReposId) throws com.ralnoro.metadata.remote.MdException, RemoteException
   	{
		String bipServiceName = "BIP Service";
		// The XMLSELECT filter restricts the query to components whose Name equals the service
		// name.
		String options = "<XMLSELECT search=\"@Name = '" + bipServiceName + "'\"/>";
		int flags = 268435848;
   		 
		List softwareComponents = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset( store,
		 												 strReposId,
														 "SoftwareComponent",
														  flags,
														  options, 
														  false);	
		if (softwareComponents.size() > 0) {
			SoftwareComponent bipService = (SoftwareComponent)softwareComponents.get(0);
			AssociationList propertySets = bipService.getPropertySets(true);
			for (int i = 0; i < propertySets.size(); i++) {
				PropertySet pSet = (PropertySet)propertySets.get(i);
				if (pSet.getName().equalsIgnoreCase("Metadata Repository Policies")) {
					AssociationList setProperties =  pSet.getSetProperties(true);
					for (int j = 0; j < setProperties.size(); j++) {
						Property p = (Property)setProperties.get(j);
						if (p.getName().equalsIgnoreCase("Store User Definitions"))
							return p;
					}	
					// Only the first set with a matching name is searched; if it lacks the
					// property, other sets are not checked.
					return null;
				}
			}
			return null;				 
		}
		else {
			// property does not exist
			return null;
		}
	}
	
	/**
	 * Returns false for a null repository, missing FQID or name, or no CMR handle. If no policy
	 * property is found, the answer is true only for a repository of type "Foundation". Otherwise
	 * the property's default value decides: "y" or "Y" allows, any other value such as "N" does
	 * not.
	 */
	public static boolean isRepositotyAllowUserCreation(CMetadata repos) {
		//first check if repository is null or 	name is null (in case of the workspace tab mode) 
		try {
			if ((repos == null ) || (repos.getFQID() == null) || (repos.getName() == null) ) 
				return false;
			} catch (RemoteException e1) {
			Workspace.handleRemoteException(e1);
		}
		
		IOMI iOmi = Workspace.getWorkspace().getCMRHandle();		
		if (iOmi == null)
			return false;

		// get policies property  
		Property userPolicyProperty = null;
		try {
			userPolicyProperty = getUserPolicyProperty(m_objStore, iOmi, repos.getFQID());
		} catch (MdException e) {
			e.printStackTrace();
			return false;
		} catch (RemoteException re) {
			// A remote failure here is only logged, so the method continues with a null property
			// and falls back to the Foundation rule.
			Workspace.getDefaultLogger().error("", re);
		}		
		try {
			boolean isFoundation = false;
			String reposID = repos.getId();
			Repository[] allRepositoriesArray = getRepositories();
			
			for(int i=0; i < allRepositoriesArray.length; i++) {
				// The repository's id is compared case-insensitively with each listed repository's
				// FQID to find its type.
				if((allRepositoriesArray[i].getFQID().equalsIgnoreCase(reposID)) &&
						allRepositoriesArray[i].getType().equalsIgnoreCase("Foundation")) {
					isFoundation = true;
					break;
				}
			}
			if (userPolicyProperty == null) {
				if (isFoundation)
					return true;
				else
					return false;
			}
					
			return userPolicyProperty.getDefaultValue().equalsIgnoreCase("Y");
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
		return false;
	}
	
	/**
	 * Only a repository listed with type "Project" forbids group and role creation. A null
	 * repository or a missing FQID or name returns false; remote errors during the lookup, or an
	 * empty repository list, leave the answer true.
	 */
	public static boolean isRepositotyAllowGroupsAndRolesCreation(CMetadata repos) {
		//first check if repository is null or 	name is null (in case of the workspace tab mode) 
		try {
		if ((repos == null ) || (repos.getFQID() == null) || (repos.getName() == null) ) 
			return false;
		} catch (RemoteException e1) {
			Workspace.handleRemoteException(e1);
		}	
		try {
			String reposID = repos.getId();
			Repository[] allRepositoriesArray = getRepositories();
			
			for(int i=0; i < allRepositoriesArray.length; i++) {
				if((allRepositoriesArray[i].getFQID().equalsIgnoreCase(reposID)) &&
						allRepositoriesArray[i].getType().equalsIgnoreCase("Project")) {
					return false;
				}
			}
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}	
		return true;
	}
	
	/**
	 * Any failure is shown to the user and an empty array is returned, so the loops in the callers
	 * simply find no match.
	 */
	public static Repository[] getRepositories() {
		try {
			return Repository.getRepositories(Workspace.getWorkspace().getCMRHandle());			
		} catch (Exception e) {
			MessageUtil.displayMessage(e.getMessage());
		}	
		return new Repository[0];
	}
	
	/**
	 * Instance form of the "Project" type check, applied to the console's default repository; a
	 * remote error yields false.
	 */
	public boolean isProjectRepository() {	
		try {
			String reposID = m_console.getDefaultRepository().getId();
			Repository[] allRepositoriesArray = getRepositories();
		
			for(int i=0; i < allRepositoriesArray.length; i++) {
				if((allRepositoriesArray[i].getFQID().equalsIgnoreCase(reposID)) &&
					allRepositoriesArray[i].getType().equalsIgnoreCase("Project")) {
					return true;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	/**
	 * Versions below 9200 always allow creation, and that includes 0, the value before the version
	 * is fetched. Otherwise the user class is fetched lazily if there is no security handle yet,
	 * and creation is allowed when it contains any of the three markers. Any exception, including
	 * a missing user class, leads to false.
	 */
	public static boolean canCurrentUserCreateIdentities() {
		// if server version is earlier than 9200 then 
		// the Unrestricted logic doesn't apply, and
		// any authenticated user can create identities
		if (m_serverVersion < 9200)
			return true;
		
		try {			
			if (m_iSecurity == null) {
				IOMI iOmi = Workspace.getWorkspace().getCMRHandle();	
				if (iOmi == null)
					return false;	

				VariableArray2dOfStringHolder returnInfo = new VariableArray2dOfStringHolder();
				String[][] parms = new String[0][];
				
				m_iSecurity = ISecurity_1_1Helper.narrow(iOmi);
				m_iSecurity.GetInfo("GetIdentityInfo", "", parms, returnInfo);
				for (int i = 0; i < returnInfo.value.length; i++) {
					if (returnInfo.value[i][0].trim().equalsIgnoreCase("UserClass"))
					{
						m_userClassString = returnInfo.value[i][1].trim();
						break;
					}
				}	
			}			
			// Substring checks: a user class of "IdentityAdmin;Basic" passes through the second
			// marker.
			if ( m_userClassString.indexOf(UNRESTRICTED) != -1 || 
				 m_userClassString.indexOf(USER_GROUP_ADMINISTRATOR) != -1 ||
				 m_userClassString.indexOf(ADMINISTRATOR) != -1)
				return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
		
	/**
	 * Recomputes both static flags for the workspace's default repository. m_allowCreateIdentities
	 * comes from the user class alone, without the Project repository check that refresh applies.
	 */
	public static boolean canCreateUsers() {
		//update permission 
		m_allowCreateIdentities = canCurrentUserCreateIdentities();
		m_allowCreateUsers = m_allowCreateIdentities && isRepositotyAllowUserCreation(MainConsole.getWorkspace().getDefaultRepository());
		return m_allowCreateUsers;
	}
	
	/**
	 * Returns the cached flag without recomputing it, so the answer depends on whichever earlier
	 * call last set it; it is false until one does.
	 */
	public static boolean canCreateGroupsAndRoles() {
		return m_allowCreateIdentities;
	}	
}
