/*
 * Shows a Huawei splash ad and then hands off to SplashActivity. onCreate reads the ad ids from
 * ADApplication properties and calls loadAd. loadAd sends action-carrying launches to
 * ProtocolActivity when permissions or protocol agreement are missing. It skips straight ahead in
 * multi-window mode or when no ad is available. Otherwise ad dismissal or a timeout message calls
 * jump, which uses hasPaused as a one-shot guard; onStop sets that guard and onRestart clears it.
 */
package com.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ads.protocol.ProtocolActivity;
import com.ads.util.PermissionUtil;
import com.ads.util.SharedInfoService;
import com.ads.util.UiHelper;
import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.listeners.AdListener;
import com.huawei.openalliance.ad.views.PPSSplashView;
import com.theKezi.decode;

import java.util.ArrayList;
import java.util.List;

public class HWSplashAdActivity extends Activity {

	private static final String TAG = "HWSplashAdActivity";

	/*
	 * 调用PPSSplashView的setAdSlotParam接口来传入AdSlot对象，并调用loadAd()方法来请求广告
	 */
	private static final int MSG_AD_TIMEOUT = 1001;
	/**
	 * Timeout in milliseconds: 10 * 1000 = 10000, after which the handler tries to leave the ad.
	 */
	private static final int AD_TIMEOUT = 10 * 1000;

	private int deviceType;

	private static final boolean IS_TEST = false;

	/**
	 * Static and filled in each onCreate, so the values are shared by all instances of this
	 * activity.
	 */
	private static String HW_AD_APP_ID;

	private static String HW_AD_S_ID;
	private static String DECODE_ID;
	/**
	 * Handles only the timeout message; when the window lacks focus the message is dropped and not
	 * rescheduled, so the ad's own dismissal must drive the jump.
	 */
	private Handler timeoutHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (HWSplashAdActivity.this.hasWindowFocus()) {
				// can not jump out, if has no focus
				jump();
			}

			return false;
		}
	});

	private int orientation;
	private int defaultSlogan;
	/**
	 * Once true, jump does nothing; set by jump itself and by onStop.
	 */
	private boolean hasPaused;

	public HWSplashAdActivity() {
		deviceType = 4;
		// Starts at 1, the value loadAd uses for portrait (landscape maps to 0).
		this.orientation = 1;
		this.defaultSlogan = R.drawable.default_slogan;
		hasPaused = false;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		HW_AD_APP_ID=ADApplication.getPropertie("HW_AD_APP_ID");
		HW_AD_S_ID=ADApplication.getPropertie("HW_AD_S_ID");
		DECODE_ID=ADApplication.getPropertie("DECODE_ID");
		decode.init(this, this, DECODE_ID, "");
		// SDK logging is set up here only when the property is "0"; if the property is absent the
		// default "1" skips it.
		if ("0".equals(ADApplication.getPropertie("initsdk.in.application", "1"))) {
			HiAd.getInstance(this).initLog(true, Log.INFO);
		}

		this.loadAd();
	}



    private void loadAd() {
        Log.d(TAG, "loadAd");
        final Intent intent = getIntent();
        final SharedInfoService sharedInfoService = SharedInfoService.getInstance(HWSplashAdActivity.this);
        // Only launches whose intent carries an action are checked; finishing stops the user from
        // returning to this screen.
        if (intent.getAction() != null &&
                (!PermissionUtil.verifyPermissions(this, PermissionUtil.PERMISSIONS)
                        || !sharedInfoService.getIsAgreeProtocol())
        ) {
            startActivity(new Intent(HWSplashAdActivity.this, ProtocolActivity.class));
            this.finish();

            return;
        }

        setContentView(R.layout.activity_splash);

        if (isMultiWin()) {
            jump();

            return;
        }

        HiAd.getInstance(HWSplashAdActivity.this).enableUserInfo(true);
		orientation = UiHelper.isLandscape(HWSplashAdActivity.this) ? 0 : 1;
		List<String> adId = new ArrayList<>(1);
		adId.add(HW_AD_S_ID);
		AdSlotParam.Builder adBuilder = new AdSlotParam.Builder();
		adBuilder.setAdIds(adId).setTest(IS_TEST).setDeviceType(deviceType)
				.setOrientation(orientation);
		AdSlotParam adParam = adBuilder.build();

		HiAdSplash hiAdSplash = HiAdSplash.getInstance(HWSplashAdActivity.this);
		hiAdSplash.setSloganDefTime(2 * 1000);
		// An empty slot id counts as not ready without asking the SDK; otherwise isAvailable
		// decides for these slot params.
		boolean ADReady=true;
		if(TextUtils.isEmpty(HW_AD_S_ID)){
			ADReady=false;
		}else{
			ADReady=hiAdSplash.isAvailable(adParam);
		}
		if(ADReady) {
			PPSSplashView splashView = findViewById(R.id.splash_ad_view);
			splashView.setAdSlotParam(adBuilder.build());
			splashView.setSloganResId(defaultSlogan);
			splashView.setLogo(findViewById(R.id.logo));
			splashView.setLogoResId(R.drawable.app_icon);

			splashView.setMediaNameResId(R.string.app_name);
			splashView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int i) {
					Log.d("AdManger", "splashad onAdFailedToLoad: " + i);
				}

				@Override
				public void onAdLoaded() {
					Log.d("AdManger", "splashad onAdLoaded");
				}

				@Override
				public void onAdDismissed() {
					Log.d("AdManger", "splashad onAdDismissed");
					jump();
				}
			});
			Log.d("AdManger", "splashad loadad");
			splashView.loadAd();
			// Clearing first keeps at most one pending timeout, even if loadAd runs again.
			timeoutHandler.removeMessages(MSG_AD_TIMEOUT);
			timeoutHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, AD_TIMEOUT);
		}else{
			jump();
		}
	}

	private void jump() {
		// Prevents a second SplashActivity start when dismissal and timeout both fire.
		if (!hasPaused) {
			hasPaused = true;

			Log.d(TAG, "jump into application");

			startActivity(new Intent(HWSplashAdActivity.this, SplashActivity.class));
			this.finish();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (isMultiWin()) {
			jump();
		}
	}

	@Override
	protected void onStop() {
		timeoutHandler.removeMessages(MSG_AD_TIMEOUT);
		// Marks the activity as stopped so a late ad callback cannot start SplashActivity while it
		// is in the background.
		hasPaused = true;

		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Clears the guard and jumps at once, so returning to this activity never shows the ad
		// again.
		hasPaused = false;
		jump();
	}

    private boolean isMultiWin() {
        // isInMultiWindowMode exists only from API level 24 (N), hence the version check before
        // calling it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && isInMultiWindowMode();
    }
}
