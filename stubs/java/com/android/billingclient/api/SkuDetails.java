/*
 * Stand-in for Google Play Billing (v3 API), which the registry does not serve in this shape and
 * whose client needs the Play Store: only the members that the project calls.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A catalogue entry: productId, type, title and price.
 */
public class SkuDetails
{
	private final String originalJson;
	private final JSONObject json;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		this.originalJson = jsonSkuDetails;
		this.json = new JSONObject(jsonSkuDetails);
	}

	public String getSku()
	{
		return json.optString("productId");
	}

	public String getType()
	{
		return json.optString("type");
	}

	public String getOriginalJson()
	{
		return originalJson;
	}
}
