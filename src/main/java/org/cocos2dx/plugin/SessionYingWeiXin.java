/*
 * Connects a Cocos2d-x session plugin interface to Tencent MSDK WeChat login. The constructor
 * keeps the Activity and an editor on the "YYB" preferences, and configDeveloperInfo reads wxAppId
 * and, on its first call, hands the launching intent to WGPlatform. userLogin reads the stored
 * MSDK login record. For a WeChat record it copies openid, pf and tokens into static fields and
 * posts them through SessionWrapper.startOnLogin; otherwise, or when the server rejects them, it
 * starts an interactive WeChat login. Every field is static, so the last constructed instance and
 * the last login record are shared process-wide.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.tools.Logger;

import java.util.Hashtable;

import org.cocos2dx.config.MsgStringConfig;
import org.json.JSONObject;

/**
 * Outcomes reach the game only through sessionResult, which uses code 0 for success and 2 for
 * network or parameter failure.
 */
public class SessionYingWeiXin implements InterfaceSession {

	private static final String LOG_TAG = "SessionYingWeiXin";
	/**
	 * Set by the constructor and used by every method, so no method works before an instance
	 * exists.
	 */
	private static Activity mContext = null;
	private static SessionYingWeiXin mSessionYingWeiXin = null;

	/**
	 * Filled from the MSDK login record in userLogin, then read by getLoginRequestParams.
	 */
	private static String wxAppId = "";
	private static String openId = "";
	private static String pf = "";
	private static String pfkey = "";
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
	/**
	 * Private and only ever assigned their initial 0 here, so the login request always sends "0"
	 * for creatTime and expiresIn.
	 */
	private static long createTime = 0;
	private static long expiresIn = 0;
	private static int platform = EPlatform.ePlatform_None.val();
	static Hashtable<String, String> loginInfo = new Hashtable<String, String>();
	static Hashtable<String, String> sessionInfo = new Hashtable<String, String>();
	static Hashtable<String, String> configInfo = new Hashtable<String, String>();
	/**
	 * Makes the MSDK intent handling in configDeveloperInfo run once per process, even if it is
	 * configured again.
	 */
	private static boolean isinit = false;
	
	/**
	 * Loaded in configGameInfo. A value of "wc_actoken" triggers the extra pay request after a
	 * successful login.
	 */
	private static String sessionType = "";

