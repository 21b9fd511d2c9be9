/*
 * Stand-in for the Huawei ads SDK's reward (video) ad loader (outside code that can't be had). A
 * load answers, posted on the main looper, with one placeholder ad for each non-empty ad id, or
 * with a failure code when there is none. Showing the placeholder reports shown, completed,
 * rewarded and closed; a shown ad is no longer valid.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardAdLoader {

	/** Reported when no ad id is given. */
	public static final int ERROR_CODE_INVALID_AD_ID = 1;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String[] adIds;
	private RewardAdListener listener;

	public RewardAdLoader(Context context, String[] adIds) {
		this.adIds = adIds;
	}

	public void setListener(RewardAdListener listener) {
		this.listener = listener;
	}

	public void loadAds(int deviceType, boolean useCache) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				Map<String, List<IRewardAd>> ads = new HashMap<>();
				for (String adId : adIds) {
					if (!TextUtils.isEmpty(adId)) {
						ads.put(adId, Collections.singletonList(placeholderAd()));
					}
				}
				if (ads.isEmpty()) {
					listener.onAdFailed(ERROR_CODE_INVALID_AD_ID);
				} else {
					listener.onAdsLoaded(ads);
				}
			}
		});
	}

	private IRewardAd placeholderAd() {
		return new IRewardAd() {
			private boolean shown;

			@Override
			public boolean isValid() {
				return !shown;
			}

			@Override
			public void show(Context context, final IRewardAdStatusListener statusListener) {
				shown = true;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						statusListener.onAdShown();
						statusListener.onAdCompleted();
						statusListener.onRewarded();
						statusListener.onAdClosed();
					}
				});
			}
		};
	}
}
