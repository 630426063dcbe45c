package com.ralnoro.console.plugins.inheritance.visuals;

import com.ralnoro.console.plugins.inheritance.InheritanceRules;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SecurityRule;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * MdRsrcSecurityInheritanceTab is the PropertyPanel for the
 * Inheritance Plugin. Based on what interface you are the inheritance
 * may vary. This class uses the InheritanceRules class to figure out all of the security rules
 * for each interface/class of a Root object.
 *
 */
public class MdRsrcSecurityInheritanceTab extends WAPropertyTab {
    /**
     * Generated serial version ID
     */
    private static final long serialVersionUID = 1L;
    /**
     * Security rule entry marking that the superclass rules are ignored.
     */
    public static final String IGNORE_SUPERCLASS = "IGNORE_SUPERCLASS:";

    protected Root m_root;
    protected JLabel m_lblID;
    protected WATextField m_txtID;
    protected JLabel m_lblClass;
    protected WATextField m_txtClass;
    protected JLabel m_lblInheritanceRules;
    protected WATextArea m_txtInheritanceRules;
    protected JScrollPane m_scrInheritanceRules;

    /**
     * Constructor for the property panel.
     *
     * @param root The Root object represented by the actual node this PropertyPanel was requested for
     */
    public MdRsrcSecurityInheritanceTab(Root root) {
        super();
        // m_root must be set before _initialize, which reads it for the ID and class fields.
        m_root = root;
        _initialize();
        // The layout adds the widgets that _initialize creates, so this order must be kept.
        _layoutWidgets();
    }

    protected final static WAdminResource bundle = new WAdminResource(
            MdRsrcSecurityInheritanceTab.class);

    /**
     * Transfer the properties values to/from the appropriate widgets
     *
     * @param bSaveToModel TRUE indicates we are to obtain values for the properties
     * from the widgets and update the values in the metadata model. FALSE indicates
     * we want to obtain values from the metadata model and place them in the widget.
     * The MetadataObject known by this WAPropertyTab is established when the tab is
     * added to the PropertyDialog by calling dialog.addTab().
     *
     * @return Always false.
     */
    public boolean doDataExchange(boolean bSaveToModel) {
        // The rules are only displayed, never saved.
        if (!bSaveToModel) {
            // Ensures the ignore notice is written only once, after the first type that carries
            // the IGNORE_SUPERCLASS rule.
            boolean superClassIgnored = false;
            StringBuffer rules = new StringBuffer();
            // First we get all the interfaces, including superclass interfaces.
            Class types[] = InheritanceRules.getAllInterfaces(m_root.getClass());
            // Each interface/class will have a set of security rules.
            for (int j = 0; j < types.length; j++) {
                // Rules are looked up by the fully qualified name, but only the simple name is
                // shown. For example, "a.b.Root" is shown as "Root", and a name with no dot is
                // kept whole.
                SecurityRule rulesArray[] = InheritanceRules.getInheritanceRules(types[j].getName());
                String typeName = types[j].getName();
                int index = types[j].getName().lastIndexOf('.');
                if (index != -1) {
                    typeName = typeName.substring(index + 1);
                }
                rules.append(typeName + "\n");
                boolean ignoreSuperClass = false;
                for (int i = 0; i < rulesArray.length; i++) {
                    try {
                        // Each rule is indented six spaces under its type heading.
                        rules.append("      " + rulesArray[i].getRule() + "\n");
                        // If this security rule entry is the IGNORE_SUPERCLASS boolean...
                        if (rulesArray[i].getRule().equalsIgnoreCase(MdRsrcSecurityInheritanceTab.IGNORE_SUPERCLASS)) {
                            ignoreSuperClass = true;
                        }
                    } catch (RemoteException e) {
                        // A rule whose remote call fails is reported, and the remaining rules are
                        // still listed.
                        Workspace.handleRemoteException(e);
                    }
                }
                rules.append('\n');
                // The notice follows this type's rules. Later types are still listed below it.
                if (!superClassIgnored && ignoreSuperClass) {
                    rules.append(bundle.getString("MdRsrcSecurityInheritanceTab.Ignore.InheritanceRules.txt"));
                    superClassIgnored = true;
                }
                // No superclass for Root
                if (typeName.equals("Root")) {
                    break;
                }
            }

            // Get any associations that might matter.
            String[] assoNames = InheritanceRules.getInheritanceAssociationNames(m_root.getClass());
            for (int i = 0; i < assoNames.length; i++) {
                System.out.println("****   " + assoNames[i]);
            }
            // The whole text is replaced on each load.
            m_txtInheritanceRules.setText(rules.toString());
        } // end if(bSaveToModel)
        // Nothing is ever saved, so the method always returns false whichever direction is asked
        // for.
        return false;
    }

