/*
 * Swing panel that lets a user find identities (groups, people or both) in metadata by name, by
 * login user ID, or by listing all of them, and hands the results to registered SearchListener
 * objects. Construction validates the identity context and default mode, builds widgets and
 * listeners in _initialize, lays them out in _layoutWidgets, then applies the default mode;
 * _initialize must run first because it decides whether the user-ID option exists. Radio buttons,
 * the parent-repository checkbox, the Enter key and the search button all lead to doFind, which
 * builds an XMLSelect query and option flags and runs doThreadedFind through an OpRequestUI. Mode
 * changes go through setSearchMode, whose ViewMode property event shows or hides the criteria
 * widgets.
 */
package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Helper;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.plugins.common.search.IdentitySearchCtrlPanel;
import com.ralnoro.plugins.common.search.SearchEvent;
import com.ralnoro.plugins.common.search.SearchListener;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

public class SimplifiedIdentitySearchControlPanel extends WAPanel  {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the console constructors; when non-null, doFind checks its connection and takes
	 * the repository ID from its default repository instead of _reposid.
	 */
	private ConsoleInterface _console = null;

    public static final String DEFAULT_VIEW_MODE_PROPERTY = "Usermgr.Default_Identity_SearchMode_Property";
    /**
     * Name of the bound property fired by setSearchMode; the listener registered in _initialize
     * uses the same literal "ViewMode", so the two must change together.
     */
    public final String VIEW_MODE_PROPERTY = "ViewMode";
    /**
     * Current search mode, one of the three *_MODE values; it starts at 0 (SEARCH_NAME_MODE)
     * before the constructor applies the default, so a default of name mode fires no property
     * change.
     */
    private int _mode;
    public static final int SEARCH_NAME_MODE = 0;
	public static final int SEARCH_ID_MODE = 1;
    public static final int VIEW_ALL_MODE  = 2;
    
    private int _defaultMode;
    
    /**
     * Identity context values accepted by setIdentityContext; doFind maps GROUP to IdentityGroup,
     * PERSON to Person and ALL to the generic Identity type.
     */
    public static final int ALL     = 2;
    public static final int GROUP   = 3;
    public static final int PERSON  = 4;

    private int      _identityCtx;

    private SearchAction _searchAction = null;
    
    /**
     * Labels for the match type combo; their index order must match MATCH_TYPE_CONTAINS and
     * MATCH_TYPE_EQUALS because _getMatchTypeOperator works from the selected index.
     */
    private String[] _matchTypes;
    private final int MATCH_TYPE_CONTAINS = 0;
    private final int MATCH_TYPE_EQUALS = 1;
    
	private JLabel _nameLabel;
    private WATextField _nameSearchField;
    private WAComboBox _nameMatchTypeCombo;
    
    private JButton _bttnExecSrch;
    private JButton _bttnAdvanced;

    private JRadioButton _bttnViewAll;
	private JRadioButton _bttnSrch;
	private JRadioButton _bttnSrchID;
    
    private JLabel _viewOptLabeltxt;
    private String _msgSearch;
    private String _msgViewAll;

	
    /**
     * When checked, doThreadedFind ignores the chosen repository and queries the first FOUNDATION
     * repository; toggling it reruns the search.
     */
    private JCheckBox _parentReposChk;
    
    private MdStore _store = null;
    private String _reposid = null;
    /**
     * Set in _initialize when the server reports an unrestricted or administrator user class; only
     * then is the user-ID radio button laid out.
     */
    protected boolean m_searchUserID;

    /**
     * Reused for every search: cleared at the start of doThreadedFind and passed as-is to
     * listeners, so a listener that keeps this reference sees it emptied by the next search.
     */
    private Vector _searchResults = new Vector();
    
    /**
     * Direct children that stay visible in view-all mode; every other child of this panel is
     * hidden or shown by _handleViewModePropertyChange.
     */
    private ArrayList _nonSrchSpecificComponents = new ArrayList(10);
    
