/*
 * Stand-in for the MoPub ad SDK, which the registry does not serve; ad services are not rebuilt.
 * Only the members that the project calls, doing the plain work that lets the bridge run.
 */
package com.mopub.common.privacy;

/**
 * GDPR applies, and consent must be asked until it is granted.
 */
public final class PersonalInfoManager
{
	private boolean consentGranted = false;

	public boolean shouldShowConsentDialog()
	{
		return !consentGranted;
	}

	public void grantConsent()
	{
		consentGranted = true;
	}

	public Boolean gdprApplies()
	{
		return true;
	}

	public ConsentData getConsentData()
	{
		final String vendorList = consentGranted ? "all-vendors" : "";
		return () -> vendorList;
	}
}
