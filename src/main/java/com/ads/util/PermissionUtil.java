/*
 * Lists the permissions the agreement screen requests. verifyPermissions returns false at the
 * first one not granted, and true when all are granted or the array is empty.
 */
package com.ads.util;

import android.Manifest;
import android.app.Activity;

import com.veldatro.plugins.utilities.Util;

public class PermissionUtil {

	public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

	public static boolean verifyPermissions(Activity activity, String[] permissions) {
		for (String permission : permissions) {
			if (!Util.isPermissionGranted(activity, permission)) {
				return false;
			}
		}
		return true;
	}
}