    /**
     * Text fields emptied by clearSearchCriteria; only the name field is added.
     */
    private ArrayList _searchTextFields= new ArrayList(6);
    private boolean _bDebug = false;
    /**
     * Always non-empty, so doFind always appends it to the options string and ORs in the template
     * flag 4.
     */
    private String _strTemplate = "<TEMPLATES>" +
						    		"<IdentityGroup Id=\"\" Name=\"\" DisplayName=\"\" GroupType=\"\" Desc=\"\"/>" +
						    	    "<Person Id=\"\" Name=\"\" DisplayName=\"\" Desc=\"\" Title=\"\"/>" +
						    	  "</TEMPLATES>";
    
    /**
     * Most labels and messages come from the resource bundle of IdentitySearchCtrlPanel; only the
     * simplified-panel labels use this class's own bundle.
     */
    private static final WAdminResource bundle = new WAdminResource(IdentitySearchCtrlPanel.class);
    private static final WAdminResource simplifiedBundle = new WAdminResource(SimplifiedIdentitySearchControlPanel.class);
    
    private ISecurity_1_1 m_ISecurity;
    
    
    /**
     * Uses name search as the default mode.
     */
    public SimplifiedIdentitySearchControlPanel(MdStore store, String reposid, int identityContext) {
        this(store, reposid, identityContext, SEARCH_NAME_MODE);
    }
    
    
    

    /**
     * Order matters: context and mode are validated first, _initialize reads the default mode to
     * preselect a radio button, and setSearchMode runs last so its property event finds the
     * widgets already laid out. An invalid context or mode throws IllegalArgumentException before
     * any widget is built.
     */
    public SimplifiedIdentitySearchControlPanel(MdStore store, String reposid, int identityContext, int  defaultMode) {
        super();
        
        _store = store;
        _reposid = reposid;
        
        setIdentityContext(identityContext);
        setDefaultSearchMode(defaultMode);
        
        _initialize();
        _layoutWidgets();
        setSearchMode(defaultMode);
        
	}
    
    /**
     * Console variant with name search as default; _reposid stays null here, so doFind relies on
     * the console's default repository.
     */
    public SimplifiedIdentitySearchControlPanel(MdStore store, ConsoleInterface console, int identityContext) {
	this(store, console, identityContext, SEARCH_NAME_MODE);
    }
    
