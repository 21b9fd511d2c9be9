/*
 * Stand-in for the Huawei ads SDK's HiAdSplash (the splash ad settings and availability check),
 * which no registry serves. An ad counts as available when the request names a non-empty ad id.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;

public class HiAdSplash {

	private static HiAdSplash instance;

	private int sloganDefTime;

	private HiAdSplash() {
	}

	public static synchronized HiAdSplash getInstance(Context context) {
		if (instance == null) {
			instance = new HiAdSplash();
		}
		return instance;
	}

	public void setSloganDefTime(int millis) {
		sloganDefTime = millis;
	}

	public boolean isAvailable(AdSlotParam param) {
		if (param == null) {
			return false;
		}
		for (String adId : param.getAdIds()) {
			if (!TextUtils.isEmpty(adId)) {
				return true;
			}
		}
		return false;
	}
}
