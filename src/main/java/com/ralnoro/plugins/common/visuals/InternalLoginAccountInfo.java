/*
 * Holds one identity's internal login settings as plain mutable fields. They are filled either by
 * the constructors or by getInternalLoginInfo, which reads them from a security service. The
 * account expiration date is stored as Java epoch milliseconds, and getCorbaAccountExpirationDate
 * converts it back to CORBA form. Both constructors and getInternalLoginInfo start the new
 * password as an empty string; only its setter changes it.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.iom.SASIOMDefs.DateTimeHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.net.util.DateConverter;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;

/**
 * This class holds all the internal login related info for one
 * user or group.
 */
public class InternalLoginAccountInfo {

    /**
     * The name of this identity is the key for the remote lookup in getInternalLoginInfo.
     */
    private Identity m_identity;
    private boolean m_hasInternalLogin;
    private boolean m_isDisabled;
    private boolean m_bypassStrength;
    private boolean m_useStdExpirationDays;
    /**
     * Custom expiration day count, stored beside m_useStdExpirationDays; nothing in this class
     * ties the two together.
     */
    private int m_expirationDays;
    private boolean m_bypassHistory;
    private boolean m_bypassLockout;
    private boolean m_doesAccountExpire;
    /**
     * Epoch milliseconds, not the CORBA date form; the one-argument constructor sets it to 0.
     */
    private long m_accountExpirationDate;
    private boolean m_isLockedOut;
    private String m_newPassword;

    /**
     * Defaults: no internal login, not disabled, no bypass flags, standard expiration days on with
     * a count of 0, account never expires, expiration date 0, not locked out, and an empty
     * password.
     */
    public InternalLoginAccountInfo(Identity identity) {
        this(identity, false, false, false, true, 0, false, false, 0L, false, false, "");
    }

    /**
     * Parameter order differs from field order: bypassLockout and doesAccountExpire come before
     * the date, and bypassHistory after it. Callers must follow this signature rather than the
     * field list.
     */
    public InternalLoginAccountInfo(Identity identity, boolean hasInternalLogin, boolean isDisabled, boolean bypassStrength,
            boolean useStdExpirationDays, int expirationDays, boolean bypassLockout, boolean doesAccountExpire,
            long accountExpirationDate, boolean bypassHistory, boolean isLockedOut, String newPassword) {
        m_identity = identity;
        m_hasInternalLogin = hasInternalLogin;
        m_isDisabled = isDisabled;
        m_bypassStrength = bypassStrength;
        m_useStdExpirationDays = useStdExpirationDays;
        m_expirationDays = expirationDays;
        m_bypassLockout = bypassLockout;
        m_doesAccountExpire = doesAccountExpire;
        m_accountExpirationDate = accountExpirationDate;
        m_bypassHistory = bypassHistory;
        m_isLockedOut = isLockedOut;
        m_newPassword = newPassword;
    }

    /**
     * Allocates a holder for every out parameter of GetInternalLoginUserInfo and calls it with the
     * identity's name. Only the settings this class stores are kept; last login, failure count,
     * inactivity bypass, last password change, last lockout and the expired or suspended flags are
     * read and then dropped.
     */
    public static InternalLoginAccountInfo getInternalLoginInfo(ISecurity_1_1 isecurity, Identity identity)
            throws GenericError, RemoteException {

        BooleanHolder hasInternalLogin = new BooleanHolder();
        BooleanHolder isDisabled = new BooleanHolder();
        BooleanHolder bypassStrength = new BooleanHolder();
        BooleanHolder bypassHistory = new BooleanHolder();
        BooleanHolder useStdExpirationDays = new BooleanHolder();
        IntHolder expirationDays = new IntHolder();
        BooleanHolder bypassLockout = new BooleanHolder();
        BooleanHolder bypassInactivitySuspension = new BooleanHolder();
        BooleanHolder doesAccountExpire = new BooleanHolder();
        DateTimeHolder accountExpirationDate = new DateTimeHolder();
        DateTimeHolder lastPasswordChange = new DateTimeHolder();
        DateTimeHolder lastLogin = new DateTimeHolder();
        IntHolder numFailuresSinceLogin = new IntHolder();
        DateTimeHolder lastLockout = new DateTimeHolder();
        BooleanHolder isLockedOut = new BooleanHolder();
        BooleanHolder isExpired = new BooleanHolder();
        BooleanHolder isSuspended = new BooleanHolder();
        BooleanHolder isAccountExpired = new BooleanHolder();

        isecurity
                .GetInternalLoginUserInfo(identity.getName(), hasInternalLogin, isDisabled, bypassStrength, bypassHistory,
                        useStdExpirationDays, expirationDays, bypassLockout, bypassInactivitySuspension, doesAccountExpire,
                        accountExpirationDate, lastPasswordChange, lastLogin, numFailuresSinceLogin, lastLockout, isLockedOut,
                        isExpired, isSuspended, isAccountExpired);

        // The CORBA date goes through DateConverter.corbaToJavaGMT and then through a
        // GregorianCalendar; getTimeInMillis gives the same instant as date.getTime().
        Date date = DateConverter.corbaToJavaGMT(accountExpirationDate.value);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);

