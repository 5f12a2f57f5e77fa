package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins the application and its whitelisted activities to the native core. Only activities named
 * in the whitelist become the current activity, and only their lifecycle events reach the
 * listeners added through AddIvoryActivityLifecycleListener.
 */
public final class PlatformHelper
{
	public static final PlatformHelper Instance = new PlatformHelper();

	private static final String PREFERENCES_NAME = "ivorysdk_user_data";

	/**
	 * Receives the lifecycle events of whitelisted activities.
	 */
	public interface IvoryActivityLifecycleListener
	{
		void OnActivityCreated(Activity activity, Bundle bundle);
		void OnActivityStarted(Activity activity);
		void OnActivityResumed(Activity activity);
		void OnActivityPaused(Activity activity);
		void OnActivityStopped(Activity activity);
		void OnActivitySaveInstanceState(Activity activity, Bundle bundle);
		void OnActivityDestroyed(Activity activity);
	}

	private Application _application = null;
	private List<String> _activityWhitelist = new ArrayList<>();
	private Activity _activity = null;
	private final List<IvoryActivityLifecycleListener> _listeners = new CopyOnWriteArrayList<>();

	private PlatformHelper() {}

	/**
	 * Keeps the application and the whitelist of fully qualified activity class names, and starts
	 * tracking activities. The new application starts with no current activity and no listeners.
	 */
	public void Initialize(Application application, List<String> activityWhitelist)
	{
		_application = application;
		_activityWhitelist = activityWhitelist;
		_activity = null;
		_listeners.clear();

		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityCreated(Activity activity, Bundle bundle)
			{
				if (!isActivityWhitelisted(activity)) return;
				_activity = activity;
				for (IvoryActivityLifecycleListener listener : _listeners) listener.OnActivityCreated(activity, bundle);
			}

			@Override
			public void onActivityStarted(Activity activity)
			{
				if (!isActivityWhitelisted(activity)) return;
				_activity = activity;
				for (IvoryActivityLifecycleListener listener : _listeners) listener.OnActivityStarted(activity);
			}

			@Override
			public void onActivityResumed(Activity activity)
			{
				if (!isActivityWhitelisted(activity)) return;
				_activity = activity;
				for (IvoryActivityLifecycleListener listener : _listeners) listener.OnActivityResumed(activity);
			}

			@Override
			public void onActivityPaused(Activity activity)
			{
				if (!isActivityWhitelisted(activity)) return;
				for (IvoryActivityLifecycleListener listener : _listeners) listener.OnActivityPaused(activity);
			}

			@Override
			public void onActivityStopped(Activity activity)
			{
				if (!isActivityWhitelisted(activity)) return;
				for (IvoryActivityLifecycleListener listener : _listeners) listener.OnActivityStopped(activity);
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
			{
				if (!isActivityWhitelisted(activity)) return;
				for (IvoryActivityLifecycleListener listener : _listeners) listener.OnActivitySaveInstanceState(activity, bundle);
			}

			@Override
			public void onActivityDestroyed(Activity activity)
			{
				if (!isActivityWhitelisted(activity)) return;
				// A destroyed activity is no longer current.
				if (_activity == activity) _activity = null;
				for (IvoryActivityLifecycleListener listener : _listeners) listener.OnActivityDestroyed(activity);
			}
		});
	}

	public Application GetApplication()
	{
		return _application;
	}

	/**
	 * The current whitelisted activity, or null when there is none or it was destroyed.
	 */
	public Activity GetActivity()
	{
		return _activity;
	}

	/**
	 * The activity that the native call is made for: the current one.
	 */
	public Activity getActivityForCurrentCall()
	{
		return GetActivity();
	}

	/**
	 * Whitelist entries name activity classes fully qualified, as a manifest does.
	 */
	public boolean isActivityWhitelisted(Activity activity)
	{
		return _activityWhitelist.contains(activity.getClass().getName());
	}

	public void AddIvoryActivityLifecycleListener(IvoryActivityLifecycleListener listener)
	{
		_listeners.add(listener);
	}

	/**
	 * The device's OpenGL ES version, major in the upper 16 bits: 0x20000 is 2.0.
	 */
	public int GetReqGlEsVersion()
	{
		ActivityManager activityManager = (ActivityManager)_application.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getDeviceConfigurationInfo().reqGlEsVersion;
	}

	/**
	 * Kept in the app's preferences, so the value lasts across starts.
	 */
	public void setUserData(String key, boolean value)
	{
		getUserData().edit().putBoolean(key, value).apply();
	}

	public boolean hasGDPRConsent()
	{
		return getUserData().getBoolean("has_gdpr_consent", false);
	}

	private SharedPreferences getUserData()
	{
		return _application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public native void LogNative(String message);
	public native void LogWarningNative(String message);
	public native void LogErrorNative(String message);
	/**
	 * Receives the extras of each in-app broadcast, as one JSON object.
	 */
	native void OnBroadcastReceivedNative(String extrasJson);
}
