/*
 * Stand-in for the Huawei ads SDK's banner size (outside code that can't be had).
 */
package com.huawei.openalliance.ad.inter.data;

public class BannerSize {

	public static final BannerSize BANNER = new BannerSize(320, 50);

	private final int heightDp;

	private BannerSize(int widthDp, int heightDp) {
		this.heightDp = heightDp;
	}

	public int getHeight() {
		return heightDp;
	}
}
