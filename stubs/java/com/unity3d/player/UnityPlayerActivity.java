/*
 * Stand-in for Unity's UnityPlayerActivity (the game engine, which is not rebuilt here): a plain
 * Activity whose content is a plain view standing for the game's screen.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView gameScreen = new TextView(this);
		gameScreen.setText("Game");
		gameScreen.setGravity(Gravity.CENTER);
		gameScreen.setTextColor(Color.WHITE);
		gameScreen.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
		setContentView(gameScreen);
	}
}
