/*
 * Opens a property dialog for the single metadata object selected in a table or a list, and
 * listens to the selection model so it stays enabled only while exactly one row is selected.
 * actionPerformed forwards to an ActionDelegate chosen by the constructor. The table constructor
 * uses the base delegate, which reads the object through the table model and builds the panel by
 * reflection. The list constructor installs an anonymous delegate that reads CMetadata straight
 * from the list model and picks a wrapper by type. Both delegates work on a copy made in a child
 * store and show the dialog through displayPropDialog.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.console.utils.MnemonicModel;
import com.ralnoro.console.utils.WindowUtil;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.common.util.UMGroupWrapper;
import com.ralnoro.plugins.common.util.UMMetadataWrapper;
import com.ralnoro.plugins.common.util.UMPersonWrapper;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A metadata specific properties action. Opens properties dialog for selected metadata object.
 */
public class ChildStorePropertyAction extends AbstractAction implements ListSelectionListener
{
    private static final long                serialVersionUID = 1L;
    protected TableModelInterface            m_tableModel     = null;
    protected JList                          m_list           = null;
    /**
     * Elements the table delegate last took from the table model; only the table path sets this
     * field.
     */
    protected ElementInterface[]             m_selectedObjects =
                                                                 null;

    protected ListSelectionModel             m_lsm            = null;

    /**
     * The dialog opened most recently by either delegate; each action replaces it.
     */
    protected WAPropertyDialog               m_propdlg        =
                                                                 null;
    /**
     * Lowest selected index at the last action, or -1 before any action.
     */
    protected int                            m_minSelectedIndex =
                                                                 -1;
    /**
     * Set by the constructors; the list constructor replaces the base behaviour with an anonymous
     * subclass.
     */
    protected ActionDelegate                 m_delegate;
    private static WAdminResource            bundle           = new WAdminResource(ChildStorePropertyAction.class);

    // if editable properties ...
    private boolean                          _editableProperties = true;

    public ChildStorePropertyAction(TableModelInterface tableModel,
                                    ListSelectionModel selectionModel)
    {
        super("properties");
        m_tableModel = tableModel;
        m_lsm = selectionModel;
        // Registering the listener and then calling enableBasedOnSelection sets the initial
        // enabled state from the current selection, and later changes arrive through valueChanged.
        m_lsm.addListSelectionListener(this);
        enableBasedOnSelection(m_lsm);
        _initialize();
        m_delegate = new ActionDelegate();
    }

    /**
     * This constructor never sets m_tableModel, because its own delegate reads objects from the
     * list model instead; bEditable is applied only by that delegate.
     */
    public ChildStorePropertyAction(JList list, 
                                    boolean bEditable)
    {
        _editableProperties = bEditable;
        m_lsm = list.getSelectionModel();
        m_list = list;
        m_lsm.addListSelectionListener(this);
        enableBasedOnSelection(m_lsm);
        _initialize();
        // NOTE: the delegate for metadata node
        // is different than the one for list view elements
        // this is because the access to the properties differs greatly
        // list: JList-> model -> CMetadata
        // node: TableModel->modelElement->navigation node-> CMetadata
        m_delegate = new ActionDelegate()
        {
            public void actionPerformed(ActionEvent e)
            {
                CMetadata metaobj, metaClone = null;
                MdObjectStore childStore = null;
                // With no rows or several rows selected at action time, the delegate does nothing.
                int minIndx = m_lsm.getMinSelectionIndex();
                int maxIndx = m_lsm.getMaxSelectionIndex();

                // enabled only when single selection
                if (minIndx != -1 && minIndx == maxIndx)
                {
                    m_minSelectedIndex = minIndx;
                    // The list elements must be CMetadata, because any other element type would
                    // fail this cast.
                    metaobj = (CMetadata) m_list.getModel().getElementAt(minIndx);

                    String strTitle;
                    try
                    {
                        MdStore parentStore = metaobj.getObjectStore();  
                        childStore = Workspace.getMdFactory().createObjectStore(parentStore);	

                        // Makes a copy of the selected object in the new child store from the
                        // original's name, type and FQID; the dialog then works on this copy.
                        metaClone = Workspace.getMdFactory().createComplexMetadataObject( 
                            childStore, parentStore,
                            metaobj.getName(), metaobj.getCMetadataType(), metaobj.getFQID(), null);

                        // create the title, if its users/groups, use the displayname or ID            
                        if (metaClone instanceof Identity)
                        {
                            Identity identity = (Identity) metaClone;
                            // The display name is read from the original object; a null or empty
                            // display name falls back to the copy's name.
                            String displayName = ((Identity) metaobj).getDisplayName();
                            if (displayName != null && displayName.length() > 0)
                                strTitle = bundle.formatString("PropertyAction.Title.txt", displayName);
                            else
                                strTitle = bundle.formatString("PropertyAction.Title.txt", metaClone.getName());            
                        }
                        else
                            strTitle = bundle.formatString("PropertyAction.Title.txt", metaClone.getName());
                    }
                    catch (RemoteException e1)
                    {
                        Workspace.handleRemoteException(e1);
                        // On a remote failure no dialog is built.
                        return;
                    }    	                		    	                	                

                    m_propdlg = new WAPropertyDialog(MainConsole.getWorkspace(), strTitle, true);
                    // main properties panel
                    if (metaClone instanceof Person)
                    {
                        // Person is tested before IdentityGroup, and any other type gets the
                        // generic metadata wrapper.
                        UMPersonWrapper.buildPropertyView(m_propdlg, metaClone);
                    }
                    else if (metaClone instanceof IdentityGroup)
                    {
                        UMGroupWrapper.buildPropertyView(m_propdlg, metaClone);
                    }
                    else
                    {
                        UMMetadataWrapper.buildPropertyView(m_propdlg, metaClone);
                    }
                    // Editability comes from the constructor flag; the table delegate never sets
                    // it.
                    m_propdlg.setEditable(_editableProperties);
                    m_propdlg.setUpdateToServer(false);
                    _displayPropDialog(m_propdlg);  
                    m_propdlg.setMetadataObject(null);
                    try
                    {
                        // The child store is disposed only after the dialog has been shown and
                        // detached from the copy.
                        childStore.dispose();
                    }
                    catch (RemoteException e1)
                    {
                        Workspace.handleRemoteException(e1);
                    }
                }            
            }			
        };
    }

