/* Stand-in for the metadata server's store listener: told which object ids a store added, removed or refreshed. */
package com.ralnoro.metadata.remote;

import java.util.EventListener;
import java.util.List;

public interface MdStoreListener extends EventListener
{
    void MdObjectsAdded(MdEvent e, List items);
    void MdObjectsRemoved(MdEvent e, List items);
    void MdObjectsModified(MdEvent e, List items);
}
