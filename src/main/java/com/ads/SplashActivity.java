/*
 * Hooks SDKManager and AdManger into the Unity player activity's lifecycle: both get the activity
 * after super.onCreate and are told of resume, pause and destroy, while stop and activity results
 * go to SDKManager only.
 */
package com.ads;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class SplashActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKManager.init(this);
		AdManger.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKManager.onResume();
		AdManger.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKManager.onPause();
		AdManger.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKManager.onStop();
	}

	@Override
	protected void onDestroy() {
		// Both are torn down before super.onDestroy, while the activity is still alive.
		SDKManager.onDestroy();
		AdManger.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKManager.onActivityResult(requestCode, resultCode, data);
	}
}
