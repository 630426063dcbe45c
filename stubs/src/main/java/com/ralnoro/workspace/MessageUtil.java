/* Stand-in for the console's message helper: shows messages and questions in a JOptionPane over the
   active window. Message and option types are JOptionPane's; questions return JOptionPane's answer. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.rmi.RemoteException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class MessageUtil
{
    public static int displayMessage(String strMsg)
    {
        return displayMessage(strMsg, null, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
    }

    public static int displayMessage(String strMsg, int nMessageType)
    {
        return displayMessage(strMsg, null, nMessageType, JOptionPane.DEFAULT_OPTION);
    }

    public static int displayMessage(String strMsg, String strTitle, int nMessageType)
    {
        return displayMessage(strMsg, strTitle, nMessageType, JOptionPane.DEFAULT_OPTION);
    }

    public static int displayMessage(String strMsg, int nMessageType, int nOptionType)
    {
        return displayMessage(strMsg, null, nMessageType, nOptionType);
    }

    /** With DEFAULT_OPTION (-1) a message is shown and OK_OPTION returned; otherwise the answer to the question. */
    public static int displayMessage(final String strMsg, final String strTitle, final int nMessageType,
        final int nOptionType)
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            final int[] answer = { JOptionPane.CLOSED_OPTION };
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        answer[0] = displayMessage(strMsg, strTitle, nMessageType, nOptionType);
                    }
                });
            }
            catch (Exception e)
            {
                Workspace.getDefaultLogger().error(strMsg, e);
            }
            return answer[0];
        }
        Component parent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (parent == null)
            parent = Workspace.getWorkspace();
        String title = (strTitle != null) ? strTitle : UIManager.getString("OptionPane.messageDialogTitle");
        if (nOptionType == JOptionPane.DEFAULT_OPTION)
        {
            JOptionPane.showMessageDialog(parent, strMsg, title, nMessageType);
            return JOptionPane.OK_OPTION;
        }
        return JOptionPane.showConfirmDialog(parent, strMsg, title, nOptionType, nMessageType);
    }

    /** Shows the exception's text as an error; strContext (an operation or a heading) is the title. */
    public static void displayMetadataExceptionMessage(MdException e, String strContext)
    {
        String strMsg = (e.getMessage() != null) ? e.getMessage() : e.toString();
        String strTitle = (strContext != null && strContext.length() > 0) ? strContext : null;
        displayMessage(strMsg, strTitle, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
    }

    /** For the stand-ins: reports any exception of a server call the way the project's code does. */
    public static void displayException(Exception e, String strContext)
    {
        if (e instanceof RemoteException)
            Workspace.handleRemoteException((RemoteException) e);
        else if (e instanceof MdException)
            displayMetadataExceptionMessage((MdException) e, strContext);
        else
        {
            Workspace.getDefaultLogger().error(strContext, e);
            displayMessage(e.toString(), JOptionPane.ERROR_MESSAGE);
        }
    }
}
