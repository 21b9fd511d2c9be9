/*
 * Passes the device's network connectivity to native code, either on request through
 * onNetworkChange or from a background thread that polls every 30 seconds while its flag stays
 * set.
 */
package com.veldatro.plugins.cpputils;

import android.content.Context;
import android.util.Log;

import com.veldatro.plugins.utilities.Util;

public class CPPHelper {

	private static boolean isNetworkThreadRunning = false;

	private static void initilizeAdvertiserId() {
	}

	public static void onNetworkChange(Context context) {

		try {
			CPPHelper.setNetworkConnected(Util.isNetworkConnected());
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public native static void setAdvertiserId(String advId);

	public native static void setNetworkConnected(boolean connected);

	private static void startCheckerThread() {
		// rg networks check starts here
		if (!isNetworkThreadRunning) {
			isNetworkThreadRunning = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d("RG_Plugins", "RG CPP Network Check Thread Started");
					// Clearing the flag ends the loop only after the current sleep finishes. Any
					// exception, including an interrupted sleep, is ignored and the loop goes on.
					while (isNetworkThreadRunning) {
						try {
							setNetworkConnected(Util.isNetworkConnected());

							Thread.sleep(30 * 1000);
						} catch (Exception e) {
						} catch (Error e) {
						}
					}

				}
			}).start();
		}
	}

	@SuppressWarnings("unused")
	private static void stopCheckerThread() {
		isNetworkThreadRunning = false;
	}

}