    protected void _initialize()
    {
        ImageIcon icon = bundle.getImageIcon("PropertyAction.Icon.image");
        // Stores the bundle key prefix under "Default", and _getValueFromBundle appends a suffix,
        // so "Name" looks up "PropertyAction.Name.txt".
        putValue("Default", "PropertyAction.");
        MnemonicModel.setActionTextAndMnemonic(this, _getValueFromBundle("Name"), null, icon);
    }

    public void actionPerformed(ActionEvent e)
    {
        m_delegate.actionPerformed(e);
    }

    protected void _displayPropDialog(WAPropertyDialog dlg)
    {
        m_delegate.displayPropDialog(dlg);
    }

    protected String _getValueFromBundle(String strValueName)
    {
        return bundle.getRawString(getValue("Default") + strValueName + ".txt");
    }

    /**
     * lsm - a list selection model
     * 
     * set enabled to true if and only if the lsm is in a single selected state otherwise set enabled to false
     */
    protected void enableBasedOnSelection(ListSelectionModel lsm)
    {
        // Disabled when nothing is selected or the min and max indexes differ; selecting only row
        // 3 enables it, while rows 3 and 5 disable it.
        if (lsm.isSelectionEmpty() || (lsm.getMaxSelectionIndex() != lsm.getMinSelectionIndex()))
            setEnabled(false);
        else
            setEnabled(true);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Reads the model from the event source, which for events from the model registered in the
        // constructors is that ListSelectionModel.
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        enableBasedOnSelection(lsm);
    }

    protected class ActionDelegate implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The table model turns the selection into elements, and only exactly one element
            // leads on; it must be a UMMetadataWrapper for the cast below.
            m_selectedObjects = m_tableModel.getSelectedObjects(m_lsm);
            m_minSelectedIndex = m_lsm.getMinSelectionIndex();

            if (m_selectedObjects != null && m_selectedObjects.length == 1)
            {
                String strTitle = bundle.formatString("PropertyAction.Title.txt", m_selectedObjects[0].getName());

                m_propdlg = new WAPropertyDialog(MainConsole.getWorkspace(), strTitle, true);

                UMMetadataWrapper tableobj = (UMMetadataWrapper) m_selectedObjects[0];

                Root metaobj = tableobj.getMetadataObject();

                try
                {
                    MdStore parentStore = metaobj.getObjectStore();  
                    MdObjectStore childStore = Workspace.getMdFactory().createObjectStore(parentStore);	

                    CMetadata metaClone = Workspace.getMdFactory().createComplexMetadataObject( 
                        childStore, parentStore,
                        metaobj.getName(), metaobj.getCMetadataType(), metaobj.getFQID(), null);

                    // Loads the copy with all its depths before the panel is built, replacing
                    // metaClone with the returned object.
                    metaClone = Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(metaClone, null, null, "", 8);

                    Class[] parmTypes =
                    { WAPropertyDialog.class, CMetadata.class };
                    Object[] args =
                    { m_propdlg, metaClone };
                    // Looks up a public buildPropertyView(WAPropertyDialog, CMetadata) on the
                    // wrapper's runtime class and calls it with a null target, so the method must
                    // be static; the wrapper's own class decides which method runs.
                    Method bpv = tableobj.getClass().getMethod("buildPropertyView", parmTypes);
                    bpv.invoke(null, args);

                    _displayPropDialog(m_propdlg);
                    childStore.dispose();
                }
                catch (RemoteException ex)
                {
                    Workspace.handleRemoteException(ex);
                }
                catch (InvocationTargetException ex)
                {
                    // A RemoteException thrown inside buildPropertyView arrives wrapped and is
                    // unwrapped for the workspace handler; other causes are only printed.
                    if (ex.getCause() instanceof RemoteException)
                        Workspace.handleRemoteException((RemoteException) ex.getCause());
                    else
                        ex.printStackTrace();
                }
                catch (Exception ex)
                {
                	// Other failures, including a reflection error, are only printed, and the dialog
                	// is not shown.
                	ex.printStackTrace();
                }                
            }            
        }

        /**
         * Display step shared by both delegates: it sizes the dialog, centres it and then shows
         * it.
         */
        public void displayPropDialog(WAPropertyDialog dlg)
        {
            dlg.pack();
            WindowUtil.center(dlg);
            dlg.setVisible(true);
        }
    }
}
