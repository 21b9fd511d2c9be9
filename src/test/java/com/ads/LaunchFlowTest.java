/*
 * Follows start-up from the launcher through HWSplashAdActivity and the protocol screen into
 * SplashActivity under Robolectric. launch builds the splash activity from an intent, drains the
 * looper, requires that it finished and returns the next intent it started, so each test reads
 * where the flow goes. Consent means the stored protocol agreement plus the phone-state
 * permission; without both the splash sends to ProtocolActivity. Whether a splash ad ran is read
 * from the dismissal message in the AdManger log.
 */
package com.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ads.protocol.ProtocolActivity;
import com.ads.util.SharedInfoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent launch(Intent intent) {
		Activity a = Robolectric.buildActivity(HWSplashAdActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// getNextStartedActivity returns null when nothing was started, which makes callers fail
		// on getComponent.
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, HWSplashAdActivity.class);
	}

	/**
	 * Both parts are needed; agreement alone still routes to the protocol.
	 */
	private void consentGiven() {
		SharedInfoService.getInstance(app).setIsAgreeProtocol(true);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	private boolean adShown() {
		// The dismissal message is logged only when an ad was shown and closed.
		return ShadowLog.getLogsForTag("AdManger").stream()
				.anyMatch(l -> l.msg.equals("splashad onAdDismissed"));
	}

	@Test
	public void firstLaunchGoesThroughProtocolToGame() {
		// A first launch has no stored agreement, so the splash goes to the protocol.
		Intent toProtocol = launch(launcher());
		assertEquals(ProtocolActivity.class.getName(), toProtocol.getComponent().getClassName());

		ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, toProtocol).setup().get();
		// button1 agrees: the agreement is stored and the phone-state permission requested.
		protocol.findViewById(android.R.id.button1).performClick();
		assertTrue(SharedInfoService.getInstance(app).getIsAgreeProtocol());
		ShadowActivity.PermissionsRequest req = shadowOf(protocol).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, req.requestedPermissions);
		// Answered with a denial: the splash opens all the same, through an intent without action.
		protocol.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(protocol.isFinishing());
		Intent toSplash = shadowOf(app).getNextStartedActivity();
		assertEquals(HWSplashAdActivity.class.getName(), toSplash.getComponent().getClassName());
		assertNull(toSplash.getAction());

		// Agreement is now stored, so this pass shows the ad and then starts the game, which stays
		// open.
		Intent toGame = launch(toSplash);
		assertEquals(SplashActivity.class.getName(), toGame.getComponent().getClassName());
		assertTrue(adShown());
		Activity game = Robolectric.buildActivity(SplashActivity.class, toGame).setup().get();
		assertFalse(game.isFinishing());
	}

	@Test
	public void launchWithConsentShowsAdThenGame() {
		consentGiven();
		Intent next = launch(launcher());
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(adShown());
	}

	@Test
	public void launchWithoutPermissionGoesToProtocol() {
		// Agreement stored but permission not granted is still not consent.
		SharedInfoService.getInstance(app).setIsAgreeProtocol(true);
		assertEquals(ProtocolActivity.class.getName(), launch(launcher()).getComponent().getClassName());
	}

	@Test
	public void emptySplashSlotJumpsAtOnce() {
		consentGiven();
		// An empty HW_AD_S_ID skips the ad: the game starts with no dismissal logged.
		ADApplication.properties.setProperty("HW_AD_S_ID", "");
		Intent next = launch(launcher());
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(adShown());
	}

	@Test
	public void disagreeFinishes() {
		ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
		// button2 declines: the protocol closes, starts nothing and stores no agreement.
		protocol.findViewById(android.R.id.button2).performClick();
		assertTrue(protocol.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(SharedInfoService.getInstance(app).getIsAgreeProtocol());
	}
}
