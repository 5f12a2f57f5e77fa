/*
 * Stand-in for the MoPub ad SDK, which the registry does not serve; ad services are not rebuilt.
 * Only the members that the project calls, doing the plain work that lets the bridge run.
 */
package com.mopub.network;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Networking
{
	private static ExecutorService requestQueue = null;

	private Networking() {}

	public static synchronized ExecutorService getRequestQueue(Context context)
	{
		if (requestQueue == null) requestQueue = Executors.newSingleThreadExecutor();
		return requestQueue;
	}
}
