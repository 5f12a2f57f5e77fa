/*
 * Stand-in for Firebase Analytics, which the registry does not serve: only the members that the
 * project calls. It keeps the user id and user properties and writes each event to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics
{
	private static final String TAG = "FirebaseAnalytics";

	public static final class Event
	{
		public static final String AD_IMPRESSION = "ad_impression";
	}

	public static final class Param
	{
		public static final String AD_PLATFORM = "ad_platform";
		public static final String AD_UNIT_NAME = "ad_unit_name";
		public static final String AD_FORMAT = "ad_format";
		public static final String VALUE = "value";
		public static final String CURRENCY = "currency";
		public static final String AD_SOURCE = "ad_source";
	}

	private static FirebaseAnalytics instance = null;

	private final Context application;
	private String userId = null;
	private final Map<String, String> userProperties = new TreeMap<>();

	private FirebaseAnalytics(Context application)
	{
		this.application = application;
	}

	/**
	 * One instance for each application.
	 */
	public static synchronized FirebaseAnalytics getInstance(Context context)
	{
		Context application = context.getApplicationContext();
		if (instance == null || instance.application != application)
		{
			instance = new FirebaseAnalytics(application);
		}
		return instance;
	}

	public void setUserId(String id)
	{
		userId = id;
		Log.i(TAG, "user id: " + id);
	}

	public void setUserProperty(String name, String value)
	{
		userProperties.put(name, value);
		Log.i(TAG, "user properties: " + userProperties);
	}

	/**
	 * Writes "event NAME {key=value, ...} user=ID"; the parameters are sorted by key.
	 */
	public void logEvent(String name, Bundle params)
	{
		Map<String, Object> values = new TreeMap<>();
		if (params != null)
		{
			for (String key : params.keySet()) values.put(key, params.get(key));
		}
		Log.i(TAG, "event " + name + " " + values + " user=" + userId);
	}
}
