/*
 * Stand-in for Firebase Crashlytics, which the registry does not serve: only the members that the
 * project calls. Custom keys, log lines and recorded exceptions go to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics
{
	private static final String TAG = "FirebaseCrashlytics";
	private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

	private FirebaseCrashlytics() {}

	public static FirebaseCrashlytics getInstance()
	{
		return instance;
	}

	public void setCustomKeys(CustomKeysAndValues keysAndValues)
	{
		Log.i(TAG, "custom keys: " + keysAndValues.keysAndValues);
	}

	public void log(String message)
	{
		Log.i(TAG, "log: " + message);
	}

	public void recordException(Throwable throwable)
	{
		Log.w(TAG, "non-fatal: " + throwable);
	}
}
