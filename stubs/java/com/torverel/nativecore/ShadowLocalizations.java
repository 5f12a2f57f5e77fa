/*
 * Stand-in for the native core (the C++ library ivorysdk_core), which is not part of this
 * repository: a Robolectric shadow of the project's native methods, registered in
 * robolectric.properties. Each call is recorded by NativeCore.
 */
package com.torverel.nativecore;

import com.torverel.ivorysdk.core.Ivory_Java;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Ivory_Java.Localizations.class, isInAndroidSdk = false)
public class ShadowLocalizations
{
	/**
	 * The text for the key from the stand-in's table, texts.properties; null for an unknown key.
	 */
	@Implementation
	protected String GetLocalizedText(String key)
	{
		NativeCore.record("GetLocalizedText", key);
		return NativeCore.localizedText(key);
	}
}
