/* Stand-in for the metadata server's object listener: told when an object is modified. */
package com.ralnoro.metadata.remote;

import java.util.EventListener;

public interface MdObjectListener extends EventListener
{
    void MdObjectModified(MdEvent e);
}
