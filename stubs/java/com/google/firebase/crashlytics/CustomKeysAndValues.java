/*
 * Stand-in for Firebase Crashlytics' custom keys, which the registry does not serve: only the
 * members that the project calls.
 */
package com.google.firebase.crashlytics;

import java.util.Map;
import java.util.TreeMap;

public final class CustomKeysAndValues
{
	final Map<String, String> keysAndValues;

	private CustomKeysAndValues(Map<String, String> keysAndValues)
	{
		this.keysAndValues = keysAndValues;
	}

	public static final class Builder
	{
		private final Map<String, String> keysAndValues = new TreeMap<>();

		public Builder putString(String key, String value)
		{
			keysAndValues.put(key, value);
			return this;
		}

		public Builder putBoolean(String key, boolean value)
		{
			keysAndValues.put(key, Boolean.toString(value));
			return this;
		}

		public Builder putFloat(String key, float value)
		{
			keysAndValues.put(key, Float.toString(value));
			return this;
		}

		public CustomKeysAndValues build()
		{
			return new CustomKeysAndValues(new TreeMap<>(keysAndValues));
		}
	}
}
