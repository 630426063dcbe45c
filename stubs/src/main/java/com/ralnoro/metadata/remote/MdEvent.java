/* Stand-in for the metadata server's event: what a store, factory or object listener receives. */
package com.ralnoro.metadata.remote;

import java.util.EventObject;

public class MdEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public MdEvent(Object source)
    {
        super(source);
    }
}
