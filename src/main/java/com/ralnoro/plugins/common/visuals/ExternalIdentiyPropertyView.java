/*
 * Property tab that shows and edits the context, identifier and import type of one
 * ExternalIdentity belonging to an Identity, listed in a table of such identities. The constructor
 * builds the three text fields and lays them out. doDataExchange(false) copies the object's values
 * into the fields, and doDataExchange(true) writes back only trimmed values that differ from the
 * stored ones. validateData requires a non-blank identifier and, in NEW mode, rejects an
 * identifier and context pair the table model already holds. onParentOK then adds the new object
 * to the identity and the table model in NEW mode, or marks the selected row updated in EDIT mode.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.ExternalIdentity;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.plugins.common.model.ExternalIdentitiesTableModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ExternalIdentiyPropertyView
        extends WAPropertyTab {
    private static final long serialVersionUID = 1L;

    /**
     * Input fields for the object's context, identifier and import type. All three are created in
     * _initialize, and edits in any of them mark the tab changed, which doDataExchange(true)
     * checks through hasDataChanged.
     */
    private WATextField        m_contextField;
    private WATextField        m_identifierField;
    private WATextField        m_importTypeField;

    /**
     * The object being created or edited; doDataExchange reads from it and writes to it directly.
     */
    private ExternalIdentity   m_externalIdentity;

    /**
     * Owner of the external identity; onParentOK uses it only in NEW mode, to attach the new
     * object and to look it up again in its object store.
     */
    private Identity           m_identity;

    /**
     * The table's model must be an ExternalIdentitiesTableModel and the table itself a WsTable,
     * because both are cast without a check in validateData and onParentOK.
     */
    private JTable             m_table;

    /**
     * One of NEW, EDIT or VIEW. In validateData only NEW differs, and in onParentOK VIEW takes
     * neither branch.
     */
    private int                m_mode;

    public static final int    NEW             = 0;
    public static final int    EDIT            = 1;
    public static final int    VIEW            = 2;

    private static final WAdminResource bundle          =
            new WAdminResource(ExternalIdentiyPropertyView.class);

    /**
     * _initialize must run before _layoutWidgets because the layout adds the fields it creates. No
     * values are loaded here; that happens in doDataExchange(false).
     */
    public ExternalIdentiyPropertyView(Identity identity, ExternalIdentity exID, JTable table,
                                       int mode) {
        m_identity = identity;
        m_externalIdentity = exID;
        m_table = table;
        m_mode = mode;
        _initialize();
        _layoutWidgets();
    }

    /**
     * The base tab keeps the flag as well, and doDataExchange(true) saves only when isEditable()
     * is true.
     */
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        m_contextField.setEditable(editable);
        m_identifierField.setEditable(editable);
        m_importTypeField.setEditable(editable);
    }

    /**
     * Returns false and shows an error for the first rule that fails. Example: an identifier of
     * three spaces trims to length 0, so the identifier error appears and focus moves to that
     * field.
     */
    public boolean validateData() {

        if(m_identifierField.getText().trim().length() == 0){
            String errMsg = bundle.getString("ExternalIdentityPropertyView.identifier.Error.txt");
            MessageUtil.displayMessage(errMsg, JOptionPane.ERROR_MESSAGE, -1);
            m_identifierField.requestFocus();
            return false;
        }
        //Check for duplicate identifiers only when the user
        //is creating a new identity.
        ExternalIdentitiesTableModel model = (ExternalIdentitiesTableModel)m_table.getModel();
        // The trimmed identifier and context are checked, the same form doDataExchange stores.
        // EDIT mode skips this check, so it does not catch an edit that produces a duplicate pair.
        if(m_mode == NEW && model.containsIdentifier(m_identifierField.getText().trim(), m_contextField.getText().trim())){
            String errMsg = bundle.getString("ExternalIdentityPropertyView.duplicate.Error.txt");
            MessageUtil.displayMessage(errMsg, JOptionPane.ERROR_MESSAGE, -1);
            return false;
        }
        return true;
    }

    /**
     * Returns true unless a RemoteException occurs, which is reported and gives false. When saving
     * from a read-only tab or with no edits, nothing is written and the result is still true.
     */
    public boolean doDataExchange(boolean saveToModel) {
        try {
            if(saveToModel) {
                if(isEditable() && hasDataChanged()) {
                    String strContext = m_contextField.getText().trim();
                    // A null stored value compares as the empty string. So an empty field and a
                    // null context leave the object untouched instead of setting an empty string.
                    if (!strContext.equals((m_externalIdentity.getContext() != null) ? m_externalIdentity.getContext().trim() : "")) {
                        m_externalIdentity.setContext(strContext);
                    }
                    String strIdentifier = new String(m_identifierField.getText()).trim();
                    if (!strIdentifier.equals((m_externalIdentity.getIdentifier() != null) ? m_externalIdentity.getIdentifier().trim() : "")) {
                        m_externalIdentity.setIdentifier(strIdentifier);
                    }
                    String strImportType = m_importTypeField.getText().trim();
                    if (!strImportType.equals((m_externalIdentity.getImportType() != null) ? m_externalIdentity.getImportType().trim() : "")) {
                        m_externalIdentity.setImportType(strImportType);
                    }
                } else
                    return true;
            } else {
                // Null values show as empty fields. Clearing the changed flag afterwards stops
                // these setText calls from counting as user edits.
                m_contextField.setText((m_externalIdentity.getContext() != null) ? m_externalIdentity.getContext() : "");
                m_identifierField.setText((m_externalIdentity.getIdentifier() != null) ? m_externalIdentity.getIdentifier() : "");
                m_importTypeField.setText((m_externalIdentity.getImportType() != null) ? m_externalIdentity.getImportType() : "");
                setDataChanged(false);
            }
            return true;
        } catch(RemoteException ex) {
            Workspace.handleRemoteException(ex);
            return false;
        }
    }

    protected void _initialize() {

        setHelpTopic(bundle.getString("ExternalIdentityPropertyView.HelpTopic.txt.notrans"));

        // context
        m_contextField = new WATextField(22);
        // Length limits are 32 characters for context and import type and 128 for the identifier.
        m_contextField.setMaxCharacters(32);
        m_contextField.setToolTipText(bundle.getString("ExternalIdentityPropertyView.m_contextField.Tooltip.txt"));

        m_identifierField = new WATextField(22);
        m_identifierField.setToolTipText(bundle.getString("ExternalIdentityPropertyView.m_identifierField.Tooltip.txt"));
        m_identifierField.setMaxCharacters(128);

        m_importTypeField = new WATextField(22);
        m_importTypeField.setMaxCharacters(32);
        m_importTypeField.setToolTipText(bundle.getString("ExternalIdentityPropertyView.m_confirmPasswordField.Tooltip.txt"));

        // setup data listeners
        listenForDataChangesTo(m_contextField);
        listenForDataChangesTo(m_identifierField);
        listenForDataChangesTo(m_importTypeField);
    }

    protected void _layoutWidgets() {
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);

        // Labels sit in column 0 and do not stretch. Fields start in column 1, span two columns
        // and take all extra width (weightx 1.0).
        Insets labelInsets = new Insets(8, 7, 7, 7);
        Insets fieldInsets = new Insets(6, 12, 5, 7);

        // row is pre-incremented at each label, so each label and its field share a row: 0, 1,
        // then 2.
        int row = 0;

        // Context field
        JLabel contextLabel = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(contextLabel,
                                              bundle.getString("ExternalIdentityPropertyView.Label.m_contextField.txt"));
        contextLabel.setLabelFor(m_contextField);
        add(contextLabel, new GridBagConstraints(0, row, 1, 1, 0.0,
                                                 0.0, GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.NONE,
                                                 labelInsets, 0, 0));
        add(m_contextField, new GridBagConstraints(1, row, 2, 1, 1.0,
                                                   0.0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.HORIZONTAL,
                                                   fieldInsets, 0, 0));

        // Identifier field
        JLabel identifierLabel = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(identifierLabel,
                                              bundle.getString("ExternalIdentityPropertyView.Label.m_identifierField.txt"));
        identifierLabel.setLabelFor(m_identifierField);
        add(identifierLabel, new GridBagConstraints(0, ++row, 1, 1, 0.0,
                                                    0.0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE,
                                                    labelInsets, 0, 0));
        add(m_identifierField, new GridBagConstraints(1, row, 2, 1, 1.0,
                                                      0.0, GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.HORIZONTAL,
                                                      fieldInsets, 0, 0));

        // Import Type field
        JLabel importTypeLabel = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(importTypeLabel,
                                              bundle.getString("ExternalIdentityPropertyView.Label.m_importTypeField.txt"));
        importTypeLabel.setLabelFor(m_importTypeField);
        add(importTypeLabel, new GridBagConstraints(0, ++row, 1, 1,
                                                    0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE,
                                                    labelInsets, 0, 0));
        add(m_importTypeField, new GridBagConstraints(1, row, 2, 1,
                                                      1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.HORIZONTAL,
                                                      fieldInsets, 0, 0));
    }

    /**
     * Use to perform any action when the Ok button on the data dialog is hit.
     */
    public void onParentOK() {
        // The selected row is converted from view to model index, so the correct model row is
        // updated when the view order differs.
        int leadSlctIndx = ((WsTable)m_table).convertRowIndexToModel
        (m_table.getSelectedRow());
        ExternalIdentitiesTableModel model = (ExternalIdentitiesTableModel)m_table.getModel();
        if (m_mode == NEW){

            try {
                // The FQID is read before updatedMetadataAll so that the same object can be
                // fetched from the identity's store afterwards. The table gets that fetched
                // instance, and nothing is added when the lookup returns null.
                m_identity.getExternalIdentities().add(m_externalIdentity);
                m_identity.getExternalIdentities().setState(16);
                String id = m_externalIdentity.getFQID();
                m_externalIdentity.getObjectStore().updatedMetadataAll();
                ExternalIdentity externIdentity = (ExternalIdentity)m_identity.getObjectStore().getObject(id);

                if (externIdentity != null)
                model.addExternalIdentity(externIdentity);
            }catch(MdException exc){
                // Metadata errors are shown to the user, while remote errors are only logged.
                MessageUtil.displayMetadataExceptionMessage(exc, "");
            }catch (RemoteException re) {
                Workspace.getDefaultLogger().error("",re);
            }
        }else if(m_mode == EDIT){

            // doDataExchange has already changed the object, so only the row display is refreshed
            // and the model is flagged as changed.
            model.fireTableRowsUpdated(leadSlctIndx, leadSlctIndx);
            m_table.repaint();
            model.setModelObjChanged(true);
        }
    }
}
