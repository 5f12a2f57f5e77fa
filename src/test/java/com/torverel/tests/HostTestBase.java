/*
 * Before every test, resets the static state that a previous test left behind: NativeCore's
 * recorded calls and the debug fragment instance. It then starts the SDK in the host's order,
 * attaching the init provider before building the example activity. The helpers stand in for the
 * native side: call invokes bridge methods by reflection, nativeCalls and logs read back what the
 * SDK reported, and idle/idleFor run work queued on Robolectric's main looper.
 */
package com.torverel.tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.torverel.example.ExampleActivity;
import com.torverel.ivorysdk.core.IvoryDebugFragment;
import com.torverel.ivorysdk.core.PlatformHelperInitProvider;
import com.torverel.nativecore.NativeCore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the SDK as the example host does (the provider, then the whitelisted activity) and calls
 * the bridges as the native core does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase
{
	protected ActivityController<ExampleActivity> controller;
	protected Activity activity;

	@Before
	public void startSdk()
	{
		NativeCore.reset();
		IvoryDebugFragment.instance = null;
		startProvider();
		// setup() moves the activity through create, start and resume, so it is in the foreground
		// when the test begins.
		controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		activity = controller.get();
	}

	static void startProvider()
	{
		ProviderInfo providerInfo = new ProviderInfo();
		providerInfo.authority = "com.torverel.example.ivorysdkinitprovider";
		// Attaching the info runs the provider's onCreate, which is how the host starts the SDK.
		new PlatformHelperInitProvider().attachInfo(RuntimeEnvironment.getApplication(), providerInfo);
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis)
	{
		// idle() runs only tasks that are already due, while idleFor also advances the clock so
		// that delayed posts within that time fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Calls a method by name and argument count, private ones too, as JNI does.
	 */
	static Object call(Object target, String name, Object... args)
	{
		// Only methods declared on the target's own class are searched, and the first match on
		// name and argument count is used. An array meant as a single argument must therefore be
		// cast to Object. Checked exceptions from the method become AssertionErrors.
		for (Method method : target.getClass().getDeclaredMethods())
		{
			if (method.getName().equals(name) && method.getParameterCount() == args.length)
			{
				method.setAccessible(true);
				try
				{
					return method.invoke(target, args);
				}
				catch (InvocationTargetException e)
				{
					if (e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
					throw new AssertionError(e.getCause());
				}
				catch (IllegalAccessException e)
				{
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	/**
	 * The arguments of each recorded native call of that name.
	 */
	static List<List<Object>> nativeCalls(String name)
	{
		List<List<Object>> result = new ArrayList<>();
		// The argument arrays are wrapped as lists so the tests can compare them with List.of and
		// Arrays.asList.
		for (NativeCore.Call call : NativeCore.calls(name)) result.add(Arrays.asList(call.args));
		return result;
	}

	static List<String> logs(String tag)
	{
		List<String> result = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) result.add(item.msg);
		return result;
	}
}
