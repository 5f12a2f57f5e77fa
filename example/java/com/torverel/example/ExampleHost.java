/*
 * Drives the SDK end to end in one Robolectric test. It attaches the init provider to the
 * application and opens the whitelisted activity, then calls each bridge in turn: store,
 * analytics, ads, file download and the debug overlay. Work the bridges post to the main looper
 * runs only when idle() drains it, so any later step that depends on that work must come after
 * idle(). Private entry points are reached by name through call(). All sections share the one
 * application and activity.
 */
package com.torverel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torverel.ivorysdk.core.GooglePlayStoreModuleBridgeHelper;
import com.torverel.ivorysdk.core.HTTPFileDownloader;
import com.torverel.ivorysdk.core.IvoryDebugFragment;
import com.torverel.ivorysdk.core.PlatformHelperInitProvider;
import com.torverel.ivorysdk.firebase.FirebaseModuleBridgeHelper;
import com.torverel.ivorysdk.mopub.MoPubAdMediatorBridgeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The example host: it does Android's part (starts the SDK's provider, opens the whitelisted
 * activity) and the native core's part (creates the bridges and calls their entry points, private
 * ones through reflection as JNI does). The native callbacks that come back are printed by the
 * native-core stand-in, lines starting with "native". Run: mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost
{
	@Test
	public void run() throws Exception
	{
		// Sends Android log output to standard output, so SDK log lines appear among the section
		// headers printed below.
		ShadowLog.stream = System.out;

		System.out.println("== Android starts the SDK and opens the activity");
		// Android attaches the app's providers to the Application at launch.
		ProviderInfo providerInfo = new ProviderInfo();
		// The provider is attached before the activity is built, as Android does at launch, so
		// whatever it sets up already exists when the activity is created.
		providerInfo.authority = "com.torverel.example.ivorysdkinitprovider";
		new PlatformHelperInitProvider().attachInfo(RuntimeEnvironment.getApplication(), providerInfo);
		// setup() drives create, start and resume, so the activity is resumed when the bridges
		// run.
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

		System.out.println("== Store: Initialize with two catalogued products and one unknown");
		GooglePlayStoreModuleBridgeHelper store = new GooglePlayStoreModuleBridgeHelper();
		// The cast to Object makes the array a single argument instead of the varargs array
		// itself, so call() looks for an Initialize with one parameter.
		call(store, "Initialize", (Object)new String[] {"gems_100", "vip_monthly", "golden_sword"});
		// Runs the work that Initialize posted to the main looper before the next section starts.
		idle();

		System.out.println("== Firebase: analytics event with a JSON parameter");
		FirebaseModuleBridgeHelper firebase = new FirebaseModuleBridgeHelper();
		call(firebase, "Analytics_Initialize");
		// The parameters cover a whole number, a fractional number and text.
		call(firebase, "LogEvent", "level_complete", "{\"level\": 7, \"score\": 1250.5, \"hero\": \"fox\"}");

		System.out.println("== Ads: initialize, accept consent, load and show a banner");
		MoPubAdMediatorBridgeHelper ads = new MoPubAdMediatorBridgeHelper();
		// initialize is public and is called directly; the consent dialog it leads to appears only
		// after the looper is idled.
		ads.initialize("example-mopub-adunit");
		idle();
		// Accepting consent here, then idling, lets initialization finish before a banner is
		// loaded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The size is in dp; the returned object is handed back to showBanner.
		Object banner = ads.loadBanner("example-banner-adunit", 320, 50);
		idle();
		// A null parent places the banner in the activity's content view.
		call(ads, "showBanner", banner, null);

		System.out.println("== HTTP file download from a server on 127.0.0.1");
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/levels.json", exchange ->
		{
			byte[] body = "{\"levels\": [1, 2, 3]}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("ETag", "\"levels-v1\"");
			// The length is sent before the body, so the client reads exactly body.length bytes.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try
		{
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/levels.json";
			// get() blocks until the download task ends, so the server is not stopped in the
			// middle of a request; an empty ETag asks for the full body.
			HTTPFileDownloader.RunHTTPFileDownloader("levels", url, "").get();
		}
		finally
		{
			// This runs in finally, so the port is freed even when the download throws.
			server.stop(0);
		}

		System.out.println("== Debug overlay on a device with OpenGL ES 2.0");
		ConfigurationInfo glEs2 = new ConfigurationInfo();
		// 0x20000 is OpenGL ES 2.0, which the overlay needs; with a lower version the fragment
		// gets no view.
		glEs2.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(glEs2);
		IvoryDebugFragment fragment = new IvoryDebugFragment();
		// commitNow creates the fragment's view at once, so getView below is already set.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		System.out.println("debug view created: " + fragment.getView());
	}

	private static void idle()
	{
		// The paused main looper runs posted work only when told to; this runs everything queued
		// there.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls a bridge method by name, as the native core does through JNI.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception
	{
		// Only methods declared on the target's own class are searched. The first one whose name
		// and argument count match is invoked, so overloads with the same count are not told apart
		// by type.
		for (Method method : target.getClass().getDeclaredMethods())
		{
			if (method.getName().equals(name) && method.getParameterCount() == args.length)
			{
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
