/*
 * Stand-in for the MoPub ad SDK, which the registry does not serve; ad services are not rebuilt.
 * Only the members that the project calls, doing the plain work that lets the bridge run.
 */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.privacy.PersonalInfoManager;

public final class MoPub
{
	private static boolean sdkInitialized = false;
	private static PersonalInfoManager personalInfoManager = null;
	private static Context application = null;

	private MoPub() {}

	/**
	 * One consent state for each application, kept when the SDK starts again; the listener is
	 * called on the main thread.
	 */
	public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener)
	{
		sdkInitialized = true;
		if (application != context.getApplicationContext())
		{
			application = context.getApplicationContext();
			personalInfoManager = new PersonalInfoManager();
		}
		Log.i("MoPub", "initialized: " + configuration);
		new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
	}

	public static boolean isSdkInitialized()
	{
		return sdkInitialized;
	}

	public static PersonalInfoManager getPersonalInformationManager()
	{
		return personalInfoManager;
	}

	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}
	public static void onDestroy(Activity activity) {}
}
