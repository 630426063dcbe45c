/* Stand-in for the console's host interface that plug-ins receive: connection state, the default
   repository and console change listeners. MainConsole implements it. */
package com.ralnoro.console;

import com.ralnoro.metadata.remote.CMetadata;

public interface ConsoleInterface
{
    /** True while the workspace holds a metadata factory (a server connection). */
    boolean isConnected();

    /** The repository the console works in, or null when not connected. */
    CMetadata getDefaultRepository();

    void addConsoleListener(ConsoleChangeListener listener);

    void removeConsoleListener(ConsoleChangeListener listener);
}
