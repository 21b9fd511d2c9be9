/*
 * Stand-in for Huawei's JosAppsClient: init has nothing to set up here.
 */
package com.huawei.hms.jos;

public class JosAppsClient {
	public void init() {
	}
}
