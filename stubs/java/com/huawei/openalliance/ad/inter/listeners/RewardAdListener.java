/*
 * Stand-in for the Huawei ads SDK's reward ad load listener (outside code that can't be had).
 */
package com.huawei.openalliance.ad.inter.listeners;

import com.huawei.openalliance.ad.inter.data.IRewardAd;

import java.util.List;
import java.util.Map;

public interface RewardAdListener {

	void onAdsLoaded(Map<String, List<IRewardAd>> ads);

	void onAdFailed(int errorCode);
}
