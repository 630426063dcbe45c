/* Stand-in for the console's mnemonic helper: sets text and mnemonic on buttons, labels, menus and
   actions from bundle strings with an '&' mnemonic marker (see swing.visuals.util.Util), and builds
   buttons and menu items from such actions. */
package com.ralnoro.console.utils;

import com.ralnoro.swing.visuals.dualselector.AbstractDualSelector;
import com.ralnoro.swing.visuals.util.Util;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

public class MnemonicModel
{
    public static void setButtonTextAndMnemonic(AbstractButton button, String text)
    {
        button.setText(Util.getLabelWithoutMnemonic(text));
        int index = Util.getDisplayedMnemonicIndex(text);
        if (index >= 0)
        {
            button.setMnemonic(Util.getDisplayedMnemonic(text));
            button.setDisplayedMnemonicIndex(index);
        }
    }

    public static void setMenuTextAndMnemonic(JMenuItem menu, String text)
    {
        setButtonTextAndMnemonic(menu, text);
    }

    public static void setLabelTextAndMnemonic(JLabel label, String text)
    {
        label.setText(Util.getLabelWithoutMnemonic(text));
        int index = Util.getDisplayedMnemonicIndex(text);
        if (index >= 0)
        {
            label.setDisplayedMnemonic(Util.getDisplayedMnemonic(text));
            label.setDisplayedMnemonicIndex(index);
        }
    }

    /** Sets the labels of both sides of a dual selector. */
    public static void setDualSelectorTextAndMnemonic(AbstractDualSelector selector, String source, String target)
    {
        setLabelTextAndMnemonic(selector.getSourceLabelComponent(), source);
        setLabelTextAndMnemonic(selector.getTargetLabelComponent(), target);
    }

    /** Sets the action's name and mnemonic from the text, and its tool tip and icon when not null. */
    public static void setActionTextAndMnemonic(Action action, String text, String shortDescription, Icon icon)
    {
        action.putValue(Action.NAME, Util.getLabelWithoutMnemonic(text));
        int index = Util.getDisplayedMnemonicIndex(text);
        if (index >= 0)
        {
            action.putValue(Action.MNEMONIC_KEY, Integer.valueOf(Util.getDisplayedMnemonic(text)));
            action.putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, Integer.valueOf(index));
        }
        if (shortDescription != null)
            action.putValue(Action.SHORT_DESCRIPTION, shortDescription);
        if (icon != null)
            action.putValue(Action.SMALL_ICON, icon);
    }

    public static JButton getButtonWithMnemonic(Action action)
    {
        _normalize(action);
        return new JButton(action);
    }

    public static JMenuItem getMenuItemWithMnemonic(Action action)
    {
        _normalize(action);
        return new JMenuItem(action);
    }

    /**
     * An action whose name still holds a marker gets it parsed; an index kept under the key
     * "MnemonicIndex" is copied to Swing's displayed mnemonic index.
     */
    private static void _normalize(Action action)
    {
        Object name = action.getValue(Action.NAME);
        if (name instanceof String && Util.getDisplayedMnemonicIndex((String) name) >= 0)
            setActionTextAndMnemonic(action, (String) name, null, null);
        Object index = action.getValue("MnemonicIndex");
        if (index != null && action.getValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY) == null)
            action.putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, index);
    }
}
