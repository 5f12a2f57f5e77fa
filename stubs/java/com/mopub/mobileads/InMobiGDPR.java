/*
 * Stand-in for the MoPub ad SDK, which the registry does not serve; ad services are not rebuilt.
 * Only the members that the project calls, doing the plain work that lets the bridge run.
 */
package com.mopub.mobileads;

import android.util.Log;

import org.json.JSONObject;

public final class InMobiGDPR
{
	private InMobiGDPR() {}

	public static void setGDPRConsentDictionary(JSONObject consent)
	{
		Log.i("InMobiGDPR", "consent: " + consent);
	}
}
