/*
 * Builds the General property tab for a Person metadata object: a form with name, display name,
 * title and description fields, plus a left-placed tab pane of three AssociationMgrPanel lists for
 * email addresses, phone numbers and locations. The constructor runs _initialize, which creates
 * the fields, table models, change flags and callbacks, and then _layoutWidgets, which places them
 * and builds the panels from those models and callbacks. doDataExchange moves values both ways
 * between the widgets and the Person. validateData checks field lengths and looks for a clashing
 * Person name before a save. Each panel shares a table model and a BooleanHolder change flag with
 * this tab, so panel edits reach the Person only through doDataExchange(true).
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.StringUtil;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Email;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Location;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.Phone;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.MetaPanelInterface;
import com.ralnoro.plugins.common.model.AddressWATableModel;
import com.ralnoro.plugins.common.model.EMailWATableModel;
import com.ralnoro.plugins.common.model.PersonPropertiesAbstractTableModel;
import com.ralnoro.plugins.common.model.PhoneWATableModel;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;

import org.omg.CORBA.BooleanHolder;

/**
 * Registers itself as its own ComponentListener so that focus moves to the right text field each
 * time the tab is shown.
 */
public class PersonGeneralPropertyTab extends WAPropertyTab implements MetaPanelInterface, ComponentListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Set by the constructor; decides whether the name field may ever be edited and which field
	 * gets focus when the tab is shown.
	 */
	protected boolean isNewUser = false;
	
	protected WATextField m_nameField;
	protected WATextField m_displayNameField;
	protected WATextArea m_descriptionField;
	protected WATextField m_titleField;
	protected JButton m_extIdentityBtn;


	/**
	 * Holds the three AssociationMgrPanel instances in email, phone, location order as _layoutTabs
	 * adds them; setEditable and doDataExchange cast each element back to AssociationMgrPanel.
	 */
	protected ArrayList m_assocMgrs;

	protected PersonPropertiesAbstractTableModel m_emailsTableModel;
	/**
	 * Handed to the email AssociationMgrPanel, which can set its value; doDataExchange(true) reads
	 * the value to decide whether to rewrite the Person's email association from
	 * m_emailsTableModel.
	 */
	protected BooleanHolder m_bEmailsChanged;
	/**
	 * Gives the email panel the property tab for a single Email and the type string "Email";
	 * created in _setupCallbacks before the panels are built.
	 */
	protected AssociationMgrPanel.PropertyViewsCallback m_emailCallback;

	protected PersonPropertiesAbstractTableModel m_phonesTableModel;
	/**
	 * Same role as m_bEmailsChanged, for the phone panel and m_phonesTableModel.
	 */
	protected BooleanHolder m_bPhonesChanged;
	protected AssociationMgrPanel.PropertyViewsCallback m_phoneCallback;

	protected PersonPropertiesAbstractTableModel m_locationsTableModel;
	/**
	 * Same role as m_bEmailsChanged, for the location panel and m_locationsTableModel.
	 */
	protected BooleanHolder m_bLocationsChanged;
	protected AssociationMgrPanel.PropertyViewsCallback m_locationCallback;

	protected ImageIcon m_icon;
	
	/**
	 * The Person being edited; field values, the display name limit, the association lists and
	 * deletions of removed items all go through it or its object store.
	 */
	protected Person m_metadata;

	protected static final com.ralnoro.workspace.WAdminResource bundle = new com.ralnoro.workspace.WAdminResource(PersonGeneralPropertyTab.class);

	public PersonGeneralPropertyTab(Person person, boolean isNewUser) {
		
		this.isNewUser = isNewUser;
		setName(bundle.getString("Common.General.txt"));
		
		// m_metadata must be assigned before _initialize, because _initialize asks the Person for
		// the display name limit. _initialize must run before _layoutWidgets, because the layout
		// adds the fields and builds panels from the models and callbacks that _initialize
		// creates.
		this.m_metadata = person;
		_initialize();
		_layoutWidgets();
	}

	public void setMetadataObject(Root metaobj) {
		m_metadata = (Person)metaobj;
	}

	public Root getMetadataObject() {
		return m_metadata;
	}

	/**
	 * The name field is editable only for a new Person and stays read-only for an existing one
	 * whatever bEditable is. The other fields and every association panel follow bEditable.
	 */
	public void setEditable(boolean bEditable) {
		
		super.setEditable(bEditable);
		if(isNewUser)
		{
			m_nameField.setEditable(bEditable);
		}else{
			m_nameField.setEditable(false);
		}
		m_displayNameField.setEditable(bEditable);
		m_titleField.setEditable(bEditable);
		m_descriptionField.setEditable(bEditable);
		
		for(int i = 0; i < m_assocMgrs.size(); i++)
			((AssociationMgrPanel)m_assocMgrs.get(i)).setEditable(bEditable);
	
	}

	/**
	 * Clears the tab's changed flag after the superclass refresh, so the tab does not count as
	 * changed straight after a refresh.
	 */
	public void refresh() throws MdException, RemoteException {
		super.refresh();
		setDataChanged(false);
	}

	/**
	 * With saveToModel true, copies trimmed text into the Person where it differs, rewrites each
	 * association list whose flag is set, and deletes items the panels report as removed. With
	 * false, it fills the fields and reloads the three table models from the Person. Either way it
	 * then clears the changed flag and runs every panel's exchange in the same direction. It
	 * returns true on every path that does not throw, including the early return for a read-only
	 * tab.
	 */
	public boolean doDataExchange(boolean saveToModel) throws MdException, RemoteException {
		if (saveToModel) {
			// A read-only tab has nothing to save, so it returns before touching the Person, the
			// panels or the changed flag.
			if (! isEditable())
				return true;
				
			String strName = m_nameField.getText().trim();
			// Comparing first skips the setter for a field the user left alone; for example, a
			// stored name "Ann" and typed text " Ann " are equal after trimming, so setName is not
			// called.
			if (!StringUtil.equals(strName, m_metadata.getName()))
				m_metadata.setName(strName);

			String strDisPlayName =	m_displayNameField.getText().trim();
			if (!StringUtil.equals(strDisPlayName, m_metadata.getDisplayName()))
				m_metadata.setDisplayName(strDisPlayName);

			String strDescription = m_descriptionField.getText().trim();
			if (!StringUtil.equals(strDescription, m_metadata.getDesc()))
				m_metadata.setDesc(strDescription);

			String strTitle = m_titleField.getText().trim();
			if(!StringUtil.equals(strTitle, m_metadata.getTitle()))
				m_metadata.setTitle(strTitle);
			
				
			//Location section
			if (m_bLocationsChanged.value) {
				_copyToAssociationList(m_metadata.getLocations(false), m_locationsTableModel);
				setDataChanged(true);
			}
			//Phone section
			if (m_bPhonesChanged.value) {
				_copyToAssociationList(m_metadata.getPhoneNumbers(false), m_phonesTableModel);
				setDataChanged(true);
			}
			//Email section
			if (m_bEmailsChanged.value) {
				_copyToAssociationList(m_metadata.getEmailAddresses(false), m_emailsTableModel);
				setDataChanged(true);
			}
			//delete removed Locations/Phones/ Addresses
			for (int i=0; i<m_assocMgrs.size(); i++)
			{
				java.util.List rmvdItems = ((AssociationMgrPanel)m_assocMgrs.get(i)).getRemovedItems();
				//delete old metadata
				Iterator rIter = rmvdItems.iterator();
				while(rIter.hasNext()) {
					CMetadata metaobj = (CMetadata)rIter.next();
					m_metadata.getObjectStore().deleteObject(metaobj);
				}		
			}
		} 
		else {					
			// Null attributes are shown as empty text.
			m_nameField.setText(m_metadata.getName() == null ? "" : m_metadata.getName());
			m_displayNameField.setText(m_metadata.getDisplayName() == null ? "" : m_metadata.getDisplayName());
			m_descriptionField.setText(m_metadata.getDesc() == null ? "" : m_metadata.getDesc());
			m_titleField.setText(m_metadata.getTitle() == null ? "" : m_metadata.getTitle());

			// Each association loads in its own try block, so a failure reading locations is
			// reported and phones and emails still load. Each model is cleared only after its list
			// was fetched, so a failed fetch leaves the previous rows in place.
			try {
				//Location section
				AssociationList locations = m_metadata.getLocations(true);
				m_locationsTableModel.clear();
				//iterate through the associated Locations
				for (int index = 0; index < locations.size(); index++)
					m_locationsTableModel.addObject((CMetadata)locations.elementAt(index));
			}
			catch (MdException exc) {
				exc.printStackTrace();
			}
			catch (RemoteException re) {
				Workspace.getDefaultLogger().error("", re);
			}
			
			try {
				//phones section
				AssociationList phones = m_metadata.getPhoneNumbers(true);
				m_phonesTableModel.clear();
				//iterate through the associated phones
				for (int index = 0; index < phones.size(); index++)
					m_phonesTableModel.addObject(phones.elementAt(index));
			}
			catch (MdException exc) {
				exc.printStackTrace();
			}
			catch (RemoteException re) {
				Workspace.getDefaultLogger().error("", re);
			}
			
			try {
				//email addresses section
				AssociationList emails = m_metadata.getEmailAddresses(true);
				m_emailsTableModel.clear();
				//iterate through the associated EMail Addresses
				for (int index = 0; index < emails.size(); index++)
					m_emailsTableModel.addObject(emails.elementAt(index));
			}
			catch (MdException exc) {
				exc.printStackTrace();
			}
			catch (RemoteException re) {
				Workspace.getDefaultLogger().error("", re);
			}		
			
		}

		// Both loading and saving end with the tab marked unchanged until the user edits again.
		setDataChanged(false);
		
		//update all the associated pannels
		for (int i = 0; i < m_assocMgrs.size(); i++)
		  ((AssociationMgrPanel)m_assocMgrs.get(i)).doDataExchange(saveToModel);
			return true;
		}
		
	/**
	 * Replaces the list's contents with the model's rows in row order, so an empty model leaves an
	 * empty list. The list's state is then set to 16.
	 */
	protected void _copyToAssociationList(AssociationList list, PersonPropertiesAbstractTableModel model) {
		list.removeAllElements();
		for	(int index =0; index < model.getRowCount(); index++)
			list.addElement(model.getObjectAt(index));
		list.setState(16);
	}

	/**
	 * Creates the widgets, models, change flags and callbacks that _layoutWidgets and
	 * doDataExchange depend on.
	 */
	protected void _initialize() {
		
		setHelpTopic(bundle.getString("PersonGeneralPropertyTab.HelpTopic.txt.notrans"));
		setBorder(BorderFactory.createEmptyBorder(0,8,8,8));		
		setName(bundle.getString("Common.General.txt"));
					
		// May yield no icon; _layoutWidgets checks for null before using it.
		m_icon  = Resources.getImageIcon("User", 32);
									
		m_extIdentityBtn = new JButton();
		com.ralnoro.console.utils.MnemonicModel.setButtonTextAndMnemonic(m_extIdentityBtn, bundle.getString("Common.General.ExternalIdentity.btn.txt"));
		m_extIdentityBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_performExternalIdentitiesAction();
			}
		});

		m_nameField = new WATextField(22);
		listenForDataChangesTo(m_nameField);
		// 60 is the same name limit that validateData enforces.
		m_nameField.setMaxCharacters(60);

		m_displayNameField = new WATextField(22);
		listenForDataChangesTo(m_displayNameField);
		try {
			// The display name limit comes from the Person. If the remote call fails, the
			// exception goes to the workspace handler and no limit is set here.
			m_displayNameField.setMaxCharacters(m_metadata.getDisplayNameMaxLength());
		}
		catch(java.rmi.RemoteException e1) {
			com.ralnoro.workspace.Workspace.handleRemoteException(e1);
		}						
		
		m_titleField = new WATextField(22);
		listenForDataChangesTo(m_titleField);
		// Title and description both allow 200 characters, the same limits validateData checks.
		m_titleField.setMaxCharacters(200);
		
		m_descriptionField = new WATextArea(3, 22);
		listenForDataChangesTo(m_descriptionField);
		m_descriptionField.setLineWrap(true);
		m_descriptionField.setWrapStyleWord(true);
		m_descriptionField.setMaxCharacters(200);		
				
		m_locationsTableModel = new AddressWATableModel();
		m_emailsTableModel = new EMailWATableModel();
		m_phonesTableModel = new PhoneWATableModel();
		// Each holder starts false and is later passed to one association panel. Using a holder
		// lets the panel and this tab read and write the same flag.
		m_bLocationsChanged = new BooleanHolder(false);
		m_bEmailsChanged = new BooleanHolder(false);
		m_bPhonesChanged = new BooleanHolder(false);
		m_assocMgrs = new ArrayList(3);	
		// Lets componentShown move focus each time the tab appears.
		addComponentListener(this);		
		// The callbacks must exist before _layoutWidgets calls _layoutTabs, which passes them to
		// the panels.
		_setupCallbacks();
	}

	/**
	 * Lays out a two-column GridBag. Row 0 holds the icon and a panel with the type label and the
	 * external identity button. Row 1 holds the separator across both columns. Rows 2 to 5 pair
	 * labels with the name, display name, title and description fields. Row 6 holds the
	 * association tab pane, which has weight 1.0 both ways and so takes most of the spare space.
	 */
	protected void _layoutWidgets() {
		GridBagLayout gbl = new GridBagLayout();
		
		setLayout(gbl);

		Insets labelInsets =new Insets(8, 7, 7, 7);
		Insets fieldInsets =new Insets(6, 12, 5, 7);
		//add icon
		if (m_icon != null) {
			JLabel iconLabel = new JLabel(m_icon);
			iconLabel.setBorder(BorderFactory.createEmptyBorder());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx=0;
			gbc.gridy = 0;          
			gbc.anchor = GridBagConstraints.NORTHWEST;
			
			gbl.setConstraints(iconLabel, gbc);
			add(iconLabel);
		}
		
		//add type label
		JLabel typeLabel = new JLabel(bundle.getString("PersonGeneralPropertyTab.Type.Synonym.txt"));
		JPanel labelButtonPanel = new JPanel(new BorderLayout());
		labelButtonPanel.add(typeLabel, BorderLayout.WEST);
		labelButtonPanel.add(m_extIdentityBtn, BorderLayout.EAST);
		add(labelButtonPanel, new GridBagConstraints(1,0,1,1,
							1.0,0.0,GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL,fieldInsets , 0,0));
		
		// add horizontal line
		Separator separator = new Separator();
		add(separator,new GridBagConstraints(0,1,2,1,
					1.0,0.0,GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,new Insets(0, 0, 0, 0), 0,0));
		
		// add name   
		JLabel nameLabel =  new JLabel();
		com.ralnoro.console.utils.MnemonicModel.setLabelTextAndMnemonic(nameLabel, bundle.getString("PersonGeneralPropertyTab.Name.txt"));
		nameLabel.setLabelFor(m_nameField);
		add(nameLabel,new GridBagConstraints(0,2,1,1,
							0.0,0.0,GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE,labelInsets, 0,0));
							
		add(m_nameField,new GridBagConstraints(1,2,1,1,
								1.0,0.0,GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL,fieldInsets,0,0));

		// add display name
		JLabel displayNameLabel = new JLabel();
		com.ralnoro.console.utils.MnemonicModel.setLabelTextAndMnemonic(displayNameLabel, bundle.getString("PersonGeneralPropertyTab.DisplayName.txt"));
		displayNameLabel.setLabelFor(m_displayNameField);
		add(displayNameLabel,new GridBagConstraints(0,3,1,1,
								0.0,0.0,GridBagConstraints.NORTHWEST,
								GridBagConstraints.NONE,labelInsets, 0,0));
		add(m_displayNameField,new GridBagConstraints(1,3,1,1,
									1.0,0.0,GridBagConstraints.NORTHWEST,
									GridBagConstraints.HORIZONTAL,fieldInsets,0,0));
		
		//add Title
		JLabel titleLabel = new JLabel();
		com.ralnoro.console.utils.MnemonicModel.setLabelTextAndMnemonic(titleLabel, bundle.getString("PersonGeneralPropertyTab.Title.txt"));
		titleLabel.setLabelFor(m_titleField);
		add(titleLabel,new GridBagConstraints(0,4,1,1,
							0.00,0.00,GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE,labelInsets, 0,0));
		add(m_titleField,new GridBagConstraints(1,4,1,1,
								1.0,0.0,GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL,fieldInsets,0,0));
		
		//add description
		JLabel descLabel = new JLabel();
		com.ralnoro.console.utils.MnemonicModel.setLabelTextAndMnemonic(descLabel, bundle.getString("PersonGeneralPropertyTab.Description.txt"));
		descLabel.setLabelFor(m_descriptionField);
		
		add(descLabel,new GridBagConstraints(0,5,1,1,
							0.0,0.25,GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE,labelInsets, 0,0));
		// Scrolls only vertically, because the area wraps at word boundaries.
		JScrollPane textPane = new JScrollPane(m_descriptionField,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
																,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		textPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		add(textPane,new GridBagConstraints(1,5,1,1,
								1.0,0.0,GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL,new Insets(6, 12, 2, 7),0,0));
		
		JTabbedPane tabPane = _layoutTabs();
		add(tabPane, new GridBagConstraints(0,6,2,1,
								1.0,1.0,GridBagConstraints.NORTHWEST,
								GridBagConstraints.BOTH,new Insets(4, 2, 7, 7),0,0));								
	}

	/**
	 * Each callback sets the dialog's help product and title, then returns one tab named General.
	 * That tab views the chosen item together with the same table model the panel shows.
	 * getMetadataType returns the type string for that association. The cast in getPropertyTabs
	 * expects an object of the matching type.
	 */
	protected void _setupCallbacks() {
		m_locationCallback = new AssociationMgrPanel.PropertyViewsCallback() {
				public WAPropertyTab[] getPropertyTabs(WAPropertyDialog dialog, Root metadata) {
					dialog.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
					WAPropertyTab[] returnArray = new WAPropertyTab[1];
					dialog.setTitle(bundle.getString("PersonGeneralPropertyTab.Properties.Locations.txt"));
					returnArray[0] = new LocationPropertyView((Location)metadata
							,m_locationsTableModel);
					returnArray[0].setName(bundle.getString("Common.General.txt"));
					return returnArray;
				}
				
				public String getMetadataType() {
					return "Location";
				}
			};
		
		m_phoneCallback = new AssociationMgrPanel.PropertyViewsCallback() {
			public WAPropertyTab[] getPropertyTabs(WAPropertyDialog dialog, Root metadata) {
				dialog.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
				WAPropertyTab[] returnArray = new WAPropertyTab[1];
				dialog.setTitle(bundle.getString("PersonGeneralPropertyTab.Properties.Phones.txt"));
				returnArray[0] = new PhonePropertyView((Phone)metadata
					,m_phonesTableModel);
				returnArray[0].setName(bundle.getString("Common.General.txt"));
				return returnArray;
			}
			public String getMetadataType() { return "Phone"; }
		};			
		
		m_emailCallback = new AssociationMgrPanel.PropertyViewsCallback() {
			public WAPropertyTab[] getPropertyTabs(WAPropertyDialog dialog, Root metadata) {
				dialog.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));	
				WAPropertyTab[] returnArray = new WAPropertyTab[1];
				dialog.setTitle(bundle.getString("PersonGeneralPropertyTab.Properties.Email.txt"));
				returnArray[0] = new EmailPropertyView((Email)metadata
					,m_emailsTableModel);
				returnArray[0].setName(bundle.getString("Common.General.txt"));
				return returnArray;
			}
			public String getMetadataType() { return "Email"; }
		};														
	}

	/**
	 * Builds the email, phone and address panels in that tab order. Each panel gets its callback,
	 * table model, change flag and the Person, is registered for data-change notification, and is
	 * recorded in m_assocMgrs, which stays empty until this call.
	 */
	protected JTabbedPane _layoutTabs() {
			
		JTabbedPane tabPane = new JTabbedPane();
		tabPane.setTabPlacement(JTabbedPane.LEFT);
		WAPanel tab = new AssociationMgrPanel(m_emailCallback, m_emailsTableModel, m_bEmailsChanged, m_metadata);
		listenForDataChangesTo(tab);
		tabPane.addTab(bundle.getString("PersonGeneralPropertyTab.Email.txt"), tab);
		m_assocMgrs.add(tab);
		
		tab = new AssociationMgrPanel(m_phoneCallback, m_phonesTableModel, m_bPhonesChanged, m_metadata);
		listenForDataChangesTo(tab);
		tabPane.addTab(bundle.getString("PersonGeneralPropertyTab.Phone.txt"), tab);		
		m_assocMgrs.add(tab);
		
		tab = new AssociationMgrPanel(m_locationCallback, m_locationsTableModel, m_bLocationsChanged, m_metadata);
		listenForDataChangesTo(tab);
		tabPane.addTab(bundle.getString("PersonGeneralPropertyTab.Address.txt"), tab);
		m_assocMgrs.add(tab);
		return tabPane;
	}
	/**
	 * First checks local rules, showing one error message and focusing the offending field. Then,
	 * unless an existing Person keeps its name (ignoring case), it searches for a Person with the
	 * typed name and fails if one is found. Returns false on any failed check or lookup error,
	 * except a remote failure while testing isNewObject, which lets validation pass.
	 */
	public boolean validateData() {
		
		JComponent focusComponent = null;
		String errMsg = null;
		
		// Uses trimmed text, so a name made only of spaces counts as empty.
		if(m_nameField.getText().trim().length() == 0) 
		{			
			focusComponent = m_nameField;
			errMsg = bundle.getString("PersonGeneralPropertyTab.NoName.txt");				
		}
		
		// Measures untrimmed length, so 61 characters fail even if some are spaces. The remaining
		// checks run in the order name, display name, description, title, and only one of them
		// sets the message.
		if (m_nameField.getText().length() > 60) {
			focusComponent = m_nameField;
			errMsg = bundle.getString("PersonGeneralPropertyTab.NameLength.Error.txt");
		}				
		else	
			try {
				if (m_displayNameField.getText().length() > m_metadata.getDisplayNameMaxLength()) {
					focusComponent = m_displayNameField;
					errMsg = bundle.getString("PersonGeneralPropertyTab.NameLength.Error.txt");
				}					
				else
					if (m_descriptionField.getText().length() > 200) 
					{
						focusComponent = m_descriptionField;
						errMsg = bundle.getString("PersonGeneralPropertyTab.DescLength.Error.txt");
					}					
					else
						if (m_titleField.getText().length() > 200)
						{
							focusComponent = m_titleField;
							errMsg = bundle.getString("PersonGeneralPropertyTab.TitleLength.txt");
						}
			}
			catch(java.rmi.RemoteException e) {com.ralnoro.workspace.Workspace.handleRemoteException(e);}

		if (focusComponent != null) {			
			MessageUtil.displayMessage(errMsg, JOptionPane.ERROR_MESSAGE);
			focusComponent.requestFocus();
			return false;	
		}
		
		try {
			// an existing user whose name is unchanged needs no duplicate check
			if(!m_metadata.isNewObject() &&
				(m_nameField.getText().trim().equalsIgnoreCase(m_metadata.getName()))) {
				return true;
			}
		} catch(RemoteException remoteException) {
			// A failed remote check is printed and treated as valid, so validation passes without
			// the duplicate search.
			remoteException.printStackTrace();
			return true;
		}
		try {
		// Searches with the trimmed name. Passing "Person" selects the Person branch of the
		// private lookup.
		Identity ident = getIdentity(Workspace.getWorkspace().getCMRHandle(),
									"Person",
									m_nameField.getText().trim());
		if(ident == null) {
			return true;
		}
		else {
			// Message type 0 is the value of JOptionPane.ERROR_MESSAGE.
			MessageUtil.displayMessage(bundle.formatString("PersonGeneralPropertyTab.User.Already.Exists.Error.fmt.txt"
														,new Object[] {m_nameField.getText().trim()}),
										0);
			m_nameField.requestFocus();
			return false;
		}
		
		}catch(MdException me) {  
			MessageUtil.displayMessage(me.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		catch(RemoteException re) {
			 Workspace.getDefaultLogger().error(
					"", re);
			return false;
		}


	}
		
/**
 * protected void _performExternalIdentitiesAction will present a dialog
 *	its main panel will be the ExternalIdentitiesEditorTab
 */
	protected void _performExternalIdentitiesAction() {
		
		// Edits external identities on a copy. A child object store of the Person's store holds a
		// temporary Identity built from the Person's name, type and FQID, and the dialog edits
		// that copy with setUpdateToServer(false). Only when the dialog returns 1 and the editor
		// tab reports changes does updatedMetadataAll on the child store write the edits. A remote
		// failure while building the copy ends the action before any dialog opens.
		Identity tempRsrc;
		try {
			MdObjectStore childStore = Workspace.getMdFactory().createObjectStore(
							m_metadata.getObjectStore());
			tempRsrc = (Identity)Workspace.getMdFactory().createComplexMetadataObject(childStore,
							m_metadata.getObjectStore(),
							m_metadata.getName(),
							m_metadata.getCMetadataType(),
							m_metadata.getFQID(), null);
		} catch(RemoteException e1) {
			Workspace.handleRemoteException(e1);
			return;
		}
			
		WAPropertyDialog extIdDlg = new WAPropertyDialog(Workspace.getWorkspace(), true);
		extIdDlg.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
		extIdDlg.setMetadataObject(tempRsrc);
		extIdDlg.setUpdateToServer(false);
		ExternalIdentitiesEditorTab exIDTab = new ExternalIdentitiesEditorTab(tempRsrc);
		extIdDlg.setMainPanel(exIDTab);
		extIdDlg.setTitle(bundle.getString("Common.General.ExternalIdentity.Dlg.Title.txt"));
		extIdDlg.setResizable(true);
		extIdDlg.setEditable(this.isEditable());
		extIdDlg.setVisible(true);
	
		//release the temproray identity
		extIdDlg.setMetadataObject(null);
		if (extIdDlg.getReturnValue() == 1) {
			if(exIDTab.hasDataChanged()) {
				try {
					tempRsrc.getObjectStore().updatedMetadataAll();
			   } catch (MdException e) {
			   	MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
			   } catch (RemoteException re) {
			   	Workspace.getDefaultLogger().error(
						"", re);
			   }
			}
		}
	}

	/**
	 * Draws an etched horizontal rule: a dark gray line at y 2 with a white line at y 3 beneath
	 * it.
	 */
	protected class Separator extends Component
	{
		private static final long serialVersionUID = 1L;

		public Separator() {
			setOpaque(true);
			setBackground(Color.red);
		}
		
		public void paint(Graphics g) {
			g.setColor(Color.darkGray);
			// The line length follows the parent's current width; for example, a 400-pixel-wide
			// parent gives a line from x 0 to x 392.
			g.drawLine(0, 2, this.getParent().getWidth()-8, 2);
			g.setColor(Color.white);
			g.drawLine(0, 3, this.getParent().getWidth()-8, 3);			
		}
	}

	/**
	 * Method getRepositories
	 * Retrieves list of Repositories ( Foundation and regular )
	 */
	public static Repository[] getRepositories() {
		// Any exception is shown as a message and an empty array is returned, so callers get no
		// repositories instead of an exception.
		try {
			return Repository.getRepositories(Workspace.getWorkspace().getCMRHandle());
		}				
		catch(Exception e) {
		  	MessageUtil.displayMessage(e.getMessage());
		  	return new Repository[0];
		}
	}

	/**
	 * Method getIdentity
	 * Retrieves identity with given name, returns null if such identity is not present
	 */
	public static Identity getIdentity(IOMI omiConnection,String identityType,String identityName) throws MdException,RemoteException {
		// Searches only the first repository whose type equals FOUNDATION, ignoring case. The loop
		// breaks after that repository whether or not a match was found, and the result is null
		// when nothing matches or no such repository exists.
		Repository[] allRepositoriesArray = getRepositories();
		Identity identity = null ;// returns null if no Identity with given name is present
		
		for ( int i=0; i < allRepositoriesArray.length; i++ ) {
            if ( allRepositoriesArray[i].getType().equalsIgnoreCase("FOUNDATION")) {		
            		identity =  getIdentity(Workspace.getWorkspace().getCMRHandle(),allRepositoriesArray[i].getFQID(),identityType,identityName);
                	if (identity != null) {
                			return identity;                		
                	}
				break;
			} else {			
				continue;
			}
		}
		return identity;
	}
	
	/**
	 * Method getIdentity
	 * Retrieves identity with given name, returns null if such identity is not present
	 */
	private static Identity getIdentity(IOMI omiConnection,String strReposId,String identityType,String identityName) throws MdException,RemoteException {
	  // the name is placed inside an XML attribute, so escape XML special characters
	  String escapedName = identityName == null ? null
			  : identityName.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	  // a name containing an apostrophe is quoted with double quotes instead
	  String quote = identityName != null && identityName.indexOf('\'') >= 0 ? "&quot;" : "'";
	  // Builds the search expression. For example, the name a&b gives search="@Name = 'a&amp;b'",
	  // and a'b gives search="@Name = &quot;a'b&quot;", where each &quot; reads as a double quote
	  // once the attribute is parsed.
	  String identityOptions = "<XMLSELECT search=\"@Name = "+quote+escapedName+quote+"\"/>";
	  int flags =  268460424;
	  List identities = null;
	  // Any type other than Person, compared ignoring case, searches IdentityGroup objects
	  // instead.
	  if (identityType.equalsIgnoreCase("Person")) {
		  identities =
			  Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
				  Workspace.getMdFactory().getStore(),
				  strReposId,
				  "Person",
				  flags,
				  identityOptions,
				  false);
	  } else {
		  identities =
			  Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
				  Workspace.getMdFactory().getStore(),
				  strReposId,
				  "IdentityGroup",
				  flags,
				  identityOptions,
				  false);
	  }
	  // Only the first match is returned, and an empty result gives null.
	  if (identities.size() > 0) return (Identity)identities.get(0);
	   
	   return null;			   
	}
	/**
	 * @see java.awt.event.ComponentListener#componentHidden(ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e) {}
/**
 * @see java.awt.event.ComponentListener#componentMoved(ComponentEvent)
 */
	public void componentMoved(ComponentEvent e) {}
/**
 * @see java.awt.event.ComponentListener#componentResized(ComponentEvent)
 */
	public void componentResized(ComponentEvent e) {}
/**
 * @see java.awt.event.ComponentListener#componentShown(ComponentEvent)
 */
	public void componentShown(ComponentEvent e) {
		// Focus goes to the name field for a new Person and to the display name field otherwise,
		// because setEditable keeps an existing Person's name read-only.
		if(isNewUser)
		{
			m_nameField.requestFocus();
		}
		else
		{
			m_displayNameField.requestFocus();
		}
	}
}
