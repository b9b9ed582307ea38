/*
 * Runs purchases through the UnipayPlugAPI service in two modes, chosen by the product's "isdanji"
 * flag. In mode "1", payForProduct goes straight to pay, first switching on mobile data and
 * polling for the network when none is active. Otherwise it first sends an order request through
 * IAPWrapper.startOnPay. pay calls SaveGameCoinsWithNum on the UI thread, and unipayStubCallBack
 * receives the outcome. Mode "1" then reports success and posts a signed result to the server; the
 * other mode reports the order as submitted and asks IAPWrapper to check it with signed, saved
 * parameters. configDeveloperInfo must run first, since it creates and binds the API.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import oicq.wlogin_sdk.tools.MD5;

import org.cocos2dx.config.MsgStringConfig;
import org.cocos2dx.libPlugin.R;
import org.cocos2dx.utils.HttpClientUtil;
import org.cocos2dx.utils.MD5Util;
import org.cocos2dx.utils.ParamerParseUtil;
import org.json.JSONObject;

public class IAPYingyongbao implements InterfaceIAP {
 
	private static final String Key = "YOUR_SIGN_KEY";

	private static Activity mContext = null;

	static IAPYingyongbao mYingyongbao = null;
	private static boolean bDebug = false;
	private static Hashtable<String, String> configInfo = null;
	private static Hashtable<String, String> productInfo = null;

	private static UnipayPlugAPI unipayAPI = null;
    /**
     * Sent unchanged as "envFlag" in both server parameter tables.
     */
    private static String envFlag="offic";
	/**
	 * Holds the last code from the Unipay callback; it is -100 only until the first callback
	 * arrives.
	 */
	private int retCode = -100;
	private static String QQappid="";
	private static SharedPreferences preferences = null;
	private static SharedPreferences.Editor editor=null;
	private static String isDanji="";
	private ConnectivityManager mConnectivityManager;
	/**
	 * Shared by waitForNetworkThenPay and stoptimer; mtimernum counts the ticks of the current
	 * poll.
	 */
	private static Timer mtimer =null;
    private static int mtimernum=0;

    public IAPYingyongbao(Context context) {
		mContext = (Activity) context;
		mYingyongbao = this;
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
		configInfo = devInfo;
		QQappid=configInfo.get("QQappid");
		
        unipayAPI = new UnipayPlugAPI(mContext);
		// unipayStubCallBack is an instance field initializer, so it already exists when this runs
		// after construction. Every result of SaveGameCoinsWithNum arrives there.
		unipayAPI.setCallBack(unipayStubCallBack);
		unipayAPI.bindUnipayService();
	}

	@Override
	public void payForProduct(Hashtable<String, String> info) {

		productInfo = new Hashtable<String, String>(info);
		isDanji=productInfo.get("isdanji");
		if("1".equals(isDanji))
		{
			if (! networkReachable() ) {
				// The mobile network is inspected only when no network is active. Data is switched
				// on and polling started only if mobile is neither connected nor connecting.
				// setMobileDataStatus reflects on the mConnectivityManager assigned here, so the
				// assignment must come first.
				mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  				    
				NetworkInfo mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
	  		
				if(!mNetworkInfo.isConnectedOrConnecting()) 
				{  		  						
					setMobileDataStatus(true);	
				}
			}
			else{
				pay();
			}
		}
		else
		{
			if (!networkReachable()) {
				payResult(1, MsgStringConfig.msgNetworkError);
				return;
			}
			
			// This mode sends the unsigned order parameters; the signed set from
			// getPayRequestParams is built only after Unipay reports success.
			IAPWrapper.startOnPay(productInfo, mYingyongbao,
					configInfo.get("OrderRequestURL"),
					getPayRequestParamsOrder());			
		}
		
	}

	@Override
	public void pay() {
		mContext.runOnUiThread(new Runnable(){
			@Override
			public void run(){								
                // All Unipay calls happen on the UI thread, which is why waitForNetworkThenPay can
                // call pay from its Timer thread.
                unipayAPI.setOfferId(QQappid);
				unipayAPI.setEnv("release");
				unipayAPI.setLogEnable(true);
				
				String userId = SessionWrapper.sessionInfo.get("openid");
				String userKey = SessionWrapper.sessionInfo.get("payToken");
				String sessionId=SessionWrapper.sessionInfo.get("sessionId");
				String sessionType=SessionWrapper.sessionInfo.get("sessionType");
				String zoneId="2";

				String pf=SessionWrapper.sessionInfo.get("pf");
				String pfKey=SessionWrapper.sessionInfo.get("pfKey");

				String acctType="common";
				String saveValue = "";
				// The amount comes from the product table in mode "1", and from
				// IAPWrapper.iapInfo's "saveValue" otherwise, so that entry must already be
				// filled.
				if("1".equals(isDanji))
				{
					saveValue=productInfo.get("saleMoney");
				}
				else
				{
					saveValue=IAPWrapper.iapInfo.get("saveValue");
				}
				
				// The bundled drawable is re-encoded as PNG bytes (PNG ignores the quality value
				// 100) and passed as the purchase's resource image.
				int resId = R.drawable.sample_yuanbao;		
			    Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), resId);
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		        byte[] appResData = baos.toByteArray();  
		        
		        try {
		        	unipayAPI.SaveGameCoinsWithNum(userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType, saveValue, false, appResData);
		        	Log.i("QQ","------------------paystart");
				} catch (RemoteException e) {
					e.printStackTrace();
					Log.i("QQ","------------------payfail");
				}
		        
		        // Code 5 with an empty message is reported right after the call, even when it
		        // threw RemoteException. The final result comes later through unipayStubCallBack.
		        IAPWrapper.onPayResult(mYingyongbao, 5, "");	
		     }
		      
	    });
	
	}
	
	/**
	 * Builds the same session and product values as getPayRequestParams, plus envFlag, but with no
	 * sign, order or failret. A missing value makes Hashtable.put throw NullPointerException,
	 * which is not caught here.
	 */
	public Hashtable<String, String> getPayRequestParamsOrder() {
		Hashtable<String, String> requestParams = new Hashtable<String, String>();
        
        String pid=SessionWrapper.sessionInfo.get("pid");
        String ticket =SessionWrapper.sessionInfo.get("ticket");
        String openid=SessionWrapper.sessionInfo.get("openid");
        String openkey=SessionWrapper.sessionInfo.get("token");
        String pay_token=SessionWrapper.sessionInfo.get("payToken");
        
        String pf=SessionWrapper.sessionInfo.get("pf");
        String pfKey=SessionWrapper.sessionInfo.get("pfKey");
        
        String boxid =productInfo.get("boxId");
		String appid=SessionWrapper.sessionInfo.get("appid");
		String sessionId=SessionWrapper.sessionInfo.get("sessionId");
		String sessionType=SessionWrapper.sessionInfo.get("sessionType");
		
		
		requestParams.put("ticket",ticket);
		requestParams.put("pid",pid);
		requestParams.put("boxid", boxid);

		requestParams.put("openid", openid);
		requestParams.put("openkey", openkey);
		requestParams.put("pay_token", pay_token);
		requestParams.put("appid", appid);
		requestParams.put("pf", pf);
		requestParams.put("pfkey", pfKey);
		
		requestParams.put("sessionId", sessionId);
		requestParams.put("sessionType", sessionType);		
		
		requestParams.put("envFlag",envFlag);
		  
        return requestParams;
	}
	
	@Override
	public Hashtable<String, String> getPayRequestParams() {
		Hashtable<String, String> requestParams = new Hashtable<String, String>();
        
        String pid=SessionWrapper.sessionInfo.get("pid");
        String ticket =SessionWrapper.sessionInfo.get("ticket");
        String openid=SessionWrapper.sessionInfo.get("openid");
        String openkey=SessionWrapper.sessionInfo.get("token");
        String pay_token=SessionWrapper.sessionInfo.get("payToken");
        
        
        String pf=SessionWrapper.sessionInfo.get("pf");
        String pfKey=SessionWrapper.sessionInfo.get("pfKey");
		
        String boxid =productInfo.get("boxId");
		String appid=SessionWrapper.sessionInfo.get("appid");
		String sessionId=SessionWrapper.sessionInfo.get("sessionId");
		String sessionType=SessionWrapper.sessionInfo.get("sessionType");
		String order=IAPWrapper.iapInfo.get("order");
		
		// The hash input keeps a fixed field order: pid, order, openid, pay_token, Key. For
		// example, pid 7 and order A1 give "pid=7&order=A1&openid=..." before hashing.
		StringBuffer signSb=new StringBuffer();
		signSb.append("pid=").append(pid)
			  .append("&order=").append(order)
			  .append("&openid=").append(openid)
			  .append("&pay_token=").append(pay_token)
			  .append("&Key=").append(Key);
	    String signMsg=MD5.toMD5(signSb.toString());
	    
	    // Every value, the sign included, is written to the "YYB" preferences with commit, which
	    // writes synchronously and replaces the previous payment's entries.
	    preferences = mContext.getSharedPreferences("YYB", Context.MODE_APPEND);
        editor=preferences.edit();
        editor.putString("pid", pid);
        editor.putString("ticket", ticket);
        editor.putString("openid", openid);
        editor.putString("openkey", openkey);
        editor.putString("pay_token", pay_token);
        editor.putString("pf", pf);
        editor.putString("pfKey", pfKey);
        editor.putString("boxid", boxid);
		editor.putString("appid", appid);
		editor.putString("sessionId", sessionId);	
		editor.putString("sessionType", sessionType);
		editor.putString("order", order);
        editor.putString("signMsg", signMsg);
        editor.commit();
		requestParams.put("ticket",ticket);
		requestParams.put("pid",pid);
		requestParams.put("boxid", boxid);

		requestParams.put("openid", openid);
		requestParams.put("openkey", openkey);
		requestParams.put("pay_token", pay_token);
		requestParams.put("appid", appid);
		requestParams.put("pf", pf);
		requestParams.put("pfkey", pfKey);
		requestParams.put("envFlag", envFlag);
		requestParams.put("sessionId", sessionId);
		requestParams.put("sessionType", sessionType);
	
		requestParams.put("sign", signMsg);
		requestParams.put("order",order);
		requestParams.put("failret", "9");
		
		Log.i("QQ","------------------QQpaywebservertip");
		
        return requestParams;
	}

	public static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mYingyongbao, ret, msg);
		
	}
	
	IUnipayServiceCallBack.Stub unipayStubCallBack = new IUnipayServiceCallBack.Stub() {
		public void UnipayCallBack(int ret, int payChannel, int payState, int provide_State, int saveNum, String resultMsg, String extendInfo) throws RemoteException {
			Log.i("tag","---------------UnipayCallBack="+ret);
			
            // retCode is written before branching, so it always holds the latest callback code. In
            // mode "1", iapJson is set from the product table before any result is reported. Codes
            // other than 0, -1, -2 and 2 report nothing.
            retCode = ret;            
            if("1".equals(isDanji))
			{
            	IAPWrapper.iapJson = PlatformWP.hashtableToJsonStr(productInfo);
            	if (retCode == 0) {
            		payResult(0, MsgStringConfig.msgPaySuccess);
                	Log.i("tag","--------------QQpaySUCCESS-----------------");
                	// After success the service is unbound before the server post. The -2 and 2
                	// branches bind again instead, while -1 leaves the binding as it is.
                	unipayAPI.unbindUnipayService();
                	danjiPayResult("tencentapp/danji/pay",getdanjiPayParams());
                } else if (retCode == -1) {
                	payResult(1,MsgStringConfig.msgPayFail );
                	Log.i("tag","--------------QQpayFAIL-----------------");
                } else if (retCode == -2) {
                	unipayAPI.bindUnipayService();
                	payResult(1,MsgStringConfig.msgNetworkError );
                	Log.i("tag","--------------QQpaybindUnipayService-----------------");
                } else if (retCode == 2) {
                	unipayAPI.bindUnipayService(); 
                	payResult(2,MsgStringConfig.msgPayCancel );
                	Log.i("tag","--------------pay5-----------------");
                }
			}
            else {
            	if (retCode == 0) {
            		// The order is reported as submitted (6) before it is checked. startCheckPay
            		// receives the signed parameters, which getPayRequestParams also saves to
            		// preferences.
            		payResult(6, MsgStringConfig.msgOrdersubmited);
                	Log.i("tag","--------------QQpaySUCCESS-----------------");
                	IAPWrapper.startCheckPay("tencentapp/pay/sure", getPayRequestParams());
                	unipayAPI.unbindUnipayService();
                } else if (retCode == -1) {
                	payResult(1,MsgStringConfig.msgPayFail );
                	Log.i("tag","--------------QQpayFAIL-----------------");
                } else if (retCode == -2) {
                	unipayAPI.bindUnipayService();
                	payResult(1,MsgStringConfig.msgNetworkError );
                	Log.i("tag","--------------QQpaybindUnipayService-----------------");
                } else if (retCode == 2) {
                	unipayAPI.bindUnipayService(); 
                	payResult(2,MsgStringConfig.msgPayCancel );
                	Log.i("tag","--------------pay5-----------------");
                }
            }	
            
           
		};

		public void UnipayNeedLogin() throws RemoteException {
			Log.i("tag","-------------------QQpayfail-----------------");
            
            if("1".equals(isDanji))
			{
            	IAPWrapper.iapJson = PlatformWP.hashtableToJsonStr(productInfo);
			}
            
            // Needing a login reports cancel (2). In mode "1", iapJson is filled first, as in
            // UnipayCallBack.
            payResult(2,MsgStringConfig.msgPayCancel );
			
		}		
		
	};
	
	private boolean networkReachable() {
		boolean bRet = false;
		// Any exception while querying the connectivity service yields false, the same as having
		// no active network.
		try {
			ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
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
	

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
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
		IAPWrapper.setRunEnv(env);
	}
	
	// Turns mobile data on through the hidden setMobileDataEnabled method of the connectivity service.
	private void setMobileDataStatus(boolean enabled)
	{     
	    try 
	    {
	        // Reads the connectivity manager's private field mService and calls
	        // setMobileDataEnabled on that object's class. A reflective failure is only printed,
	        // and then polling never starts, so no payment result follows.
	        Field iConMgrField = Class.forName(mConnectivityManager.getClass().getName()).getDeclaredField("mService");
	        iConMgrField.setAccessible(true);
	        Object iConMgr = iConMgrField.get(mConnectivityManager);
	        Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
	        Method setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled",new Class[] { Boolean.TYPE });
	        setMobileDataEnabledMethod.setAccessible(true);
	        setMobileDataEnabledMethod.invoke(iConMgr, new Object[] {enabled});
	        waitForNetworkThenPay();
	        
	    } 	        
	    catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (NoSuchMethodException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (InvocationTargetException e) {
	        e.printStackTrace();
	    }
	}
	
	private void stoptimer()
    {
    	// Does nothing when no timer is running, so it can run before every new schedule and from
    	// inside the timer task.
    	if(mtimer!=null)
    	{
    		mtimer.cancel();
            mtimer = null;	
    	}			 
    }
	
	
	// Polls the network every 200 ms; pays once it is reachable, fails after 10 tries.
	private void waitForNetworkThenPay()
    {
        // Resetting the counter and cancelling any earlier timer means a repeated call starts a
        // fresh count of 10.
        mtimernum=0;
 	    stoptimer();
 	   mtimer = new Timer();
        mtimer.schedule(new TimerTask()
         {	
             public void run()  
             { 
            	 mtimernum++;	
                 if(!networkReachable())
                 {
                	 // Ticks run at 0, 200, 400 ms and so on, so the 10th failed check comes at
                	 // about 1800 ms and reports network error code 1.
                	 if(mtimernum>=10)
                	 {
                		 stoptimer();
                    	 payResult(1, MsgStringConfig.msgNetworkError);
                	 }
                	
			     }
                 else
                 {
                	 stoptimer();
                	 pay();
                 }
             } 

         }, 0, 200); 
    }
	
	public Hashtable<String, String> getdanjiPayParams() {
		Hashtable<String, String> danjiPayParams = new Hashtable<String, String>();
		String pid=SessionWrapper.sessionInfo.get("pid");
		String boxno = productInfo.get("boxId");
		String pn =SessionWrapper.gameInfo.get("PacketName");
		String version = PlatformWP.getInstance().getVersionName();
		String saleMoney=productInfo.get("saleMoney");
		// Always "1", since this table is built only after Unipay reported success.
		String payResult = "1";
		
		String imei = PlatformWP.getInstance().getDeviceIMEI();
		// randomno is the current time as 14 digits from year to second, so two requests in the
		// same second share it.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");  
	    Date curDate = new Date(System.currentTimeMillis());
	    String randomno = formatter.format(curDate);
	    String key = "YOUR_SIGN_KEY";
	    
	    // The hash covers nine fields in this fixed order, ending with the key; the key is hashed
	    // but never sent itself.
	    StringBuffer str = new StringBuffer();
	    str.append("pid=").append(pid).append("&boxno=").append(boxno)
	       .append("&payResult=").append(payResult).append("&saleMoney=")
	       .append(saleMoney).append("&pn=").append(pn).append("&version=")
	       .append(version).append("&imei=").append(imei).append("&randomno=")
	       .append(randomno).append("&key=").append(key);
	    String sign = MD5Util.md5Digest(str.toString());
	    
	    danjiPayParams.put("pid", pid);
	    danjiPayParams.put("boxno", boxno);
	    danjiPayParams.put("payResult", payResult);
	    danjiPayParams.put("saleMoney", saleMoney);
	    danjiPayParams.put("pn", pn);
	    danjiPayParams.put("version", version);
	    danjiPayParams.put("imei", imei);
	    danjiPayParams.put("randomno", randomno);
	    danjiPayParams.put("sign", sign);
		
	    return danjiPayParams;
	}
	
	

	public static void danjiPayResult(String PayUrl,Hashtable<String, String> params){
		RequestParams requestParams = ParamerParseUtil.parseTableToParams(params);
		// The URL is the wrapper's server prefix plus the given path. Both handlers ignore the
		// response, so the success already reported to the game stands whatever the server
		// answers.
		HttpClientUtil.post(IAPWrapper.getServerURLPre()+PayUrl,requestParams, new JsonHttpResponseHandler() {
			
	    	
			@Override
			public void onFailure(Throwable throwable) {
				
			}
			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);	
			}
		});
		
	}
    
}
