/* Stand-in for the dual list selector: two JLists over DefaultListModels (or subclasses) with the
   transfer buttons of AbstractDualSelector between them. */
package com.ralnoro.swing.visuals.dualselector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DualListSelector extends AbstractDualSelector
{
    private static final long serialVersionUID = 1L;

    protected JList m_sourceList = new JList(new DefaultListModel());
    protected JList m_targetList = new JList(new DefaultListModel());
    private ListDataListener m_dataListener = new ListDataListener()
    {
        public void intervalAdded(ListDataEvent e)
        {
            ensureButtonsEnabled();
        }

        public void intervalRemoved(ListDataEvent e)
        {
            ensureButtonsEnabled();
        }

        public void contentsChanged(ListDataEvent e)
        {
            ensureButtonsEnabled();
        }
    };

    public DualListSelector()
    {
        sourceAdapter = new ListAdapter(m_sourceList);
        targetAdapter = new ListAdapter(m_targetList);
        m_sourceList.getSelectionModel().addListSelectionListener(e ->
            _sideSelectionChanged(false, m_sourceList.isSelectionEmpty()));
        m_targetList.getSelectionModel().addListSelectionListener(e ->
            _sideSelectionChanged(true, m_targetList.isSelectionEmpty()));
        _layoutSelector(m_sourceList, m_targetList);
    }

    /** The source model; it must be a DefaultListModel for transfers. */
    public void setModel(ListModel model)
    {
        m_sourceList.getModel().removeListDataListener(m_dataListener);
        m_sourceList.setModel(model);
        model.addListDataListener(m_dataListener);
        ensureButtonsEnabled();
    }

    public ListModel getModel()
    {
        return m_sourceList.getModel();
    }

    /** The target model; it must be a DefaultListModel for transfers. */
    public void setTargetModel(ListModel model)
    {
        m_targetList.getModel().removeListDataListener(m_dataListener);
        m_targetList.setModel(model);
        model.addListDataListener(m_dataListener);
        ensureButtonsEnabled();
    }

    public ListModel getTargetModel()
    {
        return m_targetList.getModel();
    }

    public void setSourceCellRenderer(ListCellRenderer renderer)
    {
        m_sourceList.setCellRenderer(renderer);
    }

    public void setTargetCellRenderer(ListCellRenderer renderer)
    {
        m_targetList.setCellRenderer(renderer);
    }

    /** One side: a JList whose model is a DefaultListModel. */
    protected static class ListAdapter implements DualSelectorInterface
    {
        private JList m_list;

        public ListAdapter(JList list)
        {
            m_list = list;
        }

        public JComponent getComponent()
        {
            return m_list;
        }

        public List getSelectedItems()
        {
            return new ArrayList(m_list.getSelectedValuesList());
        }

        public int getSelectedCount()
        {
            return m_list.getSelectedIndices().length;
        }

        public void clearSelections()
        {
            m_list.clearSelection();
        }

        public List getAllItems()
        {
            ListModel model = m_list.getModel();
            List items = new ArrayList(model.getSize());
            for (int i = 0; i < model.getSize(); i++)
                items.add(model.getElementAt(i));
            return items;
        }

        public int getItemCount()
        {
            return m_list.getModel().getSize();
        }

        public boolean containsItem(Object item)
        {
            return ((DefaultListModel) m_list.getModel()).contains(item);
        }

        public void addItem(Object item)
        {
            ((DefaultListModel) m_list.getModel()).addElement(item);
        }

        public void removeItem(Object item)
        {
            ((DefaultListModel) m_list.getModel()).removeElement(item);
        }
    }
}
