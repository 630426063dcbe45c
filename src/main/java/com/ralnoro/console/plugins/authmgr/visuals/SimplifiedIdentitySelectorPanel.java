package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.metadata.remote.ApplicationAction;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.IdentityListCellRenderer;
import com.ralnoro.plugins.common.model.SortedIdentityListModel;
import com.ralnoro.plugins.common.search.SearchEvent;
import com.ralnoro.plugins.common.search.SearchListener;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

/**
 * A panel based on the {@link SimplifiedIdentitySearchControlPanel search control panel}.
 * The panel is intended to be used to allow the user to perform a search for identities.
 * Search results will be displayed in a list.
 */
public class SimplifiedIdentitySelectorPanel extends WAPropertyTab implements SearchListener {
    private static final long serialVersionUID = 1L;
    
	protected String m_reposid = null;
    protected MdStore m_metaStore = null;
    protected Root m_resource = null;
    protected int m_identityCtx;
    protected SimplifiedIdentitySearchControlPanel m_searchPanel = null;
    protected SortedIdentityListModel   m_sourceModel = null;
    protected JList    m_sourceList = null;
    private JSeparator m_separator = new JSeparator();

    private static final WAdminResource bundle = new WAdminResource( SimplifiedIdentitySelectorPanel.class );

    /**
     * Construct a selector panel.
     * 
     * @param reposId The repository to retrieve the identities.
     * @param resource The resource for which identities are being selected.
     * @param identityCtx The context flags to use to filter search results.
     */
    public SimplifiedIdentitySelectorPanel(String reposId, Root resource, int identityCtx) {
        //
        // Call the initialization methods.
    	m_reposid = reposId;
    	m_resource = resource;
    	try {
    		// On failure m_metaStore stays null and is still passed to the search panel.
    		m_metaStore = m_resource.getObjectStore();
		} catch (RemoteException e) {
			m_metaStore = null;
		}
    	 m_identityCtx = identityCtx;
        // initialize creates m_sourceList. setSelectionMode and layoutWidgets dereference it, so
        // they must come after this call.
        initialize();
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.layoutWidgets();
    }

    /**
     * Set the selection mode: {@link ListSelectionModel#SINGLE_SELECTION} or
     * {@link ListSelectionModel#MULTIPLE_INTERVAL_SELECTION}.
     * 
     * @param selectionMode Which of the selection modes to use.
     */
    public void setSelectionMode(int selectionMode) { m_sourceList.setSelectionMode(selectionMode); }

    /**
     * Retrieve the selected identity object.
     * 
     * @return The selected identity object or null.
     */
    public Identity getSelectedIdentity() {
    	int selectedIndex = m_sourceList.getSelectedIndex();
    	// -1 means nothing is selected. In multiple-selection mode only the lowest selected index
    	// is used.
    	if(selectedIndex != -1)
    		return (Identity)m_sourceModel.getElementAt(selectedIndex);
    	return null;
    }
    
  
    /**
     * Initialize the components of the panel.
     */
    protected void initialize() {
        //
        // Instantiate the search panel.
        m_searchPanel = new SimplifiedIdentitySearchControlPanel( m_metaStore, m_reposid, m_identityCtx );
        m_searchPanel.addSearchListener( this );
        
        //
        // Instantiate the source model, renderer, and source list.
        m_sourceModel = new SortedIdentityListModel();
        m_sourceList  = new JList( m_sourceModel );
        IdentityListCellRenderer listRenderer = new IdentityListCellRenderer();
        m_sourceList.setCellRenderer( listRenderer );
            
        setPreferredSize( new Dimension(400, 350) );
    }

    /**
     * Layout the components on the panel.
     */
    protected void layoutWidgets() {
        setLayout( new BorderLayout() );
        this.add(  m_searchPanel, BorderLayout.NORTH);
        
        final JPanel listPanel = new JPanel(new BorderLayout());;
        final JLabel namesLabel;
        if(m_resource instanceof ApplicationAction)
        	namesLabel = new JLabel(bundle.getString("MdISecAdminPermissionsTab.NameLabel.AppAction.authtab.txt"));
        else
        	namesLabel = new JLabel(bundle.getString("MdISecAdminPermissionsTab.NameLabel.authtab.txt"));
        JScrollPane scrollPane = new JScrollPane(m_sourceList);
        listPanel.add(namesLabel, BorderLayout.NORTH);
        listPanel.add(scrollPane, BorderLayout.CENTER);
        this.add(listPanel, BorderLayout.CENTER);
    }

