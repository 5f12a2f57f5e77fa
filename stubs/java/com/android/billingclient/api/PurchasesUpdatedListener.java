/*
 * Stand-in for Google Play Billing (v3 API), which the registry does not serve in this shape and
 * whose client needs the Play Store: only the members that the project calls.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener
{
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
