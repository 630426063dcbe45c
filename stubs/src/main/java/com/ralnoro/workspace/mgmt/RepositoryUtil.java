/* Stand-in for the console's repository utility: finds a Permission object of the metadata server stand-in. */
package com.ralnoro.workspace.mgmt;

import com.ralnoro.metadata.promotion.XMLUtil;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.Permission;

import java.rmi.RemoteException;
import java.util.List;

public class RepositoryUtil
{
    private RepositoryUtil()
    {
    }

    /** The Permission of that name and type (GRANT or DENY) in the repository, as the main store holds it. */
    public static Permission getPermission(MdFactory factory, String reposFQID, String name, String type)
        throws MdException, RemoteException
    {
        String select = "<XMLSelect search=\"Permission[@Name = '" + XMLUtil.cleanStringForXML(name)
            + "' and @Type = '" + XMLUtil.cleanStringForXML(type) + "']\"/>";
        List found = factory.getOMIUtil().getMetadataObjectsSubset(factory.getStore(), reposFQID, "Permission",
            0x80, select);
        return found.isEmpty() ? null : (Permission)found.get(0);
    }
}
