/*
 * Drives the Google Play store bridge against the billing stub, which never takes payment. Private
 * fields (billingClient, stateListener, purchasesUpdatedListener) are read by reflection so the
 * tests can reach the client and fire listener callbacks directly. buy launches a purchase and
 * takes the last held purchase of that type. It can mark that purchase paid through pay, and then
 * idles so the purchase listener sees the final state. Each test reads NativeCore's recorded calls
 * to check which native callbacks the bridge made.
 */
package com.torverel.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.torverel.example.ExampleActivity;
import com.torverel.ivorysdk.core.GooglePlayStoreModuleBridgeHelper;
import com.torverel.nativecore.NativeCore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoreTest extends HostTestBase
{
	private final GooglePlayStoreModuleBridgeHelper store = new GooglePlayStoreModuleBridgeHelper();

	private static Object field(Object target, String name)
	{
		try
		{
			// Looks only at fields declared on the object's own class, not inherited ones.
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	private BillingClient client()
	{
		return (BillingClient)field(store, "billingClient");
	}

	private void initialize(String... productIds)
	{
		// The cast passes the String array as one argument instead of spreading it over call's
		// varargs.
		assertEquals(true, call(store, "Initialize", (Object)productIds));
		idle();
	}

	private static SkuDetails product(String id, String type) throws Exception
	{
		return new SkuDetails("{\"productId\": \"" + id + "\", \"type\": \"" + type + "\"}");
	}

	/**
	 * The test's own way to pay for a held purchase; the stand-in never takes payment.
	 */
	private static void pay(Purchase purchase)
	{
		try
		{
			Field state = Purchase.class.getDeclaredField("purchaseState");
			state.setAccessible(true);
			state.setInt(purchase, Purchase.PurchaseState.PURCHASED);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	private Purchase buy(String id, String type, boolean paid) throws Exception
	{
		// The purchase update is posted and not yet delivered, so paying before idle() decides
		// what the bridge sees. Here gems_100 is left unpaid and reported as deferred, while
		// vip_monthly is paid and reported as successful.
		call(store, "Purchase", product(id, type), "payload");
		List<Purchase> held = client().queryPurchases(type).getPurchasesList();
		Purchase purchase = held.get(held.size() - 1);
		if (paid) pay(purchase);
		idle();
		return purchase;
	}

	@Test
	public void initializeFetchesBothTypesAndReportsTheUnknown()
	{
		// Once the activity is destroyed, Initialize returns false. A new activity is then built
		// for the rest of the test.
		controller.pause().stop().destroy();
		assertEquals(false, call(store, "Initialize", (Object)new String[] {"gems_100"}));

		controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		initialize("gems_100", "vip_monthly", "golden_sword");
		List<List<Object>> fetched = nativeCalls("OnProductFetchedNative");
		// gems_100 and vip_monthly are expected as fetched, in that order, while golden_sword is
		// reported as a fetch failure.
		assertEquals(Arrays.asList("gems_100", "vip_monthly"), Arrays.asList(fetched.get(0).get(0), fetched.get(1).get(0)));
		assertEquals(Arrays.asList(Arrays.asList("golden_sword")), nativeCalls("OnProductFetchFailedNative"));
		assertEquals(1, nativeCalls("OnStoreModuleBridgeInitializedNative").size());
	}

	@Test
	public void setupFailureReportsItsMessageAndDisconnectionReconnects()
	{
		initialize("gems_100");
		BillingClientStateListener listener = (BillingClientStateListener)field(client(), "stateListener");

		client().endConnection();
		listener.onBillingServiceDisconnected();
		// After a disconnect the bridge reconnects at some point between 4000 and 5000 ms. The
		// reconnect does not report initialization a second time.
		idleFor(4000);
		assertFalse(client().isReady());
		idleFor(1000);
		assertTrue(client().isReady());
		assertEquals(1, nativeCalls("OnStoreModuleBridgeInitializedNative").size());

		GooglePlayStoreModuleBridgeHelper other = new GooglePlayStoreModuleBridgeHelper();
		call(other, "Initialize", (Object)new String[] {"gems_100"});
		BillingClient otherClient = (BillingClient)field(other, "billingClient");
		((BillingClientStateListener)field(otherClient, "stateListener")).onBillingSetupFinished(new BillingResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "no store"));
		assertEquals(Arrays.asList(Arrays.asList("no store")), nativeCalls("OnStoreModuleBridgeInitializeFailedNative"));
	}

	@Test
	public void purchaseOutcomes() throws Exception
	{
		initialize("gems_100", "vip_monthly");
		buy("gems_100", "inapp", false);
		buy("vip_monthly", "subs", true);
		assertEquals(Arrays.asList(Arrays.asList("gems_100"), Arrays.asList("vip_monthly")), nativeCalls("OnPurchaseStartedNative"));
		assertEquals(Arrays.asList(Arrays.asList("gems_100")), nativeCalls("OnPurchaseDeferredNative"));
		assertEquals(Arrays.asList(Arrays.asList("vip_monthly")), nativeCalls("OnPurchaseSuccessfulNative"));

		PurchasesUpdatedListener listener = (PurchasesUpdatedListener)field(client(), "purchasesUpdatedListener");
		call(store, "Purchase", product("remove_ads", "inapp"), "payload");
		// The listener is called directly here. USER_CANCELED reports the pending product,
		// remove_ads. ERROR reports a null product with "Error Code: 6". OK with no list also
		// counts as a failure, and its message includes the debug text.
		listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, ""), null);
		assertEquals(Arrays.asList(Arrays.asList("remove_ads")), nativeCalls("OnPurchaseCancelledNative"));
		listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ERROR, ""), null);
		listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, "no list"), null);
		assertEquals(Arrays.asList(Arrays.asList(null, "Error Code: 6"), Arrays.asList(null, "Error Code: 0. Debug Message: no list")), nativeCalls("OnPurchaseFailedNative"));

		call(store, "Purchase", product("golden_sword", "inapp"), "payload");
		// The golden_sword launch adds no start report, so the count stays at three.
		assertEquals(3, nativeCalls("OnPurchaseStartedNative").size());
	}

	@Test
	public void finishingOutcomes() throws Exception
	{
		initialize("gems_100", "remove_ads");
		Purchase pending = buy("gems_100", "inapp", false);
		Purchase acknowledged = buy("remove_ads", "inapp", true);
		Purchase consumed = buy("gems_100", "inapp", true);

		// For the unpaid purchase, acknowledging and consuming are both refused with "ProductState
		// is not PURCHASED.". The acknowledged purchase is marked, and the consumed one leaves the
		// held list.
		call(store, "AcknowledgePurchase", pending);
		call(store, "ConsumePurchase", pending);
		call(store, "AcknowledgePurchase", acknowledged);
		call(store, "ConsumePurchase", consumed);
		idle();
		assertEquals(Arrays.asList(Arrays.asList("gems_100", "ProductState is not PURCHASED."), Arrays.asList("gems_100", "ProductState is not PURCHASED.")), nativeCalls("OnPurchaseCompleteFailedNative"));
		assertEquals(Arrays.asList(Arrays.asList("remove_ads"), Arrays.asList("gems_100")), nativeCalls("OnPurchaseCompletedNative"));
		assertTrue(acknowledged.isAcknowledged());
		assertFalse(client().queryPurchases("inapp").getPurchasesList().contains(consumed));

		// Acknowledging again still completes, giving the third completion. Consuming again fails
		// with the client's "No purchase holds this token." because the first consume removed that
		// purchase.
		call(store, "AcknowledgePurchase", acknowledged);
		call(store, "ConsumePurchase", consumed);
		idle();
		assertEquals(Arrays.asList("remove_ads"), nativeCalls("OnPurchaseCompletedNative").get(2));
		assertEquals(Arrays.asList("gems_100", "No purchase holds this token."), nativeCalls("OnPurchaseCompleteFailedNative").get(2));
	}

	/**
	 * A pending purchase, an acknowledged one and a paid one that is not acknowledged yet.
	 */
	private void holdOnePurchaseOfEachState() throws Exception
	{
		initialize("gems_100", "remove_ads", "vip_monthly");
		buy("gems_100", "inapp", false);
		call(store, "AcknowledgePurchase", buy("remove_ads", "inapp", true));
		buy("vip_monthly", "subs", true);
		idle();
		// The reset leaves only the callbacks made after this setup for the calling test to check.
		NativeCore.reset();
	}

	@Test
	public void restoreReportsEachPurchaseByItsState() throws Exception
	{
		holdOnePurchaseOfEachState();

		// The assertions come without idle(), so restore reports synchronously. An acknowledged
		// purchase counts as restored, a paid but unacknowledged one as successful, and a pending
		// one as deferred.
		call(store, "RestorePurchases");
		assertEquals(Arrays.asList(Arrays.asList("remove_ads")), nativeCalls("OnPurchaseRestoredNative"));
		assertEquals(Arrays.asList(Arrays.asList("vip_monthly")), nativeCalls("OnPurchaseSuccessfulNative"));
		assertEquals(Arrays.asList(Arrays.asList("gems_100")), nativeCalls("OnPurchaseDeferredNative"));
	}

	@Test
	public void resumeReportsPaidUnacknowledgedPurchases() throws Exception
	{
		holdOnePurchaseOfEachState();

		// On resume only the paid, unacknowledged vip_monthly is reported. After Disable, a resume
		// reports nothing more.
		controller.pause().resume();
		assertEquals(Arrays.asList(Arrays.asList("vip_monthly")), nativeCalls("OnPurchaseSuccessfulNative"));

		call(store, "Disable");
		controller.pause().resume();
		assertEquals(1, nativeCalls("OnPurchaseSuccessfulNative").size());

		// Initializing again re-enables the resume check, so a newly paid remove_ads is reported
		// on the next resume.
		initialize("remove_ads");
		buy("remove_ads", "inapp", true);
		NativeCore.reset();
		controller.pause().resume();
		assertEquals(Arrays.asList(Arrays.asList("remove_ads")), nativeCalls("OnPurchaseSuccessfulNative"));
	}

	@Test
	public void disableEndsTheConnectionAndMessagesNameEachCode()
	{
		initialize("gems_100");
		BillingClient client = client();
		call(store, "Disable");
		assertFalse(client.isReady());
		assertEquals(null, client());

		Set<Object> messages = new HashSet<>();
		// Codes -3 through 8 give 12 distinct messages, none of them the fallback. Code 12 gives
		// the fallback text.
		for (int code = -3; code <= 8; code++) messages.add(call(store, "GetBillingResponseMessage", code));
		assertEquals(12, messages.size());
		assertFalse(messages.contains("Invalid BillingResponseCode."));
		assertEquals("Success.", call(store, "GetBillingResponseMessage", BillingClient.BillingResponseCode.OK));
		assertEquals("Invalid BillingResponseCode.", call(store, "GetBillingResponseMessage", 12));
	}
}
