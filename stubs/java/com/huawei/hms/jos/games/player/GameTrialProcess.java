/*
 * Stand-in for Huawei's GameTrialProcess (anti-addiction trial callbacks of HMS Core game services).
 */
package com.huawei.hms.jos.games.player;

public interface GameTrialProcess {
	void onTrialTimeout();

	void onCheckRealNameResult(boolean hasRealName);
}
