// Stand-in for the WeChat SDK (not here): WeChat's answer to a request, carried in an intent's
// extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public class BaseResp {
    private static final String ERR_CODE = "wx_resp_errcode";
    private static final String TRANSACTION = "wx_resp_transaction";

    /** 0 done, -2 cancelled by the user, other values failed. */
    public int errCode;
    /** The transaction tag of the request answered. */
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putInt(ERR_CODE, errCode);
        bundle.putString(TRANSACTION, transaction);
    }

    /** The response the extras carry, or null. */
    public static BaseResp fromBundle(Bundle bundle) {
        if (bundle == null || !bundle.containsKey(ERR_CODE)) {
            return null;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = bundle.getInt(ERR_CODE);
        resp.transaction = bundle.getString(TRANSACTION);
        return resp;
    }
}
