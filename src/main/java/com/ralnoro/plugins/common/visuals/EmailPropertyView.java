package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.console.utils.StringUtil;
import com.ralnoro.metadata.remote.Email;
import com.ralnoro.plugins.common.model.PersonPropertiesAbstractTableModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

/**
 * The view of the properties of a single email address.
 */
public class EmailPropertyView extends WAPropertyTab {
  /**
   * Required for this class implements Serializable implicitly.
   */
  private static final long serialVersionUID = 1L;

  /** The text field that holds the type of this email object. */
  protected WATextField m_typeField;

  /** The text field that holds the email address. */
  protected WATextField m_addressField;

  /** The Icon to display on the panel. */
  protected ImageIcon m_icon;

  /** The email metadata for this view. */
  protected Email m_metadata;

  /** The model to this view. */
  protected PersonPropertiesAbstractTableModel m_tableModel;

  /** The resource bundle for this class. */
  private static final WAdminResource bundle = new WAdminResource(EmailPropertyView.class);

  /**
   * Constructor.
   * 
   * @param email The Email instance containing the metadata to be viewed.
   * @param tableModel the table model that this view is part of.
   */
  public EmailPropertyView(Email email, PersonPropertiesAbstractTableModel tableModel) {
    setName(bundle.getString("EmailPropertyView.Tab.Label.txt"));
    m_tableModel = tableModel;
    m_metadata = email;
    // _initialize must run before _layoutWidgets, because the layout adds m_icon, m_typeField and
    // m_addressField, and those only exist after _initialize.
    _initialize();
    _layoutWidgets();
  }

  /**
   * Sets the editability of this view.
   * 
   * @param newEditable Whether this view should be editable; if false all controls are to turn
   *        read-only or be disabled entirely.
   */
  public void setEditable(boolean newEditable) {
    super.setEditable(newEditable);
    // The view is enabled only while it is editable, so a read-only view also disables its
    // controls.
    setEnabled(newEditable);
  }

  /**
   * To validate the data. Email type can't be empty and duplicate with other email address type,
   * the email address must match the format.
   * 
   * @return true if it passes validation, otherwise false.
   */
  public boolean validateData() {
    String errMsg = null;
    // A type made only of whitespace counts as empty.
    if (m_typeField.getText().trim().length() == 0) {
      errMsg = bundle.getString("EmailPropertyView.Type.Error.txt");
      MessageUtil.displayMessage(errMsg, 0, -1);
      m_typeField.requestFocus();
      return false;
    }

    // The address is checked after trimming, so leading or trailing blanks never cause a failure.
    if (!isValidEmailAddress(m_addressField.getText().trim())) {
      errMsg = bundle.getString("EmailPropertyView.Address.Error.txt");
      MessageUtil.displayMessage(errMsg, 0, -1);
      m_addressField.requestFocus();
      return false;
    }
    try {
      // The trimmed type is checked against the other emails in the table model, along with this
      // email's FQID.
      if (m_tableModel.containsEmailWithSameType(m_typeField.getText().trim(), m_metadata.getFQID())) {
        String msg = bundle.formatString("EmailPropertyView.Duplicate.Type.Error.txt",
            m_typeField.getText().trim());
        MessageUtil.displayMessage(msg, JOptionPane.ERROR_MESSAGE);
        m_typeField.requestFocus();
        return false;
      }
    } catch (RemoteException e) {
      Workspace.handleRemoteException(e);
      return false;
    }
    return true;
  }

  /**
   * Reads email data to and from this view. That is, if saveToModel is true the data in the view
   * is to be written into the view's model; otherwise, data should be read from the model and
   * written to the view.
   * 
   * @param saveToModel Whether to read data from or write to the model.
   * @return True if this data transfer was successful.
   */
  public boolean doDataExchange(boolean saveToModel) {
    try {
      if (saveToModel) {
        // A read-only view writes nothing back and still reports success.
        if (!isEditable()) {
          return true;
        }

        // Set the email type if it changed.
        String strType = m_typeField.getText();
        // Type and name are rewritten together whenever either one differs from the field, so the
        // name always ends up equal to the type. The compare uses the untrimmed text.
        if (!StringUtil.equals(strType, m_metadata.getEmailType())
            || !StringUtil.equals(strType, m_metadata.getName())) {
          m_metadata.setEmailType(strType);
          m_metadata.setName(strType);
        }

        // Set the address field if it changed. The address is stored trimmed, as it was validated.
        String strNumber = m_addressField.getText().trim();
        if (!StringUtil.equals(strNumber, m_metadata.getAddress())) {
          m_metadata.setAddress(strNumber);
        }
      }

      // Write data from the model to the view.
      else {
        // Write the model values into the fields.
        m_typeField.setText(m_metadata.getEmailType() != null ? m_metadata.getEmailType() : "");
        // A null type or address from the model is shown as empty text rather than "null".
        m_addressField.setText(m_metadata.getAddress() != null ? m_metadata.getAddress() : "");

        // Clear the changed flag after filling both fields, so the values just loaded from the
        // model start out unchanged.
        setDataChanged(false);
      }
    } catch (RemoteException ex) {
      // A remote failure is passed to the workspace handler and reported as an unsuccessful
      // exchange.
      Workspace.handleRemoteException(ex);
      return false;
    }

    return true;
  }

