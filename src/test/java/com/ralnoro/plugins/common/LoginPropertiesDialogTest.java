/*
 * Opens LoginPropertiesDialog directly on one login, first in browse mode and then in edit mode,
 * and checks what edit mode stores. Both login and open build their own object store, so the final
 * read in the test is separate from the object the dialog edited. press comes from
 * LoginAccountsTest and answers OK in the background while message reads the refusal.
 */
package com.ralnoro.plugins.common;

import static com.ralnoro.ConsoleTestSupport.*;
import static com.ralnoro.plugins.common.LoginAccountsTest.press;
import static org.junit.Assert.*;

import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.plugins.common.visuals.LoginPropertiesDialog;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.Workspace;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** LoginPropertiesDialog on a login, as a caller opens it: browse shows it read-only, edit stores it. */
public class LoginPropertiesDialogTest
{
    @Test
    public void browseShowsTheLoginAndEditStoresIt() throws Exception
    {
        connect();
        JDialog dlg = open(LoginPropertiesDialog.MODE_BROWSE);
        // Field 1 shows the user ID, and browse mode must leave it read-only.
        assertEquals("alice", onEdt(() -> find(dlg, JTextComponent.class, 1).getText()));
        assertEquals("DefaultAuth", onEdt(() -> String.valueOf(find(dlg, JComboBox.class, 0).getSelectedItem())));
        assertFalse(onEdt(() -> find(dlg, JTextComponent.class, 1).isEditable()));
        click(dlg, "Cancel");

        JDialog edit = open(LoginPropertiesDialog.MODE_EDIT);
        // demo is refused as already present; the dialog stays open, so aarcher is then typed into
        // the same dialog.
        type(edit, 1, "demo");
        press(edit, "OK", null);
        assertTrue(message("OK").contains("already"));
        type(edit, 1, "aarcher");
        // Fields 2 and 3 are the password and confirmation, typed alike so OK stores them.
        type(edit, 2, "Pass1234");
        type(edit, 3, "Pass1234");
        click(edit, "OK");

        Login stored = login();
        assertEquals("aarcher", stored.getUserID());
        assertEquals("Pass1234", SasPasswordString.decode(stored.getPassword()));
        assertEquals("DefaultAuth", stored.getDomain().getName());
    }

    /**
     * Loads the login named alice login by its fixed FQID into a new object store on each call.
     */
    static Login login() throws Exception
    {
        MdObjectStore store = Workspace.getMdFactory().createObjectStore();
        return (Login) Workspace.getMdFactory().createComplexMetadataObject(store, "alice login", "Login",
            "A5000001.AL000003");
    }

    static JDialog open(int mode) throws Exception
    {
        Login login = login();
        LoginPropertiesDialog dlg = onEdt(() -> new LoginPropertiesDialog(Workspace.getWorkspace(), mode, login));
        // Set on the test thread before later shows the modal dialog, which would otherwise hold
        // the thread that shows it.
        dlg.setIdentity(login.getAssociatedIdentity());
        later(() -> dlg.setVisible(true));
        // Waits until the dialog is on screen, so the caller can find its fields at once.
        waitFor(() -> dlg.isShowing());
        return dlg;
    }
}
