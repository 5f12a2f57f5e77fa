/*
 * Tests the core SDK: the provider's whitelist handling, activity tracking and lifecycle
 * listeners, in-app broadcasts, the HTTP file downloader with its ETag cache, the debug overlay
 * and Product's JSON parsing. The whitelist tests rewrite the app's metadata in Robolectric's
 * package manager before starting the provider. The download tests run a local HttpServer on a
 * free port, which answers 304 when the request's If-None-Match is v1. Native calls are checked as
 * lists of recorded arguments, in the order they were made.
 */
package com.torverel.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.torverel.example.ExampleActivity;
import com.torverel.ivorysdk.core.HTTPFileDownloader;
import com.torverel.ivorysdk.core.IvoryDebugFragment;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.ivorysdk.core.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CoreTest extends HostTestBase
{
	private static void setWhitelist(String value)
	{
		Context app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		if (value != null) metaData.putString("ivory_activity_whitelist", value);
		// Replaces all of the app's metadata. A null value leaves no whitelist key at all, while
		// an empty string leaves an empty one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
	}

	@Test
	public void startSplitsTheWhitelistAndTracksItsActivities()
	{
		// Spaces around the names and commas must be trimmed for both classes to match by their
		// fully qualified names.
		setWhitelist(" com.torverel.tests.OtherActivity , com.torverel.example.ExampleActivity ");
		startProvider();
		assertTrue(PlatformHelper.Instance.isActivityWhitelisted(Robolectric.buildActivity(OtherActivity.class).get()));
		assertTrue(PlatformHelper.Instance.isActivityWhitelisted(activity));
		assertSame(RuntimeEnvironment.getApplication(), PlatformHelper.Instance.GetApplication());
	}

	@Test
	public void missingOrEmptyWhitelistFailsAtLaunch()
	{
		// Null and empty both fail with the same message when the provider starts.
		for (String value : new String[] {null, ""})
		{
			setWhitelist(value);
			try
			{
				startProvider();
				fail("started without a whitelist: " + value);
			}
			catch (RuntimeException e)
			{
				assertTrue(e.getMessage().startsWith("!!![ivory_activity_whitelist] missing from AndroidManifest meta-data!!!"));
			}
		}
	}

	@Test
	public void whitelistedActivitiesAloneBecomeCurrentAndReachListeners()
	{
		List<String> events = new ArrayList<>();
		// A dynamic proxy implements all seven callbacks with one handler, recording the method
		// name and the activity's short class name.
		PlatformHelper.Instance.AddIvoryActivityLifecycleListener((PlatformHelper.IvoryActivityLifecycleListener)Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {PlatformHelper.IvoryActivityLifecycleListener.class},
				(proxy, method, args) -> events.add(method.getName() + " " + ((Activity)args[0]).getLocalClassName())));
		assertSame(activity, PlatformHelper.Instance.GetActivity());

		// An activity outside the whitelist neither becomes current nor reaches listeners, even
		// when it is destroyed.
		Robolectric.buildActivity(OtherActivity.class).setup().pause().stop().destroy();
		assertSame(activity, PlatformHelper.Instance.GetActivity());
		assertTrue(events.isEmpty());

		// A second whitelisted activity takes over as current. Destroying it clears current
		// instead of falling back to the first activity.
		ActivityController<ExampleActivity> second = Robolectric.buildActivity(ExampleActivity.class).setup();
		assertSame(second.get(), PlatformHelper.Instance.GetActivity());
		// The expected order puts save-state between pause and stop, the order in which the
		// controller calls them.
		second.pause().saveInstanceState(new Bundle()).stop().destroy();
		assertNull(PlatformHelper.Instance.GetActivity());
		String name = "ExampleActivity";
		assertEquals(Arrays.asList("OnActivityCreated " + name, "OnActivityStarted " + name, "OnActivityResumed " + name,
				"OnActivityPaused " + name, "OnActivitySaveInstanceState " + name, "OnActivityStopped " + name,
				"OnActivityDestroyed " + name), events);
	}

	@Test
	public void inAppBroadcastReachesTheNativeCoreWithItsExtras() throws Exception
	{
		// The int and string extras arrive as one JSON object that keeps their types, so level
		// reads back as 3.
		activity.sendBroadcast(new Intent("com.torverel.ivorysdk.SEND").setPackage(activity.getPackageName())
				.putExtra("level", 3).putExtra("name", "fox"));
		idle();
		List<List<Object>> received = nativeCalls("OnBroadcastReceivedNative");
		assertEquals(1, received.size());
		org.json.JSONObject extras = new org.json.JSONObject((String)received.get(0).get(0));
		assertEquals(3, extras.getInt("level"));
		assertEquals("fox", extras.getString("name"));
	}

	private static HttpServer startServer()
	{
		try
		{
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/file", exchange ->
			{
				byte[] body = "file body".getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("ETag", "\"v1\"");
				// The header value is compared without quotes, so a client sending v1 gets 304 and
				// no body, shown by the length -1.
				boolean unchanged = "v1".equals(exchange.getRequestHeaders().getFirst("If-None-Match"));
				exchange.sendResponseHeaders(unchanged ? 304 : 200, unchanged ? -1 : body.length);
				if (!unchanged) exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
			return server;
		}
		catch (java.io.IOException e)
		{
			throw new AssertionError(e);
		}
	}

	private static void download(String id, String url, String etag) throws Exception
	{
		HTTPFileDownloader.RunHTTPFileDownloader(id, url, etag).get();
	}

	@Test
	public void downloadGivesTheBodyThenTheCachedCopy() throws Exception
	{
		HttpServer server = startServer();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
		try
		{
			// An empty ETag gives a full download, reported with the id, the unquoted ETag, the
			// body and its length 9.
			download("config", url, "");
			assertEquals(Arrays.asList(Arrays.asList("config", "v1", "file body", 9)), nativeCalls("OnHTTPFileDownloaded"));
			// After a download, the same id with ETag v1 gets a 304 that is served from the cache.
			download("config", url, "v1");
			assertEquals(Arrays.asList(Arrays.asList("config")), nativeCalls("OnHTTPFileLoadedFromCache"));
			assertTrue(nativeCalls("OnHTTPFileDownloadError").isEmpty());
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void downloadErrors() throws Exception
	{
		HttpServer server = startServer();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		int closedPort;
		// Binding port 0 and closing the socket at once yields a port with no listener, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		try
		{
			// A path with no context gets a 404 from the server, reported as an error that carries
			// only the id.
			download("missing", base + "/nothing", "");
			// The ETag matches but the cache lacks the data: the server's 304 is an error.
			download("uncached", base + "/file", "v1");
			download("refused", "http://127.0.0.1:" + closedPort + "/file", "");
		}
		finally
		{
			server.stop(0);
		}
		// Each failure reports only its id, in the order the downloads ran, and nothing counts as
		// downloaded.
		assertEquals(Arrays.asList(Arrays.asList("missing"), Arrays.asList("uncached"), Arrays.asList("refused")), nativeCalls("OnHTTPFileDownloadError"));
		assertTrue(nativeCalls("OnHTTPFileDownloaded").isEmpty());
	}

	@Test
	public void cancelStopsTheDownloadTask()
	{
		List<Runnable> queued = new ArrayList<>();
		// Queueing the task instead of running it keeps it from starting, so the cancel comes
		// before any of its work.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		HTTPFileDownloader task = HTTPFileDownloader.RunHTTPFileDownloader("slow", "http://127.0.0.1:9/file", "");
		// Cancelled before the queued work runs, the task ends cancelled and sends no error
		// callback.
		HTTPFileDownloader.CancelHTTPFileDownloader(task);
		queued.forEach(Runnable::run);
		idle();
		assertTrue(task.isCancelled());
		assertTrue(nativeCalls("OnHTTPFileDownloadError").isEmpty());
	}

	private void setGlEsVersion(int version)
	{
		// Sets the version that PlatformHelper.GetReqGlEsVersion reads back from the activity
		// manager.
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = version;
		shadowOf((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
	}

	private IvoryDebugFragment addDebugFragment()
	{
		IvoryDebugFragment fragment = new IvoryDebugFragment();
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	@Test
	public void debugOverlayShowsTheGlViewAndForwardsTouches()
	{
		setGlEsVersion(0x20000);
		IvoryDebugFragment fragment = addDebugFragment();
		View view = fragment.getView();
		assertTrue(view.findViewById(com.torverel.ivorysdk.core.R.id.glSurfaceViewID) instanceof GLSurfaceView);

		// Down and up report their coordinates, then a down flag of true and then false.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30f, 40f, 0));
		assertEquals(Arrays.asList(Arrays.asList(10f, 20f), Arrays.asList(30f, 40f)), nativeCalls("nativeOnTouch"));
		assertEquals(Arrays.asList(Arrays.asList(true), Arrays.asList(false)), nativeCalls("nativeOnTouchDown"));

		// The arguments are fractions of the display: left margin, top margin, width and height,
		// each truncated to int. For example, a 480 px wide display gives a left margin of 240 and
		// a width of 120.
		fragment.SetGLSurfaceViewRect(0.5f, 0.25f, 0.25f, 0.5f);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
		assertEquals((int)(0.25f * width), params.width);
		assertEquals((int)(0.5f * height), params.height);
		assertEquals((int)(0.5f * width), params.leftMargin);
		assertEquals((int)(0.25f * height), params.topMargin);

		// Only one overlay may exist. A second gets no view and logs an error, and removing it
		// neither replaces the instance nor destroys the native side.
		IvoryDebugFragment second = addDebugFragment();
		assertNull(second.getView());
		assertEquals(Arrays.asList(Arrays.asList("Trying to create a second IvoryDebugFragment!")), nativeCalls("LogErrorNative"));
		activity.getFragmentManager().beginTransaction().remove(second).commitNow();
		assertSame(fragment, IvoryDebugFragment.instance);
		assertTrue(nativeCalls("nativeOnDestroy").isEmpty());

		// Pausing the activity destroys the native side once. Removing the fragment destroys it
		// again and clears the instance.
		controller.pause();
		assertEquals(1, nativeCalls("nativeOnDestroy").size());
		activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
		assertEquals(2, nativeCalls("nativeOnDestroy").size());
		assertNull(IvoryDebugFragment.instance);
	}

	@Test
	public void debugOverlayNeedsGlEs2()
	{
		// 0x10001 is below 2.0, so the fragment gets no view and an error is logged.
		setGlEsVersion(0x10001);
		assertNull(addDebugFragment().getView());
		assertEquals(Arrays.asList(Arrays.asList("This device does not support OpenGL ES 2.")), nativeCalls("LogErrorNative"));
	}

	@Test
	public void productParsesItsJsonAndLeavesInvalidJsonNull() throws Exception
	{
		// The private constructor is reached with its exact parameter types; null SkuDetails and
		// Purchase are enough to exercise the parsing.
		Constructor<Product> constructor = Product.class.getDeclaredConstructor(String.class, String.class, boolean.class,
				com.android.billingclient.api.SkuDetails.class, String.class, com.android.billingclient.api.Purchase.class);
		constructor.setAccessible(true);
		Product product = constructor.newInstance("Gems", "gems_100", true, null, "{\"amount\": 100}", null);
		assertEquals(100, product.productDataJSON.getInt("amount"));
		// Invalid product JSON leaves productDataJSON null instead of throwing.
		assertNull(constructor.newInstance("Gems", "gems_100", true, null, "not json", null).productDataJSON);
	}
}