    /**
     * Same construction order as the repository-ID constructor, but keeps the console so doFind
     * can check the connection.
     */
    public SimplifiedIdentitySearchControlPanel(MdStore store, ConsoleInterface console, int identityContext, int  defaultMode) {
	super();
        
	_store = store;
	_console = console;
        
	setIdentityContext(identityContext);
	setDefaultSearchMode(defaultMode);
        
	_initialize();
	_layoutWidgets();
	setSearchMode(defaultMode);
        
    }
    

    
    /**
     * Builds widgets, listeners and the user-ID permission flag; must run before _layoutWidgets,
     * which reads m_searchUserID.
     */
    protected void _initialize() {
    	
        _matchTypes = new String[2];
        _matchTypes[0] = bundle.getString( "IdentitySearchCtrlPanel.MatchType.Contains.txt");
        _matchTypes[1] = bundle.getString( "IdentitySearchCtrlPanel.MatchType.Equals.txt");

        ButtonGroup bttnGroup = new ButtonGroup();

        _bttnViewAll = new JRadioButton("",false);
        MnemonicModel.setButtonTextAndMnemonic(_bttnViewAll, bundle.getString("Option.ViewAll.Label.txt") );
        _bttnViewAll.setOpaque(false);
        
        _bttnSrch = new JRadioButton("",false);
        MnemonicModel.setButtonTextAndMnemonic(_bttnSrch, simplifiedBundle.getString("SimplifiedIdentitySearchControlPanel.Search.Name.Label") );
        _bttnSrch.setOpaque(false);
        
        _bttnSrchID = new JRadioButton("", false);
        MnemonicModel.setButtonTextAndMnemonic(_bttnSrchID, simplifiedBundle.getString("SimplifiedIdentitySearchControlPanel.Search.UserID.Label") );
        _bttnSrchID.setOpaque(false);
        
        // The default button is selected before any item listener is attached, so construction
        // triggers neither a search nor a mode change here.
        if (getDefaultMode() == SEARCH_NAME_MODE) {
        	_bttnSrch.setSelected(true);
        } else if (getDefaultMode() == SEARCH_ID_MODE) {
        	_bttnSrchID.setSelected(true);
        }
        else {
        	_bttnViewAll.setSelected(true);
        }
        
        _msgSearch = bundle.getString( "IdentitySearchCtrlPanel.ViewOptions.Default.Search.Desc.txt");
        _msgViewAll= bundle.getString( "IdentithSearchCtrlPanel.ViewOptions.Default.ViewAll.Desc.txt");        
        
        // The group makes the three mode buttons mutually exclusive, so selecting one fires a
        // DESELECTED event on the previous one, which ModeItemListener ignores.
        bttnGroup.add(_bttnViewAll);
    	bttnGroup.add(_bttnSrch);
    	bttnGroup.add(_bttnSrchID);
        ModeItemListener modeItemListener = new ModeItemListener();
        _bttnViewAll.addItemListener(modeItemListener);
        _bttnSrch.addItemListener(modeItemListener);
        _bttnSrchID.addItemListener(modeItemListener);

        _nameLabel = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(_nameLabel,bundle.getString("Identity.Criteria.Name.txt") );

        _nameSearchField = new WATextField(22);
        _searchTextFields.add(_nameSearchField);

        _nameMatchTypeCombo = new WAComboBox(_matchTypes);
        // The label points at the match type combo, so its mnemonic moves focus there rather than
        // to the text field.
        _nameLabel.setLabelFor(_nameMatchTypeCombo);
       
        _bttnAdvanced = new JButton();
        MnemonicModel.setButtonTextAndMnemonic( _bttnAdvanced, bundle.getString("m_bttnAdvanced.Label.txt") );
        
        _bttnExecSrch = new JButton();
        MnemonicModel.setButtonTextAndMnemonic(_bttnExecSrch,bundle.getString("m_bttnExecSrch.Label.txt"));
        _bttnExecSrch.setToolTipText(bundle.getString("m_bttnExecSrch.tooltip"));
        // Kept in a field because the checkbox and mode listeners call its actionPerformed
        // directly with a null event.
        _searchAction = new SearchAction();
        _bttnExecSrch.addActionListener(_searchAction);
        
        ChkBoxFilterListener cbfl = new ChkBoxFilterListener();
        _parentReposChk = new JCheckBox("",true);
        MnemonicModel.setButtonTextAndMnemonic(_parentReposChk, bundle.getString("Option.ParentRepos.Label.txt"));
        _parentReposChk.addItemListener(cbfl);
        
        PropertyChangeDelegate pcd = new PropertyChangeDelegate();
        addPropertyChangeListener("ViewMode", pcd);
        KeyListener listener = new SearchKeyListener();
        _nameSearchField.addKeyListener(listener);

        // Done before the permission check because that loop returns from this method as soon as a
        // match is found.
        _updateTabOrder();
     
		
        // Searching by user ID is only offered to unrestricted users and administrators
        IOMI iOmi = Workspace.getWorkspace().getCMRHandle();
        VariableArray2dOfStringHolder returnInfo = new VariableArray2dOfStringHolder();
        // With no handle, or if GetInfo throws, m_searchUserID stays false and the user-ID option
        // is not offered.
        if ( iOmi != null ) {
	        try {
		          m_ISecurity = ISecurity_1_1Helper.narrow(iOmi);
		          String[][] parms = new String[0][]; 
		          m_ISecurity.GetInfo("GetIdentityInfo", "", parms, returnInfo);
		          // Each returned row is read as a name in column 0 and a value in column 1; only
		          // a row named UserClass (any case) whose value contains Unrestricted or
		          // Administrator enables user-ID search, and the first such row ends the method.
		          for ( int i = 0; i< returnInfo.value.length; i++) {
		          	String id = returnInfo.value[i][0].trim();
					if ( id.equalsIgnoreCase("UserClass") ) {
					    String userClass = returnInfo.value[i][1].trim();
					    if ( userClass.indexOf("Unrestricted") != -1 || 
							 userClass.indexOf("Administrator") != -1 ) {
					    	m_searchUserID = true;
					    	return;
					    }
					}
		          }
	        }
	        catch ( Exception e ) {
	        }
        }
        
	}
    
