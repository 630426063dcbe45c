/* Stand-in for the console's change event. Event types as the plug-ins read them:
   0 the repository contents are to be reloaded, 3 the console connected, 4 it disconnected. */
package com.ralnoro.console;

import java.util.EventObject;

public class ConsoleChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public static final int REFRESH = 0;
    public static final int CONNECTED = 3;
    public static final int DISCONNECTED = 4;

    private int m_eventType;

    public ConsoleChangeEvent(Object source, int eventType)
    {
        super(source);
        m_eventType = eventType;
    }

    public int getEventType()
    {
        return m_eventType;
    }
}
