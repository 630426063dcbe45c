package com.ralnoro.plugins.common.visuals;

import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.console.utils.StringUtil;
import com.ralnoro.metadata.remote.Location;
import com.ralnoro.plugins.common.model.AddressWATableModel;
import com.ralnoro.plugins.common.model.PersonPropertiesAbstractTableModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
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
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/**
 * Property sheet for meta data locations
 */
public class LocationPropertyView extends WAPropertyTab {

	private static final long  serialVersionUID = 1L;

    protected WATextField  m_typeField;
    protected WATextArea   m_streetField;
    protected WATextField  m_cityField;
    protected WATextField  m_stateField;
    protected WATextField  m_zipField;
    protected WATextField  m_countryField;

    // labels
    private JLabel m_countryLabel;
    private JLabel m_zipLabel;
    private JLabel m_cityLabel;
    private JLabel m_streetLabel;
    private JLabel m_typeLabel;
    private JLabel m_stateLabel;

    protected ImageIcon m_icon;
    protected Location m_metadata;  
    protected PersonPropertiesAbstractTableModel m_tableModel; 

    private static final WAdminResource bundle = new WAdminResource(LocationPropertyView.class);


    /**
     * The table model is used only by validateData, to find other locations that already have the
     * same type.
     */
    public LocationPropertyView(Location location, PersonPropertiesAbstractTableModel tableModel) {
        super();
        // Set Tab title
        setName(bundle.getString("LocationPropertyView.Tab.Label.txt"));

        m_tableModel = tableModel;
        m_metadata = location;
        _initialize();
        // _layoutWidgets adds the widgets that _initialize creates, so these two calls must stay
        // in this order.
        _layoutWidgets();
    }
    
    /**
     * Enabled state follows editability, so a read-only tab also disables its fields.
     */
    public void setEditable( boolean bEditable )
    {
    	super.setEditable( bEditable );
        setEnabled( bEditable );
    }
    
    /**
     * Rejects a type that is empty or only whitespace, and a type already used in the table model.
     * On either failure it shows an error, moves focus to the type field and returns false.
     */
    public boolean validateData() {
    	String errMsg = null;
    	
    	if(m_typeField.getText().trim().length()==0) {
    		errMsg = bundle.getString("LocationPropertyView.Type.Error.txt");
    		MessageUtil.displayMessage( errMsg, JOptionPane.ERROR_MESSAGE, -1 );
    		m_typeField.requestFocus();
    		return false;
    	}

		try {
			// The duplicate check uses the trimmed type text together with this location's FQID.
			if(m_tableModel.containsLocationWithSameType(m_typeField.getText().trim(), m_metadata.getFQID())) {
				String msg = bundle.formatString( "LocationPropertyView.Duplicate.Type.Error.txt", m_typeField.getText().trim() );
				MessageUtil.displayMessage( msg, JOptionPane.ERROR_MESSAGE );
				m_typeField.requestFocus();
				return false;
			}
		} catch (RemoteException e) {
			// A remote failure here is reported and validation returns false.
			Workspace.handleRemoteException( e );
			return false;
		}

    	return true;
    }
    
