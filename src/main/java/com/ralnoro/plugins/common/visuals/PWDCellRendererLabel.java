/*
 * Renders a table cell as one echo character per character of the value's string form, defaulting
 * to '*'. The superclass first styles the cell, then the shared mask buffer is rebuilt and set as
 * the shown text.
 */
package com.ralnoro.plugins.common.visuals;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PWDCellRendererLabel extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	
	protected StringBuffer m_pwdMask = new StringBuffer();
	protected char m_echoChar;

	public PWDCellRendererLabel() { 
		setEchoChar( '*' );
	}

	public PWDCellRendererLabel(char echo_char) { 
		setEchoChar( echo_char );
	}

	public void setEchoChar(char c) {
		m_echoChar = c;
	}

	public void setMask( String pwd ) {
		m_pwdMask.delete( 0, m_pwdMask.length() );  //truncate()
		m_pwdMask.ensureCapacity( pwd.length() );   //preallocate for speed
		for( int i = 0; i < pwd.length(); i++) 
			m_pwdMask.append( m_echoChar );
	}

	public Component getTableCellRendererComponent(  JTable table,
										             Object value,
										             boolean isSelected,
										             boolean hasFocus,
										             int row,
										             int column) {
		PWDCellRendererLabel renderer = (PWDCellRendererLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// For example, the value "abc" becomes "***", and a null value shows as empty text.
		renderer.setMask( value != null ? value.toString() : "" );
		renderer.setValue( m_pwdMask.toString() );

		return renderer;
	}
}
