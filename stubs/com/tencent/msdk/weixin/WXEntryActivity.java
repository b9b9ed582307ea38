// Stand-in for the Tencent sign-in SDK's WeChat entry activity (a sign-in service, not rebuilt):
// it hands the WeChat response that the starting (or a new) intent carries to onResp; a response
// that reaches this class goes to the sign-in SDK and ends the activity.
package com.tencent.msdk.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.msdk.api.WGPlatform;

public class WXEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        BaseResp resp = BaseResp.fromBundle(intent.getExtras());
        if (resp != null) {
            onResp(resp);
        }
    }

    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        WGPlatform.handleCallback(getIntent());
        finish();
    }
}
