/*
 * Stand-in for Huawei's OnFailureListener of HMS Core tasks.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
	void onFailure(Exception e);
}
