/*
 * Stand-in for Google Play services' FusedLocationProviderClient (play-services-location, which
 * needs the Google Play services app). It hands on to Android's LocationManager, using its GPS and
 * network providers; its Tasks are those of the served play-services-tasks.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

	static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private final LocationManager locationManager;
	private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

	FusedLocationProviderClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest last known location of the enabled providers, null when none is known. */
	public Task<Location> getLastLocation() {
		Location best = null;
		try {
			for (String provider : PROVIDERS) {
				if (locationManager.isProviderEnabled(provider)) {
					Location location = locationManager.getLastKnownLocation(provider);
					if (location != null && (best == null || location.getTime() > best.getTime())) {
						best = location;
					}
				}
			}
		} catch (SecurityException e) {
			return Tasks.forException(e);
		}
		return Tasks.forResult(best);
	}

	public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
		removeLocationUpdates(callback);
		if (looper == null) {
			looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		}
		final List<LocationListener> registered = new ArrayList<>();
		final int[] left = {request.numUpdates};
		final boolean[] available = {isAnyProviderEnabled(locationManager)};
		for (String provider : PROVIDERS) {
			LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (left[0] <= 0) {
						return;
					}
					if (--left[0] == 0) {
						removeLocationUpdates(callback);
					}
					callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
				}

				@Override
				public void onProviderEnabled(String provider) {
					onProviderChanged();
				}

				@Override
				public void onProviderDisabled(String provider) {
					onProviderChanged();
				}

				/** Reports availability when it changes: while the GPS or network provider is on. */
				private void onProviderChanged() {
					boolean now = isAnyProviderEnabled(locationManager);
					if (now != available[0]) {
						available[0] = now;
						callback.onLocationAvailability(new LocationAvailability(now));
					}
				}
			};
			// The request's priority and fastest interval are ignored: both GPS and network
			// listeners are registered at the plain interval with no minimum distance, whereas the
			// Play services client uses the priority to decide how it obtains fixes.
			locationManager.requestLocationUpdates(provider, request.interval, 0, listener, looper);
			registered.add(listener);
		}
		synchronized (listeners) {
			listeners.put(callback, registered);
		}
		return Tasks.forResult(null);
	}

	public Task<Void> removeLocationUpdates(LocationCallback callback) {
		List<LocationListener> registered;
		synchronized (listeners) {
			registered = listeners.remove(callback);
		}
		if (registered != null) {
			for (LocationListener listener : registered) {
				locationManager.removeUpdates(listener);
			}
		}
		return Tasks.forResult(null);
	}

	static boolean isAnyProviderEnabled(LocationManager locationManager) {
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				return true;
			}
		}
		return false;
	}
}
