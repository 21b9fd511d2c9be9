/*
 * Stand-in for the Huawei ads SDK's reward (video) ad (outside code that can't be had).
 */
package com.huawei.openalliance.ad.inter.data;

import android.content.Context;

import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;

public interface IRewardAd {

	boolean isValid();

	void show(Context context, IRewardAdStatusListener listener);
}
