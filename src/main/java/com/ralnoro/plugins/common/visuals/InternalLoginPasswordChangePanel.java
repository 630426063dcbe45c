/*
 * Builds a Swing property tab for changing an internal login's password: a read-only user ID, an
 * optional old-password row, and new and confirm fields. The constructor stores the two mode
 * flags, then _initialize creates the fields, then _layoutWidgets places them on a grid. The flags
 * steer both which rows appear and which checks validateData applies. Callers can prefill the
 * fields through the setters and read the results through the getters. keyTyped empties any
 * password field that still holds an encoded value once the user starts typing in it.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPasswordField;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;

public class InternalLoginPasswordChangePanel extends WAPropertyTab implements KeyListener
{
  private static final long           serialVersionUID = 1L;

  /**
   * One resource bundle, keyed by this class, is shared by all instances and supplies every label,
   * tooltip, help topic and error text.
   */
  private static final WAdminResource bundle           = new WAdminResource(com.ralnoro.plugins.common.visuals.InternalLoginPasswordChangePanel.class);

  private final String                INTERNAL_DOMAIN  = "@" + IdentityLoginEditorTab.getSasPasswordProviderAlias();

  private WATextField                 m_userIDField;

  private WAPasswordField             m_oldPasswordField;
  private WAPasswordField             m_passwordField;
  private WAPasswordField             m_confirmPasswordField;
  private String                      m_internalUserID;

  /**
   * Read only by validateData, where it makes an empty new password an error.
   */
  private boolean                     m_isCreatingNewAccount;

  /**
   * Adds the old-password row to the layout and, like the new-account flag, forbids an empty new
   * password.
   */
  private boolean                     m_isUserChangingOwnPassword;

  public InternalLoginPasswordChangePanel(String internalUserID, boolean isCreatingNewAccount, boolean isUserChangingOwnPassword)
  {
    m_internalUserID = internalUserID;
    m_isCreatingNewAccount = isCreatingNewAccount;
    m_isUserChangingOwnPassword = isUserChangingOwnPassword;
    // _layoutWidgets adds the field objects created here, so _initialize must run first.
    _initialize();
    _layoutWidgets();
  }

  /**
   * Sets the old-password field even when its row is not laid out.
   */
  public void setOldPassword(String oldPassword)
  {
    m_oldPasswordField.setText(oldPassword);
  }

  /**
   * Both fields get the same value, so validateData's match check passes for a password set from
   * code.
   */
  public void setNewPassword(String newPassword)
  {
    m_passwordField.setText(newPassword);
    m_confirmPasswordField.setText(newPassword);
  }

  /**
   * initialize inner components
   */
  protected void _initialize()
  {
    setHelpTopic(bundle.getString("InternalLoginPasswordChangePanel.HelpTopic.txt.notrans"));
    // The user ID is display-only: not editable and not focusable, so keyboard focus traversal
    // skips it.
    m_userIDField = new WATextField(m_internalUserID);
    m_userIDField.setMaxCharacters(128);

    m_userIDField.setEditable(false);
    m_userIDField.setEditable(false);
    m_userIDField.setToolTipText(bundle.getString("LoginPropertyView.m_userIDField.Tooltip.txt"));
    m_userIDField.setFocusable(false);

    m_oldPasswordField = new WAPasswordField(22);
    m_oldPasswordField.setToolTipText(bundle.getString("InternalLoginPasswordChangePanel.m_oldPasswordField.Tooltip.txt"));
    // Registering the panel as key listener routes typing in each password field to keyTyped.
    m_oldPasswordField.addKeyListener(this);

    m_passwordField = new WAPasswordField(22);
    m_passwordField.addKeyListener(this);
    m_passwordField.setToolTipText(bundle.getString("LoginPropertyView.m_passwordField.Tooltip.txt"));

    m_confirmPasswordField = new WAPasswordField(22);
    m_confirmPasswordField.addKeyListener(this);
    m_confirmPasswordField.setToolTipText(bundle.getString("LoginPropertyView.m_confirmPasswordField.Tooltip.txt"));

    listenForDataChangesTo(m_userIDField);
    listenForDataChangesTo(m_passwordField);
    listenForDataChangesTo(m_oldPasswordField);
    listenForDataChangesTo(m_confirmPasswordField);
  }

  protected void _layoutWidgets()
  {
    GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);
    GridBagConstraints gbc = null;
    Insets labelInsets = new Insets(8, 7, 4, 7);
    Insets fieldInsets = new Insets(3, 12, 4, 7);
    // Each row puts a label in column 0 and its field in column 1, spanning two columns; the
    // field's row++ moves to the next row. When the user changes their own password, the rows are
    // user ID 0, old 1, new 2 and confirm 3; otherwise new is 1 and confirm 2.
    int row = 0;
    gbc = new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, labelInsets, 0, 0);
    JLabel userIDLabel = new JLabel();
    MnemonicModel.setLabelTextAndMnemonic(userIDLabel, bundle.getString("InternalLoginPropertyView.Label.m_userIDField.txt"));
    userIDLabel.setLabelFor(m_userIDField);
    add(userIDLabel, gbc);
    // Fields get weight 1.0 and fill HORIZONTAL while labels get 0.0, so any extra width goes to
    // the fields.
    gbc = new GridBagConstraints(1, row++, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0);
    add(m_userIDField, gbc);

    if (m_isUserChangingOwnPassword)
    {
      gbc = new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, labelInsets, 0, 0);
      JLabel pwdLabel = new JLabel();
      MnemonicModel.setLabelTextAndMnemonic(pwdLabel, bundle.getString("InternalLoginPasswordChangePanel.Label.m_oldPasswordField.txt"));
      pwdLabel.setLabelFor(m_oldPasswordField);
      add(pwdLabel, gbc);
      gbc = new GridBagConstraints(1, row++, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0);
      add(m_oldPasswordField, gbc);

    }
    gbc = new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, labelInsets, 0, 0);
    JLabel pwdLabel = new JLabel();
    MnemonicModel.setLabelTextAndMnemonic(pwdLabel, bundle.getString("InternalLoginPropertyView.Label.m_passwordField.txt"));
    pwdLabel.setLabelFor(m_passwordField);
    add(pwdLabel, gbc);
    gbc = new GridBagConstraints(1, row++, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0);
    add(m_passwordField, gbc);
    gbc = new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, labelInsets, 0, 0);
    JLabel cpwdLabel = new JLabel();
    MnemonicModel.setLabelTextAndMnemonic(cpwdLabel, bundle.getString("LoginPropertyView.Label.m_confirmPasswordField.txt"));
    cpwdLabel.setLabelFor(m_confirmPasswordField);
    add(cpwdLabel, gbc);
    gbc = new GridBagConstraints(1, row++, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0);
    add(m_confirmPasswordField, gbc);
  }

  /**
   * public methods
   */
  public String getNewPassword()
  {
    // Returns the text as typed, without the trimming validateData applies.
    return m_passwordField.getText();
  }

  public char[] getPasswordChars()
  {
    return m_passwordField.getPassword();
  }

  public String getOldPassword()
  {
    return m_oldPasswordField.getText();
  }

  public boolean validateData()
  {
    String errMsg;
    // In the remaining mode, where neither flag is set, a blank new password is accepted as long
    // as the confirm field is also blank after trimming.
    if ((m_isCreatingNewAccount || m_isUserChangingOwnPassword) && m_passwordField.getText().trim().length() == 0)
    {
      errMsg = bundle.getString("InternalLoginPropertyView.Password.Error.txt");
      // On failure the message is shown, focus returns to the new-password field, and false tells
      // the caller to stop.
      MessageUtil.displayMessage(errMsg, 0, -1);
      m_passwordField.requestFocus();
      return false;
    }

    // Both sides are trimmed before comparing, so "abc " and "abc" count as a match.
    if (!m_passwordField.getText().trim().equals(m_confirmPasswordField.getText().trim()))
    {
      errMsg = bundle.getString("LoginPropertyView.confirmPassword.Error.txt");
      MessageUtil.displayMessage(errMsg, 0, -1);
      m_passwordField.requestFocus();
      return false;
    }
    return true;
  }

  @Override
  public boolean doDataExchange(boolean saveToModel)
  {
    // Reports success for either direction without copying any data.
    return true;
  }

  /**
   * Only keyTyped does any work; this method and keyReleased are empty.
   */
  public void keyPressed(KeyEvent e)
  {
  }

  public void keyReleased(KeyEvent e)
  {
  }

  /**
   * Clears a field that still holds an encoded password as soon as the user types into it.
   */
  public void keyTyped(KeyEvent e)
  {
    // Each field is checked against its own content, so typing in one field clears at most that
    // field.
    if (e.getSource() == m_passwordField)
    {
      if (SasPasswordString.isEncoded(new String(m_passwordField.getPassword())))
      {
        m_passwordField.setText("");
      }
    }
    else if (e.getSource() == m_confirmPasswordField)
    {
      if (SasPasswordString.isEncoded(new String(m_confirmPasswordField.getPassword())))
      {
        m_confirmPasswordField.setText("");
      }
    }
    else if (e.getSource() == m_oldPasswordField)
    {
      if (SasPasswordString.isEncoded(new String(m_oldPasswordField.getPassword())))
      {
        m_oldPasswordField.setText("");
      }
    }
  }
}