    /**
     * Validate the data prior to saving it out.
     *
     * @return True if the data can be saved, false otherwise.
     */
    public boolean validateData() {
        return true;
    }

    /**
     * Initialize the the GUI widgets and event handlers.
     *
     */
    protected void _initialize() {
        setName(bundle.getString("MdRsrcSecurityInheritanceTab.TabName.txt"));

        m_lblID = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(m_lblID, bundle
                .getString("MdRsrcSecurityInheritanceTab.Label.ObjID.txt"));

        try {
            // A null root shows an empty ID, and a failed remote call also falls back to empty.
            m_txtID = new WATextField((m_root != null) ? m_root.getFQID()
                    : "");
        } catch (RemoteException e) {
            Workspace.handleRemoteException(e);
            m_txtID = new WATextField("");
        }
        m_txtID.setBehavior(2);
        m_txtID.setToolTipText(bundle
                .getString("MdRsrcSecurityInheritanceTab.Tooltip.ObjID.txt"));
        m_lblID.setLabelFor(m_txtID);

        m_lblClass = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(m_lblClass, bundle
                .getString("MdRsrcSecurityInheritanceTab.Label.Class.txt"));

        String type;

        try {
            type = m_root.getCMetadataType();
        } catch (RemoteException e) {
            Workspace.handleRemoteException(e);
            type = "";
        }

        m_txtClass = new WATextField(type);
        m_txtClass
                .setToolTipText(bundle
                        .getString("MdRsrcSecurityInheritanceTab.Tooltip.Class.txt"));
        m_txtClass.setBehavior(2);
        m_lblClass.setLabelFor(m_txtClass);

        m_txtInheritanceRules = new WATextArea(20, 30);
        m_txtInheritanceRules.setLineWrap(true);
        m_txtInheritanceRules.setWrapStyleWord(true);
        // The rules are for display only and cannot be edited by the user.
        m_txtInheritanceRules.setEditable(false);

        m_lblInheritanceRules = new JLabel();
        m_txtInheritanceRules
                .setToolTipText(bundle
                        .getString("MdRsrcSecurityInheritanceTab.Tooltip.InheritanceRules.txt"));
        MnemonicModel.setLabelTextAndMnemonic(
                m_lblInheritanceRules,
                bundle
                        .getString("MdRsrcSecurityInheritanceTab.Label.InheritanceRules.txt"));
        m_lblInheritanceRules.setLabelFor(m_txtInheritanceRules);
        // The scroll pane is what gets laid out, not the text area itself.
        m_scrInheritanceRules = new JScrollPane(m_txtInheritanceRules);
    }

    /**
     * Layout the panel's children using GridBagLayout.
     *
     */
    protected void _layoutWidgets() {
        GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);
        GridBagConstraints gbc;

        // Rows are numbered 0 for the ID, 1 for the class, 2 for the rules and 3 for the eater
        // panel.
        int gridy = 0;

        // ID Label
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5, 5, 0, 0);
        gridBagLayout.setConstraints(m_lblID, gbc);
        add(m_lblID);

        // ID TextField
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = gridy;
        gbc.weightx = 1.0; // elastic in the x direction
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER makes the field take the rest of the row, after the label in column 0.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(5, 5, 0, 5);
        gridBagLayout.setConstraints(m_txtID, gbc);
        add(m_txtID);
        gridy++;

        // Class Label
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5, 5, 0, 0);
        gridBagLayout.setConstraints(m_lblClass, gbc);
        add(m_lblClass);

        // Class TextField
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = gridy;
        gbc.weightx = 1.0; // elastic in the x direction
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(5, 5, 0, 5);
        gridBagLayout.setConstraints(m_txtClass, gbc);
        add(m_txtClass);
        gridy++;

        // Inheritance Rules Label
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5, 5, 0, 0);
        gridBagLayout.setConstraints(m_lblInheritanceRules, gbc);
        add(m_lblInheritanceRules);

        // Inheritance Rules Text (associated to Label)
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = gridy;
        gbc.weightx = 1.0; // elastic in the x direction
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // The rules area has no weighty, so on its own it does not grow vertically.
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(10, 5, 0, 5);
        gridBagLayout.setConstraints(m_scrInheritanceRules, gbc);
        add(m_scrInheritanceRules);
        gridy++;

        // Add an empty eater panel to fill any remaining
        // space at the bottom of the dialog.
        JPanel eaterPanel = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = gridy; // bottom-most row
        gbc.weightx = 1.0; // elastic in the x direction
        // This panel is the only component with a weighty, so it takes all extra height and keeps
        // the fields above pinned to the top.
        gbc.weighty = 1.0; // elastic in the y direction
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 12, 12);
        gridBagLayout.setConstraints(eaterPanel, gbc);
        add(eaterPanel);
    }
}
