/*
 * Swing property tab for editing an internal login account: a new password, the disabled flag, an
 * account expiry date, a custom password-expiry period, and exemptions from lockout and
 * password-reuse checks. The constructor stores the parent dialog, account model and site policy,
 * then builds the widgets and lays them out. doDataExchange(false) loads the model into the
 * widgets and doDataExchange(true) writes them back. A shared ChkBoxListener marks the tab changed
 * and keeps dependent widgets in step. m_accountExpirationDate carries the chosen expiry between
 * the calendar dialog, the listener and the save path.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.swing.visuals.CalendarDialog;
import com.ralnoro.swing.visuals.CalendarPanel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * class InternalLoginPropertyView, property view for the internal authentication.
 *
 */

public class InternalLoginPropertyView extends WAPropertyTab
{

	private static final long serialVersionUID = 1L;

	//for displaying date & time for GUI strings
	private static final DateFormat _dateFormat =	DateFormat.getDateInstance(DateFormat.LONG);
	/**
	 * Used by both getFormattedDate overloads when the time is included; both formats use the LONG
	 * style of the default locale.
	 */
	private static final DateFormat _dateTimeFormat =
		DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);

	/**
	 * Account model read by the load path and written by the save path; ChkBoxListener also writes
	 * its expiration days directly when the period checkbox is cleared.
	 */
	protected InternalLoginAccountInfo m_internalLoginInfo;
	/**
	 * validateData skips all policy checks when this is null; the new-account load path, the
	 * period checkbox and the Expires-every radio read its account expiration days.
	 */
	protected InternalLoginSitePolicyInfo m_internalLoginSitePolicyInfo;
	private InternalLoginPasswordChangePanel m_passwordPanel;
	private JCheckBox m_accountDisableCheckBox;
	private JCheckBox m_accountExpDateCheckBox;
	private JCheckBox m_passwdExpPeriodCheckBox;
	private JCheckBox m_exemptAccountLockoutCheckBox;
	private JCheckBox m_exemptPasswdReuseCheckBox; // history length check
	private JCheckBox m_exemptPasswdStrengthCheckBox; // strength check

	/**
	 * Shows the expiry as formatted text; it is disabled and unfocusable, so only the calendar
	 * dialog and the listener change its text.
	 */
	private JTextField m_accountExpDateField;
	private JButton m_calendarButton;

	private JRadioButton m_neverExpireRadioButton;
	private JRadioButton m_expireRadioButton;
	private JSpinner m_numberDaysSpinner;
	/**
	 * Owner of the calendar dialog and the reference frame used to place it on screen.
	 */
	private JDialog m_parentDialog;
	private ImageIcon m_icon;
	/**
	 * Expiry as epoch milliseconds; 0 means no date has been chosen or loaded.
	 */
	protected long m_accountExpirationDate;
	private JLabel m_daysLabel;
	/**
	 * Selects site-policy defaults for the period radios on load, disables the strength exemption,
	 * and is passed to the password panel.
	 */
	private boolean m_isCreatingNewAccount;
	private static final WAdminResource bundle =
		new WAdminResource(InternalLoginPropertyView.class);

	/**
	 * Create a new instance of <code>InternalLoginPropertyView</code>.
	 *
	 * @param parentDialog parent dialog that created this property view
	 * @param loginAccountInfo internal login account information
	 * @param sitePolicyInfo site policy information for internal logins
	 * @param isCreatingNewAccount true if a new account is being created
	 */
	public InternalLoginPropertyView(
		JDialog parentDialog,
		InternalLoginAccountInfo loginAccountInfo,
		InternalLoginSitePolicyInfo sitePolicyInfo,
		boolean isCreatingNewAccount)
	{
		super();

		m_parentDialog = parentDialog;
		m_internalLoginInfo = loginAccountInfo;
		m_internalLoginSitePolicyInfo = sitePolicyInfo;
		m_isCreatingNewAccount = isCreatingNewAccount;

		// Fields must be set first because _initialize reads the account identity, and _initialize
		// must run before _layoutWidgets, which adds the widgets it creates.
		_initialize();
		_layoutWidgets();
	}

	/**
	 * Enable/disabled all editable fields.
	 *
	 * @param editable editable flag of this property panel
	 */
	public void setEditable(boolean editable)
	{
		super.setEditable(editable);

		// Forwarded so the password fields follow the same editable state as the rest of the tab.
		m_passwordPanel.setEditable(editable);
	}

	
	/**
	 *Do data exchange between widgets and data model
	 *@param saveToModel true if save values from widgets
	 *			false if retrieve values to widgets 
	 */
	public boolean doDataExchange(boolean saveToModel)
	{
		if (saveToModel)
		{
			// A read-only tab writes nothing back but still reports success.
			if (!isEditable())
			{
				return true;
			}

			// A blank or whitespace-only entry leaves the account password unchanged; a non-blank
			// entry is stored untrimmed, so "  pw1 " keeps its spaces.
			if (m_passwordPanel.getNewPassword().trim().length() > 0)
			{
				m_internalLoginInfo.setNewPassword(m_passwordPanel.getNewPassword());
				// Set explicitly because no listener in this class watches the password panel.
				setDataChanged(true);
			}
			
			m_internalLoginInfo.setIsDisabled(m_accountDisableCheckBox.isSelected());
			m_internalLoginInfo.setDoesAccountExpire(m_accountExpDateCheckBox.isSelected());
			if (m_accountExpDateCheckBox.isSelected())
			{
				m_internalLoginInfo.setAccountExpirationDate(m_accountExpirationDate);
			}
			else
			{
				// Clearing the cached date means re-checking the box later proposes today plus 30
				// days instead of the old date.
				m_accountExpirationDate = 0;
				m_internalLoginInfo.setAccountExpirationDate(m_accountExpirationDate);
			}

			// The checkbox means custom period, so the standard-days flag is its negation.
			m_internalLoginInfo.setUseStdExpirationDays(!m_passwdExpPeriodCheckBox.isSelected());
			if (m_passwdExpPeriodCheckBox.isSelected())
			{
				if (m_expireRadioButton.isSelected())
				{
					Integer numberDays = (Integer) m_numberDaysSpinner.getModel().getValue();

					// Only a different number raises the changed flag; with 90 stored and 60 in
					// the spinner the tab becomes changed, with 90 in both it does not.
					if (numberDays.intValue() != m_internalLoginInfo.getExpirationDays())
					{
						setDataChanged(true);
					}

					m_internalLoginInfo.setExpirationDays(numberDays);
				}
				else if (m_neverExpireRadioButton.isSelected())
				{
					// Never expire is encoded as 0 days, the same value the load path maps back to
					// the Never-expire radio.
					m_internalLoginInfo.setExpirationDays(0);
				}
			}

			m_internalLoginInfo.setBypassLockout(
				m_exemptAccountLockoutCheckBox.isSelected());
			m_internalLoginInfo.setBypassStrength(
				m_exemptPasswdStrengthCheckBox.isSelected());			
			m_internalLoginInfo.setBypassHistory(
				m_exemptPasswdReuseCheckBox.isSelected());
		}
		else
		{
			m_accountDisableCheckBox.setSelected(m_internalLoginInfo.isDisabled());

			if (m_internalLoginInfo.doesAccountExpire())
			{
				// Selecting the box fires ChkBoxListener, which enables the field and calendar
				// button and sets a text that the setText call below replaces.
				m_accountExpDateCheckBox.setSelected(true);
				Date date;
				// Only a stored non-zero date is copied into m_accountExpirationDate; otherwise
				// the field just shows today plus 30 days.
				if (m_internalLoginInfo.getAccountExpirationDate() != 0)
				{
					date = new Date(m_internalLoginInfo.getAccountExpirationDate());
					m_accountExpirationDate = m_internalLoginInfo.getAccountExpirationDate();
				}
				else
				{
					GregorianCalendar calendar = new GregorianCalendar();
					calendar.add(Calendar.DATE, 30);
					date = calendar.getTime();
				}
				m_accountExpDateField.setText(getFormattedDate(date));
			}

			// New accounts take the period from the site policy, existing ones from the account; a
			// site value of 0 selects Never expire and puts 0 in the spinner.
			if (m_isCreatingNewAccount)
			{
				// check if site value is 0.
				m_neverExpireRadioButton.setSelected(
					m_internalLoginSitePolicyInfo.getAccountExpirationDays() == 0);
				m_expireRadioButton.setSelected(
					m_internalLoginSitePolicyInfo.getAccountExpirationDays() != 0);
				m_numberDaysSpinner.getModel().setValue(
					new Integer(
						m_internalLoginSitePolicyInfo.getAccountExpirationDays()));
			} // edit existing user
			else
			{
				m_neverExpireRadioButton.setSelected(
					m_internalLoginInfo.getExpirationDays() == 0);
				m_expireRadioButton.setSelected(
					m_internalLoginInfo.getExpirationDays() != 0);
				m_numberDaysSpinner.getModel().setValue(
					new Integer(m_internalLoginInfo.getExpirationDays()));
			}
			// The spinner is usable only when the account uses its own expiration days rather than
			// the standard ones.
			m_numberDaysSpinner.setEnabled(!m_internalLoginInfo.isUseStdExpirationDays());

			if (m_internalLoginInfo.isUseStdExpirationDays())
			{
				m_passwdExpPeriodCheckBox.setSelected(false);
			} // use custom expiration date
			else
			{
				// Selecting it fires ChkBoxListener, which enables the radios and re-derives the
				// radios and spinner from the account's expiration days.
				m_passwdExpPeriodCheckBox.setSelected(true);
			}

			m_exemptAccountLockoutCheckBox.setSelected(
				m_internalLoginInfo.isBypassLockout());
			m_exemptPasswdStrengthCheckBox.setSelected(
				m_internalLoginInfo.isBypassStrength());
			m_exemptPasswdReuseCheckBox.setSelected(
				m_internalLoginInfo.isBypassHistory());

			// The setSelected calls above fire item events that set the changed flag, so it is
			// cleared last to make a freshly loaded tab count as unchanged.
			setDataChanged(false);
		}

		return true;
	}

	/**
	 *This method will initiate the widgets in the panel
	 */
	protected void _initialize()
	{
		setHelpTopic(bundle.getString("InternalLoginPropertyView.HelpTopic.txt.notrans"));

		// Create password panel
		String internalID;
		try
		{
			// The login ID given to the password panel is the identity name followed by
			// INTERNAL_DOMAIN; a RemoteException falls back to an empty ID.
			internalID = m_internalLoginInfo.getIdentity().getName() +
				IdentityLoginEditorTab.INTERNAL_DOMAIN;
		}
		catch (RemoteException e)
		{
			internalID = "";
		}

		m_passwordPanel =
			new InternalLoginPasswordChangePanel(internalID, 
				m_isCreatingNewAccount, false);

		String sourceString = bundle.getString(
				"InternalLoginPropertyView.DisableAccount.txt");
		m_accountDisableCheckBox = new JCheckBox();
		// MnemonicModel sets both the visible text and the mnemonic from one resource string.
		MnemonicModel.setButtonTextAndMnemonic(m_accountDisableCheckBox, sourceString);

		sourceString = bundle.getString(
				"InternalLoginPropertyView.SetExpDate.txt");
		m_accountExpDateCheckBox = new JCheckBox();
		MnemonicModel.setButtonTextAndMnemonic(m_accountExpDateCheckBox, sourceString);

		sourceString = bundle.getString(
				"InternalLoginPropertyView.SetExpPeriod.txt");
		m_passwdExpPeriodCheckBox = new JCheckBox();
		MnemonicModel.setButtonTextAndMnemonic(m_passwdExpPeriodCheckBox, sourceString);

		sourceString = bundle.getString(
				"InternalLoginPropertyView.ExemptLockout.txt");
		m_exemptAccountLockoutCheckBox = new JCheckBox();
		MnemonicModel.setButtonTextAndMnemonic(
			m_exemptAccountLockoutCheckBox, sourceString);

		sourceString = bundle.getString(
				"InternalLoginPropertyView.ExempReuse.txt");
		m_exemptPasswdReuseCheckBox = new JCheckBox();
		MnemonicModel.setButtonTextAndMnemonic(
			m_exemptPasswdReuseCheckBox, sourceString);

		sourceString = bundle.getString(
				"InternalLoginPropertyView.ExempStrength.txt");
		m_exemptPasswdStrengthCheckBox = new JCheckBox();
		MnemonicModel.setButtonTextAndMnemonic(
			m_exemptPasswdStrengthCheckBox, sourceString);
		// The strength exemption cannot be chosen while creating an account; validateData likewise
		// honours it only for existing accounts.
		m_exemptPasswdStrengthCheckBox.setEnabled(!m_isCreatingNewAccount);

		// the password strength check box is hidden
		m_exemptPasswdStrengthCheckBox.setVisible(false);

		// One listener instance serves all checkboxes and radios and branches on the event source.
		ItemListener chkboxListener = new ChkBoxListener();
		m_accountDisableCheckBox.addItemListener(chkboxListener);
		m_accountExpDateCheckBox.addItemListener(chkboxListener);
		m_passwdExpPeriodCheckBox.addItemListener(chkboxListener);
		m_exemptAccountLockoutCheckBox.addItemListener(chkboxListener);
		m_exemptPasswdReuseCheckBox.addItemListener(chkboxListener);
		m_exemptPasswdStrengthCheckBox.addItemListener(chkboxListener);
		m_exemptPasswdReuseCheckBox.addItemListener(chkboxListener);

		m_icon = bundle.getImageIcon("InternalLoginPropertyView.Icon.16.image");
		m_accountExpDateField = new JTextField();
		m_accountExpDateField.setPreferredSize(new Dimension(250, 25));
		m_accountExpDateField.setEnabled(false);
		m_accountExpDateField.setFocusable(false);

		// Disabled until the expiry checkbox is selected, like the date field above.
		m_calendarButton = new JButton(m_icon);
		m_calendarButton.setEnabled(false);
		m_calendarButton.setPreferredSize(new Dimension(16, 16));
		m_calendarButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// A new calendar dialog is built on every click, so its OK listener is attached
				// once per dialog.
				final CalendarDialog dialog = new CalendarDialog(
					m_parentDialog,
					bundle.getString("InternalLoginPropertyView.CalendarTitle.txt"));
				final CalendarPanel calendarPanel = dialog.getPanel();

				JButton okButton = calendarPanel.getOKButton();
				// The OK action copies the chosen date into m_accountExpirationDate, refreshes the
				// text and marks the tab changed; a null selection keeps the previous date.
				if (okButton != null)
				{
					okButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							GregorianCalendar selectedDate =
								calendarPanel.getSelectedDate();
							if (selectedDate != null)
							{
								m_accountExpirationDate =
									selectedDate.getTimeInMillis();
								String time =
									getFormattedDate(
										new Date(m_accountExpirationDate));
								m_accountExpDateField.setText(time);
								setDataChanged(true);
							}

						}
					});
				}

				// center the calendar dialog over the parent dialog
				Container myParent = m_parentDialog;
				// getSize here resolves to this property view, not the dialog; with the parent at
				// x 100 and 600 wide and this view 400 wide, x becomes 100 + (600 - 400) / 2 =
				// 200.
				Point topLeft = myParent.getLocationOnScreen();
				Dimension parentSize = myParent.getSize();
				Dimension mySize = getSize();

				int x;
				if (parentSize.width > mySize.width)
				{
					x = ((parentSize.width - mySize.width) / 2) + topLeft.x;
				}
				else
				{
					// When the parent is not wider, the dialog aligns with the parent's left edge
					// instead of going left of it.
					x = topLeft.x;
				}

				int y;
				if (parentSize.height > mySize.height)
				{
					y = ((parentSize.height - mySize.height) / 2) + topLeft.y;
				}
				else
				{
					y = topLeft.y;
				}

				dialog.setLocation(x, y);

				// An existing date is preselected so the calendar opens on it; with 0 the calendar
				// keeps its own default.
				if (m_accountExpirationDate != 0)
				{
					GregorianCalendar calendar = new GregorianCalendar();
					calendar.setTimeInMillis(m_accountExpirationDate);
					calendarPanel.setSelectedDate(calendar);
				}

				dialog.setVisible(true);
			}
		});

		sourceString = bundle.getString("InternalLoginPropertyView.Days.txt");
		m_daysLabel = new JLabel();
		MnemonicModel.setLabelTextAndMnemonic(m_daysLabel, sourceString);

		m_daysLabel.setEnabled(false);

		//		register spinner & label using Spinner Number Model.
		SpinnerNumberModel model = new SpinnerNumberModel(30, 0, Short.MAX_VALUE, 1);
		m_numberDaysSpinner = new JSpinner(model);
		m_numberDaysSpinner.setEnabled(false);
		//			register the Spinner with the label
		m_daysLabel.setLabelFor(m_numberDaysSpinner);

		m_neverExpireRadioButton = new JRadioButton();
		MnemonicModel.setButtonTextAndMnemonic(
			m_neverExpireRadioButton,
			bundle.getString("InternalLoginPropertyView.NeverExpire.txt"));

		m_expireRadioButton = new JRadioButton();
		MnemonicModel.setButtonTextAndMnemonic(
			m_expireRadioButton,
			bundle.getString("InternalLoginPropertyView.ExpiresEvery.txt"));

		// Both radios stay disabled until the password-period checkbox is selected.
		m_neverExpireRadioButton.setEnabled(false);
		m_expireRadioButton.setEnabled(false);
		// Radio changes go through the same listener; only the Expires-every radio has a branch
		// that resets the spinner.
		m_expireRadioButton.addItemListener(chkboxListener);
		m_neverExpireRadioButton.addItemListener(chkboxListener);
	}

	/**
	 *This method will position the widgets in the panel
	 */
	protected void _layoutWidgets()
	{
		// Password panel goes north and the custom settings panel fills the centre.
		setLayout(new BorderLayout());

		GridBagLayout gbl = new GridBagLayout();

		JPanel customSettingsPanel = new JPanel();
		customSettingsPanel.setLayout(gbl);
		customSettingsPanel.setBorder(
			BorderFactory.createTitledBorder(
				bundle.getString("InternalLoginPropertyView.CustomSettings.txt")));

		add(m_passwordPanel, BorderLayout.NORTH);
		add(customSettingsPanel, BorderLayout.CENTER);

		// The group keeps the two period radios mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(m_neverExpireRadioButton);
		group.add(m_expireRadioButton);
		Insets fieldInsets = new Insets(3, 6, 2, 2);

		// Row 0 holds the disable checkbox across all four columns of the grid.
		customSettingsPanel.add(
			m_accountDisableCheckBox,
			new GridBagConstraints(
				0,
				0,
				4,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				fieldInsets,
				0,
				0));

		// Row 1 splits the expiry checkbox in columns 0 to 1 from the date field and calendar
		// button in columns 2 to 3.
		customSettingsPanel.add(
			m_accountExpDateCheckBox,
			new GridBagConstraints(
				0,
				1,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				fieldInsets,
				0,
				0));
		JPanel datePanel = new JPanel(new BorderLayout());
		datePanel.add(m_accountExpDateField, BorderLayout.CENTER);
		datePanel.add(m_calendarButton, BorderLayout.EAST);
		customSettingsPanel.add(
			datePanel,
			new GridBagConstraints(
				2,
				1,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(3, 0, 2, 7),
				0,
				0));

		// Row 2 holds the period checkbox; row 3 below puts the radios, spinner and days label in
		// columns 0 to 3, indented by the 30-pixel left inset.
		customSettingsPanel.add(
			m_passwdExpPeriodCheckBox,
			new GridBagConstraints(
				0,
				2,
				4,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 6, 0, 7),
				0,
				0));

		customSettingsPanel.add(
			m_neverExpireRadioButton,
			new GridBagConstraints(
				0,
				3,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 30, 2, 7),
				0,
				0));

		customSettingsPanel.add(
			m_expireRadioButton,
			new GridBagConstraints(
				1,
				3,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(0, 5, 2, 3),
				0,
				0));

		customSettingsPanel.add(
			m_numberDaysSpinner,
			new GridBagConstraints(
				2,
				3,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 2, 5),
				0,
				0));

		customSettingsPanel.add(
			m_daysLabel,
			new GridBagConstraints(
				3,
				3,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 2, 7),
				0,
				0));

		// Rows 4 to 6 hold the exemption checkboxes, each spanning all four columns.
		customSettingsPanel.add(
			m_exemptAccountLockoutCheckBox,
			new GridBagConstraints(
				0,
				4,
				4,
				1,
				1.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				fieldInsets,
				0,
				0));

		customSettingsPanel.add(
			m_exemptPasswdReuseCheckBox,
			new GridBagConstraints(
				0,
				5,
				4,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				fieldInsets,
				0,
				0));

		customSettingsPanel.add(
			m_exemptPasswdStrengthCheckBox,
			new GridBagConstraints(
				0,
				6,
				4,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				fieldInsets,
				0,
				0));

	}

	/**
	 * check data validataion
	 *
	 * @return true if the entered password data is valid
	 */
	public boolean validateData()
	{
		// The password panel's own checks run first and a failure there stops further checks.
		if (m_passwordPanel.validateData() == false)
		{
			return false;
		}

		// Policy checks count the trimmed text, so "  ab  " has length 2 even though the save path
		// stores it with spaces.
		String passwd = m_passwordPanel.getNewPassword().trim();
		//		If the user is an existing user, don't validate the password if user has checked ignore
		//		enforce password strength rules.
		if (m_exemptPasswdStrengthCheckBox.isSelected() && !m_isCreatingNewAccount)
		{
			// An existing account with the strength exemption skips every policy rule below.
			return true;
		}

		// no site policy information to check against
		if (m_internalLoginSitePolicyInfo == null)
		{
			return true;
		}

		// has a new password been entered.
		// password must fulfill the site policy minimum length
		if (passwd.trim().length() != 0)
		{
			// With a minimum of 8, "abc12" has length 5, so the error names 8 and focus returns to
			// the password panel.
			if (passwd.length() < m_internalLoginSitePolicyInfo.getMinPasswordLength())
			{
				String errMsg =
					bundle.formatString(
						"InternalLoginPropertyView.Password.MinLength.Error.txt",
						new Integer(m_internalLoginSitePolicyInfo.getMinPasswordLength()));
				MessageUtil.displayMessage(errMsg, JOptionPane.ERROR_MESSAGE, -1);
				m_passwordPanel.requestFocus();
				return false;
			}
		}

		boolean hasDigit = false;
		boolean hasUpperCaseChar = false;
		boolean hasLowerCaseChar = false;

		// Each character sets at most one flag, digits first; punctuation and other characters set
		// none, so "Ab1!" sets all three.
		for (int i = 0; i < passwd.length(); ++i)
		{
			if (Character.isDigit(passwd.charAt(i)))
				hasDigit = true;
			else if (Character.isUpperCase(passwd.charAt(i)))
				hasUpperCaseChar = true;
			else if (Character.isLowerCase(passwd.charAt(i)))
				hasLowerCaseChar = true;
		}

		// check if at least one digit is present in the new password (like the length, only when one
		// was entered: an empty field keeps the account's password)
		if (passwd.length() != 0 && m_internalLoginSitePolicyInfo.isDigitRequired() && !hasDigit)
		{
			// The digit rule is checked before the mixed-case rule, so only the first failing rule
			// is reported.
			String errMsg =
				bundle.getString("InternalLoginPropertyView.Password.DigitsRequired.Error.txt");
			MessageUtil.displayMessage(errMsg, JOptionPane.ERROR_MESSAGE, -1);
			m_passwordPanel.requestFocus();
			return false;
		} // check if at least one mixed case is present in the new password
		else if (passwd.length() != 0 &&
			m_internalLoginSitePolicyInfo.isMixedCaseRequired()
				&& (!hasUpperCaseChar || !hasLowerCaseChar))
		{
			String errMsg =
				bundle.getString("InternalLoginPropertyView.Password.MixedCase.Error.txt");
			MessageUtil.displayMessage(errMsg, JOptionPane.ERROR_MESSAGE, -1);
			m_passwordPanel.requestFocus();
			return false;
		}

		// An empty password passes the length, digit and case rules because the existing password
		// is kept.
		return true;
	}

	/**
	 *internal class to listen to check box selection events
	 */

	protected class ChkBoxListener implements ItemListener
	{

		/**
		 * invoked when an item has been selected or deselected by the user.
		 * The code written for this method performs the operations that need to occur when an item is
		 * selected (or deselected).
		 */
		public void itemStateChanged(ItemEvent e)
		{
			// Any item change marks the tab changed, including those fired by setSelected calls
			// during loading.
			setDataChanged(true);

			boolean selected = (e.getStateChange() == ItemEvent.SELECTED)
				? true
				: false;

			if (e.getSource() == m_accountDisableCheckBox)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
				}
			}
			else if (e.getSource() == m_accountExpDateCheckBox)
			{
				// The date field and calendar button follow the expiry checkbox in both
				// directions.
				m_accountExpDateField.setEnabled(selected);
				m_calendarButton.setEnabled(selected);

				// Proposed default is 30 days from now, used only when no date has been chosen
				// yet.
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.add(Calendar.DATE, 30);
				Date date = calendar.getTime();

				String dateString = (m_accountExpirationDate != 0)
					? getFormattedDate(new Date(m_accountExpirationDate))
					: getFormattedDate(date);

				// Clearing the box leaves the old text visible in the disabled field; the save
				// path then writes 0.
				if (selected)
				{
					m_accountExpDateField.setText(dateString);
					// keep an existing date so it matches the displayed text
					if (m_accountExpirationDate == 0)
					{
						m_accountExpirationDate = date.getTime();
					}
				}
			}
			else if (e.getSource() == m_passwdExpPeriodCheckBox)
			{
				// The radios follow the period checkbox in both directions.
				m_expireRadioButton.setEnabled(selected);
				m_neverExpireRadioButton.setEnabled(selected);

				if (selected == false)
				{
					// Clearing the box writes the site policy days into the account model
					// immediately, before any save.
					m_internalLoginInfo.setExpirationDays(
					  m_internalLoginSitePolicyInfo.getAccountExpirationDays());
				}

				// This reads the model flag, which the save path updates, so during editing it
				// reflects the loaded state rather than the checkbox.
				if (m_internalLoginInfo.isUseStdExpirationDays())
				{
					m_neverExpireRadioButton.setSelected(
						m_internalLoginSitePolicyInfo.getAccountExpirationDays() == 0);
					m_expireRadioButton.setSelected(
						m_internalLoginSitePolicyInfo.getAccountExpirationDays() != 0);
					m_numberDaysSpinner.getModel().setValue(
						new Integer(
							m_internalLoginSitePolicyInfo.getAccountExpirationDays()));
				}
				else
				{
					m_expireRadioButton.setSelected(
						m_internalLoginInfo.getExpirationDays() > 0);
					m_neverExpireRadioButton.setSelected(
						m_internalLoginInfo.getExpirationDays() == 0);
					m_numberDaysSpinner.getModel().setValue(
						new Integer(m_internalLoginInfo.getExpirationDays()));
				}

				// Spinner and days label are enabled only when the period checkbox is selected and
				// Expires every is chosen.
				m_numberDaysSpinner.setEnabled(selected && m_expireRadioButton.isSelected());
				m_daysLabel.setEnabled(selected && m_expireRadioButton.isSelected());
			}
			else if (e.getSource() == m_exemptAccountLockoutCheckBox)
			{

			}
			else if (e.getSource() == m_exemptPasswdReuseCheckBox)
			{

			}
			else if (e.getSource() == m_exemptPasswdStrengthCheckBox)
			{

			}
			else if (e.getSource() == m_expireRadioButton)
			{
				// Every event from this radio, select or deselect, also resets the spinner to the
				// site policy days.
				m_numberDaysSpinner.setEnabled(selected && m_passwdExpPeriodCheckBox.isSelected());
				m_daysLabel.setEnabled(selected && m_passwdExpPeriodCheckBox.isSelected());
				m_numberDaysSpinner.getModel().setValue(
					new Integer(
						m_internalLoginSitePolicyInfo.getAccountExpirationDays()));
			}
		}
	}

	/**
	 * return formatted string for date, including the time
	 *
	 * @param d Date to format
	 *
	 * @return String date
	 */
	public static String getFormattedDate(Date d)
	{
		// Always includes the time, so the expiry field shows both date and time.
		return getFormattedDate(d, true);
	}

	/**
	 * return formatted string for a date
	 *
	 * @param d Date to format
	 * @param includeTime Flag that determines wheather to include the time in the formatted string or not.
	 *
	 * If this is set to false, the the format string will include only the date part.
	 * @return String date
	 */
	public static String getFormattedDate(Date d, boolean includeTime)
	{
		// includeTime picks between the date-time and date-only LONG formats.
		return includeTime ? _dateTimeFormat.format(d) : _dateFormat.format(d);
	}

}
