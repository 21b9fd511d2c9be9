/*
 * Stand-in for the Huawei ads SDK's listener of a shown reward ad (outside code that can't be had).
 */
package com.huawei.openalliance.ad.inter.listeners;

public interface IRewardAdStatusListener {

	void onAdShown();

	void onAdClicked();

	void onAdClosed();

	void onAdCompleted();

	void onRewarded();

	void onAdError(int errorCode, int reason);
}
