/*
 * Stand-in for Huawei's PlayerCertificationInfo (a player's real-name certification: hasAdault()
 * below 0 not certified, 0 a minor, above 0 an adult).
 */
package com.huawei.hms.support.api.game;

import com.huawei.hms.support.api.client.Status;

public class PlayerCertificationInfo {
	private final Status status;
	private final int adult;

	public PlayerCertificationInfo(Status status, int adult) {
		this.status = status;
		this.adult = adult;
	}

	public Status getStatus() {
		return status;
	}

	public int hasAdault() {
		return adult;
	}
}
