/*
 * Stand-in for the MoPub ad SDK, which the registry does not serve; ad services are not rebuilt.
 * Only the members that the project calls, doing the plain work that lets the bridge run.
 */
package com.mopub.common.logging;

public final class MoPubLog
{
	public enum LogLevel
	{
		INFO, NONE
	}
}
