/*
 * Edits the general fields of an IdentityGroup in a Swing property tab: name, display name and
 * description. A header shows an icon and type label chosen by the group type ("ROLE" or anything
 * else), and a button opens a separate dialog for external identities. The constructor stores the
 * group and then runs _initialize and _layoutWidgets in that order, because the layout places the
 * icon and type label that _initialize creates. doDataExchange copies values between the fields
 * and the group in either direction, and validateData checks lengths and name uniqueness before a
 * save.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.console.utils.StringUtil;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.MetaPanelInterface;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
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

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

public class GroupGeneralPropertyTab extends WAPropertyTab implements MetaPanelInterface, ComponentListener {

    /**
     * Set once by the constructor; decides whether the name field can ever be edited and which
     * field takes focus when the tab is shown.
     */
    protected boolean         isNewIdentity      = false;

    private static final long serialVersionUID   = 1L;

    protected WATextField     m_nameField;
    protected WATextArea      m_descriptionField;
    protected WATextField     m_displayNameField;
    protected JButton         m_extIdentityBtn;
    protected ImageIcon       m_icon;

    /**
     * The group being edited; doDataExchange and validateData read and write it. setMetadataObject
     * replaces it without reloading the fields.
     */
    protected IdentityGroup   m_metadata;
    /**
     * Assigned on every path through _initialize, including the remote-failure path, so
     * _layoutWidgets can add it unconditionally.
     */
    private JLabel            m_typeLabel;

    protected static final WAdminResource bundle = new WAdminResource(GroupGeneralPropertyTab.class);

    /**
     * m_metadata must be set before _initialize, which calls getGroupType on it.
     */
    public GroupGeneralPropertyTab(IdentityGroup group, boolean isNew) {
        super();
        isNewIdentity = isNew;

        setName(bundle.getString("Common.General.txt"));

        m_metadata = group;
        _initialize();
        _layoutWidgets();
    }

    @Override
    public void setMetadataObject(Root metaobj) {
        // Throws ClassCastException if the object is not an IdentityGroup.
        m_metadata = (IdentityGroup) metaobj;
    }

    @Override
    public Root getMetadataObject() {
        return m_metadata;
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);

        // An existing group's name stays read-only even when the tab is editable; only a new
        // identity can have its name typed in.
        if (isNewIdentity)
            m_nameField.setEditable(editable);
        else
            m_nameField.setEditable(false);
        m_displayNameField.setEditable(editable);
        m_descriptionField.setEditable(editable);
    }

    @Override
    public void refresh() throws MdException, RemoteException {
        super.refresh();
        // Clears the dirty flag so reloaded values are not counted as user edits.
        setDataChanged(false);
    }

    @Override
    public boolean doDataExchange(boolean saveToModel) throws MdException, RemoteException {
        // true writes the trimmed field text into the group; false loads the group's values into
        // the fields.
        if (saveToModel) {
            // A read-only tab writes nothing and returns before the dirty flag is cleared.
            if (!isEditable()) {
                return true;
            }

            String strName = m_nameField.getText().trim();
            // A setter is called only when the trimmed text differs, e.g. field " Admins " against
            // name "Admins" trims to equal and leaves the group untouched.
            if (!StringUtil.equals(strName, m_metadata.getName())) {
                m_metadata.setName(strName);
            }

            String strDescription = m_descriptionField.getText().trim();
            if (!StringUtil.equals(strDescription, m_metadata.getDesc())) {
                m_metadata.setDesc(strDescription);
            }

            String strTitle = m_displayNameField.getText().trim();
            if (!StringUtil.equals(strTitle, m_metadata.getDisplayName())) {
                m_metadata.setDisplayName(strTitle);
            }
        }
        else {
            // Null values are shown as empty text rather than passed to setText.
            m_nameField.setText(m_metadata.getName() == null ? "" : m_metadata.getName());
            m_descriptionField.setText(m_metadata.getDesc() == null ? "" : m_metadata.getDesc());
            m_displayNameField.setText(m_metadata.getDisplayName() == null ? "" : m_metadata.getDisplayName());

            m_nameField.requestFocus();
        }

        // Both directions end with the tab marked unchanged.
        setDataChanged(false);
        return true;
    }

    protected void _initialize() {

        setHelpTopic(bundle.getString("GroupGeneralPropertyTab.HelpTopic.txt.notrans"));

        // Empty border of 8 pixels on the left, bottom and right edges.
        this.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
        setName(bundle.getString("Common.General.txt"));

        try {
	        // Compared case-insensitively, so "role" or "Role" also count as a role; null or any
	        // other value gets the plain group label and icon.
	        String groupType = m_metadata.getGroupType();
            if (groupType != null && groupType.equalsIgnoreCase ("ROLE")) {
		        m_typeLabel = new JLabel(bundle.getString("GroupGeneralPropertyTab.Role.Type.Synonym.txt"));
	        	m_icon = Resources.getImageIcon("UsersRole", 32);
            } else {
		        m_typeLabel = new JLabel(bundle.getString("GroupGeneralPropertyTab.Type.Synonym.txt"));
	        	m_icon = Resources.getImageIcon("UserGroup", 32);
            }
        } catch (RemoteException e1) {
    		// On remote failure m_icon stays null, so the layout shows no icon, and the plain
    		// group label is used.
    		Workspace.handleRemoteException(e1);
	        m_typeLabel = new JLabel(bundle.getString("GroupGeneralPropertyTab.Type.Synonym.txt"));
        }

		m_extIdentityBtn = new JButton();
		MnemonicModel.setButtonTextAndMnemonic(m_extIdentityBtn, bundle.getString("Common.General.ExternalIdentity.btn.txt"));
		// Clicking the button opens the external identities dialog for this group.
		m_extIdentityBtn.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				GroupGeneralPropertyTab.this._performExternalIdentitiesAction ();
			}
		});
	
        // The 60-character limit matches the name length check in validateData.
        m_nameField = new WATextField(22);
        listenForDataChangesTo(m_nameField);
        m_nameField.setMaxCharacters(60);

        m_displayNameField = new WATextField(22);
        listenForDataChangesTo(m_displayNameField);
        m_displayNameField.setMaxCharacters(200);

        // 3 rows by 22 columns, word-wrapped, capped at 200 characters like the description check
        // in validateData.
        m_descriptionField = new WATextArea(3, 22);
        listenForDataChangesTo(m_descriptionField);
        m_descriptionField.setLineWrap(true);
        m_descriptionField.setWrapStyleWord(true);
        m_descriptionField.setMaxCharacters(200);

        // Registers this tab for its own show events so componentShown can move focus.
        addComponentListener(this);
    }

    protected void _layoutWidgets() {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc;
        setLayout(gbl);

        Insets labelInsets = new Insets(8, 7, 7, 7);
        Insets fieldInsets = new Insets(6, 12, 5, 7);

        // The icon occupies column 0 of row 0 only when it was loaded.
        if (m_icon != null) {
            JLabel iconLabel = new JLabel(m_icon);
            iconLabel.setBorder(BorderFactory.createEmptyBorder());
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbl.setConstraints(iconLabel, gbc);

            add(iconLabel);
        }

		// Row 0, column 1 holds the type label on the left and the external identities button on
		// the right.
		JPanel labelButtonPanel = new JPanel(new BorderLayout());
		labelButtonPanel.add(m_typeLabel, BorderLayout.WEST);
		labelButtonPanel.add(m_extIdentityBtn, BorderLayout.EAST);
		add(labelButtonPanel,
			new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));

        // The separator spans both columns in row 1, between the header and the fields.
        Separator separator = new Separator();
        add(separator,
			new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        JLabel nameLabel = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(nameLabel, bundle.getString("GroupGeneralPropertyTab.Name.txt"));
        nameLabel.setLabelFor(m_nameField);
        add(nameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, labelInsets, 0, 0));
        add(m_nameField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));

        JLabel displayNameLabel = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(displayNameLabel, bundle.getString("GroupGeneralPropertyTab.DisplayName.txt"));
        displayNameLabel.setLabelFor(m_displayNameField);
        add(displayNameLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, labelInsets, 0, 0));

        add(m_displayNameField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));

        JLabel descLabel = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(descLabel, bundle.getString("GroupGeneralPropertyTab.Description.txt"));
        descLabel.setLabelFor(m_descriptionField);
        // Weighty 0.25 lets the description row take some of the extra vertical space.
        add(descLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.25, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, labelInsets, 0, 0));

        JScrollPane textPane = new JScrollPane(m_descriptionField, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        textPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        // A gridheight of 0 is GridBagConstraints.REMAINDER, making the scroll pane the last cell
        // in its column; fill BOTH lets it grow both ways.
        add(textPane, new GridBagConstraints(1, 4, 1, 0, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 12, 2, 7), 0, 0));
    }

    /**
     * Returns true only when the fields pass the local checks and the name is free or unchanged;
     * on failure it shows an error, focuses the offending field where it can, and returns false.
     */
    public boolean validateData() {
        JComponent focusComponent = null;
        String errMsg = null;
        if (m_nameField.getText().trim().length() == 0) {
            focusComponent = m_nameField;
            errMsg = bundle.getString("PersonGeneralPropertyTab.NoName.txt");
        }

        // Length checks use the untrimmed text, unlike the empty-name check, and the else-if chain
        // reports at most one length error.
        if (m_nameField.getText().length() > 60) {
            focusComponent = m_nameField;
            errMsg = bundle.getString("PersonGeneralPropertyTab.NameLength.Error.txt");
        } 
        else if (m_descriptionField.getText().length() > 200) {
            focusComponent = m_descriptionField;
            errMsg = bundle.getString("PersonGeneralPropertyTab.DescLength.Error.txt");
        } 
        else if (m_displayNameField.getText().length() > 200) {
            focusComponent = m_displayNameField;
            errMsg = bundle.getString("PersonGeneralPropertyTab.TitleLength.txt");
        }

        // Any local failure stops here, before the server lookup.
        if (focusComponent != null) {
            MessageUtil.displayMessage(errMsg, JOptionPane.ERROR_MESSAGE);
            focusComponent.requestFocus();
            return false;
        }
        try {
            // An existing group whose name is unchanged apart from case skips the lookup, which
            // would otherwise find the group itself.
            if (!m_metadata.isNewObject() && m_nameField.getText().trim().equalsIgnoreCase(m_metadata.getName())) {
                return true;
            }

            try {
				// Look up an existing IdentityGroup with the name entered in the name field.
                Identity identity = PersonGeneralPropertyTab.getIdentity(Workspace.getWorkspace().getCMRHandle(), "IdentityGroup", m_nameField.getText().trim());

                if (identity != null) {
		            String groupType = m_metadata.getGroupType();
		            // The error wording follows the same "ROLE" test as the header label.
		            if (groupType != null && groupType.equalsIgnoreCase ("ROLE")) {
                		MessageUtil.displayMessage(bundle.formatString("GroupGeneralPropertyTab.Role.Already.Exists.Error.fmt.txt", 
							new Object[] { m_nameField.getText().trim() }), JOptionPane.ERROR_MESSAGE);
        	        } else {
                		MessageUtil.displayMessage(bundle.formatString("GroupGeneralPropertyTab.Group.Already.Exists.Error.fmt.txt", 
							new Object[] { m_nameField.getText().trim() }), JOptionPane.ERROR_MESSAGE);
        	        }
                    
                    m_nameField.requestFocus();
                    return false;
                }
                return true;
            }
            catch (MdException e1) {
        		MessageUtil.displayMessage(e1.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            catch (RemoteException re) {
                // A remote failure during the lookup is only logged, with no message to the user,
                // and the check fails.
                Workspace.getDefaultLogger().error("", re);
                return false;
            }
        } catch (RemoteException e) {
			// Covers remote failures from isNewObject, getName or getGroupType before the lookup.
			Workspace.handleRemoteException(e);
			return false;
		}
    }

    /**
     * Component Separator within Panel
     * 
     */
    protected class Separator extends Component {

        private static final long serialVersionUID = 1L;

        /**
         * Drawn as a thin rule by paint.
         */
        public Separator() {
            setOpaque(true);
            setBackground(Color.red);
        }

        @Override
        public void paint(Graphics g) {
            // A dark line at y=2 over a white line at y=3 gives an etched rule.
            g.setColor(Color.darkGray);
            // The line runs to the parent's width minus 8, e.g. a 400-pixel parent gives a line
            // from x 0 to 392.
            g.drawLine(0, 2, getParent().getWidth() - 8, 2);
            g.setColor(Color.white);
            g.drawLine(0, 3, getParent().getWidth() - 8, 3);
        }
    }

    /**
	 * Method :	_performExternalIdentitiesAction
	 * 
	 * 		Invoked by the "External Identities..." button.
	 * 
	 * 		Creates a temporary metadata object and then creates a
	 * 		new tabbed property dialog and and displays it.
	 */
	protected void _performExternalIdentitiesAction () {
		
		// Create a temp IdentityGroup and shove it in.
		Identity tempRsrc = null ;
		try {
			// The dialog works on a temporary Identity in a child store with the group's name,
			// type and FQID, so its edits do not touch m_metadata.
			MdObjectStore	childStore = Workspace.getMdFactory().createObjectStore(m_metadata.getObjectStore());
			tempRsrc = (Identity)Workspace.getMdFactory().createComplexMetadataObject(childStore, m_metadata.getObjectStore(), m_metadata.getName(), m_metadata.getCMetadataType(), m_metadata.getFQID(), null);
		} catch (RemoteException e1) {
			Workspace.handleRemoteException (e1);
			// If the copy cannot be made, no dialog is shown.
			return;
		}
				
		WAPropertyDialog extIdDlg = new WAPropertyDialog(Workspace.getWorkspace(), true);
		extIdDlg.setHelpProduct(bundle.getString("Plugin.Usermgr.HelpProduct.txt.notrans"));
		extIdDlg.setMetadataObject(tempRsrc);
		// The dialog itself does not push changes; they are committed only by updatedMetadataAll
		// below.
		extIdDlg.setUpdateToServer(false);
		ExternalIdentitiesEditorTab exIDTab = new ExternalIdentitiesEditorTab(tempRsrc);
		extIdDlg.setMainPanel(exIDTab);
		extIdDlg.setTitle(bundle.getString("Common.General.ExternalIdentity.Dlg.Title.txt"));
		extIdDlg.setResizable(true);
		// The dialog follows this tab's editable state, so a read-only tab opens it read-only.
		extIdDlg.setEditable(isEditable());
		extIdDlg.setVisible(true);
		// Detaches the temporary object from the dialog once setVisible has returned.
		extIdDlg.setMetadataObject(null);

		// Changes are committed only when the dialog returns 1 and the tab reports edited data.
		if ((extIdDlg.getReturnValue() == 1) && (exIDTab.hasDataChanged())) {
			try {
				// Commits the edits held in the temporary object's store; an MdException is shown
				// to the user, and a remote failure is only logged.
				tempRsrc.getObjectStore().updatedMetadataAll();
			} catch (MdException e) {
				MessageUtil.displayMessage(e.getMessage(), JOptionPane.ERROR_MESSAGE);
			} catch (RemoteException re) {
				Workspace.getDefaultLogger().error("", re);
			}
		}
	}

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // A new identity focuses the name field; an existing one focuses display name, since its
        // name cannot be edited.
        if (isNewIdentity) {
            m_nameField.requestFocus();
        } 
        else {
            m_displayNameField.requestFocus();
        }
    }
}
