/*
 * Stand-in for a Firebase Remote Config value, which the registry does not serve: only the members
 * that the project calls.
 */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigValue
{
	private final String value;
	private final int source;

	FirebaseRemoteConfigValue(String value, int source)
	{
		this.value = value;
		this.source = source;
	}

	public int getSource()
	{
		return source;
	}

	public String asString()
	{
		return value;
	}

	/**
	 * Reads true, 1, yes and on as true, false, 0, no and off as false, in any case.
	 */
	public boolean asBoolean()
	{
		String text = value.trim().toLowerCase();
		if (text.equals("true") || text.equals("1") || text.equals("yes") || text.equals("on")) return true;
		if (text.equals("false") || text.equals("0") || text.equals("no") || text.equals("off")) return false;
		throw new IllegalArgumentException("Not a boolean: " + value);
	}

	public long asLong()
	{
		return Long.parseLong(value.trim());
	}

	public double asDouble()
	{
		return Double.parseDouble(value.trim());
	}
}
