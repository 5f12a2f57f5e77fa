/*
 * Connects MoPub ad mediation to a native layer over JNI. Native code calls in to initialize the
 * SDK and to load, show and hide banners, interstitials and rewarded videos, and each SDK listener
 * callback is forwarded to a matching native method keyed by ad unit id. Initialization runs MoPub
 * setup on the UI thread. When it finishes, GDPR consent is checked first, and if it is missing a
 * dialog is shown whose Agree button runs the finish handler again. Once consent is present,
 * activity lifecycle callbacks are registered that keep one banner view per activity class name:
 * they reload it on create, reattach it on start, toggle autorefresh on resume and pause, and
 * destroy it on destroy. Banner sizes arrive in density-independent units and are scaled by the
 * display density captured in initialize, and placement comes from the native
 * bannerComputePosition.
 */
package com.torverel.ivorysdk.mopub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.mediation.mopub.FyberAdapterConfiguration;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.InMobiGDPR;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.Networking;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges MoPub ad mediation (banners, interstitials, rewarded videos) to the native layer.
 */
public class MoPubAdMediatorBridgeHelper
    implements SdkInitializationListener,
    MoPubView.BannerAdListener,
    MoPubInterstitial.InterstitialAdListener,
    MoPubRewardedVideoListener
{
    /**
     * Log tag used when the package metadata lookup in initialize fails.
     */
    public static final String LOG_TAG = "ivorysdk_mopub";

    public void unloadRewardedVideo(@NonNull String adUnitId)
    {
        // noop...
    }

    /**
     * One banner ad unit with a MoPubView per activity, keyed by getLocalClassName, so the banner
     * can follow the app from one activity to another. params holds the pixel size, plus margins
     * once the banner is shown, and parentId holds the id of the view group it is shown in.
     */
    private class BannerAdInstance
    {
        String adUnitId;
        FrameLayout.LayoutParams params;
        /**
         * -1 marks a hidden banner: hideBanner resets it to -1, and onActivityStarted skips
         * re-attaching while it is -1.
         */
        int parentId = -1;

        /**
         * A value can be null after its activity is destroyed, because onActivityDestroyed puts
         * null instead of removing the key; containsKey in onActivityCreated then still sees the
         * class and loads a fresh view.
         */
        HashMap<String, MoPubView> activityAdInstances = new HashMap<>();

        /**
         * Width and height are already in pixels, since loadBanner multiplies the dp values by the
         * display density before calling this.
         */
        BannerAdInstance(@NonNull String adUnitId, int width_p, int height_p)
        {
            this.adUnitId = adUnitId;
            this.params = new FrameLayout.LayoutParams(width_p, height_p);
        }

        /**
         * Creates a view bound to the given activity, starts its load and stores it under the
         * activity's class name; a later load for the same class name replaces the map entry.
         */
        MoPubView load(@NonNull Activity activity)
        {
            MoPubView moPubView = new MoPubView(activity);
            moPubView.setAdUnitId(this.adUnitId);
            moPubView.setLayoutParams(this.params);
            // The ad loads while the view is still detached; showBanner or onActivityStarted adds
            // it to a parent later.
            moPubView.loadAd();

            this.activityAdInstances.put(activity.getLocalClassName(), moPubView);

            return moPubView;
        }
    }

    /**
     * Every banner returned by loadBanner and not yet passed to unloadBanner; the lifecycle
     * callbacks walk this list for each activity event.
     */
    private ArrayList<BannerAdInstance> bannerAdInstances = new ArrayList<>();

    /**
     * Set in initialize and stays 1.0 if initialize returns early, in which case dp and pixel
     * values are treated as equal. With a density of 2.625, a 320x50 dp banner becomes 840x131
     * pixels, because the cast truncates 131.25.
     */
    private float _displayDensity = 1.0f;

    // Banner states passed to the native layer
    private byte AD_STATE_ReadyToLoad   = 0;
    /**
     * Raw byte states passed to setBannerState; the lifecycle callbacks send ReadyToLoad, Loading
     * and Showing.
     */
    private byte AD_STATE_Loading       = 1;
    private byte AD_STATE_ReadyToShow   = 2;
    private byte AD_STATE_Showing       = 3;

    /**
     * Returns false before the SDK has initialized, and true only when the personal info manager
     * exists and reports that the consent dialog should be shown.
     */
    public static boolean ShouldShowConsentDialog()
    {
        if(MoPub.isSdkInitialized())
        {
            PersonalInfoManager personalInfoManager_p = MoPub.getPersonalInformationManager();
            if(personalInfoManager_p != null && personalInfoManager_p.shouldShowConsentDialog())
            {
                return true;
            }
        }

        return false;
    }

    public void showConsentDialog()
    {
        // Both texts must be localized; if either lookup returns null, no dialog is shown.
        final String title   = Ivory_Java.Instance.Localizations.GetLocalizedText("gdpr_title");
        final String message = Ivory_Java.Instance.Localizations.GetLocalizedText("gdpr_message");
        if(title == null || message == null)
        {
            // Missing localizations
            return;
        }

        final Activity activity = PlatformHelper.Instance.GetActivity();
        if(activity == null || activity.isFinishing())
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // The dialog can't be dismissed by back or outside taps, so the user has to pick one of
        // the three buttons.
        builder.setCancelable(false);
        builder.setPositiveButton
        (
            "Agree",
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog_p, int id_p) 
                {
                    // The consent flag is stored and granted to MoPub before initialization
                    // resumes, because onInitializationFinished shows this dialog again unless
                    // hasGDPRConsent now reports consent.
                    PlatformHelper.Instance.setUserData("has_gdpr_consent", true);

                    PersonalInfoManager personalInfoManager_p = MoPub.getPersonalInformationManager();
                    if(personalInfoManager_p != null)
                    {
                        personalInfoManager_p.grantConsent();
                    }

                    // Resumes the deferred part of initialization: lifecycle registration,
                    // forwarding consent to the other networks, and notifying native code.
                    onInitializationFinished();
                }
            }
        );
        builder.setNeutralButton
        (
            "Terms of service",
            new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog_p, int id_p) 
                {
                    // The activity is fetched again because the dialog may outlive the activity it
                    // was built for.
                    final Activity activity_p = PlatformHelper.Instance.GetActivity();
                    if(activity_p == null || activity_p.isFinishing())
                    {
                        return;
                    }

                    Intent browserIntent_p = new Intent(Intent.ACTION_VIEW, Uri.parse("https://publisher.example/terms-of-service/"));
                    // These flags open the page as a separate document that is not kept in the
                    // back stack.
                    browserIntent_p.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    activity_p.startActivity(browserIntent_p);

                    // Any button dismisses an AlertDialog, so the dialog is rebuilt and shown
                    // again and the user returns to it after reading the page.
                    MoPubAdMediatorBridgeHelper.this.showConsentDialog();
                }
            }
        );
        builder.setNegativeButton
        (
            "Privacy Policy",
            new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog_p, int id_p) 
                {
                    final Activity activity_p = PlatformHelper.Instance.GetActivity();
                    if(activity_p == null || activity_p.isFinishing())
                    {
                        return;
                    }

                    Intent browserIntent_p = new Intent(Intent.ACTION_VIEW, Uri.parse("https://publisher.example/privacy/"));
                    browserIntent_p.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    activity_p.startActivity(browserIntent_p);

                    // Same as the terms button: the page opens and the dialog comes back, because
                    // consent is still pending.
                    MoPubAdMediatorBridgeHelper.this.showConsentDialog();
                }
            }
        );

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Captures the display density, starts AppLovin, optionally registers the Fyber adapter and
     * starts MoPub on the main thread. The result arrives later through onInitializationFinished.
     * Nothing happens if there is no live activity.
     */
    public void initialize(@NonNull String mopub_adunit_id_p)
    {
        final Activity activity_p = PlatformHelper.Instance.GetActivity();
        if(activity_p == null || activity_p.isFinishing())
        {
            return;
        }

        DisplayMetrics displayMetrics_p = new DisplayMetrics();
        activity_p.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics_p);
        this._displayDensity = displayMetrics_p.density;

        AppLovinSdk.initializeSdk(activity_p);

        // The Fyber adapter is added only when the manifest meta-data holds a non-empty
        // FYBER_APP_ID; toString covers values the platform parses as numbers.
        String fyberAppId = null;
        try
        {
            ApplicationInfo ai = activity_p.getPackageManager().getApplicationInfo(activity_p.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            Object fyberAppIdObject = bundle.get("FYBER_APP_ID");
            if(fyberAppIdObject != null)
            {
                fyberAppId = fyberAppIdObject.toString();
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // A failed package lookup is only logged, and initialization goes on without Fyber.
            Log.e(LOG_TAG, e.getMessage());
        }

        SdkConfiguration.Builder sdkConfigurationBuilder_p = new SdkConfiguration.Builder(mopub_adunit_id_p);
        if(fyberAppId != null && !fyberAppId.isEmpty())
        {
          Map<String, String> params = new HashMap<>();
          params.put("appID", fyberAppId);
          sdkConfigurationBuilder_p.withAdditionalNetwork(FyberAdapterConfiguration.class.getName());
          sdkConfigurationBuilder_p.withMediatedNetworkConfiguration(FyberAdapterConfiguration.class.getName(), params);
        }
        sdkConfigurationBuilder_p.withLogLevel(MoPubLog.LogLevel.NONE);

        // MoPub.initializeSdk is always called on the main thread; from any other thread the call
        // is posted through runOnUiThread.
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            MoPub.initializeSdk(activity_p, sdkConfigurationBuilder_p.build(), this);
        }
        else
        {
            // The configuration is built on the calling thread and captured as final for the
            // posted runnable.
            final SdkConfiguration sdkConfiguration_p = sdkConfigurationBuilder_p.build();
            activity_p.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Looked up again because the activity may finish between posting and running.
                    final Activity activity_p = PlatformHelper.Instance.GetActivity();
                    if(activity_p == null || activity_p.isFinishing())
                    {
                        return;
                    }

                    // Make sure the request queue is initialized early.
                    Networking.getRequestQueue(activity_p);

                    MoPub.initializeSdk(activity_p, sdkConfiguration_p, MoPubAdMediatorBridgeHelper.this);
                }
            });
        }
    }

    /**
     * Converts the dp size to pixels, creates and loads a view for the calling activity, and
     * registers the instance for lifecycle handling. The returned instance is the handle for
     * showBanner, hideBanner, updateOrientation and unloadBanner; null means no usable activity.
     */
    public BannerAdInstance loadBanner(@NonNull String adUnitId, float width_p, float height_p)
    {
        final Activity activity_p = PlatformHelper.Instance.getActivityForCurrentCall();
        if(activity_p == null || activity_p.isFinishing())
        {
            return null;
        }

        BannerAdInstance bannerAdInstance_p = new BannerAdInstance(adUnitId, (int)(width_p * this._displayDensity), (int)(height_p * this._displayDensity));
        MoPubView moPubView_p = bannerAdInstance_p.load(activity_p);
        // The listener is set here rather than in load, so the reload in onActivityCreated has to
        // set it again.
        moPubView_p.setBannerAdListener(this);

        this.bannerAdInstances.add(bannerAdInstance_p);

        return bannerAdInstance_p;
    }

    /**
     * Removes the instance from the list first so lifecycle callbacks stop touching it, then
     * detaches and destroys the view of every activity; null entries left by destroyed activities
     * are skipped.
     */
    public void unloadBanner(@NonNull BannerAdInstance adInstance)
    {
        this.bannerAdInstances.remove(adInstance);

        for(MoPubView moPubView_p : adInstance.activityAdInstances.values())
        {
            if(moPubView_p != null)
            {
                ViewGroup vg_p = (ViewGroup)moPubView_p.getParent();
                if(vg_p != null)
                {
                    vg_p.removeView(moPubView_p);
                }

                moPubView_p.destroy();
            }
        }
    }

    /**
     * Shows only the current activity's view, and returns silently if that activity has none, for
     * example after it was destroyed. A null parent falls back to the activity's content view.
     */
    public void showBanner(@NonNull BannerAdInstance adInstance, ViewGroup parentViewGroup)
    {
        final Activity activity_p = PlatformHelper.Instance.GetActivity();
        if(activity_p == null || activity_p.isFinishing())
        {
            return;
        }

        MoPubView moPubView_p = adInstance.activityAdInstances.get(activity_p.getLocalClassName());
        if(moPubView_p == null)
        {
            return;
        }

        if(parentViewGroup == null)
        {
            parentViewGroup = activity_p.getWindow().getDecorView().findViewById(android.R.id.content);
        }

        // Parent pixels are converted to dp to match the ad size, which the code treats as dp. A
        // 1080x1920 pixel parent at density 3.0 gives 360x640.
        float p_w = parentViewGroup.getWidth() / this._displayDensity;
        float p_h = parentViewGroup.getHeight() / this._displayDensity;
        float c_w = moPubView_p.getAdWidth();
        float c_h = moPubView_p.getAdHeight();

        // The native layer returns the left and top offsets in dp at indices 0 and 1, and they are
        // scaled back to pixel margins below; a result of 20 at density 3.0 becomes a 60 pixel
        // margin.
        float newPosition[] = bannerComputePosition(moPubView_p.getAdUnitId(), c_w, c_h, p_w, p_h);

        FrameLayout.LayoutParams layoutParams_p = new FrameLayout.LayoutParams((int)(c_w * this._displayDensity), (int)(c_h * this._displayDensity));
        layoutParams_p.leftMargin = (int)(newPosition[0] * this._displayDensity);
        layoutParams_p.topMargin  = (int)(newPosition[1] * this._displayDensity);
        moPubView_p.setLayoutParams(layoutParams_p);

        parentViewGroup.addView(moPubView_p);

        // A parent without an id gets one, since -1 marks a hidden banner and the parent is found
        // again by its id.
        if(parentViewGroup.getId() == View.NO_ID)
        {
            parentViewGroup.setId(View.generateViewId());
        }

        // The final layout and parent id are saved so updateOrientation can reposition the view
        // and onActivityStarted can find the parent again.
        adInstance.params   = layoutParams_p;
        adInstance.parentId = parentViewGroup.getId();

        onBannerShownNative(moPubView_p.getAdUnitId());
    }

    /**
     * Detaches the view in every activity but keeps the views loaded; resetting parentId keeps
     * onActivityStarted from re-attaching them.
     */
    public void hideBanner(@NonNull BannerAdInstance adInstance)
    {
        for(MoPubView moPubView_p : adInstance.activityAdInstances.values())
        {
            if(moPubView_p != null)
            {
                ViewGroup vg_p = (ViewGroup)moPubView_p.getParent();
                if(vg_p != null)
                {
                    vg_p.removeView(moPubView_p);
                }
            }
        }

        adInstance.parentId = -1;

        onBannerHiddenNative(adInstance.adUnitId);
    }

    /**
     * Returns true if any activity's view has a parent, not only the current activity's view.
     */
    public boolean isBannerShown(@NonNull BannerAdInstance adInstance)
    {
        for(MoPubView moPubView_p : adInstance.activityAdInstances.values())
        {
            if(moPubView_p != null && moPubView_p.getParent() != null)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Recomputes the position of the current activity's banner, for example after the parent is
     * resized by rotation; detached views are left as they are.
     */
    public void updateOrientation(@NonNull BannerAdInstance adInstance)
    {
        final Activity activity_p = PlatformHelper.Instance.GetActivity();
        if(activity_p == null || activity_p.isFinishing())
        {
            return;
        }

        MoPubView moPubView_p = adInstance.activityAdInstances.get(activity_p.getLocalClassName());
        if(moPubView_p == null || moPubView_p.getParent() == null)
        {
            return;
        }

        // Finds the parent by the id showBanner stored, which is why showBanner assigns one to
        // parents that lack an id.
        ViewGroup parentViewGroup_p = activity_p.getWindow().getDecorView().findViewById(adInstance.parentId);
        float p_w = parentViewGroup_p.getWidth() / this._displayDensity;
        float p_h = parentViewGroup_p.getHeight() / this._displayDensity;
        float c_w = moPubView_p.getAdWidth();
        // A reported size of 0 falls back to the stored pixel size divided by density; stored
        // params of 840 pixels at density 2.625 give 320 dp.
        if(c_w == 0.0f)
        {
            c_w = adInstance.params.width  / this._displayDensity;
        }
        float c_h = moPubView_p.getAdHeight();
        if(c_h == 0.0f)
        {
            c_h = adInstance.params.height / this._displayDensity;
        }

        float newPosition[] = bannerComputePosition(moPubView_p.getAdUnitId(), c_w, c_h, p_w, p_h);

        FrameLayout.LayoutParams layoutParams_p = new FrameLayout.LayoutParams((int)(c_w * this._displayDensity), (int)(c_h * this._displayDensity));
        layoutParams_p.leftMargin = (int)(newPosition[0] * this._displayDensity);
        layoutParams_p.topMargin  = (int)(newPosition[1] * this._displayDensity);
        moPubView_p.setLayoutParams(layoutParams_p);

        adInstance.params = layoutParams_p;
    }

    /**
     * Each call creates a new interstitial bound to the current activity, with this class as its
     * listener. The caller keeps the returned object for show, isInterstitialLoaded and
     * unloadInterstitial, and a null return means no usable activity.
     */
    public MoPubInterstitial loadInterstitial(@NonNull String adUnitId)
    {
        final Activity activity_p = PlatformHelper.Instance.GetActivity();
        if(activity_p == null || activity_p.isFinishing())
        {
            return null;
        }

        MoPubInterstitial interstitialAdInstance_p = new MoPubInterstitial(activity_p, adUnitId);
        interstitialAdInstance_p.setInterstitialAdListener(this);
        interstitialAdInstance_p.load();

        return interstitialAdInstance_p;
    }

    public void unloadInterstitial(@NonNull MoPubInterstitial interstitialAdInstance_p)
    {
        interstitialAdInstance_p.destroy();
    }

    /**
     * Shows only when the ad is ready; false tells the caller nothing was shown.
     */
    public boolean showInterstitial(@NonNull MoPubInterstitial interstitialAdInstance_p)
    {
        if(interstitialAdInstance_p.isReady())
        {
            interstitialAdInstance_p.show();
            return true;
        }

        return false;
    }

    public boolean isInterstitialLoaded(@NonNull MoPubInterstitial interstitialAdInstance_p)
    {
        return interstitialAdInstance_p.isReady();
    }

    /**
     * Rewarded videos have no instance object here and are tracked by ad unit id alone. The
     * listener is registered on every load, so callbacks reach this object even if no earlier load
     * happened.
     */
    public void loadRewardedVideo(@NonNull String adUnitId)
    {
        MoPubRewardedVideos.setRewardedVideoListener(this);
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
    }

    public boolean showRewardedVideo(@NonNull String adUnitId)
    {
        if(MoPubRewardedVideos.hasRewardedVideo(adUnitId))
        {
            MoPubRewardedVideos.showRewardedVideo(adUnitId);
            return true;
        }

        return false;
    }

    public boolean isRewardedVideoLoaded(@NonNull String adUnitId)
    {
        return MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }


    /**
     * Called by MoPub when setup completes and again from the dialog's Agree button. Without
     * consent it returns before registering anything, so the native finish callback waits until
     * consent is given.
     */
    @Override
    public void onInitializationFinished()
    {
        if(!PlatformHelper.Instance.hasGDPRConsent())
        {
            this.showConsentDialog();
            return;
        }

        final Activity activity_p = PlatformHelper.Instance.GetActivity();
        if(activity_p == null || activity_p.isFinishing())
        {
            return;
        }

        // Register for activity events
        activity_p.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState)
            {
                // Activities that are not whitelisted are ignored entirely, including the MoPub
                // lifecycle forwarding.
                if(!PlatformHelper.Instance.isActivityWhitelisted(activity))
                {
                    return;
                }
                MoPub.onCreate(activity);

                // Reload banners known for this activity
                for(BannerAdInstance bannerAdInstance_p : MoPubAdMediatorBridgeHelper.this.bannerAdInstances)
                {
                    // A banner with no entry for this activity class is reported as ReadyToLoad.
                    // One with an entry, even a null one left by onActivityDestroyed, gets a fresh
                    // view for the new activity and is reported as Loading.
                    if(!bannerAdInstance_p.activityAdInstances.containsKey(activity.getLocalClassName()))
                    {
                        MoPubAdMediatorBridgeHelper.this.setBannerState(bannerAdInstance_p.adUnitId, AD_STATE_ReadyToLoad);
                        continue;
                    }

                    // Load ads
                    bannerAdInstance_p.load(activity).setBannerAdListener(MoPubAdMediatorBridgeHelper.this);
                    MoPubAdMediatorBridgeHelper.this.setBannerState(bannerAdInstance_p.adUnitId, AD_STATE_Loading);
                }
            }

            @Override
            public void onActivityStarted(@NonNull final Activity activity)
            {
                if(!PlatformHelper.Instance.isActivityWhitelisted(activity))
                {
                    return;
                }
                MoPub.onStart(activity);

                // Re-attach banners that were shown
                for(BannerAdInstance bannerAdInstance_p : MoPubAdMediatorBridgeHelper.this.bannerAdInstances)
                {
                    MoPubView moPubView_p = bannerAdInstance_p.activityAdInstances.get(activity.getLocalClassName());
                    // Skipped when there is no view for this activity, when it is already
                    // attached, or when the banner is hidden.
                    if(moPubView_p == null || moPubView_p.getParent() != null || bannerAdInstance_p.parentId == -1)
                    {
                        continue;
                    }

                    ViewGroup parentViewGroup_p = activity.getWindow().getDecorView().findViewById(bannerAdInstance_p.parentId);
                    // A new activity may lack the parent, one whose id was generated, for example.
                    if(parentViewGroup_p == null)
                    {
                        continue;
                    }
                    parentViewGroup_p.addView(moPubView_p);
                    // Reported as Showing without computing a new position; the saved layout
                    // params on the view are reused.
                    MoPubAdMediatorBridgeHelper.this.setBannerState(bannerAdInstance_p.adUnitId, AD_STATE_Showing);
                }
            }

            @Override
            public void onActivityResumed(@NonNull final Activity activity)
            {
                if(!PlatformHelper.Instance.isActivityWhitelisted(activity))
                {
                    return;
                }
                MoPub.onResume(activity);

                // Autorefresh is turned on at resume and turned off at pause, before
                // MoPub.onPause, so hidden activities don't keep refreshing banners.
                for(BannerAdInstance bannerAdInstance_p : MoPubAdMediatorBridgeHelper.this.bannerAdInstances)
                {
                    MoPubView moPubView_p = bannerAdInstance_p.activityAdInstances.get(activity.getLocalClassName());
                    if(moPubView_p != null)
                    {
                        moPubView_p.setAutorefreshEnabled(true);
                    }
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity)
            {
                if(!PlatformHelper.Instance.isActivityWhitelisted(activity))
                {
                    return;
                }

                for(BannerAdInstance bannerAdInstance_p : MoPubAdMediatorBridgeHelper.this.bannerAdInstances)
                {
                    MoPubView moPubView_p = bannerAdInstance_p.activityAdInstances.get(activity.getLocalClassName());
                    if(moPubView_p != null)
                    {
                        moPubView_p.setAutorefreshEnabled(false);
                    }
                }

                MoPub.onPause(activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if(!PlatformHelper.Instance.isActivityWhitelisted(activity))
                {
                    return;
                }
                MoPub.onStop(activity);
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                if(!PlatformHelper.Instance.isActivityWhitelisted(activity))
                {
                    return;
                }
                /* pass */
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity)
            {
                if(!PlatformHelper.Instance.isActivityWhitelisted(activity))
                {
                    return;
                }

                for(BannerAdInstance bannerAdInstance_p : MoPubAdMediatorBridgeHelper.this.bannerAdInstances)
                {
                    MoPubView moPubView_p = bannerAdInstance_p.activityAdInstances.get(activity.getLocalClassName());
                    if(moPubView_p == null)
                    {
                        continue;
                    }

                    ViewGroup vg_p = (ViewGroup)moPubView_p.getParent();
                    if(vg_p != null)
                    {
                        vg_p.removeView(moPubView_p);
                    }

                    // The view is detached and destroyed because it is bound to the dying
                    // activity.
                    moPubView_p.destroy();

                    // A null entry is stored instead of removing the key, so the next
                    // onActivityCreated for the same class loads a new view rather than reporting
                    // ReadyToLoad.
                    bannerAdInstance_p.activityAdInstances.put(activity.getLocalClassName(), null);

                    MoPubAdMediatorBridgeHelper.this.setBannerState(bannerAdInstance_p.adUnitId, AD_STATE_ReadyToLoad);
                }

                MoPub.onDestroy(activity);
            }
        });

        // Pass GDPR consent to other ad network SDKs.
        PersonalInfoManager personalInfoManager_p = MoPub.getPersonalInformationManager();
        if(personalInfoManager_p != null)
        {
            // gdprApplies can be null when unknown, and that case is treated as not applying.
            Boolean gdprApplies_p = personalInfoManager_p.gdprApplies();
            boolean gdprApplied   = gdprApplies_p != null && gdprApplies_p;

            // InMobi
            JSONObject inMobiConsent_p = new JSONObject();
            try
            {
                // The consent map for InMobi carries the applicability flag as "1" or "0" and the
                // IAB-format vendor list from MoPub's consent data.
                inMobiConsent_p.put("gdpr_consent_available", true);
                inMobiConsent_p.put("gdpr", gdprApplied ? "1" : "0");
                inMobiConsent_p.put("gdpr_consent", personalInfoManager_p.getConsentData().getConsentedVendorListIabFormat());
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            // The map is passed on even if a put threw, carrying whatever keys were set before the
            // failure.
            InMobiGDPR.setGDPRConsentDictionary(inMobiConsent_p);

            // Fyber
            InneractiveAdManager.setGdprConsent(gdprApplied);
        }

        // Native code is notified last, after lifecycle registration and consent forwarding.
        this.onInitializationFinishedNative();
    }

    /**
     * Banner callbacks pass only the ad unit id, so native code can't tell apart two instances
     * that share an id.
     */
    @Override
    public void onBannerLoaded(MoPubView moPubView)
    {
        this.onBannerLoadedNative(moPubView.getAdUnitId());
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode)
    {
        this.onBannerFailedNative(moPubView.getAdUnitId(), errorCode.toString());
    }

    @Override
    public void onBannerClicked(MoPubView moPubView)
    {
        this.onBannerClickedNative(moPubView.getAdUnitId());
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView)
    {
        this.onBannerExpandedNative(moPubView.getAdUnitId());
    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView)
    {
        this.onBannerCollapsedNative(moPubView.getAdUnitId());
    }

    /**
     * Reads the ad unit id by reflection from the interstitial's private view. Any reflection
     * failure is printed and yields null, and that null is then passed to the native callbacks.
     */
    private String MoPubInterstitialGetAdUnitId(@NonNull MoPubInterstitial interstitial)
    {
        try
        {
            Method method = MoPubInterstitial.class.getDeclaredMethod("getMoPubInterstitialView");
            method.setAccessible(true);

            MoPubInterstitial.MoPubInterstitialView moPubInterstitialView = (MoPubInterstitial.MoPubInterstitialView)method.invoke(interstitial);
            if(moPubInterstitialView != null)
            {
                return moPubInterstitialView.getAdUnitId();
            }
        }
        catch(NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InvocationTargetException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial)
    {
        this.onInterstitialLoadedNative(this.MoPubInterstitialGetAdUnitId(interstitial));
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
    {
        this.onInterstitialFailedNative(this.MoPubInterstitialGetAdUnitId(interstitial), errorCode.toString());
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial)
    {
        this.onInterstitialShownNative(this.MoPubInterstitialGetAdUnitId(interstitial));
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial)
    {
        this.onInterstitialClickedNative(this.MoPubInterstitialGetAdUnitId(interstitial));
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial)
    {
        this.onInterstitialDismissedNative(this.MoPubInterstitialGetAdUnitId(interstitial));
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId)
    {
        this.onRewardedVideoLoadSuccessNative(adUnitId);
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode)
    {
        this.onRewardedVideoLoadFailureNative(adUnitId, errorCode.toString());
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId)
    {
        this.onRewardedVideoStartedNative(adUnitId);
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode)
    {
        this.onRewardedVideoPlaybackErrorNative(adUnitId, errorCode.toString());
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId)
    {
        this.onRewardedVideoClickedNative(adUnitId);
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId)
    {
        this.onRewardedVideoClosedNative(adUnitId);
    }

    /**
     * A single reward can cover several ad unit ids; each one gets its own native call with the
     * reward's label.
     */
    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward)
    {
        for(String adUnitId : adUnitIds)
        {
            this.onRewardedVideoCompletedNative(adUnitId, reward.getLabel());
        }
    }

    // Banner Bridge
    private native float[] bannerComputePosition(@NonNull String adUnitId, float contentWidth, float contentHeight, float parentWidth, float parentHeight);

    private native void onBannerLoadedNative(String adUnitId);

    /**
     * Called only from showBanner after the view is attached and its parent id is recorded.
     */
    private native void onBannerShownNative(String adUnitId);

    /**
     * Called from hideBanner even when no view was attached.
     */
    private native void onBannerHiddenNative(String adUnitId);

    private native void onBannerFailedNative(String adUnitId, String errorCode);

    private native void onBannerClickedNative(String adUnitId);

    private native void onBannerExpandedNative(String adUnitId);

    private native void onBannerCollapsedNative(String adUnitId);

    /**
     * Receives the AD_STATE bytes from the lifecycle callbacks.
     */
    private native void setBannerState(@NonNull String adUnitId, byte adState);

    // Interstitial Bridge

    private native void onInterstitialLoadedNative(String adUnitId);

    private native void onInterstitialFailedNative(String adUnitId, String errorCode);

    private native void onInterstitialShownNative(String adUnitId);

    private native void onInterstitialClickedNative(String adUnitId);

    private native void onInterstitialDismissedNative(String adUnitId);

    // Rewarded Video Bridge

    private native void onRewardedVideoLoadSuccessNative(@NonNull String adUnitId);

    private native void onRewardedVideoLoadFailureNative(@NonNull String adUnitId, String errorCode);

    private native void onRewardedVideoStartedNative(@NonNull String adUnitId);

    private native void onRewardedVideoPlaybackErrorNative(@NonNull String adUnitId, String errorCode);

    private native void onRewardedVideoClickedNative(@NonNull String adUnitId);

    private native void onRewardedVideoClosedNative(@NonNull String adUnitId);

    private native void onRewardedVideoCompletedNative(@NonNull String adUnitId, @NonNull String reward);

    /**
     * Called only from onInitializationFinished once consent is present and an activity is live.
     */
    private native void onInitializationFinishedNative();
}
