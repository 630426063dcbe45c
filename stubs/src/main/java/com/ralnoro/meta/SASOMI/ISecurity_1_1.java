/* Stand-in for the metadata server's ISecurity_1_1 interface: identity information, role capabilities and
   internal (server-held) accounts with the site password policy. */
package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.DateTimeHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;

public interface ISecurity_1_1 extends ISecurity
{
    /** GetIdentityInfo ("" or "Type:Name"): rows IdentityName, IdentityType, IdentityId, UserClass;
        SASPW_Alias: row SASPW_Alias, alias. */
    void GetInfo(String infoType, String options, String[][] parms, VariableArray2dOfStringHolder info)
        throws GenericError;

    /** Per action of the application: action name, "Execute", Y/N, authorization bits, application FQID,
        action FQID; option EXPLICITROLEACTIONS counts only the role's own grants. */
    void GetApplicationActionsAuthorizations(String identity, String application, String[][] options,
        VariableArray2dOfStringHolder authorizations) throws GenericError;

    void GetInternalLoginSitePolicies(IntHolder minPasswordLength, BooleanHolder digitRequired,
        BooleanHolder mixedCaseRequired, IntHolder historyListSize, IntHolder changeDelayInMins,
        IntHolder expirationDays, IntHolder failuresForLockout, IntHolder lockoutInMins,
        IntHolder daysToSuspension) throws GenericError;

    void GetInternalLoginUserInfo(String name, BooleanHolder hasInternalLogin, BooleanHolder disabled,
        BooleanHolder bypassStrength, BooleanHolder bypassHistory, BooleanHolder useStdExpirationDays,
        IntHolder expirationDays, BooleanHolder bypassLockout, BooleanHolder bypassInactivitySuspension,
        BooleanHolder accountExpires, DateTimeHolder accountExpirationDate, DateTimeHolder lastPasswordChange,
        DateTimeHolder lastLogin, IntHolder failuresSinceLogin, DateTimeHolder lastLockout,
        BooleanHolder lockedOut, BooleanHolder passwordExpired, BooleanHolder suspended,
        BooleanHolder accountExpired) throws GenericError;

    void SetInternalPassword(String name, String password) throws GenericError;

    void SetInternalLoginUserOptions(String name, boolean disabled, boolean bypassStrength,
        boolean bypassHistory, boolean useStdExpirationDays, int expirationDays, boolean bypassLockout,
        boolean bypassInactivitySuspension, boolean accountExpires, long accountExpirationDate)
        throws GenericError;

    void DeleteInternalLogin(String name) throws GenericError;
}