    /**
     * Exchange data between the user interface and the model by delegating
     * to the search panel when the panel is editable.
     * 
     * @return  The search panel's result when editable, otherwise true.
     * @param   bSaveToModel Passed to the search panel.
     * @throws MdException 
     * @throws RemoteException 
     */
    public boolean doDataExchange(final boolean bSaveToModel) throws MdException, RemoteException {
        // When not editable, the search panel is skipped and the exchange reports success.
        if( isEditable() ) {
            return m_searchPanel.doDataExchange( bSaveToModel );
        }
        return true;
    }

    /**
     * Set the panel as editable or not. Shows or hides the search controls
     * and enables or disables the result list.
     * 
     * @param editable Whether the panel is editable or not.
     */
    public void setEditable( boolean editable ) { 
        super.setEditable( editable );
        m_searchPanel.setVisible( editable );
        m_separator.setVisible( editable );
        m_sourceList.setEnabled(editable);
    }

    /**
     * The data is always valid.
     */
    public boolean validateData() { return true; }
    
    /**
     * Search results may arrive off the event dispatch thread. The list model is only touched
     * inside invokeLater, so it is not yet updated when processSearchResults returns.
     */
    private void updateWithEventDispatchThread(final SearchEvent evt) {
        final Runnable run = new Runnable() {
            public void run() {
                // Only event type 0 changes the list; any other type leaves it as it was.
                if( evt.getEventType() == 0 ) {
                    //
                    // Add each of the search results to the source model.
                    final Vector results = evt.getResults();
                    // Each result set replaces the previous one instead of accumulating.
                    m_sourceModel.removeAllElements();
                    for( int i=0; i<results.size(); i++ ) {
                    	// Hide all the role identity object from list
                        if (results.get(i) instanceof IdentityGroup) {
                        	IdentityGroup group = (IdentityGroup)results.get(i);
                        	try
                        	{
                        		// Groups of type "Role", in any case, are left out. A group whose
                        		// type cannot be read is also left out after the exception is
                        		// handled.
                        		if(group.getGroupType().equalsIgnoreCase("Role")){
                        			continue;
                        		}
                        	}catch(RemoteException e) {
                        		Workspace.handleRemoteException(e);
                        		continue;
                        	}
                        }
                        // Every non-group result must be an Identity, or this cast throws
                        // ClassCastException.
                        Identity metaobj = (Identity)results.get( i );
                        m_sourceModel.addElement( metaobj  );
                    }
                    // Sorting once after all additions, then selecting index 0, selects the first
                    // identity in sorted order. That selection notifies the listeners registered
                    // through addListSelectionListener.
                    m_sourceModel.sort();
                    if( m_sourceModel.getSize() > 0 ) {
                        m_sourceList.setSelectedIndex( 0 );
                    }
                }
            }
        };
        SwingUtilities.invokeLater( run );
    }

    /**
     * Process the search results which were available in the event.
     * @param evt The event containing the search results.
     */
    public void processSearchResults( final SearchEvent evt ) {
    	updateWithEventDispatchThread(evt);
    }

    /**
     * Add a list selection listener to the panel.
     * @param listner The listener to add.
     */
    public void addListSelectionListener( ListSelectionListener listner )  {
        // Listeners fire for programmatic selections as well as user clicks, including the ones
        // made after a search and in displayIdentity.
        m_sourceList.getSelectionModel().addListSelectionListener( listner );
    }
    
	public void displayIdentity(IdentityInfo identityInfo)
	{
		// The list is cleared before the lookup, so it stays empty if the lookup throws.
		m_sourceModel.clear();
		Workspace.getWorkspace().getCMRHandle();
		try {
			Identity slctIdentity =  MdISecAdminPermissionsTab.getIdentity(
			Workspace.getWorkspace().getCMRHandle(), identityInfo.getType(),
			identityInfo.getName());
			m_sourceModel.addElement(slctIdentity);
			// Unlike search results, this runs on the caller's thread.
			m_sourceList.setSelectedIndex(0);
		} catch (MdException e) {
			MessageUtil.displayMetadataExceptionMessage(e, "");
		} catch (RemoteException re) {
			Workspace.getDefaultLogger().error("", re);
		}
	}
}
