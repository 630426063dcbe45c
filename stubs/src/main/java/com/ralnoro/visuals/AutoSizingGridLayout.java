/* Stand-in for the console's auto-sizing grid layout: a GridLayout whose columns and rows can take
   the preferred size of their largest component instead of one common cell size.
   Constructor flags: autoSizeColumns (each column as wide as its widest component), autoSizeRows
   (each row as tall as its tallest), stretchLast (extra room goes to the last column and row rather
   than being spread over all). With setIgnoreSizeOfNonVisibleComponents(true) hidden components
   take no cell. */
package com.ralnoro.visuals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

public class AutoSizingGridLayout extends GridLayout
{
    private static final long serialVersionUID = 1L;

    private boolean m_autoSizeColumns;
    private boolean m_autoSizeRows;
    private boolean m_stretchLast;
    private boolean m_ignoreNonVisible = false;

    public AutoSizingGridLayout(int rows, int cols, int hgap, int vgap, boolean autoSizeColumns,
        boolean autoSizeRows, boolean stretchLast)
    {
        super(rows, cols, hgap, vgap);
        m_autoSizeColumns = autoSizeColumns;
        m_autoSizeRows = autoSizeRows;
        m_stretchLast = stretchLast;
    }

    public void setIgnoreSizeOfNonVisibleComponents(boolean ignore)
    {
        m_ignoreNonVisible = ignore;
    }

    private List _components(Container parent)
    {
        List comps = new ArrayList();
        for (Component c : parent.getComponents())
        {
            if (c.isVisible() || !m_ignoreNonVisible)
                comps.add(c);
        }
        return comps;
    }

    /** {rows, cols} for n components, as GridLayout counts them. */
    private int[] _grid(int n)
    {
        int rows = getRows();
        int cols = getColumns();
        if (rows > 0)
            cols = Math.max(1, (n + rows - 1) / rows);
        else
            rows = Math.max(1, (n + cols - 1) / cols);
        return new int[] { rows, cols };
    }

    /** Column widths [0..cols) and row heights [cols..cols+rows) from the components' sizes. */
    private int[] _sizes(List comps, int rows, int cols, boolean preferred)
    {
        int[] sizes = new int[cols + rows];
        for (int i = 0; i < comps.size(); i++)
        {
            Component c = (Component) comps.get(i);
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
            int col = i % cols;
            int row = i / cols;
            sizes[col] = Math.max(sizes[col], d.width);
            sizes[cols + row] = Math.max(sizes[cols + row], d.height);
        }
        int maxW = 0;
        int maxH = 0;
        for (int i = 0; i < cols; i++)
            maxW = Math.max(maxW, sizes[i]);
        for (int i = 0; i < rows; i++)
            maxH = Math.max(maxH, sizes[cols + i]);
        for (int i = 0; !m_autoSizeColumns && i < cols; i++)
            sizes[i] = maxW;
        for (int i = 0; !m_autoSizeRows && i < rows; i++)
            sizes[cols + i] = maxH;
        return sizes;
    }

    private Dimension _layoutSize(Container parent, boolean preferred)
    {
        synchronized (parent.getTreeLock())
        {
            List comps = _components(parent);
            int[] g = _grid(comps.size());
            int[] sizes = _sizes(comps, g[0], g[1], preferred);
            int w = (g[1] - 1) * getHgap();
            int h = (g[0] - 1) * getVgap();
            for (int i = 0; i < g[1]; i++)
                w += sizes[i];
            for (int i = 0; i < g[0]; i++)
                h += sizes[g[1] + i];
            Insets in = parent.getInsets();
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        return _layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return _layoutSize(parent, false);
    }

    public void layoutContainer(Container parent)
    {
        synchronized (parent.getTreeLock())
        {
            List comps = _components(parent);
            if (comps.isEmpty())
                return;
            int rows = _grid(comps.size())[0];
            int cols = _grid(comps.size())[1];
            int[] sizes = _sizes(comps, rows, cols, true);
            Insets in = parent.getInsets();
            Dimension pref = preferredLayoutSize(parent);
            _spread(sizes, 0, cols, parent.getWidth() - pref.width);
            _spread(sizes, cols, rows, parent.getHeight() - pref.height);
            int y = in.top;
            for (int r = 0; r < rows; r++)
            {
                int x = in.left;
                for (int c = 0; c < cols; c++)
                {
                    int i = r * cols + c;
                    if (i < comps.size())
                        ((Component) comps.get(i)).setBounds(x, y, sizes[c], sizes[cols + r]);
                    x += sizes[c] + getHgap();
                }
                y += sizes[cols + r] + getVgap();
            }
            for (Component c : parent.getComponents())
            {
                if (!comps.contains(c))
                    c.setBounds(0, 0, 0, 0);
            }
        }
    }

    /** Gives extra (or takes missing) room to the last entry, or evenly to all. */
    private void _spread(int[] sizes, int from, int n, int extra)
    {
        if (extra == 0)
            return;
        if (m_stretchLast)
        {
            sizes[from + n - 1] = Math.max(0, sizes[from + n - 1] + extra);
            return;
        }
        for (int i = 0; i < n; i++)
            sizes[from + i] = Math.max(0, sizes[from + i] + extra / n);
    }
}
