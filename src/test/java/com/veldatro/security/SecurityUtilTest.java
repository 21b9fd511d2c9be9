/*
 * Checks the security helper's piracy dialog and its installer lookup under Robolectric.
 * piracyDialog asks whether the build is modified with the dialog enabled, runs the main looper so
 * the posted dialog shows, and returns that dialog. The tests then either press its buttons, or
 * set the installer package name on the package manager and read it back.
 */
package com.veldatro.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {

	private static AlertDialog piracyDialog(Activity activity) {
		// The check must report a modified build here, and the looper idle below shows the dialog
		// it posts.
		assertTrue(SecurityUtil.isBuildModified(activity, true));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void modifiedBuildShowsDialogWhoseExitFinishes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialog dialog = piracyDialog(activity);
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This copy of the game has been modified"));
		// The positive button only dismisses the dialog, and the activity keeps running.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// A second check shows a new dialog, and its negative button finishes the activity.
		piracyDialog(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installerCheck() {
		Context context = RuntimeEnvironment.getApplication();
		// With no installer set, the build is not from the Play Store and the name is "Unknown";
		// setting com.android.vending as installer flips both results.
		assertFalse(SecurityUtil.isBuildInstalledFromPlayStore(context));
		assertEquals("Unknown", SecurityUtil.getInstallerName(context));
		PackageManager pm = context.getPackageManager();
		pm.setInstallerPackageName(context.getPackageName(), "com.android.vending");
		assertTrue(SecurityUtil.isBuildInstalledFromPlayStore(context));
		assertEquals("com.android.vending", SecurityUtil.getInstallerName(context));
	}
}
