/*
 * Stand-in for Huawei's PlayerExtraInfo (a player's real-name state, adulthood and minutes played today).
 */
package com.huawei.hms.jos.games.player;

/**
 * Values are fixed at construction, and each getter returns its field.
 */
public class PlayerExtraInfo {
	private final boolean isRealName;
	private final boolean isAdult;
	private final String playerId;
	private final int playerDuration;

	public PlayerExtraInfo(boolean isRealName, boolean isAdult, String playerId, int playerDuration) {
		this.isRealName = isRealName;
		this.isAdult = isAdult;
		this.playerId = playerId;
		this.playerDuration = playerDuration;
	}

	public boolean getIsRealName() {
		return isRealName;
	}

	public boolean getIsAdult() {
		return isAdult;
	}

	public String getPlayerId() {
		return playerId;
	}

	public int getPlayerDuration() {
		return playerDuration;
	}
}
