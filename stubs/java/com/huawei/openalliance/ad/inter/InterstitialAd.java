/*
 * Stand-in for the Huawei ads SDK's interstitial ad (outside code that can't be had). A load with
 * a non-empty ad id reports loaded, posted on the main looper; with an empty id it reports a
 * failure code. A show of a loaded ad reports opened, then closed.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.openalliance.ad.inter.listeners.InterstitialAdListener;

public class InterstitialAd {

	/** Reported when the ad id is empty. */
	public static final int ERROR_CODE_INVALID_AD_ID = 1;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String adId;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (TextUtils.isEmpty(adId)) {
					listener.onAdFailed(ERROR_CODE_INVALID_AD_ID);
				} else {
					loaded = true;
					listener.onAdLoaded();
				}
			}
		});
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdOpened();
					listener.onAdClosed();
				}
			}
		});
	}
}
