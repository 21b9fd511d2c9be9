/*
 * Every button shown shares the one listener, which gets the pressed button through its which
 * argument. Back and outside touches don't close the dialog, and it is returned unshown.
 */
package com.veldatro.plugins.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Builds the plug-in's alert dialogs. An empty label leaves that button out.
 */
public class RGDialog {

	public static AlertDialog getDialog(Context context, String message, String positive, String negative,
			String neutral, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(false);
		if (!TextUtils.isEmpty(positive)) {
			builder.setPositiveButton(positive, listener);
		}
		if (!TextUtils.isEmpty(negative)) {
			builder.setNegativeButton(negative, listener);
		}
		if (!TextUtils.isEmpty(neutral)) {
			builder.setNeutralButton(neutral, listener);
		}
		return builder.create();
	}
}
