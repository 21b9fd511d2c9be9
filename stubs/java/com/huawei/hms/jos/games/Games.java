/*
 * Stand-in for Huawei's Games (game services of HMS Core): hands out the players client.
 */
package com.huawei.hms.jos.games;

import android.app.Activity;

public class Games {
	/** The id of the local player that the stand-in sign-in answers. */
	public static final String LOCAL_PLAYER_ID = "local_player";

	public static PlayersClient getPlayersClient(Activity activity) {
		return new PlayersClient();
	}
}
