/*
 * Connects the GameInterface billing SDK to the plugin's InterfaceIAP contract.
 * configDeveloperInfo stores the developer settings and, on SIM type "1", initializes the SDK once
 * on the UI thread and builds the shared result callback. payForProduct checks the network, copies
 * the product table and hands it, with the order URL and request params, to IAPWrapper.startOnPay.
 * pay then starts billing with the stored product and callback. All state is static, so results
 * are always reported for the most recently constructed instance.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import java.util.Hashtable;

import org.cocos2dx.config.MsgStringConfig;

public class IAPYdjd implements InterfaceIAP{
    private static final String LOG_TAG = "IAPYdjd";
    
    private static Activity mContext = null;
    private static IAPYdjd mYdjd = null;
    private static boolean bDebug = false;

    private static Hashtable<String, String> configInfo = null;
    private static Hashtable<String, String> productInfo = null;
    private static GameInterface.IPayCallback ipayCallback;
    private static boolean isinit = false;

    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }
    
    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * The cast requires the Context to be an Activity, because runOnUiThread is used later; any
     * other Context throws ClassCastException.
     */
    public IAPYdjd(Context context) {
        mContext = (Activity)context;
        mYdjd = this;
    }
    
    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        configInfo = devInfo;

        initPay();
    }

    /**
     * For any SIM type other than "1" nothing is initialized; isinit stops a repeated
     * configDeveloperInfo from initializing the SDK twice.
     */
    private void initPay(){
    	String simtype =PlatformWP.getInstance().getSimType();	    
		if ("1".equals(simtype))
	    {
	    	mContext.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {    	            		            	
	            	if(!isinit)
	            	{
	            		String packetname=PlatformWP.getInstance().getApplicationName();
	            		GameInterface.initializeApp(mContext, packetname, null, null, null, null);
            			ipayCallback=new GameInterface.IPayCallback() {		
            	            public void onResult(int resultCode, String billingIndex, Object obj) 
            	            {
								// SDK code 1 becomes wrapper code 6 (order submitted), 2 becomes 1
								// (failure), and 3 or any other value becomes 2 (cancel).
								switch (resultCode) 
								{
									case 1:
									{	
										payResult(6, MsgStringConfig.msgOrdersubmited);
									}
									break;
									case 2:
									{
										payResult(1, MsgStringConfig.msgPayFail);
									}
									break;
									case 3:
									{
										payResult(2, MsgStringConfig.msgPayCancel);
									}
									break;
									default:
									{
										payResult(2, MsgStringConfig.msgPayCancel);
									}
								}				

            	            }					
            	        };
            			
            	        isinit = true;
	            	}
	               }
	            });
	    }    	
    }
    
    @Override
    public void pay() {
    	mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Reads state left by earlier calls: "cpparam" from IAPWrapper.iapInfo, and
            	// "serialno" from the table that payForProduct stored.
            	String order = IAPWrapper.iapInfo.get("cpparam");
            	String boxId = productInfo.get("serialno");
            	GameInterface.doBilling(mContext, true, true, boxId, order, ipayCallback);
            }
	    });
    	
    }

    @Override
    public Hashtable<String, String> getPayRequestParams() {
        Hashtable<String, String> mallInfo = new Hashtable<String, String>();
        // Hashtable rejects null values, so a missing session or product entry throws here. The
        // catch reports code 2, and the partly filled table is still returned.
        try {
            mallInfo.put("pid", SessionWrapper.sessionInfo.get("pid"));
            mallInfo.put("ticket", SessionWrapper.sessionInfo.get("ticket"));
            mallInfo.put("boxid", productInfo.get("boxId"));
        } catch(NullPointerException e) {
            LogE("params error !!!", e);
            payResult(2, MsgStringConfig.msgGetOrderFail);
        }

        return mallInfo;
    }
    
    @Override
    public void payForProduct(Hashtable<String, String> info) {
        if (!PlatformWP.networkReachable(mContext)) {
            payResult(1, MsgStringConfig.msgNetworkError);
            return;
        }
        
        // The copy keeps later changes to the caller's table from reaching pay and
        // getPayRequestParams.
        productInfo = new Hashtable<String, String>(info);
        IAPWrapper.startOnPay(productInfo, mYdjd,
        		configInfo.get("OrderRequestURL"),
        		getPayRequestParams());
    }

    public static void payResult(int ret, String msg) {
        IAPWrapper.onPayResult(mYdjd, ret, msg);    
    }
    
    @Override
    public String getPluginVersion() {
        return "0.1.0";
    }

    @Override
    public void setDebugMode(boolean debug) {
        bDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return "29121";
    }
    @Override
	public void setRunEnv(int env) {
		IAPWrapper.setRunEnv(env);
	}
}
