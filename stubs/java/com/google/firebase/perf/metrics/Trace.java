/*
 * Stand-in for a Firebase Performance trace, which the registry does not serve: only the members
 * that the project calls. A stopped trace writes its name, duration, attributes and metrics to the
 * log.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Trace
{
	private final String name;
	private final Map<String, String> attributes = new TreeMap<>();
	private final Map<String, Long> metrics = new TreeMap<>();
	private long startTime;

	public Trace(String name)
	{
		this.name = name;
	}

	public void start()
	{
		startTime = SystemClock.elapsedRealtime();
	}

	public void stop()
	{
		Log.i("FirebasePerformance", "trace " + name + " " + (SystemClock.elapsedRealtime() - startTime) + " ms attributes=" + attributes + " metrics=" + metrics);
	}

	public void incrementMetric(String metricName, long incrementBy)
	{
		metrics.merge(metricName, incrementBy, Long::sum);
	}

	public void putAttribute(String attribute, String value)
	{
		attributes.put(attribute, value);
	}

	public String getAttribute(String attribute)
	{
		return attributes.get(attribute);
	}
}
