/* Stand-in for the console's long-operation runner. The in-memory server answers at once, so the
   request runs synchronously on the caller's thread under a wait cursor; callers rely on it being
   finished when execute returns. No progress dialog is needed, so the delay before one has no use. */
package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Cursor;

public class OpRequestUI
{
    private final Component m_owner;

    public OpRequestUI(Component owner, String strMessage, String strTitle)
    {
        m_owner = owner;
    }

    public void setDelayBeforeProgressCancelDialog(int nMillis)
    {
        // no progress dialog: see the class comment
    }

    public void execute(Runnable request)
    {
        Cursor oldCursor = (m_owner != null) ? m_owner.getCursor() : null;
        if (m_owner != null)
            m_owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            request.run();
        }
        finally
        {
            if (m_owner != null)
                m_owner.setCursor(oldCursor);
        }
    }
}
