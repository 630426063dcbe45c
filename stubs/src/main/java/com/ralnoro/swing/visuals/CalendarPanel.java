/* Stand-in for the library's calendar panel: a month view to pick a day, with previous/next month
   buttons and OK/Cancel buttons (the caller listens to OK; CalendarDialog closes on both). */
package com.ralnoro.swing.visuals;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class CalendarPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private GregorianCalendar m_selected;
    private GregorianCalendar m_shownMonth;
    private JLabel m_monthLabel = new JLabel("", SwingConstants.CENTER);
    private JPanel m_days = new JPanel(new GridLayout(0, 7, 2, 2));
    private JButton m_okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
    private JButton m_cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));

    public CalendarPanel()
    {
        super(new BorderLayout(5, 5));
        GregorianCalendar today = new GregorianCalendar();
        m_selected = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
            today.get(Calendar.DAY_OF_MONTH));
        m_shownMonth = (GregorianCalendar) m_selected.clone();

        JButton prev = new JButton("<");
        JButton next = new JButton(">");
        prev.addActionListener(e -> _showMonth(-1));
        next.addActionListener(e -> _showMonth(1));
        JPanel header = new JPanel(new BorderLayout());
        header.add(prev, BorderLayout.WEST);
        header.add(m_monthLabel, BorderLayout.CENTER);
        header.add(next, BorderLayout.EAST);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(m_okButton);
        buttons.add(m_cancelButton);

        add(header, BorderLayout.NORTH);
        add(m_days, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        _showMonth(0);
    }

    public JButton getOKButton()
    {
        return m_okButton;
    }

    public JButton getCancelButton()
    {
        return m_cancelButton;
    }

    /** The picked day (at midnight, local time). */
    public GregorianCalendar getSelectedDate()
    {
        return m_selected == null ? null : (GregorianCalendar) m_selected.clone();
    }

    /** Selects the given day and shows its month. */
    public void setSelectedDate(GregorianCalendar date)
    {
        m_selected = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
            date.get(Calendar.DAY_OF_MONTH));
        m_shownMonth = (GregorianCalendar) m_selected.clone();
        _showMonth(0);
    }

    private void _showMonth(int delta)
    {
        m_shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        m_shownMonth.add(Calendar.MONTH, delta);
        m_monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(m_shownMonth.getTime()));
        m_days.removeAll();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int first = m_shownMonth.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++)
            m_days.add(new JLabel(names[(first - 1 + i) % 7 + 1], SwingConstants.CENTER));
        int lead = (m_shownMonth.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        for (int i = 0; i < lead; i++)
            m_days.add(new JLabel());
        ButtonGroup group = new ButtonGroup();
        int year = m_shownMonth.get(Calendar.YEAR);
        int month = m_shownMonth.get(Calendar.MONTH);
        for (int d = 1; d <= m_shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH); d++)
        {
            final GregorianCalendar day = new GregorianCalendar(year, month, d);
            JToggleButton b = new JToggleButton(String.valueOf(d));
            b.setSelected(day.equals(m_selected));
            b.addActionListener(e -> m_selected = day);
            group.add(b);
            m_days.add(b);
        }
        m_days.revalidate();
        m_days.repaint();
    }
}
