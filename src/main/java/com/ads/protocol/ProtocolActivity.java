/*
 * Builds its screen in code: the agreement text scrolls in all the height above a row of two equal
 * buttons. Consent is stored before the permission prompt, so it stays recorded even if the user
 * leaves during the prompt.
 */
package com.ads.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.ads.HWSplashAdActivity;
import com.ads.util.PermissionUtil;
import com.ads.util.SharedInfoService;

/**
 * The user agreement shown on a first launch. Agree stores the consent, asks for
 * PermissionUtil.PERMISSIONS and, once the request is answered, starts HWSplashAdActivity with an
 * intent without action, which the launch gate lets through. Disagree closes the screen.
 */
public class ProtocolActivity extends Activity {

	private static final int REQUEST_PERMISSIONS = 1;

	/**
	 * Plain text shown in the scroll view; the blank line separates the heading from the body.
	 */
	private static final String AGREEMENT_TEXT = "用户协议与隐私政策\n\n"
			+ "欢迎使用本游戏。为了向您提供游戏服务，我们需要读取设备状态信息（电话权限）以识别设备、"
			+ "保存游戏进度，并通过广告服务向您展示广告。请您在使用前仔细阅读并同意本协议。"
			+ "点击“同意”即表示您已阅读并接受本协议；点击“不同意”将退出游戏。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 16 dp in pixels for this screen, for example 32 px at density 2.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);

		TextView text = new TextView(this);
		text.setText(AGREEMENT_TEXT);
		text.setPadding(padding, padding, padding, padding);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);

		Button disagree = new Button(this);
		// The platform's standard dialog button ids let the two buttons be found by id.
		disagree.setId(android.R.id.button2);
		disagree.setText("不同意");
		disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button agree = new Button(this);
		agree.setId(android.R.id.button1);
		agree.setText("同意");
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedInfoService.getInstance(ProtocolActivity.this).setIsAgreeProtocol(true);
				ActivityCompat.requestPermissions(ProtocolActivity.this, PermissionUtil.PERMISSIONS,
						REQUEST_PERMISSIONS);
			}
		});

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// Width 0 and weight 1 on each button split the row evenly between them.
		buttons.addView(disagree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(agree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Height 0 and weight 1 give the text all the height the button row leaves.
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the agree button's request is handled, and the grant results are not read.
		if (requestCode == REQUEST_PERMISSIONS) {
			// Granted or not, the splash opens; the launch gate sees no action and lets it through.
			startActivity(new Intent(this, HWSplashAdActivity.class));
			// Finishing keeps this screen from coming back on back from the splash.
			finish();
		}
	}
}
