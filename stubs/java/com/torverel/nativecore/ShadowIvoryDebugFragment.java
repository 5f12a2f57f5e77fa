/*
 * Stand-in for the native core (the C++ library ivorysdk_core), which is not part of this
 * repository: a Robolectric shadow of the project's native methods, registered in
 * robolectric.properties. Each call is recorded by NativeCore.
 */
package com.torverel.nativecore;

import com.torverel.ivorysdk.core.IvoryDebugFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = IvoryDebugFragment.class, isInAndroidSdk = false)
public class ShadowIvoryDebugFragment
{
	@Implementation
	protected void nativeOnDestroy()
	{
		NativeCore.record("nativeOnDestroy");
	}

	@Implementation
	protected void nativeOnTouch(float x, float y)
	{
		NativeCore.record("nativeOnTouch", x, y);
	}

	@Implementation
	protected void nativeOnTouchDown(boolean down)
	{
		NativeCore.record("nativeOnTouchDown", down);
	}
}
