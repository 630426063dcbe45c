/*
 * A modal property dialog for a grant/deny permission pair, with GDPermissionEditorPanel as its
 * main panel. The mode passed in sets the title and whether the panel can be edited. MODE_NEW and
 * MODE_EDIT make it editable, MODE_NEW also gets its own help topic, and any other value is
 * treated as browse. getGrantDenyPair reads the pair back from the panel after the user is done.
 */
package com.ralnoro.console.plugins.authmgr.visuals;

import com.ralnoro.console.plugins.authmgr.model.GrantDenyPair;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Dialog;

import javax.swing.JFrame;

public class PermissionPropertiesDialog extends WAPropertyDialog {

	private static final long serialVersionUID = 1L;
	GDPermissionEditorPanel m_panel = null;
	/**
	 * The mode values are compared in initialize; any number other than 0 or 1 leads to the browse
	 * title and a read-only panel.
	 */
	public static int MODE_NEW  = 0;
	public static int MODE_EDIT   = 1;
	public static int MODE_BROWSE = 2;
	int mode = MODE_BROWSE;

	protected static final WAdminResource bundle = new WAdminResource(PermissionPropertiesDialog.class);


	public PermissionPropertiesDialog(JFrame frame, int mode, GrantDenyPair gdp) {
	    super(frame, true);
	    initialize(mode, gdp);
	  }

	public PermissionPropertiesDialog(Dialog dlg, int mode, GrantDenyPair gdp) {
	    super(dlg, true);
	    initialize(mode, gdp);
	  }

	protected void initialize(int mode, GrantDenyPair gdp) {
		// The pair's deny permission becomes the dialog's metadata object, and gdp must be
		// non-null.
		setMetadataObject(gdp.getDenyPerm());
	    setHelpTopic(bundle.getString("PermissionPropertiesDialog.HelpTopic.txt.notrans"));
	    setHelpProduct(bundle.getString("Plugin.Authmgr.HelpProduct.txt.notrans"));

	    m_panel = new GDPermissionEditorPanel(gdp);
	    if (mode == MODE_NEW) {
	      setTitle(bundle.getString("PermissionPropertiesDialog.NewTitle.txt"));
	      m_panel.setEditable(true);
	      m_panel.setHelpTopic(bundle.getString("PermissionPropertiesDialog.HelpTopic.MODE_NEW.txt.notrans"));
	    } else if (mode == MODE_EDIT) {
	      setTitle(bundle.getString("PermissionPropertiesDialog.EditTitle.txt"));
	      m_panel.setEditable(true);
	    } else {
	      setTitle(bundle.getString("PermissionPropertiesDialog.BrowseTitle.txt"));
	      m_panel.setEditable(false);
	    }

	    setResizable(true);
	    setMainPanel(m_panel);
	  }

	/**
	 * Comes from the panel, so it reflects whatever the user edited there.
	 */
	public GrantDenyPair getGrantDenyPair() {
		return m_panel.getGrantDenyPair();
	}
}