	private static SharedPreferences preferences = null;
	private static SharedPreferences.Editor editor = null;

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The editor writes to
	 * the same "YYB" file that is read later.
	 */
	public SessionYingWeiXin(Context context) {
		mContext = (Activity) context;
		mSessionYingWeiXin = this;
		editor = mContext.getSharedPreferences("YYB", Context.MODE_APPEND).edit();
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	@Override
	public void configGameInfo(Hashtable<String, String> cpInfo) {
		SessionWrapper.gameInfo = cpInfo;

		// Must run before userLogin, because the login callback checks sessionType and
		// getLoginRequestParams reads SessionWrapper.gameInfo.
		preferences = mContext.getSharedPreferences("YYB", Context.MODE_APPEND);
		sessionType = preferences.getString("sessionType", "");
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
		// Copies devInfo, so later changes by the caller are not seen. wxAppId becomes null if the
		// key is missing, which later makes getLoginRequestParams fail.
		configInfo = new Hashtable<String, String>(devInfo);
		wxAppId = configInfo.get("wxAppId");
		if (!isinit) {
			// request all permissions
			WGPlatform.WGSetPermission(16777215);
			WGPlatform.handleCallback(mContext.getIntent());
			// For a hall launch the callback has already been handled once. For other launches the
			// intent is handled a second time.
			if (WGPlatform.wakeUpFromHall(mContext.getIntent())) {
				Logger.d("LoginPlatform is Hall");
			} else {
				Logger.d("LoginPlatform is not Hall");
				WGPlatform.handleCallback(mContext.getIntent());
			}
		}
		isinit = true;
	}

	@Override
	public void userLogin() {
		// A missing connection reports code 2 at once and never reaches MSDK.
		if (!networkReachable()) {
			sessionResult(2,
					MsgStringConfig.msgNetworkError);
		} else {
			/** 调用登录记录查询接口，查询之前的登录记录 */
			final LoginRet ret = new LoginRet();
			WGPlatform.WGGetLoginRecord(ret);
			/** 根据记录中的平台type,判断是QQ还是微信 */
			if (ret.platform == WeGame.WXPLATID) {
				Log.i("tag", "tag-----------weixinlogin-----------");
				openId = ret.open_id;
				pf = ret.pf;
				pfkey = ret.pf_key;
				for (TokenRet tr : ret.token) {
					// token types: 1 QQ access, 2 QQ pay, 3 WeChat access, 5 WeChat refresh
					switch (tr.type) {
					case 1:
						QQAccessToken = tr.value;
						QQAccessTokenExpire = tr.expiration;
						break;
					case 2:
						QQAccessTokenPay = tr.value;
						QQAccessTokenExpirePay = tr.expiration;
						break;
					case 3:
						wxAccessToken = tr.value;
						wxAccessTokenExpire = tr.expiration;
						break;
					case 5:
						wxRefreshToken = tr.value;
						wxRefreshTokenExpire = tr.expiration;
						break;
					default:
						break;
					}
				}
				// The server decides whether the stored WeChat token is still valid. On rejection
				// the callback starts a fresh login instead of reporting failure.
				SessionWrapper.startOnLogin(mSessionYingWeiXin,"new/gateway/weixin/login", getLoginRequestParams(),
						new LoginResultListener() {
							@Override
							public void loginResult(int ret, String msg,JSONObject json) {
								if (ret == 0 && json != null) {
									if("wc_actoken".equals(sessionType)){
										// This second request reuses the session values that the
										// first login put into SessionWrapper.sessionInfo.
										SessionWrapper.startOnLogin(mSessionYingWeiXin,"tencentapp/pay/sure",getLoginRequestParamsorder());
									}
									sessionResult(0,MsgStringConfig.msgLoginSuccess);
								} else {
									// WGLogin is posted to the UI thread because the callback may
									// arrive on another thread.
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.i("tag",
													"tag-----------eToken_WX_Refresh+ePlatform_Weixin-----------");
											WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
										}
									});
								}
							}
						});
				// Returning here keeps the interactive login below from also starting when a
				// record was reused.
				return;
			}
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("tag", "tag-----------ePlatform_Weixin-----------");
					WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
				}
			});
		}
	}
	
	
	/**
	 * Builds the pay confirmation request from values saved in the "YYB" preferences, where a
	 * missing key becomes "". The local pf and sessionType shadow the static fields of the same
	 * names.
	 */
	public Hashtable<String,String> getLoginRequestParamsorder(){
		Hashtable<String,String> requestParams = new Hashtable<String,String>();
		preferences = mContext.getSharedPreferences("YYB", Context.MODE_APPEND);
		String pid = preferences.getString("pid", "");
		String ticket = preferences.getString("ticket", "");
		String pf = preferences.getString("pf", "");
		String pfKey = preferences.getString("pfKey", "");
		String boxid = preferences.getString("boxid", "");
		String appid = preferences.getString("appid", "");
		String sessionId = preferences.getString("sessionId", "");
		String sessionType = preferences.getString("sessionType", "");
		String order = preferences.getString("order",  "");
		String signMsg = preferences.getString("signMsg",  "");

		// Hashtable rejects null values, so sessionInfo must hold openid, token and payToken, or
		// the puts below throw NullPointerException.
		String Refreshopenid = SessionWrapper.sessionInfo.get("openid");
		String Refreshopenkey = SessionWrapper.sessionInfo.get("token");
		String Refreshpay_token = SessionWrapper.sessionInfo.get("payToken");
		
		requestParams.put("ticket", ticket);
		requestParams.put("pid",pid);
		requestParams.put("boxid", boxid);
		requestParams.put("openid", Refreshopenid);	
		requestParams.put("openkey", Refreshopenkey);
		requestParams.put("pay_token", Refreshpay_token);
		requestParams.put("appid", appid);
		requestParams.put("pf", pf);
		requestParams.put("pfkey", pfKey);
		requestParams.put("envFlag",envFlag);
		requestParams.put("sessionId",sessionId);
		requestParams.put("sessionType",sessionType);
		requestParams.put("sign",signMsg);
		requestParams.put("order",order);
		Log.i("tag", "-------------------weixindenglupayservertip-----------------");
		return requestParams;
	}

	@Override
	public Hashtable<String, String> getLoginRequestParams() {
		// A new table on each call, shadowing the static loginInfo. Both token and payToken carry
		// the WeChat access token.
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
			Log.i("tag", "tag-------------session----wxAppId=" +	wxAppId + ",openId=" + openId + ",pf=" + pf);
		} catch (NullPointerException e) {
			sessionResult(2,
					MsgStringConfig.msgLoginParamsError);
			return null;
		}
		return loginInfo;
	}

	@Override
	public void userLogout() {
		// Logout is posted to the UI thread, like both WGLogin calls.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WGPlatform.WGLogout();
			}
		});
	}

	@Override
	public void setDebugMode(boolean isdebug) {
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
	public void setRunEnv(int mode) {
		IAPWrapper.setRunEnv(mode);
	}

	/**
	 * Every result names the shared instance, not this, so reports point to the last constructed
	 * plugin.
	 */
	private void sessionResult(int ret, String msg) {
		SessionWrapper.onSessionResult(mSessionYingWeiXin, ret, msg);
	}

	/**
	 * Any exception from the connectivity lookup counts as no network.
	 */
	private boolean networkReachable() {
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) {
				bRet = false;
			} else {
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
		}
		return bRet;
	}

	/**
	 * Keys carry the sType suffix, so each login type has its own slot. For example, sType 2
	 * writes "accessToken_2" and "createTime_2". commit writes synchronously.
	 */
	private static void saveUserLoginInfo(String accessToken,
			String refreshToken, long createTime, long expiresIn, int sType) {
		editor.putString("accessToken_" + sType, accessToken);
		editor.putString("refreshToken_" + sType, refreshToken);
		editor.putLong("createTime_" + sType, createTime);
		editor.putLong("expiresIn_" + sType, expiresIn);

		editor.commit();
	}

	/**
	 * Removes exactly the four keys saveUserLoginInfo writes for that sType. It needs the editor
	 * created by the constructor.
	 */
	public static void clearUserLoginInfo(int sType) {
		editor.remove("accessToken_" + sType);
		editor.remove("refreshToken_" + sType);
		editor.remove("createTime_" + sType);
		editor.remove("expiresIn_" + sType);
		editor.commit();
	}
}
