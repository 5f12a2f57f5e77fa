/*
 * Stand-in for the native core (the C++ library ivorysdk_core), which is not part of this
 * repository: a Robolectric shadow of the project's native methods, registered in
 * robolectric.properties. Each call is recorded by NativeCore.
 */
package com.torverel.nativecore;

import com.torverel.ivorysdk.firebase.FirebaseModuleBridgeHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FirebaseModuleBridgeHelper.class, isInAndroidSdk = false)
public class ShadowFirebaseModuleBridgeHelper
{
	@Implementation
	protected void OnGetTokenNative(String token)
	{
		NativeCore.record("OnGetTokenNative", token);
	}

	@Implementation
	protected void OnRemoteConfigDownloaded()
	{
		NativeCore.record("OnRemoteConfigDownloaded");
	}

	@Implementation
	protected void OnRemoteConfigDownloadFailed()
	{
		NativeCore.record("OnRemoteConfigDownloadFailed");
	}

	@Implementation
	protected void OnRemoteConfigApplied(boolean isActivated)
	{
		NativeCore.record("OnRemoteConfigApplied", isActivated);
	}

	@Implementation
	protected void OnRemoteConfigApplyFailed()
	{
		NativeCore.record("OnRemoteConfigApplyFailed");
	}
}
