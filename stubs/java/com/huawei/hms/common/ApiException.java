/*
 * Stand-in for Huawei HMS Core's ApiException: a failure with a status code.
 */
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

public class ApiException extends Exception {
	private final int statusCode;

	public ApiException(Status status) {
		statusCode = status.getStatusCode();
	}

	public int getStatusCode() {
		return statusCode;
	}
}
