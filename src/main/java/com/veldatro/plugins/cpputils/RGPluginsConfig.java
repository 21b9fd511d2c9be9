/*
 * Holds the game's configuration, read once from a JSON asset and parsed by Gson into this class's
 * fields.
 */
package com.veldatro.plugins.cpputils;

import android.content.Context;

import com.google.gson.Gson;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

class RGPluginsConfig {

	private static RGPluginsConfig instance;
	private String androidProjectId;
	private String pushNotificationUrl;
	private String rgaCheckUrl;
	private String gameIdAndroid;
	private String gameVariableApiUrl;

	public static RGPluginsConfig GetInstance(Context context) {

		// When the asset cannot be read, instance stays null, null is returned, and the read is
		// tried again on the next call.
		if (instance == null) {
			String data = Util.readFileFromAsset(context,
					"rgplugins_data/rg_game_config_info.json");
			if (data != null) {
				instance = parseJsonData(data);
			} else {
				RGPluginsLog.d("Json Config Data is Null");
			}
		}
		return instance;
	}

	public static String getDefaultUrlToSendRGA() {
		return "https://tracking.example/DataTracking/data_android1.0.php";
	}

	private static RGPluginsConfig parseJsonData(String data) {

		// Gson fills fields whose names match JSON keys; for any key missing from the file, the
		// matching getter returns null.
		return new Gson().fromJson(data, RGPluginsConfig.class);
	}

	public String getAndroidProjectId() {
		return androidProjectId;
	}

	public String getGameIdAndroid() {
		return gameIdAndroid;
	}

	public String getGameVariableApiUrl() {
		return gameVariableApiUrl;
	}

	public String getPushNotificationUrl() {
		return pushNotificationUrl;
	}

	public String getRgaCheckUrl() {
		return rgaCheckUrl;
	}

}
