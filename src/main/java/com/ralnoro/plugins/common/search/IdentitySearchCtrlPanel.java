package com.ralnoro.plugins.common.search;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;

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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * A control panel which allows users to enter search criteria for Identity objects on a specified repository.
 * <P>
 * Visual Cues: This panel displays two Radio buttons: the first allows the user to display all defined Identity objects
 * (subject to any repository or user/group scoping restrictions which are in place), and the second allows the user to
 * enter search criteria which will be used when the user clicks on the search button. Users can switch between those
 * two modes as often as they choose.
 */
public class IdentitySearchCtrlPanel extends WAPanel {

	private static final long serialVersionUID = -9001717149512903012L;

	/**
	 * The console interface object
	 */
	private ConsoleInterface _console = null;

	/**
	 * App defaults property holding the default search mode.
	 */
	public static final String DEFAULT_VIEW_MODE_PROPERTY = "Usermgr.Default_Identity_SearchMode_Property";

	/**
	 * Used to fire Property Change events when the Radio Button panel changes value
	 */
	public final String VIEW_MODE_PROPERTY = "ViewMode";

	/**
	 * Used to keep track of the current search mode.
	 */
	private int _mode;

	/**
	 * Set this panel to "search" mode.
	 */
	public static final int SEARCH_MODE = 0;

	/**
	 * Set this panel to "view all" mode.
	 */
	public static final int VIEW_ALL_MODE = 1;

	/**
	 * Used to keep track of the default search mode.
	 */
	private int _defaultMode;

	/**
	 * Default Identity Context: search for both Users and Groups.
	 */
	public static final int ALL = 2;

	/**
	 * Identity Context: search for Groups only.
	 */
	public static final int GROUP = 3;

	/**
	 * Identity Context: search for Users only.
	 */
	public static final int PERSON = 4;

	/**
	 * Defines the current Identity context.
	 */
	private int _identityCtx;

	/**
	 * Performs search actions.
	 */
	private SearchAction _searchAction;

	/**
	 * Determines whether we should allow scoping using Users and Groups.
	 */
	public static final String USER_GROUP_SCOPING_PROPERTY = "allowUserGroupScoping";

	/**
	 * Should the Groups scoping checkbox be displayed on this panel?
	 */
	private boolean _bAllowUsrGroupScoping;

	/**
	 * Determines whether we should allow scoping using Repositories.
	 */
	public static final String REPOS_SCOPING_PROPERTY = "allowRepositoryScoping";

	/**
	 * If true, the enabled/disabled state of repos scoping will be propagated to the outside world via property change
	 * events. Users of this class should listen to that event and act accordingly.
	 */
	private boolean _bAllowReposScoping;

	/**
	 * The list of possible matching options for any given text field in this panel: "Contains" and "Equals".
	 */
	private String[] _matchTypes;

	/**
	 * Code for "contains" matching type
	 */
	private final int MATCH_TYPE_CONTAINS = 0;

	/**
	 * Code for "equals" matching type
	 */
	private final int MATCH_TYPE_EQUALS = 1;

	private JLabel _nameLabel;

	private JLabel _descLabel;

	private JLabel _titleLabel;

	private WATextField _nameSearchField;

	private WATextField _descSearchField;

	private WATextField _titleSearchField;

	private WAComboBox _nameMatchTypeCombo;

	private WAComboBox _descMatchTypeCombo;

	private WAComboBox _titleMatchTypeCombo;

	private JButton _bttnExecSrch;

	private JButton _bttnAdvanced;

	private JCheckBox _parentReposChk;

	private JCheckBox _rtrvGrpsChk;

	private JCheckBox _rtrvRolesChk;

	private JCheckBox _rtrvUsrsChk;

	private JCheckBox _matchCaseChk;

	private JRadioButton _bttnViewAll;

	private JRadioButton _bttnSrch;

	/**
	 * Label showing the message for the current view mode.
	 */
	private JLabel _viewOptLabeltxt;

	/**
	 * Gets displayed underneath the Radio buttons when the "Search Specified" button is selected.
	 */
	private String _msgSearch;

	/**
	 * Gets displayed underneath the Radio buttons when the "View All" button is selected.
	 */
	private String _msgViewAll;

	/**
	 * The panel containing the advanced search controls.
	 */
	private JPanel _advSrchCtrlPanel;

	/**
	 * The label for the search email editbox
	 */
	private JLabel _emailLabel;
	/**
	 * The search email editbox.
	 */
	private WATextField _emailSearchField;

	/**
	 * The match type(contains/equals) dropdown menu for the email box
	 */
	private WAComboBox _emailMatchTypeCombo;

	/**
	 * The label for the user id editbox.
	 */
	private JLabel _useridLabel;

	/**
	 * The search userid edit box.
	 */
	private WATextField _useridSearchField;

	/**
	 * The match type(contains/equals) dropdown menu for the userid box.
	 */
	private WAComboBox _useridMatchTypeCombo;

	/**
	 * The label for the domain edit box.
	 */
	private JLabel _authDomainLabel;

	/**
	 * The search domain edit box.
	 */
	private WATextField _authDomainSearchField;

	/**
	 * The match type (contains/equals) for the domain box.
	 */
	private WAComboBox _authDomainMatchTypeCombo;

	/**
	 * The label for the phone number box.
	 */
	private JLabel _phoneLabel;

	/**
	 * The editbox for the phone number.
	 */
	private WATextField _phoneSearchField;

	/**
	 * The drop down option to specify the match type for the phone box.
	 */
	private WAComboBox _phoneMatchTypeCombo;

	/**
	 * The metadata store searched.
	 */
	private MdStore _store = null;

	/**
	 * The repository searched when no console is available.
	 */
	private String _reposid = null;

	/**
	 * The results of the last search.
	 */
	private Vector _searchResults = new Vector();

	/**
	 * Components which are enabled only when users can be searched.
	 */
	private ArrayList _personSpecificComponents = new ArrayList(3);

	/**
	 * Components which should be visible regardless of the button setting
	 */
	private ArrayList _nonSrchSpecificComponents = new ArrayList(10);

	/**
	 * List of all search text fields for this panel.
	 */
	private ArrayList _searchTextFields = new ArrayList(6);

	/**
	 * Used to enable debug messages for this class.
	 */
	private boolean _bDebug = false;

	/**
	 * Display the show Roles checkbox.
	 */
	protected boolean m_bShowRolesCheckBox = true;

	/**
	 * Display the show Users checkbox.
	 */
	protected boolean m_bShowUsersCheckBox = true;

	/**
	 * Templates for the attributes retrieved for each found object.
	 */
	private String _strTemplate = "<TEMPLATES><IdentityGroup Id=\"\" Name=\"\" DisplayName=\"\" GroupType=\"\" Desc=\"\"/><Person Id=\"\" Name=\"\" DisplayName=\"\" Desc=\"\" Title=\"\"/></TEMPLATES>";

	/**
	 * The resource bundle used by this panel
	 */
	private static final WAdminResource bundle = new WAdminResource(IdentitySearchCtrlPanel.class);

	/**
	 * Constructor.
	 * 
	 * @param store
	 *            The store
	 * @param reposid
	 *            The reposid
	 * @param identityContext
	 *            the context (user, group, or all)
	 */
	public IdentitySearchCtrlPanel(MdStore store, String reposid, int identityContext) {
		super();

		_store = store;
		_reposid = reposid;
		// The identity context is set first, because _initialize and _layoutWidgets read it to
		// disable or omit the title row.
		setIdentityContext(identityContext);

		// The default mode must be set before _initialize, which selects the matching radio
		// button. A stored value other than 0 or 1 makes setDefaultSearchMode throw, and
		// construction fails.
		setDefaultSearchMode(getDefaultViewModeProperty());

		_initialize();
		_layoutWidgets();
		// Called last because it selects radio buttons and fires the view-mode event, and both
		// need the widgets and listeners built in _initialize.
		setSearchMode(getDefaultMode());
	}