  /**
   * Does the setup of the widget instances used by this view, including establishing listeners to
   * control the widgets on the tables.
   */
  protected void _initialize() {
    // HelpTopic is the name of the help topic for the tab help
    setHelpTopic(bundle.getString("EmailPropertyView.HelpTopic.txt.notrans"));

    // Icon is the Image for the tab
    m_icon = bundle.getImageIcon("EmailPropertyView.Icon.32.image");

    // type - text box. This is where the email type goes to
    m_typeField = new WATextField(22);
    // The type is limited to 32 characters and the address to 256.
    m_typeField.setMaxCharacters(32);
    m_typeField.setToolTipText(bundle.getString("EmailPropertyView.m_typeField.Tooltip.txt"));

    // Set up to listen for changes
    listenForDataChangesTo(m_typeField);

    // address - text box. This is where the email address goes to
    m_addressField = new WATextField(22);
    m_addressField.setMaxCharacters(256);
    m_addressField.setToolTipText(bundle.getString("EmailPropertyView.m_addressField.Tooltip.txt"));

    // Set up to listen for changes
    listenForDataChangesTo(m_addressField);

  }

  /**
   * Lays out the widgets of this view.
   */
  protected void _layoutWidgets() {
    // Set up the tab layout
    GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);

    Insets labelInsets = new Insets(8, 7, 7, 7);
    Insets fieldInsets = new Insets(6, 12, 5, 7);

    // Place the m_icon, if we have one, in the upper left.
    if (m_icon != null) {
      // The icon is optional. Without it, cell (0,0) stays empty and the type label still sits in
      // column 1.
      JLabel iconLabel = new JLabel(m_icon);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbl.setConstraints(iconLabel, gbc);
      add(iconLabel);
    }

    // This label uses the field insets so that it lines up with the text fields in column 1.
    JLabel type = new JLabel(bundle.getString("EmailPropertyView.ObjectType.txt"));
    GridBagConstraints gbc = new GridBagConstraints(); // gbc for type
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.insets = fieldInsets;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbl.setConstraints(type, gbc);
    add(type);

    // separator below the icon/type field
    add(new JSeparator(), new GridBagConstraints(0, 1, // grid x, y
        2, 1, // gridwidth, height
        1.0, 0.0, // weights
        GridBagConstraints.NORTHWEST, // anchor
        GridBagConstraints.HORIZONTAL, // fill
        new Insets(10, 0, 7, 0), // insets
        0, 0)); // padding

    JLabel typeLabel = new JLabel();
    typeLabel.setLabelFor(m_typeField);
    MnemonicModel.setLabelTextAndMnemonic(typeLabel, bundle
        .getString("EmailPropertyView.Label.m_typeField.txt"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.insets = labelInsets;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbl.setConstraints(typeLabel, gbc);
    add(typeLabel);

    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.insets = fieldInsets;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbl.setConstraints(m_typeField, gbc);
    add(m_typeField);

    JLabel addressLabel = new JLabel();
    addressLabel.setLabelFor(m_addressField);
    MnemonicModel.setLabelTextAndMnemonic(addressLabel, bundle
        .getString("EmailPropertyView.Label.m_addressField.txt"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.insets = labelInsets;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbl.setConstraints(addressLabel, gbc);
    add(addressLabel);

    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.weightx = 1.0;
    gbc.insets = fieldInsets;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbl.setConstraints(m_addressField, gbc);
    add(m_addressField);

    // An empty filler with weight 1.0 in both directions takes all the spare space, so the real
    // rows stay packed at the top left. Row 20 only needs to be below the last used row, which is
    // 3.
    JLabel junk = new JLabel("");
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 20;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbl.setConstraints(junk, gbc);
    add(junk);
  }
  
  /**
   * Email address check
   * @param email the address to check.
   * @return true if it is a valid email address, otherwise false.
   */
  public static boolean isValidEmailAddress(String email) {
    // The constructor's parse and validate() can both throw AddressException, and either one makes
    // the result false.
    boolean result = true;
    try {
      InternetAddress emailAddr = new InternetAddress(email);
      emailAddr.validate();
    } catch (AddressException ex) {
      result = false;
    }
    return result;
  }
}
