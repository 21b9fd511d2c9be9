/*
 * Stand-in for the Huawei ads SDK's interstitial ad listener (outside code that can't be had).
 */
package com.huawei.openalliance.ad.inter.listeners;

public interface InterstitialAdListener {

	void onAdLoaded();

	void onAdOpened();

	void onAdClicked();

	void onAdImpression();

	void onAdLeave();

	void onAdClosed();

	void onAdFailed(int errorCode);
}
