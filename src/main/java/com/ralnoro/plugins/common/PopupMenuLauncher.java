package com.ralnoro.plugins.common;

import com.ralnoro.plugins.common.visuals.UserMgrJTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * This class launches the popup menu for the user management plugin.
 */
public class PopupMenuLauncher extends MouseAdapter {
	
	/**
	 * The target table, kept for subclasses that build the menu.
	 */
	protected UserMgrJTable m_table = null;
	
	/**
	 * Initializes the PopupMenuLauncher instance variables.
	 * 
	 * @param table  Table that is the target of the popup menu.
	 */
	public PopupMenuLauncher(UserMgrJTable table) {
		m_table = table;
	}
	
	/**
	 * Shows the popup menu if this event was triggered.
	 */
	public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showMenu((JComponent) e.getSource(), e.getX(), e.getY());
        }
    }
	
	/**
	 * Shows the popup menu if this event was triggered.
	 */
	public void mouseReleased(MouseEvent e) {
        // Release events are checked here; press events are checked in mousePressed.
        if (e.isPopupTrigger()) {
            // The event source is cast, so this listener must be attached to a JComponent.
            showMenu((JComponent) e.getSource(), e.getX(), e.getY());
        }
    }
	
	/**
	 * To be implemented by a subclass
	 * 
	 * @param src  component the popup was triggered on
	 * @param x    x coordinate of the trigger point
	 * @param y    y coordinate of the trigger point
	 */
	public void showMenu(JComponent src, int x, int y) {}
}
