/*
 * Checks and prompts for device location settings, and keeps one cached fix from the Google Play
 * services fused provider in static fields that every method shares. Each entry point creates the
 * shared client through initialize. It then does one of three things: asks the settings client to
 * resolve disabled location (askForLocationService), registers a short high-accuracy update
 * request (requestLocationUpdate), or queries the provider's last fix (requestUserLastLocation).
 * Every asynchronous result lands in lastKnownLocation. getUserLastLocation turns that cache into
 * JSON for Unity, and askForLocationService messages Unity only when services are already on.
 */
package com.veldatro.plugins.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

public class RGFuseLocationService {

	/**
	 * Shared cache written by both the update callback and the last-location listener;
	 * requestLocationUpdate treats a fix with latitude or longitude exactly 0 as missing.
	 */
	private static Location lastKnownLocation;
	/**
	 * Time of the last re-request from onLocationAvailability; it starts at 0, so the first
	 * availability report passes the 30-second test.
	 */
	private static long lastLocationRequestMillis;
	/**
	 * Created once by initialize; each path that uses it calls initialize first.
	 */
	private static FusedLocationProviderClient mFusedLocationClient;
	/**
	 * Holds the most recently registered callback; onLocationResult unregisters whatever this
	 * field points to at that moment.
	 */
	private static LocationCallback mLocationCallback;

