/*
 * Stand-in for the AppLovin SDK, an ad service that is not rebuilt: only the member that the
 * project calls.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk
{
	private AppLovinSdk() {}

	public static void initializeSdk(Context context)
	{
		Log.i("AppLovinSdk", "initialized for " + context.getPackageName());
	}
}
