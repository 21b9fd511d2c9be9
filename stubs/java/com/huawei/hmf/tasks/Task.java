/*
 * Stand-in for Huawei's task of HMS Core (com.huawei.hmf.tasks): the stand-in services answer at
 * once and never fail, so a task holds its result and hands it to success listeners, posted on
 * the main looper like the real services' answers.
 */
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final TResult result;

	public Task(TResult result) {
		this.result = result;
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<TResult> listener) {
		MAIN.post(() -> listener.onSuccess(result));
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		return this;
	}
}