	public static void askForLocationService(final Context context) {
		// Only a disabled state starts the settings check; when GPS or network is already on, the
		// else branch tells Unity at once.
		if (!isLocationServiceEnabled(context)) {
			initialize(context);
			LocationRequest locationRequest = getLocationRequest();
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
			SettingsClient client = LocationServices.getSettingsClient(context);
			// The check runs asynchronously; success means the current settings satisfy the
			// high-accuracy request, so updates start straight away.
			Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
			task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
				@Override
				public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
					printLog("onSuccessListener, Now Requesting Location Updates");
					requestLocationUpdate(context);
				}
			});

			task.addOnFailureListener(new OnFailureListener() {

				public void onFailure(Exception e) {
					if (e instanceof ResolvableApiException) {
						try {
							ResolvableApiException ex = (ResolvableApiException) e;
							// The resolution dialog needs an Activity, and a non-Activity context
							// fails this cast and is caught and printed; the dialog's outcome goes
							// to that activity's result handler with this request code.
							ex.startResolutionForResult((Activity) context, 10005);
						} catch (Exception exc) {
							exc.printStackTrace();
						}
					}
				}
			});
		} else {
			UnityController.sendMessageToUnity("RGLocationManager", "OnLocationServiceNativeCallback", "");
		}
	}

	public static String getUserLastLocation(final Context context) {
		// Starts as an empty RGLocation, so JSON is still produced when permission is missing or
		// nothing is cached.
		RGLocation location = new RGLocation();
		if (isLocationPermissionGranted(context)) {
			initialize(context);
			// The lookup is asynchronous and may finish after this method returns, so the value
			// below can be the cache from an earlier call, with the fresh fix serving the next
			// one.
			requestUserLastLocation(context);
			if (lastKnownLocation != null) {
				location = new RGLocation(lastKnownLocation);
			}
		}
		// Runs even without permission, because requestLocationUpdate checks permission and
		// services itself.
		requestLocationUpdate(context);
		return new Gson().toJson(location);
	}

	public static void startLocationUpdates(final Context context) {
		if (isLocationPermissionGranted(context) && isLocationServiceEnabled(context)) {
			initialize(context);
			RGFuseLocationService.requestLocationUpdate(context);
		}
	}

	private static LocationRequest getLocationRequest() {
		// Also used for the settings check, so the settings dialog asks for what high-accuracy
		// updates need; updates come every second and stop after two fixes.
		LocationRequest locationRequest = new LocationRequest();
		locationRequest.setInterval(1000);
		locationRequest.setFastestInterval(1000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setNumUpdates(2);
		return locationRequest;
	}

	private static void initialize(final Context context) {
		if (mFusedLocationClient == null) {
			mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
		}
	}

	private static boolean isLocationPermissionGranted(Context context) {
		boolean isGranted = true;
		// Runtime permissions exist only from API 23, and below that a manifest permission is
		// granted at install, so true is assumed; only fine location is checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			isGranted = Util.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);

			printLog("RGLocationManager()->>isLocationPermissionGranted: " + isGranted);
		}

		return isGranted;
	}

	public static boolean isLocationServiceEnabled(Context context) {
		boolean isServiceEnabled = false;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		if (locationManager != null) {
			// Each provider is probed in its own try so a GPS failure cannot hide an enabled
			// network provider; either one enabled yields true.
			try {
				isServiceEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					isServiceEnabled = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		printLog("isLocationServiceEnabled(0->>Result: " + isServiceEnabled);
		return isServiceEnabled;
	}

	private static void printLog(String msg) {
		RGPluginsLog.d("RGLocationManager()->>" + msg);
	}

	public static void requestLocationUpdate(final Context context) {
		// A usable cache skips the request; for example, a fix at latitude 0, longitude 12 counts
		// as missing and triggers a new request.
		if (lastKnownLocation == null || lastKnownLocation.getLatitude() == 0 || lastKnownLocation.getLongitude() == 0) {
			if (isLocationPermissionGranted(context) && isLocationServiceEnabled(context)) {
				LocationRequest locationRequest = getLocationRequest();
				// A fresh callback is built per request and stored in the shared field, replacing
				// any earlier reference.
				mLocationCallback = new LocationCallback() {
					@Override
					public void onLocationAvailability(LocationAvailability locationAvailability) {
						printLog("requestLocationUpdate()->>onLocationAvailability, Is Location Available:" + locationAvailability.isLocationAvailable());
						// Re-requests when location is available and either 30 seconds have passed
						// since the last re-request or the cache still has a zero coordinate; the
						// recursive call returns early if the cache has become usable.
						if (locationAvailability.isLocationAvailable()
								&& (System.currentTimeMillis() > (lastLocationRequestMillis + 30000)
								|| (lastKnownLocation != null
								&& (lastKnownLocation.getLatitude() == 0
								|| lastKnownLocation.getLongitude() == 0)))) {
							requestLocationUpdate(context);
							lastLocationRequestMillis = System.currentTimeMillis();
						}
					}

					@Override
					public void onLocationResult(LocationResult locationResult) {
						printLog("requestLocationUpdate()->>onLocationResult Called");
						if (locationResult != null && locationResult.getLastLocation() != null) {
							lastKnownLocation = locationResult.getLastLocation();
							printLog("requestLocationUpdate()->>onLocationResult, LastKnownLocation: " + lastKnownLocation.toString());
						} else {
							printLog("requestLocationUpdate()->>onLocationResult, locationResult or last location is Null");
						}
						// Unregisters after the first result, so normally only one of the two
						// allowed updates is used.
						if (mLocationCallback != null) {
							mFusedLocationClient.removeLocationUpdates(mLocationCallback);
						}
					}
				};
				initialize(context);
				// A null Looper makes the client deliver callbacks on the calling thread's Looper.
				mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
			}
		} else {
			printLog("requestLocationUpdate()->>Last Location is not null so not calling location update");
		}
	}

	public static void requestUserLastLocation(final Context context) {
		if (isLocationPermissionGranted(context)) {
			initialize(context);
			// Completes asynchronously; a null result means the provider has no cached fix and
			// leaves lastKnownLocation untouched, and a failure is only logged.
			mFusedLocationClient.getLastLocation()
					.addOnSuccessListener(new OnSuccessListener<Location>() {
						@Override
						public void onSuccess(Location location) {
							if (location != null) {
								lastKnownLocation = location;
								printLog("requestUserLastLocation()->>LastKnownLocation: " + lastKnownLocation.toString());
							}
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							printLog("requestUserLastLocation()->>Fail to get Location");
						}
					});
		}
	}
}
