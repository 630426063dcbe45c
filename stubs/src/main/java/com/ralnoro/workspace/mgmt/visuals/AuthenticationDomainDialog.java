/* Stand-in for the console's New Authentication Domain dialog: asks for a name and a description
   and, on OK, creates the AuthenticationDomain in the given store and repository. */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.Workspace;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class AuthenticationDomainDialog extends WAStandardDialog
{
    private static final long serialVersionUID = 1L;

    private final MdObjectStore m_store;
    private final String m_strReposFQID;
    private final WATextField m_nameField = new WATextField(30);
    private final WATextArea m_descField = new WATextArea(3, 30);
    private AuthenticationDomain m_domain;

    /** strReposFQID is the repository's FQID ("A0000001.<repository id>"). */
    public AuthenticationDomainDialog(Frame owner, MdObjectStore store, String strReposFQID)
    {
        super(owner, "New Authentication Domain", true);
        m_store = store;
        m_strReposFQID = strReposFQID;
        WAPanel panel = new WAPanel();
        panel.setLayout(new GridBagLayout());
        Insets insets = new Insets(5, 5, 5, 5);
        panel.add(new JLabel("Name:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(m_nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(new JLabel("Description:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(new JScrollPane(m_descField), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
        setMainPanel(panel);
    }

    /** The domain created by OK; null before. */
    public AuthenticationDomain getAuthenticationDomain()
    {
        return m_domain;
    }

    protected boolean onOK()
    {
        String strName = m_nameField.getText().trim();
        if (strName.length() == 0)
        {
            MessageUtil.displayMessage("A name is required.", JOptionPane.ERROR_MESSAGE);
            m_nameField.requestFocus();
            return false;
        }
        String strReposID = m_strReposFQID.substring(m_strReposFQID.indexOf('.') + 1);
        try
        {
            AuthenticationDomain domain = (AuthenticationDomain) Workspace.getMdFactory()
                .createComplexMetadataObject(m_store, null, strName, "AuthenticationDomain", strReposID, null);
            String strDesc = m_descField.getText().trim();
            if (strDesc.length() > 0)
                domain.setDesc(strDesc);
            m_domain = domain;
            return true;
        }
        catch (Exception e)
        {
            MessageUtil.displayException(e, "Writing");
            return false;
        }
    }
}
