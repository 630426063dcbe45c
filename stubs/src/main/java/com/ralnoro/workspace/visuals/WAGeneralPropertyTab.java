/* Stand-in for the console's General property tab: shows and edits a metadata object's name and
   description. The name may not be empty. */
package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class WAGeneralPropertyTab extends WAPropertyTab
{
    private static final long serialVersionUID = 1L;

    private final CMetadata m_oMetadata;
    private final WATextField m_nameField = new WATextField(30);
    private final WATextArea m_descField = new WATextArea(4, 30);

    public WAGeneralPropertyTab(CMetadata oMetadata)
    {
        m_oMetadata = oMetadata;
        setName("General");
        m_descField.setLineWrap(true);
        m_descField.setWrapStyleWord(true);
        setLayout(new GridBagLayout());
        Insets insets = new Insets(5, 5, 5, 5);
        add(new JLabel("Name:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        add(m_nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        add(new JLabel("Description:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        add(new JScrollPane(m_descField), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
        listenForDataChangesTo(m_nameField);
        listenForDataChangesTo(m_descField);
    }

    public WATextField getNameComponent()
    {
        return m_nameField;
    }

    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        m_nameField.setEditable(bEditable);
        m_descField.setEditable(bEditable);
    }

    public boolean validateData()
    {
        if (m_nameField.getText().trim().length() == 0)
        {
            MessageUtil.displayMessage("A name is required.", JOptionPane.ERROR_MESSAGE);
            m_nameField.requestFocus();
            return false;
        }
        return true;
    }

    public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
    {
        if (m_oMetadata == null)
            return true;
        if (!bSaveToModel)
        {
            m_nameField.setText(nonNull(m_oMetadata.getName()));
            m_descField.setText(nonNull(m_oMetadata.getDesc()));
        }
        else if (isEditable() && hasDataChanged())
        {
            String strName = m_nameField.getText().trim();
            if (!strName.equals(m_oMetadata.getName()))
                m_oMetadata.setName(strName);
            String strDesc = m_descField.getText().trim();
            if (!strDesc.equals(nonNull(m_oMetadata.getDesc())))
                m_oMetadata.setDesc(strDesc);
        }
        return true;
    }

    private static String nonNull(String str)
    {
        return (str == null) ? "" : str;
    }
}
