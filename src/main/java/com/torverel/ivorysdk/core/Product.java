/*
 * Holds one store product as immutable fields: its name, id and consumable flag, the billing
 * library's SkuDetails and Purchase objects, and product data parsed from a JSON string.
 */
package com.torverel.ivorysdk.core;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class Product
{
	public final String name;
	public final String productId;
	public final boolean isConsumable;

	public final SkuDetails productInstance;
	public final JSONObject productDataJSON;
	public final Purchase purchaseInstance;

	private Product(String name, String productId, boolean isConsumable, SkuDetails productInstance, String productDataJSON, Purchase purchaseInstance)
	{
		this.name = name;
		this.productId = productId;
		this.isConsumable = isConsumable;

		this.productInstance = productInstance;

		// A parse failure prints the stack trace and leaves productDataJSON null instead of
		// failing construction.
		JSONObject result = null;
		try
		{
			result = new JSONObject(productDataJSON);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		this.productDataJSON = result;

		this.purchaseInstance = purchaseInstance;
	}
}
