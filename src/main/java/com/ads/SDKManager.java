/*
 * Connects a Unity game to the HMS game and payment services. initSDK loads the merchant and key
 * settings and starts the agent; init, given the game activity, then reloads pending orders,
 * starts the FangCM limits, registers the trial callback and logs in. A payment is signed locally,
 * and its request id and product id are saved in the "RequestIdList" preferences before paying, so
 * that patchOrder can later query each pending id and settle or drop it. Login or resume submits a
 * GAMEBEGIN event whose transactionId stays shared until a GAMEEND succeeds, and a background
 * thread polls player info so FangCM can check play time.
 */
package com.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.game.handler.GetCertificationInfoHandler;
import com.huawei.android.hms.agent.game.handler.GetCertificationIntentHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.game.CertificateIntentResult;
import com.huawei.hms.support.api.game.PlayerCertificationInfo;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.unity3d.player.UnityPlayer;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {
	/**
	 * Filled only by initSDK from ADApplication.getPropertie and null before that. pay and
	 * patchOrder sign requests with HW_PAY_SECRETKEY and verify replies with HW_PAY_PUBLICKEY.
	 */
	public static String HW_SDK_APP_ID; //应用ID
	public static String HW_MerchantName; // 商户名称
	public static String HW_APP_SECRET; // 应用密钥
	public static String HW_GAME_PUBLICKEY; // 游戏公钥
	public static String HW_GAME_SECRETKEY; // 游戏私钥
	public static String HW_PAY_ID; // 商户ID
	public static String HW_CPID;
	public static String HW_PAY_PUBLICKEY; //付款公钥
	public static String HW_PAY_SECRETKEY; //付款私钥
	
	/**
	 * Set by init. The preference helpers, toasts and player-client calls all dereference it, so
	 * init must run before pay, patchOrder or any lifecycle hook.
	 */
	private static Activity mActivity;
	/**
	 * Set only by a successful login. While it is empty, submitGameBegin, submitGameEnd and
	 * gamePlayExtra return early, and pay skips the FangCM spending check.
	 */
	private static String mUserId;
	/**
	 * Id of the open GAMEBEGIN session. While it is non-empty, submitGameBegin sends nothing, and
	 * only a successful GAMEEND clears it.
	 */
	private static String mTransactionId;
	/**
	 * In-memory pending pay request ids, written out by saveRequestIdList and rebuilt by
	 * getRequestIdList. Payment callbacks remove entries from it.
	 */
	private static ArrayList<String> requestIdList = new ArrayList<>();

	/**
	 * Bound to the main looper, but handleMessage ignores every message.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
		}
	};

	/**
	 * Must run with the Application before init(Activity), because the payment and signing code
	 * reads these settings.
	 */
	public static void initSDK(Application application) {
		HW_SDK_APP_ID = ADApplication.getPropertie("HW_SDK_APP_ID");
		HW_MerchantName = ADApplication.getPropertie("HW_MerchantName");
		HW_APP_SECRET = ADApplication.getPropertie("HW_APP_SECRET");
		HW_GAME_PUBLICKEY = ADApplication.getPropertie("HW_GAME_PUBLICKEY");
		HW_GAME_SECRETKEY = ADApplication.getPropertie("HW_GAME_SECRETKEY");
		HW_PAY_ID = ADApplication.getPropertie("HW_PAY_ID");
		HW_CPID = ADApplication.getPropertie("HW_CPID");
		HW_PAY_PUBLICKEY = ADApplication.getPropertie("HW_PAY_PUBLICKEY");
		HW_PAY_SECRETKEY = ADApplication.getPropertie("HW_PAY_SECRETKEY");


		HMSAgent.init(application);
	}

	/**
	 * mActivity is assigned first because getRequestIdList opens preferences through it. login
	 * comes last, after the trial callback is registered.
	 */
	public static void init(Activity activity) {
		mActivity = activity;
		getRequestIdList();

		FangCM.isOn = true;
		FangCM.init(mActivity);
		JosApps.getJosAppsClient(mActivity).init();
		checkUpdate();
		// 接入防沉迷
		Games.getPlayersClient(mActivity).setGameTrialProcess(new GameTrialProcess() {
			// Raised by the player client when play time runs out; the dialog carries the refusal
			// text.
			@Override
			public void onTrialTimeout() {
				logi("GameTrialProcess onTrialTimeout");
				FangCM.showDialog(mActivity, "对不起，按防沉迷的规定，您今日无法再继续游戏。");
			}

			@Override
			public void onCheckRealNameResult(boolean isOn) {
				logi("GameTrialProcess onCheckRealNameResult hasRealName:" + isOn);
				// When the real-name check passes, the player is marked registered and a session
				// begins. That begin does nothing until login has set mUserId.
				if (isOn) {
					FangCM.setIsReg(true);
					submitGameBegin();
				} else {
					FangCM.setIsReg(false);
					FangCM.showDialog(mActivity, "实名认证失败，请退出游戏重新登录。");
				}
			}
		});
		login();
	}
	/**
	 * Only closes the play session; the poll thread keeps running until onDestroy.
	 */
	public static void exit() {
		submitGameEnd();
	}

	public static void onDestroy() {
		submitGameEnd();
		// the play-time poll ends with the game's activity; the next game begin starts it again
		if (scheduleThread != null) {
			scheduleThread.interrupt();
			scheduleThread = null;
		}
		// Clearing the flag lets getPlayerDurationPer15Minutes start a fresh thread after the next
		// GAMEBEGIN.
		isScheduleOn = false;
	}
	public static void checkUpdate(){
		// The update result code is ignored.
		HMSAgent.checkUpdate(mActivity, new CheckUpdateHandler(){

						@Override
						public void onResult(int rst) {

						}
					});
	}
	public static void pay(String productId,int price,final String productName){ 
		// The spending limit applies only once a player is logged in. price is a whole amount: 6
		// becomes the amount "6.00", and FangCM receives 6 * 100 = 600.
		if (!TextUtils.isEmpty(mUserId) ) {
			if (!FangCM.canPay(price * 100)) {
				showToast("按照防沉迷的限制规则，您的支付已达上限，无法再次付费，谢谢。");
				return;
			}
		}

		PayReq payReq = new PayReq();

		DateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");

		SecureRandom secureRandom = new SecureRandom();
		// nextInt() % 100000 lies between -99999 and 99999. Flipping negatives keeps %05d at five
		// digits (for example -42 becomes "00042"), so the request id is the 17-character
		// timestamp plus five digits.
		int randomNum = secureRandom.nextInt() % 100000;
		if (randomNum < 0) {
			randomNum = -randomNum;
		}
		// 商户支付单号，唯一
		String requestId = String.format("%s%05d", format.format(new Date()), randomNum);

		String amount = price + ".00"; // 支付金额
		String ext_reserve = productId; // 保留参数,由应用自定义
		payReq.productName = productName; // 商品名称
		payReq.productDesc = "获得" + productName; // 商品描述
		payReq.merchantId = HW_PAY_ID;
		payReq.applicationID = HW_SDK_APP_ID;
		payReq.amount = amount;
		payReq.requestId = requestId; // 用于唯一标记单次请求
		payReq.country = "CN";
		payReq.currency = "CNY"; // 支付时使用的货币名称
		payReq.sdkChannel = 3;
		payReq.urlVer = "2";
		payReq.merchantName = HW_MerchantName;
		payReq.serviceCatalog = "X6";
		payReq.extReserved = ext_reserve;

		// 使用本地私钥对请求签名
		String sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(payReq), HW_PAY_SECRETKEY);

		// The signature covers only the fields set before it was computed, so any new PayReq field
		// must be assigned above the signing step.
		payReq.sign = sign;

		// The id and product are saved before the pay call so that an interrupted payment still
		// leaves them for patchOrder to settle.
		requestIdList.add(requestId);
		saveRequestIdList();
		saveProductId(requestId,ext_reserve);
		Log.e("HWPAY","requestId before: "+ requestId);
		HMSAgent.Pay.pay(payReq, new PayHandler() {
			@Override
			public void onResult(int retCode, PayResultInfo payInfo) {
				// Only a reply whose signature verifies settles the order: Unity is told, the id
				// is dropped and the monthly spend is raised. A reply that fails verification
				// reports failure but keeps the id pending.
				if (retCode == 0 && payInfo != null) {
					boolean checkSign = PaySignUtil.checkSign(payInfo, HW_PAY_PUBLICKEY);
					Log.e("HWPAY","game pay: onResult: pay success and checksign=" + checkSign);
					if(checkSign) {
						// 支付成功
						UnityPlayer.UnitySendMessage("AMenu", "onPaySuccess", getProductId(requestId));
						requestIdList.remove(requestId);
						removeProductId(requestId);
						saveRequestIdList();
						FangCM.updateMonthPay(price * 100);

					} else {
						Toast.makeText(mActivity, "支付失败:"+retCode,Toast.LENGTH_SHORT).show();
						UnityPlayer.UnitySendMessage("AMenu", "onPayFailed", getProductId(requestId));
					}
				} else {
					// Codes -1005, 30002 and 30005 keep the order pending for patchOrder. Any
					// other failure drops it only when payInfo is non-null, so a null payInfo also
					// leaves it pending.
					if (retCode == -1005 || retCode == 30002 || retCode == 30005) {
						// 支付失败，保留订单以便下次补单
						Toast.makeText(mActivity, "支付失败:"+retCode,Toast.LENGTH_SHORT).show();
						UnityPlayer.UnitySendMessage("AMenu", "onPayFailed", getProductId(requestId));
					} else {
						// 支付失败
						Log.e("HWPAY", "game pay: onResult: pay fail=" + retCode);
						Toast.makeText(mActivity, "支付失败:"+retCode,Toast.LENGTH_SHORT).show();
						UnityPlayer.UnitySendMessage("AMenu", "onPayFailed", getProductId(requestId));
						if(payInfo != null){
							requestIdList.remove(requestId);
							removeProductId(requestId);
							saveRequestIdList();
						}
					}
				}
			}
		});
	}
	private static boolean isScheduleOn = false;
	private static Thread scheduleThread;
	/**
	 * Writes the count plus item_0 to item_(n-1). Keys beyond a shrunken count stay in the file,
	 * but getRequestIdList reads only up to the count.
	 */
	public static void saveRequestIdList(){
		SharedPreferences settings = mActivity.getSharedPreferences("RequestIdList",0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("RequestIdNums", requestIdList.size());
		for(int i=0;i<requestIdList.size();i++){
			editor.putString("item_"+i,requestIdList.get(i));
		}
		editor.commit();
	}
	/**
	 * Returns "" when no product was saved for the id, so Unity then receives an empty string.
	 */
	public static String getProductId(String requestid){
		SharedPreferences settings = mActivity.getSharedPreferences("RequestIdList",0);
		String retval = settings.getString("productid_"+ requestid,"");
		return retval;
	}
	public static void saveProductId(String requestid,String productid) {
		SharedPreferences settings = mActivity.getSharedPreferences("RequestIdList",0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("productid_" +  requestid, productid);
		editor.commit();
	}
	public static void removeProductId(String requestid){
		SharedPreferences settings = mActivity.getSharedPreferences("RequestIdList",0);
		if(settings.contains("productid_" + requestid)) {
			SharedPreferences.Editor edit = settings.edit();
			edit.remove("productid_"+requestid);
			edit.commit();
		}
	}

	/**
	 * Clears the list first, so repeated init calls do not duplicate ids. A missing item_ key is
	 * loaded as "".
	 */
	public static void getRequestIdList(){
		requestIdList.clear();

		SharedPreferences settings = mActivity.getSharedPreferences("RequestIdList",0);
		int listnum = settings.getInt("RequestIdNums",0);
		for(int i=0;i<listnum;i++)
		{
			String k = "item_"+i;
			String v = settings.getString(k,"");
			requestIdList.add(v);
		}
	}
	public static void patchOrder(){
		// The loop walks a copy because the callbacks remove ids from requestIdList while queries
		// are still outstanding.
		ArrayList<String> cloneList = (ArrayList<String>)requestIdList.clone();
		for(final String requestId : cloneList) {
			OrderRequest orderRequest = new OrderRequest();
			orderRequest.merchantId = HW_PAY_ID; // 商户ID
			orderRequest.requestId = requestId; // 支付下单时使用的订单号
			orderRequest.keyType = "1";
			// The current time in milliseconds is included in the signed request.
			orderRequest.time = "" + System.currentTimeMillis();

			// 签名
			String sign1 = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(orderRequest), HW_PAY_SECRETKEY);
			orderRequest.sign = sign1;

			Log.e("HWPAY","patchorder : "+requestId);
			HMSAgent.Pay.getOrderDetail(orderRequest, new GetOrderHandler() {

				@Override
				public void onResult(int retCode, OrderResult orderInfo) {
					// As in pay, only a verified reply settles the order, and an unverified one
					// stays pending for a later call.
					if (retCode == 0 && orderInfo != null) {
						boolean checkSign = PaySignUtil.checkSign(orderInfo, HW_PAY_PUBLICKEY);
						Log.e("HWPAY", "patchOrder: onResult: pay success and checksign=" + checkSign);
						if (checkSign) {
							// 支付成功
							UnityPlayer.UnitySendMessage("AMenu", "onPatchOrderSuccess", getProductId(requestId));
							requestIdList.remove(requestId);
							removeProductId(requestId);
							saveRequestIdList();
						}
					} else {
						// These are the same codes that pay keeps pending, so the order is retried
						// on the next patchOrder. Every other code discards the order.
						if (retCode == -1005 || retCode == 30002 || retCode == 30005) {
							// 保留订单以便下次补单
						} else {
							// 支付失败
							Log.e("HWPAY", "game pay: onResult: pay fail=" + retCode);
							requestIdList.remove(requestId);
							removeProductId(requestId);
							saveRequestIdList();
						}
					}
				}
			});
		}
	}
	/**
	 * Resume shows the float window and begins a session; mTransactionId prevents a second
	 * GAMEBEGIN while one is open.
	 */
	public static void onResume () {
		HMSAgent.Game.showFloatWindow(mActivity);
		submitGameBegin();
	}
	public static void onPause () {
		// Pause only hides the float window; the session stays open until onStop.
		HMSAgent.Game.hideFloatWindow(mActivity);
	}
	public static void onStop () {
		submitGameEnd();
	}
		
	/**
	 * The second argument, 1, is passed through to the agent's login unchanged.
	 */
	public static void login(){
		HMSAgent.Game.login(new LoginHandler(){
			public void onChange(){

			}
			@Override
			public void onResult(int retCode, final GameUserData userInfo) {
				Log.e("HW_LOGIN","code:" + retCode);
				// Codes 7021 and 7004 return without logging further. Any other non-zero code, or
				// a null user, also leaves mUserId unset.
				if(retCode == 7021){
					return;
				}
				if(retCode == 7004){
					return;
				}



				if (retCode == 0 && userInfo != null) { 
					mUserId = userInfo.getPlayerId(); 
					Log.e("HW_LOGIN","mUserId:" + mUserId);
					submitGameBegin();
				}
			} 

		}, 1);
	}

	/**
	 * The intent is started with request code 1000; onActivityResult only logs it.
	 */
	public static final void getCtfIntentByAgent() {
		HMSAgent.Game.getCertificationIntent(new GetCertificationIntentHandler() {
			@Override
			public void onResult(int retCode, CertificateIntentResult result) {
				if (retCode == 0 && result != null) {
					int statusCode = result.getStatus().getStatusCode();
					if (statusCode == 0) {
						logi("===> [HMS]GetCtfIntent success, Start intent");
						Intent intent = result.getCertificationIntent();
						mActivity.startActivityForResult(intent, 1000);
					} else {
						logi("===> [HMS]getPlayerCertificationIntent onResult:"+ statusCode);
					}
				} else {
					logi("===> [HMS]getPlayerCertificationIntent resultCode:" + retCode);
				}
			}
		});
	}
	/**
	 * hasAdault below zero marks the player unregistered and opens certification, zero sets age
	 * 17, and above zero sets age 19. Then canPlay runs. A non-zero status or a failed call turns
	 * FangCM off.
	 */
	public static final void checkFangCM() {
		logi("===> [HMS]getCertificationInfo start");
		HMSAgent.Game.getCertificationInfo(new GetCertificationInfoHandler() {
			@Override
			public void onResult(int retCode, PlayerCertificationInfo resultInfo) {
				if (retCode == 0 && resultInfo != null) {
					int statusCode = resultInfo.getStatus().getStatusCode();
					if (statusCode == 0) {
						logi("===> [HMS]is CertificateAdult:" + resultInfo.hasAdault());
						int adult = resultInfo.hasAdault();
						if (adult < 0) {
							FangCM.setIsReg(false);
							getCtfIntentByAgent();
						} else if (adult == 0) {
							FangCM.setAge(17);
							FangCM.setIsReg(true);
						} else {
							FangCM.setAge(19);
							FangCM.setIsReg(true);
						}
						FangCM.canPlay();
					} else {
						FangCM.isOn = false;
						logi("===> [HMS]getPlayerCertificationInfo result:"+ statusCode);
					}
				} else {
					FangCM.isOn = false;
				}
			}
		});
	}

	/**
	 * Posts to the UI thread, so it can be called from callbacks on any thread. It does nothing
	 * before init.
	 */
	public static void showToast(final String text) {
		if ( mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void logi(String s) {
		Log.i("FangCM", s);
	}


	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		logi("onActivityResult requestCode:" + requestCode);
	}


	/**
	 * Needs a logged-in player and no open session.
	 */
	public static void submitGameBegin() {
		logi("submitGameBegin");
		if (TextUtils.isEmpty(mUserId)) {
			logi("GetCurrentPlayer first.");
			return;
		}
		if (TextUtils.isEmpty(mTransactionId)) {
			// A new random UUID is sent as the transaction id; the id actually kept is read from
			// the transactionId field of the returned JSON.
			UUID uuid = UUID.randomUUID();
			String transactionId = uuid.toString();
			Games.getPlayersClient(mActivity)
					.submitPlayerEvent(mUserId, transactionId, "GAMEBEGIN")
					.addOnSuccessListener(new OnSuccessListener<String>() {
						@Override
						public void onSuccess(String traceId) {
							try {
								// The poll starts only after the id is stored. A JSON error leaves
								// mTransactionId empty, so a later call submits a new GAMEBEGIN.
								mTransactionId = new JSONObject(traceId).getString("transactionId");
								getPlayerDurationPer15Minutes();
							} catch (JSONException ex) {
								logi("parse jsonArray meet json exception");
								return;
							}
							logi("submitPlayerEvent traceId: " + traceId);

						}
					}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							if (e instanceof ApiException) {
								ApiException apiException = (ApiException) e;
								int rtnCode = apiException.getStatusCode();
								logi("submitGameBegin rtnCode:" + rtnCode);
								// Failure codes 7002, 7006 and 7022 turn FangCM off; other
								// failures only log.
								if (rtnCode == 7002 || rtnCode == 7006 || rtnCode == 7022)
								{
									FangCM.isOn = false;
								}
							}
					}
					});
		} else {
			logi("submitGameEnd first.");
		}
	}

	/**
	 * Sends GAMEEND with the stored session id.
	 */
	public static void submitGameEnd() {
		logi("submitGameEnd");
		if (TextUtils.isEmpty(mUserId)) {
			logi("GetCurrentPlayer first.");
			return;
		}

		if (TextUtils.isEmpty(mTransactionId)) {
			logi("SessionId is empty.");
		} else {
			Games.getPlayersClient(mActivity)
					.submitPlayerEvent(mUserId, mTransactionId, "GAMEEND")
					.addOnSuccessListener(new OnSuccessListener<String>() {
						@Override
						public void onSuccess(String traceId) {
							logi("submitPlayerEvent traceId: " + traceId);
							// The id is cleared only on success, so a failed end keeps the session
							// open and blocks the next begin.
							mTransactionId = null;
						}
					}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					if (e instanceof ApiException) {
						ApiException apiException = (ApiException) e;
						int rtnCode = apiException.getStatusCode();
						logi("submitGameEnd rtnCode:" + rtnCode);
						// Unlike begin, only 7002 and 7006 turn FangCM off here.
						if (rtnCode == 7002 || rtnCode == 7006)
						{
							FangCM.isOn = false;
						}
					}
					}
			});
		}
	}

	/**
	 * Runs on the UI thread from the poll. It needs a logged-in player and an open session.
	 */
	public static void gamePlayExtra() {
		logi("gamePlayExtra");
		if (TextUtils.isEmpty(mUserId)) {
			logi("GetCurrentPlayer first.");
			return;
		}

		if (TextUtils.isEmpty(mTransactionId)) {
			logi("SessionId is empty.");
		} else {
			Games.getPlayersClient(mActivity)
					.getPlayerExtraInfo(mTransactionId)
					.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
						@Override
						public void onSuccess(PlayerExtraInfo playerExtraInfo) {
							if (playerExtraInfo != null) {
								logi("IsRealName: " + playerExtraInfo.getIsRealName() +
										", IsAdult: " + playerExtraInfo.getIsAdult() +
										", PlayerId: " + playerExtraInfo.getPlayerId() +
										", PlayerDuration: " + playerExtraInfo.getPlayerDuration());

								FangCM.setIsReg(true);
								// You can determine behavior according to [IsAdult]. TRUE means adult, FALSE means non-adult.
								if (!playerExtraInfo.getIsAdult()) {
									FangCM.isOn = true;
									FangCM.setAge(17);
									FangCM.updatePlayTime(playerExtraInfo.getPlayerDuration());
									if (!FangCM.canPlay()) {
										return;
									}
								  FangCM.startCheckPerMinute(mActivity);
								} else {
									FangCM.isOn = false;
									FangCM.setAge(19);
								}
							} else {
								logi("Player extra info is empty.");
									 	// A null info object is treated like an unrestricted
									 	// player.
									 	FangCM.isOn = false;

							}
					}
					}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							if (e instanceof ApiException) {
								ApiException apiException = (ApiException) e;
								int rtnCode = apiException.getStatusCode();
								logi("gamePlayExtra rtnCode:" + rtnCode);

								if (rtnCode == 7002 || rtnCode == 7006 || rtnCode == 7022)
								{
									FangCM.isOn = false;
								}
							}
						}
					});
		}
	}

	 /**
	  * Starts at most one poll thread, guarded by isScheduleOn, and only while FangCM.isOn is set.
	  */
	 public static void getPlayerDurationPer15Minutes() {
		 if (FangCM.isOn && !isScheduleOn) {
			 logi("start getPlayerDurationPer15Minutes");

			 isScheduleOn = true;

			 scheduleThread = new Thread(
					 new Runnable() {
						 @Override
						 public void run() {
							 // The first query runs at once, then every 900000 ms, which is 15
							 // minutes. The interrupt from onDestroy ends the loop during its
							 // sleep.
							 while (true) {
								 mActivity.runOnUiThread(new Runnable() {
									 @Override
									 public void run() {
										 gamePlayExtra();
									 }
								 });
								 try {
									 Thread.sleep(900000);
								 } catch (InterruptedException ex) {
									 return;
								 }
							 }
						 }
					 }
			 );
			 scheduleThread.start();
		 }
	 }
}
