/*
 * Stand-in for Google Play Billing (v3 API), which the registry does not serve in this shape and
 * whose client needs the Play Store: only the members that the project calls.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A store that sells the products of its catalogue (catalogue.json beside this class) and never
 * takes payment: every purchase it makes stays PENDING.
 */
public class BillingClient
{
	public static final class BillingResponseCode
	{
		public static final int SERVICE_TIMEOUT = -3;
		public static final int FEATURE_NOT_SUPPORTED = -2;
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class SkuType
	{
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	public static final class Builder
	{
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener)
		{
			this.listener = listener;
			return this;
		}

		/**
		 * This does nothing here. The real builder records the setting, and its build() refuses to
		 * run without this call.
		 */
		public Builder enablePendingPurchases()
		{
			return this;
		}

		public BillingClient build()
		{
			return new BillingClient(listener);
		}
	}

	/**
	 * The context is ignored here, while the real builder keeps it to reach the Play Store's
	 * billing service.
	 */
	public static Builder newBuilder(Context context)
	{
		return new Builder();
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener purchasesUpdatedListener;
	private final List<Purchase> purchases = new ArrayList<>();
	private BillingClientStateListener stateListener;
	private List<SkuDetails> catalogue;
	private boolean ready = false;

	private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener)
	{
		this.purchasesUpdatedListener = purchasesUpdatedListener;
	}

	/**
	 * Instead of binding to the Play Store, the stub reads catalogue.json from the classpath. It
	 * reports BILLING_UNAVAILABLE when that file can't be read or parsed.
	 */
	public void startConnection(BillingClientStateListener listener)
	{
		stateListener = listener;
		BillingResult result;
		try
		{
			catalogue = readCatalogue();
			ready = true;
			result = new BillingResult(BillingResponseCode.OK, "");
		}
		catch (IOException | JSONException e)
		{
			result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "The product catalogue can't be read: " + e.getMessage());
		}
		final BillingResult setupResult = result;
		mainHandler.post(() -> listener.onBillingSetupFinished(setupResult));
	}

	public void endConnection()
	{
		ready = false;
	}

	public boolean isReady()
	{
		return ready;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
	{
		if (!ready)
		{
			mainHandler.post(() -> listener.onSkuDetailsResponse(disconnected(), null));
			return;
		}
		List<SkuDetails> found = new ArrayList<>();
		for (SkuDetails skuDetails : catalogue)
		{
			if (skuDetails.getType().equals(params.getSkuType()) && params.getSkusList().contains(skuDetails.getSku()))
			{
				found.add(skuDetails);
			}
		}
		mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
	}

	/**
	 * Starts a purchase of a catalogued product, which is then reported through the
	 * PurchasesUpdatedListener as PENDING.
	 */
	public BillingResult launchBillingFlow(android.app.Activity activity, BillingFlowParams params)
	{
		if (!ready)
		{
			return disconnected();
		}
		SkuDetails product = params.getSkuDetails();
		if (findInCatalogue(product.getSku(), product.getType()) == null)
		{
			return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown product: " + product.getSku());
		}
		Purchase purchase = new Purchase(product.getSku(), product.getType(), UUID.randomUUID().toString());
		purchases.add(purchase);
		List<Purchase> updated = new ArrayList<>();
		updated.add(purchase);
		mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), updated));
		return new BillingResult(BillingResponseCode.OK, "");
	}

	/**
	 * Holds only purchases made through this client object, not the account's purchases as the
	 * real client does, and drops consumed ones.
	 */
	public Purchase.PurchasesResult queryPurchases(String skuType)
	{
		if (!ready)
		{
			return new Purchase.PurchasesResult(BillingResponseCode.SERVICE_DISCONNECTED, null);
		}
		List<Purchase> found = new ArrayList<>();
		for (Purchase purchase : purchases)
		{
			if (purchase.getType().equals(skuType)) found.add(purchase);
		}
		return new Purchase.PurchasesResult(BillingResponseCode.OK, found);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
	{
		BillingResult result = checkPaid(params.getPurchaseToken());
		if (result.getResponseCode() == BillingResponseCode.OK)
		{
			findPurchase(params.getPurchaseToken()).acknowledged = true;
		}
		mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
	{
		BillingResult result = checkPaid(params.getPurchaseToken());
		if (result.getResponseCode() == BillingResponseCode.OK)
		{
			purchases.remove(findPurchase(params.getPurchaseToken()));
		}
		mainHandler.post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
	}

	private BillingResult checkPaid(String purchaseToken)
	{
		if (!ready)
		{
			return disconnected();
		}
		Purchase purchase = findPurchase(purchaseToken);
		if (purchase == null)
		{
			return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase holds this token.");
		}
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
		{
			return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "The purchase is not paid.");
		}
		return new BillingResult(BillingResponseCode.OK, "");
	}

	private Purchase findPurchase(String purchaseToken)
	{
		for (Purchase purchase : purchases)
		{
			if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
		}
		return null;
	}

	private SkuDetails findInCatalogue(String sku, String type)
	{
		for (SkuDetails skuDetails : catalogue)
		{
			if (skuDetails.getSku().equals(sku) && skuDetails.getType().equals(type)) return skuDetails;
		}
		return null;
	}

	private static BillingResult disconnected()
	{
		return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The billing service is not connected.");
	}

	private static List<SkuDetails> readCatalogue() throws IOException, JSONException
	{
		try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json"))
		{
			if (in == null) throw new IOException("catalogue.json is missing");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
			JSONArray entries = new JSONArray(bytes.toString("UTF-8"));
			List<SkuDetails> result = new ArrayList<>();
			for (int i = 0; i < entries.length(); i++)
			{
				result.add(new SkuDetails(entries.getJSONObject(i).toString()));
			}
			return result;
		}
	}
}
