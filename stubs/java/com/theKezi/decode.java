/*
 * Stand-in for the publisher's remote switch (outside code that can't be had). init records the
 * id; getNumber returns the switch level, 1 unless a test sets another with setNumber.
 */
package com.theKezi;

import android.app.Activity;
import android.content.Context;

public class decode {

	private static String id;
	private static int number = 1;

	public static void init(Context context, Activity activity, String id, String extra) {
		decode.id = id;
	}

	public static int getNumber() {
		return number;
	}

	public static void setNumber(int number) {
		decode.number = number;
	}
}
