/*
 * Checks the text of the Inheritance tab: each type of an object, followed by its containment
 * rules on six-space-indented TAG:value lines and a blank line, with a note before the types whose
 * rules are ignored. shownRules opens the property sheet the way the console does and reads the
 * tab's text area. rules builds new tabs through getPropertyTabs and fills one with
 * doDataExchange(false), so it shows what the plug-in currently holds. The second test deletes
 * rules on the server and fires console changes to find which events make the plug-in read the
 * rules again.
 */
package com.ralnoro.console.plugins.inheritance;

import static com.ralnoro.ConsoleTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.inheritance.visuals.MdRsrcSecurityInheritanceTab;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.workspace.Workspace;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.Test;

/** The Inheritance tab of an object's property sheet: the containment rules of its types. */
public class InheritancePluginTest
{
    /**
     * A folder's text: Tree with its three rules, then the note, then Root, whose rules are listed
     * below the note.
     */
    private static final String TREE_RULES = "Tree\n      IGNORE_SUPERCLASS:\n      ASSOCIATION:ParentTree\n"
        + "      ASSOCIATION:SoftwareComponents\n\n(The rules of the types listed below are ignored.)\n"
        + "Root\n      ASSOCIATION:Trees\n\n";

    @Test
    public void tabListsTheRulesOfAReportAndOfAFolder() throws Exception
    {
        MainConsole console = start();
        // Transformation has no rules of its own. Root follows it directly, with no note line.
        assertEquals("Transformation\n\nRoot\n      ASSOCIATION:Trees\n\n",
            shownRules(console, node("Folders", "Shared Data", "Sales", "Reports", "Quarterly Sales"), "Quarterly Sales"));
        assertEquals(TREE_RULES, shownRules(console, node("Folders", "Shared Data", "Sales"), "Sales"));
    }

    /** The rules are cached: only console events 0 and 4 (this plug-in) and 3 (the tree plug-in) read them again. */
    @Test
    public void rulesAreReadAgainOnConsoleEvents() throws Exception
    {
        MainConsole console = start();
        NodeInterface sales = node("Folders", "Shared Data", "Sales");
        Workspace.getMdFactory().deleteMetadataObject(object("SecurityTypeContainmentRule", "Tree in component"));
        // After event 1 the deleted rule still shows in the text, so the cached rules were kept.
        console.fireConsoleChange(1);
        assertEquals(TREE_RULES, rules(console, sales));
        console.fireConsoleChange(0);
        // After event 0 the SoftwareComponents rule is gone. Only the start of the text is
        // compared.
        assertTrue(rules(console, sales).startsWith("Tree\n      IGNORE_SUPERCLASS:\n      ASSOCIATION:ParentTree\n\n("));

        Workspace.getMdFactory().deleteMetadataObject(object("SecurityTypeContainmentRule", "Tree only"));
        console.fireConsoleChange(3);
        // After event 3 both the IGNORE_SUPERCLASS line and the note are gone, so Root is listed
        // without the note above it.
        assertEquals("Tree\n      ASSOCIATION:ParentTree\n\nRoot\n      ASSOCIATION:Trees\n\n", rules(console, sales));

        Workspace.getMdFactory().deleteMetadataObject(object("SecurityTypeContainmentRule", "Tree in parent"));
        console.fireConsoleChange(4);
        // After event 4 Tree is still listed, but with no rules under it.
        assertEquals("Tree\n\nRoot\n      ASSOCIATION:Trees\n\n", rules(console, sales));
    }

    /** The rules the tab shows in the node's property sheet, opened as the console's Properties does. */
    private static String shownRules(MainConsole console, NodeInterface node, String name) throws Exception
    {
        // later is used because the sheet is modal. dialog then waits for it by title.
        later(() -> console.showProperties(node));
        JDialog dlg = dialog(name + " Properties");
        // Reads the first text area inside the first inheritance tab of the sheet.
        String text = onEdt(() -> find(find(dlg, MdRsrcSecurityInheritanceTab.class, 0), JTextArea.class, 0).getText());
        // Cancel closes the sheet without saving, before the next call opens another one.
        click(dlg, "Cancel");
        return text;
    }

    /** The rules a new tab of the node's property sheet reads when it is filled. */
    private static String rules(MainConsole console, NodeInterface node) throws Exception
    {
        return onEdt(() -> {
            // Asks for a new list of tabs on every call and fills the first
            // MdRsrcSecurityInheritanceTab before its text area is read. Returns null when the
            // list has no such tab.
            for (Object tab : console.getPropertyTabs(node))
                if (tab instanceof MdRsrcSecurityInheritanceTab)
                {
                    ((MdRsrcSecurityInheritanceTab) tab).doDataExchange(false);
                    return find((MdRsrcSecurityInheritanceTab) tab, JTextArea.class, 0).getText();
                }
            return null;
        });
    }
}
