/*
 * Stand-in for the native core (the C++ library ivorysdk_core), which is not part of this
 * repository: a Robolectric shadow of the project's native methods, registered in
 * robolectric.properties. Each call is recorded by NativeCore.
 */
package com.torverel.nativecore;

import com.torverel.ivorysdk.core.HTTPFileDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@Implements(value = HTTPFileDownloader.class, isInAndroidSdk = false)
public class ShadowHTTPFileDownloader extends ShadowPausedAsyncTask<String, Void, Void>
{
	/**
	 * True when the cache holds the data of an earlier download of that id.
	 */
	@Implementation
	protected boolean TryLoadDataFromCache(String id)
	{
		NativeCore.record("TryLoadDataFromCache", id);
		return NativeCore.isCached(id);
	}

	@Implementation
	protected void OnHTTPFileLoadedFromCache(String id)
	{
		NativeCore.record("OnHTTPFileLoadedFromCache", id);
	}

	@Implementation
	protected void OnHTTPFileDownloadError(String id)
	{
		NativeCore.record("OnHTTPFileDownloadError", id);
	}

	@Implementation
	protected void OnHTTPFileDownloaded(String id, String etag, byte[] data, int dataSize)
	{
		NativeCore.record("OnHTTPFileDownloaded", id, etag, new String(data, java.nio.charset.StandardCharsets.UTF_8), dataSize);
		NativeCore.cacheFile(id, data);
	}
}
