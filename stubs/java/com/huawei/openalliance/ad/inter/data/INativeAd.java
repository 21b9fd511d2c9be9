/*
 * Stand-in for the Huawei ads SDK's native ad (outside code that can't be had).
 */
package com.huawei.openalliance.ad.inter.data;

import java.util.List;

public interface INativeAd {

	int getCreativeType();

	String getTitle();

	List<ImageInfo> getImageInfos();
}
