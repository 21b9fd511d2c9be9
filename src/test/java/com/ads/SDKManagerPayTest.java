/*
 * Runs SDKManager's purchase, order recovery and player-information steps under Robolectric. setUp
 * makes a new 2048-bit RSA pair for each test and installs both halves, Base64-encoded, as
 * SDKManager's pay keys; the private key is also handed to HMSAgent.Pay.answerNext for the queued
 * pay answers. Each test calls start first, which runs init and then gamePlayExtra, draining the
 * looper after each. Outcomes are read from AMenu messages in the Unity log and from the
 * RequestIdList preferences that hold kept orders.
 */
package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerPayTest {
	private Activity activity;
	private String privateKey;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
		SDKManager.HW_PAY_SECRETKEY = privateKey;
		SDKManager.HW_PAY_PUBLICKEY = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
	}

	@After
	public void tearDown() {
		// Puts back the player information start relies on for a registered adult, since one test
		// replaces this static value.
		PlayersClient.playerExtraInfo = new PlayerExtraInfo(true, true, Games.LOCAL_PLAYER_ID, 0);
	}

	// init signs in; the game service's player information makes the player a registered adult
	private void start() {
		SDKManager.init(activity);
		idle();
		SDKManager.gamePlayExtra();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> amenu() {
		// Keeps only AMenu messages, dropping other Unity traffic.
		return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("AMenu.")).collect(Collectors.toList());
	}

	private SharedPreferences orders() {
		// Kept orders: RequestIdNums counts them, item_N holds each request id and productid_<id>
		// its product.
		return activity.getSharedPreferences("RequestIdList", 0);
	}

	@Test
	public void unpaidPurchaseReportsFailure() {
		start();
		// No answer is queued, so the purchase is reported failed for its product.
		SDKManager.pay("gems_6", 6, "Gems");
		idle();
		assertEquals(Arrays.asList("AMenu.onPayFailed(gems_6)"), amenu());
	}

	@Test
	public void paidPurchaseDropsOrderAndCountsMonth() {
		start();
		// A 0 answer completes the order: success reported, the kept count back to 0, and a price
		// of 6 adds 600 to the month total, counted times 100.
		HMSAgent.Pay.answerNext(0, privateKey);
		SDKManager.pay("gems_6", 6, "Gems");
		idle();
		assertEquals(Arrays.asList("AMenu.onPaySuccess(gems_6)"), amenu());
		assertEquals(0, orders().getInt("RequestIdNums", -1));
		assertEquals(600, FangCM.monthPay);
	}

	@Test
	public void patchOrderRecoversKeptOrders() {
		// Three kept orders with answers 0, 30005 and none: only r1 reports success, r2 stays as
		// the single kept order moved to item_0, and r3 is dropped with its product entry.
		orders().edit().putInt("RequestIdNums", 3).putString("item_0", "r1").putString("item_1", "r2")
				.putString("item_2", "r3").putString("productid_r1", "p1").putString("productid_r2", "p2")
				.putString("productid_r3", "p3").commit();
		start();
		HMSAgent.Pay.answerNext(0, privateKey);
		HMSAgent.Pay.answerNext(30005, null);
		SDKManager.patchOrder();
		idle();
		assertEquals(Arrays.asList("AMenu.onPatchOrderSuccess(p1)"), amenu());
		assertEquals(1, orders().getInt("RequestIdNums", -1));
		assertEquals("r2", orders().getString("item_0", ""));
		assertFalse(orders().contains("productid_r3"));
	}

	@Test
	public void minorFromPlayerInfoIsStoppedAfterNinetyMinutes() {
		// A minor with 90 minutes played turns the rules on, and the game-ending dialog shows
		// right after start.
		PlayersClient.playerExtraInfo = new PlayerExtraInfo(true, false, Games.LOCAL_PLAYER_ID, 90);
		start();
		assertTrue(FangCM.isOn);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
