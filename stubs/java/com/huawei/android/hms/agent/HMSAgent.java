/*
 * Stand-in for the Huawei HMS agent (update check, game sign-in and certification, billing),
 * written from SDKManager's calls. Every answer is posted on the main looper. Sign-in answers
 * the local player (an adult with a real name); billing answers unpaid (a failure code, no
 * result) unless a test has queued another answer with Pay.answerNext.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.game.handler.GetCertificationInfoHandler;
import com.huawei.android.hms.agent.game.handler.GetCertificationIntentHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.game.CertificateIntentResult;
import com.huawei.hms.support.api.game.PlayerCertificationInfo;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.util.ArrayDeque;
import java.util.UUID;

public final class HMSAgent {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static boolean init(Application application) {
		return true;
	}

	public static void checkUpdate(Activity activity, final CheckUpdateHandler handler) {
		MAIN.post(() -> handler.onResult(0));
	}

	public static final class Game {
		public static void login(final LoginHandler handler, int forceLogin) {
			MAIN.post(() -> handler.onResult(0, new GameUserData(Games.LOCAL_PLAYER_ID)));
		}

		// no float window to show: there is no game service app here
		public static void showFloatWindow(Activity activity) {
		}

		public static void hideFloatWindow(Activity activity) {
		}

		public static void getCertificationIntent(final GetCertificationIntentHandler handler) {
			MAIN.post(() -> handler.onResult(0,
					new CertificateIntentResult(new Status(0), new Intent("hms.stub.CERTIFICATION"))));
		}

		/** What getCertificationInfo answers as hasAdault(): 1 (an adult) unless a test sets another. */
		public static int certifiedAdult = 1;

		public static void getCertificationInfo(final GetCertificationInfoHandler handler) {
			final int adult = certifiedAdult;
			MAIN.post(() -> handler.onResult(0, new PlayerCertificationInfo(new Status(0), adult)));
		}
	}

	public static final class Pay {
		// failure code of an unpaid answer (not one of those SDKManager keeps for recovery)
		private static final int UNPAID = 30000;
		private static final ArrayDeque<Object[]> answers = new ArrayDeque<>();

		/**
		 * Test hook: the next call of pay or getOrderDetail for a signed request answers retCode;
		 * 0 answers paid, with a result signed with signKey (PKCS#8 private key, Base64).
		 */
		public static synchronized void answerNext(int retCode, String signKey) {
			answers.add(new Object[] {retCode, signKey});
		}

		private static synchronized Object[] next() {
			return answers.poll();
		}

		public static void pay(final PayReq req, final PayHandler handler) {
			final Object[] answer = next();
			MAIN.post(() -> {
				int code = answer == null || TextUtils.isEmpty(req.sign) ? UNPAID : (Integer) answer[0];
				PayResultInfo info = null;
				if (code == 0) {
					info = new PayResultInfo();
					info.returnCode = 0;
					info.requestId = req.requestId;
					info.orderID = UUID.randomUUID().toString();
					info.amount = req.amount;
					info.currency = req.currency;
					info.time = String.valueOf(System.currentTimeMillis());
					info.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(info), (String) answer[1]);
				}
				handler.onResult(code, info);
			});
		}

		public static void getOrderDetail(final OrderRequest req, final GetOrderHandler handler) {
			final Object[] answer = next();
			MAIN.post(() -> {
				int code = answer == null || TextUtils.isEmpty(req.sign) ? UNPAID : (Integer) answer[0];
				OrderResult result = null;
				if (code == 0) {
					result = new OrderResult();
					result.returnCode = 0;
					result.requestId = req.requestId;
					result.orderID = UUID.randomUUID().toString();
					result.orderTime = String.valueOf(System.currentTimeMillis());
					result.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(result), (String) answer[1]);
				}
				handler.onResult(code, result);
			});
		}
	}
}
