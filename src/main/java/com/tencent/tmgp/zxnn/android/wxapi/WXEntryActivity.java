/*
 * Entry activity for WeChat SDK callbacks. It logs requests and responses, sends share results to
 * the game's share plugin, and passes every other request and response to the base SDK entry
 * activity.
 */
package com.tencent.tmgp.zxnn.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.cocos2dx.plugin.SocialWeiXin;

public class WXEntryActivity extends com.tencent.msdk.weixin.WXEntryActivity {
    private static final String TAG = "WeiPing.WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
        Log.d(TAG, "onSocialFinish, onReq = " + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onSocialFinish, errCode = " + resp.errCode);
        // A response whose transaction matches the share plugin's tag is reported by error code,
        // and then the activity closes. Because the tag constant is the receiver of
        // equalsIgnoreCase, a null transaction falls through to super instead of throwing.
        if (SocialWeiXin.weixinsocial.equalsIgnoreCase(resp.transaction)) {
            SocialWeiXin.ShareResult(resp.errCode);
            WXEntryActivity.this.finish();
        } else {
            super.onResp(resp);
        }
    }
}