    /**
     * With true, the field text is written into the Location. With false, the fields are filled
     * from it. Returns false only when a RemoteException occurs, after passing it to
     * Workspace.handleRemoteException.
     */
    public boolean doDataExchange( boolean save_to_metadata ) {
    	try {
            if (save_to_metadata) { 
            	// if we are not editable then there is nothing to do
                if (!isEditable()) return true;
            
                // only write and update if something changed!!!
            	String strType = m_typeField.getText();
                // Type and name are written together when either one differs from the field, so
                // they stay equal. The untrimmed field text is what gets stored.
                if (!StringUtil.equals(strType, m_metadata.getLocationType()) ||
                    !StringUtil.equals(strType, m_metadata.getName())) {
                    m_metadata.setLocationType ( strType );
                    m_metadata.setName( strType ); // the name mirrors the location type
                }

                // only write and update if something changed!!!
                String strNewValue = m_streetField.getText();
                if (!StringUtil.equals(strNewValue, m_metadata.getAddress())) {
                    m_metadata.setAddress ( strNewValue );
                }

                // only write and update if something changed!!!
                strNewValue = m_cityField.getText();
                if (!StringUtil.equals(strNewValue, m_metadata.getCity())) {
                    m_metadata.setCity( strNewValue );
                }

                // only write and update if something changed!!!
                strNewValue = m_stateField.getText();
                if (!StringUtil.equals(strNewValue, m_metadata.getArea())) {
                    m_metadata.setArea ( strNewValue );
                }

                // only write and update if something changed!!!
                strNewValue = m_zipField.getText();
                if (!StringUtil.equals(strNewValue, m_metadata.getPostCode())) {
                	m_metadata.setPostCode ( strNewValue );
                }

                // only write and update if something changed!!!
                strNewValue = m_countryField.getText();
                if (!StringUtil.equals(strNewValue, m_metadata.getCountry())) {
                	m_metadata.setCountry ( strNewValue );
                }
            } 
            else  {  // load from metadata 
                // A null metadata value is shown as an empty field.
                m_typeField.setText( m_metadata.getLocationType() != null ? m_metadata.getLocationType() : "" ); 
                m_streetField.setText(m_metadata.getAddress() != null ? m_metadata.getAddress() : "" );
                m_cityField.setText( m_metadata.getCity() != null ? m_metadata.getCity() : "" );
                m_stateField.setText( m_metadata.getArea() != null ? m_metadata.getArea() : "" );
                m_zipField.setText( m_metadata.getPostCode() != null ? m_metadata.getPostCode() : "" );
                m_countryField.setText( m_metadata.getCountry() != null ? m_metadata.getCountry() : "" );

                // This runs only after every field has been filled, so freshly loaded values count
                // as unchanged.
                setDataChanged( false );
            }
            return true;
        } catch (RemoteException ex) {
            Workspace.handleRemoteException( ex );
            return false;
        }
    }  // end doDataExchange()


    /**
     * Creates the fields and their labels. It must run before _layoutWidgets, which places them.
     */
    protected void _initialize() {
        ///////////////////////////////////////////////////////////////////////
        // help support
    	setHelpTopic(bundle.getString("LocationPropertyView.HelpTopic.txt.notrans"));
        ///////////////////////////////////////////////////////////////////////

        // get the icon from the resource bundle
        m_icon = bundle.getImageIcon("LocationPropertyView.Icon.32.image");

        // create the fields; each one limits the number of characters it accepts

        m_typeField = new WATextField( 22 );
        // Character limits: 64 for type, city, state and country, 256 for the street area, and 32
        // for the postal code.
        m_typeField.setMaxCharacters(64);
        m_typeField.setToolTipText( bundle.getString( "LocationPropertyView.m_typeField.Tooltip.txt" ) );
        listenForDataChangesTo( m_typeField );

        m_streetField = new WATextArea( 4 , 22 );
        m_streetField.setMaxCharacters(256);
        m_streetField.setToolTipText( bundle.getString( "LocationPropertyView.m_streetField.Tooltip.txt" ) );
        listenForDataChangesTo( m_streetField );

        m_cityField = new WATextField( 22 );
        m_cityField.setMaxCharacters(64);
        m_cityField.setToolTipText( bundle.getString( "LocationPropertyView.m_cityField.Tooltip.txt" ) );
        listenForDataChangesTo( m_cityField );

        m_stateField = new WATextField( 22 );
        m_stateField.setMaxCharacters(64);
        m_stateField.setToolTipText( bundle.getString( "LocationPropertyView.m_stateField.Tooltip.txt" ) );
        listenForDataChangesTo( m_stateField );

        m_zipField = new WATextField( 22 );
        m_zipField.setMaxCharacters(32);
        m_zipField.setToolTipText( bundle.getString( "LocationPropertyView.m_zipField.Tooltip.txt" ) );
        listenForDataChangesTo( m_zipField );

        m_countryField = new WATextField( 22 );
        m_countryField.setMaxCharacters(64);
        m_countryField.setToolTipText(bundle.getString("LocationPropertyView.m_countryField.Tooltip.txt" ) );
        listenForDataChangesTo( m_countryField );

        // set the labels 
        m_typeLabel = new JLabel();
        // Because of setLabelFor, the label's mnemonic moves focus to its field.
        m_typeLabel.setLabelFor( m_typeField );
        MnemonicModel.setLabelTextAndMnemonic( m_typeLabel, bundle.getString( "LocationPropertyView.Label.m_typeField.txt" ) );

        m_streetLabel = new JLabel();
        m_streetLabel.setLabelFor( m_streetField );
        MnemonicModel.setLabelTextAndMnemonic( m_streetLabel, bundle.getString( "LocationPropertyView.Label.m_streetField.txt" ) );

        m_cityLabel = new JLabel();
        m_cityLabel.setLabelFor( m_cityField );
        MnemonicModel.setLabelTextAndMnemonic( m_cityLabel, bundle.getString( "LocationPropertyView.Label.m_cityField.txt" ) );

        m_stateLabel = new JLabel();
        m_stateLabel.setLabelFor( m_stateField );
        MnemonicModel.setLabelTextAndMnemonic( m_stateLabel, bundle.getString( "LocationPropertyView.Label.m_stateField.txt" ) );

        m_zipLabel = new JLabel();
        m_zipLabel.setLabelFor( m_zipField );
        MnemonicModel.setLabelTextAndMnemonic( m_zipLabel, bundle.getString( "LocationPropertyView.Label.m_zipField.txt" ) );

        m_countryLabel = new JLabel();
        m_countryLabel.setLabelFor( m_countryField );
        MnemonicModel.setLabelTextAndMnemonic( m_countryLabel, bundle.getString( "LocationPropertyView.Label.m_countryField.txt" ) );
    }


