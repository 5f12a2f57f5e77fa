/*
 * Stand-in for Google Play Billing (v3 API), which the registry does not serve in this shape and
 * whose client needs the Play Store: only the members that the project calls.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase
{
	public static final class PurchaseState
	{
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	public static class PurchasesResult
	{
		private final int responseCode;
		private final List<Purchase> purchasesList;

		PurchasesResult(int responseCode, List<Purchase> purchasesList)
		{
			this.responseCode = responseCode;
			this.purchasesList = purchasesList;
		}

		public int getResponseCode()
		{
			return responseCode;
		}

		public List<Purchase> getPurchasesList()
		{
			return purchasesList;
		}
	}

	private final String sku;
	private final String type;
	private final String purchaseToken;
	// This store never takes payment, so its purchases stay pending.
	private int purchaseState = PurchaseState.PENDING;
	boolean acknowledged = false;

	Purchase(String sku, String type, String purchaseToken)
	{
		this.sku = sku;
		this.type = type;
		this.purchaseToken = purchaseToken;
	}

	public String getSku()
	{
		return sku;
	}

	String getType()
	{
		return type;
	}

	public String getPurchaseToken()
	{
		return purchaseToken;
	}

	public int getPurchaseState()
	{
		return purchaseState;
	}

	public boolean isAcknowledged()
	{
		return acknowledged;
	}
}
