/* Stand-in for the console's server management helper: editable copies of metadata objects. */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;

public class Server
{
    /** A copy of the object, with its associations, in a new object store of its own; null on failure. */
    public static Root createNewEditableObject(Root object)
    {
        try
        {
            MdFactory factory = Workspace.getMdFactory();
            MdObjectStore store = factory.createObjectStore();
            Root copy = (Root) factory.createComplexMetadataObject(store, object.getName(),
                object.getCMetadataType(), object.getFQID());
            return (Root) factory.getOMIUtil().getMetadataAllDepths(copy, null, null, "", 8);
        }
        catch (Exception e)
        {
            MessageUtil.displayException(e, "Accessing");
            return null;
        }
    }
}
