/*
 * Stand-in for Huawei's PlayersClient (game services of HMS Core). It answers for the local
 * player: a submitted event with a JSON holding its transactionId, the player's extra
 * information with a real-named adult who has played 0 minutes, unless a test sets another.
 */
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

import org.json.JSONObject;

public class PlayersClient {
	/** What getPlayerExtraInfo answers; only a test sets another. */
	public static PlayerExtraInfo playerExtraInfo = new PlayerExtraInfo(true, true, Games.LOCAL_PLAYER_ID, 0);

	// the local player has a real name and no trial time, so the trial process is never called
	public void setGameTrialProcess(GameTrialProcess process) {
	}

	public Task<String> submitPlayerEvent(String playerId, String transactionId, String eventType) {
		return new Task<>("{\"transactionId\":" + JSONObject.quote(transactionId) + "}");
	}

	public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
		return new Task<>(playerExtraInfo);
	}
}
