/*
 * Stand-in for the native core (the C++ library ivorysdk_core), which is not part of this
 * repository: a Robolectric shadow of the project's native methods, registered in
 * robolectric.properties. Each call is recorded by NativeCore.
 */
package com.torverel.nativecore;

import com.torverel.ivorysdk.mopub.MoPubAdMediatorBridgeHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each native ad callback only records its name and arguments through NativeCore.record.
 * bannerComputePosition is the only one that returns a value: it centres the banner across its
 * parent and puts the banner's bottom edge on the parent's bottom edge, so content 320 by 50 in a
 * parent 400 by 800 gives {40, 750}. The array it returns is recorded too.
 */
@Implements(value = MoPubAdMediatorBridgeHelper.class, isInAndroidSdk = false)
public class ShadowMoPubAdMediatorBridgeHelper
{
	/**
	 * Places the banner at the bottom centre of its parent: {left, top} in dp.
	 */
	@Implementation
	protected float[] bannerComputePosition(String adUnitId, float contentWidth, float contentHeight, float parentWidth, float parentHeight)
	{
		float[] position = {(parentWidth - contentWidth) / 2.0f, parentHeight - contentHeight};
		NativeCore.record("bannerComputePosition", adUnitId, contentWidth, contentHeight, parentWidth, parentHeight, position);
		return position;
	}

	@Implementation
	protected void onBannerLoadedNative(String adUnitId)
	{
		NativeCore.record("onBannerLoadedNative", adUnitId);
	}

	@Implementation
	protected void onBannerShownNative(String adUnitId)
	{
		NativeCore.record("onBannerShownNative", adUnitId);
	}

	@Implementation
	protected void onBannerHiddenNative(String adUnitId)
	{
		NativeCore.record("onBannerHiddenNative", adUnitId);
	}

	@Implementation
	protected void onBannerFailedNative(String adUnitId, String errorCode)
	{
		NativeCore.record("onBannerFailedNative", adUnitId, errorCode);
	}

	@Implementation
	protected void onBannerClickedNative(String adUnitId)
	{
		NativeCore.record("onBannerClickedNative", adUnitId);
	}

	@Implementation
	protected void onBannerExpandedNative(String adUnitId)
	{
		NativeCore.record("onBannerExpandedNative", adUnitId);
	}

	@Implementation
	protected void onBannerCollapsedNative(String adUnitId)
	{
		NativeCore.record("onBannerCollapsedNative", adUnitId);
	}

	@Implementation
	protected void setBannerState(String adUnitId, byte adState)
	{
		NativeCore.record("setBannerState", adUnitId, adState);
	}

	@Implementation
	protected void onInterstitialLoadedNative(String adUnitId)
	{
		NativeCore.record("onInterstitialLoadedNative", adUnitId);
	}

	@Implementation
	protected void onInterstitialFailedNative(String adUnitId, String errorCode)
	{
		NativeCore.record("onInterstitialFailedNative", adUnitId, errorCode);
	}

	@Implementation
	protected void onInterstitialShownNative(String adUnitId)
	{
		NativeCore.record("onInterstitialShownNative", adUnitId);
	}

	@Implementation
	protected void onInterstitialClickedNative(String adUnitId)
	{
		NativeCore.record("onInterstitialClickedNative", adUnitId);
	}

	@Implementation
	protected void onInterstitialDismissedNative(String adUnitId)
	{
		NativeCore.record("onInterstitialDismissedNative", adUnitId);
	}

	@Implementation
	protected void onRewardedVideoLoadSuccessNative(String adUnitId)
	{
		NativeCore.record("onRewardedVideoLoadSuccessNative", adUnitId);
	}

	@Implementation
	protected void onRewardedVideoLoadFailureNative(String adUnitId, String errorCode)
	{
		NativeCore.record("onRewardedVideoLoadFailureNative", adUnitId, errorCode);
	}

	@Implementation
	protected void onRewardedVideoStartedNative(String adUnitId)
	{
		NativeCore.record("onRewardedVideoStartedNative", adUnitId);
	}

	@Implementation
	protected void onRewardedVideoPlaybackErrorNative(String adUnitId, String errorCode)
	{
		NativeCore.record("onRewardedVideoPlaybackErrorNative", adUnitId, errorCode);
	}

	@Implementation
	protected void onRewardedVideoClickedNative(String adUnitId)
	{
		NativeCore.record("onRewardedVideoClickedNative", adUnitId);
	}

	@Implementation
	protected void onRewardedVideoClosedNative(String adUnitId)
	{
		NativeCore.record("onRewardedVideoClosedNative", adUnitId);
	}

	@Implementation
	protected void onRewardedVideoCompletedNative(String adUnitId, String reward)
	{
		NativeCore.record("onRewardedVideoCompletedNative", adUnitId, reward);
	}

	@Implementation
	protected void onInitializationFinishedNative()
	{
		NativeCore.record("onInitializationFinishedNative");
	}
}
