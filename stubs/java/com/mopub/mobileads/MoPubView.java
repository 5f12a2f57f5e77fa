/*
 * Stand-in for the MoPub ad SDK, which the registry does not serve; ad services are not rebuilt.
 * Only the members that the project calls, doing the plain work that lets the bridge run.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A banner: loading answers on the main thread, loaded at the size of its layout parameters, or
 * failed for an empty ad unit id.
 */
public class MoPubView extends FrameLayout
{
	public interface BannerAdListener
	{
		void onBannerLoaded(MoPubView banner);
		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
		void onBannerClicked(MoPubView banner);
		void onBannerExpanded(MoPubView banner);
		void onBannerCollapsed(MoPubView banner);
	}

	private String adUnitId = "";
	private BannerAdListener listener = null;
	private int adWidth = 0;
	private int adHeight = 0;
	private boolean autorefreshEnabled = true;

	public MoPubView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId()
	{
		return adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd()
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (adUnitId == null || adUnitId.isEmpty())
			{
				if (listener != null) listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
				return;
			}
			ViewGroup.LayoutParams params = getLayoutParams();
			float density = getResources().getDisplayMetrics().density;
			adWidth = Math.round(params.width / density);
			adHeight = Math.round(params.height / density);
			if (listener != null) listener.onBannerLoaded(this);
		});
	}

	/**
	 * The loaded banner's width in dp, 0 before it is loaded.
	 */
	public int getAdWidth()
	{
		return adWidth;
	}

	public int getAdHeight()
	{
		return adHeight;
	}

	public void setAutorefreshEnabled(boolean enabled)
	{
		autorefreshEnabled = enabled;
	}

	public boolean getAutorefreshEnabled()
	{
		return autorefreshEnabled;
	}

	public void destroy()
	{
		listener = null;
		adWidth = 0;
		adHeight = 0;
	}
}
