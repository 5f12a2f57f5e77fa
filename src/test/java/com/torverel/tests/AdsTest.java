/*
 * Tests the ad bridge against the example activity: initialization and its consent dialog, where
 * banners are placed and how they follow the activity lifecycle, and how interstitials and
 * rewarded videos load, show only once and report their ad unit. Each test works through the
 * bridge's public methods, or through call() for private ones. It then checks the native callbacks
 * recorded by name through nativeCalls and the log lines read through logs. Most steps post to the
 * main looper, so idle() has to run before their results are asserted. The banner tests begin with
 * consent accepted through initializeWithConsent.
 */
package com.torverel.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.torverel.example.ExampleActivity;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.ivorysdk.mopub.MoPubAdMediatorBridgeHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class AdsTest extends HostTestBase
{
	/**
	 * Adapter configuration class expected in the initialization log while the app's metadata
	 * holds an app ID for it.
	 */
	private static final String FYBER = "com.fyber.mediation.mopub.FyberAdapterConfiguration";

	private final MoPubAdMediatorBridgeHelper ads = new MoPubAdMediatorBridgeHelper();

	/**
	 * The latest dialog shown anywhere, so after a press it can be a newer dialog than the one
	 * that was pressed.
	 */
	private static AlertDialog dialog()
	{
		return (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idles after the click so the work the click posts has run before the caller checks anything.
	 */
	private static void press(int button)
	{
		dialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Leaves consent stored and initialization finished, the state the consent test below
	 * verifies.
	 */
	private void initializeWithConsent()
	{
		ads.initialize("adunit");
		idle();
		press(AlertDialog.BUTTON_POSITIVE);
	}

	private ViewGroup content()
	{
		// Content view of whichever activity is current, so after the activity is recreated it
		// reads the new one.
		return (ViewGroup)PlatformHelper.Instance.GetActivity().findViewById(android.R.id.content);
	}

	@Test
	public void initializeStartsTheNetworksOnTheMainThreadOrPostsThere() throws Exception
	{
		// On the main thread, initialization runs at once: its log lines are there without idling.
		ads.initialize("adunit-1");
		assertEquals(1, logs("AppLovinSdk").size());
		assertEquals(List.of("initialized: adUnitId=adunit-1 networks=[" + FYBER + "] configurations={" + FYBER + "={appID=example-fyber-app}} logLevel=NONE"), logs("MoPub"));

		Context app = RuntimeEnvironment.getApplication();
		// Removing the app ID from the metadata drops the adapter from the next initialization, so
		// its networks list and configurations come out empty.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("FYBER_APP_ID");
		// Called from another thread, initialize posts to the main looper. Right after join there
		// is still only the first log line; the second appears only after idle().
		Thread thread = new Thread(() -> ads.initialize("adunit-2"));
		thread.start();
		thread.join();
		assertEquals(1, logs("MoPub").size());
		idle();
		assertEquals("initialized: adUnitId=adunit-2 networks=[] configurations={} logLevel=NONE", logs("MoPub").get(1));
	}

	@Test
	public void consentDialogAgreeStoresConsentAndFinishesInitialization()
	{
		ads.initialize("adunit");
		idle();
		assertTrue(MoPubAdMediatorBridgeHelper.ShouldShowConsentDialog());
		AlertDialog first = dialog();
		assertEquals("Your privacy", shadowOf(first).getTitle());

		// Neutral opens the terms page and negative opens the privacy page. After each, the dialog
		// is shown again as a new instance, and initialization stays unfinished.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("https://publisher.example/terms-of-service/", shadowOf(activity).getNextStartedActivity().getDataString());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("https://publisher.example/privacy/", shadowOf(activity).getNextStartedActivity().getDataString());
		assertNotSame(first, dialog());
		assertTrue(dialog().isShowing());
		assertTrue(nativeCalls("onInitializationFinishedNative").isEmpty());

		// Agreeing stores consent, passes it to two networks and finishes initialization once.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(PlatformHelper.Instance.hasGDPRConsent());
		assertFalse(MoPubAdMediatorBridgeHelper.ShouldShowConsentDialog());
		assertEquals(List.of("consent: {\"gdpr_consent_available\":true,\"gdpr\":\"1\",\"gdpr_consent\":\"all-vendors\"}"), logs("InMobiGDPR"));
		assertEquals(List.of("GDPR consent: true"), logs("InneractiveAdManager"));
		assertEquals(1, nativeCalls("onInitializationFinishedNative").size());

		// A second helper initialized after consent shows no new dialog, yet still reports
		// initialization finished, which makes two calls in all.
		AlertDialog last = dialog();
		new MoPubAdMediatorBridgeHelper().initialize("adunit");
		idle();
		assertSame(last, dialog());
		assertEquals(2, nativeCalls("onInitializationFinishedNative").size());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void bannersShowAtTheComputedPlaceAndHide()
	{
		initializeWithConsent();
		Object banner = ads.loadBanner("banner-1", 320, 50);
		// An empty ad unit fails with MISSING_AD_UNIT_ID and is never reported as loaded.
		ads.loadBanner("", 320, 50);
		idle();
		assertEquals(List.of(List.of("banner-1")), nativeCalls("onBannerLoadedNative"));
		assertEquals(List.of(List.of("", "MISSING_AD_UNIT_ID")), nativeCalls("onBannerFailedNative"));

		// With no parent, the banner becomes the last child of the content view.
		call(ads, "showBanner", banner, null);
		MoPubView view = (MoPubView)content().getChildAt(content().getChildCount() - 1);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
		assertEquals(640, params.width);
		assertEquals(100, params.height);
		// Centered along the bottom edge: the left margin is half the spare width, and the top
		// margin is the height less 100.
		assertEquals((content().getWidth() - 640) / 2, params.leftMargin);
		assertEquals(content().getHeight() - 100, params.topMargin);
		assertEquals(true, call(ads, "isBannerShown", banner));
		call(ads, "updateOrientation", banner);
		// Showing and updateOrientation each ask the native core for a position, hence two calls.
		assertEquals(2, nativeCalls("bannerComputePosition").size());

		call(ads, "hideBanner", banner);
		assertNull(view.getParent());
		assertEquals(false, call(ads, "isBannerShown", banner));
		FrameLayout parent = new FrameLayout(activity);
		content().addView(parent);
		// In a 400 by 300 parent, centering 640 px gives (400 - 640) / 2 = -120, and the bottom
		// edge gives 300 - 100 = 200.
		parent.layout(0, 0, 400, 300);
		call(ads, "showBanner", banner, parent);
		params = (FrameLayout.LayoutParams)view.getLayoutParams();
		assertEquals(-120, params.leftMargin);
		assertEquals(200, params.topMargin);
		call(ads, "updateOrientation", banner);
		// The fourth position request carries the parent's size in dp, 400 / 2 and 300 / 2, as its
		// fourth and fifth arguments.
		assertEquals(List.of(200f, 150f), nativeCalls("bannerComputePosition").get(3).subList(3, 5));
		// After this activity is destroyed and a new one is set up, the banner is not shown. Only
		// the explicit hideBanner produced a hidden callback.
		controller.pause().stop().destroy();
		Robolectric.buildActivity(ExampleActivity.class).setup();
		assertEquals(false, call(ads, "isBannerShown", banner));
		assertEquals(List.of(List.of("banner-1"), List.of("banner-1")), nativeCalls("onBannerShownNative"));
		assertEquals(List.of(List.of("banner-1")), nativeCalls("onBannerHiddenNative"));

		// Unloading removes the view and leaves its ad width at 0.
		call(ads, "unloadBanner", banner);
		assertNull(view.getParent());
		assertEquals(0, view.getAdWidth());
	}

	@Test
	public void bannersFollowTheActivityLifecycle()
	{
		initializeWithConsent();
		Object banner = ads.loadBanner("banner-1", 320, 50);
		idle();
		call(ads, "showBanner", banner, null);
		MoPubView view = (MoPubView)content().getChildAt(content().getChildCount() - 1);

		// The lifecycle of an activity outside the whitelist leaves banner state untouched.
		Robolectric.buildActivity(OtherActivity.class).setup().pause().stop().destroy();
		assertTrue(nativeCalls("setBannerState").isEmpty());

		// Pausing the current activity turns autorefresh off, and resuming turns it back on.
		controller.pause();
		assertFalse(view.getAutorefreshEnabled());
		controller.resume();
		assertTrue(view.getAutorefreshEnabled());

		// Destroying the activity removes the banner and reports state 0 for it.
		controller.pause().stop().destroy();
		assertNull(view.getParent());
		assertEquals(List.of(List.of("banner-1", (byte)0)), nativeCalls("setBannerState"));

		// A new whitelisted activity reports states 1 and then 3, shows the banner again and
		// reloads it, which gives a second loaded callback.
		Robolectric.buildActivity(ExampleActivity.class).setup();
		idle();
		assertEquals(List.of(List.of("banner-1", (byte)0), List.of("banner-1", (byte)1), List.of("banner-1", (byte)3)), nativeCalls("setBannerState"));
		assertEquals(true, call(ads, "isBannerShown", banner));
		assertTrue(content().getChildAt(content().getChildCount() - 1) instanceof MoPubView);
		assertEquals(2, nativeCalls("onBannerLoadedNative").size());
	}

	@Test
	public void interstitialsLoadShowOnceAndReportTheirAdUnit()
	{
		// No initialization is done before loading interstitials; the empty ad unit fails with
		// MISSING_AD_UNIT_ID.
		MoPubInterstitial interstitial = ads.loadInterstitial("inter-1");
		ads.loadInterstitial("");
		idle();
		assertEquals(List.of(List.of("inter-1")), nativeCalls("onInterstitialLoadedNative"));
		assertEquals(List.of(List.of("", "MISSING_AD_UNIT_ID")), nativeCalls("onInterstitialFailedNative"));
		assertTrue(ads.isInterstitialLoaded(interstitial));

		// The first show succeeds and, after idling, has been shown and dismissed, so a second
		// show returns false.
		assertTrue(ads.showInterstitial(interstitial));
		idle();
		assertFalse(ads.showInterstitial(interstitial));
		assertEquals(List.of(List.of("inter-1")), nativeCalls("onInterstitialShownNative"));
		assertEquals(List.of(List.of("inter-1")), nativeCalls("onInterstitialDismissedNative"));
		ads.unloadInterstitial(interstitial);
		assertFalse(ads.isInterstitialLoaded(interstitial));
	}

	@Test
	public void rewardedVideosLoadShowOnceAndReward()
	{
		// Rewarded videos are addressed by ad unit, not by an object returned from loading.
		ads.loadRewardedVideo("reward-1");
		ads.loadRewardedVideo("");
		idle();
		assertEquals(List.of(List.of("reward-1")), nativeCalls("onRewardedVideoLoadSuccessNative"));
		assertEquals(List.of(List.of("", "MISSING_AD_UNIT_ID")), nativeCalls("onRewardedVideoLoadFailureNative"));
		assertTrue(ads.isRewardedVideoLoaded("reward-1"));

		// One show gives started, then completed with the reward coins, then closed; a second show
		// returns false.
		assertTrue(ads.showRewardedVideo("reward-1"));
		idle();
		assertFalse(ads.showRewardedVideo("reward-1"));
		assertEquals(List.of(List.of("reward-1")), nativeCalls("onRewardedVideoStartedNative"));
		assertEquals(List.of(List.of("reward-1", "coins")), nativeCalls("onRewardedVideoCompletedNative"));
		assertEquals(List.of(List.of("reward-1")), nativeCalls("onRewardedVideoClosedNative"));
	}
}
