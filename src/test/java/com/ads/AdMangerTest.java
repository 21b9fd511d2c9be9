/*
 * Exercises AdManger's static ad calls under Robolectric: rewarded video, native dialogs, the
 * interstitial timer, banner placement and the canShow gate. Each test starts from setUp, which
 * sets the decode value to 1 and the native placeholder creative type to 3, builds an activity,
 * runs AdManger.init and drains the looper, then clears the log so only the test's own messages
 * are checked. Results are read from Unity-tagged log messages, shown dialogs and toasts, and
 * AdManger's private static fields reached by reflection. Time moves only through idle, so delayed
 * work runs when a test chooses.
 */
package com.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.theKezi.decode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// ad.properties: showdelay=0,500 mistakerate=0,30 showrate3=100,100 showrate17=0,100,
// banner.refresh.interval=30, interstitial.interval=60.
@RunWith(RobolectricTestRunner.class)
public class AdMangerTest {

	private Activity activity;

	@Before
	public void setUp() {
		// Level 1 is what most tests assume; several lower it to 0 or raise it to 2 partway
		// through to change AdManger's choices.
		decode.setNumber(1);
		// Type 3 is one of the types the native dialog test accepts; tests that need another type
		// set it again before requesting.
		NativeAdLoader.setPlaceholderCreativeType(3);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdManger.init(activity);
		// Runs the work init posted with no delay; clearing the log afterwards keeps init's own
		// messages out of later assertions.
		idle(0);
		ShadowLog.clear();
	}

