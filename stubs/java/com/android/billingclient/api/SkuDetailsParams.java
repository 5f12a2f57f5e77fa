/*
 * Stand-in for Google Play Billing (v3 API), which the registry does not serve in this shape and
 * whose client needs the Play Store: only the members that the project calls.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams
{
	private final List<String> skusList;
	private final String skuType;

	private SkuDetailsParams(List<String> skusList, String skuType)
	{
		this.skusList = skusList;
		this.skuType = skuType;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	List<String> getSkusList()
	{
		return skusList;
	}

	String getSkuType()
	{
		return skuType;
	}

	public static class Builder
	{
		private List<String> skusList;
		private String skuType;

		public Builder setSkusList(List<String> skusList)
		{
			this.skusList = new ArrayList<>(skusList);
			return this;
		}

		public Builder setType(String type)
		{
			this.skuType = type;
			return this;
		}

		public SkuDetailsParams build()
		{
			return new SkuDetailsParams(skusList, skuType);
		}
	}
}
