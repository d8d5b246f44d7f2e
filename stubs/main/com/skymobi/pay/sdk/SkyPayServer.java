/*
 * Stand-in for the third-party pay SDK's pay server (billing stand-in; the real SDK is not served
 * by any registry). It checks what it is given and answers on the handler with message 1000, as
 * "msg_code=100&pay_status=...&pay_price=...&error_code=...". It answers unpaid (pay_status=101)
 * unless a test calls setPaid(true).
 */
package com.skymobi.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.skymobi.pay.app.PayApplication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class SkyPayServer {
    private static final SkyPayServer instance = new SkyPayServer();
    private static final String[] REQUIRED = {"payMethod", "channelId", "payPointNum", "merchantId",
            "appId", "price", "orderId", "merchantSign"};
    private static boolean paid = false;
    private Handler handler;

    public static SkyPayServer getInstance() {
        return instance;
    }

    /** Only a test's own call makes the stand-in answer paid. */
    public static void setPaid(boolean paid) {
        SkyPayServer.paid = paid;
    }

    public int init(Handler handler) {
        if (handler == null) {
            return -1;
        }
        this.handler = handler;
        return 0;
    }

    public String getSignOrderString(SkyPaySignerInfo info) {
        StringBuilder order = new StringBuilder();
        for (Map.Entry<String, String> field : info.fields.entrySet()) {
            order.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((order + info.merchantPasswd).getBytes("UTF-8"));
            return order + "merchantSign=" + String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 0 started, -1 bad parameters, 2 not initialised. */
    public int startActivityAndPay(Activity activity, String orderInfo) {
        if (handler == null || !PayApplication.isCreated()) {
            return 2;
        }
        if (activity == null || orderInfo == null) {
            return -1;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : orderInfo.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                map.put(kv[0], kv[1]);
            }
        }
        for (String key : REQUIRED) {
            if (TextUtils.isEmpty(map.get(key)) || "null".equals(map.get(key))) {
                return -1;
            }
        }
        int price = Integer.parseInt(map.get("price"));
        if (price <= 0) {
            return -1;
        }
        String answer = String.format("msg_code=100&pay_status=%d&pay_price=%d&error_code=%d",
                paid ? 102 : 101, price, paid ? 0 : 1);
        handler.sendMessage(handler.obtainMessage(1000, answer));
        return 0;
    }
}
