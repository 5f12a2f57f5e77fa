package com.torverel.ivorysdk.core;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns JSON text into JSONObjects and Bundles. With emptyIfMissing true, a null or empty input
 * gives an empty result instead of an error.
 */
public final class JSONHelper
{
	private JSONHelper() {}

	public static JSONObject JsonStringToJson(String json, boolean emptyIfMissing) throws JSONException
	{
		if (emptyIfMissing && (json == null || json.isEmpty()))
		{
			return new JSONObject();
		}
		return new JSONObject(json);
	}

	public static Bundle JsonStringToBundle(String json, boolean emptyIfMissing) throws JSONException
	{
		return JsonToBundle(JsonStringToJson(json, emptyIfMissing), emptyIfMissing);
	}

	/**
	 * Values keep their JSON types: text, whole numbers as long, other numbers as double and
	 * booleans; nested objects and arrays become their JSON text.
	 */
	public static Bundle JsonToBundle(JSONObject json, boolean emptyIfMissing) throws JSONException
	{
		Bundle bundle = new Bundle();
		if (emptyIfMissing && json == null)
		{
			return bundle;
		}

		Iterator<String> keys = json.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			Object value = json.get(key);
			if (value instanceof Integer || value instanceof Long)
			{
				bundle.putLong(key, ((Number)value).longValue());
			}
			else if (value instanceof Number)
			{
				bundle.putDouble(key, ((Number)value).doubleValue());
			}
			else if (value instanceof Boolean)
			{
				bundle.putBoolean(key, (Boolean)value);
			}
			else
			{
				bundle.putString(key, value.toString());
			}
		}
		return bundle;
	}
}