	/**
	 * Constructor.
	 * 
	 * @param store
	 *            The store
	 * @param reposid
	 *            The reposid
	 * @param identityContext
	 *            the context (user, group, or all)
	 * @param defaultMode
	 *            what will this panel's default search mode? See {@link #SEARCH_MODE} and {@link #VIEW_ALL_MODE} for
	 *            details.
	 */
	public IdentitySearchCtrlPanel(MdStore store, String reposid, int identityContext, int defaultMode) {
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
	 * Constructor.
	 * 
	 * @param store
	 *            The store
	 * @param console
	 *            The console
	 * @param identityContext
	 *            the context (user, group, or all)
	 */
	public IdentitySearchCtrlPanel(MdStore store, ConsoleInterface console, int identityContext) {
		super();

		_store = store;
		_console = console;
		setIdentityContext(identityContext);

		setDefaultSearchMode(getDefaultViewModeProperty());

		_initialize();
		_layoutWidgets();
		setSearchMode(getDefaultMode());
	}

	/**
	 * Constructor.
	 * 
	 * @param store
	 *            The store
	 * @param console
	 *            The console
	 * @param identityContext
	 *            the context (user, group, or all)
	 * @param defaultMode
	 *            what will this panel's default search mode? See {@link #SEARCH_MODE} and {@link #VIEW_ALL_MODE} for
	 *            details.
	 */
	public IdentitySearchCtrlPanel(MdStore store, ConsoleInterface console, int identityContext, int defaultMode) {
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
	 * Initializes all member objects of this class.
	 * 
	 */
	protected void _initialize() {

		// The index order must match MATCH_TYPE_CONTAINS (0) and MATCH_TYPE_EQUALS (1). The
		// combo's selected index is passed straight to _getMatchTypeOperator.
		_matchTypes = new String[2];

		_matchTypes[0] = bundle.getString("IdentitySearchCtrlPanel.MatchType.Contains.txt"); // index
																							// '0'
		_matchTypes[1] = bundle.getString("IdentitySearchCtrlPanel.MatchType.Equals.txt"); // index
																							// '1'

		// first, create and initialize our radio button group. 2 buttons,
		// exactly 1 of
		// which can be selected at any one time. The default mode is selected.
		ButtonGroup bttnGroup = new ButtonGroup();
		_bttnViewAll = new JRadioButton("", false);
		MnemonicModel.setButtonTextAndMnemonic(_bttnViewAll, bundle.getString("Option.ViewAll.Label.txt"));
		_bttnViewAll.setOpaque(false);
		_bttnSrch = new JRadioButton("", false);
		MnemonicModel.setButtonTextAndMnemonic(_bttnSrch, bundle.getString("Option.Search.Label.txt"));
		_bttnSrch.setOpaque(false);
		if ( getDefaultMode() == SEARCH_MODE) {
			_bttnSrch.setSelected(true);
		}
		else {
			_bttnViewAll.setSelected(true);
		}

		_msgSearch = bundle.getString("IdentitySearchCtrlPanel.ViewOptions.Default.Search.Desc.txt");
		_msgViewAll = bundle.getString("IdentithSearchCtrlPanel.ViewOptions.Default.ViewAll.Desc.txt");

		bttnGroup.add(_bttnViewAll);
		bttnGroup.add(_bttnSrch);

		// attach our listener to the buttons. This will fire property change
		// events which
		// are handled internally.
		ModeItemListener modeItemListener = new ModeItemListener();
		// The listener is attached after the default button is selected, so building the panel
		// does not trigger a mode change or a search.
		_bttnViewAll.addItemListener(modeItemListener);
		_bttnSrch.addItemListener(modeItemListener);

		// create the Labels and TextFields.
		_nameLabel = new JLabel();
		MnemonicModel.setLabelTextAndMnemonic(_nameLabel, bundle.getString("Identity.Criteria.Name.txt"));
		_descLabel = new JLabel();
		MnemonicModel.setLabelTextAndMnemonic(_descLabel, bundle.getString("Identity.Criteria.Desc.txt"));
		_titleLabel = new JLabel();
		MnemonicModel.setLabelTextAndMnemonic(_titleLabel, bundle.getString("Identity.Criteria.Title.txt"));
		_nameSearchField = new WATextField(22);
		_descSearchField = new WATextField(22);
		_titleSearchField = new WATextField(22);

		// Store for external use.
		_searchTextFields.add(_nameSearchField);
		_searchTextFields.add(_descSearchField);
		_searchTextFields.add(_titleSearchField);

		_nameMatchTypeCombo = new WAComboBox(_matchTypes);
		_nameLabel.setLabelFor(_nameMatchTypeCombo);
		_descMatchTypeCombo = new WAComboBox(_matchTypes);
		_descLabel.setLabelFor(_descMatchTypeCombo);
		_titleMatchTypeCombo = new WAComboBox(_matchTypes);
		_titleLabel.setLabelFor(_titleMatchTypeCombo);

		// initialize pushbuttons.
		_bttnAdvanced = new JButton();
		MnemonicModel.setButtonTextAndMnemonic(_bttnAdvanced, bundle.getString("m_bttnAdvanced.Label.txt"));
		_bttnExecSrch = new JButton();
		MnemonicModel.setButtonTextAndMnemonic(_bttnExecSrch, bundle.getString("m_bttnExecSrch.Label.txt"));
		_bttnExecSrch.setToolTipText(bundle.getString("m_bttnExecSrch.tooltip"));

		// configure their Actions.
		_searchAction = new SearchAction();
		_bttnExecSrch.addActionListener(_searchAction);

		// create the checkboxes for displaying Identity contexts: Users
		// (Persons), Groups and Roles.
		_rtrvGrpsChk = new JCheckBox("", true);
		MnemonicModel.setButtonTextAndMnemonic(_rtrvGrpsChk, bundle.getString("Option.RetrieveGroups.Label.txt"));
		_rtrvUsrsChk = new JCheckBox("", true);
		MnemonicModel.setButtonTextAndMnemonic(_rtrvUsrsChk, bundle.getString("Option.RetrieveUsers.Label.txt"));
		_rtrvRolesChk = new JCheckBox("", true);
		MnemonicModel.setButtonTextAndMnemonic(_rtrvRolesChk, bundle.getString("Option.RetrieveRoles.Label.txt"));

		_rtrvGrpsChk.setSelected(true);
		_rtrvUsrsChk.setSelected(true);
		_rtrvRolesChk.setSelected(true);
		_rtrvGrpsChk.setOpaque(false);
		_rtrvUsrsChk.setOpaque(false);
		_rtrvRolesChk.setOpaque(false);

		// User/group scoping is still false during construction, so these boxes start hidden.
		// setUserGroupScopingEnabled(true) shows them through the property change handler.
		_rtrvGrpsChk.setVisible(isUserGroupScopingEnabled());
		_rtrvUsrsChk.setVisible(isUserGroupScopingEnabled());
		_rtrvRolesChk.setVisible(isUserGroupScopingEnabled());

		// attach a checkbox listener to update the user interface accordingly.
		ChkBoxFilterListener cbfl = new ChkBoxFilterListener();
		_rtrvGrpsChk.addItemListener(cbfl);
		_rtrvUsrsChk.addItemListener(cbfl);
		_rtrvRolesChk.addItemListener(cbfl);

		// create the checkbox for selecting whether parent repositories should
		// also be
		// considered in the search/viewall query.
		_parentReposChk = new JCheckBox("", true);
		// Created checked but hidden. It only becomes visible when repository scoping is enabled.
		_parentReposChk.setVisible(false); // defaults to no Repository context
											// scoping.
		MnemonicModel.setButtonTextAndMnemonic(_parentReposChk, bundle.getString("Option.ParentRepos.Label.txt"));

		_parentReposChk.addItemListener(cbfl);

		// Match Case option: makes the search criteria case sensitive.
		_matchCaseChk = new JCheckBox(bundle.getString("Option.MatchCase.Label.txt"), false);

		// The panel listens to its own property changes. The handlers must be registered before
		// the constructor calls setSearchMode, or the initial view-all event would not hide the
		// search controls.
		PropertyChangeDelegate pcd = new PropertyChangeDelegate();
		addPropertyChangeListener(VIEW_MODE_PROPERTY, pcd);
		addPropertyChangeListener(REPOS_SCOPING_PROPERTY, pcd);
		addPropertyChangeListener(USER_GROUP_SCOPING_PROPERTY, pcd);

		// This must run after _matchTypes is filled and before _setUserSpecificComponents, which
		// collects the email and phone widgets created here.
		_configAdvSrchCtrls();
		_setUserSpecificComponents();
		_setGroupSpecificComponents();

		_bttnExecSrch.setNextFocusableComponent(_descMatchTypeCombo);
		_descSearchField.setNextFocusableComponent(_bttnAdvanced);
		// add a key listener to the search field to allow pressing of the return key to initiate a search.
		KeyListener listener = new SearchKeyListener();
		_nameSearchField.addKeyListener(listener);
		_titleSearchField.addKeyListener(listener);
		_descSearchField.addKeyListener(listener);

		// This runs after _setGroupSpecificComponents because the tab order depends on whether the
		// title combo was disabled.
		_updateTabOrder();

	}

	protected void _configAdvSrchCtrls() {

		if (_bttnAdvanced != null) {
			MnemonicModel.setButtonTextAndMnemonic(_bttnAdvanced, bundle.getString("m_bttnAdvanced.Label.txt"));
			_bttnAdvanced.setToolTipText(bundle.getString("m_bttnAdvanced.tooltip"));
			_bttnAdvanced.setHorizontalTextPosition(SwingConstants.LEFT);
		}

		if (_advSrchCtrlPanel == null) {
			_advSrchCtrlPanel = new JPanel(new GridBagLayout());
		}

		_bttnAdvanced.addActionListener(new AbstractAction() {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Only an explicit Cancel clears the advanced fields. Closing the dialog any other
				// way keeps what was typed.
				int ret = JOptionPane.showConfirmDialog(IdentitySearchCtrlPanel.this, _advSrchCtrlPanel, bundle
						.getString("AdvancedPanel.Title.txt"), JOptionPane.OK_CANCEL_OPTION, -1, null);
				if (ret == JOptionPane.CANCEL_OPTION) {
					_useridSearchField.setText("");
					_emailSearchField.setText("");
					_phoneSearchField.setText("");
					_authDomainSearchField.setText("");
				}

				// The icon marks that advanced criteria are set. For example, lengths 0 + 5 + 0 +
				// 0 = 5 show it, and all empty removes it.
				int advCriteriaLength = (_useridSearchField.getText().length() + _emailSearchField.getText().length()
						+ _phoneSearchField.getText().length() + _authDomainSearchField.getText().length());

				if (advCriteriaLength > 0) {
					_bttnAdvanced.setIcon(bundle.getImageIcon("m_bttnAdvanced.image"));
				}
				else {
					_bttnAdvanced.setIcon(null);
				}

				return;
			}

		});

		// set up our email search box.
		_emailLabel = new JLabel();
		MnemonicModel.setLabelTextAndMnemonic(_emailLabel, bundle.getString("Identity.Criteria.Email.txt"));
		_emailMatchTypeCombo = new WAComboBox(_matchTypes);
		_emailLabel.setLabelFor(_emailMatchTypeCombo);
		_emailSearchField = new WATextField(22);
		_searchTextFields.add(_emailSearchField);

		// set up our userid search box.
		_useridLabel = new JLabel();
		MnemonicModel.setLabelTextAndMnemonic(_useridLabel, bundle.getString("Identity.Criteria.UserId.txt"));
		_useridMatchTypeCombo = new WAComboBox(_matchTypes);
		_useridLabel.setLabelFor(_useridMatchTypeCombo);
		_useridSearchField = new WATextField(22);
		_searchTextFields.add(_useridSearchField);

		// set up the auth domain search box
		_authDomainLabel = new JLabel();
		MnemonicModel.setLabelTextAndMnemonic(_authDomainLabel, bundle.getString("Identity.Criteria.authDomain.txt"));
		_authDomainMatchTypeCombo = new WAComboBox(_matchTypes);
		_authDomainLabel.setLabelFor(_authDomainMatchTypeCombo);
		_authDomainSearchField = new WATextField(22);
		_searchTextFields.add(_authDomainSearchField);

		// set up our phone number search box.
		_phoneLabel = new JLabel();
		MnemonicModel.setLabelTextAndMnemonic(_phoneLabel, bundle.getString("Identity.Criteria.Phone.txt"));
		_phoneMatchTypeCombo = new WAComboBox(_matchTypes);
		_phoneLabel.setLabelFor(_phoneMatchTypeCombo);
		_phoneSearchField = new WATextField(22);
		_searchTextFields.add(_phoneSearchField);

		// Rows in this grid are user id, email, phone and auth domain. Column 0 holds the label,
		// column 1 the match combo and column 2 the field, which takes all extra width.
		Insets labelInsets = new Insets(5, 0, 0, 10);
		Insets fieldInsets = new Insets(5, 0, 0, 5);

		int row = 0;
		_useridLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_advSrchCtrlPanel.add(_useridLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.VERTICAL, labelInsets, 0, 0));
		_advSrchCtrlPanel.add(_useridMatchTypeCombo, new GridBagConstraints(1, row, 1, 1, 0.0, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, fieldInsets, 0, 0));
		_advSrchCtrlPanel.add(_useridSearchField, new GridBagConstraints(2, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, fieldInsets, 0, 0));

		row++;
		_emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_advSrchCtrlPanel.add(_emailLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.VERTICAL, labelInsets, 0, 0));
		_advSrchCtrlPanel.add(_emailMatchTypeCombo, new GridBagConstraints(1, row, 1, 1, 0.0, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, fieldInsets, 0, 0));
		_advSrchCtrlPanel.add(_emailSearchField, new GridBagConstraints(2, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, fieldInsets, 0, 0));

