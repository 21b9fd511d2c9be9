/*
 * Stores whether the user agreed to the protocol in the private shared_info preferences of the
 * application context. getInstance makes a new wrapper on each call, so all state lives in the
 * preferences. The flag reads false until set, and apply writes it in the background.
 */
package com.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedInfoService {

	private static final String PREFS_NAME = "shared_info";
	private static final String KEY_AGREE_PROTOCOL = "is_agree_protocol";

	private final SharedPreferences preferences;

	private SharedInfoService(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SharedInfoService getInstance(Context context) {
		return new SharedInfoService(context);
	}

	public boolean getIsAgreeProtocol() {
		return preferences.getBoolean(KEY_AGREE_PROTOCOL, false);
	}

	public void setIsAgreeProtocol(boolean agree) {
		preferences.edit().putBoolean(KEY_AGREE_PROTOCOL, agree).apply();
	}
}
