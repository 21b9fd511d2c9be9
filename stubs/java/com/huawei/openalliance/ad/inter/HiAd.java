/*
 * Stand-in for the Huawei ads SDK's HiAd (the ad SDK's global settings), which no registry serves.
 * It keeps the settings the app gives it and does nothing else.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public class HiAd {

	private static HiAd instance;

	private boolean logEnabled;
	private int logLevel;
	private boolean userInfoEnabled;

	private HiAd() {
	}

	public static synchronized HiAd getInstance(Context context) {
		if (instance == null) {
			instance = new HiAd();
		}
		return instance;
	}

	public void initLog(boolean enable, int level) {
		logEnabled = enable;
		logLevel = level;
	}

	public void enableUserInfo(boolean enable) {
		userInfoEnabled = enable;
	}
}