	/**
	 * Advances the paused main looper by the given seconds, running each task due in that span;
	 * idle(0) runs only tasks already due.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Collects Unity-tagged messages in logged order, which is how tests see what AdManger sends
	 * to the game.
	 */
	private static List<String> unity() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * The fields are static, so callers read and write them with get(null) and set(null, value).
	 */
	private static Field field(String name) throws Exception {
		Field f = AdManger.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static boolean timerPending() throws Exception {
		// True while the private runnable is still queued on AdManger.handler, meaning the
		// repeating timer is armed.
		return AdManger.handler.hasCallbacks((Runnable) field("runnable").get(null));
	}

	private static View close(View ad) {
		ArrayList<View> found = new ArrayList<>();
		// Finds the close control by its content description; found.get(0) throws if the view has
		// none.
		ad.findViewsWithText(found, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.get(0);
	}

	private static int gravity(View v) {
		// Assumes a FrameLayout parent; a ClassCastException means the layout nesting changed.
		return ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity;
	}

	@Test
	public void rewardedVideoSendsRewardToUnityAndCallsBackOnce() {
		final int[] successes = {0};
		AdManger.showVideoAd(3, 5, new AdManger.RewardCallback() {
			public void onRewardSuccess() {
				successes[0]++;
			}

			public void onRewardFailed(String errorInfo) {
				fail(errorInfo);
			}
		});
		idle(0);
		// Expected: one reward message for source 3, index 5 with leading 1, one success callback,
		// and a new video ready after the show.
		assertEquals(Collections.singletonList("AMenu.onAdReward(1,3,5)"), unity());
		assertEquals(1, successes[0]);
		assertTrue(AdManger.isVideoReady());
	}

	@Test
	public void videoNotReadyFallsBackBySource17AndUnlistedSourceDoesNothing() throws Exception {
		// Clearing mRewardAd makes the video not ready; at level 1 the call still rewards (1,3,4),
		// shows a dialog and reloads a video within a second.
		field("mRewardAd").set(null, null);
		AdManger.showVideoAd(3, 4);
		idle(1);
		assertEquals(Collections.singletonList("AMenu.onAdReward(1,3,4)"), unity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AdManger.isVideoReady());

		field("mRewardAd").set(null, null);
		// At level 0 the same request only shows a toast and sends nothing to Unity.
		decode.setNumber(0);
		AdManger.showVideoAd(3, 4);
		idle(1);
		assertEquals("激励视频还没准备好，请稍后重试", ShadowToast.getTextOfLatestToast());

		decode.setNumber(1);
		// Source 5 has no showrate entry, so nothing is shown or sent and the single earlier
		// reward remains the only message.
		AdManger.showVideoAd(5, 4);
		idle(1);
		assertEquals(1, unity().size());
	}

	@Test
	public void videoCallbackIsAnsweredWhenTheVideoDoesNotReward() throws Exception {
		List<String> answers = new ArrayList<>();
		AdManger.RewardCallback callback = new AdManger.RewardCallback() {
			public void onRewardSuccess() {
				answers.add("success");
			}

			public void onRewardFailed(String errorInfo) {
				answers.add("failed");
			}
		};
		// not ready: source 17's fallback rewards at level 1 and shows a toast at level 0
		field("mRewardAd").set(null, null);
		AdManger.showVideoAd(3, 4, callback);
		idle(1);
		field("mRewardAd").set(null, null);
		decode.setNumber(0);
		AdManger.showVideoAd(3, 4, callback);
		idle(1);
		// closed before the reward
		field("mRewardAd").set(null, new IRewardAd() {
			public boolean isValid() {
				return true;
			}

			public void show(Context context, IRewardAdStatusListener listener) {
				listener.onAdShown();
				listener.onAdClosed();
			}
		});
		AdManger.showVideoAd(3, 4, callback);
		idle(1);
		// One answer per request in order: fallback reward, toast at level 0, close before reward;
		// only the first reaches Unity.
		assertEquals(List.of("success", "failed", "failed"), answers);
		assertEquals(1, unity().size());
	}

	@Test
	public void nativeAdOfUnknownCreativeTypeShowsNoDialog() throws Exception {
		// Type 99 gets no dialog, yet the timer is still queued again.
		NativeAdLoader.setPlaceholderCreativeType(99);
		AdManger.showNIAd(5, 7);
		idle(1);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(timerPending());
	}

	@Test
	public void secondNativeRequestWhileLoadingIsIgnored() {
		AdManger.showNIAd(5, 7);
		// The second call comes before the looper runs, while the first load is pending, and
		// yields no second dialog.
		AdManger.showNIAd(5, 7);
		idle(1);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * Requests a native ad for source 5, index 7, runs a second of work and fails unless its
	 * dialog is showing.
	 */
	private Dialog showNative() {
		AdManger.showNIAd(5, 7);
		idle(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static View adView(Dialog dialog) {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		// Relies on the nesting content, then a container, then the ad view as first child.
		return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void nativeDialogClickRewardsAndCloseRestartsTimerForEachCreativeType() throws Exception {
		// Types come in pairs differing by 100, and every one must behave alike.
		int[] types = {6, 106, 3, 103, 7, 107, 8, 108, 10, 110};
		for (int type : types) {
			NativeAdLoader.setPlaceholderCreativeType(type);
			Dialog dialog = showNative();
			// Clicking the ad closes the dialog and leaves the timer stopped; the close control
			// also closes it but leaves the timer queued.
			adView(dialog).performClick();
			assertFalse(dialog.isShowing());
			assertFalse(timerPending());

			dialog = showNative();
			close(adView(dialog)).performClick();
			assertFalse(dialog.isShowing());
			assertTrue(timerPending());
		}
		// Only clicks reward: ten types give ten identical (0,5,7) messages and closing adds none.
		assertEquals(Collections.nCopies(types.length, "AMenu.onAdReward(0,5,7)"), unity());
	}

	@Test
	public void interstitialTimerStopsWhenSwitchReadsZero() throws Exception {
		// Every 60 seconds the timer queues itself again while decode reads nonzero; once it reads
		// 0 the next tick leaves nothing queued.
		AdManger.showI();
		idle(0);
		assertTrue(timerPending());
		idle(60);
		assertTrue(timerPending());
		decode.setNumber(0);
		idle(60);
		assertFalse(timerPending());
	}

	@Test
	public void bannerTakesAlignmentGravityAndComesBackAfterClose() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Each row is horizontal code, vertical code, expected gravity: 0, 1, 2 give left, center,
		// right; 0 and 1 give top and bottom; the pair 7,7 lands on center top.
		int[][] cases = {{0, 0, Gravity.LEFT | Gravity.TOP}, {1, 1, Gravity.CENTER | Gravity.BOTTOM},
				{2, 1, Gravity.RIGHT | Gravity.BOTTOM}, {7, 7, Gravity.CENTER | Gravity.TOP}};
		for (int[] c : cases) {
			// A repeated initBanner replaces the banner: content keeps one child, and container
			// and banner carry the same gravity.
			AdManger.initBanner(c[0], c[1]);
			idle(0);
			assertEquals(1, content.getChildCount());
			ViewGroup container = (ViewGroup) content.getChildAt(0);
			assertEquals(c[2], gravity(container));
			assertEquals(c[2], gravity(container.getChildAt(0)));
		}
		AdManger.hideBanner();
		assertEquals(0, content.getChildCount());

		// After close the banner returns once the 30-second refresh interval passes: still absent
		// at 29 seconds, back at 30 with the same right-bottom alignment.
		AdManger.initBanner(2, 1);
		close(((ViewGroup) content.getChildAt(0)).getChildAt(0)).performClick();
		idle(29);
		assertEquals(0, content.getChildCount());
		idle(1);
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, gravity(content.getChildAt(0)));
	}

	@Test
	public void canShowRules() throws Exception {
		// Rates are picked by the decode level as index: showrate3 is 100,100 and showrate17 is
		// 0,100, so 17 passes at level 1 and fails at 0, while 3 fails at level 2 where its list
		// has no entry; 5 has no list.
		assertTrue(AdManger.canShow(3));
		assertTrue(AdManger.canShow(17));
		assertFalse(AdManger.canShow(5));
		decode.setNumber(0);
		assertFalse(AdManger.canShow(17));
		assertFalse(AdManger.canShow(-2));
		decode.setNumber(2);
		assertTrue(AdManger.canShow(-1));
		assertFalse(AdManger.canShow(3));
		assertFalse(AdManger.canShow(-2));
		// Source -2 reads mistakerate at the level index: 0 at index 2 refuses, setting it to 100
		// allows.
		field("mistakerate").set(null, new int[] {0, 0, 100});
		assertTrue(AdManger.canShow(-2));
	}
}
