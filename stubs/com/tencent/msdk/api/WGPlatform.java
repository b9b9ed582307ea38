// Stand-in for the Tencent sign-in SDK (a sign-in service, not rebuilt; no QQ or WeChat app and no
// network): WGLogin signs in one stand-in account of the platform asked, with fresh tokens of the
// types that platform gives, and answers the observer later on the main thread; the record then
// stays for WGGetLoginRecord until WGLogout.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.msdk.consts.EPlatform;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class WGPlatform {
    private static final String TAG = "WGPlatform";
    private static final long DAY = 24 * 3600;

    private static WGPlatformObserver sObserver = null;
    private static LoginRet sRecord = null;
    private static int sNextFlag = 0;

    public static void Initialized(Activity activity, MsdkBaseInfo baseInfo) {
        Log.i(TAG, "Initialized qqAppId=" + baseInfo.qqAppId + " wxAppId=" + baseInfo.wxAppId);
    }

    public static void WGSetPermission(int permission) {
    }

    public static void WGSetObserver(WGPlatformObserver observer) {
        sObserver = observer;
    }

    /** There is no game hall here to start the game. */
    public static boolean wakeUpFromHall(Intent intent) {
        return false;
    }

    public static void handleCallback(Intent intent) {
        Log.i(TAG, "handleCallback " + intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public static void WGGetLoginRecord(LoginRet ret) {
        if (sRecord == null) {
            ret.platform = EPlatform.ePlatform_None.val();
            return;
        }
        ret.flag = sRecord.flag;
        ret.platform = sRecord.platform;
        ret.open_id = sRecord.open_id;
        ret.pf = sRecord.pf;
        ret.pf_key = sRecord.pf_key;
        ret.token.clear();
        for (TokenRet tr : sRecord.token) {
            ret.token.add(new TokenRet(tr.type, tr.value, tr.expiration));
        }
    }

    public static void WGLogin(EPlatform platform) {
        final LoginRet ret = new LoginRet();
        ret.flag = sNextFlag;
        sNextFlag = 0;
        if (ret.flag == 0) {
            long now = System.currentTimeMillis() / 1000;
            boolean qq = platform == EPlatform.ePlatform_QQ;
            ret.platform = platform.val();
            ret.open_id = UUID.nameUUIDFromBytes(platform.name().getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "").toUpperCase();
            ret.pf = qq ? "desktop_m_qq-android" : "desktop_m_wx-android";
            ret.pf_key = newToken();
            ret.token.add(new TokenRet(qq ? 1 : 3, newToken(), now + (qq ? 90 * DAY : 2 * 3600)));
            ret.token.add(new TokenRet(qq ? 2 : 5, newToken(), now + (qq ? 6 : 30) * DAY));
            sRecord = ret;
        }
        Log.i(TAG, "WGLogin " + platform + " flag=" + ret.flag);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sObserver != null) {
                    sObserver.OnLoginNotify(ret);
                }
            }
        });
    }

    public static void WGLogout() {
        sRecord = null;
    }

    /** For a test: the next WGLogin answers flag instead of signing in. */
    public static void answerNextLogin(int flag) {
        sNextFlag = flag;
    }

    /** For a test: the stored record loses its token values, as a lapsed login the server refuses. */
    public static void dropRecordTokens() {
        for (TokenRet tr : sRecord.token) {
            tr.value = "";
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
