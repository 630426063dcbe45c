/*
 * Holds four site-wide internal-login password policy values: minimum password length, whether a
 * digit is required, whether mixed case is required, and account expiration days. The static
 * factory passes nine CORBA holders as out parameters to GetInternalLoginSitePolicies and copies
 * four of the results into a new instance. The other five results are not kept. Setters can change
 * length, digit and mixed-case afterwards, but expiration days has only a getter.
 */
package com.ralnoro.plugins.common.visuals;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;

public class InternalLoginSitePolicyInfo {
	private int     m_siteMinPasswordLength;
	private boolean m_siteIsDigitRequired;
	private boolean m_siteIsMixedCaseRequired;
	private int     m_siteAccountExpirationDays;

	/**
	 * Values are stored exactly as given, with no range checks, so a negative length or day count
	 * is kept as is.
	 */
	public InternalLoginSitePolicyInfo( int min, boolean isDigit, boolean isMixedCase, int accountExpirationDays) {
		m_siteMinPasswordLength     = min;
		m_siteIsDigitRequired       = isDigit;
		m_siteIsMixedCaseRequired   = isMixedCase;
		m_siteAccountExpirationDays = accountExpirationDays;
	}

	public boolean isDigitRequired() {
		return m_siteIsDigitRequired;
	}
	
	public void setIsDigitRequired(boolean isDigitRequired) {
		m_siteIsDigitRequired = isDigitRequired;
	}
	
	public boolean isMixedCaseRequired() {
		return m_siteIsMixedCaseRequired;
	}

	public void setIsMixedCaseRequired(boolean isMixedCaseRequired) {
		m_siteIsMixedCaseRequired = isMixedCaseRequired;
	}
	
	public int getMinPasswordLength() {
		return m_siteMinPasswordLength;
	}

	public int getAccountExpirationDays() {
		return m_siteAccountExpirationDays;
	}
	
	public void setMinPasswordLength(int minPasswordLength) {
		m_siteMinPasswordLength = minPasswordLength;
	}
	
	/**
	 * If the remote call throws GenericError, no instance is built and the error propagates to the
	 * caller.
	 */
	public static InternalLoginSitePolicyInfo getInternalLoginSitePolicyInfo(ISecurity_1_1 security) throws GenericError {
		
		// Each holder starts at 0 or false. The call below writes the site values into their value
		// fields.
		IntHolder     siteMinPasswordLength         = new IntHolder();
		BooleanHolder siteIsDigitRequired           = new BooleanHolder();
		BooleanHolder siteIsMixedCaseRequired       = new BooleanHolder();
		IntHolder     siteSizeHistoryList           = new IntHolder();
		IntHolder     sitePasswordChangeDelayInMins = new IntHolder();
		IntHolder     siteExpirationDays            = new IntHolder();
		IntHolder     siteNumFailuresForLockout     = new IntHolder();
		IntHolder     siteLockoutInMins             = new IntHolder();
		IntHolder     siteDaysToSuspension          = new IntHolder();
		
		// The holders are positional, so their order here must match the interface's parameter
		// order exactly.
		security.GetInternalLoginSitePolicies(
				siteMinPasswordLength,
				siteIsDigitRequired,
				siteIsMixedCaseRequired,
				siteSizeHistoryList,
				sitePasswordChangeDelayInMins,
				siteExpirationDays,
				siteNumFailuresForLockout,
				siteLockoutInMins,
				siteDaysToSuspension);
		
		// Only length, digit, mixed case and expiration days are copied. History size, change
		// delay, failure count, lockout minutes and days to suspension are read but dropped.
		InternalLoginSitePolicyInfo iLoginSitePolicyInfo = new InternalLoginSitePolicyInfo(
				siteMinPasswordLength.value,
				siteIsDigitRequired.value,
				siteIsMixedCaseRequired.value,
				siteExpirationDays.value);

		return iLoginSitePolicyInfo;
	}

}
