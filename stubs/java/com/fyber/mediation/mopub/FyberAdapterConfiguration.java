/*
 * Stand-in for Fyber's MoPub adapter, an ad service that is not rebuilt: the project names this
 * class to add the Fyber network.
 */
package com.fyber.mediation.mopub;

public class FyberAdapterConfiguration
{
}
