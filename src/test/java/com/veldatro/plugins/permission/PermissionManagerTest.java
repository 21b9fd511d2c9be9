/*
 * Drives the permission plugin's dialogs and fragments under Robolectric. The start flow asks for
 * required and optional permissions before the game starts. The selective flow asks for one
 * permission on behalf of a named Unity object. Each test opens a flow, presses dialog buttons,
 * and answers the system prompt through answer, which grants the chosen permissions and hands the
 * results to the fragment found by its tag. Outcomes are read from the latest dialog, the
 * activities started, whether the activity is finishing, and the last Unity message in ShadowLog.
 */
package com.veldatro.plugins.permission;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

	private static final String PHONE = "android.permission.READ_PHONE_STATE";
	private static final String LOC = "android.permission.ACCESS_FINE_LOCATION";
	private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
	private static final String START = "RGPermissionManagerFragment";
	private static final String SEL = "PermissionRequestFragment";
	private static final String STARTED = "RGPermissionPluginObject.OnAllRequiredPermissionGrantedCallback(StartGameFromAndroid)";

	private Activity a;

	@Before
	public void setUp() {
		// The permission list and map are static caches that outlive a test method.
		ReflectionHelpers.setStaticField(PermissionManager.class, "permissionsMap", null);
		ReflectionHelpers.setStaticField(PermissionManager.class, "permissionsToAskList", null);
		// This flag is static too, so it is reset along with the caches.
		PermissionManager.askOnlyOptionalPermissions = false;
		a = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Helpers act on the most recently shown dialog, so each one follows whatever the previous
	 * step opened.
	 */
	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String text(int which) {
		return dialog().getButton(which).getText().toString();
	}

	/**
	 * Idling after the click lets any dialog, prompt or Unity message posted by the click appear
	 * before the next assertion.
	 */
	private void click(int which) {
		dialog().getButton(which).performClick();
		idleMainLooper();
	}

	/** Answers the system prompt the fragment started: grants the given permissions, denies the rest. */
	private String[] answer(String tag, String... grant) {
		// The fragment's permission request appears as an activity started for a result; its extra
		// holds the names that were asked.
		IntentForResult prompt = shadowOf(a).getNextStartedActivityForResult();
		String[] asked = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		shadowOf(a.getApplication()).grantPermissions(grant);
		int[] results = new int[asked.length];
		for (int i = 0; i < asked.length; i++) {
			// Results are read back after granting, so every name not passed in grant comes back
			// as denied.
			results[i] = a.checkSelfPermission(asked[i]);
		}
		// The result goes straight to the fragment with the prompt's request code, as the system
		// would deliver it once the user answers.
		a.getFragmentManager().findFragmentByTag(tag).onRequestPermissionsResult(prompt.requestCode, asked, results);
		idleMainLooper();
		return asked;
	}

	private String unity() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Returns null when nothing was logged, so assertNull(unity()) means no Unity message at
		// all during the test.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	private void assertSettingsOpened() {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
		// The settings screen must be this app's details page, addressed by a package: URI.
		assertEquals("package:" + a.getPackageName(), i.getDataString());
	}

	@Test
	public void startFlowGrantStartsGameAndRemovesFragment() {
		PermissionManager.askPermissions(a);
		idleMainLooper();
		// The explanation dialog comes first, and its message lists each permission with its
		// reason, here Phone and Location.
		assertEquals("Why we ask", shadowOf(dialog()).getTitle().toString());
		String message = shadowOf(dialog()).getMessage().toString();
		assertTrue(message, message.contains("Phone: to keep your progress") && message.contains("Location: "));
		click(BUTTON_POSITIVE);
		// Granting only PHONE is enough to start the game, after which the start fragment removes
		// itself.
		answer(START, PHONE);
		assertEquals(STARTED, unity());
		assertNull(a.getFragmentManager().findFragmentByTag(START));
	}

	@Test
	public void startFlowDenialShowsRetryAndQuit() {
		PermissionManager.askPermissions(a);
		idleMainLooper();
		click(BUTTON_POSITIVE);
		// Marking PHONE as still explainable makes the denial lead to the Retry dialog, not the
		// settings one (compare the next test).
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
		answer(START);
		assertEquals("Permissions needed", shadowOf(dialog()).getTitle().toString());
		assertEquals("Retry", text(BUTTON_POSITIVE));
		assertEquals("Quit", text(BUTTON_NEGATIVE));
		click(BUTTON_POSITIVE);
		// Retry asks again for the denied required permission only.
		assertArrayEquals(new String[] {PHONE}, answer(START));
		assertNull(unity());
		click(BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void startFlowNoLongerAskableShowsAppSettings() {
		PermissionManager.askPermissions(a);
		idleMainLooper();
		click(BUTTON_POSITIVE);
		// Without the rationale flag the denied permission can no longer be asked, so the dialog
		// offers App Settings instead of Retry.
		answer(START);
		assertEquals("App Settings", text(BUTTON_POSITIVE));
		click(BUTTON_POSITIVE);
		assertSettingsOpened();
		// Opening settings leaves the activity running and the dialog still answerable; Quit then
		// finishes it.
		assertFalse(a.isFinishing());
		click(BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertNull(unity());
	}

	@Test
	public void optionalOnlyStartsGameWhateverTheAnswer() {
		// When only optional permissions are asked, the game starts even if every permission is
		// denied.
		PermissionManager.askOnlyOptionalPermissions(a, true);
		idleMainLooper();
		click(BUTTON_POSITIVE);
		answer(START);
		assertEquals(STARTED, unity());
	}

	@Test
	public void optionalOnlyWithJsonListAsksOnlyThoseAndStartsGame() {
		// A JSON array of names replaces the default list, so the dialog omits Phone and the
		// prompt asks for location alone.
		PermissionManager.askOnlyOptionalPermissions(a, "[\"" + LOC + "\"]", true);
		idleMainLooper();
		assertFalse(shadowOf(dialog()).getMessage().toString().contains("Phone"));
		click(BUTTON_POSITIVE);
		assertArrayEquals(new String[] {LOC}, answer(START));
		assertEquals(STARTED, unity());
	}

	private void askSelective() {
		// Arguments are the Unity object and method to answer, the dialog text, the text shown
		// when the permission can no longer be asked, and the permission itself.
		PermissionManager.askSelectivePermission(a, "Obj", "OnPerm", "We need your location", "Turn it on in settings", LOC);
		idleMainLooper();
	}

	private void assertSelectiveAnswer(boolean asked) {
		// The answer is a JSON array with one object per permission, where hasAskedAlready is true
		// once the prompt was shown; the fragment removes itself after answering.
		assertEquals("Obj.OnPerm([{\"canShowRationalDialog\":false,\"name\":\"" + LOC + "\",\"hasAskedAlready\":" + asked + ",\"isRequired\":false}])", unity());
		assertNull(a.getFragmentManager().findFragmentByTag(SEL));
	}

	@Test
	public void selectiveProceedAndGrantAnswersGameObject() {
		askSelective();
		assertEquals("We need your location", shadowOf(dialog()).getMessage().toString());
		assertEquals("Proceed", text(BUTTON_POSITIVE));
		click(BUTTON_POSITIVE);
		answer(SEL, LOC);
		assertSelectiveAnswer(true);
	}

	@Test
	public void selectiveNotNowAnswersWithoutAsking() {
		askSelective();
		assertEquals("Not now", text(BUTTON_NEGATIVE));
		click(BUTTON_NEGATIVE);
		// Not now starts no prompt, so hasAskedAlready stays false.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertSelectiveAnswer(false);
	}

	@Test
	public void selectiveNoLongerAskableShowsSettingsDialog() {
		askSelective();
		click(BUTTON_POSITIVE);
		// A denial without rationale opens a second dialog that uses the settings text.
		answer(SEL);
		assertEquals("Turn it on in settings", shadowOf(dialog()).getMessage().toString());
		click(BUTTON_POSITIVE);
		assertSettingsOpened();
		// Nothing reaches Unity until the settings dialog is dismissed with its negative button.
		assertNull(unity());
		click(BUTTON_NEGATIVE);
		assertSelectiveAnswer(true);
	}

	@Test
	public void selectiveFragmentWithoutArgumentsAnswersEmptyJson() {
		// Added without arguments, the fragment has no object, method or permission, so it answers
		// at once with null names and an empty string, then removes itself.
		a.getFragmentManager().beginTransaction().add(new PermissionRequestFragment(), SEL).commit();
		idleMainLooper();
		assertEquals("null.null(\"\")", unity());
		assertNull(a.getFragmentManager().findFragmentByTag(SEL));
	}

	@Test
	public void canAskAndManifestChecks() {
		assertTrue(PermissionManager.isPermissionExistInManifest(a, PHONE));
		assertFalse(PermissionManager.isPermissionExistInManifest(a, WRITE));
		// Traced below: never asked gives true, asked without rationale gives false, asked with
		// rationale gives true, and granted gives false even with rationale.
		assertTrue(PermissionManager.canAskPermission(a, PHONE));
		// The ask is recorded through the context, so a later check with the same activity sees
		// it.
		new PermissionInfo(PHONE).setHasAskedAlready(a);
		assertFalse(PermissionManager.canAskPermission(a, PHONE));
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
		assertTrue(PermissionManager.canAskPermission(a, PHONE));
		shadowOf(a.getApplication()).grantPermissions(PHONE);
		assertFalse(PermissionManager.canAskPermission(a, PHONE));
	}

	private PackageInfo pkg() {
		// Tests edit this package info in place; the permission map is built from it on first use,
		// after setUp has cleared the cache.
		return shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
	}

	@Test
	public void permissionNotInManifestIsDropped() {
		// CAMERA is not in the test manifest, so it is dropped, while LOC still sits in the map
		// beside PHONE.
		pkg().applicationInfo.metaData.putString("rg_permissions_required", "android.permission.CAMERA, " + PHONE);
		assertEquals(new HashSet<>(Arrays.asList(PHONE, LOC)), PermissionManager.getPermissionsMap(a).keySet());
	}

	@Test
	public void permissionBothRequiredAndOptionalIsOptional() {
		// PHONE is listed both ways and counts as optional, which leaves no ungranted required
		// permission.
		pkg().applicationInfo.metaData.putString("rg_permissions_optional", LOC + "," + PHONE);
		assertFalse(PermissionManager.getPermissionsMap(a).get(PHONE).isRequired());
		assertTrue(PermissionManager.isAllRequiredPermissionsGranted(a));
	}

	@Test
	public void writeExternalStorageIsNotRequiredFromApi25() {
		// WRITE is added to the requested permissions so it passes the manifest check.
		pkg().requestedPermissions = new String[] {PHONE, WRITE};
		pkg().applicationInfo.metaData.putString("rg_permissions_required", WRITE + "," + PHONE);
		assertTrue(PermissionManager.getPermissionsMap(a).get(WRITE).isRequired());
		// WRITE stays marked required in the map, yet granting PHONE alone satisfies the check
		// below, so WRITE is not counted there.
		assertFalse(PermissionManager.isAllRequiredPermissionsGranted(a));
		shadowOf(a.getApplication()).grantPermissions(PHONE);
		assertTrue(PermissionManager.isAllRequiredPermissionsGranted(a));
	}

	@Test
	public void jsonListReplacesManifestList() {
		// Passing false still starts the game, and the JSON list replaces the manifest list
		// entirely, leaving a single optional entry.
		PermissionManager.askOnlyOptionalPermissions(a, "[\"" + LOC + "\"]", false);
		idleMainLooper();
		assertEquals(1, PermissionManager.getPermissionsMap(a).size());
		assertFalse(PermissionManager.getPermissionsMap(a).get(LOC).isRequired());
		assertEquals(STARTED, unity());
	}
}
