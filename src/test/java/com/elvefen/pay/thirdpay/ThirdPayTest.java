/*
 * Tests ThirdPay on its own under Robolectric: init's effect on Constants, the lifecycle calls,
 * beginPay against SkyPayServer, and how its handler turns pay SDK answers into PayCallback
 * results.
 */
package com.elvefen.pay.thirdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.elvefen.pay.core.Constants;
import com.skymobi.pay.sdk.SkyPayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdPayTest {
    private Activity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdPay.init(activity);
    }

    @After
    public void tearDown() {
        SkyPayServer.setPaid(false);
    }

    /**
     * Every sky_* setting and paydesc is filled with its key plus _value; only orderid and price
     * carry chosen values, and a price of 0 is used to make the start fail.
     */
    private ThirdPay skyPay(int price) {
        Bundle data = new Bundle();
        data.putString("orderid", "order1");
        data.putInt("price", price);
        for (String key : new String[] {"sky_merchantid", "sky_merchantpwd", "sky_appid", "sky_appname",
                "sky_paymethod", "sky_channelid", "paydesc", "sky_payid"}) {
            data.putString(key, key + "_value");
        }
        return new ThirdPay(activity, data);
    }

    private String pay(ThirdPay pay) {
        // beginPay must accept the start, and the callback fires only once the main looper runs,
        // so the result is read after idle().
        assertTrue(pay.beginPay((result, error) -> results.add(result + ":" + error)));
        shadowOf(Looper.getMainLooper()).idle();
        return results.remove(0);
    }

    private void answer(ThirdPay pay, String message) {
        // Calls handleMessage directly with what 1000, so each answer is handled at once, without
        // the looper.
        pay.handler.handleMessage(pay.handler.obtainMessage(1000, message));
    }

    @Test
    public void initSetsUpTheSdkAndLifecycleAnswers() {
        assertSame(activity.getApplicationContext(), Constants.context);
        // Only the low 8 bits of initCount are compared; they must show one init.
        assertEquals(1, Constants.initCount & 0xff);
        ThirdPay.onPause(activity);
        ThirdPay.onResume(activity);
        ThirdPay.onDestroy(activity);
        ThirdPay.exit(activity, null);
        ThirdPay.onActivityResult(0, 0, null, null);
        ThirdPay.viewMoreGames(activity);
        assertFalse(ThirdPay.isMusicEnabled());
        assertFalse(ThirdPay.shouldShowExitDialog());
        assertFalse(ThirdPay.isMoreGamesSupported(activity));
    }

    @Test
    public void beginPayAnswersFailedWhileUnpaidAndOkOncePaid() {
        // The same price gives failed while SkyPayServer is unpaid and ok after setPaid(true);
        // tearDown resets it so other tests start unpaid.
        assertEquals("failed:付费失败,1:未知原因", pay(skyPay(600)));
        SkyPayServer.setPaid(true);
        assertEquals("ok:付费成功", pay(skyPay(600)));
    }

    @Test
    public void startRefusedByThePaySdkReturnsFalse() {
        // An empty Bundle and a price of 0 both make beginPay return false, and in neither case
        // does the callback run.
        assertFalse(new ThirdPay(activity, new Bundle()).beginPay((result, error) -> results.add(result)));
        assertFalse(skyPay(0).beginPay((result, error) -> results.add(result)));
        assertTrue(results.isEmpty());
    }

    @Test
    public void handlerReadsEveryAnswer() {
        ThirdPay pay = skyPay(600);
        pay.beginPay((result, error) -> results.add(result + ":" + error));
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the result of the real start so that only the answers fed below are compared.
        results.clear();
        answer(pay, "msg_code=100&3rdpay_status=203");
        answer(pay, "msg_code=100&3rdpay_status=201");
        answer(pay, "msg_code=100&3rdpay_status=202");
        answer(pay, "msg_code=100&3rdpay_status=204");
        answer(pay, "msg_code=101&error_code=503");
        answer(pay, "msg_code=101&error_code=805");
        answer(pay, "msg_code=101&error_code=7");
        answer(pay, "msg_code=100&pay_status=102&pay_price=0");
        answer(pay, "msg_code=100&pay_status=101&pay_price=600");
        answer(pay, "msg_code=100&sign=ab==&pay_status=102&pay_price=600&order_skypay_id=");
        // Ten answers are fed and eight results are expected, so two of them must produce no
        // callback; cancel and failed results carry the code the answer gave, such as 503 or 7.
        assertEquals(List.of("ok:付费成功", "failed:用户提交订单失败，付费失败", "failed:用户付费失败",
                "cancel:付费取消,503:未知原因", "cancel:付费取消,805:未知原因", "failed:付费失败,7:未知原因",
                "failed:付费失败,0:未知原因", "ok:付费成功"), results);
    }
}