		row++;
		_phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_advSrchCtrlPanel.add(_phoneLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.VERTICAL, labelInsets, 0, 0));
		_advSrchCtrlPanel.add(_phoneMatchTypeCombo, new GridBagConstraints(1, row, 1, 1, 0.0, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, fieldInsets, 0, 0));
		_advSrchCtrlPanel.add(_phoneSearchField, new GridBagConstraints(2, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, fieldInsets, 0, 0));

		row++;
		_useridLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_advSrchCtrlPanel.add(_authDomainLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.VERTICAL, labelInsets, 0, 0));
		_advSrchCtrlPanel.add(_authDomainMatchTypeCombo, new GridBagConstraints(1, row, 1, 1, 0.0, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, fieldInsets, 0, 0));
		_advSrchCtrlPanel.add(_authDomainSearchField, new GridBagConstraints(2, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, fieldInsets, 0, 0));
	}

	/**
	 * Does the actual widget layout: the mode radio buttons, the Name, Description and Title criteria with the
	 * advanced and search buttons, and the option checkboxes.
	 */
	protected void _layoutWidgets() {
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		// Starts at -1 so the first ++row places the radio panel in row 0.
		int row = -1;
		Insets topBttmInsets = new Insets(0, 0, 15, 0);
		Insets labelInsets = new Insets(5, 2, 0, 0);
		Insets fieldInsets = new Insets(5, 0, 0, 10);
		Insets zeroInsets = new Insets(0, 0, 0, 0);
		Insets bttnInsets = new Insets(5, 0, 0, 0);
		Insets rbInsets = new Insets(0, 0, 0, 0);

		// OK, put the radio buttons on their panel:
		JPanel slctViewTypePanel = new JPanel(new GridBagLayout());
		slctViewTypePanel.setOpaque(false);
		slctViewTypePanel.setBorder(BorderFactory.createEtchedBorder());
		slctViewTypePanel.add(_bttnSrch, new GridBagConstraints(3, 0, 1, 1, 0.1, 0.5, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, rbInsets, 0, 0));
		slctViewTypePanel.add(_bttnViewAll, new GridBagConstraints(4, 0, 1, 1, 0.1, 0.5, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, rbInsets, 0, 0));

		add(slctViewTypePanel, new GridBagConstraints(0, ++row, 5, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, topBttmInsets, 0, 0));
		_nonSrchSpecificComponents.add(slctViewTypePanel);

		// add the various search criterion: Name, Description and Title (the
		// latter if applicable).
		_nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		add(_nameLabel, new GridBagConstraints(0, ++row, 1, 1, 0.2, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, labelInsets, 0, 0));
		add(_nameMatchTypeCombo, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.VERTICAL, fieldInsets, 0, 0));
		add(_nameSearchField, new GridBagConstraints(2, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, fieldInsets, 0, 0));

		// Add the advanced and search buttons here ...
		JPanel bttnPanel = new JPanel(new GridBagLayout());
		bttnPanel.setOpaque(false);
		bttnPanel.add(_bttnAdvanced, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, bttnInsets, 0, 0));
		bttnPanel.add(_bttnExecSrch, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, bttnInsets, 0, 0));
		// The button panel spans three rows in column 4. In the GROUP context the title row is not
		// added, but the span stays the same.
		add(bttnPanel, new GridBagConstraints(4, row, 1, 3, 0.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, zeroInsets, 0, 0));

		_descLabel.setHorizontalAlignment(SwingConstants.LEFT);
		add(_descLabel, new GridBagConstraints(0, ++row, 1, 1, 0.2, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, labelInsets, 0, 0));
		add(_descMatchTypeCombo, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.VERTICAL, fieldInsets, 0, 0));
		add(_descSearchField, new GridBagConstraints(2, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, fieldInsets, 0, 0));

		// the title criterion applies to users only.
		if (getIdentityContext() != GROUP) {
			_titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
			add(_titleLabel, new GridBagConstraints(0, ++row, 1, 1, 0.2, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.BOTH, labelInsets, 0, 0));
			add(_titleMatchTypeCombo, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.VERTICAL, fieldInsets, 0, 0));
			add(_titleSearchField, new GridBagConstraints(2, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, fieldInsets, 0, 0));
		}

		// Now the checkboxes:
		JPanel chkboxPanel = new JPanel(new GridBagLayout());
		chkboxPanel.setOpaque(false);
		_nonSrchSpecificComponents.add(chkboxPanel);

		// use this to separate the option elements from the search criteria
		// elements.
		JSeparator separator = new JSeparator();
		separator.setOpaque(false);
		// RELATIVE places the separator, the checkbox panel and the filler one after another below
		// the last criteria row.
		add(separator, new GridBagConstraints(0, GridBagConstraints.RELATIVE, // x,
																				// y
				5, 1, // gridwidth, gridheight
				1.0, 0.0, // weightx, weighty
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, // anchor,
																				// fill
				new Insets(10, 0, 10, 0), // insets,
				0, 9)); // ipadx, ipady

		chkboxPanel.add(_rtrvUsrsChk, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, labelInsets, 0, 0));

		chkboxPanel.add(_rtrvGrpsChk, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, labelInsets, 0, 0));
		_nonSrchSpecificComponents.add(_rtrvUsrsChk);

		chkboxPanel.add(_rtrvRolesChk, new GridBagConstraints(2, 1, 1, 1, .5, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, labelInsets, 0, 0));

		chkboxPanel.add(_parentReposChk, new GridBagConstraints(4, 1, 1, 1, .1, .0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, labelInsets, 0, 0));

		add(chkboxPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, // x,
																				// y
				5, 1, // gridwidth, gridheight
				1.0, 0.0, // weightx, weighty
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, // anchor,
																				// fill
				new Insets(0, 0, 0, 0), // insets,
				0, 0)); // ipadx, ipady

		// Filler taking up the remaining space below the controls.
		Component junk = Box.createRigidArea(new Dimension(10, 10));

		// The filler's weighty of 1.0 takes the extra vertical space, so the controls stay at the
		// top.
		add(junk, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 5, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

	}

	/**
	 * Runs the search when in view all mode, otherwise clears the search criteria. Nothing is done when saving to the
	 * model.
	 */
	public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException {

		boolean retval = true;
		// Saving does nothing and always returns true. Loading runs the find in view-all mode and
		// clears the criteria in search mode.
		if (bSaveToModel == true)
			return retval;
		if (this.getSearchMode() == VIEW_ALL_MODE) {
			doFind();
		}
		else {
			clearSearchCriteria();
		}
		return retval;
	}

	/**
	 * Retrieves the default search mode from the app defaults file; {@link #VIEW_ALL_MODE} if none is set.
	 * 
	 * @return the default search mode
	 */
	protected int getDefaultViewModeProperty() {
		
		WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
		// If the app defaults file has no value for this property, VIEW_ALL_MODE is used.
		int retval = appDefaults.getPropertyInt(IdentitySearchCtrlPanel.DEFAULT_VIEW_MODE_PROPERTY, IdentitySearchCtrlPanel.VIEW_ALL_MODE);
		return retval;
	}

	/**
	 * Removes all search criteria from the appropriate JTextFields.
	 * 
	 */
	public synchronized void clearSearchCriteria() {

		// The advanced fields are in _searchTextFields too, so they are cleared here along with
		// their indicator icon.
		Iterator searchCriteria = _searchTextFields.iterator();
		JTextComponent comp = null;
		_bttnAdvanced.setIcon(null);
		while (searchCriteria.hasNext()) {
			comp = (JTextComponent) searchCriteria.next();
			comp.setText("");
		}
	}

	/**
	 * Sets the message to display when in "view all" mode.
	 * 
	 * @param msg
	 *            The message to display
	 */
	public synchronized void setViewAllMsg(String msg) {

		_msgSearch = msg;

		if (getSearchMode() == VIEW_ALL_MODE && _viewOptLabeltxt != null) {
			_viewOptLabeltxt.setText(_msgSearch);
		}
	}

	/**
	 * Set the message that gets display when in "search" mode
	 * 
	 * @param msg
	 *            The message to display is search mode
	 */
	public void setSearchMsg(String msg) {

		_msgViewAll = msg;

		if (getSearchMode() == SEARCH_MODE && _viewOptLabeltxt != null) {
			_viewOptLabeltxt.setText(_msgViewAll);
		}
	}

	/**
	 * Collects the components which apply to users only.
	 */
	protected void _setUserSpecificComponents() {

		_personSpecificComponents.clear();
		_personSpecificComponents.add(_titleLabel);
		_personSpecificComponents.add(_titleMatchTypeCombo);
		_personSpecificComponents.add(_titleSearchField);
		_personSpecificComponents.add(_emailLabel);
		_personSpecificComponents.add(_emailMatchTypeCombo);
		_personSpecificComponents.add(_emailSearchField);
		_personSpecificComponents.add(_phoneLabel);
		_personSpecificComponents.add(_phoneMatchTypeCombo);
		_personSpecificComponents.add(_phoneSearchField);
	}

	/**
	 * If the user is in "Groups-only" mode, the options pertaining to "Users" should be disabled.
	 * 
	 */
	protected void _setGroupSpecificComponents() {

		// In the GROUP context the title, email and phone components are disabled. In the other
		// contexts they are enabled.
		Iterator pComponents = _personSpecificComponents.iterator();
		while (pComponents.hasNext()) {
			((JComponent) pComponents.next()).setEnabled(getIdentityContext() != GROUP);
		}
	}

	/**
	 * Sets the default mode of this panel: either "view all SAS user and/or groups" mode, or "search for the specified
	 * SAS users and or groups" mode.
	 * 
	 * @param mode
	 *            The default mode
	 */
	public synchronized void setDefaultSearchMode(int mode) throws IllegalArgumentException {
		
		// The value is checked before it is stored, so an invalid mode leaves the previous default
		// unchanged.
		switch (mode) {
			case SEARCH_MODE:
			case VIEW_ALL_MODE: {
				break;
			}
			default:
				throw new IllegalArgumentException("IdentitySearchCtrlPanel::setMode() -- " + "Illegal Search Mode");
		}

		_defaultMode = mode;
	}

	/**
	 * Sets this panel into either "view all SAS user and/or groups" mode, or into "search for the specified SAS users
	 * and or groups" mode.
	 * 
	 * @param mode
	 *            The search mode.
	 */
	public synchronized void setSearchMode(int mode) throws IllegalArgumentException {

		int oldMode = _mode;
		// Returns early when the mode is unchanged, so no VIEW_MODE_PROPERTY event is fired. _mode
		// starts at SEARCH_MODE (0), so a panel built in search mode never gets an initial event
		// and keeps every control visible. One built in view-all mode gets the event, which hides
		// the search controls.
		if (oldMode == mode) {
			return;
		}

		// _mode is updated before the radio buttons are selected, so the item events those calls
		// raise see the new mode in ModeItemListener. Otherwise selecting View All here would run
		// setSearchMode and a second search from inside this call.
		_mode = mode;
		switch (_mode) {
			case SEARCH_MODE:
			case VIEW_ALL_MODE: {
				_bttnSrch.setSelected(mode == SEARCH_MODE);
				_bttnViewAll.setSelected(mode == VIEW_ALL_MODE);
				// broadcast the change to the property change listeners.
				firePropertyChange(VIEW_MODE_PROPERTY, oldMode, mode);
				break;
			}
			default:
				throw new IllegalArgumentException("IdentitySearchCtrlPanel::setMode() -- " + "Illegal Search Mode");
		}
	}

	/**
	 * Gets the default search mode.
	 * 
	 * @return int
	 */
	public synchronized int getDefaultMode() {
		return _defaultMode;
	}

	/**
	 * Gets the search mode.
	 * 
	 * @return The search mode
	 */
	public synchronized int getSearchMode() {
		return _mode;
	}

	/**
	 * Sets the identity retrieval context: {@link #ALL}, {@link #GROUP} or {@link #PERSON}.
	 * 
	 */
	public void setIdentityContext(int idCtx) throws IllegalArgumentException {

		switch (idCtx) {
			case PERSON:
			case GROUP:
			case ALL: {
				break;
			}
			default: {
				throw new IllegalArgumentException("IdentitySearchCtrlPanel::setIdentityContext() --"
						+ " Illegal Context Value");
			}

		}

		_identityCtx = idCtx;
	}

	/**
	 * Returns the current identity retrieval context.
	 * 
	 */
	public int getIdentityContext() {
		return _identityCtx;
	}

	/**
	 * Turns on/off repository context scoping.
	 * 
	 */
	public synchronized void setReposScopingEnabled(boolean bEnabled) {

		boolean oldStatus = _bAllowReposScoping;
		// The event is fired only when the value actually changes, so setting the same value twice
		// does not re-run the handler.
		if (oldStatus == bEnabled) {
			return;
		}
		_bAllowReposScoping = bEnabled;
		firePropertyChange(REPOS_SCOPING_PROPERTY, oldStatus, bEnabled);
	}

	/**
	 * Determines whether repository scoping is currently enabled for this property.
	 * 
	 */
	public synchronized boolean isReposScopingEnabled() {
		return _bAllowReposScoping;
	}

	/**
	 * Turns on/off User/Group context scoping.
	 * 
	 */
	public synchronized void setUserGroupScopingEnabled(boolean bEnabled) {

		boolean oldStatus = _bAllowUsrGroupScoping;
		// As with repository scoping, the handler runs only on a real change.
		if (oldStatus == bEnabled) {
			return;
		}
		_bAllowUsrGroupScoping = bEnabled;
		firePropertyChange(USER_GROUP_SCOPING_PROPERTY, oldStatus, bEnabled);
	}

	/**
	 * Determines whether user/group scoping is currently enabled for this propert.
	 * 
	 */
	public synchronized boolean isUserGroupScopingEnabled() {
		return _bAllowUsrGroupScoping;
	}

	/**
	 * Shows or hides the advanced search button.
	 * 
	 * @param visible
	 *            <code>True</code> if the button should be visible
	 */
	public synchronized void setAdvanceSearchButtonVisible(boolean visible) {
		_bttnAdvanced.setVisible(visible);
	}

	/**
	 * Handles the processing of the Find button functionality: builds the search request from the panel's settings
	 * and runs it in a background operation.
	 */
	public void doFind() {

		if (_console != null && !_console.isConnected()) {
			String msg = bundle.getString("Msg.Error.NoServerConnection.txt");
			// Without a server connection, listeners get event type 3 with the message and a null
			// result vector, and no query is run.
			fireSearchEvt(3, msg, null);
			return;
		}

		// first, find out what context to use. Since we don't care which type,
		// but just
		// which context (Users and/or Groups), we need this additional step.
		String baseMetaType = null;
		// Roles are found through IdentityGroup, so the Roles box counts as a group type. Users
		// with Groups or Roles gives Identity, Groups and/or Roles alone gives IdentityGroup, and
		// Users alone gives Person.
		if (isUserGroupScopingEnabled()) {
			if ((_rtrvGrpsChk.isSelected() && _rtrvUsrsChk.isSelected())
					|| (_rtrvRolesChk.isSelected() && _rtrvUsrsChk.isSelected())) {
				baseMetaType = "Identity";
			}
			else if (_rtrvGrpsChk.isSelected() || _rtrvRolesChk.isSelected()) {
				baseMetaType = "IdentityGroup";
			}
			else if (_rtrvUsrsChk.isSelected()) {
				baseMetaType = "Person";
			}
			else { // no Identity types selected.
				// No identity type is checked, so no query is made. Listeners still get a success
				// event, with an empty vector.
				Vector returnObjs = new Vector(0);
				fireSearchEvt(0, bundle.getString("Msg.Search.Success.txt"), returnObjs);
				return;
			}
		}
		else {
			switch (_identityCtx) {
				case GROUP: {
					baseMetaType = "IdentityGroup";
					break;
				}
				case PERSON: {
					baseMetaType = "Person";
					break;
				}
				default: {
					baseMetaType = "Identity";
					break;
				}
			}
		}

		// an xmlselect is generated only in search mode.
		String strSelect = "";
		// In search mode a null select means no criteria were entered. doFind then returns with no
		// query and no event. In view-all mode the select stays empty and every object of the base
		// type is requested.
		if (getSearchMode() == SEARCH_MODE) {
			strSelect = _getXMLSelect(baseMetaType);
			if (strSelect == null) {
				return;
			}
		}

		if (_bDebug) {
			System.out.println("\n\nXMLSelect: " + strSelect + "\n\n");
		}

		// ================================================================
		// fetch results.
		// ============================================================

		if (_strTemplate != null && _strTemplate.length() > 0 && strSelect != null && strSelect.length() > 0) {
			// do nothing.
		}

		String strOptions = "";
		// Flags are combined by OR. With the template, a select and Match Case: 256 | 4 | 0x80 |
		// 0x200 | 0x10 = 916. In view-all mode there is no select, so Match Case has no effect:
		// 256 | 4 | 0x10 = 276.
		int flags = 256;

		boolean searchAllRepositories = false;
		// The parent-repository search needs both repository scoping and the checkbox. The
		// checkbox starts checked but hidden, and doFind ignores it while scoping is off.
		if (isReposScopingEnabled() && _parentReposChk.isSelected()) {
			searchAllRepositories = true;
		}

		if (_strTemplate != null && _strTemplate.length() > 0) {
			strOptions += _strTemplate;
			flags |= 4;
		}

		if (strSelect != null && strSelect.length() > 0) {
			strOptions += strSelect;
			flags |= 0x80;
			if (_matchCaseChk.isSelected()) {
				flags |= 0x200;
			}
		}
		flags |= 0x10;

		String reposid;

		// The console's default repository is preferred. If fetching it fails, the reposid given
		// at construction is used, which may be null on the console constructors.
		if (_console != null) {
			try {
				reposid = _console.getDefaultRepository().getFQID();
			}
			catch (RemoteException e) {
				Workspace.handleRemoteException(e);
				reposid = _reposid;
			}
		}
		else {
			reposid = _reposid;
		}

		OpRequestUI findReq = new OpRequestUI(
			this, 
			bundle.getString("ProgressDialog.Label.Status.txt"), 
			bundle.getString("ProgessDialog.Title.txt")
		);
		
		findReq.setDelayBeforeProgressCancelDialog(500);
		
		// The type, select, repository, options and flags are read from the widgets now. The
		// background run does not read them again, apart from the shared store.
		Runnable searchPerformer = new SearchPerformer(baseMetaType, strSelect, reposid, strOptions, flags,
				searchAllRepositories);

		findReq.execute(searchPerformer);

	}

	public void doThreadedFind(String baseMetaType, String strSelect, String reposid, String strOptions, int flags,
			boolean searchAllRepositories) {
		Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

		Workspace.getWorkspace().setCursor(waitCursor);
		setCursor(waitCursor);
		// The same Vector is reused for every search and cleared here. A listener that kept the
		// previous result vector sees it emptied.
		_searchResults.clear();

		try {
			if (searchAllRepositories) {
				Repository[] allRepositoriesArray = getRepositories();

				// only the foundation repository is searched, including all repositories.
				for (int i = 0; i < allRepositoriesArray.length; i++) {
					if (allRepositoriesArray[i].getType().equalsIgnoreCase("FOUNDATION")) {
						List metaList = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
							_store,
							allRepositoriesArray[i].getFQID(),
							baseMetaType,
							flags | 0x2000 | 0x4000, 
							strOptions
						);
						
						_searchResults.addAll(metaList);

						break;
					}
				}
			}
			else {
				List metaList = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(_store, reposid,
						baseMetaType, flags, strOptions);
				_searchResults.addAll(metaList);
			}
		}
		catch (final MdException e) {
			// The error dialog is posted to the event dispatch thread because this method runs in
			// the background operation.
			Runnable r = new Runnable() {
				public void run() {
					MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
				}
			};
			SwingUtilities.invokeLater(r);
		}
		catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}

		// The success event is fired even after an MdException or RemoteException. The vector then
		// holds only what was added before the failure.
		fireSearchEvt(0, bundle.getString("Msg.Search.Success.txt"), _searchResults);

		setCursor(defaultCursor);
		Workspace.getWorkspace().setCursor(defaultCursor);
	}

	/**
	 * Quotes a search text for the XMLSelect: with ' unless the text holds one, then with an
	 * escaped ".
	 */
	private static String _quote(String txt) {
		String q = (txt.indexOf('\'') != -1) ? "&quot;" : "'";
		return q + txt + q;
	}

	/**
	 * Builds the XMLSelect string from the Name, Description and Title criteria and the advanced criteria (user id,
	 * authentication domain, and for non-group contexts email and phone number).
	 * 
	 * @param baseMetaType
	 *            The metadata type name.
	 * 
	 * @return String The XML search string, or <code>null</code> if no criteria were given
	 * 
	 */
	protected String _getXMLSelect(String baseMetaType) {

		// Example: a Person context with Desc "x" set to Equals and user id "u" set to Contains
		// gives <XMLSelect search="Person[@Desc = 'x'][Logins/Login[@UserID CONTAINS 'u']]"/>. The
		// Name, Description and Title criteria share one bracket joined by AND, and each advanced
		// criterion gets its own bracket.
		StringBuffer strSelect = new StringBuffer("<XMLSelect search=\"");

		if (baseMetaType.compareTo("Identity") == 0) {
			strSelect.append("*");
		}
		else {
			strSelect.append(baseMetaType);
		}

		boolean bSearchCriteriaProvided = false;

		// now the text field searches are to be performed.
		String searchTxt = _nameSearchField.getText();

		if (searchTxt != null && searchTxt.length() > 0) {
			String strMtchType = _getMatchTypeOperator(_nameMatchTypeCombo.getSelectedIndex());
			strSelect.append("[@Name " + strMtchType + " " + _quote(searchTxt) + "or @DisplayName " + strMtchType
					+ " " + _quote(searchTxt));
			bSearchCriteriaProvided = true;
		}

		searchTxt = _descSearchField.getText();
		if (searchTxt != null && searchTxt.length() > 0) {
			if (bSearchCriteriaProvided) {
				strSelect.append(" AND ");
			}
			else {
				strSelect.append("[");
			}
			String strMtchType = _getMatchTypeOperator(_descMatchTypeCombo.getSelectedIndex());
			strSelect.append("@Desc " + strMtchType + " " + _quote(searchTxt));
			bSearchCriteriaProvided = true;
		}

		searchTxt = _titleSearchField.getText();
		if (searchTxt != null && searchTxt.length() > 0) {
			if (bSearchCriteriaProvided) {
				strSelect.append(" AND ");
			}
			else {
				strSelect.append("[");
			}
			String strMtchType = _getMatchTypeOperator(_titleMatchTypeCombo.getSelectedIndex());
			strSelect.append("@Title " + strMtchType + " " + _quote(searchTxt));
			bSearchCriteriaProvided = true;
		}

		if (bSearchCriteriaProvided) {
			strSelect.append("]");
		}

		// add the advanced search controls.
		boolean bAdvCriteriaProvided = false;

		searchTxt = _useridSearchField.getText();
		if (searchTxt != null && searchTxt.length() > 0) {
			String strMtchType = _getMatchTypeOperator(_useridMatchTypeCombo.getSelectedIndex());
			strSelect.append("[");
			strSelect.append("Logins/Login[@UserID " + strMtchType + " " + _quote(searchTxt) + "]]");
			bAdvCriteriaProvided = true;
		}

		// the auth domain box.
		searchTxt = _authDomainSearchField.getText();
		if (searchTxt != null && searchTxt.length() > 0) {
			String strMtchType = _getMatchTypeOperator(_authDomainMatchTypeCombo.getSelectedIndex());
			strSelect.append("[");
			strSelect
					.append("Logins/Login/Domain/AuthenticationDomain[@Name " + strMtchType + " " + _quote(searchTxt) + "]]");
			bAdvCriteriaProvided = true;
		}

		// add the other boxes only if we are not searching for groups
		if (getIdentityContext() != GROUP) {
			searchTxt = _emailSearchField.getText();
			if (searchTxt != null && searchTxt.length() > 0) {
				String strMtchType = _getMatchTypeOperator(_emailMatchTypeCombo.getSelectedIndex());
				strSelect.append("[");
				strSelect.append("EmailAddresses/Email[@Address " + strMtchType + " " + _quote(searchTxt) + "]]");
				bAdvCriteriaProvided = true;
			}

			// the phone number box.
			searchTxt = _phoneSearchField.getText();
			if (searchTxt != null && searchTxt.length() > 0) {
				String strMtchType = _getMatchTypeOperator(_phoneMatchTypeCombo.getSelectedIndex());
				strSelect.append("[");
				strSelect.append("PhoneNumbers/Phone[@Number " + strMtchType + " " + _quote(searchTxt) + "]]");
				bAdvCriteriaProvided = true;
			}
		}

		// With no field filled in there is nothing to select on, and null tells doFind to stop
		// without firing any event.
		if (bSearchCriteriaProvided == false && bAdvCriteriaProvided == false) {
			return null;
		}

		strSelect.append("\"/>");
		return strSelect.toString();
	}

	/**
	 * Converts the Match Type Code, as specifie by the index of the Match Type combo box, into the correct
	 * MetadataCriteria operator symbol.
	 * <P>
	 * 
	 * @param nMatchTypeCode
	 *            The code
	 * 
	 * @return String The operator
	 */
	protected String _getMatchTypeOperator(int nMatchTypeCode) {

		// A combo with no selection gives index -1, which falls to the blank operator.
		switch (nMatchTypeCode) {
			case MATCH_TYPE_CONTAINS: {
				return "CONTAINS";
			}
			case MATCH_TYPE_EQUALS: {
				return "=";
			}
			default: {
				// return a blank for unknown codes.
				return "";
			}
		}
	}

	/**
	 * Handles a View Mode property change
	 * <p>
	 */
	private void _handleViewModePropertyChange(PropertyChangeEvent e) {

		// Only direct children of this panel are shown or hidden. Components in
		// _nonSrchSpecificComponents are left alone. The separator, the button panel and the
		// filler are hidden in view-all mode as well.
		int newMode = ((Integer) e.getNewValue()).intValue();
		if (newMode == SEARCH_MODE) {
			// expando; display all controls.
			Component[] panelComps = getComponents();

			for (int j = 0; j < panelComps.length; j++) {
				if (_nonSrchSpecificComponents.contains(panelComps[j]) == false) {
					panelComps[j].setVisible(true);
				}
			}
		}
		else if (newMode == VIEW_ALL_MODE) {
			// collapso; hide everything except the Radio buttons and the checkboxes
			Component[] panelComps = getComponents();
			for (int j = 0; j < panelComps.length; j++) {
				if (_nonSrchSpecificComponents.contains(panelComps[j]) == false) {
					panelComps[j].setVisible(false);
				}
			}
		}
	}

	/**
	 * Used when retrieving results: should we retrieve roles or not? Default is <B>TRUE</B>.
	 * 
	 */
	public boolean isShowRoles() {
		// This reflects the checkbox state even while the box is hidden, and the box starts
		// checked.
		return _rtrvRolesChk.isSelected();
	}

	/**
	 * Used when retrieving results: should we retrieve users or not? Default is <B>TRUE</B>.
	 * 
	 */
	public boolean isShowUsers() {
		return _rtrvUsrsChk.isSelected();
	}

	/**
	 * Hides the Roles checkbox.
	 */
	public void hideShowRolesBox() {
		_rtrvRolesChk.setVisible(false);
		m_bShowRolesCheckBox = false;
	}

	/**
	 * Hides the Users checkbox.
	 */
	public void hideShowUsersBox() {
		_rtrvUsrsChk.setVisible(false);
		m_bShowUsersCheckBox = false;
	}

	public boolean isShowGroups() {
		return _rtrvGrpsChk.isSelected();
	}

	/**
	 * Updates the next focusable components, depending on whether the title criterion is enabled.
	 * <p>
	 */
	protected void _updateTabOrder() {

		// The search button's focus successor set earlier in _initialize is overwritten here.
		// After the title row, or the description row when title is disabled, focus goes to the
		// advanced button.
		_nameSearchField.setNextFocusableComponent(_descMatchTypeCombo);
		_descMatchTypeCombo.setNextFocusableComponent(_descSearchField);
		_bttnAdvanced.setNextFocusableComponent(_bttnExecSrch);
		_bttnExecSrch.setNextFocusableComponent(_rtrvGrpsChk);
		if (_titleMatchTypeCombo.isEnabled()) {
			_descSearchField.setNextFocusableComponent(_titleMatchTypeCombo);
			_titleSearchField.setNextFocusableComponent(_bttnAdvanced);
		}
		else {
			_descSearchField.setNextFocusableComponent(_bttnAdvanced);
		}
	}

	/**
	 * Handles a Repos Scoping property change.
	 * <p>
	 */
	private void _handleReposScopingPropertyChange(PropertyChangeEvent e) {

		_parentReposChk.setVisible(isReposScopingEnabled());
		// Hiding the box also unchecks it, so a later search cannot use a hidden option. The
		// uncheck fires ChkBoxFilterListener, which reruns the search.
		if (_parentReposChk.isVisible() == false && _parentReposChk.isSelected() == true) {
			_parentReposChk.setSelected(false);
		}

		_updateTabOrder();
	}

	/**
	 * Handle a user/Group Scoping property change.
	 * <p>
	 */
	private void _handleUserGroupScopingPropertyChange(PropertyChangeEvent e) {

		// Only the Groups box follows the scoping flag. The Users and Roles boxes follow their own
		// flags, which are true until hidden, so they stay visible even when scoping is turned
		// off.
		_rtrvGrpsChk.setVisible(isUserGroupScopingEnabled());
		// the users and roles boxes follow their own flags.
		_rtrvUsrsChk.setVisible(m_bShowUsersCheckBox);
		_rtrvRolesChk.setVisible(m_bShowRolesCheckBox);
		_updateTabOrder();

	}

	/**
	 * Adds a listener you to listen for search state change events.
	 * 
	 * @param l
	 *            The SearchListener object which is to be broadcast search events.
	 */
	public synchronized void addSearchListener(SearchListener l) {
		listenerList.add(SearchListener.class, l);
	}

	/**
	 * Removes a SearchListener from this object's notification chain.
	 * 
	 * @param l
	 *            The SearchListener object which is to be REMOVED from the broadcast search events fire chain.
	 */
	public synchronized void removeSearchListener(SearchListener l) {
		listenerList.remove(SearchListener.class, l);
	}

	// ===========================
	// Event handling code
	// ===========================

	/**
	 * Notifies all registered SearchListeners.
	 */
	public synchronized void fireSearchEvt(int eventType, String explanation, Vector results) {

		SearchEvent event = new SearchEvent(this, eventType, explanation, results);
		Object[] listeners = listenerList.getListenerList();
		// Each listener occupies two elements -- the first is the listener
		// class, the second the listener instance.
		for (int i = listeners.length - 2; i >= 0; i--) {
			if (listeners[i] == SearchListener.class) {
				((SearchListener) listeners[i + 1]).processSearchResults(event);
			}
		}
	}

	/**
	 * Performs search actions.
	 * <p>
	 */
	protected class SearchAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		/**
		 * CTOR
		 * <p>
		 */
		public SearchAction() {
			super();
		}

		/**
		 * Handle the button press
		 * <p>
		 * 
		 * @param evt
		 */
		public void actionPerformed(ActionEvent evt) {
			doFind();
		}
	}

	/**
	 * Action for advanced options; does nothing.
	 * <p>
	 */
	protected class SetAdvancedOptsAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		/**
		 * CTOR
		 * <p>
		 */
		public SetAdvancedOptsAction() {

			super();
		}

		/**
		 * Handle the button press
		 * <p>
		 * 
		 * @param evt
		 */
		public void actionPerformed(ActionEvent evt) {

		}
	}

	/**
	 * Handles the (un)selection of radio button elements.
	 * <P>
	 */
	protected class ModeItemListener implements ItemListener {

		/**
		 * Handle the change
		 * <p>
		 * 
		 * @param e The event object
		 */
		public void itemStateChanged(ItemEvent e) {

			// Selecting View All switches the mode and runs a search at once. Selecting Search
			// only switches the mode and waits for the search button or Enter. The deselection
			// event of the other button is ignored.
			if (e.getItemSelectable() == _bttnViewAll) {
				// VIEW ALL
				if (e.getStateChange() == ItemEvent.SELECTED && getSearchMode() != VIEW_ALL_MODE) {
					setSearchMode(VIEW_ALL_MODE);
					_searchAction.actionPerformed(null);
				}
			}
			else if (e.getItemSelectable() == _bttnSrch) {
				// SEARCH
				if (e.getStateChange() != ItemEvent.SELECTED) {
					// ignore; the other catches this event
				}
				else {
					setSearchMode(SEARCH_MODE);
				}
			}
		}
	}

	/**
	 * Handles state changes with all checkboxes.
	 * <P>
	 */
	protected class ChkBoxFilterListener implements ItemListener {

		/**
		 * Handle the change
		 * <p>
		 * 
		 * @param e
		 */
		public void itemStateChanged(ItemEvent e) {

			// Toggling the parent-repository box reruns the search without touching the
			// person-specific components or the tab order.
			if (e.getItemSelectable() == _parentReposChk) {
				// repeat the search.
				_searchAction.actionPerformed(null);
				return;
			}

			// Clearing Users disables title, email and phone. This is the same set the GROUP
			// context disables.
			if (e.getItemSelectable() == _rtrvUsrsChk) {
				Iterator pComponents = _personSpecificComponents.iterator();
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// enable all person-specific components
					while (pComponents.hasNext()) {
						((JComponent) pComponents.next()).setEnabled(true);
					}
				}
				else {
					// disable all person-specific components.
					while (pComponents.hasNext()) {
						((JComponent) pComponents.next()).setEnabled(false);
					}
				}
			}

			// repeat our search.
			_searchAction.actionPerformed(null);

			// the next and previous focus components are now changed; update
			// them accordingly.
			_updateTabOrder();
		}
	}

	/**
	 * Dispatches this panel's own property change events to their handlers.
	 */
	private class PropertyChangeDelegate implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent e) {

			if (e.getPropertyName().equals(VIEW_MODE_PROPERTY)) {
				_handleViewModePropertyChange(e);
			}
			else if (e.getPropertyName().equals(REPOS_SCOPING_PROPERTY)) {
				_handleReposScopingPropertyChange(e);
			}
			else if (e.getPropertyName().equals(USER_GROUP_SCOPING_PROPERTY)) {
				_handleUserGroupScopingPropertyChange(e);
			}

		}
	}

	/**
	 * Runs a search operation in a background thread.
	 * <p>
	 */
	private class SearchPerformer implements Runnable {

		private String _baseMetaType = null;

		private String _select = null;

		private String _reposid = null;

		private String _options = null;

		private int _flags = -1;

		private boolean _searchAllRepositories = false;

		/**
		 * CTOR
		 * 
		 * @param baseMetaType
		 * @param xmlSelect
		 * @param reposid
		 * @param strOptions
		 * @param flags
		 * @param searchAllRepositories
		 */
		public SearchPerformer(String baseMetaType, String xmlSelect, String reposid, String strOptions, int flags,
				boolean searchAllRepositories) {

			super();

			_baseMetaType = baseMetaType;
			_select = xmlSelect;
			_reposid = reposid;
			_options = strOptions;
			_flags = flags;
			_searchAllRepositories = searchAllRepositories;
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {

			doThreadedFind(_baseMetaType, _select, _reposid, _options, _flags, _searchAllRepositories);

		}
	}

	/**
	 * A search key listener.
	 * <P>
	 */
	protected class SearchKeyListener extends KeyAdapter {

		/**
		 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
		 */
		public void keyPressed(KeyEvent e) {

			switch (e.getKeyCode()) {
				case KeyEvent.VK_ENTER: {
					// Enter starts a search only in search mode. It is consumed so the text field
					// does not act on it too.
					if (_bttnSrch.isSelected()) {
						_bttnExecSrch.doClick();
						e.consume();
					}
					break;
				}
				default: {
					// do nothing by default.
				}
			}
		}
	}

	/**
	 * On any failure the error text is shown and an empty array is returned, so callers can
	 * iterate without a null check on that path.
	 */
	public static Repository[] getRepositories() {
		Repository[] reposArray = null;
		try {
			reposArray = Repository.getRepositories(Workspace.getWorkspace().getCMRHandle());
		}
		catch (Exception e) {
			MessageUtil.displayMessage(e.getMessage());
			return new Repository[0];
		}
		return reposArray;
	}

	public static String getDisplayName(Identity identity) {
		String displayName = null;
		try {
			displayName = identity.getDisplayName();
		}
		catch (RemoteException e) {
			Workspace.handleRemoteException(e);
		}
		// A blank display name triggers a fetch of the DisplayName attribute, and the identity is
		// replaced by the object that call returns. If the fetch fails, the original object is
		// used.
		if (displayName == null || displayName.trim().length() == 0) {

			List simpleAttribs = new ArrayList(1);
			simpleAttribs.add("DisplayName");
			try {
				identity = (Identity) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(identity,
						simpleAttribs, null, "", 256);

			}
			catch (MdException exc) {
				exc.printStackTrace();
			}
			catch (RemoteException re) {
				Workspace.getDefaultLogger().error("", re);
			}

		}
		try {
			// The result is never null. A missing or blank display name, or a RemoteException,
			// gives "".
			if (identity.getDisplayName() == null || identity.getDisplayName().trim().length() == 0) {

				return "";
			}
			else {
				return identity.getDisplayName();
			}
		}
		catch (RemoteException e) {
			Workspace.handleRemoteException(e);
			return "";
		}

	}
}
