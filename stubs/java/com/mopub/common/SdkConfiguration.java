/*
 * Stand-in for the MoPub ad SDK, which the registry does not serve; ad services are not rebuilt.
 * Only the members that the project calls, doing the plain work that lets the bridge run.
 */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class SdkConfiguration
{
	private final String adUnitId;
	private final List<String> additionalNetworks;
	private final Map<String, Map<String, String>> mediatedNetworkConfigurations;
	private final MoPubLog.LogLevel logLevel;

	private SdkConfiguration(Builder builder)
	{
		adUnitId = builder.adUnitId;
		additionalNetworks = new ArrayList<>(builder.additionalNetworks);
		mediatedNetworkConfigurations = new TreeMap<>(builder.mediatedNetworkConfigurations);
		logLevel = builder.logLevel;
	}

	@Override
	public String toString()
	{
		return "adUnitId=" + adUnitId + " networks=" + additionalNetworks + " configurations=" + mediatedNetworkConfigurations + " logLevel=" + logLevel;
	}

	public static final class Builder
	{
		private final String adUnitId;
		private final List<String> additionalNetworks = new ArrayList<>();
		private final Map<String, Map<String, String>> mediatedNetworkConfigurations = new TreeMap<>();
		private MoPubLog.LogLevel logLevel = MoPubLog.LogLevel.INFO;

		public Builder(String adUnitId)
		{
			this.adUnitId = adUnitId;
		}

		public Builder withAdditionalNetwork(String adapterConfigurationClassName)
		{
			additionalNetworks.add(adapterConfigurationClassName);
			return this;
		}

		public Builder withMediatedNetworkConfiguration(String adapterConfigurationClassName, Map<String, String> configuration)
		{
			mediatedNetworkConfigurations.put(adapterConfigurationClassName, new TreeMap<>(configuration));
			return this;
		}

		public Builder withLogLevel(MoPubLog.LogLevel logLevel)
		{
			this.logLevel = logLevel;
			return this;
		}

		public SdkConfiguration build()
		{
			return new SdkConfiguration(this);
		}
	}
}
