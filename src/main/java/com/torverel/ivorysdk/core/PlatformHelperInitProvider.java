/*
 * Runs as a content provider's onCreate when Android creates it for the app process, and uses that
 * hook to start the SDK. A static block loads the native libraries first. onCreate then reads a
 * comma-separated activity whitelist from the application's manifest meta-data and passes the
 * parsed list to PlatformHelper.Instance.Initialize. It then registers a
 * PlatformHelperBroadcastReceiver for the SDK's SEND action. A missing or empty whitelist aborts
 * startup with a RuntimeException. The data methods serve nothing and return null or zero.
 */
package com.torverel.ivorysdk.core;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public final class PlatformHelperInitProvider extends ContentProvider {

	/**
	 * Runs once when the class is first loaded, so the native code is present before onCreate
	 * reaches PlatformHelper.
	 */
	static
	{
		System.loadLibrary("c++_shared");
		System.loadLibrary("ivorysdk_core");
	}

	private static final String WHITELIST_NAME = "ivory_activity_whitelist";
	/**
	 * The same text is logged when the package lookup fails and thrown when no usable whitelist is
	 * found.
	 */
	private static final String WHITELIST_EXCEPTION = "!!![" + WHITELIST_NAME + "] missing from AndroidManifest meta-data!!! See: https://wiki.example/Android+Integration+Guide\n";

	@Override
	public boolean onCreate()
	{
		// The cast assumes the provider's context is the Application object itself.
		final Application context = (Application)getContext();
		String ivoryActivityWhitelist = null;
		try
		{
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			if (bundle != null)
			{
				Object value = bundle.get(WHITELIST_NAME);
				if (value != null)
				{
					ivoryActivityWhitelist = value.toString();
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("ivorysdk_core", WHITELIST_EXCEPTION + e.getMessage());
		}

		// The value is still null when the lookup failed, the meta-data Bundle is null or the key
		// is absent, and each of those cases ends in the exception below.
		if (ivoryActivityWhitelist != null && !ivoryActivityWhitelist.isEmpty())
		{
			// Trimming removes the outer spaces and the regex eats spaces around each comma, so "
			// A, B ,C " gives ["A","B","C"]; split drops trailing empties, so "A,," gives ["A"],
			// but "A,,B" keeps an empty middle entry.
			String[] whitelistedActivities = ivoryActivityWhitelist.trim().split("\\s*,\\s*");
			// Arrays.asList returns a fixed-size list backed by the array, so the list cannot grow
			// or shrink.
			final List<String> whitelistActivitiesList = Arrays.asList(whitelistedActivities);
			PlatformHelper.Instance.Initialize(context, whitelistActivitiesList	);
		}
		else
		{
			throw new RuntimeException(WHITELIST_EXCEPTION);
		}

		// Register Broadcast receiver
		PlatformHelperBroadcastReceiver platformHelperBroadcastReceiver = new PlatformHelperBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("com.torverel.ivorysdk.SEND");
		// The flag-taking overload with RECEIVER_NOT_EXPORTED exists only from API 33, so older
		// devices use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			context.registerReceiver(platformHelperBroadcastReceiver, intentFilter, android.content.Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			context.registerReceiver(platformHelperBroadcastReceiver, intentFilter);
		}

		return true;
	}

	/**
	 * This override and the four after it are required by ContentProvider; none of them reads or
	 * stores data.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