    /**
     * Two-column grid. Column 0 holds the icon and the field labels, and column 1 holds the
     * object-type label and the fields. Row 0 is the header, row 1 is the separator, and address
     * rows start at row 2.
     */
    protected void _layoutWidgets() {
        GridBagLayout gbl = new GridBagLayout();
        setLayout( gbl );
        Insets labelInsets = new Insets(8, 7, 7, 2);
        Insets fieldInsets = new Insets(6, 3, 5, 5);

        // The location icon, then a label to describe the type of meta-object.  
        if (m_icon != null) {
            JLabel iconLabel = new JLabel( m_icon );
            // Add the icon to the panel at position 0,0 (grid x = 0, grid y = 0) spanning 1 row and 1 column,
            // anchored top-left without padding.
            add( iconLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0           // x, y, w & h
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE                // anchor & fill
            , new Insets(0, 0, 0, 0), 0, 0));                                      // padding 

        }

        // Add the meta-object label to the panel at position 1,0 (grid x = 1, grid y = 0) to the right of and 
        // adjacent to the icon spanning 1 row and 1 column.
        JLabel metaTypeLabel = null;
        metaTypeLabel = new JLabel( bundle.getString("LocationPropertyView.ObjectType.Synonym.txt") );
        // A weightx of 1.0 on column 1 lets the fields grow with the tab while the labels keep
        // their preferred width.
        add(metaTypeLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0 // x, y, w & h
        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL  // anchor (top left) & fill (horizontally)
        , fieldInsets, 0, 0));                                       // padding 

        // Add a separator line under the icon and the meta-object label.
        add(new JSeparator(), new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0 // x, y, w & h
        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL    // anchor (top left) & fill (horizontally)
        , new Insets(10, 0, 2, 0), 7, 9 ));                              // padding

        //fetch the address items
        String[] addressItems = AddressWATableModel.getAddressItems();
        // Rows follow the order returned by getAddressItems. An unknown name is skipped and takes
        // no row. A field whose name is absent is never added. If a name repeats, AWT's add moves
        // the same widget to the later row and leaves the earlier row empty.
        GridBagConstraints gridBagConstraints;
        // Starts at 2 because rows 0 and 1 hold the header and the separator.
        int rowNumber = 2;
        for(int i=0; i < addressItems.length; i++){
	        if (addressItems[i].equals("type")) {  // type
	        
		        add(m_typeLabel
		            , new GridBagConstraints(0, rowNumber, 1, 1, 0.0, 0.0                   // x, y, w & h
		            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE                 // anchor (top left) & fill (none)
		            , labelInsets, 0, 0));                                                  // padding 
		
		        gridBagConstraints = new GridBagConstraints();
		        add(m_typeField
		            , new GridBagConstraints(1, rowNumber, 1, 1, 1.0, 0.0                          // x, y, w & h
		            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL          // anchor (top left) & fill (horizontally)
		            , fieldInsets, 0, 0));                                                 // padding 
		   
		        rowNumber++;
	        }
	        else if (addressItems[i].equals("street")) { // street

		        add(m_streetLabel, new GridBagConstraints(0, rowNumber, 1, 1, 0.0, 0.0   // x, y, w & h
		        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE                  // anchor (top left) & fill (none)
		        , labelInsets, 0, 0));                                                   // padding 
		
		        // The street area is wrapped in a scroll pane, so the scroll pane, not the text
		        // area, occupies the grid cell.
		        add(new JScrollPane(m_streetField), new GridBagConstraints(1, rowNumber, 1, 1, 1.0, 0.0 // x, y, w & h
		        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL                // anchor (top left) & fill (horizontally)
		        , fieldInsets, 0, 0));                                                       // padding 
		        
		        rowNumber++;
	        }
	        else if (addressItems[i].equals("city")) { // city
	        
		        add(m_cityLabel, new GridBagConstraints(0, rowNumber, 1, 1, 0.0, 0.0   // x, y, w & h
		        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE                    // anchor (top left) & fill (none)
		        , labelInsets, 0, 0));                                                     // padding 
		
		        add(m_cityField, new GridBagConstraints(1, rowNumber, 1, 1, 1.0, 0.0   // x, y, w & h
		        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL                     // anchor (top left) & fill (horizontally)
		        , fieldInsets, 0, 0));                                                   // padding 
		   
		        rowNumber++;
	        }
	        else if (addressItems[i].equals("state")) { // state
	        
		        add( m_stateLabel, new GridBagConstraints(0, rowNumber, 1, 1, 0.0, 0.0   // x, y, w & h
		        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE                    // anchor (top left) & fill (none)
		        , labelInsets, 0, 0));                                                     // padding 
		
		        add(m_stateField, new GridBagConstraints(1, rowNumber, 1, 1, 1.0, 0.0   // x, y, w & h
		        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL                      // anchor (top left) & fill (horizontally)
		        , fieldInsets, 0, 0));                                                   // padding 
		   
		        rowNumber++;
	        }
	        else if (addressItems[i].equals("zip")) { // zip
	        
		        add( m_zipLabel, new GridBagConstraints(0, rowNumber, 1, 1, 0.0, 0.0   // x, y, w & h
		                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE                    // anchor (top left) & fill (none)
		                , labelInsets, 0, 0));                                                     // padding 
			
		        add(m_zipField, new GridBagConstraints(1, rowNumber, 1, 1, 1.0, 0.0   // x, y, w & h
		                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL                      // anchor (top left) & fill (horizontally)
		                , fieldInsets, 0, 0));                                                   // padding 
			   
		        rowNumber++;
		        
	        }
	        else if (addressItems[i].equals("country")) { // country
	        
		        add(m_countryLabel, new GridBagConstraints(0, rowNumber, 1, 1, 0.0, 0.0   // x, y, w & h
		                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE                    // anchor (top left) & fill (none)
		                , labelInsets, 0, 0));                                                     // padding 

		        add(m_countryField, new GridBagConstraints(1, rowNumber, 1, 1, 1.0, 0.0   // x, y, w & h
		                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL                      // anchor (top left) & fill (horizontally)
		                , fieldInsets, 0, 0));                                                   // padding 
			   
		        rowNumber++;
	        }
        }
        // Add an empty JLabel to serve as a spacer
        JLabel junk = new JLabel("");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // Row 20 stays below the address rows while there are at most 18 items (rows 2 to 19). Six
        // items, for example, fill rows 2 to 7. The spacer's weights absorb the spare space, which
        // keeps the form at the top left.
        gbc.gridy = 20;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbl.setConstraints(junk, gbc);
        add(junk);
	}
}
