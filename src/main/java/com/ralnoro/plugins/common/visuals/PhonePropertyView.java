package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.console.utils.StringUtil;
import com.ralnoro.metadata.remote.Phone;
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

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

/**
 * PhonePropertyView - the individual tabbed sheets to go inside the
 * WAPropertyDialog
 */
public class PhonePropertyView extends WAPropertyTab
{
	private static final long serialVersionUID = 1L;

	protected WATextField m_typeField;

	protected WATextField m_numberField;

	protected ImageIcon m_icon;

	protected Phone m_metadata;
	protected PersonPropertiesAbstractTableModel m_tableModel;

	private static final WAdminResource bundle = new WAdminResource(PhonePropertyView.class);

	/**
	 * Constructor
	 * 
	 * @param   phone	Phone object
	 * @param	tableModel 	TableModel used to test for duplicate phone type names 
	 */
	public PhonePropertyView(Phone phone, PersonPropertiesAbstractTableModel tableModel)
	{
		// The table model is kept only for the duplicate-type check in validateData.
		this.setName(bundle.getString("PhonePropertyView.Tab.Label.txt"));
		m_tableModel = tableModel;
		m_metadata = phone;
		_initialize();
		_layoutWidgets();
	}

	/**
	 * Method setEditable
	 * 
	 * @param bEditable
	 * 
	 * @see com.ralnoro.workspace.WAPropertyTab#setEditable(boolean)
	 */
	public void setEditable(boolean bEditable)
	{
		super.setEditable(bEditable);
		// The enabled state tracks editability along with the base flag.
		this.setEnabled(bEditable);
	}

	/**
	 * validateData - check the input for valid data
	 * 
	 * @see com.ralnoro.workspace.WAPropertyTab#validateData()
	 */
	public boolean validateData()
	{
		String errMsg = null;

		// Phone type required
		if (m_typeField.getText().trim().length() == 0)
		{
			// A type made only of whitespace counts as empty.
			errMsg = bundle.getString("PhonePropertyView.Type.Error.txt");
			MessageUtil.displayMessage(errMsg, 0, -1);
			m_typeField.requestFocus();
			return false;
		}
		
		//Check for duplicate type
		try{
			// The trimmed type is checked together with this phone's FQID.
			if (m_tableModel.containsPhoneWithSameType(m_typeField.getText().trim(), m_metadata.getFQID()))
			{
				String msg = bundle.formatString("PhonePropertyView.Duplicate.Type.Error.txt", m_typeField.getText().trim());
				MessageUtil.displayMessage(msg, JOptionPane.ERROR_MESSAGE);
				m_typeField.requestFocus();
				return false;
			}
		}
		catch(RemoteException e){
			// On a remote error the duplicate check cannot be made, so validation fails.
			Workspace.handleRemoteException(e);
			return false;
		}
 
		return true;
	}

	/**
	 * doDataExchange - sync data from UI to metadata or metadata to UI
	 * 
	 * @param saveToModel -
	 *            true=UI to metadata, false=metadata to UI
	 * @return boolean - true=success, false=failed
	 * @see com.ralnoro.workspace.WAPropertyTab#doDataExchange(boolean)
	 */
	public boolean doDataExchange(boolean saveToModel)
	{
		try
		{
			if (saveToModel)
			{
				// A read-only tab saves nothing and reports success.
				if (!isEditable())
				{
					return true;
				}
				
				// set the phone type.  Have to update both name and phoneType since they may be equivalent
				String strType = m_typeField.getText();
				// The type drives both phoneType and name, so a mismatch in either triggers the
				// write. The text is stored untrimmed.
				if (!StringUtil.equals(strType, m_metadata.getPhoneType()) ||
					!StringUtil.equals(strType, m_metadata.getName()))
				{
					// Set the Phone Type and Name driven by the user input.
					m_metadata.setPhoneType(strType);
					m_metadata.setName(strType);
				}

				String strNumber = m_numberField.getText();
				if (!StringUtil.equals(strNumber, m_metadata.getNumber()))
				{
					m_metadata.setNumber(strNumber);
				}
			}
			else
			{
				// set the UI controls with the metadata values
				m_typeField.setText((m_metadata.getPhoneType() != null ? m_metadata.getPhoneType() : ""));
				m_numberField.setText((m_metadata.getNumber() != null ? m_metadata.getNumber() : ""));
				this.setDataChanged(false);
			}
		}
		catch(RemoteException ex)
		{
			Workspace.handleRemoteException(ex);
		}
		
		// Always returns true, because remote errors are handled here and not reported as failure.
		return true;
	}

	/**
	 * _initialize - initialize the controls this sheet contains
	 */
	protected void _initialize()
	{
		this.setHelpTopic(bundle.getString("PhonePropertyView.HelpTopic.txt.notrans"));
		m_icon = bundle.getImageIcon("PhonePropertyView.Icon.32.image");

		m_typeField = new WATextField(22);
		// Stored lengths are capped at 32 characters for the type and 200 for the number; 22 is
		// only the display width in columns.
		m_typeField.setMaxCharacters(32);
		m_typeField.setToolTipText(bundle.getString("PhonePropertyView.m_typeField.Tooltip.txt"));
		listenForDataChangesTo(m_typeField);

		m_numberField = new WATextField(22);
		m_numberField.setMaxCharacters(200);
		m_numberField.setToolTipText(bundle.getString("PhonePropertyView.m_numberField.Tooltip.txt"));
		listenForDataChangesTo(m_numberField);

	}

	/**
	 * _layoutWidgets - layout the controls on this sheet
	 */
	protected void _layoutWidgets()
	{
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		Insets labelInsets = new Insets(8, 7, 7, 7);
		Insets fieldInsets = new Insets(6, 12, 5, 7);

		if (m_icon != null)
		{
			JLabel iconLabel = new JLabel(m_icon);
			this.add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}

		// Type this object as label.
		JLabel metaTypeLabel = new JLabel(bundle.getString("PhonePropertyView.ObjectType.txt"));
		this.add(metaTypeLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));

		// separator bar
		this.add(new JSeparator(), new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 0, 2, 0), 7, 9));

		// Phone type
		JLabel typeLabel = new JLabel();
		typeLabel.setLabelFor(m_typeField);
		MnemonicModel.setLabelTextAndMnemonic(typeLabel, bundle.getString("PhonePropertyView.Label.m_typeField.txt"));
		this.add(typeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, labelInsets, 0, 0));
		this.add(m_typeField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));

		// Phone number
		JLabel numberLabel = new JLabel();
		numberLabel.setLabelFor(m_numberField);
		MnemonicModel.setLabelTextAndMnemonic(numberLabel, bundle
				.getString("PhonePropertyView.Label.m_numberField.txt"));
		this.add(numberLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, labelInsets, 0, 0));
		this.add(m_numberField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));

		// add a filler label to make things behave nicer when resized
		JLabel junk = new JLabel("");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		// Row 20 sits below the used rows 0 to 3, so the filler takes all the extra height and the
		// fields stay at the top.
		gbc.gridy = 20; // this is needed to fill vertical hole
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbl.setConstraints(junk, gbc);
		this.add(junk);
	}

}
