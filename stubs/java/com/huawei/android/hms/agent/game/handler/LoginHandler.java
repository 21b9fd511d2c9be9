/*
 * Stand-in for the Huawei HMS agent's LoginHandler (the callback of HMSAgent.Game.login).
 */
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.entity.game.GameUserData;

public interface LoginHandler {
	void onResult(int retCode, GameUserData userData);
}
