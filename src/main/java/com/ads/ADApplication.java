/*
 * Reads key-value settings from the ad.properties asset when the process starts, before
 * AdManger.initSDK and SDKManager.initSDK run. Static getters then serve the settings, giving a
 * default or null for absent keys.
 */
package com.ads;

import android.app.Application;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ADApplication extends Application {

	private static final String TAG = "ADApplication";

	private static final String PROPERTIES_FILE = "ad.properties";

	/** The settings read from assets; package-visible so tests in com.ads can change one. */
	static Properties properties = new Properties();

	@Override
	public void onCreate() {
		super.onCreate();
		loadProperties();
		AdManger.initSDK(this);
		SDKManager.initSDK(this);
	}

	private void loadProperties() {
		Properties loaded = new Properties();
		try (InputStream in = getAssets().open(PROPERTIES_FILE)) {
			loaded.load(in);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + PROPERTIES_FILE, e);
		}
		// Swapped in only after loading ends, so a missing or unreadable file leaves an empty or
		// partly loaded set rather than none.
		properties = loaded;
	}

	public static String getPropertie(String key) {
		return properties.getProperty(key);
	}

	public static String getPropertie(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * " 1, 2,3" gives {1, 2, 3}; an absent or blank value gives an empty array, and a non-numeric
	 * item throws NumberFormatException.
	 */
	public static int[] getIntArrayPropertie(String key) {
		String value = properties.getProperty(key, "").trim();
		if (value.isEmpty()) {
			return new int[0];
		}
		String[] parts = value.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Integer.parseInt(parts[i].trim());
		}
		return result;
	}
}
