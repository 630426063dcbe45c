/* Stand-in for the console's table popup callback: a WsTable reports a popup request on its rows or its viewport. */
package com.ralnoro.workspace;

import java.awt.event.MouseEvent;

public interface WsPopupMenuRequestListener
{
    /** e's source is the table or its viewport; x and y are in that component's coordinates. */
    void popupMenuRequested(MouseEvent e);
}
