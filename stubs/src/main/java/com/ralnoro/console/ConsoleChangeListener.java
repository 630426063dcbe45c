/* Stand-in for the console's change listener: told of console events (see ConsoleChangeEvent). */
package com.ralnoro.console;

import java.util.EventListener;

public interface ConsoleChangeListener extends EventListener
{
    void consoleChange(ConsoleChangeEvent event);
}
