package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.tmgp.zxnn.android.niuniu;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import gameserver.GameServer;

import org.cocos2dx.config.MsgStringConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private niuniu game;
    private Hashtable<String, String> devInfo;
    /**
     * How many onPayResult results codes() has already read, which makes it the index of the next
     * unread one; each test gets a new instance, so it starts at 0.
     */
    private int results = 0;

    /** The game started and the player logged in with QQ, as before any purchase. */
    @Before
    public void login() throws Exception {
        WGPlatform.WGLogout();
        game = Game.start();
        devInfo = Game.table("QQappid", "QQ_APP", "wxAppId", "WX_APP",
                "OrderRequestURL", Game.serve().url() + GameServer.ORDER_PATH);
        Hashtable<String, String> gameInfo = Game.table("PacketName", game.getPackageName());
        // QQ login fills SessionWrapper.sessionInfo, whose pid the single-player signature check
        // uses below.
        SessionYingyongbao qq = new SessionYingyongbao(game);
        qq.configDeveloperInfo(devInfo);
        qq.configGameInfo(gameInfo);
        qq.userLogin();
        // No test pays before this first login result has arrived.
        Game.awaitResult("onLoginResult", 1);
    }

    private static Hashtable<String, String> box(String boxId, String isdanji) {
        return Game.table("boxId", boxId, "serialno", "001", "saleMoney", "6", "isdanji", isdanji);
    }

    /** The codes of the pay results the game got since the last call. */
    private List<Integer> codes(int count) {
        // Waits for count more results past those already read, then consumes them. For example,
        // with results at 2 and count 3 it waits for 5, reads indices 2, 3 and 4, and leaves
        // results at 5.
        Game.awaitResult("onPayResult", results + count);
        List<Integer> codes = new ArrayList<Integer>();
        for (; count > 0; count--) {
            codes.add(Game.results("onPayResult").get(results++).optInt("code"));
        }
        return codes;
    }

    /**
     * A fresh Tencent pay plug-in with the shared developer info, so no plug-in state passes
     * between payments of different tests.
     */
    private IAPYingyongbao tencent() {
        IAPYingyongbao tencent = new IAPYingyongbao(game);
        tencent.configDeveloperInfo(devInfo);
        return tencent;
    }

    @Test
    public void tencentOnlinePayOpensThePayScreenAndTheServerChecksThePaidOrder() {
        IAPYingyongbao tencent = tencent();
        UnipayPlugAPI.answerNextPayment(0);
        tencent.payForProduct(box("1", "0"));
        assertEquals(List.of(5, 6, 0), codes(3));
        // One order was asked of the server for the paid payment.
        assertEquals(1, Game.requests(GameServer.ORDER_PATH).size());
        assertTrue(Game.requests("tencentapp/pay/sure").get(0).contains("order=" + IAPWrapper.iapInfo.get("order")));

        tencent.payForProduct(box("1", "0")); // unpaid by default
        // The unpaid answer, -1, gives 1 after the same 5 instead of 6 and 0.
        assertEquals(List.of(5, 1), codes(2));
    }

    @Test
    public void singlePlayerPaySkipsTheOrderAndReportsTheSignedPayment() throws Exception {
        UnipayPlugAPI.answerNextPayment(0);
        tencent().payForProduct(box("1", "1"));
        // The single-player path ends on 0 right after 5, and the server count below shows no
        // order was asked for.
        assertEquals(List.of(5, 0), codes(2));
        assertEquals(0, Game.requests(GameServer.ORDER_PATH).size());
        // The report is checked apart from the pay result, so the test polls until the server has
        // logged it.
        Game.await("single-player report", () -> Game.requests("tencentapp/danji/pay").size() == 1);

        // Prefixing "?" lets Uri read the logged form-encoded request as a query string.
        Uri report = Uri.parse("?" + Game.requests("tencentapp/danji/pay").get(0));
        // The string the plug-in must have hashed: fixed fields in this order plus the player's
        // pid. imei and randomno are read back from the report itself rather than fixed by the
        // test.
        String signed = "pid=" + SessionWrapper.sessionInfo.get("pid") + "&boxno=1&payResult=1&saleMoney=6&pn="
                + game.getPackageName() + "&version=1.0.0&imei=" + report.getQueryParameter("imei")
                + "&randomno=" + report.getQueryParameter("randomno") + "&key=YOUR_SIGN_KEY";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros. A digest whose first byte is 0x0a still gives 32 hex digits,
        // where BigInteger.toString(16) would give 31.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), report.getQueryParameter("sign"));
    }

    @Test
    public void unpaidTencentAnswersMapToTheirCodes() throws Exception {
        IAPYingyongbao tencent = tencent();
        tencent.payForProduct(box("1", "0"));
        assertEquals(List.of(5, 1), codes(2)); // -1: failed
        tencent.unipayStubCallBack.UnipayCallBack(-2, 0, 0, 0, 0, "", "");
        tencent.unipayStubCallBack.UnipayCallBack(2, 0, 0, 0, 0, "", "");
        tencent.unipayStubCallBack.UnipayNeedLogin();
        assertEquals(List.of(1, 2, 2), codes(3));
        // Index 2 is the answer to -2, because indices 0 and 1 hold the 5 and 1 of the payment
        // above.
        assertEquals(MsgStringConfig.msgNetworkError, Game.results("onPayResult").get(2).optString("msg"));
    }

    @Test
    public void noNetworkOrARefusedOrderFails() {
        IAPYingyongbao tencent = tencent();
        tencent.payForProduct(box("99", "0")); // a box the server doesn't sell
        // A refused order ends at a single 1; the next two codes read are the two 1s below, so no
        // 5 came before it.
        assertEquals(List.of(1), codes(1));
        assertEquals(MsgStringConfig.msgGetOrderFail, Game.results("onPayResult").get(0).optString("msg"));

        // With no active network both plug-ins fail with 1 without asking for an order, so the
        // server still counts only the refused order above.
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tencent.payForProduct(box("1", "0"));
        IAPYdjd mobile = new IAPYdjd(game);
        mobile.configDeveloperInfo(devInfo);
        mobile.payForProduct(box("1", "0"));
        assertEquals(List.of(1, 1), codes(2));
        assertEquals(1, Game.requests(GameServer.ORDER_PATH).size());
    }

    @Test
    public void chinaMobileBillingIsSetUpForItsSimAndItsAnswersMapToCodes() {
        IAPYdjd mobile = new IAPYdjd(game);
        mobile.configDeveloperInfo(devInfo); // no China Mobile SIM
        assertEquals(0, ShadowLog.getLogsForTag("GameInterface").size());
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // With 46002 as the SIM operator, configuring again now calls initializeApp.
        shadowOf(tm).setSimOperator("46002");
        mobile.configDeveloperInfo(devInfo);
        assertTrue(ShadowLog.getLogsForTag("GameInterface").get(0).msg.startsWith("initializeApp"));

        mobile.payForProduct(box("1", "0")); // unpaid by default: 2
        assertEquals(List.of(1), codes(1));
        // Each answer covers one billing: the default 2 (failed) maps to 1, 1 (paid) to 6, and 3
        // (cancelled) to 2.
        GameInterface.answerNextBilling(1);
        mobile.payForProduct(box("1", "0"));
        assertEquals(List.of(6), codes(1));
        GameInterface.answerNextBilling(3);
        mobile.payForProduct(box("1", "0"));
        assertEquals(List.of(2), codes(1));
        // Each of the three billings first asked the server for one order.
        assertEquals(3, Game.requests(GameServer.ORDER_PATH).size());

        SessionWrapper.sessionInfo.remove("pid");
        mobile.payForProduct(box("1", "0"));
        // 2 at once; the order request, sent all the same without a ticket, is then refused: 1.
        assertEquals(List.of(2, 1), codes(2));
        assertEquals(MsgStringConfig.msgGetOrderFail, Game.results("onPayResult").get(3).optString("msg"));
    }
}
