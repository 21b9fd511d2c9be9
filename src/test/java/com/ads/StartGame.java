package com.ads;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ads.protocol.ProtocolActivity;
import com.veldatro.plugins.cpputils.RGPluginsAndroid;
import com.veldatro.plugins.permission.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android's part is Robolectric, Unity's part is this class. It launches the app as the
 * launcher does, follows each activity it starts (agreeing on the protocol screen as a user would),
 * then makes a few of the game's calls in SplashActivity and prints what Unity receives.
 * Run: mvn test -Dtest=StartGame -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	private final Application app = RuntimeEnvironment.getApplication();

	private static void say(String line) {
		System.out.println("[StartGame] " + line);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the last one asked for, as Android would. */
	private <T extends Activity> T follow(Class<T> expected) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		say("started " + intent.getComponent().getShortClassName());
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getName());
		}
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return activity;
	}

	@Test
	public void start() {
		say("launcher opens HWSplashAdActivity");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, HWSplashAdActivity.class);
		Robolectric.buildActivity(HWSplashAdActivity.class, launcher).setup();
		idle();

		ProtocolActivity protocol = follow(ProtocolActivity.class);
		say("user taps Agree and allows the phone permission");
		protocol.findViewById(android.R.id.button1).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(protocol).getLastRequestedPermission();
		shadowOf(app).grantPermissions(request.requestedPermissions);
		protocol.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});

		follow(HWSplashAdActivity.class);
		SplashActivity game = follow(SplashActivity.class);

		say("game: permission check at game start");
		PermissionManager.askPermissions(game);
		idle();

		say("game: initialize the plug-in and read a balancing variable");
		RGPluginsAndroid.initializeRGPlugins(game);
		RGPluginsAndroid.initializeGameBalancing(game);
		say("level_reward_coins = " + RGPluginsAndroid.getGameVariableValue("level_reward_coins"));

		say("game: rewarded video from source 3, index 1");
		AdManger.showVideoAd(3, 1);
		idle();

		say("game: buy coins_100 for 6 yuan");
		SDKManager.pay("coins_100", 6, "100 Coins");
		idle();

		say("Unity received:");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			say("  " + item.msg);
		}
	}
}
