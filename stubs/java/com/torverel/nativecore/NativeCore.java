/*
 * Stand-in for the native core (the C++ library ivorysdk_core), which is not part of this
 * repository: Robolectric shadows of the project's native methods, registered in
 * robolectric.properties. Each call is recorded by NativeCore.
 */
package com.torverel.nativecore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The native core's side of the bridges: it records and prints each native call, keeps the files
 * downloaded for its cache, holds a small text table and the debug UI's pressed buttons.
 */
public final class NativeCore
{
	/**
	 * One native call: the method's name and its arguments.
	 */
	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			return name + Arrays.deepToString(args);
		}
	}

	private static final List<Call> calls = new ArrayList<>();
	private static final Map<String, byte[]> cache = new ConcurrentHashMap<>();
	private static final Set<String> pressedButtons = new HashSet<>();
	private static final Properties texts = new Properties();

	static
	{
		try (InputStream in = NativeCore.class.getResourceAsStream("texts.properties"))
		{
			texts.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private NativeCore() {}

	static void record(String name, Object... args)
	{
		Call call = new Call(name, args);
		synchronized (calls)
		{
			calls.add(call);
		}
		System.out.println("native " + call);
	}

	/**
	 * The recorded calls of that name, oldest first.
	 */
	public static List<Call> calls(String name)
	{
		List<Call> found = new ArrayList<>();
		synchronized (calls)
		{
			for (Call call : calls)
			{
				if (call.name.equals(name)) found.add(call);
			}
		}
		return found;
	}

	/**
	 * Forgets the recorded calls, the cache and the pressed buttons.
	 */
	public static void reset()
	{
		synchronized (calls)
		{
			calls.clear();
		}
		cache.clear();
		synchronized (pressedButtons)
		{
			pressedButtons.clear();
		}
	}

	/**
	 * The host presses a button of the debug UI; ImGuiButton reports it once.
	 */
	public static void pressButton(String label)
	{
		synchronized (pressedButtons)
		{
			pressedButtons.add(label);
		}
	}

	static boolean takePressedButton(String label)
	{
		synchronized (pressedButtons)
		{
			return pressedButtons.remove(label);
		}
	}

	static void cacheFile(String id, byte[] data)
	{
		cache.put(id, data);
	}

	static boolean isCached(String id)
	{
		return cache.containsKey(id);
	}

	static String localizedText(String key)
	{
		return texts.getProperty(key);
	}
}
