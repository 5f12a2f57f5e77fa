/*
 * Stand-in for the MoPub ad SDK, which the registry does not serve; ad services are not rebuilt.
 * Only the members that the project calls, doing the plain work that lets the bridge run.
 */
package com.mopub.common;

public final class MoPubReward
{
	private final String label;

	public MoPubReward(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}
}
