/* Stand-in for the console's data panel: a JPanel that exchanges data with its model
   (doDataExchange(false) fills the widgets, doDataExchange(true) writes them back), validates it,
   can be made read-only and keeps a "data changed" flag that edits in listened-to widgets set. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class WAPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private static final String DATA_CHANGED = "dataChanged";

    protected boolean m_bEditable = true;
    private boolean m_bDataChanged = false;

    public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
    {
        return true;
    }

    public boolean validateData()
    {
        return true;
    }

    public void setEditable(boolean bEditable)
    {
        m_bEditable = bEditable;
    }

    public boolean isEditable()
    {
        return m_bEditable;
    }

    /** Panels listening to this one (listenForDataChangesTo) hear every change, even a repeated one. */
    public void setDataChanged(boolean bChanged)
    {
        boolean bOld = m_bDataChanged;
        m_bDataChanged = bChanged;
        PropertyChangeEvent evt = new PropertyChangeEvent(this, DATA_CHANGED, bOld, bChanged);
        for (PropertyChangeListener listener : getPropertyChangeListeners(DATA_CHANGED))
            listener.propertyChange(evt);
    }

    public boolean hasDataChanged()
    {
        return m_bDataChanged;
    }

    public void listenForDataChangesTo(JTextComponent component)
    {
        component.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                setDataChanged(true);
            }

            public void removeUpdate(DocumentEvent e)
            {
                setDataChanged(true);
            }

            public void changedUpdate(DocumentEvent e)
            {
                setDataChanged(true);
            }
        });
    }

    public void listenForDataChangesTo(JComboBox component)
    {
        component.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    setDataChanged(true);
            }
        });
    }

    public void listenForDataChangesTo(WAPanel panel)
    {
        panel.addPropertyChangeListener(DATA_CHANGED, new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (Boolean.TRUE.equals(evt.getNewValue()))
                    setDataChanged(true);
            }
        });
    }

    public void setHelpTopic(String strHelpTopic)
    {
        // the stand-in console has no help viewer
    }

    public void setHelpProduct(String strHelpProduct)
    {
        // the stand-in console has no help viewer
    }
}
