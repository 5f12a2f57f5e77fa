/*
 * Stand-in for Google Play Billing (v3 API), which the registry does not serve in this shape and
 * whose client needs the Play Store: only the members that the project calls.
 */
package com.android.billingclient.api;

public final class BillingResult
{
	private final int responseCode;
	private final String debugMessage;

	public BillingResult(int responseCode, String debugMessage)
	{
		this.responseCode = responseCode;
		this.debugMessage = debugMessage;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public String getDebugMessage()
	{
		return debugMessage;
	}
}
