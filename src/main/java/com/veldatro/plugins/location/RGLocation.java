package com.veldatro.plugins.location;

import android.location.Location;

/**
 * The location that getUserLastLocation turns into JSON: 0, 0 until a location is known.
 */
public class RGLocation {

	private double latitude;
	private double longitude;

	public RGLocation() {
	}

	public RGLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}
}
