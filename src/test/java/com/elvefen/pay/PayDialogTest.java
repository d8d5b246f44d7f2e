/*
 * Drives PayDialog end to end under Robolectric. Each test sets policies locally through
 * PayIdInfo.policies or on a local PayServer, starts a payment, steps the main looper until
 * dialogs appear and clicks their buttons. It then checks both the string the game's Handler
 * receives and the form fields the server logged. Reports go out from their own threads, so the
 * helpers poll with timeouts rather than assume an order of arrival.
 */
package com.elvefen.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvefen.pay.a.PayIdInfo;
import com.elvefen.pay.c.SdkConfig;
import com.elvefen.pay.server.PayServer;
import com.elvefen.pay.thirdpay.ThirdPay;
import com.skymobi.pay.sdk.SkyPayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
    private Activity activity;
    private PayServer server;
    private final List<String> messages = new ArrayList<>();
    /**
     * Plays the game: every message PayDialog sends must use what 1000, and its obj string, such
     * as result=ok&error=支付成功, is queued for the tests to check.
     */
    private final Handler game = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            assertEquals(1000, msg.what);
            messages.add((String) msg.obj);
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdPay.init(activity);
        server = new PayServer();
        SdkConfig.serverUrl = server.url();
        SdkConfig.channel = "default";
        // Cleared so each test starts without server policies unless it sets them through
        // policy().
        PayIdInfo.policies = null;
    }

    @After
    public void tearDown() {
        server.stop();
        SkyPayServer.setPaid(false);
    }

    /**
     * Replaces all server policies with the single payid, so no policy from an earlier call stays
     * behind.
     */
    private static void policy(String payid, String json) throws Exception {
        PayIdInfo.policies = new JSONObject().put(payid, new JSONObject(json));
    }

    /**
     * Every payment passes param1, which the sky test expects back as the report's param field.
     */
    private PayDialog pay(String payid) {
        PayDialog dialog = new PayDialog(activity, payid, "param1", game);
        dialog.startPay();
        return dialog;
    }

    /** Runs the main looper until a dialog other than before is shown. */
    private static AlertDialog awaitDialog(AlertDialog before) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds, so
        // background work has time to post its dialog.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // getLatestAlertDialog keeps returning the last dialog shown, so the previous one is
            // passed in and the loop waits for a new one.
            if (dialog != null && dialog != before) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog shown");
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result dialog's button hands the result to the game. */
    private String result(AlertDialog before) throws Exception {
        click(awaitDialog(before), DialogInterface.BUTTON_POSITIVE);
        // The click on the result dialog's button is what sends the message, so the list is read
        // only after the click.
        return messages.remove(0);
    }

    private Map<String, String> received(String path) throws Exception {
        // Each poll waits up to ten seconds. Fields logged under another path are taken off the
        // queue and dropped, so a later call cannot see them.
        for (Map<String, String> fields; (fields = server.received.poll(10, TimeUnit.SECONDS)) != null;) {
            if (path.equals(fields.get("path"))) {
                return fields;
            }
        }
        throw new AssertionError("nothing received on " + path);
    }

    @Test
    public void priceFromTheLocalPolicy() {
        // Expects the price from the local pay config: 600 for 100001, and 0 for a payid it does
        // not hold or for an empty one.
        assertEquals(600, PayDialog.getPrice("100001"));
        assertEquals(0, PayDialog.getPrice("999999"));
        assertEquals(0, PayDialog.getPrice(""));
    }

    @Test
    public void payPromptDecision() throws Exception {
        assertTrue(PayDialog.shouldShowPayPrompt(""));
        assertTrue(PayDialog.shouldShowPayPrompt("999999"));
        assertTrue(PayDialog.shouldShowPayPrompt("100002"));
        assertFalse(PayDialog.shouldShowPayPrompt("100001"));
        assertFalse(PayDialog.shouldShowPayPrompt("100306"));
        // A server policy whose sky item turns off sky_useappui, or whose items list is empty,
        // still needs the prompt, and so does a single item of type 0, 7 or 18.
        policy("100321", "{\"items\":[{\"type\":1,\"params\":{\"sky_useappui\":false}}]}");
        assertTrue(PayDialog.shouldShowPayPrompt("100321"));
        policy("100321", "{\"items\":[]}");
        assertTrue(PayDialog.shouldShowPayPrompt("100321"));
        for (int type : new int[] {0, 7, 18}) {
            policy("300001", "{\"items\":[{\"type\":" + type + "}]}");
            assertTrue(PayDialog.shouldShowPayPrompt("300001"));
        }
    }

    @Test
    public void skyPayEndsInTheGamesHandlerAfterTheResultDialog() throws Exception {
        pay("100001");
        // SkyPayServer stays unpaid unless setPaid(true), so the game receives the pay SDK's own
        // failure text. The report carries the local price of 600 and the param given to the
        // dialog.
        assertEquals("result=failed&error=付费失败,1:未知原因", result(null));
        Map<String, String> report = received("/report");
        assertEquals("sky", report.get("paytype"));
        assertEquals("failed", report.get("result"));
        assertEquals("600", report.get("fee"));
        assertEquals("param1", report.get("param"));
    }

    @Test
    public void eachChannelTypeReachesThirdPay() throws Exception {
        // The expected report paytype for each item type, indexed by type; the nulls skip types 0
        // and 8. Types 13, 19 and 20 are expected to report as cm, egame and sky, not as
        // PayItem.typeName's cm_uni, cm_uni_egame and sky_cm.
        String[] names = {null, "sky", "cm", "coe", "yeh", "mi", "cmg", "uuc", null, "coe_cm", "egame", "uni",
                "cte", "cm", "mili", "coe_cmg", "orderinfo", "coe_cm_uni", "ngs", "egame", "sky"};
        AlertDialog before = null;
        for (int type = 1; type < names.length; type++) {
            if (names[type] == null) {
                continue;
            }
            policy("400001", "{\"price\":100,\"payname\":\"gold\",\"items\":[{\"type\":" + type
                    + ",\"params\":{\"sky_payid\":\"7\",\"paydesc\":\"gold\"}}]}");
            pay("400001");
            // Each round waits for a dialog other than the last round's, and its message must be
            // 支付失败 for every type.
            before = awaitDialog(before);
            assertEquals("支付失败", shadowOf(before).getMessage().toString());
            assertEquals("type " + type, names[type], received("/report").get("paytype"));
        }
    }

    @Test
    public void promptConfirmedOrCancelled() throws Exception {
        // Pays one policy twice with showdialog on. Under channel coe_mdo the prompt is titled
        // 消费提示, lists the item, and confirming it ends ok. Under default the title marks test mode
        // and its negative button cancels.
        policy("500001", "{\"price\":300,\"mode\":1,\"showdialog\":true,\"payname\":\"gold\"}");
        SdkConfig.channel = "coe_mdo";
        pay("500001");
        AlertDialog prompt = awaitDialog(null);
        assertEquals("消费提示", shadowOf(prompt).getTitle().toString());
        assertTrue(shadowOf(prompt).getMessage().toString().contains("购买商品: gold"));
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("result=ok&error=支付成功", result(prompt));

        SdkConfig.channel = "default";
        pay("500001");
        prompt = awaitDialog(prompt);
        assertEquals("支付确认(Test Mode)", shadowOf(prompt).getTitle().toString());
        click(prompt, DialogInterface.BUTTON_NEGATIVE);
        // A cancel is delivered without a result dialog, so the message is read right after the
        // click instead of through result().
        assertEquals("result=cancel&error=用户取消", messages.remove(0));
    }

    @Test
    public void testModeEndsOkWithTheOrderPrice() throws Exception {
        policy("600001", "{\"price\":300,\"mode\":2}");
        pay("600001");
        // With mode 2 and no items the payment ends ok, and the report fee is the policy's price,
        // 300.
        assertEquals("result=ok&error=支付成功", result(null));
        assertEquals("300", received("/report").get("fee"));
    }

    @Test
    public void modeZeroWithNoItemsFailsAtOnce() throws Exception {
        policy("700001", "{\"price\":300,\"mode\":0,\"items\":[]}");
        // With mode 0 and an empty items list, startPay returns false at once and a dialog titled
        // 支付失败 appears.
        assertFalse(new PayDialog(activity, "700001", null, game).startPay());
        assertEquals("支付失败", shadowOf(awaitDialog(null)).getTitle().toString());
    }

    @Test
    public void remotePolicyIsLoadedAndPaidThrough() throws Exception {
        // PayIdInfo.policies is null here, so the dialog must fetch 200001 from the server. With
        // the sky SDK paid, the game gets 付费成功 and the report fee is 800.
        server.setPolicies("{\"200001\":{\"price\":800,\"items\":[{\"type\":1,\"params\":{\"sky_payid\":\"9\",\"paydesc\":\"gems\"}}]}}");
        SkyPayServer.setPaid(true);
        pay("200001");
        assertEquals("result=ok&error=付费成功", result(null));
        assertEquals("800", received("/report").get("fee"));
    }

    @Test
    public void remotePolicyFailsWhenServerIsDownOrPayidUnknown() throws Exception {
        // The server does not know 200002, so the failure dialog's button must give failed; with
        // the server stopped, the second attempt must fail the same way.
        pay("200002");
        AlertDialog dialog = awaitDialog(null);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("result=failed&error=支付失败", messages.remove(0));
        server.stop();
        pay("200002");
        assertEquals("result=failed&error=支付失败", result(dialog));
    }

    @Test
    public void requestItemsPassOnlyWhenTheServerSaysPaid() throws Exception {
        String item = "{\"type\":0,\"fee\":%d,\"url\":\"" + server.url() + "/check\",\"appid\":\"a1\",\"appkey\":\"k1\","
                + "\"secret\":\"s1\",\"payid\":\"p1\",\"chargefee\":%d,\"feecode\":\"c1\",\"feedesc\":\"d1\","
                + "\"flag\":true,\"reportkey\":\"rk\",\"reportvalue\":\"rv\"}";
        // Two request items, each checked at the server's /check url: the first charges 200 and
        // the second has chargefee 0. Their fees, 200 and 300, add up to the price 500.
        policy("800001", "{\"price\":500,\"mode\":0,\"items\":[" + String.format(item, 200, 200) + ","
                + String.format(item, 300, 0) + "]}");
        pay("800001");
        AlertDialog dialog = awaitDialog(null);
        assertEquals("支付失败", shadowOf(dialog).getTitle().toString());
        assertEquals("request", received("/report").get("paytype"));
        // While /check does not answer paid, a failure report with paytype request arrives and no
        // further request is queued after it.
        assertTrue(server.received.isEmpty());

        server.setPaid(true);
        pay("800001");
        assertEquals("result=ok&error=支付成功", result(dialog));
        // Once paid, the first item's charge goes to /order as type 1 with its fee and feecode,
        // then its custom report as type 0 with reportkey and reportvalue. A third /order must
        // follow before the final report with fee 500.
        Map<String, String> charge = received("/order");
        assertEquals("1", charge.get("type"));
        assertEquals("200", charge.get("fee"));
        assertEquals("c1", charge.get("key"));
        Map<String, String> custom = received("/order");
        assertEquals("0", custom.get("type"));
        assertEquals("rk", custom.get("key"));
        assertEquals("rv", custom.get("value"));
        assertNotNull(received("/order"));
        assertEquals("500", received("/report").get("fee"));
    }
}
