/*
 * Stand-in for Google Play services' SettingsClient (play-services-location, which needs the Google
 * Play services app). The check passes while the LocationManager's GPS or network provider is on;
 * otherwise it fails with the served ResolvableApiException, whose resolution opens the location
 * settings screen.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

	private final Context context;

	SettingsClient(Context context) {
		this.context = context;
	}

	public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (FusedLocationProviderClient.isAnyProviderEnabled(locationManager)) {
			return Tasks.forResult(new LocationSettingsResponse());
		}
		PendingIntent settings = PendingIntent.getActivity(context, 0,
				new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
		return Tasks.forException(new ResolvableApiException(
				new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are off", settings)));
	}
}
