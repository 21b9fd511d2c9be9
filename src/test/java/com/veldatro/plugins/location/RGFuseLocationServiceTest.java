/*
 * Checks the location plugin under Robolectric, where ShadowLocationManager supplies the GPS and
 * network providers behind the fused location client. setUp clears the service's static state by
 * reflection and turns GPS on. Tests then grant or withhold fine location, feed fixes, and idle
 * the main looper, on which the location answers arrive. Results are read from the returned JSON,
 * from Unity messages in ShadowLog, from activities started for a result, and from the stored
 * static fix.
 */
package com.veldatro.plugins.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RGFuseLocationServiceTest {

	private static final String GPS = LocationManager.GPS_PROVIDER;
	private static final String NETWORK = LocationManager.NETWORK_PROVIDER;

	private Activity activity;
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		// The service keeps its client and fix in statics, which outlive a test method.
		for (String field : new String[] {"lastKnownLocation", "mFusedLocationClient", "mLocationCallback"}) {
			ReflectionHelpers.setStaticField(RGFuseLocationService.class, field, null);
		}
		// This field is a primitive long, so it is reset to 0L instead of null.
		ReflectionHelpers.setStaticField(RGFuseLocationService.class, "lastLocationRequestMillis", 0L);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		// GPS starts enabled; a test that needs location off disables it itself.
		locations.setProviderEnabled(GPS, true);
	}

	/**
	 * Builds a GPS fix stamped with the current time; only latitude and longitude are set.
	 */
	private static Location fix(double latitude, double longitude) {
		Location location = new Location(GPS);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private void grantLocation() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Test
	public void lastLocationAsJsonOnceGranted() {
		// Without the permission the answer carries zero coordinates, even after the looper has
		// run and although a last known fix exists.
		String none = "{\"latitude\":0.0,\"longitude\":0.0}";
		// The fix is in place before any grant, so the later change in the answer comes from the
		// permission alone.
		locations.setLastKnownLocation(GPS, fix(12.5, 77.25));
		assertEquals(none, RGFuseLocationService.getUserLastLocation(activity));
		idleMainLooper();
		assertEquals(none, RGFuseLocationService.getUserLastLocation(activity));

		grantLocation();
		// The lookup answers on the main looper, so a first call may still give the default.
		RGFuseLocationService.getUserLastLocation(activity);
		idleMainLooper();
		assertEquals("{\"latitude\":12.5,\"longitude\":77.25}", RGFuseLocationService.getUserLastLocation(activity));
	}

	/**
	 * Counts every location-service callback message in the Unity log, so a test can tell whether
	 * a call sent one.
	 */
	private static int serviceCallbacks() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.equals("RGLocationManager.OnLocationServiceNativeCallback()")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void askForLocationServiceOpensSettingsWhenOff() {
		// With both providers off the call opens the location settings screen for a result, with
		// request code 10005, and sends nothing to Unity.
		locations.setProviderEnabled(GPS, false);
		locations.setProviderEnabled(NETWORK, false);
		RGFuseLocationService.askForLocationService(activity);
		idleMainLooper();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
		assertEquals(10005, started.requestCode);
		assertEquals(0, serviceCallbacks());

		// With location on, Unity gets the empty message at once.
		locations.setProviderEnabled(NETWORK, true);
		RGFuseLocationService.askForLocationService(activity);
		// No looper idle is needed here, because the message is logged during the call itself.
		assertEquals(1, serviceCallbacks());
	}

	@Test
	public void updateBecomesStoredLocationAndCallbackRemovesItself() {
		grantLocation();
		// With permission granted the request registers listeners, and simulateLocation then
		// delivers a fix to them.
		RGFuseLocationService.requestLocationUpdate(activity);
		locations.simulateLocation(fix(48.5, 2.25));
		// Idling runs the delivered fix through the service's callback, which stores it in
		// lastKnownLocation.
		idleMainLooper();
		Location stored = ReflectionHelpers.getStaticField(RGFuseLocationService.class, "lastKnownLocation");
		assertEquals(48.5, stored.getLatitude(), 0);
		assertEquals(2.25, stored.getLongitude(), 0);
		// No listeners remain, which shows the callback unregistered itself after the fix.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}
}
