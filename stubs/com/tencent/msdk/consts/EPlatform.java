// Stand-in for the Tencent sign-in SDK (a sign-in service, not rebuilt): the platforms.
package com.tencent.msdk.consts;

import com.tencent.msdk.WeGame;

public enum EPlatform {
    ePlatform_None(0),
    ePlatform_Weixin(WeGame.WXPLATID),
    ePlatform_QQ(WeGame.QQPLATID);

    private final int mVal;

    EPlatform(int val) {
        mVal = val;
    }

    public int val() {
        return mVal;
    }
}
