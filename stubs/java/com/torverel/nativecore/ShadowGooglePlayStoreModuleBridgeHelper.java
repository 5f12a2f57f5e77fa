/*
 * Stand-in for the native core (the C++ library ivorysdk_core), which is not part of this
 * repository: a Robolectric shadow of the project's native methods, registered in
 * robolectric.properties. Each call is recorded by NativeCore.
 */
package com.torverel.nativecore;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.torverel.ivorysdk.core.GooglePlayStoreModuleBridgeHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each native callback of the store bridge only records its name, product id and any json or
 * reason through NativeCore.record. The SkuDetails and Purchase arguments are never recorded.
 */
@Implements(value = GooglePlayStoreModuleBridgeHelper.class, isInAndroidSdk = false)
public class ShadowGooglePlayStoreModuleBridgeHelper
{
	@Implementation
	protected void OnPurchaseStartedNative(String productId)
	{
		NativeCore.record("OnPurchaseStartedNative", productId);
	}

	@Implementation
	protected void OnProductFetchedNative(String productId, SkuDetails skuDetails, String json)
	{
		NativeCore.record("OnProductFetchedNative", productId, json);
	}

	@Implementation
	protected void OnProductFetchFailedNative(String productId)
	{
		NativeCore.record("OnProductFetchFailedNative", productId);
	}

	@Implementation
	protected void OnStoreModuleBridgeInitializedNative()
	{
		NativeCore.record("OnStoreModuleBridgeInitializedNative");
	}

	@Implementation
	protected void OnStoreModuleBridgeInitializeFailedNative(String reason)
	{
		NativeCore.record("OnStoreModuleBridgeInitializeFailedNative", reason);
	}

	@Implementation
	protected void OnPurchaseSuccessfulNative(String productId, Purchase purchase)
	{
		NativeCore.record("OnPurchaseSuccessfulNative", productId);
	}

	@Implementation
	protected void OnPurchaseCancelledNative(String productId)
	{
		NativeCore.record("OnPurchaseCancelledNative", productId);
	}

	@Implementation
	protected void OnPurchaseDeferredNative(String productId)
	{
		NativeCore.record("OnPurchaseDeferredNative", productId);
	}

	@Implementation
	protected void OnPurchaseFailedNative(String productId, String reason)
	{
		NativeCore.record("OnPurchaseFailedNative", productId, reason);
	}

	@Implementation
	protected void OnPurchaseRestoredNative(String productId, Purchase purchase)
	{
		NativeCore.record("OnPurchaseRestoredNative", productId);
	}

	@Implementation
	protected void OnPurchaseCompletedNative(String productId)
	{
		NativeCore.record("OnPurchaseCompletedNative", productId);
	}

	@Implementation
	protected void OnPurchaseCompleteFailedNative(String productId, String reason)
	{
		NativeCore.record("OnPurchaseCompleteFailedNative", productId, reason);
	}
}
