/*
 * Stand-in for Unity's UnityPlayer (the game engine, which is not rebuilt here). It logs each
 * message that the Android side sends to the game, under the tag "Unity", so a run can read what
 * the game receives.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
