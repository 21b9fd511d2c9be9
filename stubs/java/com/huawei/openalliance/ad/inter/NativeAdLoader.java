/*
 * Stand-in for the Huawei ads SDK's native ad loader (outside code that can't be had). A load
 * answers, posted on the main looper, with one placeholder ad for each non-empty ad id, or with a
 * failure code when there is none. The placeholder's creative type is 3 (big image) unless a test
 * sets another with setPlaceholderCreativeType; its image URL points at no host.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdLoader implements INativeAdLoader {

	/** Reported when no ad id is given. */
	public static final int ERROR_CODE_INVALID_AD_ID = 1;

	private static int placeholderCreativeType = 3;

	private final String[] adIds;
	private NativeAdListener listener;

	public NativeAdLoader(Context context, String[] adIds) {
		this.adIds = adIds;
	}

	public static void setPlaceholderCreativeType(int creativeType) {
		placeholderCreativeType = creativeType;
	}

	@Override
	public void enableDirectReturnVideoAd(boolean enable) {
	}

	@Override
	public void setListener(NativeAdListener listener) {
		this.listener = listener;
	}

	@Override
	public void loadAds(int deviceType, boolean useCache) {
		final int creativeType = placeholderCreativeType;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				Map<String, List<INativeAd>> ads = new HashMap<>();
				for (String adId : adIds) {
					if (!TextUtils.isEmpty(adId)) {
						ads.put(adId, Collections.singletonList(placeholderAd(creativeType)));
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

	private static INativeAd placeholderAd(final int creativeType) {
		return new INativeAd() {
			@Override
			public int getCreativeType() {
				return creativeType;
			}

			@Override
			public String getTitle() {
				return "Placeholder ad";
			}

			@Override
			public List<ImageInfo> getImageInfos() {
				return Collections.singletonList(new ImageInfo("file:///placeholder/ad_image.png"));
			}
		};
	}
}
