/*
 * Static helpers with no state beyond context, which setContext fills and isNetworkConnected
 * reads; every other helper takes its context as an argument. File reads share readStream, which
 * decodes UTF-8 and closes the stream. Plug-in settings live in the private rg_plugins_pref file,
 * while the Prefrences pair can target any file.
 */
package com.veldatro.plugins.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Shared helpers of the plug-in: files, preferences, screen size, toasts and permissions.
 */
public class Util {

	/** The plug-in's own preference file. */
	private static final String PLUGIN_PREF = "rg_plugins_pref";

	/** The game's context, kept by RGPluginsAndroid.initializeRGPlugins. */
	public static Context context;

	public static void setContext(Context context) {
		Util.context = context;
	}

	/** The asset's text, or null when it can't be read. */
	public static String readFileFromAsset(Context context, String path) {
		try {
			// Any read error gives null and the same not-found log, not only a missing asset.
			return readStream(context.getAssets().open(path));
		} catch (IOException e) {
			RGPluginsLog.d("RG_Utils: ", "Asset not found: " + path);
			return null;
		}
	}

	/** The file's text, or null when it can't be read. */
	public static String readFile(String path) {
		try {
			// A missing file or a read error is logged with its stack trace and gives null.
			return readStream(new FileInputStream(path));
		} catch (IOException e) {
			RGPluginsLog.e(e);
			return null;
		}
	}

	/**
	 * Collects all bytes before decoding, so a UTF-8 character split across two 4 KB reads still
	 * decodes whole; the stream is closed even when reading fails.
	 */
	private static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/** Whether the stored context's active network is connected. */
	public static boolean isNetworkConnected() {
		// Needs setContext first; no connectivity service or no active network counts as not
		// connected.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, float factor) {
		// Each side is rounded and kept at least 1 px: a 3 x 100 bitmap at factor 0.1 becomes 1 x
		// 10.
		int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
		int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static String getStringFromPref(Context context, String key) {
		return context.getSharedPreferences(PLUGIN_PREF, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putStringInSharedPref(Context context, String key, String value) {
		// apply writes to disk in the background, but getStringFromPref sees the value at once.
		context.getSharedPreferences(PLUGIN_PREF, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/** 0 when absent. */
	public static int getIntFromSharedPref(Context context, String key) {
		return getIntFromPrefrences(context, PLUGIN_PREF, key, 0);
	}

	public static void putIntInSharedPref(Context context, String key, int value) {
		putIntInPrefrences(context, PLUGIN_PREF, key, value);
	}

	public static int getIntFromPrefrences(Context context, String file, String key, int defaultValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defaultValue);
	}

	public static void putIntInPrefrences(Context context, String file, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value).apply();
	}

	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	/** Opens this app's details screen in the system settings. */
	public static void openAppSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		// Lets a context that is not an activity, such as the application context, start the
		// settings screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isPermissionGranted(Context context, String permission) {
		// Denied or unknown permissions give false.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
