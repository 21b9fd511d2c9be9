/*
 * Stand-in for the Huawei ads SDK's banner ad listener (outside code that can't be had).
 */
package com.huawei.openalliance.ad.inter.listeners;

public interface BannerAdListener {

	void onAdLoaded();

	void onAdFailedToLoad(int errorCode);

	void onAdClosed();
}
