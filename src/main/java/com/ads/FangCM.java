/*
 * Keeps its whole state in static fields shared by every caller. init loads the saved counters,
 * startCheckPerMinute runs a main-thread tick that counts played minutes, and canPay with
 * updateMonthPay check and record payments in fen. Each entry point first calls roll so the
 * counters match the current day and month. save writes them only once init has set the activity.
 * When canPlay refuses, its dialog's only button finishes the activity.
 */
package com.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;
import java.util.function.LongSupplier;

/**
 * Anti-addiction rules for minors (age under 18). They apply only while isOn is true:
 * no play between 22:00 and 08:00 nor past 90 minutes a day; payments limited by age band,
 * once and by the month's total. Today's minutes and the month's total are kept in
 * SharedPreferences; a new day or month starts from 0.
 */
public class FangCM {
	/**
	 * While false, canPlay and canPay always allow, whatever the age or registration.
	 */
	public static boolean isOn = false;

	// where the time of day comes from (tests set their own)
	static LongSupplier clock = System::currentTimeMillis;

	private static final String PREFS = "FangCM";
	private static final int MAX_MINUTES = 90;

	private static Activity mActivity;
	private static boolean isReg = false;
	private static int age = 0;
	private static int day; // yyyyMMdd of todayMinutes
	private static int month; // yyyyMM of monthPay
	static int todayMinutes;
	static int monthPay;
	private static Handler handler;

	/**
	 * Each run adds one minute, saves, and posts itself again 60 s later only while canPlay
	 * allows, so a refusal, which also shows the dialog, ends the loop.
	 */
	private static final Runnable tick = new Runnable() {
		@Override
		public void run() {
			roll();
			todayMinutes++;
			save();
			if (canPlay()) {
				handler.postDelayed(this, 60000);
			}
		}
	};

	public static void init(Activity activity) {
		mActivity = activity;
		SharedPreferences settings = activity.getSharedPreferences(PREFS, 0);
		day = settings.getInt("day", 0);
		todayMinutes = settings.getInt("minutes", 0);
		month = settings.getInt("month", 0);
		monthPay = settings.getInt("monthPay", 0);
		roll();
	}

	public static void setIsReg(boolean reg) {
		isReg = reg;
	}

	public static void setAge(int a) {
		age = a;
	}

	public static void updatePlayTime(int minutes) {
		roll();
		todayMinutes = minutes;
		save();
	}

	public static boolean canPlay() {
		Calendar now = roll();
		if (!isOn || age >= 18) {
			return true;
		}
		int hour = now.get(Calendar.HOUR_OF_DAY);
		String reason;
		// Night hours are checked first, so at night that message is shown even when the 90
		// minutes are also used up.
		if (hour >= 22 || hour < 8) {
			reason = "按照防沉迷的规定，每日22时至次日8时未成年人无法进行游戏。";
		} else if (todayMinutes >= MAX_MINUTES) {
			reason = "按照防沉迷的规定，未成年人每日游戏时间不能超过90分钟，您今日无法再继续游戏。";
		} else {
			return true;
		}
		showDialog(mActivity, reason);
		return false;
	}

	public static void startCheckPerMinute(Activity activity) {
		// Another activity reloads the counters and owns the dialogs from then on; removing tick
		// before posting keeps a single loop when this is called again.
		if (activity != mActivity) {
			init(activity);
		}
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, 60000);
	}

	public static boolean canPay(int fen) {
		roll();
		if (!isOn) {
			return true;
		}
		if (!isReg) {
			return false;
		}
		if (age >= 18) {
			return true;
		}
		if (age < 8) {
			return false;
		}
		// Ages 8 to 15 get 5000 per payment and 20000 a month, 16 and 17 get 10000 and 40000: at
		// 15 with 18000 already paid, 3000 is refused since 21000 exceeds 20000.
		int once = age < 16 ? 5000 : 10000;
		int perMonth = age < 16 ? 20000 : 40000;
		return fen <= once && monthPay + fen <= perMonth;
	}

	public static void updateMonthPay(int fen) {
		roll();
		monthPay += fen;
		save();
	}

	public static void showDialog(final Activity activity, final String message) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				new AlertDialog.Builder(activity)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						})
						.show();
			}
		});
	}

	// a new day or month starts from 0
	private static Calendar roll() {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(clock.getAsLong());
		int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100
				+ now.get(Calendar.DAY_OF_MONTH);
		if (today != day) {
			day = today;
			todayMinutes = 0;
		}
		// today / 100 drops the day, so the month total resets on the first call in a new month.
		if (today / 100 != month) {
			month = today / 100;
			monthPay = 0;
		}
		return now;
	}

	private static void save() {
		if (mActivity != null) {
			// commit writes synchronously, so the counters are stored before the caller goes on;
			// before init nothing is stored.
			mActivity.getSharedPreferences(PREFS, 0).edit()
					.putInt("day", day)
					.putInt("minutes", todayMinutes)
					.putInt("month", month)
					.putInt("monthPay", monthPay)
					.commit();
		}
	}
}
