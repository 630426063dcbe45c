/*
 * Shows an identity's logins from an IdentityLoginsTableModel with multi-row selection and popup
 * menus. The constructor installs two cell editors. Column 0 edits the authentication domain
 * through a combo box filled by a metadata query against the identity's object store. Column 2
 * edits through a password field. _initCellRenderers, when called, masks column 2 with
 * PWDCellRendererLabel. The identity must be stored before the editors are built, because the
 * query reads its object store and repository ID.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.plugins.common.model.IdentityLoginsTableModel;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPasswordField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsTable;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class LoginsJTable extends WsTable {
	private static final long serialVersionUID = 1L;

	protected DefaultTableCellRenderer    m_loginRenderer  = new DefaultTableCellRenderer();
	protected DefaultTableCellRenderer    m_domainRenderer = new DefaultTableCellRenderer();

	protected static final WAdminResource bundle           = new WAdminResource(LoginsJTable.class);

	protected Identity m_identity = null;
		
	/*
	 * Constructor
	 */
	public LoginsJTable(IdentityLoginsTableModel tm, Identity identity) {
		super( tm );
		setCellSelectionEnabled( false );
		setRowSelectionAllowed(true);
		setViewportPopupMenuEnabled(true);
		setTablePopupMenuEnabled(true);
		setRowHeaderVisible(false);
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN); // only the last column absorbs resizing
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// This must come before _initCellEditors, which dereferences m_identity, so a null
		// identity makes construction throw.
		m_identity = identity;
		_initCellEditors();
	}


	/*
	 * Protected Methods
	 */
	protected void _initialize() {
		setShowGrid(true);
	}

	protected void _initCellRenderers() {
		// Assumes the model's third column holds the password, the same index the password editor
		// uses below.
		int pwdColID = 2; // password column
		TableColumn pwdCol = getColumnModel().getColumn( pwdColID );
		pwdCol.setCellRenderer( new PWDCellRendererLabel() );
	}
	
	protected void _initCellEditors() {
		int columnID = 0; // authentication domain column
		TableColumn domainColumn = getColumnModel().getColumn( columnID );
		List domainList;
		try {
			// Asks for AuthenticationDomain objects in the identity's repository, with the query
			// arguments passed as given.
			domainList = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
					m_identity.getObjectStore(),
					"A0000001." + m_identity.getRepositoryID(),
					"AuthenticationDomain",
					24592,
					"");
		} catch (MdException e) {
			e.printStackTrace();
			// On either failure the list falls back to empty, so the table is still built and the
			// domain combo simply offers no choices.
			domainList = new ArrayList();
		}
		catch(RemoteException re) {
			Workspace.getDefaultLogger().error("", re);
			domainList = new ArrayList();
		}
		
		WAComboBox domainCombo = new WAComboBox();
		domainColumn.setCellEditor( new MetaComboCellEditor( domainCombo, domainList ) );

		columnID = 2; // password column
		TableColumn passwordColumn = getColumnModel().getColumn( columnID );
		// The password column is edited in a password field ten columns wide instead of a plain
		// text cell.
		passwordColumn.setCellEditor( new DefaultCellEditor( new WAPasswordField( 10 ) ) );

	}


	/**
	 * Fills the given combo box with every object in the list, in iteration order, and acts as the
	 * domain cell editor.
	 */
	private class MetaComboCellEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;

		MetaComboCellEditor( WAComboBox comboBox, List metaObjs ) {
			super( comboBox );
			comboBox.setSorted( true );
			comboBox.setOrder( true );
			Iterator itemIter = metaObjs.iterator();
			while ( itemIter.hasNext() ) {
				comboBox.addItem( itemIter.next() );
			}

			// Editing starts only on a double click, so a single click just selects the row.
			setClickCountToStart( 2 );
		}
	}


}
