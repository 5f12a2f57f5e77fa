/*
 * Stand-in for the native core (the C++ library ivorysdk_core), which is not part of this
 * repository: a Robolectric shadow of the project's native methods, registered in
 * robolectric.properties. Each call is recorded by NativeCore.
 */
package com.torverel.nativecore;

import com.torverel.ivorysdk.core.Ivory_Java;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Ivory_Java.Debug.class, isInAndroidSdk = false)
public class ShadowDebug
{
	@Implementation
	protected void ImGuiText(String text)
	{
		NativeCore.record("ImGuiText", text);
	}

	/**
	 * True once after the host has pressed that button through NativeCore.pressButton.
	 */
	@Implementation
	protected boolean ImGuiButton(String label)
	{
		NativeCore.record("ImGuiButton", label);
		return NativeCore.takePressedButton(label);
	}
}
