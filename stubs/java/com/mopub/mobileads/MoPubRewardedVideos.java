/*
 * Stand-in for the MoPub ad SDK, which the registry does not serve; ad services are not rebuilt.
 * Only the members that the project calls, doing the plain work that lets the bridge run.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A video is there once loaded; showing it reports started, completed with a reward, then closed,
 * and uses it up.
 */
public final class MoPubRewardedVideos
{
	private static final Set<String> loaded = new HashSet<>();
	private static MoPubRewardedVideoListener listener = null;

	private MoPubRewardedVideos() {}

	public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener)
	{
		listener = rewardedVideoListener;
	}

	public static void loadRewardedVideo(String adUnitId)
	{
		post(() ->
		{
			if (adUnitId == null || adUnitId.isEmpty())
			{
				listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
				return;
			}
			loaded.add(adUnitId);
			listener.onRewardedVideoLoadSuccess(adUnitId);
		});
	}

	public static boolean hasRewardedVideo(String adUnitId)
	{
		return loaded.contains(adUnitId);
	}

	public static void showRewardedVideo(String adUnitId)
	{
		loaded.remove(adUnitId);
		post(() ->
		{
			listener.onRewardedVideoStarted(adUnitId);
			listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward("coins"));
			listener.onRewardedVideoClosed(adUnitId);
		});
	}

	private static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (listener != null) runnable.run();
		});
	}
}
