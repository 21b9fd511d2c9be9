/*
 * Stand-in for Google Play services' LocationAvailability (play-services-location): whether the
 * LocationManager has a GPS or network provider on.
 */
package com.google.android.gms.location;

public class LocationAvailability {

	private final boolean available;

	LocationAvailability(boolean available) {
		this.available = available;
	}

	public boolean isLocationAvailable() {
		return available;
	}
}
