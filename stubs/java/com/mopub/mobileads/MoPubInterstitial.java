/*
 * Stand-in for the MoPub ad SDK, which the registry does not serve; ad services are not rebuilt.
 * Only the members that the project calls, doing the plain work that lets the bridge run.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Ready once loaded; showing it reports shown, then dismissed.
 */
public class MoPubInterstitial
{
	public interface InterstitialAdListener
	{
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	public class MoPubInterstitialView extends MoPubView
	{
		MoPubInterstitialView(Activity activity)
		{
			super(activity);
		}
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final MoPubInterstitialView interstitialView;
	private InterstitialAdListener listener = null;
	private boolean ready = false;

	public MoPubInterstitial(Activity activity, String adUnitId)
	{
		interstitialView = new MoPubInterstitialView(activity);
		interstitialView.setAdUnitId(adUnitId);
	}

	private MoPubInterstitialView getMoPubInterstitialView()
	{
		return interstitialView;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener)
	{
		this.listener = listener;
	}

	public void load()
	{
		mainHandler.post(() ->
		{
			String adUnitId = interstitialView.getAdUnitId();
			ready = adUnitId != null && !adUnitId.isEmpty();
			if (listener == null) return;
			if (ready) listener.onInterstitialLoaded(this);
			else listener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
		});
	}

	public boolean isReady()
	{
		return ready;
	}

	public void show()
	{
		ready = false;
		mainHandler.post(() ->
		{
			if (listener == null) return;
			listener.onInterstitialShown(this);
			listener.onInterstitialDismissed(this);
		});
	}

	public void destroy()
	{
		listener = null;
		ready = false;
	}
}
