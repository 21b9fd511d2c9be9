package com.veldatro.plugins.utilities;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the plug-in's answers to the game's Unity objects.
 */
public class UnityController {

	public static void sendMessageToUnity(String gameObject, String method, String message) {
		UnityPlayer.UnitySendMessage(gameObject, method, message);
	}
}
