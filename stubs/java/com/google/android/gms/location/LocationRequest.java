/*
 * Stand-in for Google Play services' LocationRequest (play-services-location): the settings of a
 * request to the LocationManager-backed FusedLocationProviderClient stand-in.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval = 3600000;
	long fastestInterval = 600000;
	int priority = 102;
	int numUpdates = Integer.MAX_VALUE;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setNumUpdates(int numUpdates) {
		this.numUpdates = numUpdates;
		return this;
	}
}
