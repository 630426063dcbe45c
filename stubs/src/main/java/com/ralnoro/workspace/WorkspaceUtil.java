/* Stand-in for the console's window helper: finds the frame that owns a component. */
package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class WorkspaceUtil
{
    /** The frame the component's window belongs to; the workspace frame when there is none. */
    public static Frame getParentFrame(Component component)
    {
        Window window = (component instanceof Window) ? (Window) component
            : SwingUtilities.getWindowAncestor(component);
        while (window != null && !(window instanceof Frame))
            window = window.getOwner();
        return (window != null) ? (Frame) window : Workspace.getWorkspace();
    }
}
