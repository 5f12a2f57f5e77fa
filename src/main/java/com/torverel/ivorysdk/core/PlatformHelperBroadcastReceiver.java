package com.torverel.ivorysdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the extras of each com.torverel.ivorysdk.SEND broadcast to the native core as one JSON
 * object; an intent without extras gives an empty object.
 */
public class PlatformHelperBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		JSONObject extrasJson = new JSONObject();
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			for (String key : extras.keySet())
			{
				try
				{
					extrasJson.put(key, JSONObject.wrap(extras.get(key)));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		PlatformHelper.Instance.OnBroadcastReceivedNative(extrasJson.toString());
	}
}
