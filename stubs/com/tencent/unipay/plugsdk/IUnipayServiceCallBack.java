// Stand-in for the Tencent pay service (a billing service, not rebuilt): its answer to the game.
package com.tencent.unipay.plugsdk;

import android.os.Binder;
import android.os.RemoteException;

public interface IUnipayServiceCallBack {
    /** ret: 0 paid, -1 failed, -2 service error, 2 cancelled. */
    void UnipayCallBack(int ret, int payChannel, int payState, int provideState, int saveNum, String resultMsg,
            String extendInfo) throws RemoteException;

    void UnipayNeedLogin() throws RemoteException;

    abstract class Stub extends Binder implements IUnipayServiceCallBack {
    }
}
