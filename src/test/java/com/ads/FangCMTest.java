/*
 * Checks FangCM's play-time and payment limits by age under Robolectric, with time supplied
 * through the replaceable FangCM.clock. setUp pins the clock to noon of a fixed day, turns the
 * rules on, marks the player registered and runs init. tearDown restores the system clock and the
 * adult flag one test changes, since both are static and would carry into later tests. Tests move
 * the clock with at and run init again to see which stored totals survive a new day or month.
 */
package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.huawei.android.hms.agent.HMSAgent;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FangCMTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before init, which reads the clock when deciding whether stored totals still apply.
		at(10, 12);
		FangCM.isOn = true;
		FangCM.setIsReg(true);
		FangCM.init(activity);
	}

	@After
	public void tearDown() {
		FangCM.clock = System::currentTimeMillis;
		HMSAgent.Game.certifiedAdult = 1;
	}

	// May 2024, the given day and hour
	private static void at(int day, int hour) {
		// Uses the default time zone; milliseconds keep their current value, which the hour checks
		// ignore.
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MAY, day, hour, 0, 0);
		long t = c.getTimeInMillis();
		FangCM.clock = () -> t;
	}

	private void assertDialogEndsGame() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The game-ending dialog must not be cancelable; its positive button finishes the activity
		// once the looper runs.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void minorCannotPlayAtNight() {
		FangCM.setAge(17);
		// For a 17-year-old 22:00, midnight and 07:00 are refused while 08:00 and 21:00 pass.
		for (int hour : new int[] {22, 0, 7}) {
			at(10, hour);
			assertFalse(FangCM.canPlay());
		}
		at(10, 8);
		assertTrue(FangCM.canPlay());
		at(10, 21);
		assertTrue(FangCM.canPlay());
		at(10, 23);
		FangCM.setAge(19);
		assertTrue(FangCM.canPlay());
		FangCM.setAge(17);
		// With the rules off a minor may play at 23:00; the dialog checked next is the latest one
		// shown during this test.
		FangCM.isOn = false;
		assertTrue(FangCM.canPlay());
		assertDialogEndsGame();
	}

	@Test
	public void minorStopsAfter90MinutesADay() {
		FangCM.setAge(17);
		// From 88 minutes one tick keeps play allowed; five more leave the counter at 90, not 94,
		// with the ending dialog up.
		FangCM.updatePlayTime(88);
		FangCM.startCheckPerMinute(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(FangCM.canPlay());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(90, FangCM.todayMinutes);
		assertDialogEndsGame();
		// init on the same day keeps the 90 minutes; on the next day the total restarts and play
		// is allowed.
		FangCM.init(activity);
		assertFalse(FangCM.canPlay());
		at(11, 12);
		FangCM.init(activity);
		assertTrue(FangCM.canPlay());
	}

	@Test
	public void certifiedMinorStaysUnderTheRules() {
		// A certifiedAdult of 0 keeps the rules on through SDKManager.checkFangCM, so 23:00 is
		// refused.
		HMSAgent.Game.certifiedAdult = 0;
		SDKManager.checkFangCM();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FangCM.isOn);
		at(10, 23);
		assertFalse(FangCM.canPlay());
	}

	@Test
	public void payUnder8NothingAndUnregisteredNothing() {
		// Under 8 nothing passes, an adult pays even 1000000, an unregistered player nothing, and
		// with the rules off anything.
		FangCM.setAge(7);
		assertFalse(FangCM.canPay(100));
		FangCM.setAge(19);
		assertTrue(FangCM.canPay(1000000));
		FangCM.setIsReg(false);
		assertFalse(FangCM.canPay(100));
		FangCM.isOn = false;
		assertTrue(FangCM.canPay(100));
	}

	@Test
	public void pay8To15AtMost5000AtOnce() {
		// Per-payment limit is inclusive: 5000 passes at 8, 5001 fails at 15.
		FangCM.setAge(8);
		assertTrue(FangCM.canPay(5000));
		FangCM.setAge(15);
		assertFalse(FangCM.canPay(5001));
	}

	@Test
	public void pay16And17AtMost10000AtOnce() {
		FangCM.setAge(16);
		assertTrue(FangCM.canPay(10000));
		FangCM.setAge(17);
		assertFalse(FangCM.canPay(10001));
	}

	@Test
	public void monthTotalCountsAndIsKeptUntilNextMonth() {
		// At 15, a month total of 16000 still allows 4000 but not 4001, both under the 5000 single
		// limit, so the month cap there is 20000; after adding 24000 at 17 even 1 is refused.
		FangCM.setAge(15);
		FangCM.updateMonthPay(16000);
		assertTrue(FangCM.canPay(4000));
		assertFalse(FangCM.canPay(4001));
		FangCM.setAge(17);
		FangCM.updateMonthPay(24000);
		assertFalse(FangCM.canPay(1));
		// init within the month keeps the total; init in the next month clears it, so 10000, the
		// single limit at 17, passes.
		FangCM.init(activity);
		assertFalse(FangCM.canPay(1));
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.JUNE, 1, 12, 0, 0);
		long june = c.getTimeInMillis();
		FangCM.clock = () -> june;
		FangCM.init(activity);
		assertTrue(FangCM.canPay(10000));
	}
}
