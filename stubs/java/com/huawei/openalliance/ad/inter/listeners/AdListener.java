/*
 * Stand-in for the Huawei ads SDK's splash AdListener, which no registry serves: the callbacks
 * the splash view reports.
 */
package com.huawei.openalliance.ad.inter.listeners;

public interface AdListener {

	void onAdFailedToLoad(int errorCode);

	void onAdLoaded();

	void onAdDismissed();
}