        // GetInternalLoginUserInfo has no password output, so the new password starts empty.
        InternalLoginAccountInfo ii = new InternalLoginAccountInfo(identity, hasInternalLogin.value, isDisabled.value, bypassStrength.value, 
                useStdExpirationDays.value, expirationDays.value, bypassLockout.value, doesAccountExpire.value, cal.getTimeInMillis(), bypassHistory.value, isLockedOut.value, "");
        return ii;
    }

    /**
     * @return Returns the accountExpirationDate in java date milliseconds.
     * The corba Date is in GMT.
     */
    public long getAccountExpirationDate() {
        return m_accountExpirationDate;
    }

    /**
     * @return Returns the accountExpirationDate in corba form.
     */
    public long getCorbaAccountExpirationDate() {
        // Wraps the stored milliseconds in a calendar for DateConverter.javaToCorba, mirroring the
        // conversion in getInternalLoginInfo.
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(m_accountExpirationDate);
        return DateConverter.javaToCorba(cal);
    }

    /**
     * @param expirationDate The accountExpirationDate in java date milliseconds to set.
     */
    public void setAccountExpirationDate(long expirationDate) {
        m_accountExpirationDate = expirationDate;
    }

    /**
     * @return Returns the bypassLockout.
     */
    public boolean isBypassLockout() {
        return m_bypassLockout;
    }

    /**
     * @param lockout The bypassLockout to set.
     */
    public void setBypassLockout(boolean lockout) {
        m_bypassLockout = lockout;
    }

    /**
     * @return Returns the bypassStrength.
     */
    public boolean isBypassStrength() {
        return m_bypassStrength;
    }

    /**
     * @param strength The bypassStrength to set.
     */
    public void setBypassStrength(boolean strength) {
        m_bypassStrength = strength;
    }

    /**
     * @return Returns the doesAccountExpire.
     */
    public boolean doesAccountExpire() {
        return m_doesAccountExpire;
    }

    /**
     * @param accountExpire The doesAccountExpire to set.
     */
    public void setDoesAccountExpire(boolean accountExpire) {
        m_doesAccountExpire = accountExpire;
    }

    /**
     * @return Returns the expirationDays.
     */
    public int getExpirationDays() {
        return m_expirationDays;
    }

    /**
     * @param days The expirationDays to set.
     */
    public void setExpirationDays(int days) {
        m_expirationDays = days;
    }

    /**
     * @return Returns the hasInternalLogin.
     */
    public boolean hasInternalLogin() {
        return m_hasInternalLogin;
    }

    /**
     * @param internalLogin The hasInternalLogin to set.
     */
    public void hasInternalLogin(boolean internalLogin) {
        // This setter shares the getter's name and differs only by its boolean parameter.
        m_hasInternalLogin = internalLogin;
    }

    /**
     * @return Returns the isDisabled.
     */
    public boolean isDisabled() {
        return m_isDisabled;
    }

    /**
     * @param disabled The isDisabled to set.
     */
    public void setIsDisabled(boolean disabled) {
        m_isDisabled = disabled;
    }

    /**
     * @return Returns the useStdExpirationDays.
     */
    public boolean isUseStdExpirationDays() {
        return m_useStdExpirationDays;
    }

    /**
     * @param stdExpirationDays The useStdExpirationDays to set.
     */
    public void setUseStdExpirationDays(boolean stdExpirationDays) {
        m_useStdExpirationDays = stdExpirationDays;
    }
    
    public String getNewPassword() {
        return m_newPassword;
    }

    /**
     * The parameter shadows the field, so the this qualifier is required.
     */
    public void setNewPassword(String m_newPassword) {
        this.m_newPassword = m_newPassword;
    }

    /**
     * @return Returns the identity.
     */
    public Identity getIdentity() {
        return m_identity;
    }

    /**
     * @param m_identity The identity to set.
     */
    public void setIdentity(Identity m_identity) {
        this.m_identity = m_identity;
    }

    /**
     * @return Returns the bypassHistory.
     */
    public boolean isBypassHistory() {
        return m_bypassHistory;
    }

    /**
     * @param history The bypassHistory to set.
     */
    public void setBypassHistory(boolean history) {
        m_bypassHistory = history;
    }

    /**
     * @return Returns the isLockedOut.
     */
    public boolean isLockedOut() {
        return m_isLockedOut;
    }

    /**
     * @param lockedOut The isLockedOut to set.
     */
    public void setIsLockedOut(boolean lockedOut) {
        m_isLockedOut = lockedOut;
    }
}
