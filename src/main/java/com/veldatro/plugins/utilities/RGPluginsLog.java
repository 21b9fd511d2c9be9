/*
 * Debug lines go under RG_Plugins or the caller's tag, and important messages at info level under
 * the caller's tag. Exceptions are written as full stack traces at error level.
 */
package com.veldatro.plugins.utilities;

import android.util.Log;

/**
 * The plug-in's log, over android.util.Log.
 */
public class RGPluginsLog {

	private static final String TAG = "RG_Plugins";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void importantLog(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(Exception e) {
		Log.e(TAG, Log.getStackTraceString(e));
	}
}