    /**
     * Reruns the search whenever the parent-repository checkbox is toggled either way; in name or
     * ID mode with empty text, doFind returns without searching.
     */
    protected class ChkBoxFilterListener implements ItemListener  {

    	
		public void itemStateChanged(ItemEvent e) {
			
			if ( e.getItemSelectable() == _parentReposChk ) {
				_searchAction.actionPerformed(null);
				return;
			}
			
		}
    	
    }
    
    /**
     * Lays out a five-column grid: the mode bar and checkbox on top, then label, match combo, text
     * field and search button on one row, then a filler.
     */
    protected void _layoutWidgets() {

    	GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        // Starts at -1 so the first ++row places the top panel in row 0.
        int row = -1;

        Insets topBttmInsets   = new Insets(0,0,7,0);
        Insets labelInsets     = new Insets(5,2,0,0);
        Insets fieldInsets     = new Insets(5,0,0,10);
        Insets rbInsets = new Insets(0,0,0,0);


        JPanel topPanel = new JPanel(new BorderLayout());

        JPanel slctViewTypePanel = new JPanel(new GridBagLayout());
    	slctViewTypePanel.setOpaque(false);
    
        slctViewTypePanel.setBorder(BorderFactory.createEtchedBorder());
        slctViewTypePanel.add(_bttnSrch,new GridBagConstraints(3,0,1,1,.1,.5,GridBagConstraints.CENTER, GridBagConstraints.NONE,rbInsets, 0,0));
        
        // Without the permission flag, column 4 stays empty and the user cannot reach
        // SEARCH_ID_MODE through the buttons.
        if (m_searchUserID) {
        	slctViewTypePanel.add(_bttnSrchID,new GridBagConstraints(4,0,1,1,.1,.5,GridBagConstraints.CENTER, GridBagConstraints.NONE,rbInsets, 0,0));
        }
        
        slctViewTypePanel.add(_bttnViewAll,new GridBagConstraints(5,0,1,1,.1,.5,GridBagConstraints.CENTER, GridBagConstraints.NONE,rbInsets, 0,0));
        topPanel.add(slctViewTypePanel,BorderLayout.NORTH);
        
        JPanel chkboxPanel = new JPanel(new GridBagLayout());
        chkboxPanel.add(_parentReposChk,new GridBagConstraints(4,1,1,1,.1,.0,GridBagConstraints.EAST, GridBagConstraints.NONE,labelInsets, 0,0));
        topPanel.add(chkboxPanel,BorderLayout.SOUTH);
        
        add(topPanel,new GridBagConstraints(0,++row,5,1,1.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,topBttmInsets, 0,0));
        // Registering the top panel keeps the mode buttons and checkbox visible in view-all mode.
        _nonSrchSpecificComponents.add(topPanel);
        
        _nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        add(_nameLabel,new GridBagConstraints(0,++row,1,1,0.2,0.0,GridBagConstraints.EAST, GridBagConstraints.BOTH,labelInsets, 0,0));
        add(_nameMatchTypeCombo,new GridBagConstraints(1,row,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL,fieldInsets, 0,0));
        add(_nameSearchField,new GridBagConstraints(2,row,1,1,1.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,fieldInsets, 0,0));
        
        JPanel bttnPanel = new JPanel(new GridBagLayout());
        bttnPanel.setOpaque(false);
        bttnPanel.add(_bttnExecSrch,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(2, 0, 0, 0), 0, 0));
        add(bttnPanel,new GridBagConstraints(4,row,1,3,0.0,1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0,5,0,0), 0,0));
        
        // Filler in the next free row with both weights 1, so extra space goes here and the
        // widgets above stay at the top.
        Component junk = Box.createRigidArea(new Dimension(10,10));
        add(junk,new GridBagConstraints(0,GridBagConstraints.RELATIVE,5,1,1.0,1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,new Insets(0,0,0,0), 0,0));
        
    }
    
    
	/**
	 * Only the load direction does anything: loading in view-all mode runs a search, while loading
	 * in a search mode clears the typed criteria; saving leaves the model untouched. Always
	 * returns true.
	 */
	public  boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException {
        boolean retval = true;
        
        if (bSaveToModel) {
        
        }
        else {
        	if (getSearchMode() == VIEW_ALL_MODE) {
        		doFind();
        	}
        	else {
        		clearSearchCriteria();
        	}
        }

        return retval;
    }

    /**
     * Returns name mode without consulting any stored property.
     */
    protected int getDefaultViewModeProperty() {
        return SimplifiedIdentitySearchControlPanel.SEARCH_NAME_MODE;
    }
    
    /**
     * Empties every registered search text field and removes any icon from the advanced button;
     * match type and mode are left as they are.
     */
    public synchronized void clearSearchCriteria() {
        Iterator searchCriteria = _searchTextFields.iterator();
        _bttnAdvanced.setIcon(null);
        JTextComponent comp;
        while (searchCriteria.hasNext()) {
            comp = (JTextComponent) searchCriteria.next();
            comp.setText("");
        }
    }

    public synchronized void setViewAllMsg(String msg) {
        _msgSearch = msg;
        if (getSearchMode() == VIEW_ALL_MODE && _viewOptLabeltxt != null)
            _viewOptLabeltxt.setText(_msgSearch);
    }

    public void setSearchMsg(String msg) {
        _msgViewAll = msg;
        if ((getSearchMode() == SEARCH_NAME_MODE || getSearchMode() == SEARCH_ID_MODE) && _viewOptLabeltxt != null)
            _viewOptLabeltxt.setText(_msgViewAll);
    }

    /**
     * Accepts only the three mode constants; anything else throws and leaves the stored default
     * unchanged.
     */
    public synchronized void setDefaultSearchMode(int mode) throws IllegalArgumentException {
        if (mode != SEARCH_NAME_MODE && mode != VIEW_ALL_MODE && mode != SEARCH_ID_MODE) { 
            throw new IllegalArgumentException("IdentitySearchCtrlPanel::setMode() -- Illegal Search Mode");
        }
        _defaultMode = mode;
    }
    
    /**
     * Sets the mode, syncs the three radio buttons and fires ViewMode with the old and new values,
     * which makes _handleViewModePropertyChange show or hide the criteria widgets. Setting the
     * current mode again returns at once with no event; a value outside the three modes throws
     * IllegalArgumentException.
     */
    public synchronized void setSearchMode(int mode) throws IllegalArgumentException {

        int oldMode = _mode;
        if (oldMode == mode){
            return;
        }
        _mode = mode;

        switch (mode) {

            case SEARCH_NAME_MODE:
            case SEARCH_ID_MODE:
            case VIEW_ALL_MODE:

                // Selecting a button here fires ModeItemListener, but _mode is already updated, so
                // the listener's own setSearchMode call returns early and the view-all branch does
                // not start a second search.
                _bttnSrch.setSelected(mode == SEARCH_NAME_MODE);
                _bttnSrchID.setSelected(mode == SEARCH_ID_MODE);
                _bttnViewAll.setSelected(mode == VIEW_ALL_MODE);
                firePropertyChange(VIEW_MODE_PROPERTY,oldMode,mode);
                break;
            default : throw new IllegalArgumentException("IdentitySearchCtrlPanel::setMode() -- Illegal Search Mode");
        }

    }

    public synchronized int getDefaultMode() {
        return _defaultMode;
    }
    
    public synchronized int getSearchMode() {
        return _mode;
    }
    
    /**
     * Only ALL, PERSON or GROUP are accepted; any other value throws before the field changes.
     */
    protected void setIdentityContext(int idCtx) throws IllegalArgumentException {

        if (idCtx != ALL && idCtx != PERSON && idCtx != GROUP) {
            throw new IllegalArgumentException("IdentitySearchCtrlPanel::setIdentityContext() -- Illegal Context Value");
        }
        _identityCtx = idCtx;
    }

    public int getIdentityContext() {
        return _identityCtx;
    }

    /**
     * Builds the query on the calling thread, then runs doThreadedFind through an OpRequestUI with
     * a SearchPerformer holding the built values.
     */
    public void doFind() {
		
    	// Without a console the connection is not checked; a disconnected console gets event type
    	// 3 with an error message and no search.
    	if ( ( _console != null ) && ( !_console.isConnected() ) ) {
    			fireSearchEvt(3, bundle.getString("Msg.Error.NoServerConnection.txt"), null);
    			return;
    	}
    	
        String baseMetaType = null;

        switch (_identityCtx) {
            case GROUP:
                baseMetaType = "IdentityGroup";
                break;
            case PERSON:
                baseMetaType = "Person";
                break;
            default:
                baseMetaType = "Identity";
        }

        String strSelect = "";
        
		// In view-all mode strSelect stays empty, so no select is added and every identity of the
		// base type is requested; in a search mode, empty text yields null and the method returns
		// without firing any event.
		if ( (getSearchMode() == SEARCH_NAME_MODE) || (getSearchMode() == SEARCH_ID_MODE) ) {
		    strSelect = _getXMLSelect(baseMetaType);
		    if (strSelect == null) {
		        return;
		    }
		}
        
		if ( _bDebug ) {
			System.out.println("\n\nXMLSelect: " + strSelect + "\n\n");
		}
       
        String strOptions = "";
        	
		// Metadata request flags: templates, XML select and further options are OR'ed in below
		int flags = 256;
		
		// Worked flags: the template is always present, so view-all mode sends 256|4|0x10 = 276,
		// and a search with select text sends 276|0x80 = 404.
		if ( ( _strTemplate != null ) && ( _strTemplate.length() > 0) ) {
			strOptions = strOptions + _strTemplate;
			flags |= 4;
		}
		if ( ( strSelect != null ) && ( strSelect.length() > 0 ) ) {
			strOptions = strOptions + strSelect;
			flags |= 0x80;
		}

		flags |= 0x10; 
		String reposid;
		// The console's default repository wins; on RemoteException, Workspace handles the error
		// and the constructor's _reposid is used instead.
		if (_console!=null){
			try {
				reposid = _console.getDefaultRepository().getFQID();
			} catch (RemoteException e) {
				Workspace.handleRemoteException(e);
				reposid = _reposid;
			} 
		}else{
			reposid = _reposid;
		}
        OpRequestUI findReq = new OpRequestUI(this,bundle.getString("ProgressDialog.Label.Status.txt"),bundle.getString("ProgessDialog.Title.txt"));
        findReq.setDelayBeforeProgressCancelDialog(500);
        // Values are captured now, so edits to the fields while the request runs do not change
        // this search.
        Runnable searchPerformer = new SearchPerformer(baseMetaType, strSelect, reposid, strOptions, flags);
        findReq.execute(searchPerformer);

    }

        
    /**
     * Runs the metadata query, fills _searchResults and reports it to listeners, showing a wait
     * cursor on both the workspace and this panel meanwhile.
     */
    public void doThreadedFind(String baseMetaType, String strSelect, String reposid, String strOptions, int flags ) {

		Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

		Workspace.getWorkspace().setCursor(waitCursor);
		setCursor(waitCursor);

		_searchResults.clear();
       
        try {
        	// With the checkbox selected, only the first repository whose type equals FOUNDATION
        	// (ignoring case) is queried, with 0x2000 and 0x4000 added to the flags, and the
        	// reposid argument is ignored; if none matches or getRepositories fails, nothing is
        	// queried and the results stay empty.
        	if ( _parentReposChk.isSelected() ) {

		    	Repository allRepositoriesArray[] = getRepositories();
		    	for (int i = 0; i < allRepositoriesArray.length; i++) {
					if ( allRepositoriesArray[i].getType().equalsIgnoreCase("FOUNDATION") ) {
					    List metaList = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(_store, allRepositoriesArray[i].getFQID(), baseMetaType, flags | 0x2000 | 0x4000, strOptions);
					    _searchResults.addAll(metaList);
					    break;
					}	
		    	}
        	} else {
           	 	List metaList = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(_store, reposid, baseMetaType, flags, strOptions);
           	 	_searchResults.addAll(metaList);
            }
        	
            
        } catch (MdException e) {
            // Errors are reported but not rethrown; the success event below is still fired with
            // whatever results were collected, possibly none.
            MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
        } catch ( RemoteException re ) {
		 	 Workspace.getDefaultLogger().error("", re);
        }
        
        // Event type 0 carries the shared results vector; listeners run on the thread executing
        // this method, before the cursors are restored.
        fireSearchEvt(0, bundle.getString("Msg.Search.Success.txt"), _searchResults);
        setCursor(defaultCursor);
        Workspace.getWorkspace().setCursor(defaultCursor);
	}        
     
    protected String _getXMLSelect(String baseMetaType) {

	String searchTxt;

        StringBuffer strSelect = new StringBuffer("<XMLSelect search=\"" );

        if (baseMetaType.compareTo("Identity") ==0 ) {
            strSelect.append("*");
        }
        else {
            strSelect.append(baseMetaType);
        }
        
            searchTxt = _nameSearchField.getText();
            if (searchTxt != null && searchTxt.length() > 0) {
                // The quote is chosen from the raw text: text with an apostrophe is delimited by
                // &quot; so the apostrophe needs no escaping; for example a'b with Equals in ID
                // mode gives *[Logins/Login[@UserID = &quot;a'b&quot;]].
                String q = (searchTxt.indexOf('\'') != -1) ? "&quot;" : "'";
                searchTxt = _escapeXmlAttribute(searchTxt);
                String strMtchType = _getMatchTypeOperator(_nameMatchTypeCombo.getSelectedIndex());
                // The predicate follows the selected radio button, which setSearchMode keeps in
                // step with _mode; if neither is selected, only the bare type is emitted.
                if (_bttnSrch.isSelected()){
                	strSelect.append("[@Name " + strMtchType + " " + q + searchTxt + q +
                                 " or @DisplayName " + strMtchType + " " + q + searchTxt + q + "]");
                }else if (_bttnSrchID.isSelected()){
                	strSelect.append("[");
                	strSelect.append("Logins/Login[@UserID " + strMtchType + " " + q + searchTxt + q + "]");
                	strSelect.append("]");
                }

             } else {
                return null;
             }
        strSelect.append("\"/>");
        return strSelect.toString();
    }

    // The search text is placed inside an XML attribute value
    private static String _escapeXmlAttribute(String txt) {
        // The ampersand is replaced first, so entities produced by the later replacements are not
        // escaped again. For example, "<" becomes "&lt;", not "&amp;lt;".
        return txt.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Maps the combo index to the query operator; any index other than 0 or 1 yields an empty
     * operator.
     */
    protected String _getMatchTypeOperator(int nMatchTypeCode) {
        switch (nMatchTypeCode) {
            case MATCH_TYPE_CONTAINS:
                return "CONTAINS";
            case MATCH_TYPE_EQUALS:
                return "=";
            default:
                    return "";
        }
    }

    /**
     * Search modes make every child not in _nonSrchSpecificComponents visible, and view-all hides
     * them, leaving only the top panel. The new value arrives boxed as an Integer because
     * setSearchMode fires the int form of firePropertyChange.
     */
    private void _handleViewModePropertyChange(PropertyChangeEvent e) {

    	int newMode = ((Integer)e.getNewValue()).intValue();
    	if ( newMode == SimplifiedIdentitySearchControlPanel.SEARCH_NAME_MODE || newMode == SimplifiedIdentitySearchControlPanel.SEARCH_ID_MODE) {
    		Component origComps[] = getComponents();
    		
    		for ( int j = 0; j < origComps.length; j++ ) {
    			if ( !_nonSrchSpecificComponents.contains(origComps[j]) ) {
    				origComps[j].setVisible(true);
    			}
    		}
    	}
    	else if (newMode == SimplifiedIdentitySearchControlPanel.VIEW_ALL_MODE ) {
    		Component origComps[] = getComponents();
    		for ( int j = 0; j < origComps.length; j++ ) {
    			if ( !_nonSrchSpecificComponents.contains(origComps[j]) ) {
    				origComps[j].setVisible(false);
    			}
    		}
    	}
    }
     
    /**
     * Tab from the name field goes straight to the search button.
     */
    protected void _updateTabOrder() {
        _nameSearchField.setNextFocusableComponent(_bttnExecSrch);
    }
   
    /**
     * Listeners are kept in the inherited listenerList under the SearchListener key.
     */
    public synchronized void addSearchListener(SearchListener l) {
        listenerList.add(SearchListener.class,l);
    }

    public synchronized void removeSearchListener(SearchListener l) {
        listenerList.remove(SearchListener.class,l);
    }

    /**
     * The list holds class/listener pairs, so the loop steps by two from the end and calls the
     * most recently added listener first; entries for other listener types are skipped.
     */
    public synchronized void fireSearchEvt(int eventType, String explanation, Vector results) {

        SearchEvent event = new SearchEvent(this,eventType,explanation,results);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2 ;i>=0;i-=2) {
            if (listeners[i] == SearchListener.class) {
                ((SearchListener)listeners[i+1]).processSearchResults(event);
            }
   
        }

    }


    /**
     * Ignores its event, which lets listeners call it with null to start doFind.
     */
    protected class SearchAction extends AbstractAction{

		private static final long serialVersionUID = 1L;

		public SearchAction() {
        }

        public void actionPerformed(ActionEvent evt)
        {
            doFind();
        }
    }
    
    protected class SetAdvancedOptsAction extends AbstractAction{


		private static final long serialVersionUID = 1L;

		public SetAdvancedOptsAction(){

        }

        public void actionPerformed(ActionEvent evt)
        {
        }
    }
    
    /**
     * Translates button selection into mode changes and ignores DESELECTED events. Choosing
     * view-all also starts a search at once, while the search modes only switch the label text
     * between name and user ID and wait for the user.
     */
    protected class ModeItemListener implements ItemListener {

        public ModeItemListener() {

        }

        public void itemStateChanged(ItemEvent e) {

            if ( e.getItemSelectable() == _bttnViewAll) {
                // The mode check stops a second search when setSearchMode itself selected this
                // button.
                if (e.getStateChange() == ItemEvent.SELECTED && getSearchMode() != VIEW_ALL_MODE) {
                	setSearchMode(VIEW_ALL_MODE);
                	_searchAction.actionPerformed(null);
                }
            }
            else if ( e.getItemSelectable() == _bttnSrch) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setSearchMode(SEARCH_NAME_MODE);
                    MnemonicModel.setLabelTextAndMnemonic(_nameLabel,bundle.getString( "Identity.Criteria.Name.txt") );
                }
            }
            else if ( e.getItemSelectable() == _bttnSrchID) {
            	if (e.getStateChange() == ItemEvent.SELECTED) {
            		setSearchMode(SEARCH_ID_MODE);
            		MnemonicModel.setLabelTextAndMnemonic(_nameLabel,simplifiedBundle.getString("SimplifiedIdentitySearchControlPanel.Search.Identity.Criteria.ID.txt") );
            	}
            }
        }
    }
    
    /**
     * Forwards only ViewMode events to _handleViewModePropertyChange.
     */
    private class PropertyChangeDelegate implements PropertyChangeListener {


        public  PropertyChangeDelegate () {

        }

        public void propertyChange(PropertyChangeEvent e) {

            if ( e.getPropertyName().equals(VIEW_MODE_PROPERTY) ) {
                _handleViewModePropertyChange(e);
            }

        }
    }
    
    /**
     * Runnable handed to OpRequestUI; it carries the query values built by doFind into
     * doThreadedFind.
     */
    private class SearchPerformer implements Runnable {

        private String _baseMetaType = null;
        private String _select = null;
        private String _reposid = null;
        private String   _options = null;
        private int _flags = -1;

        public SearchPerformer(String baseMetaType, String xmlSelect, String reposid, String strOptions, int flags) {
        	    _baseMetaType = baseMetaType;
                _select = xmlSelect;
                _reposid = reposid;
                _options  = strOptions;
                _flags = flags;
        }

        public void run() {
            doThreadedFind( _baseMetaType, _select, _reposid, _options, _flags);
        }
    }

    /**
     * Enter in the name field clicks the search button only in a search mode, and consumes the key
     * so it is not handled again.
     */
    protected class SearchKeyListener extends KeyAdapter {
        
        public SearchKeyListener() {
            super();
        }
        
        public void keyPressed(KeyEvent e) {

            switch (e.getKeyCode()) {

                case KeyEvent.VK_ENTER:
                    if (_bttnSrch.isSelected() || _bttnSrchID.isSelected()) {
                        _bttnExecSrch.doClick();
                        e.consume();
                    }
                    break;
            }
        }
    }
   
    /**
     * On any exception the message is shown and an empty array is returned, so callers loop over
     * nothing instead of failing.
     */
    public static Repository[] getRepositories() {
        try {
            return Repository.getRepositories(Workspace.getWorkspace().getCMRHandle());
        } catch (Exception e) {
            MessageUtil.displayMessage(e.getMessage());
            return new Repository[0];
        }
    }
    
}
