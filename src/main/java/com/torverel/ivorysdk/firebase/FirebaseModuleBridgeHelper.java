/*
 * Bridges SDK code to Firebase analytics, messaging, Crashlytics, Performance and Remote Config.
 * Asynchronous Firebase tasks report back through native methods declared at the end of the class.
 * Two pieces of state are kept. _firebaseAnalytics is set by Analytics_Initialize and must exist
 * before any analytics call. _traces holds running performance traces by name, between StartTrace
 * and StopTrace. Tracked events can be renamed to Firebase's standard events and parameter keys
 * through two static lookup tables before logging.
 */
package com.torverel.ivorysdk.firebase;

import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.JSONHelper;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FirebaseModuleBridgeHelper
{
	private FirebaseAnalytics _firebaseAnalytics;
	/**
	 * Keyed by trace name; an entry exists only between StartTrace and StopTrace, so the metric
	 * and attribute methods act only on running traces.
	 */
	private HashMap<String, Trace>_traces = new HashMap<>();

	/**
	 * Only listed event names get translated, and only translated events have their parameter keys
	 * rewritten in LogTrackedEvent.
	 */
	private static final Map<String, String> _IvoryToFirebaseEventMap = new HashMap()
	{{
		put(Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, com.google.firebase.analytics.FirebaseAnalytics.Event.AD_IMPRESSION);
	}};

	/**
	 * Parameter key renames used only inside translated events, e.g. "ad_value" becomes Firebase's
	 * VALUE parameter; keys not listed keep their names.
	 */
	private static final Map<String, String> _IvoryToFirebaseParametersMap = new HashMap()
	{{
		put("ad_mediator", com.google.firebase.analytics.FirebaseAnalytics.Param.AD_PLATFORM);
		put("adunit_id", com.google.firebase.analytics.FirebaseAnalytics.Param.AD_UNIT_NAME);
		put("ad_format", com.google.firebase.analytics.FirebaseAnalytics.Param.AD_FORMAT);
		put("ad_value", com.google.firebase.analytics.FirebaseAnalytics.Param.VALUE);
		put("ad_currency", com.google.firebase.analytics.FirebaseAnalytics.Param.CURRENCY);
		put("ad_source", com.google.firebase.analytics.FirebaseAnalytics.Param.AD_SOURCE);
	}};

	private void Analytics_Disable(){}
	private void Notifications_Disable(){}
	private void Profilers_Disable(){}
	private void RemoteConfigs_Disable(){}

	/**
	 * Must run before SetUserId, SetUserProperty, LogEvent or LogTrackedEvent, which all
	 * dereference _firebaseAnalytics.
	 */
	private boolean Analytics_Initialize()
	{
		Application app = PlatformHelper.Instance.GetApplication();
		_firebaseAnalytics = FirebaseAnalytics.getInstance(app);
		return true;
	}

	private boolean Notifications_Initialize()
	{
		return true;
	}

	private boolean Profilers_Initialize()
	{
		return true;
	}

	private boolean RemoteConfigs_Initialize(String remoteConfigResourceName)
	{
		Application app = PlatformHelper.Instance.GetApplication();
		FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		// getIdentifier returns 0 when no XML resource has that name, so defaults are registered
		// only when the resource exists; the method reports true either way and does not wait for
		// the async defaults task.
		int resId = app.getResources().getIdentifier(remoteConfigResourceName, "xml", app.getPackageName());
		if (resId > 0)
		{
			firebaseRemoteConfig.setDefaultsAsync(resId);
		}

		return true;
	}

	//*********************************************************************************************
	// analytics
	//*********************************************************************************************

	private void SetUserId(String userId)
	{
		_firebaseAnalytics.setUserId(userId);
	}

	private void SetUserProperty(String key, String value)
	{
		_firebaseAnalytics.setUserProperty(key, value);
	}

	private void LogEvent(String e)
	{
		// Passing a null Bundle logs the event without parameters.
		_firebaseAnalytics.logEvent(e, null);
	}

	private void LogEvent(String e, String data)
	{
		try
		{
			// If the JSON fails to parse, the event is not logged and only the stack trace is
			// printed.
			Bundle bundle = JSONHelper.JsonStringToBundle(data, true);
			_firebaseAnalytics.logEvent(e, bundle);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}

	private void LogTrackedEvent(String event, String data)
	{
		Bundle bundle;
		String eventName = event;
		try
		{
			// Example: ADS_AD_ImpressionTracked with data {"ad_value":0.5,"level":3} is logged as
			// Firebase's ad-impression event with VALUE 0.5 and "level" 3 unchanged.
			if (_IvoryToFirebaseEventMap.containsKey(eventName))
			{
				eventName = _IvoryToFirebaseEventMap.get(eventName);

				//renaming keys
				JSONObject involved = JSONHelper.JsonStringToJson(data, true);
				JSONObject renamedInvolved = new JSONObject();

				Iterator<String> i = involved.keys();
				while (i.hasNext())
				{
					String key = i.next();
					if (_IvoryToFirebaseParametersMap.containsKey(key))
					{
						renamedInvolved.put(_IvoryToFirebaseParametersMap.get(key), involved.get(key));
					}
					else
					{
						renamedInvolved.put(key, involved.get(key));
					}
				}

				// The rebuilt object, not the original string, becomes the Bundle, so renamed keys
				// reach Firebase.
				bundle = JSONHelper.JsonToBundle(renamedInvolved, true);
			}
			else
			{
				bundle = JSONHelper.JsonStringToBundle(data, true);
			}
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
			// A parse failure drops the event entirely rather than logging it without parameters.
			return;
		}

		// Applied after any translation, so every event name has hyphens turned into underscores,
		// e.g. "level-up" is logged as "level_up".
		String firebaseEventName = eventName.replace('-', '_');
		_firebaseAnalytics.logEvent(firebaseEventName, bundle);
	}

	//*********************************************************************************************
	// push notifications
	//*********************************************************************************************

	//Requesting Registration Token - Getting an FCM registration token

	public void Notifications_GetToken()
	{
		// Token retrieval is asynchronous; on success the token goes to OnGetTokenNative, while on
		// failure only a warning is logged and the native side receives no call.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>()
				{
					@Override
					public void onComplete(Task<String> task)
					{
						if (!task.isSuccessful())
						{
							PlatformHelper.Instance.LogWarningNative("Getting FCM registration token failed");
							return;
						}

						// Get new FCM registration token
						String token = task.getResult();

						OnGetTokenNative(token);
					}
				});
	}

	private void SetTag(String tag)
	{
		// Subscribes this device to the messaging topic named by tag; the returned task is not
		// observed, so failures are not reported.
		FirebaseMessaging.getInstance().subscribeToTopic(tag);
	}

	//*********************************************************************************************
	// diagnostics - crashlytics
	//*********************************************************************************************

	private void AnalyticsRenderDebug()
	{
		// Each branch runs when its ImGuiButton call returns true; "Test Crash" throws out of this
		// method, while the other buttons send custom keys, a log line or a non-fatal exception to
		// Crashlytics.
		Ivory_Java.Instance.Debug.ImGuiText("Crashlytics");
		if (Ivory_Java.Instance.Debug.ImGuiButton("Test Crash"))
		{
			throw new RuntimeException("Test Crash");
		}

		if (Ivory_Java.Instance.Debug.ImGuiButton("Test Custom Keys"))
		{
			CustomKeysAndValues customKeysAndValues = new CustomKeysAndValues.Builder()
					.putString("string key", "string value")
					.putString("string key 2", "string  value 2")
					.putBoolean("boolean key", true)
					.putBoolean("boolean key 2", false)
					.putFloat("float key", 1.01f)
					.putFloat("float key 2", 2.02f)
					.build();
			FirebaseCrashlytics.getInstance().setCustomKeys(customKeysAndValues);
		}

		if (Ivory_Java.Instance.Debug.ImGuiButton("Test Custom Log Message"))
		{
			FirebaseCrashlytics.getInstance().log("Horton Custom Log Message");
		}

		if (Ivory_Java.Instance.Debug.ImGuiButton("Report non-fatal exception"))
		{
			FirebaseCrashlytics.getInstance().recordException(new Exception("non-fatal exception"));
		}
	}

	//*********************************************************************************************
	// diagnostics - performance
	//*********************************************************************************************

	private void StartTrace(String name)
	{
		// An existing trace for the name is reused, so a second StartTrace without StopTrace calls
		// start() on the same Trace again.
		Trace trace = _traces.get(name);
		if (trace == null)
		{
			trace = FirebasePerformance.getInstance().newTrace(name);
			_traces.put(name, trace);
		}

		trace.start();
	}

	private void StopTrace(String name)
	{
		Trace trace = _traces.get(name);
		if (trace != null)
		{
			// Removing the entry before stopping means the next StartTrace with this name builds a
			// fresh Trace.
			_traces.remove(name);
			trace.stop();
		}
	}

	private void IncrementTraceMetric(String name, String metricName, long incrementBy)
	{
		// Unknown or stopped trace names are ignored silently here and in SetTraceAttribute;
		// GetTraceAttribute returns null for them.
		Trace trace = _traces.get(name);
		if (trace != null)
		{
			trace.incrementMetric(metricName, incrementBy);
		}
	}

	private void SetTraceAttribute(String name, String attributeName, String value)
	{
		Trace trace = _traces.get(name);
		if (trace != null)
		{
			trace.putAttribute(attributeName, value);
		}
	}

	private String GetTraceAttribute(String name, String attributeName)
	{
		Trace trace = _traces.get(name);
		if (trace != null)
		{
			return trace.getAttribute(attributeName);
		}

		return null;
	}

	//*********************************************************************************************
	// remote config
	//*********************************************************************************************

	private void DownloadAndCacheRemoteConfig()
	{
		FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		// fetch only downloads and caches values; they become readable after
		// ApplyCachedRemoteConfig activates them.
		firebaseRemoteConfig.fetch().addOnCompleteListener(task ->
		{
			if (task.isSuccessful())
			{
				OnRemoteConfigDownloaded();
			}
			else
			{
				OnRemoteConfigDownloadFailed();
			}
		});
	}

	private void ApplyCachedRemoteConfig()
	{
		FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		firebaseRemoteConfig.activate().addOnCompleteListener(task ->
		{
			if (task.isSuccessful())
			{
				// The boolean result of activate is true when this call made fetched values active
				// and false when there was nothing new to activate.
				OnRemoteConfigApplied(task.getResult());
			}
			else
			{
				OnRemoteConfigApplyFailed();
			}
		});
	}

	private void DownloadAndApplyRemoteConfig()
	{
		FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		// Combines fetch and activate in one task and reports through the same two callbacks as
		// ApplyCachedRemoteConfig.
		firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task ->
		{
			if (task.isSuccessful())
			{
				OnRemoteConfigApplied(task.getResult());
			}
			else
			{
				OnRemoteConfigApplyFailed();
			}
		});
	}

	//*****************************
	// get remote config values ***
	//*****************************

	private boolean GetBooleanValue(String key, boolean defaultBooleanValue)
	{
		FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigValue firebaseRemoteConfigValue = firebaseRemoteConfig.getValue(key);
		// A static source means the key has neither a fetched nor a default value, so the caller's
		// default is used instead of the library's built-in one.
		if (firebaseRemoteConfigValue.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
		{
			return defaultBooleanValue;
		}

		try
		{
			// asBoolean throws IllegalArgumentException when the stored text is not a boolean, and
			// the caller's default is returned instead.
			return firebaseRemoteConfigValue.asBoolean();
		}
		catch (IllegalArgumentException ex)
		{
			return defaultBooleanValue;
		}
	}

	private long GetLongValue(String key, long defaultLongValue)
	{
		FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigValue firebaseRemoteConfigValue = firebaseRemoteConfig.getValue(key);
		if (firebaseRemoteConfigValue.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
		{
			return defaultLongValue;
		}

		try
		{
			// Example: a stored value "abc" makes asLong throw, so the caller's default is
			// returned.
			return firebaseRemoteConfigValue.asLong();
		}
		catch (IllegalArgumentException ex)
		{
			return defaultLongValue;
		}
	}

	private double GetDoubleValue(String key, double defaultDoubleValue)
	{
		FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigValue firebaseRemoteConfigValue = firebaseRemoteConfig.getValue(key);
		if (firebaseRemoteConfigValue.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
		{
			return defaultDoubleValue;
		}

		try
		{
			// Unparseable text falls back to the caller's default the same way as the long getter.
			return firebaseRemoteConfigValue.asDouble();
		}
		catch (IllegalArgumentException ex)
		{
			return defaultDoubleValue;
		}
	}

	private String GetStringValue(String key)
	{
		FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		// Unlike the typed getters there is no caller default and no source check; a missing key
		// yields whatever the library returns for a static value.
		return firebaseRemoteConfig.getString(key);
	}

	//***************************
	// native callbacks ***
	//***************************

	private native void OnGetTokenNative(String token);
	/**
	 * These are implemented in native code and are called from the Remote Config task completion
	 * listeners above.
	 */
	private native void OnRemoteConfigDownloaded();
	private native void OnRemoteConfigDownloadFailed();
	private native void OnRemoteConfigApplied(boolean isActivated);
	private native void OnRemoteConfigApplyFailed();
}
