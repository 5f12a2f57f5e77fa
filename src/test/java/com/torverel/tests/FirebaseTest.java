/*
 * Exercises the Firebase bridge helper through HostTestBase's reflective calls, the way native
 * code would call it. Results are checked in two places: the log lines written under each Firebase
 * tag, and the native callbacks that NativeCore records. Callbacks that are posted to the main
 * looper only show up after idle() runs. The remote-config tests point
 * FirebaseRemoteConfig.LOCATION_PROPERTY at a temporary JSON file through setRemoteValues, and
 * clearRemoteLocation removes that property after each test so the next test starts with no
 * download location.
 */
package com.torverel.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.firebase.FirebaseModuleBridgeHelper;
import com.torverel.nativecore.NativeCore;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class FirebaseTest extends HostTestBase
{
	/**
	 * JUnit builds a new test object for each test method, so each test gets its own helper.
	 */
	private final FirebaseModuleBridgeHelper firebase = new FirebaseModuleBridgeHelper();

	@After
	public void clearRemoteLocation()
	{
		// Without this, a location set by one test would carry into the next, and
		// remoteConfigDownloadAndApply's first calls would no longer fail.
		System.clearProperty(FirebaseRemoteConfig.LOCATION_PROPERTY);
	}

	@Test
	public void analyticsLogsEventsWithTypedAndRenamedParameters()
	{
		assertEquals(true, call(firebase, "Analytics_Initialize"));
		call(firebase, "SetUserId", "player-1");
		call(firebase, "SetUserProperty", "tier", "gold");
		call(firebase, "LogEvent", "app_open");
		// The expected log shows the parameters sorted by key (hero, level, score, vip) and keeps
		// their JSON types: 7 stays an integer and 2.0 stays a double.
		call(firebase, "LogEvent", "level_up", "{\"level\": 7, \"score\": 2.0, \"vip\": true, \"hero\": \"fox\"}");
		// A null payload logs an empty parameter set, the same as the one-argument call above.
		call(firebase, "LogEvent", "no_data", null);
		// The impression event is expected under the name ad_impression. Four keys are renamed:
		// ad_mediator to ad_platform, adunit_id to ad_unit_name, ad_value to value and ad_currency
		// to currency. ad_format, ad_source and the unknown extra key keep their names.
		call(firebase, "LogTrackedEvent", Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked,
				"{\"ad_mediator\": \"mopub\", \"adunit_id\": \"u1\", \"ad_format\": \"banner\", \"ad_value\": 0.5, \"ad_currency\": \"USD\", \"ad_source\": \"applovin\", \"extra\": 1}");
		// The expected name sys_ads_banner_remove_ads shows that the hyphen is turned into an
		// underscore.
		call(firebase, "LogTrackedEvent", "sys_ads_banner_remove-ads", "{\"ad_value\": 2}");
		// Neither this text payload nor the JSON array below has an entry in the expected list, so
		// both are dropped without logging an event.
		call(firebase, "LogTrackedEvent", "sys_ads_banner_shown", "not json");
		call(firebase, "LogTrackedEvent", Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, "[1]");
		// Every event line ends with user=player-1, which shows that the user id set before the
		// events applies to all of them.
		assertEquals(List.of("user id: player-1", "user properties: {tier=gold}",
				"event app_open {} user=player-1",
				"event level_up {hero=fox, level=7, score=2.0, vip=true} user=player-1",
				"event no_data {} user=player-1",
				"event ad_impression {ad_format=banner, ad_platform=mopub, ad_source=applovin, ad_unit_name=u1, currency=USD, extra=1, value=0.5} user=player-1",
				"event sys_ads_banner_remove_ads {ad_value=2} user=player-1"), logs("FirebaseAnalytics"));
	}

	@Test
	public void notificationsGiveTheInstallTokenAndSubscribeTopics()
	{
		assertEquals(true, call(firebase, "Notifications_Initialize"));
		// The token is requested twice and idle() then delivers both callbacks. The assertions
		// require the same non-empty token both times.
		firebase.Notifications_GetToken();
		firebase.Notifications_GetToken();
		idle();
		List<List<Object>> tokens = nativeCalls("OnGetTokenNative");
		assertEquals(2, tokens.size());
		assertEquals(tokens.get(0), tokens.get(1));
		assertFalse(((String)tokens.get(0).get(0)).isEmpty());
		call(firebase, "SetTag", "news");
		assertEquals(List.of("topics: [news]"), logs("FirebaseMessaging"));
	}

	@Test
	public void crashlyticsPanelRunsThePressedButtons()
	{
		// With no button pressed, the panel draws one "Crashlytics" text and four buttons and logs
		// nothing.
		call(firebase, "AnalyticsRenderDebug");
		assertEquals(List.of(List.of("Crashlytics")), nativeCalls("ImGuiText"));
		assertEquals(4, nativeCalls("ImGuiButton").size());
		assertTrue(logs("FirebaseCrashlytics").isEmpty());

		// These presses only produce log lines after the render call below, so a pressed button
		// takes effect on the next render.
		NativeCore.pressButton("Test Custom Keys");
		NativeCore.pressButton("Test Custom Log Message");
		NativeCore.pressButton("Report non-fatal exception");
		call(firebase, "AnalyticsRenderDebug");
		assertEquals(List.of("custom keys: {boolean key=true, boolean key 2=false, float key=1.01, float key 2=2.02, string key=string value, string key 2=string  value 2}",
				"log: Horton Custom Log Message", "non-fatal: java.lang.Exception: non-fatal exception"), logs("FirebaseCrashlytics"));

		NativeCore.pressButton("Test Crash");
		try
		{
			// call rethrows a RuntimeException from the invoked method without wrapping it, so the
			// catch sees the "Test Crash" message directly.
			call(firebase, "AnalyticsRenderDebug");
			fail("no crash");
		}
		catch (RuntimeException e)
		{
			assertEquals("Test Crash", e.getMessage());
		}
	}

	@Test
	public void tracesKeepAttributesAndMetricsUntilStopped()
	{
		call(firebase, "StartTrace", "load");
		call(firebase, "SetTraceAttribute", "load", "level", "3");
		// The two increments add up: 2 + 3 gives assets=5 in the stop log.
		call(firebase, "IncrementTraceMetric", "load", "assets", 2L);
		call(firebase, "IncrementTraceMetric", "load", "assets", 3L);
		assertEquals("3", call(firebase, "GetTraceAttribute", "load", "level"));

		// "idle" is never started, so setting an attribute, adding a metric and stopping it leave
		// no attribute and add no log line.
		call(firebase, "SetTraceAttribute", "idle", "level", "1");
		call(firebase, "IncrementTraceMetric", "idle", "assets", 1L);
		call(firebase, "StopTrace", "idle");
		assertNull(call(firebase, "GetTraceAttribute", "idle", "level"));

		call(firebase, "StopTrace", "load");
		// Stopping a trace drops its attributes. Only the stop of "load" is logged, with a
		// duration that the pattern accepts as any number of milliseconds.
		assertNull(call(firebase, "GetTraceAttribute", "load", "level"));
		List<String> logs = logs("FirebasePerformance");
		assertEquals(1, logs.size());
		assertTrue(logs.get(0), logs.get(0).matches("trace load \\d+ ms attributes=\\{level=3\\} metrics=\\{assets=5\\}"));
	}

	/**
	 * Writes the JSON to a temporary file, which is deleted when the JVM exits, and sets the
	 * remote location to that file's file: URI.
	 */
	private static void setRemoteValues(String json) throws Exception
	{
		Path file = Files.createTempFile("remote-config", ".json");
		file.toFile().deleteOnExit();
		Files.write(file, json.getBytes(StandardCharsets.UTF_8));
		System.setProperty(FirebaseRemoteConfig.LOCATION_PROPERTY, file.toUri().toString());
	}

	@Test
	public void remoteConfigDefaultsComeFromTheAppResource()
	{
		// An unknown defaults resource leaves welcome_text as the empty string. Loading
		// remote_config_defaults afterwards supplies "Hello", true and 3.
		call(firebase, "RemoteConfigs_Initialize", "no_such_defaults");
		assertEquals("", call(firebase, "GetStringValue", "welcome_text"));
		call(firebase, "RemoteConfigs_Initialize", "remote_config_defaults");
		assertEquals("Hello", call(firebase, "GetStringValue", "welcome_text"));
		assertEquals(true, call(firebase, "GetBooleanValue", "ads_enabled", false));
		assertEquals(3L, call(firebase, "GetLongValue", "max_lives", 0L));
	}

	@Test
	public void remoteConfigDownloadAndApply() throws Exception
	{
		// These three calls all fail: the first two run with no location set and the third with a
		// file that does not exist. Together they are expected to give two download failures and
		// one apply failure.
		call(firebase, "DownloadAndCacheRemoteConfig");
		call(firebase, "DownloadAndApplyRemoteConfig");
		System.setProperty(FirebaseRemoteConfig.LOCATION_PROPERTY, "file:/no/such/remote-config.json");
		call(firebase, "DownloadAndCacheRemoteConfig");
		idle();
		assertEquals(2, nativeCalls("OnRemoteConfigDownloadFailed").size());
		assertEquals(1, nativeCalls("OnRemoteConfigApplyFailed").size());

		setRemoteValues("{\"welcome_text\": \"Hi\"}");
		call(firebase, "DownloadAndCacheRemoteConfig");
		idle();
		assertEquals(1, nativeCalls("OnRemoteConfigDownloaded").size());
		// Downloading and caching alone does not change what the getters return. The value stays
		// "" until ApplyCachedRemoteConfig runs.
		assertEquals("", call(firebase, "GetStringValue", "welcome_text"));
		call(firebase, "ApplyCachedRemoteConfig");
		idle();
		assertEquals("Hi", call(firebase, "GetStringValue", "welcome_text"));
		// Applied is reported as true for the first apply of "Hi", false for these two calls while
		// "Hi" is already active, and true again once "Hey" is downloaded and applied.
		call(firebase, "ApplyCachedRemoteConfig");
		call(firebase, "DownloadAndApplyRemoteConfig");
		setRemoteValues("{\"welcome_text\": \"Hey\"}");
		call(firebase, "DownloadAndApplyRemoteConfig");
		idle();
		assertEquals(List.of(List.of(true), List.of(false), List.of(false), List.of(true)), nativeCalls("OnRemoteConfigApplied"));
		assertEquals("Hey", call(firebase, "GetStringValue", "welcome_text"));
	}

	@Test
	public void typedValuesFallBackToTheCallersDefault() throws Exception
	{
		call(firebase, "RemoteConfigs_Initialize", "remote_config_defaults");
		// Every remote value is a string, so each typed getter has to parse it.
		setRemoteValues("{\"max_lives\": \"many\", \"ratio\": \"0.25\", \"ads_enabled\": \"maybe\", \"music\": \"off\"}");
		call(firebase, "DownloadAndApplyRemoteConfig");
		idle();
		// "many" is not a long, so the caller's 9 wins over the 3 from the defaults resource. The
		// same value read as a double falls back to 1.5.
		assertEquals(9L, call(firebase, "GetLongValue", "max_lives", 9L));
		assertEquals(0.25, call(firebase, "GetDoubleValue", "ratio", 1.0));
		assertEquals(1.5, call(firebase, "GetDoubleValue", "max_lives", 1.5));
		// "maybe" is not a boolean, so the caller's true is returned, while "off" is read as
		// false.
		assertEquals(true, call(firebase, "GetBooleanValue", "ads_enabled", true));
		assertEquals(false, call(firebase, "GetBooleanValue", "music", true));
		assertEquals(true, call(firebase, "GetBooleanValue", "unknown", true));
		assertEquals(7L, call(firebase, "GetLongValue", "unknown", 7L));
		assertEquals(2.5, call(firebase, "GetDoubleValue", "unknown", 2.5));
		// welcome_text is absent from the remote JSON, so the value from the defaults resource
		// still holds.
		assertEquals("Hello", call(firebase, "GetStringValue", "welcome_text"));
	}
}
