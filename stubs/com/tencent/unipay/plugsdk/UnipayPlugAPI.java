// Stand-in for the Tencent pay service (a billing service, not rebuilt): no payment is made. A
// payment is answered later, on the main thread: unpaid (-1) unless a test's own call sets the
// next answer, and "needs login" where no user is given.
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

public class UnipayPlugAPI {
    private static final String TAG = "UnipayPlugAPI";
    private static final int UNPAID = -1;
    private static int sNextAnswer = UNPAID;

    private IUnipayServiceCallBack mCallBack = null;

    public UnipayPlugAPI(Context context) {
    }

    public void setCallBack(IUnipayServiceCallBack callBack) {
        mCallBack = callBack;
    }

    public void bindUnipayService() {
    }

    public void unbindUnipayService() {
    }

    public void setOfferId(String offerId) {
    }

    public void setEnv(String env) {
    }

    public void setLogEnable(boolean enable) {
    }

    public void SaveGameCoinsWithNum(final String userId, String userKey, String sessionId, String sessionType,
            String zoneId, String pf, String pfKey, String acctType, final String saveValue, boolean isCanChange,
            byte[] appResData) throws RemoteException {
        final IUnipayServiceCallBack callBack = mCallBack;
        final int ret = sNextAnswer;
        sNextAnswer = UNPAID;
        Log.i(TAG, "pay screen: " + saveValue + " for " + userId + ", answer " + ret);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (userId == null || userId.isEmpty()) {
                        callBack.UnipayNeedLogin();
                    } else {
                        callBack.UnipayCallBack(ret, 0, 0, 0, 0, "", "");
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "callback failed", e);
                }
            }
        });
    }

    /** For a test: the next payment answers ret (0 paid). */
    public static void answerNextPayment(int ret) {
        sNextAnswer = ret;
    }
}
