/*
 * Stand-in for the native core (the C++ library ivorysdk_core), which is not part of this
 * repository: a Robolectric shadow of the project's native methods, registered in
 * robolectric.properties. Each call is recorded by NativeCore.
 */
package com.torverel.nativecore;

import com.torverel.ivorysdk.core.PlatformHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PlatformHelper.class, isInAndroidSdk = false)
public class ShadowPlatformHelper
{
	@Implementation
	protected void LogNative(String message)
	{
		NativeCore.record("LogNative", message);
	}

	@Implementation
	protected void LogWarningNative(String message)
	{
		NativeCore.record("LogWarningNative", message);
	}

	@Implementation
	protected void LogErrorNative(String message)
	{
		NativeCore.record("LogErrorNative", message);
	}

	@Implementation
	protected void OnBroadcastReceivedNative(String extrasJson)
	{
		NativeCore.record("OnBroadcastReceivedNative", extrasJson);
	}
}
