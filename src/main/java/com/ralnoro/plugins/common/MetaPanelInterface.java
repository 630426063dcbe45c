/*
 * Lets a panel be given and asked for one metadata Root object.
 */
package com.ralnoro.plugins.common;

import com.ralnoro.metadata.remote.Root;

public interface MetaPanelInterface {
    void setMetadataObject(Root root);

    Root getMetadataObject();
}
