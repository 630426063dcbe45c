/* Stand-in for the metadata server's ISecurityAdmin interface: reads and changes the authorizations on one
   object inside a transaction context (changes take effect when the context ends with 1; 2 discards them).
   Resource "" stands for an object not yet created; ending the context names its URI. Flag 4 on an access
   control template works on its permission pattern; GetIdentitiesOnObj flag 32 reports roles as "Role",
   512 fills the user class column. */
package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfAnyHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurityAdminPackage.SECAD_INVALID_TC_HANDLE;

import org.omg.CORBA.StringHolder;

public interface ISecurityAdmin extends org.omg.CORBA.Object
{
    void BeginTransactionContext(String resource, int flags, StringHolder context) throws GenericError;

    void EndTransactionContext(String context, String resource, int flags)
        throws GenericError, SECAD_INVALID_TC_HANDLE;

    /** Rows: type, name, display name, origin (D explicit, A from an ACT, I inherited), user classes. */
    void GetIdentitiesOnObj(String context, String resource, int flags, VariableArray2dOfStringHolder identities)
        throws GenericError, SECAD_INVALID_TC_HANDLE;

    /** Rows: type, name, authorization bits (long), permission, condition. Bits: 0x1 explicit deny, 0x2
        explicit grant, 0x4 ACT deny, 0x8 ACT grant, 0x10 inherited deny, 0x20 inherited grant. */
    void GetAuthorizationsOnObj(String context, String resource, int flags, String[][] identities,
        String permissions, VariableArray2dOfAnyHolder authorizations) throws GenericError, SECAD_INVALID_TC_HANDLE;

    /** Rows: identity type, identity name, G / D / R (remove; "" permission removes the identity), permission,
        condition. */
    void SetAuthorizationsOnObj(String context, String resource, int flags, String[][] authorizations)
        throws GenericError, SECAD_INVALID_TC_HANDLE;

    /** Rows: ACT FQID, name, description. */
    void GetACTsOnObj(String context, String resource, int flags, VariableArray2dOfStringHolder acts)
        throws GenericError, SECAD_INVALID_TC_HANDLE;

    void ApplyACTToObj(String context, String resource, int flags, String act)
        throws GenericError, SECAD_INVALID_TC_HANDLE;

    void RemoveACTFromObj(String context, String resource, int flags, String act)
        throws GenericError, SECAD_INVALID_TC_HANDLE;
}
