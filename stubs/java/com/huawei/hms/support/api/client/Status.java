/*
 * Stand-in for Huawei HMS Core's Status of a result (0 is success).
 */
package com.huawei.hms.support.api.client;

public class Status {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
