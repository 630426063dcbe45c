/* Stand-in for the console's property dialog: a WAStandardDialog over a metadata object whose
   WAPropertyTabs sit in a tabbed pane (addTab) or alone (setMainPanel).
   Lifecycle: the first show calls initialize() (subclasses add their tabs there), then onShow()
   fills every tab (doDataExchange(false)) and marks it unchanged.
   OK: every tab validates (before the dialog's onOK runs); then onOK: doDataExchange(true) moves
   the widgets into the objects, every tab's onParentOK runs, then the metadata object's store is
   committed (updatedMetadataAll): always when setUpdateToServer(true) (the default); with false
   only when a tab had changed data, which
   brings the edits of a clone in a child store back into its parent store. A top-level store
   commits to the server, a child store into its parent (the server stand-in's rule).
   Cancel (onCancel): every tab's onParentCancel runs and nothing is committed. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class WAPropertyDialog extends WAStandardDialog
{
    private static final long serialVersionUID = 1L;

    protected CMetadata m_oMetadata;
    protected boolean m_bEditable = true;
    /** Holds the tabs; m_pnlTabs is the same panel (its JTabbedPane is one of its components). */
    protected PropertyPanel m_pnlMain = new PropertyPanel();
    protected JPanel m_pnlTabs = m_pnlMain;
    private boolean m_bUpdateToServer = true;
    private boolean m_bInitialized = false;

    public WAPropertyDialog(Frame owner, boolean bModal)
    {
        super(owner, bModal);
        setCenter(m_pnlMain);
    }

    public WAPropertyDialog(Frame owner, String strTitle, boolean bModal)
    {
        super(owner, strTitle, bModal);
        setCenter(m_pnlMain);
    }

    public WAPropertyDialog(Dialog owner, boolean bModal)
    {
        super(owner, bModal);
        setCenter(m_pnlMain);
    }

    public WAPropertyDialog(Dialog owner, String strTitle, boolean bModal)
    {
        super(owner, strTitle, bModal);
        setCenter(m_pnlMain);
    }

    /** Called once, when the dialog is first shown; subclasses add their tabs here. */
    public void initialize()
    {
    }

    public void setMetadataObject(CMetadata oMetadata)
    {
        m_oMetadata = oMetadata;
    }

    public CMetadata getMetadataObject()
    {
        return m_oMetadata;
    }

    /** Shows the tab alone, without a tabbed pane. */
    public void setMainPanel(WAPropertyTab tab)
    {
        m_pnlMain.setMainTab(tab);
        if (!m_bEditable)
            tab.setEditable(false);
    }

    public void addTab(String strTitle, WAPropertyTab tab)
    {
        m_pnlMain.addTab(strTitle, tab);
        if (!m_bEditable)
            tab.setEditable(false);
    }

    /** A read-only dialog makes its tabs read-only and disables OK. */
    public void setEditable(boolean bEditable)
    {
        m_bEditable = bEditable;
        for (WAPropertyTab tab : m_pnlMain.m_tabs)
            tab.setEditable(bEditable);
        setOKButtonEnabled(bEditable);
    }

    public void setUpdateToServer(boolean bUpdateToServer)
    {
        m_bUpdateToServer = bUpdateToServer;
    }

    @SuppressWarnings("deprecation")
    public void show()
    {
        if (!m_bInitialized && !isVisible())
        {
            m_bInitialized = true;
            initialize();
        }
        super.show();
    }

    protected void onShow()
    {
        doDataExchange(false);
    }

    /** false fills the tabs from their objects, true moves the tabs' data into the objects. */
    protected boolean doDataExchange(boolean bSaveToModel)
    {
        try
        {
            if (!bSaveToModel)
            {
                m_pnlMain.populateStore();
                m_pnlMain.moveDataToView();
                return true;
            }
            return m_pnlMain.moveDataToStore();
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, bSaveToModel ? "Writing" : "Accessing");
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        return false;
    }

    /** Every tab validates when OK is pressed, before the dialog's own onOK (which may already write). */
    boolean validateBeforeOK()
    {
        for (WAPropertyTab tab : m_pnlMain.m_tabs)
        {
            if (!tab.validateData())
            {
                m_pnlMain.select(tab);
                return false;
            }
        }
        return true;
    }

    protected boolean onOK()
    {
        List<WAPropertyTab> tabs = m_pnlMain.m_tabs;
        boolean bChanged = false;
        for (WAPropertyTab tab : tabs)
        {
            bChanged |= tab.hasDataChanged();
        }
        if (!doDataExchange(true))
            return false;
        for (WAPropertyTab tab : tabs)
            tab.onParentOK();
        if (m_oMetadata != null && (m_bUpdateToServer || bChanged))
        {
            try
            {
                m_oMetadata.getObjectStore().updatedMetadataAll();
            }
            catch (Exception e)
            {
                MessageUtil.displayException(e, "Writing");
                return false;
            }
        }
        return true;
    }

    protected boolean onCancel()
    {
        for (WAPropertyTab tab : m_pnlMain.m_tabs)
            tab.onParentCancel();
        return true;
    }

    /** The panel that holds a dialog's tabs. */
    public static class PropertyPanel extends JPanel
    {
        private static final long serialVersionUID = 1L;

        private final List<WAPropertyTab> m_tabs = new ArrayList<WAPropertyTab>();
        private JTabbedPane m_tabbedPane;

        PropertyPanel()
        {
            super(new BorderLayout());
        }

        void setMainTab(WAPropertyTab tab)
        {
            removeAll();
            m_tabs.clear();
            m_tabbedPane = null;
            m_tabs.add(tab);
            add(tab, BorderLayout.CENTER);
            revalidate();
        }

        void addTab(String strTitle, WAPropertyTab tab)
        {
            if (m_tabbedPane == null)
            {
                removeAll();
                m_tabs.clear();
                m_tabbedPane = new JTabbedPane();
                add(m_tabbedPane, BorderLayout.CENTER);
                revalidate();
            }
            m_tabs.add(tab);
            m_tabbedPane.addTab(strTitle, tab);
        }

        void select(WAPropertyTab tab)
        {
            if (m_tabbedPane != null)
                m_tabbedPane.setSelectedComponent(tab);
        }

        /** The tabs edit objects that their caller has already read into the dialog's store. */
        public void populateStore() throws MdException, RemoteException
        {
        }

        /** Fills every tab and marks it unchanged. */
        public void moveDataToView() throws MdException, RemoteException
        {
            for (WAPropertyTab tab : m_tabs)
            {
                tab.doDataExchange(false);
                tab.setDataChanged(false);
            }
        }

        /** Moves every tab's data into its objects; false (and that tab selected) when a tab with changed data
            refuses (a tab that shows only, and so never changes, may answer false). */
        public boolean moveDataToStore() throws MdException, RemoteException
        {
            for (WAPropertyTab tab : m_tabs)
            {
                // A tab without changes may answer false (the inheritance tabs always do); only a
                // tab that had changes to save keeps the dialog open.
                boolean bChanged = tab.hasDataChanged();
                if (!tab.doDataExchange(true) && bChanged)
                {
                    select(tab);
                    return false;
                }
            }
            return true;
        }
    }
}
