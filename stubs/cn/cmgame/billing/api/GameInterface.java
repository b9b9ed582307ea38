// Stand-in for China Mobile's billing SDK (a billing service, not rebuilt): no payment is made. A
// billing is answered later, on the main thread: unpaid (2, failed) unless a test's own call sets
// the next answer.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GameInterface {
    private static final String TAG = "GameInterface";
    private static final int UNPAID = 2;
    private static int sNextAnswer = UNPAID;

    public interface IPayCallback {
        /** resultCode: 1 paid, 2 failed, 3 cancelled. */
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public static void initializeApp(Activity activity, String appName, String providerName, String serviceTel,
            String cpCode, String cpId) {
        Log.i(TAG, "initializeApp " + appName);
    }

    public static void doBilling(Activity activity, boolean useSms, boolean repeated, final String billingIndex,
            String cpParam, final IPayCallback callback) {
        final int answer = sNextAnswer;
        sNextAnswer = UNPAID;
        Log.i(TAG, "doBilling " + billingIndex + " cpparam=" + cpParam + ", answer " + answer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(answer, billingIndex, null);
                }
            }
        });
    }

    /** For a test: the next billing answers resultCode (1 paid). */
    public static void answerNextBilling(int resultCode) {
        sNextAnswer = resultCode;
    }
}
