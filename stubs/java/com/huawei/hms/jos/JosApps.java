/*
 * Stand-in for Huawei's JosApps (game service entry of HMS Core).
 */
package com.huawei.hms.jos;

import android.app.Activity;

public class JosApps {
	public static JosAppsClient getJosAppsClient(Activity activity) {
		return new JosAppsClient();
	}
}
