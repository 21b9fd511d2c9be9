/*
 * Stand-in for Huawei's OnSuccessListener of HMS Core tasks.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
	void onSuccess(TResult result);
}
