/* Stand-in for the console's main class. For now only the workspace access the plug-ins call;
   the main window and main() come later. */
package com.ralnoro.console.visuals;

import com.ralnoro.workspace.Workspace;

public class MainConsole
{
    /** The single workspace (the console's frame). */
    public static Workspace getWorkspace()
    {
        return Workspace.getWorkspace();
    }
}
