/*
 * Connects the WGPlatform login library to the game's session layer. configDeveloperInfo installs
 * an MsdkCallback observer and forwards activity results to the library. userLogin then either
 * replays a stored QQ login record or starts a fresh QQ login on the UI thread. Both routes fill
 * the static token fields, build a parameter table and send it through SessionWrapper.startOnLogin
 * to a QQ or WeChat gateway path, and outcomes are reported through sessionResult. All state is
 * static, so configDeveloperInfo must run before userLogin for the observer to exist, and
 * configGameInfo must run first for sessionType to be set.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.tools.Logger;

import java.util.Hashtable;

import org.cocos2dx.config.MsgStringConfig;
import org.json.JSONObject;

public class SessionYingyongbao implements InterfaceSession {

	private static final String LOG_TAG = "SessionYingyongbao";

	/**
	 * Set by the constructor and read by every callback and helper, so constructing a second
	 * instance makes all later results report as that instance.
	 */
	private static Activity mContext = null;
	private static SessionYingyongbao mYingyongbao = null;

	/**
	 * Both app ids come from configDeveloperInfo and are null if the key is missing, because
	 * Hashtable.get returns null for absent keys.
	 */
	private static String QQappid = "";
	private static String wxAppId = "";
	private static String openId = "";

	private static String pf = "";
	private static String pfkey = "";
	/**
	 * Sent as envFlag in every request table built here, and nothing in this class changes it.
	 */
	private static String envFlag = "offic";
	private static String wxAccessToken = "";
	private static String wxRefreshToken = "";
	private static long wxAccessTokenExpire = 0;
	private static long wxRefreshTokenExpire = 0;
	private static String QQAccessToken = "";
	private static String QQAccessTokenPay = "";
	private static long QQAccessTokenExpire = 0;
	private static long QQAccessTokenExpirePay = 0;
	private static String QQRefreshToken = "";
	private static String QQRefreshTokenPay = "";
	private static long QQRefreshTokenExpire = 0;
	private static long QQRefreshTokenExpirePay = 0;
	private static long createTime = 0;
	private static long expiresIn = 0;
	private static int platform = EPlatform.ePlatform_None.val();

	static Hashtable<String, String> loginInfo = new Hashtable<String, String>();
	static Hashtable<String, String> sessionInfo = new Hashtable<String, String>();
	static Hashtable<String, String> configInfo = new Hashtable<String, String>();
	/**
	 * Guards configDeveloperInfo so the observer and the activity-result delegate are installed
	 * only once, even if the config is applied again.
	 */
	private static boolean isinit = false;
	static private String pid = "";
	static private String sessionType = "";
	static private SharedPreferences preferences = null;
	/**
	 * Opened in the constructor and shared by saveUserLoginInfo and clearUserLoginInfo.
	 */
	private static SharedPreferences.Editor editor = null;

	/**
	 * Receives login results from WGPlatform. Flags map to result code 1 for cancels and code 2
	 * for network or client-install errors, and flag 0 starts the gateway login. Any other flag is
	 * ignored, so the game gets no result for it.
	 */
	class MsdkCallback implements WGPlatformObserver {
		@Override
		public void OnLoginNotify(LoginRet ret) {
			switch (ret.flag) {
			case -2:
				Log.i("tag", "--------------------------eFlag_WX_UserCancel6-------------------");
				sessionResult(1, MsgStringConfig.msgLoginCancel);
				break;
			case -1:
				Log.i("tag", "--------------------------network_error-------------------");
				sessionResult(2, "网络错误！");
				break;
			case 1001:
				Log.i("tag","----------------eFlag_QQ_UserCancel---------------------");
				sessionResult(1, MsgStringConfig.msgLoginCancel);
				break;
			case 1003:
				Log.i("tag","-------------------------eFlag_QQ_NetworkErr---------------");
				sessionResult(2, MsgStringConfig.msgNetworkError);
				break;
			case 2000:
				Log.i("tag", "--------------------------eFlag_WX_UserCancel8-------------------");
				sessionResult(2, "请更新或下载微信！");
				break;
			case 2001:
				Log.i("tag", "--------------------------eFlag_WX_UserCancel4-------------------");
				sessionResult(2, "请更新或下载微信！");
				break;
			case 2002:
				Log.i("tag", "--------------------------eFlag_WX_UserCancel3-------------------");
				sessionResult(1, MsgStringConfig.msgLoginCancel);
				break;
			case 2003:
				Log.i("tag", "--------------------------eFlag_WX_UserCancel7-------------------");
				sessionResult(1, MsgStringConfig.msgLoginCancel);
				break;
			case 2004:
				Log.i("tag", "--------------------------eFlag_WX_UserCancel5-------------------");
				sessionResult(1, MsgStringConfig.msgLoginCancel);
				break;
			// On success every token field is cleared first, so a token from a previous account
			// cannot reach this request when the new result lacks that token type.
			case 0:
				openId = ret.open_id;
				pf = ret.pf;
				pfkey = ret.pf_key;
				platform = ret.platform;
				wxAccessToken = "";
				wxAccessTokenExpire = 0;
				wxRefreshToken = "";
				wxRefreshTokenExpire = 0;
				QQAccessToken = "";
				QQAccessTokenExpire = 0;
				QQRefreshToken = "";
				QQRefreshTokenExpire = 0;
				QQAccessTokenPay = "";
				QQAccessTokenExpirePay = 0;
				QQRefreshTokenPay = "";
				QQRefreshTokenExpirePay = 0;

				// Each numeric token type fills one value/expiry pair: 3 and 5 go to the wx
				// fields, and 1 and 2 go to the QQ access fields. Any other type is dropped.
				for (TokenRet tr : ret.token) {
					switch (tr.type) {
					case 3:
						wxAccessToken = tr.value;
						wxAccessTokenExpire = tr.expiration;
						break;
					case 5:
						wxRefreshToken = tr.value;
						wxRefreshTokenExpire = tr.expiration;
						break;
					case 1:
						QQAccessToken = tr.value;
						QQAccessTokenExpire = tr.expiration;
						break;
					case 2:
						QQAccessTokenPay = tr.value;
						QQAccessTokenExpirePay = tr.expiration;
						break;
					default:
						break;
					}
				}
				Log.i("tag","----------------eFlag_Succ---------------------");
				// No QQ access token means the login went through WeChat
				if(QQAccessToken == ""){
					Log.i("tag","----------------weixinlogin---------------------");
					// The WeChat gateway path uses getLoginRequestParamsweixin, so wxAppId and
					// wxAccessToken are sent.
					SessionWrapper.startOnLogin(mYingyongbao,
							"new/gateway/weixin/login",
							getLoginRequestParamsweixin(),
							new LoginResultListener() {
								@Override
								public void loginResult(int ret, String msg, JSONObject json) {
									// Only a success code together with a JSON body reports
									// success, so a gateway failure produces no result from this
									// listener.
									if (ret == 0 && json != null) {
										// A stored sessionType of "wc_actoken" adds a pay/sure
										// request after the WeChat gateway login, while the QQ
										// branch checks "kp_actoken" instead. The value is the one
										// read in configGameInfo.
										if("wc_actoken".equals(sessionType)){
											SessionWrapper.startOnLogin(mYingyongbao,
													"tencentapp/pay/sure",
													getLoginRequestParamsorder());
										}
										sessionResult(0, MsgStringConfig.msgLoginSuccess);
									}
								}
							});
				}else{
					SessionWrapper.startOnLogin(mYingyongbao,
							"new/gateway/qq/login",
							getLoginRequestParams(),
							new LoginResultListener() {
								@Override
								public void loginResult(int ret, String msg, JSONObject json) {
									if (ret == 0 && json != null) {
										if("kp_actoken".equals(sessionType)){
											SessionWrapper.startOnLogin(mYingyongbao,
													"tencentapp/pay/sure",
													getLoginRequestParamsorder());
										}
										sessionResult(0, MsgStringConfig.msgLoginSuccess);
									}
								}
							});
				}
				break;
			default:
				break;
			}
		}

		/**
		 * The remaining observer callbacks accept their notifications and do nothing with them.
		 */
		@Override
		public void OnShareNotify(ShareRet arg0) {
		}

		@Override
		public void OnWakeupNotify(WakeupRet arg0) {
		}

		@Override
		public void OnRelationNotify(RelationRet relationRet) {
		}

		@Override
		public String OnCrashExtMessageNotify() {
			return null;
		}

		@Override
		public void OnFeedbackNotify(int arg0, String arg1) {
		}

		@Override
		public void OnLocationNotify(RelationRet arg0) {
		}
	}
	/**
	 * The context must be an Activity or the cast throws ClassCastException.
	 */
	public SessionYingyongbao(Context context) {
		mContext = (Activity) context;
		mYingyongbao = this;
		editor = mContext.getSharedPreferences("YYB", Context.MODE_APPEND).edit();
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	@Override
	public void configGameInfo(Hashtable<String, String> gameInfo) {
		SessionWrapper.gameInfo = gameInfo;
		preferences = mContext.getSharedPreferences("YYB", Context.MODE_APPEND); 
		sessionType = preferences.getString("sessionType", "");

	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// The table is copied, so later changes to the caller's table do not affect the app ids
		// read here.
		configInfo = new Hashtable<String, String>(cpInfo);
		QQappid = configInfo.get("QQappid");
		wxAppId = configInfo.get("wxAppId");
		// The setup order matters: handleCallback runs on the launch intent before the observer
		// exists. It is passed to handleCallback again after the observer is set unless
		// wakeUpFromHall reports a hall launch.
		if (!isinit) {
			WGPlatform
					.WGSetPermission(16777215);
			WGPlatform.handleCallback(mContext.getIntent());
			WGPlatform.WGSetObserver(new MsdkCallback());
			// The QQ sign-in answers through the activity result.
			((ActivityResultListener) mContext).setActivityResultDelegate(new ActivityResultDelegate() {
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					// Every result is forwarded without checking requestCode, leaving WGPlatform
					// to decide which results it handles.
					WGPlatform.onActivityResult(requestCode, resultCode, data);
				}
			});
			if (WGPlatform.wakeUpFromHall(mContext.getIntent())) {
				Logger.d("LoginPlatform is Hall");
			} else {
				Logger.d("LoginPlatform is not Hall");
				WGPlatform.handleCallback(mContext.getIntent());
			}
			isinit = true;
		}
	}

	@Override
	public void userLogin() {
		// When offline, this reports code 2 at once and starts no login.
		if(!networkReachable()) {
			sessionResult(2, MsgStringConfig.msgNetworkError);
		} else {
			LoginRet ret = new LoginRet();
			// WGGetLoginRecord fills ret with the saved login. Only a QQ record is replayed, and
			// any other platform value falls through to a fresh QQ login.
			WGPlatform.WGGetLoginRecord(ret);
			if (ret.platform == WeGame.QQPLATID) {
				Log.i("tag","tag-----------qqlogin-----------");
				openId = ret.open_id;
				pf = ret.pf;
				pfkey = ret.pf_key;

				for (TokenRet tr : ret.token) {
					switch (tr.type) {
					case 3:
						wxAccessToken = tr.value;
						wxAccessTokenExpire = tr.expiration;
						break;
					case 5:
						wxRefreshToken = tr.value;
						wxRefreshTokenExpire = tr.expiration;
						break;
					case 1:
						QQAccessToken = tr.value;
						QQAccessTokenExpire = tr.expiration;
						break;
					case 2:
						QQAccessTokenPay = tr.value;
						QQAccessTokenExpirePay = tr.expiration;
						break;
					default:
						break;
					}
				}

				SessionWrapper.startOnLogin(mYingyongbao, "new/gateway/qq/login",
						getLoginRequestParams(), new LoginResultListener() {
							@Override
							public void loginResult(int ret, String msg, JSONObject json) {
								if (ret == 0 && json != null) {
									if("kp_actoken".equals(sessionType)){
										SessionWrapper.startOnLogin(mYingyongbao,
												"tencentapp/pay/sure",
												getLoginRequestParamsorder());
									}
									sessionResult(0, MsgStringConfig.msgLoginSuccess);
								} else {
									// Stored login was rejected, log in to QQ again
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.i("tag","tag-----------eToken_WX_Refresh+ePlatform_Weixin-----------");
											// The fresh login's result arrives later in
											// MsdkCallback.OnLoginNotify, which clears the tokens
											// and runs the gateway request again.
											WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
										}
									});
								}
							}
						});

			} else {
				// WGLogin is posted to the UI thread because userLogin may be called from another
				// thread. Its outcome comes back through OnLoginNotify.
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
					}
				});
			}
		}

	}

	/**
	 * Builds the pay/sure request mostly from values stored under "YYB", where a missing key
	 * becomes an empty string. openid, openkey and pay_token come from the openid, token and
	 * payToken entries of SessionWrapper.sessionInfo. If any of these is absent, Hashtable.put
	 * throws NullPointerException, and this method does not catch it. The shown code calls it only
	 * after a gateway login succeeds.
	 */
	public Hashtable<String, String> getLoginRequestParamsorder() {
	
		Hashtable<String, String> requestParams = new Hashtable<String, String>();
		
		// This also replaces the shared static preferences field, not just a local reference.
		preferences = mContext.getSharedPreferences("YYB", Context.MODE_APPEND); 
		String pid = preferences.getString("pid", "");
		String ticket = preferences.getString("ticket", "");
		String pf = preferences.getString("pf", "");
		String pfKey = preferences.getString("pfKey", "");
		String boxid = preferences.getString("boxid", "");
		String appid = preferences.getString("appid", "");
		String sessionId = preferences.getString("sessionId", "");
		String sessionType = preferences.getString("sessionType", "");
		String order = preferences.getString("order", "");
		String signMsg = preferences.getString("signMsg", "");
		
		String Refreshopenid = SessionWrapper.sessionInfo.get("openid");
		String Refreshopenkey = SessionWrapper.sessionInfo.get("token");
		String Refreshpay_token = SessionWrapper.sessionInfo.get("payToken");
		requestParams.put("ticket", ticket);
		requestParams.put("pid", pid);
		requestParams.put("boxid", boxid);
		requestParams.put("openid", Refreshopenid);
		requestParams.put("openkey", Refreshopenkey);
		requestParams.put("pay_token", Refreshpay_token);
		requestParams.put("appid", appid);
		requestParams.put("pf", pf);
		requestParams.put("pfkey", pfKey);
		requestParams.put("envFlag", envFlag);
		requestParams.put("sessionId", sessionId);
		requestParams.put("sessionType", sessionType);
		requestParams.put("sign", signMsg);
		requestParams.put("order", order);
		return requestParams;
	}
	
	@Override
	public Hashtable<String, String> getLoginRequestParams() {
		Hashtable<String, String> loginInfo = new Hashtable<String, String>();
		try {
			String imei = PlatformWP.getInstance().getDeviceIMEI();
			String deviceName = PlatformWP.getInstance().getDeviceName();
			String productName = SessionWrapper.gameInfo.get("PacketName");
			String versionName = PlatformWP.getInstance().getVersionName();
			loginInfo.put("appid", QQappid);
			loginInfo.put("openid", openId);
			loginInfo.put("token", QQAccessToken);
			loginInfo.put("payToken", QQAccessTokenPay);
			loginInfo.put("pf", pf);
			loginInfo.put("pfKey", pfkey);
			loginInfo.put("creatTime", String.valueOf(createTime));
			loginInfo.put("expiresIn", String.valueOf(expiresIn));
			loginInfo.put("pn", productName);
			loginInfo.put("version", versionName);
			loginInfo.put("envFlag", envFlag);
			loginInfo.put("imei", imei);
			loginInfo.put("name", deviceName);
		} catch (NullPointerException e) {
			sessionResult(2, MsgStringConfig.msgLoginParamsError);
			return null;
		}
		return loginInfo;
	}

	@Override
	public void userLogout() {
		// Logout runs on the UI thread and reports no session result from here.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WGPlatform.WGLogout();
			}
		});
	}

	/**
	 * Every outcome in this class passes through here with code 0 for success, 1 for cancel and 2
	 * for error, always reported as mYingyongbao.
	 */
	private void sessionResult(int ret, String msg) {
		SessionWrapper.onSessionResult(mYingyongbao, ret, msg);
	}

	/**
	 * Returns false when there is no active network or when any exception is thrown. Otherwise it
	 * returns the active network's isAvailable().
	 */
	private boolean networkReachable() {
		boolean bRet = false; 
	    try { 
	        ConnectivityManager conn = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
	        NetworkInfo netInfo = conn.getActiveNetworkInfo(); 
	        if (netInfo == null) { 
	            bRet = false; 
	        } else { 
	            bRet = netInfo.isAvailable(); 
	        } 
	    } catch (Exception e) {} 
	    return bRet; 
	}

	// InterfaceSession
	@Override
	public void setDebugMode(boolean debug) {
	}

	@Override
	public String getSDKVersion() {
		return "0.4.0";
	}

	@Override
	public String getPluginVersion() {
		return "0.1.0";
	}

	@Override
	public void setRunEnv(int env) {
		// Only the run environment is forwarded, and only to IAPWrapper, while setDebugMode does
		// nothing.
		IAPWrapper.setRunEnv(env);
	}
	
	/**
	 * Keys are suffixed with the channel, so channel 1 writes accessToken_1, refreshToken_1,
	 * createTime_1 and expiresIn_1. commit writes synchronously, and the editor must already exist
	 * from the constructor.
	 */
	private static void saveUserLoginInfo(String accessToken,
			String refreshToken, long createTime, long expiresIn, int loginChannel) {

		editor.putString("accessToken_"+loginChannel, accessToken);
		editor.putString("refreshToken_"+loginChannel, refreshToken);
		editor.putLong("createTime_"+loginChannel, createTime);
		editor.putLong("expiresIn_"+loginChannel, expiresIn);
		editor.commit();
	}
	
	/**
	 * Removes exactly the four keys that saveUserLoginInfo writes for the same channel.
	 */
	public static void clearUserLoginInfo(int loginChannel) {
		
		editor.remove("accessToken_"+loginChannel);
		editor.remove("refreshToken_"+loginChannel);
		editor.remove("createTime_"+loginChannel);
		editor.remove("expiresIn_"+loginChannel);
		editor.commit();
	}
	/**
	 * Works like getLoginRequestParams but with wxAppId, and sends wxAccessToken as both token and
	 * payToken. It handles nulls the same way: it reports code 2 and returns null.
	 */
	public Hashtable<String, String> getLoginRequestParamsweixin() {
		Hashtable<String, String> loginInfo = new Hashtable<String, String>();
		try {
			String imei = PlatformWP.getInstance().getDeviceIMEI();
			String deviceName = PlatformWP.getInstance().getDeviceName();
			String productName = SessionWrapper.gameInfo.get("PacketName");
			String versionName = PlatformWP.getInstance().getVersionName();
			loginInfo.put("appid", wxAppId);
			loginInfo.put("openid", openId);
			loginInfo.put("token", wxAccessToken);
			loginInfo.put("payToken", wxAccessToken);
			loginInfo.put("pf", pf);
			loginInfo.put("pfKey", pfkey);
			loginInfo.put("creatTime", String.valueOf(createTime));
			loginInfo.put("expiresIn", String.valueOf(expiresIn));
			loginInfo.put("pn", productName);
			loginInfo.put("version", versionName);
			loginInfo.put("imei", imei);
			loginInfo.put("name", deviceName);
			loginInfo.put("envFlag", envFlag);
		} catch (NullPointerException e) {
			sessionResult(2, MsgStringConfig.msgLoginParamsError);
			return null;
		}
		return loginInfo;
	}
}
