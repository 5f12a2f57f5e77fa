/*
 * Stand-in for the native core (the C++ library ivorysdk_core), which is not part of this
 * repository: a Robolectric shadow of the project's native methods, registered in
 * robolectric.properties. Each call is recorded by NativeCore.
 */
package com.torverel.nativecore;

import com.torverel.ivorysdk.core.IvoryDebugFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = IvoryDebugFragment.RendererWrapper.class, isInAndroidSdk = false)
public class ShadowRendererWrapper
{
	@Implementation
	protected void nativeOnSurfaceCreated()
	{
		NativeCore.record("nativeOnSurfaceCreated");
	}

	@Implementation
	protected void nativeOnSurfaceChanged(int width, int height)
	{
		NativeCore.record("nativeOnSurfaceChanged", width, height);
	}

	@Implementation
	protected void nativeOnDrawFrame()
	{
		NativeCore.record("nativeOnDrawFrame");
	}
}
