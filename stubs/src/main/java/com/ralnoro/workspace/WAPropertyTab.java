/* Stand-in for the console's property tab: a WAPanel shown in a WAPropertyDialog, which calls
   doDataExchange(false) to fill it, validateData and doDataExchange(true) on OK, then onParentOK;
   onParentCancel on Cancel. Subclasses build themselves with initialize() and layoutWidgets(). */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

public class WAPropertyTab extends WAPanel
{
    private static final long serialVersionUID = 1L;

    public WAPropertyTab()
    {
        super();
    }

    protected void initialize()
    {
    }

    /** Reloads the widgets from the model. */
    public void refresh() throws MdException, RemoteException
    {
        doDataExchange(false);
    }

    public void onParentOK()
    {
    }

    public void onParentCancel()
    {
    }
}
