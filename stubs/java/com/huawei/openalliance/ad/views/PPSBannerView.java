/*
 * Stand-in for the Huawei ads SDK's banner view (outside code that can't be had): a plain
 * placeholder view with a close control, which reports closed. A load with a non-empty ad id
 * reports loaded, posted on the main looper; with an empty id it reports a failure code.
 */
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;

public class PPSBannerView extends FrameLayout {

	/** Reported when the ad id is empty. */
	public static final int ERROR_CODE_INVALID_AD_ID = 1;

	private String adId;
	private BannerAdListener listener;

	public PPSBannerView(Context context) {
		super(context);
		TextView placeholder = new TextView(context);
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.LTGRAY);
		addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView close = new TextView(context);
		close.setText("\u00d7");
		close.setContentDescription("close");
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClosed();
				}
			}
		});
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		setBannerSize(BannerSize.BANNER);
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public void setBannerRefresh(long seconds) {
	}

	public void setBannerSize(BannerSize size) {
		setMinimumHeight((int) (size.getHeight() * getResources().getDisplayMetrics().density));
	}

	public void setAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (TextUtils.isEmpty(adId)) {
					listener.onAdFailedToLoad(ERROR_CODE_INVALID_AD_ID);
				} else {
					listener.onAdLoaded();
				}
			}
		});
	}
}
