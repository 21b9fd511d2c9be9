/*
 * Connects a Unity game to the HiAd SDK. initSDK reads slot IDs, delay and probability tables and
 * intervals from ADApplication properties, and init must follow with the hosting activity before
 * any show call, because every loader, dialog and banner is built from the stored mActivity.
 * Interstitials and native dialogs share one recurring timer posted on the main-thread handler,
 * native requests are guarded by isRequesting, and rewarded video keeps one preloaded ad. Each
 * show request carries a source number that canShow turns into a random gate, using a table row
 * chosen by decode.getNumber(). Results go back to Unity through reward, tagged with the latest
 * adfrom and adindex, and optionally through a one-shot RewardCallback.
 */
package com.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ads.util.NativeViewFactory;
import com.androidquery.AQuery;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.INativeAdLoader;
import com.huawei.openalliance.ad.inter.InterstitialAd;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.InterstitialAdListener;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;
import com.huawei.openalliance.ad.views.PPSBannerView;
import com.theKezi.decode;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdManger
{
    private static final boolean IS_TEST = BuildConfig.IS_TEST;
    /**
     * Device type passed to both the native and the reward loadAds calls.
     */
    private static final int deviceType = 4;

    private static final int VIEW_ID_AD_BG = 10001;
    private static final int VIEW_ID_AD_LOGO = 10002;
    private static final int VIEW_ID_AD_CLOSE = 10003;

    /**
     * Slot IDs, filled only by initSDK; until it runs they are null.
     */
    private static String HW_AD_APP_ID;
    private static String HW_AD_B_ID;
    private static String HW_AD_I_ID;
    private static String HW_AD_V_ID;
    private static String HW_AD_N_ID;

    /**
     * Host activity, set by init; every loader, dialog, banner and runOnUiThread call goes through
     * it, so those methods throw NullPointerException before init.
     */
    private static Activity mActivity;

    private static INativeAdLoader mNativeAdLoader;
    /**
     * First ad of the last successful native load; showN reads it and the native onAdFailed clears
     * it.
     */
    private static INativeAd mNativeAdData;
    /**
     * Set by showNI2 and cleared in both native listener callbacks, so at most one delayed native
     * load is pending or in flight at a time.
     */
    private static boolean isRequesting;
    private static AQuery mAQuery;
    /**
     * Current native dialog; showN dismisses the previous one before building a new one.
     */
    private static AdDialog mDialog;

    private static RewardAdLoader mRewardAdLoader;
    /**
     * Preloaded reward ad, replaced on each successful video load and checked by isVideoReady.
     */
    private static IRewardAd mRewardAd;
    /**
     * One-shot receiver for the current video request; each result path calls it and then sets it
     * to null. A second showVideoAd with a callback before the first resolves overwrites it.
     */
    private static RewardCallback mRewardCallback;

    private static FrameLayout mBannerContainer;
    private static PPSBannerView mBannerAd;

    private static InterstitialAd mInterstitialAd;

    /**
     * Indexed by decode.getNumber() in showNI2 to choose the wait before a native load, in
     * milliseconds as postDelayed takes them.
     */
    private static int[] showdelay;
    /**
     * Probability row used by canShow for source -2.
     */
    private static int[] mistakerate;
    /**
     * Maps a source number to its probability row. Keys come from the showrateidx property, so
     * showrateidx of 3,5 loads showrate3 and showrate5. Entries are percentages out of 100.
     */
    private static HashMap<Integer, int[]> showrate = new HashMap<>();
    private static boolean enableBannerRefresh;
    /**
     * Seconds before a closed banner is rebuilt.
     */
    private static int bannerRefreshInterval;
    /**
     * Banner width as a fraction of screen height; 1.0 when the property is absent.
     */
    private static float bannerScale = 1.0f;
    /**
     * Seconds from the end of one interstitial or native cycle to the next runnable run; each
     * postDelayed multiplies it by 1000, so 30 means 30000 ms.
     */
    private static int interstitialRefreshInterval;

    /**
     * Source and index of the latest show request, read by reward; -1 marks a request with no
     * source, as set by showI and the runnable.
     */
    private static int adfrom = -1;
    private static int adindex = -1;

    /**
     * Reads configuration only and creates no ad objects. If an interval property is not a decimal
     * integer, parseInt throws and initSDK stops part way, leaving later fields at their defaults.
     */
    public static void initSDK(Application application)
    {
        HW_AD_APP_ID = ADApplication.getPropertie("HW_AD_APP_ID");
        HW_AD_B_ID = ADApplication.getPropertie("HW_AD_B_ID");
        HW_AD_I_ID = ADApplication.getPropertie("HW_AD_I_ID");
        HW_AD_V_ID = ADApplication.getPropertie("HW_AD_V_ID");
        HW_AD_N_ID = ADApplication.getPropertie("HW_AD_N_ID");
        showdelay = ADApplication.getIntArrayPropertie("showdelay");
        mistakerate = ADApplication.getIntArrayPropertie("mistakerate");
        int[] idxarray = ADApplication.getIntArrayPropertie("showrateidx");
        for (int idx : idxarray)
        {
            int[] rate = ADApplication.getIntArrayPropertie("showrate" + idx);
            showrate.put(idx, rate);
        }
        enableBannerRefresh = Boolean.parseBoolean(ADApplication.getPropertie("banner.refresh.enable"));
        bannerRefreshInterval = Integer.parseInt(ADApplication.getPropertie("banner.refresh.interval"));
        bannerScale = Float.parseFloat(ADApplication.getPropertie("banner.scale", "1.0"));
        interstitialRefreshInterval = Integer.parseInt(ADApplication.getPropertie("interstitial.interval"));

        // HiAd logging is enabled only when initsdk.in.application is "1", which is also the
        // default when the property is absent.
        String initsdkinapplication = ADApplication.getPropertie("initsdk.in.application", "1");
        if ("1".equals(initsdkinapplication))
        {
            HiAd.getInstance(application).initLog(true, Log.INFO);
        }
    }

    /**
     * Must run after initSDK so IDs and intervals are set. It builds the interstitial, posts the
     * first timer run and starts preloading a reward ad.
     */
    public static void init(Activity activity)
    {
        mActivity = activity;

        HiAd.getInstance(mActivity).enableUserInfo(true);//设置获得用户信息的权限
        initIAd();
        initNAd();
        initVideo();
    }

    /**
     * One InterstitialAd is reused. Every load requested by showI2 ends either in onAdLoaded,
     * which shows it at once, or in onAdFailed, which reschedules the runnable; onAdClosed also
     * reschedules.
     */
    public static void initIAd()
    {
        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdId(HW_AD_I_ID);
        mInterstitialAd.setAdListener(new InterstitialAdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // Showing on load means calling loadAd amounts to requesting a show.
                mInterstitialAd.show();
            }

            @Override
            public void onAdOpened()
            {

            }

            @Override
            public void onAdClicked()
            {

            }

            @Override
            public void onAdImpression()
            {

            }

            @Override
            public void onAdLeave()
            {

            }

            @Override
            public void onAdClosed()
            {
                handler.postDelayed(runnable, interstitialRefreshInterval * 1000);
            }

            @Override
            public void onAdFailed(int errorCode)
            {
                Log.e("AdManger", "InterstitialAdListener.onAdFailed, code:" + errorCode);
                handler.postDelayed(runnable, interstitialRefreshInterval * 1000);
            }
        });
    }

    /**
     * Creates the AQuery helper and posts the first run of the recurring timer, which loads an
     * interstitial when it fires.
     */
    public static void initNAd()
    {
        mAQuery = new AQuery(mActivity);

        handler.postDelayed(runnable, interstitialRefreshInterval * 1000);
    }

    /**
     * Reached only from the delayed post in showNI2, and builds a new loader each time. Success
     * puts the first ad into mNativeAdData and calls showN; every other outcome reposts the
     * runnable so the timer cycle resumes.
     */
    public static void loadNAd()
    {
        Log.d("AdManger", "nativead loadad");
        // 新建NativeAdLoader实例
        mNativeAdLoader = new NativeAdLoader(mActivity, new String[] { HW_AD_N_ID });
        mNativeAdLoader.enableDirectReturnVideoAd(true);
        mNativeAdLoader.setListener(new NativeAdListener() {
            @Override
            public void onAdsLoaded(Map<String, List<INativeAd>> ad) {
                // Cleared before any early return, so a discarded result still lets the next
                // showNI2 request go through; the interstitial timer that showNI2 removed restarts.
                isRequesting = false;
                if (!checkAdMap(ad)) {
                    Log.d("AdManger", "native ad NativeAdListener.onAdsLoaded, ad.size:" + (ad == null ? null : ad.size()));
                    handler.postDelayed(runnable, interstitialRefreshInterval * 1000);
                    return;
                }
                List<INativeAd> nativeAdList = ad.get(HW_AD_N_ID);
                if (nativeAdList == null || nativeAdList.isEmpty()) {
                    Log.d("AdManger", "native ad NativeAdListener.onAdsLoaded, nativeAdList is empty");
                    handler.postDelayed(runnable, interstitialRefreshInterval * 1000);
                    return;
                }

                // Only the first ad is used; the rest of the list is dropped.
                mNativeAdData = nativeAdList.get(0);
                // runOnUiThread makes showN build its dialog on the UI thread, whichever thread
                // calls this listener.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showN();
                    }
                });
            }

            @Override
            public void onAdFailed(int errorCode) {
                isRequesting = false;
                Log.d("AdManger", "native ad NativeAdListener.onAdFailed, errorCode:" + errorCode);
                mNativeAdData = null;
                handler.postDelayed(runnable, interstitialRefreshInterval * 1000);
            }
        });
        // 加载广告，设备类型为 4
        mNativeAdLoader.loadAds(deviceType, false);
    }

    public static void initVideo()
    {
        loadVideo();
    }

    /**
     * Replaces the reward loader each call. Success only stores the ad and notifies no one;
     * failure answers a pending callback.
     */
    public static void loadVideo()
    {
        Log.d("AdManger", "videoad loadad");

        mRewardAdLoader = new RewardAdLoader(mActivity, new String[] { HW_AD_V_ID });
        mRewardAdLoader.setListener(new RewardAdListener() {
            @Override
            public void onAdsLoaded(Map<String, List<IRewardAd>> ad) {
                // On a discarded or empty result mRewardAd keeps its previous value and no
                // callback is invoked.
                if (!checkAdMap(ad)) {
                    Log.d("AdManger", "vidoead RewardAdListener.onAdsLoaded, ad.size:" + (ad == null ? null : ad.size()));
                    return;
                }
                List<IRewardAd> rewardAdList = ad.get(HW_AD_V_ID);
                if (rewardAdList == null || rewardAdList.isEmpty()) {
                    Log.d("AdManger", "videoad RewardAdListener.onAdsLoaded, rewardAdList is empty");
                    return;
                }

                mRewardAd = rewardAdList.get(0);
            }

            @Override
            public void onAdFailed(int errorCode) {
                Log.d("AdManger", "videoad RewardAdListener.onAdFailed, errorCode:" + errorCode);
                if (mRewardCallback != null)
                {
                    mRewardCallback.onRewardFailed("" + errorCode);
                    mRewardCallback = null;
                }
            }
        });
        mRewardAdLoader.loadAds(deviceType, false);
    }

    /**
     * False before the first load completes, and also when the stored ad is no longer reported
     * valid by the SDK.
     */
    public static boolean isVideoReady()
    {
        return mRewardAd != null && mRewardAd.isValid();
    }

    /**
     * Requires isVideoReady to be true, since a null mRewardAd throws here; showVideoAd checks it
     * first. onRewarded reports success, while onAdError or an earlier close reports failure.
     */
    public static void showVideo2()
    {
        mRewardAd.show(mActivity, new IRewardAdStatusListener() {
            @Override
            public void onAdShown() {
                Log.d("AdManger", "videoad onAdShown");
            }

            @Override
            public void onAdClicked() {
                Log.d("AdManger", "videoad onAdClicked");
            }

            @Override
            public void onAdClosed() {
                Log.d("AdManger", "videoad onAdClosed");
                loadVideo();
                // The callback is cleared after any result so it fires at most once; closed
                // before the reward, it fails. A shown reward ad is not reused, so the next one is
                // loaded here.
                if (mRewardCallback != null)
                {
                    mRewardCallback.onRewardFailed("closed");
                    mRewardCallback = null;
                }
            }

            @Override
            public void onAdCompleted() {
                Log.d("AdManger", "videoad onAdCompleted");
            }

            @Override
            public void onRewarded() {
                Log.d("AdManger", "videoad onRewarded");
                // Type 1 marks a video reward, tagged with the source and index of the request.
                reward(1);
                if (mRewardCallback != null)
                {
                    mRewardCallback.onRewardSuccess();
                    mRewardCallback = null;
                }
            }

            @Override
            public void onAdError(int errorCode, int reason) {
                // No reload on error; the next isVideoReady call depends on whether the stored ad
                // is still valid.
                Log.d("AdManger", "videoad onAdError:" + errorCode);
                if (mRewardCallback != null)
                {
                    mRewardCallback.onRewardFailed("" + errorCode);
                    mRewardCallback = null;
                }

            }
        });
    }

    /**
     * Stores source and index before posting so reward reports them. If canShow(adfrom) is false,
     * nothing is shown and any callback stays set. Unlike showIAd and showNIAd, a source missing
     * from showrate fails here: source 9 with no showrate9 row gets no video, while -1 always
     * passes.
     */
    public static void showVideoAd(int adfrom, int adindex)
    {
        Log.e("showVideoAd", adfrom + " : " + adindex);
        AdManger.adfrom = adfrom;
        AdManger.adindex = adindex;
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Evaluated when the post runs, reading the static adfrom, which a later request
                // may already have changed.
                if (canShow(AdManger.adfrom))
                {
                    if (isVideoReady())
                    {
                        showVideo2();
                    }
                    else
                    {
                        // Starts a fresh video load for later. Source 17's rate then decides
                        // whether a native ad is shown and the reward granted at once, or a toast
                        // is shown instead; either way the callback gets its answer now.
                        loadVideo();
                        if (canShow(17)) {
                            // showNI2 returns early while a native request is pending, so the
                            // native ad may be skipped while the reward is still granted.
                            showNI2();
                            reward(1);
                            if (mRewardCallback != null)
                            {
                                mRewardCallback.onRewardSuccess();
                                mRewardCallback = null;
                            }
                        }
                        else {
                            Toast.makeText(mActivity, "激励视频还没准备好，请稍后重试", Toast.LENGTH_SHORT).show();
                            if (mRewardCallback != null)
                            {
                                mRewardCallback.onRewardFailed("not ready");
                                mRewardCallback = null;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the callback before delegating, so every result path of this request can reach it.
     */
    public static void showVideoAd(int adfrom, int adindex, RewardCallback callback)
    {
        mRewardCallback = callback;
        showVideoAd(adfrom, adindex);
    }

    /**
     * Raw Map type lets the native and reward listeners share this check. A destroyed or finishing
     * activity fails it even when ads arrived.
     */
    private static boolean checkAdMap(Map ad) {
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            Log.d("AdManger", "checkAdMap failed, activity.isDestoryed:" + mActivity.isDestroyed() + ", activity.isFinishing:" + mActivity.isFinishing());
            return false;
        }
        if (ad == null || ad.isEmpty()) {
            Log.d("AdManger", "checkAdMap failed, ad.size:" + (ad == null ? null : ad.size()));
            return false;
        }
        return true;
    }

    /**
     * Ignores the call while a native request is pending. The wait is
     * showdelay[decode.getNumber()], so showdelay of 0,2000 with index 1 waits 2000 ms; the index
     * must be within the array.
     */
    public static void showNI2()
    {
        if (isRequesting)
        {
            return;
        }
        isRequesting = true;
        handler.removeCallbacks(runnable);
        // Posted on the decor view rather than the handler, so handler.removeCallbacks(runnable)
        // cannot cancel this load.
        mActivity.getWindow().getDecorView().postDelayed(new Runnable()
        {
            public void run()
            {
                loadNAd();
            }
        }, showdelay[decode.getNumber()]);
    }

    /**
     * Sources listed in showrate pass through the canShow gate; unlisted sources always request a
     * native ad. With showrate3 of 0,40 and index 1, source 3 shows when the random draw is below
     * 40.
     */
    public static void showNIAd(int adfrom, int adindex)
    {
        Log.e("showNIAd", adfrom + " : " + adindex);
        AdManger.adfrom = adfrom;
        AdManger.adindex = adindex;
        if (showrate.containsKey(adfrom))
        {
            if (canShow(AdManger.adfrom))
            {
                showNI2();
            }
        }
        else
        {
            showNI2();
        }
    }

    /**
     * Without an ad or with no image infos, nothing is shown and the timer restarts. The close
     * callback reposts the runnable; the click callback reports reward(0) and dismisses without
     * posting it itself.
     */
    public static void showN()
    {
        if (mNativeAdData == null || mNativeAdData.getImageInfos() == null || mNativeAdData.getImageInfos().isEmpty()) {
            handler.postDelayed(runnable, interstitialRefreshInterval * 1000);
            return;
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new AdDialog(mActivity);
        // Back key and outside taps cannot dismiss the dialog, so only the ad view's callbacks
        // close it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOwnerActivity(mActivity);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setFeatureDrawableAlpha(0, 0);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        mDialog.setTouchOutsideListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    canShow(-1);
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });

        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Width is 80% of the shorter screen side, so it matches in portrait and landscape: 1080
        // by 2340 gives 864 px.
        int width = screenWidth < screenHeight ? screenWidth : screenHeight;
        int w = (int)(width * 0.8f);
        FrameLayout rootView = new FrameLayout(mActivity);
        rootView.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.setContentView(rootView, params);

        View contentView = createNativeView(mNativeAdData, rootView, new NativeAdCallback()
        {
            @Override
            public void onClose()
            {
                Log.d("AdManager", "nativead onClose");
                handler.postDelayed(runnable, interstitialRefreshInterval * 1000);
                mDialog.dismiss();
            }

            @Override
            public void onClick()
            {
                Log.d("AdManager", "nativead onClick");
                reward(0);
                mDialog.dismiss();
            }
        });
        // A creative type not handled by createNativeView shows no dialog, and the interstitial
        // timer restarts as after a close.
        if (contentView != null) {
            rootView.removeAllViews();
            rootView.addView(contentView);
        } else {
            handler.postDelayed(runnable, interstitialRefreshInterval * 1000);
            return;
        }
        mDialog.show();
    }

    /**
     * Each builder handles two creative type codes, such as 106 and 6 for video; any other code
     * returns null.
     */
    private static View createNativeView(INativeAd nativeAdData, ViewGroup rootView, NativeAdCallback callback) {
        if (nativeAdData.getCreativeType() == 106 || nativeAdData.getCreativeType() == 6) {
            return NativeViewFactory.createVideoAdView(nativeAdData, rootView, callback);
        } else if (nativeAdData.getCreativeType() == 103 || nativeAdData.getCreativeType() == 3) {
            return NativeViewFactory.createBigImgAdView(nativeAdData, rootView, callback);
        } else if (nativeAdData.getCreativeType() == 107 || nativeAdData.getCreativeType() == 7) {
            return NativeViewFactory.createSmallImgAdView(nativeAdData, rootView, callback);
        } else if (nativeAdData.getCreativeType() == 108 || nativeAdData.getCreativeType() == 8) {
            return NativeViewFactory.createThreeImgAdView(nativeAdData, rootView, callback);
        } else if (nativeAdData.getCreativeType() == 110 || nativeAdData.getCreativeType() == 10) {
            return NativeViewFactory.createIconAdView(nativeAdData, rootView, callback);
        }
        return null;
    }

    /**
     * Rebuilds the banner on the UI thread: removes any old container, then adds a new one over
     * the activity content with combined gravity. Horizontal 0, 1 and 2 map to left, center and
     * right, with center for any other value; vertical 1 is bottom and any other value is top.
     */
    public static void initBanner(final int horizontalAlign, final int verticalAlign)
    {
        Log.d("AdManager", "banner loadad");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int gravityH = Gravity.CENTER;
                if (horizontalAlign == 0) //left
                {
                    gravityH = Gravity.LEFT;
                }
                else if (horizontalAlign == 1) //center
                {
                    gravityH = Gravity.CENTER;
                }
                else if (horizontalAlign == 2) //right
                {
                    gravityH = Gravity.RIGHT;
                }

                int gravityV = Gravity.TOP;
                if (verticalAlign == 0) //top
                {
                    gravityV = Gravity.TOP;
                }
                else if (verticalAlign == 1) //bottom
                {
                    gravityV = Gravity.BOTTOM;
                }

                if (mBannerContainer != null)
                {
                    mBannerContainer.removeAllViews();
                    ViewGroup parent = (ViewGroup) mBannerContainer.getParent();
                    if (parent != null) {
                        parent.removeView(mBannerContainer);
                    }
                    mBannerContainer = null;
                }

                DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
                int screenHeight = dm.heightPixels;
                mBannerContainer = new FrameLayout(mActivity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = gravityH | gravityV;
                mActivity.addContentView(mBannerContainer, params);

                mBannerAd = new PPSBannerView(mActivity);
                mBannerAd.setAdId(HW_AD_B_ID);
                // Fixed value passed to the SDK refresh, unrelated to bannerRefreshInterval, which
                // applies only after a close.
                mBannerAd.setBannerRefresh(60);
                mBannerAd.setBannerSize(BannerSize.BANNER);
                mBannerAd.setAdListener(new BannerAdListener()
                {
                    @Override
                    public void onAdFailedToLoad(int error)
                    {
                        Log.d("AdManager", "banner onAdFailedToLoad error: " + error);
                    }

                    public void onAdLoaded()
                    {
                        Log.d("AdManager", "banner onAdLoaded ");
                    }

                    // After a close the banner is removed, then rebuilt with the same alignment
                    // bannerRefreshInterval seconds later.
                    public void onAdClosed()
                    {
                        Log.d("AdManager", "banner onAdClosed ");
                        hideBanner();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initBanner(horizontalAlign, verticalAlign);
                            }
                        }, bannerRefreshInterval * 1000);
                    }
                });

                // Width is screen height times bannerScale: a height of 1080 with scale 0.5 gives
                // 540 px.
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int) (screenHeight * bannerScale), ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.gravity = gravityH | gravityV;
                mBannerContainer.addView(mBannerAd, params1);

                mBannerAd.loadAd();
            }
        });
    }

    /**
     * Detaches the container and the banner inside it on the UI thread; once the container is
     * null, further calls do nothing.
     */
    public static void hideBanner()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerContainer != null)
                {
                    mBannerContainer.removeAllViews();
                    ViewGroup parent = (ViewGroup) mBannerContainer.getParent();
                    if (parent != null) {
                        parent.removeView(mBannerContainer);
                    }
                    mBannerContainer = null;
                }
            }
        });
    }

    /**
     * Clears the source so a reward raised by this interstitial reports -1.
     */
    public static void showI()
    {
        adfrom = -1;
        adindex = -1;
        showI2();
    }

    public static void showI2()
    {
        // Removing the pending post keeps one interstitial cycle alive. The next one is scheduled
        // only when this ad closes or fails to load.
        handler.removeCallbacks(runnable);
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Loading triggers the show through onAdLoaded in initIAd.
                mInterstitialAd.loadAd();
            }
        });
    }

    /**
     * Drives the recurring interstitial. It is posted after an interstitial or native dialog
     * closes, after an interstitial or native load fails or brings no ad to show, and once from
     * initNAd. When decode.getNumber() returns 0 the chain stops, and only a new postDelayed
     * restarts it. Any other value clears adfrom and adindex first, so a reward raised by this ad
     * reports source -1.
     */
    private static Runnable runnable = new Runnable()
    {
        public void run()
        {
            switch (decode.getNumber())
            {
                case 0:
                    return;
                default:
                    adfrom = -1;
                    adindex = -1;
                    showI2();
            }
        }
    };

    /**
     * Main-looper handler that carries the timer posts; its handleMessage ignores messages.
     */
    public static Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
        }
    };

    /**
     * Same gating as showNIAd: listed sources go through canShow, unlisted ones always load an
     * interstitial.
     */
    public static void showIAd(int adfrom, int adindex)
    {
        Log.e("showIAd", adfrom + " : " + adindex);
        AdManger.adfrom = adfrom;
        AdManger.adindex = adindex;
        if (showrate.containsKey(adfrom))
        {
            if (canShow(AdManger.adfrom))
            {
                showI2();
            }
        }
        else
        {
            showI2();
        }
    }

    /**
     * Source -1 always passes. Source -2 uses mistakerate; any other source uses its showrate row,
     * and a missing row fails. The row index is decode.getNumber(), and a row too short for it
     * fails. Otherwise it passes when a draw from 0 to 99 is below the entry, so 0 never passes
     * and 100 always does; row 10,50,100 at index 1 passes half the time.
     */
    public static boolean canShow(int adfrom)
    {
        int max = 100;
        int ratio = decode.getNumber();
        if (adfrom == -1)
        {
            return true;
        }
        else
        {
            int[] rate = null;
            if (adfrom == -2)
            {
                rate = mistakerate;
            }
            else
            {
                rate = showrate.get(adfrom);
            }
            if (rate != null && rate.length > ratio)
            {
                int prob = rate[ratio];
                // The seed is the clock, so calls within the same millisecond draw the same value.
                int randomvalue = new Random(System.currentTimeMillis()).nextInt(max);
                Log.e("randomvalue", randomvalue + "/" + prob);
                if (randomvalue < prob)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decodes an asset file into a drawable. Any exception, such as a missing file, is printed and
     * null is returned; try-with-resources closes the stream.
     */
    public static Drawable getDrawable(Context context, String fileName)
    {
        AssetManager am = context.getAssets();
        Drawable drawable = null;
        try
        {
            try (InputStream in = am.open(fileName))
            {
                // createFromStream gives null for data it cannot decode, which is returned as is.
                drawable = BitmapDrawable.createFromStream(in, null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return drawable;
    }

    public static int dp2px(Activity context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5 truncates to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void onDestroy()
    {
    }

    public static void onPause()
    {

    }

    public static void onResume()
    {
    }

    /**
     * Sends "adtype,adfrom,adindex" to the Unity object AMenu, method onAdReward. A video reward
     * for source 3, index 2 sends "1,3,2"; a native click after the timer reset the source sends
     * "0,-1,-1".
     */
    public static void reward(int adtype)
    {
        String msg = String.format("%d,%d,%d", adtype, adfrom, adindex);
        UnityPlayer.UnitySendMessage("AMenu", "onAdReward", msg);
    }

    public static void print(String data)
    {
        // Concatenating an empty string turns a null argument into the text "null".
        Log.e("AdManager", data+"");
    }

    public static void printStackTrace()
    {
        // Logs the current call stack without throwing anything.
        Log.e("printStackTrace", Log.getStackTraceString(new Throwable()));
    }

    /**
     * The manager calls at most one of these per request and then drops its reference.
     */
    public static interface RewardCallback
    {
        public void onRewardSuccess();
        public void onRewardFailed(String errorInfo);
    }

    /**
     * Passed into the NativeViewFactory views; onClose reposts the timer, while onClick reports
     * reward(0) and dismisses the dialog.
     */
    public static interface NativeAdCallback
    {
        void onClose();
        void onClick();
    }
}
