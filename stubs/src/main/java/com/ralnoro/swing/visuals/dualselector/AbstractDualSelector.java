/* Stand-in for the common part of the dual selectors (DualListSelector, DualTreeSelector): a panel
   with a source side, a target side and two transfer buttons between them. The buttons alternate
   with the transfer direction: selecting in the source points them right (false), selecting in the
   target points them left (true). The single button moves the selected items, the multiple button
   moves all. In copy mode items sent to the target stay in the source. Drag and drop is not offered. */
package com.ralnoro.swing.visuals.dualselector;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class AbstractDualSelector extends JPanel
{
    private static final long serialVersionUID = 1L;

    protected Icon rightArrow = new ArrowIcon(false, false);
    protected Icon leftArrow = new ArrowIcon(true, false);
    protected Icon doubleRightArrow = new ArrowIcon(false, true);
    protected Icon doubleLeftArrow = new ArrowIcon(true, true);
    protected JButton alternatingSingleButton = new JButton(rightArrow);
    protected JButton alternatingMultipleButton = new JButton(doubleRightArrow);

    /** false: source to target (right arrows); true: target to source (left arrows). */
    protected boolean direction = false;
    protected DualSelectorInterface sourceAdapter;
    protected DualSelectorInterface targetAdapter;

    protected JLabel m_sourceLabel = new JLabel();
    protected JLabel m_targetLabel = new JLabel();
    protected JPanel m_sourceBottomButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
    protected JPanel m_targetControls = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
    protected boolean m_copyMode = false;
    protected boolean m_copyDuplicates = true;
    protected boolean m_dragAndDrop = false;
    protected int m_targetMax = -1;

    protected AbstractDualSelector()
    {
        alternatingSingleButton.setEnabled(false);
        alternatingMultipleButton.setEnabled(false);
        alternatingSingleButton.addActionListener(e -> _buttonPressed(false));
        alternatingMultipleButton.addActionListener(e -> _buttonPressed(true));
    }

    private void _buttonPressed(boolean all)
    {
        if (!direction)
        {
            if (all)
                transferAllSourceItems();
            else
                transferSourceItems();
        }
        else
        {
            if (all)
                transferAllTargetItems();
            else
                transferTargetItems();
        }
    }

    /** Lays out the two sides (called by the subclass once its components exist). */
    protected void _layoutSelector(JComponent source, JComponent target)
    {
        m_sourceLabel.setLabelFor(source);
        m_targetLabel.setLabelFor(target);
        JPanel buttons = new JPanel(new GridLayout(2, 1, 0, 5));
        buttons.add(alternatingSingleButton);
        buttons.add(alternatingMultipleButton);
        JPanel middle = new JPanel(new GridBagLayout());
        middle.add(buttons);

        setLayout(new GridBagLayout());
        Insets in = new Insets(2, 2, 2, 2);
        add(m_sourceLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, in, 0, 0));
        add(m_targetLabel, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, in, 0, 0));
        add(new JScrollPane(source), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, in, 0, 0));
        add(middle, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.VERTICAL, new Insets(2, 5, 2, 5), 0, 0));
        add(new JScrollPane(target), new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, in, 0, 0));
        add(m_sourceBottomButtons, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, in, 0, 0));
        add(m_targetControls, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, in, 0, 0));
    }

    /** Called by the subclass when the selection of one side changed. */
    protected void _sideSelectionChanged(boolean targetSide, boolean selectionEmpty)
    {
        if (!selectionEmpty)
            setTransferDirection(targetSide);
        ensureButtonsEnabled();
    }

    public JComponent getSourceComponent()
    {
        return sourceAdapter.getComponent();
    }

    public JComponent getTargetComponent()
    {
        return targetAdapter.getComponent();
    }

    public JLabel getSourceLabelComponent()
    {
        return m_sourceLabel;
    }

    public JLabel getTargetLabelComponent()
    {
        return m_targetLabel;
    }

    public void setSourceLabel(String label)
    {
        m_sourceLabel.setText(label);
    }

    public void setTargetLabel(String label)
    {
        m_targetLabel.setText(label);
    }

    /** A panel under the source side for the caller's buttons. */
    public JPanel getSourceBottomActionButtonContainer()
    {
        return m_sourceBottomButtons;
    }

    /** Shows or hides the (initially empty) control panel under the target side. */
    public void setTargetControlsVisible(boolean visible)
    {
        m_targetControls.setVisible(visible);
    }

    public void setCopyModeEnabled(boolean copy)
    {
        m_copyMode = copy;
    }

    public void setCopyModeDuplicatesAllowed(boolean allowed)
    {
        m_copyDuplicates = allowed;
    }

    /** Kept for callers; the stand-in offers no drag and drop. */
    public void setDragAndDropEnabled(boolean enabled)
    {
        m_dragAndDrop = enabled;
    }

    /** The most items the target may hold; negative for no limit. */
    public void setTargetMaximumCount(int max)
    {
        m_targetMax = max;
        ensureButtonsEnabled();
    }

    /** Disabling turns the transfer buttons off; the sides stay browsable. */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        ensureButtonsEnabled();
    }

    public void setTransferDirection(boolean dir)
    {
        direction = dir;
        alternatingSingleButton.setIcon(dir ? leftArrow : rightArrow);
        alternatingMultipleButton.setIcon(dir ? doubleLeftArrow : doubleRightArrow);
        ensureButtonsEnabled();
    }

    public void transferSourceItems()
    {
        transferItems(sourceAdapter, targetAdapter);
        ensureButtonsEnabled();
    }

    public void transferAllSourceItems()
    {
        transferAllItems(sourceAdapter, targetAdapter);
        ensureButtonsEnabled();
    }

    public void transferTargetItems()
    {
        transferItems(targetAdapter, sourceAdapter);
        ensureButtonsEnabled();
    }

    public void transferAllTargetItems()
    {
        transferAllItems(targetAdapter, sourceAdapter);
        ensureButtonsEnabled();
    }

    /** Moves the selected items of one side to the other. */
    protected void transferItems(DualSelectorInterface fromAdapter, DualSelectorInterface toAdapter)
    {
        _moveItems(fromAdapter, toAdapter, fromAdapter.getSelectedItems());
    }

    /** Moves all items of one side to the other. */
    protected void transferAllItems(DualSelectorInterface fromAdapter, DualSelectorInterface toAdapter)
    {
        _moveItems(fromAdapter, toAdapter, fromAdapter.getAllItems());
    }

    /**
     * An item already on the receiving side is not added again, unless copy mode allows duplicates.
     * Moving to the target stops (with a beep) when the target holds its maximum count.
     */
    protected void _moveItems(DualSelectorInterface from, DualSelectorInterface to, List items)
    {
        boolean toTarget = (to == targetAdapter);
        boolean copy = toTarget && m_copyMode;
        from.clearSelections();
        for (Object item : new ArrayList(items))
        {
            boolean present = to.containsItem(item);
            boolean add = !present || (copy && m_copyDuplicates);
            if (add && toTarget && m_targetMax >= 0 && to.getItemCount() >= m_targetMax)
            {
                Toolkit.getDefaultToolkit().beep();
                break;
            }
            if (!copy)
                from.removeItem(item);
            if (add)
                to.addItem(item);
        }
    }

    /** Enables the buttons by the side items would move from, the target's room and isEnabled(). */
    protected void ensureButtonsEnabled()
    {
        if (sourceAdapter == null || targetAdapter == null)
            return;
        DualSelectorInterface from = direction ? targetAdapter : sourceAdapter;
        boolean room = direction || m_targetMax < 0 || targetAdapter.getItemCount() < m_targetMax;
        boolean on = isEnabled() && room;
        alternatingSingleButton.setEnabled(on && from.getSelectedCount() > 0);
        alternatingMultipleButton.setEnabled(on && from.getItemCount() > 0);
    }

    /** A plain arrow (single or double) pointing left or right, grey when its button is disabled. */
    protected static class ArrowIcon implements Icon
    {
        private boolean m_left;
        private boolean m_double;

        public ArrowIcon(boolean left, boolean dbl)
        {
            m_left = left;
            m_double = dbl;
        }

        public int getIconWidth()
        {
            return m_double ? 16 : 10;
        }

        public int getIconHeight()
        {
            return 10;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            g.setColor(c == null || c.isEnabled() ? Color.BLACK : Color.GRAY);
            int n = m_double ? 2 : 1;
            for (int i = 0; i < n; i++)
            {
                int x0 = x + i * 6;
                if (m_left)
                    g.fillPolygon(new int[] { x0 + 9, x0 + 9, x0 + 1 }, new int[] { y, y + 10, y + 5 }, 3);
                else
                    g.fillPolygon(new int[] { x0 + 1, x0 + 1, x0 + 9 }, new int[] { y, y + 10, y + 5 }, 3);
            }
        }
    }
}
