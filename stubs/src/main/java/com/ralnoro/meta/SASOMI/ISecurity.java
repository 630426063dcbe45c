/* Stand-in for the metadata server's ISecurity interface: who is connected and what an identity may do.
   Credentials: "" for the connected user, or "OMSOBJ:Type/FQID"; resources: "OMSOBJ:Type/FQID". */
package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidCredHandle;
import com.ralnoro.meta.SASOMI.ISecurityPackage.InvalidResourceSpec;
import com.ralnoro.meta.SASOMI.ISecurityPackage.NotTrustedUser;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

public interface ISecurity extends org.omg.CORBA.Object
{
    /** "" gives "OMSOBJ:Person/FQID" of the connected user; "LOGINID:userid" the owner of that login, or
        "UNKNOWN:userid". */
    void GetIdentity(String credential, StringHolder identity) throws GenericError;

    void IsAuthorized(String credential, String resource, String permission, StringHolder condition,
        BooleanHolder authorized) throws NotTrustedUser, InvalidCredHandle, InvalidResourceSpec, GenericError;

    /** Types: getInheritedPermissions (rows permission, GRANT/DENY/""), getInheritedIdentities (rows type, FQID),
        getCountNoSecurity (row FQID, count of the association named by permissions), areLoginsProtected. */
    void GetAuthorizations(String type, String credential, String resource, String permissions,
        VariableArray2dOfStringHolder result) throws NotTrustedUser, InvalidCredHandle, InvalidResourceSpec,
        GenericError;
}
