/*
 * Stand-in for Fyber's ad manager, an ad service that is not rebuilt: only the member that the
 * project calls.
 */
package com.fyber.inneractive.sdk.external;

import android.util.Log;

public final class InneractiveAdManager
{
	private InneractiveAdManager() {}

	public static void setGdprConsent(boolean wasGdprConsentGiven)
	{
		Log.i("InneractiveAdManager", "GDPR consent: " + wasGdprConsentGiven);
	}
}
