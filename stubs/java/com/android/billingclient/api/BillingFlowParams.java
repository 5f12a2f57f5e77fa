/*
 * Stand-in for Google Play Billing (v3 API), which the registry does not serve in this shape and
 * whose client needs the Play Store: only the members that the project calls.
 */
package com.android.billingclient.api;

public class BillingFlowParams
{
	private final SkuDetails skuDetails;

	private BillingFlowParams(SkuDetails skuDetails)
	{
		this.skuDetails = skuDetails;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	SkuDetails getSkuDetails()
	{
		return skuDetails;
	}

	public static class Builder
	{
		private SkuDetails skuDetails;

		public Builder setSkuDetails(SkuDetails skuDetails)
		{
			this.skuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build()
		{
			return new BillingFlowParams(skuDetails);
		}
	}
}
