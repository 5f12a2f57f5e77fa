/*
 * Stand-in for Firebase Remote Config, which the registry does not serve: only the members that
 * the project calls. Defaults come from the app's XML resource (a defaultsMap of entries, each a
 * key and a value); fetch reads the remote values, one JSON object, from the location named by the
 * system property firebase.remoteconfig.url (a file: URL, or an http: URL on this machine).
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FirebaseRemoteConfig
{
	public static final String LOCATION_PROPERTY = "firebase.remoteconfig.url";

	public static final int VALUE_SOURCE_STATIC = 0;
	public static final int VALUE_SOURCE_DEFAULT = 1;
	public static final int VALUE_SOURCE_REMOTE = 2;

	private static FirebaseRemoteConfig instance = null;

	private final Application application;
	private final Map<String, String> defaults = new HashMap<>();
	private Map<String, String> active = new HashMap<>();
	private Map<String, String> fetched = null;

	private FirebaseRemoteConfig(Application application)
	{
		this.application = application;
	}

	/**
	 * One instance for each application.
	 */
	public static synchronized FirebaseRemoteConfig getInstance()
	{
		Application application = ActivityThread.currentApplication();
		if (instance == null || instance.application != application)
		{
			instance = new FirebaseRemoteConfig(application);
		}
		return instance;
	}

	public Task<Void> setDefaultsAsync(int resourceId)
	{
		try (XmlResourceParser parser = application.getResources().getXml(resourceId))
		{
			String key = null;
			String tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG)
				{
					tag = parser.getName();
				}
				else if (event == XmlPullParser.END_TAG)
				{
					tag = null;
				}
				else if (event == XmlPullParser.TEXT && "key".equals(tag))
				{
					key = parser.getText().trim();
				}
				else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null)
				{
					defaults.put(key, parser.getText());
				}
			}
			return Tasks.forResult(null);
		}
		catch (Exception e)
		{
			return Tasks.forException(e);
		}
	}

	/**
	 * Downloads the remote values; they take effect on activate.
	 */
	public Task<Void> fetch()
	{
		String location = System.getProperty(LOCATION_PROPERTY);
		if (location == null || location.isEmpty())
		{
			return Tasks.forException(new IllegalStateException(LOCATION_PROPERTY + " is not set"));
		}
		try (InputStream in = new URL(location).openStream())
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			Map<String, String> values = new HashMap<>();
			for (Iterator<String> keys = json.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				values.put(key, json.get(key).toString());
			}
			fetched = values;
			return Tasks.forResult(null);
		}
		catch (Exception e)
		{
			return Tasks.forException(e);
		}
	}

	/**
	 * True when the fetched values changed the active ones.
	 */
	public Task<Boolean> activate()
	{
		boolean changed = fetched != null && !fetched.equals(active);
		if (fetched != null)
		{
			active = fetched;
			fetched = null;
		}
		return Tasks.forResult(changed);
	}

	public Task<Boolean> fetchAndActivate()
	{
		Task<Void> fetch = fetch();
		if (!fetch.isSuccessful())
		{
			return Tasks.forException(fetch.getException());
		}
		return activate();
	}

	public FirebaseRemoteConfigValue getValue(String key)
	{
		if (active.containsKey(key))
		{
			return new FirebaseRemoteConfigValue(active.get(key), VALUE_SOURCE_REMOTE);
		}
		if (defaults.containsKey(key))
		{
			return new FirebaseRemoteConfigValue(defaults.get(key), VALUE_SOURCE_DEFAULT);
		}
		return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
	}

	/**
	 * "" for a key that neither the remote values nor the defaults hold.
	 */
	public String getString(String key)
	{
		return getValue(key).asString();
	}
}
