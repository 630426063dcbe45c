/*
 * A password field that fits the workspace's text component contract. Behavior modes go through a
 * WsTextComponentAdapter, auto-select through a WsBasicCaret, and length limits through a
 * single-line WsLimitedPlainDocument made as the default model. updateUI installs the nested
 * BasicPasswordFieldUI subclass, whose createCaret supplies the WsBasicCaret, so the caret calls
 * keep working after a UI reset. Focusability is kept in a local flag that also gates focus
 * requests.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.workspace.WATextComponent;
import com.ralnoro.workspace.WsBasicCaret;
import com.ralnoro.workspace.WsLimitedPlainDocument;
import com.ralnoro.workspace.WsTextComponentAdapter;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.FocusManager;
import javax.swing.JPasswordField;
import javax.swing.plaf.basic.BasicPasswordFieldUI;
import javax.swing.text.Caret;
import javax.swing.text.Document;

public class SecurityPasswordField extends JPasswordField implements WATextComponent {

	private static final long serialVersionUID = 1L;
	/**
	 * Behavior codes passed to setBehavior and interpreted by the adapter.
	 */
	public static final int NORMAL_BEHAVIOR = 0, LABEL_BEHAVIOR = 1,
			NEVEREDITABLE_BEHAVIOR = 2;

	protected boolean m_bFocusable = true;

	protected WsTextComponentAdapter m_adapter;

	public SecurityPasswordField() {
		super();
		// Each constructor ends with initialize, so the adapter is built after the superclass has
		// set up the document and UI.
		initialize();
	}

	public SecurityPasswordField(Document doc, String text, int columns) {
		super(doc, text, columns);
		initialize();
	}

	public SecurityPasswordField(int columns) {
		super(columns);
		initialize();
	}

	public SecurityPasswordField(String text) {
		super(text);
		initialize();
	}

	public SecurityPasswordField(String text, int columns) {
		super(text, columns);
		initialize();
	}

	protected void initialize() {
		m_adapter = new WsTextComponentAdapter(this);
	}

	/**
	 * Focus requests are refused after setFocusable(false), whatever the superclass allows.
	 */
	public boolean isRequestFocusEnabled() {
		return isFocusable() && super.isRequestFocusEnabled();
	}

	public boolean isAutoSelect() {
		Caret caret = getCaret();
		// Returns false when some other caret has replaced the WsBasicCaret.
		if (caret instanceof WsBasicCaret)
			return ((WsBasicCaret) caret).isAutoSelect();
		else
			return false;
	}

	public void setAutoSelect(boolean bAutoSelect) {
		Caret caret = getCaret();
		if (caret instanceof WsBasicCaret)
			((WsBasicCaret) caret).setAutoSelect(bAutoSelect);
	}

	public void setBehavior(int eBehavior) {
		m_adapter.setBehavior(eBehavior);
	}

	public int getBehavior() {
		return m_adapter.getBehavior();
	}

	public void setFocusable(boolean bFocusable) {
		m_bFocusable = bFocusable;
		// Turning focusability off while the field has focus moves focus to the next component.
		if (!bFocusable && this.hasFocus())
			FocusManager.getCurrentManager().focusNextComponent(this);
	}

	public boolean isFocusable() {
		return m_bFocusable;
	}

	public void updateUI() {
		// The field always gets its own UI, which masks the text and makes a WsBasicCaret.
		setUI(new cBasicTextFieldUI());
	}

	public String getPropertyPrefix() {
		// updateUI installs a cBasicTextFieldUI.
		return ((cBasicTextFieldUI) getUI()).getPropertyPrefix();
	}

	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// With columns set, the insets plus one pixel are added to the superclass width; for
		// example, insets of 2 and 2 add 5 pixels. With zero columns the superclass size is kept.
		if (getColumns() != 0) {
			Insets ins = getInsets();
			dim.width += ins.left + ins.right + 1;
		}
		return dim;
	}

	public void setMaxCharacters(int maxCharacters) {
		Document doc = getDocument();
		if (doc instanceof WsLimitedPlainDocument)
			((WsLimitedPlainDocument) doc).setMaxCharacters(maxCharacters);
	}

	public int getMaxCharacters() {
		Document doc = getDocument();
		// A document without a limit reports Integer.MAX_VALUE, meaning unlimited.
		if (doc instanceof WsLimitedPlainDocument)
			return ((WsLimitedPlainDocument) doc).getMaxCharacters();
		else
			return Integer.MAX_VALUE;
	}

	/**
	 * Constructs a default model for the field.
	 * 
	 * @return a new instance of <code>WsLimitedPlainDocument</code>
	 * @see javax.swing.text.Document
	 * @see javax.swing.text.AbstractDocument
	 */
	protected Document createDefaultModel() {
		WsLimitedPlainDocument doc = new WsLimitedPlainDocument();
		doc.setSingleLine(true);
		return doc;
	}

	protected static class cBasicTextFieldUI extends BasicPasswordFieldUI {

		/**
		 * Supplies the caret type that isAutoSelect and setAutoSelect look for.
		 */
		protected Caret createCaret() {
			return new WsBasicCaret();
		}

		/**
		 * Made public so that the enclosing field's getPropertyPrefix can call it.
		 */
		public String getPropertyPrefix() {
			return super.getPropertyPrefix();
		}
	}

}
