/*
 * Stand-in for the Huawei ads SDK's PPSSplashView (the splash ad view), which no registry serves.
 * A plain view: with a non-empty ad id, loadAd reports loaded and then dismissed, posted on the
 * main looper; with no ad id it reports a failure code.
 */
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.listeners.AdListener;

public class PPSSplashView extends FrameLayout {

	/** Failure code reported when the request names no ad id. */
	public static final int ERROR_NO_AD_ID = 1;

	private AdSlotParam adSlotParam;
	private AdListener adListener;
	private View logo;
	private int sloganResId;
	private int logoResId;
	private int mediaNameResId;

	public PPSSplashView(Context context) {
		super(context);
	}

	public PPSSplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdSlotParam(AdSlotParam adSlotParam) {
		this.adSlotParam = adSlotParam;
	}

	public void setSloganResId(int resId) {
		sloganResId = resId;
	}

	public void setLogo(View logo) {
		this.logo = logo;
	}

	public void setLogoResId(int resId) {
		logoResId = resId;
	}

	public void setMediaNameResId(int resId) {
		mediaNameResId = resId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		final AdListener listener = adListener;
		if (listener == null) {
			return;
		}
		final boolean hasAdId = adSlotParam != null && !adSlotParam.getAdIds().isEmpty()
				&& !TextUtils.isEmpty(adSlotParam.getAdIds().get(0));
		Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!hasAdId) {
					listener.onAdFailedToLoad(ERROR_NO_AD_ID);
					return;
				}
				listener.onAdLoaded();
				listener.onAdDismissed();
			}
		});
	}
}
