/*
 * Stand-in for Google Play services' LocationServices (play-services-location, whose client needs
 * the Google Play services app): hands out the LocationManager-backed stand-in clients.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
		return new FusedLocationProviderClient(context);
	}

	public static SettingsClient getSettingsClient(Context context) {
		return new SettingsClient(context);
	}
}
