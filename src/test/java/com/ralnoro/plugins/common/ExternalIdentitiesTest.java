/*
 * Adds, edits and removes external identities of a user through the dialogs, and gives a new group
 * one, then reads them back from the server. press and fresh come from LoginAccountsTest. fill
 * types the context, identifier and import type into the first three fields. row selects a table
 * row by the identifier in column 1. ids renders each entry as context/identifier/importType, in
 * the order the server returns them.
 */
package com.ralnoro.plugins.common;

import static com.ralnoro.ConsoleTestSupport.*;
import static com.ralnoro.plugins.common.LoginAccountsTest.fresh;
import static com.ralnoro.plugins.common.LoginAccountsTest.press;
import static org.junit.Assert.*;

import com.ralnoro.metadata.remote.ExternalIdentity;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.plugins.common.visuals.ExternalIdentitiesJTable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.Test;

/** External identities, from the External Identities button of a user's or group's general tab. */
public class ExternalIdentitiesTest
{
    @Test
    public void externalIdentitiesAreAddedEditedAndRemoved() throws Exception
    {
        start();
        // The edit action is opened directly on the existing Person, not through the User Manager
        // view.
        IdentityEditAction edit = new IdentityEditAction((Identity) object("Person", "alice"));
        later(() -> edit.actionPerformed(null));
        JDialog dlg = dialog("Alice Archer Properties");
        JDialog ext = press(dlg, "External Identities...", "External Identities");
        // The import type is shown as it is, not masked like a password.
        assertEquals("LDAP", onEdt(() -> {
            ExternalIdentitiesJTable t = find(ext, ExternalIdentitiesJTable.class, 0);
            return ((JLabel) t.prepareRenderer(t.getCellRenderer(0, 2), 0, 2)).getText();
        }));

        JDialog nd = press(ext, "Add...", "New External Identity");
        // These values differ only in case from the existing LDAP entry E1001, and they are
        // refused with an "already exists" message, so the duplicate check ignores case.
        fill(nd, "hr", "e1001", "Manual");
        press(nd, "OK", null);
        assertTrue(message("OK").contains("already exists"));
        // The same dialog stays open after the refusal and is filled in again.
        fill(nd, "HR", "E2002", "Manual");
        click(nd, "OK");

        row(ext, "E1001");
        JDialog ed = press(ext, "Edit...", "External Identity Properties");
        // Field 0 is the context, so the edited entry becomes Payroll/E1001.
        type(ed, 0, "Payroll");
        click(ed, "OK");
        row(ext, "E2002");
        press(ext, "Remove", null);
        message("Yes");
        click(ext, "OK");
        click(dlg, "OK");

        // Only the edited entry remains: the entry added as E2002 was removed before the dialogs
        // were confirmed.
        assertEquals("[Payroll/E1001/LDAP]", ids(fresh("Person", "alice")));
    }

    @Test
    public void aNewGroupGetsAnExternalIdentity() throws Exception
    {
        start();
        List actions = onEdt(() -> node("User Manager").getToolBarActions());
        later(() -> ((Action) actions.get(1)).actionPerformed(null));
        JDialog dlg = dialog("New Group Properties");
        type(dlg, 0, "Auditors");
        JDialog ext = press(dlg, "External Identities...", "External Identities");
        JDialog nd = press(ext, "Add...", "New External Identity");
        // An empty import type is stored as empty, so it shows as a trailing slash in ids.
        fill(nd, "HR", "G-7", "");
        click(nd, "OK");
        click(ext, "OK");
        click(dlg, "OK");
        // The check is polled until the group read back from the server carries the entry.
        waitFor(() -> ids(fresh("IdentityGroup", "Auditors")).equals("[HR/G-7/]"));
    }

    static void fill(JDialog d, String context, String identifier, String importType) throws Exception
    {
        type(d, 0, context);
        type(d, 1, identifier);
        type(d, 2, importType);
    }

    static void row(JDialog ext, String identifier) throws Exception
    {
        onEdt(() -> {
            ExternalIdentitiesJTable t = find(ext, ExternalIdentitiesJTable.class, 0);
            // If several rows hold the identifier, the last one stays selected.
            for (int i = 0; i < t.getRowCount(); i++)
                if (identifier.equals(t.getValueAt(i, 1)))
                    t.setRowSelectionInterval(i, i);
        });
    }

    static String ids(Identity identity) throws Exception
    {
        List<String> ids = new ArrayList<String>();
        for (Object o : identity.getExternalIdentities(false))
        {
            ExternalIdentity e = (ExternalIdentity) o;
            ids.add(e.getContext() + "/" + e.getIdentifier() + "/" + e.getImportType());
        }
        return ids.toString();
    }
}
