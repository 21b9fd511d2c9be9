/*
 * Stand-in for the Huawei ads SDK's native ad loader interface (outside code that can't be had).
 */
package com.huawei.openalliance.ad.inter;

import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

public interface INativeAdLoader {

	void enableDirectReturnVideoAd(boolean enable);

	void setListener(NativeAdListener listener);

	void loadAds(int deviceType, boolean useCache);
}
