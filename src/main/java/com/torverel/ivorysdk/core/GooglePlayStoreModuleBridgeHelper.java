/*
 * Connects Google Play Billing to native code. Initialize builds a BillingClient for the current
 * activity and connects it. It then looks up the product ids first as in-app products and then as
 * subscriptions, and reports each found product, each missing one and finally the finished setup
 * to native callbacks. Purchase launches the billing flow and records the product id in a field
 * that the shared purchases-updated listener reads for cancel and failure reports and then clears.
 * AcknowledgePurchase and ConsumePurchase finish a purchase. RestorePurchases and a resume
 * listener report owned purchases again. Every method after Initialize uses the billingClient
 * field directly, so Initialize has to run first.
 */
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GooglePlayStoreModuleBridgeHelper {
	/**
	 * Holds the product id of the flow that Purchase last launched. The listener reads it only for
	 * cancel and failure reports, because success reports take each purchase's own sku. The
	 * listener resets it after every callback, so a cancel that arrives when no flow was launched
	 * reports null.
	 */
	private String currentPurchaseProductId = null;
    /**
     * Replaced by each Initialize and cleared by Disable. The resume listener and the reconnect
     * retry read it when they run, not when they were created, so they always use the current
     * client.
     */
    BillingClient billingClient;
    // Set once the resume listener is added; Initialize after Disable builds a new client but adds
    // no second listener.
    private boolean hasResumeListener = false;

	/**
	 * These methods are implemented in native code. The Java side only calls them, with a product
	 * id and, where there is one, the Purchase or SkuDetails object.
	 */
	private native void OnPurchaseStartedNative(String productId);
	final native void OnProductFetchedNative(String productId, SkuDetails skuDetails, String json);
	final native void OnProductFetchFailedNative(String productId);
	final native void OnStoreModuleBridgeInitializedNative();
	final native void OnStoreModuleBridgeInitializeFailedNative(String reason);
	final native void OnPurchaseSuccessfulNative(String productId, Purchase purchase);
	private native void OnPurchaseCancelledNative(String productId);
	private native void OnPurchaseDeferredNative(String productId);
	private native void OnPurchaseFailedNative(String productId, String reason);
	private native void OnPurchaseRestoredNative(String productId, Purchase purchase);
	private native void OnPurchaseCompletedNative(String productId);
	private native void OnPurchaseCompleteFailedNative(String productId, String reason);
	
    /**
     * Returns false and builds nothing when there is no activity or it is finishing. True only
     * means the connection was started; the outcome comes later through the initialized or
     * initialize-failed native callback.
     */
    private boolean Initialize(String[] productIds) {
        // Only create a BillingClient if the Activity is not Finishing.
        Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        // Setup Purchase Update Listener.
        PurchasesUpdatedListener purchasesUpdatedListener =
                (billingResult, purchases) -> {
                    // A result is treated as success only when it is OK and has a list. An OK
                    // result with a null list falls through to the failure branch and reports
                    // "Error Code: " followed by the OK code.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        // Loop through the purchases and call the appropriate Native function.
                        for (Purchase purchase : purchases) {
                            // Any other state, such as a pending purchase, is reported as deferred
                            // and not as success.
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // If it is PURCHASED, call the successful native function.
                                OnPurchaseSuccessfulNative(purchase.getSku(), purchase);
                            } else {
                                // If it is not PURCHASED, call the deferred native function.
                                OnPurchaseDeferredNative(purchase.getSku());
                            }
                        }

                    } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // Call the cancelled native function.
                        OnPurchaseCancelledNative(currentPurchaseProductId);

                    } else {
                        // Call the PurchaseFailed native function, and pass in the error code.
                        String errorMsg = "Error Code: " + billingResult.getResponseCode();
                        // Example: a code of 3 with an empty debug message gives just "Error Code:
                        // 3"; a non-empty message is appended after ". Debug Message: ".
                        if(!billingResult.getDebugMessage().isEmpty())
                            errorMsg += ". Debug Message: " + billingResult.getDebugMessage();

                        // The id comes from the last launched flow and can be null if this update
                        // did not follow a Purchase call.
                        OnPurchaseFailedNative(currentPurchaseProductId, errorMsg);
                    }

                    // Set CurrentPurchaseProductId to null. This is NECESSARY!
                    currentPurchaseProductId = null;
                };

        // Initialize BillingClient.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The retry in onBillingServiceDisconnected passes this same listener back, so
        // hasInitialized survives reconnects and a reconnect after setup finished does nothing.
        billingClient.startConnection(new BillingClientStateListener() {
            // Guards against reconnects repeating product fetches and firing the initialized
            // callback twice; it is set only once both queries have finished.
            private boolean hasInitialized = false;

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // If already initialized, then return out.
                if(hasInitialized) return;

                // Continue if setup succeeded, otherwise call InitializeFailed.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // **NOTE** make sure both inapp and subs types are queried for product ids.
                    List<String> productIdsList = new ArrayList<String>(Arrays.asList(productIds));

                    // In-app products are queried first. The subscription query is issued only
                    // from inside this callback, so the two lookups run one after the other, never
                    // at once.
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(productIdsList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            (inappQueryResult, skuDetailsList) -> {
                                // A null list means nothing matched as in-app, so every id is
                                // carried over to the subscription query.
                                if(skuDetailsList != null){
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String productId = skuDetails.getSku();
                                        // Removing each found id leaves only unmatched ids in the
                                        // list, which the next query then asks for. Example: ids
                                        // [a, b, c], in-app finds a and subs finds c, so a and c
                                        // are reported fetched and b is reported failed.
                                        productIdsList.remove(productId);
                                        OnProductFetchedNative(productId, skuDetails, skuDetails.getOriginalJson());
                                    }
                                }

                                SkuDetailsParams.Builder subsParams = SkuDetailsParams.newBuilder();
                                subsParams.setSkusList(productIdsList).setType(BillingClient.SkuType.SUBS);
                                // The second query is built from the already reduced list, so only
                                // ids not found as in-app are asked for as subscriptions.
                                billingClient.querySkuDetailsAsync(subsParams.build(),
                                        (subsQueryResult, subsSkuDetailsList) -> {
                                            if(subsSkuDetailsList != null){
                                                for (SkuDetails skuDetails : subsSkuDetailsList) {
                                                    String productId = skuDetails.getSku();
                                                    productIdsList.remove(productId);
                                                    OnProductFetchedNative(productId, skuDetails, skuDetails.getOriginalJson());
                                                }
                                            }

                                            // Notify that failed to fetch all product ids.
                                            for(String id : productIdsList) {
                                                // Whatever is still in the list matched neither
                                                // type, and each such id gets its own failure
                                                // callback before the bridge reports that it is
                                                // initialized.
                                                OnProductFetchFailedNative(id);
                                            }

                                            // Set hasInitialized to true.
                                            hasInitialized = true;

                                            // Registered only after the first initialization, and
                                            // only once for this bridge: the listener reads the
                                            // billingClient field, so it serves each client that a
                                            // later Initialize builds.
                                            if (!hasResumeListener) PlatformHelper.Instance.AddIvoryActivityLifecycleListener(new PlatformHelper.IvoryActivityLifecycleListener() {
                                                @Override public void OnActivityCreated(Activity activity, Bundle bundle) { }
                                                @Override public void OnActivityStarted(Activity activity) { }
                                                @Override
                                                public void OnActivityResumed(Activity activity) {
                                                    // Reports nothing once Disable has cleared the client.
                                                    if (billingClient == null) return;
                                                    // Report purchased but not yet acknowledged purchases
                                                    // so they can be finished.
                                                    Purchase.PurchasesResult purchasesResult =
                                                            billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                                    // queryPurchases returns the result directly,
                                                    // without a callback. Each time any activity
                                                    // resumes, every purchased but unacknowledged
                                                    // purchase is reported as successful again, so
                                                    // native code can see the same purchase more than
                                                    // once.
                                                    List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                                                    if(purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                                                        // Purchases have been found.
                                                        // Process the list to determine if there are any unacknowledged purchases.
                                                        for(Purchase purchase : purchasesList) {
                                                            if(purchase.getPurchaseState()
                                                                    == Purchase.PurchaseState.PURCHASED) {
                                                                if (!purchase.isAcknowledged()) {
                                                                    // Unacknowledged purchase found.
                                                                    OnPurchaseSuccessfulNative(purchase.getSku(), purchase);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Subscriptions get the same check. A non-OK result
                                                    // for either type skips only that type.
                                                    Purchase.PurchasesResult subsPurchasesResult =
                                                            billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                                                    List<Purchase> subsPurchasesList = subsPurchasesResult.getPurchasesList();
                                                    if(subsPurchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && subsPurchasesList != null) {
                                                        // Purchases have been found.
                                                        // Process the list to determine if there are any unacknowledged purchases.
                                                        for(Purchase purchase : subsPurchasesList) {
                                                            if(purchase.getPurchaseState()
                                                                    == Purchase.PurchaseState.PURCHASED) {
                                                                if (!purchase.isAcknowledged()) {
                                                                    // Unacknowledged purchase found.
                                                                    OnPurchaseSuccessfulNative(purchase.getSku(), purchase);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                @Override public void OnActivityPaused(Activity activity) { }
                                                @Override public void OnActivityStopped(Activity activity) { }
                                                @Override public void OnActivitySaveInstanceState(Activity activity, Bundle bundle) { }
                                                @Override public void OnActivityDestroyed(Activity activity) { }
                                            });
                                            hasResumeListener = true;

                                            // Init is finished, native callback.
                                            OnStoreModuleBridgeInitializedNative();
                                        });
                            });
                } else {
                    // Setup failure passes only the debug message, not the response code. No retry
                    // is made from here, and hasInitialized stays false.
                    OnStoreModuleBridgeInitializeFailedNative(billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // If Billing Service is disconnected, retry in 5 seconds.
                final Handler handler = new Handler(Looper.getMainLooper());
                // The retry is posted on the main looper after 5000 ms. It reconnects only if a
                // client still exists, since Disable may have cleared it, and only if that client
                // is not ready yet.
                handler.postDelayed(() -> {
                    if (billingClient != null && !billingClient.isReady()) {
                        billingClient.startConnection(this);
                    }
                }, 5000);
            }
        });

        return true;
    }

    /**
     * After this the client is null and must be rebuilt with Initialize; the resume check reports
     * nothing until then, while Purchase, AcknowledgePurchase, ConsumePurchase and
     * RestorePurchases do not check for null.
     */
    private void Disable() {
        // endConnection runs before the field is cleared, so the resume listener and the pending
        // retry see null and do nothing.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

	/**
	 * Maps a billing response code to fixed English text. Any code not listed returns the same
	 * text as the starting value, so the default branch only restates it.
	 */
	private String GetBillingResponseMessage(int responseCodeInt) {
        String result = "Invalid BillingResponseCode.";
        switch (responseCodeInt) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> { 
				result = "Billing API version is not supported for the type requested.";
			}
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR -> { 
				result = "Invalid arguments provided to the API.";
			}
            case BillingClient.BillingResponseCode.ERROR -> { 
				result = "Fatal error during the API action.";
			}
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> { 
				result = "Requested feature is not supported by Play Store on the current device.";
			}
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> { 
				result = "Failure to purchase since item is already owned.";
			}
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> { 
				result = "Failure to consume since item is not owned.";
			}
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> { 
				result = "Requested product is not available for purchase.";
			}
            case BillingClient.BillingResponseCode.OK -> { 
				result = "Success.";
			}
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> { 
				result = "Play Store service is not connected now - potentially transient state.";
			}
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> { 
				result = "The request has reached the maximum timeout before Google Play responds.";
			}
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> { 
				result = "Network connection is down.";
			}
            case BillingClient.BillingResponseCode.USER_CANCELED -> { 
				result = "User pressed back or canceled a dialog.";
			}
            default -> { result = "Invalid BillingResponseCode."; }
        }
        return result;
    }

    /**
     * Returns without any native callback when there is no activity or it is finishing. A launch
     * result other than OK also reports nothing and leaves the recorded product id as it was.
     */
    private void Purchase(SkuDetails product, String payload) {
        // Only launch the billing flow if the Activity is not Finishing.
        Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity == null || activity.isFinishing()) {
             return;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(product)
                .build();

        BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
        // OK here only means the flow was shown. The purchase result arrives later through the
        // purchases-updated listener, which then reads the id recorded here.
        if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Set CurrentPurchaseProductId variable to product id that was purchased.
            // This is going to be used for error checking when fulfilling the purchase.
            currentPurchaseProductId = product.getSku();

            OnPurchaseStartedNative(product.getSku());
        }
    }

    /**
     * An already acknowledged purchase is reported completed at once, with no billing call. A
     * purchase that is not PURCHASED, such as a pending one, fails with a fixed message.
     */
    private void AcknowledgePurchase(Purchase purchase) {
        if (purchase.isAcknowledged()) {
             OnPurchaseCompletedNative(purchase.getSku());
        } else {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                AcknowledgePurchaseParams params =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // The listener captures the purchase, so the completion report uses its sku and
                // does not use the recorded product id.
                AcknowledgePurchaseResponseListener listener = billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        OnPurchaseCompletedNative(purchase.getSku());
                    } else {
                        OnPurchaseCompleteFailedNative(
                                purchase.getSku(), billingResult.getDebugMessage());
                    }
                };

                // The result comes back asynchronously; exactly one of the completed or
                // complete-failed callbacks follows.
                billingClient.acknowledgePurchase(params, listener);
            } else {
                // Purchase is not in PURCHASED state.
                OnPurchaseCompleteFailedNative(
                        purchase.getSku(),
                        "ProductState is not PURCHASED."
                );
            }
        }
    }

    /**
     * This follows the same checks as AcknowledgePurchase but consumes the token instead. An
     * already acknowledged purchase is reported completed without a consume call.
     */
    private void ConsumePurchase(Purchase purchase) {
        if (purchase.isAcknowledged()) {
            OnPurchaseCompletedNative(purchase.getSku());
        } else {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                ConsumeParams params =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // Only the response code decides the report; the token string s passed with the
                // result is not read.
                ConsumeResponseListener listener = (billingResult, s) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        OnPurchaseCompletedNative(purchase.getSku());
                    } else {
                        OnPurchaseCompleteFailedNative(
                                purchase.getSku(), billingResult.getDebugMessage());
                    }
                };

                billingClient.consumeAsync(params, listener);
            } else {
                 // Purchase is not in PURCHASED state.
                 OnPurchaseCompleteFailedNative(
                         purchase.getSku(),
                         "ProductState is not PURCHASED."
                 );
             }
        }
    }

    /**
     * Queries cached in-app purchases and then subscriptions, both synchronously. An acknowledged
     * purchase counts as restored whatever its state; an unacknowledged purchased one counts as
     * successful; anything else is deferred. A failed query reports nothing for that type.
     */
    private void RestorePurchases() {
        Purchase.PurchasesResult purchasesResult =
                billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchasesList = purchasesResult.getPurchasesList();
        if(purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
            for (Purchase purchase : purchasesList) {
                if (purchase.isAcknowledged()) {
                    OnPurchaseRestoredNative(purchase.getSku(), purchase);
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    OnPurchaseSuccessfulNative(purchase.getSku(), purchase);
                } else {
                    OnPurchaseDeferredNative(purchase.getSku());
                }
            }
        }

        // Subscriptions are sorted the same way as the in-app list above.
        Purchase.PurchasesResult subsPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> subsPurchasesList = subsPurchasesResult.getPurchasesList();
        if(subsPurchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && subsPurchasesList != null) {
            for (Purchase purchase : subsPurchasesList) {
                if (purchase.isAcknowledged()) {
                    OnPurchaseRestoredNative(purchase.getSku(), purchase);
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    OnPurchaseSuccessfulNative(purchase.getSku(), purchase);
                } else {
                    OnPurchaseDeferredNative(purchase.getSku());
                }
            }
        }
    }
}
