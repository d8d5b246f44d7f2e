/*
 * Wraps one payment through the SkyPay SDK, from a Bundle of order parameters to a result reported
 * back to the caller. The constructor runs the one-time SDK application setup and reads the Bundle
 * into fields, then beginPay stores the callback and calls startPay. startPay calls initSdk, which
 * registers handler with the SDK, signs the order and builds orderInfo, and then launches the
 * SDK's pay activity. The SDK later posts a message to handler, whose key=value string is mapped
 * to "ok", "failed" or "cancel" and passed to notifyResult. The static lifecycle hooks only log,
 * apart from init.
 */
package com.elvefen.pay.thirdpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elvefen.pay.core.Constants;
import com.elvefen.pay.core.PayCallback;
import com.elvefen.pay.util.DeviceInfo;
import com.elvefen.pay.util.Logger;
import com.skymobi.pay.app.PayApplication;
import com.skymobi.pay.sdk.SkyPayServer;
import com.skymobi.pay.sdk.SkyPaySignerInfo;

import java.util.HashMap;
import java.util.Map;

public class ThirdPay {

    private Context context;
    private String orderId;
    private int price;
    private String merchantId;
    private String merchantPwd;
    private String appId;
    private String appName;
    private String appVersion;
    private String payMethod;
    private String channelId;
    private String payDesc;
    private String payId;
    private boolean useAppUi;
    private String orderInfo = null;
    private SkyPayServer skyPayServer = null;
    private String payError = "";

    private PayCallback callback;

    private static boolean sdkInitialized = false;

    /**
     * Created with the no-argument Handler constructor, so a ThirdPay must be constructed on a
     * thread that has a Looper, and results are handled on that thread; only messages with what ==
     * 1000 are parsed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            Logger.info("SKYPay", "handleMessage,msg.what=" + msg.what);
            if (msg.what == 1000) {
                String payResult = (String) msg.obj;
                // 结果格式为 key=value&key=value...
                Map<String, String> map = new HashMap<String, String>();
                // Each pair splits at its first "="; e.g. "msg_code=100&pay_status=102" gives
                // msg_code→100 and pay_status→102, and an empty value stays "".
                String[] payArr = payResult.split("&");
                for (int i = 0; i < payArr.length; i++) {
                    String[] pair = payArr[i].split("=", 2);
                    map.put(pair[0], pair[1]);
                }
                // A msg_code of 100 carries a payment outcome in either pay_status or
                // 3rdpay_status; any other msg_code is treated as an error and must carry
                // error_code.
                if (Integer.parseInt(map.get("msg_code")) == 100) {// 尝试支付结果
                    if (map.get("pay_status") != null) {
                        int payStatus = Integer.parseInt(map.get("pay_status"));
                        int price = Integer.parseInt(map.get("pay_price"));
                        int errCode = 0;
                        if (map.get("error_code") != null) {
                            errCode = Integer.parseInt(map.get("error_code"));
                        }
                        // A status of 102 counts as success only if pay_price is positive; 101
                        // fails, and any other pay_status reports nothing.
                        if (payStatus == 102 && price > 0) {
                            notifyResult("ok", "付费成功");
                        } else if (payStatus == 101) {
                            notifyResult("failed", "付费失败," + formatErrorCode(errCode));
                        }
                    } else if (map.get("3rdpay_status") != null) {
                        int thirdState = Integer.parseInt(map.get("3rdpay_status"));
                        if (thirdState == 203) {// 第三方支付成功
                            notifyResult("ok", "付费成功");
                        } else if (thirdState == 201) {// 201时不作处理
                        } else if (thirdState == 202) {// 用户提交订单失败，付费失败
                            notifyResult("failed", "用户提交订单失败，付费失败");
                        } else if (thirdState == 204) {// 用户付费失败
                            notifyResult("failed", "用户付费失败");
                        }
                    }
                } else {
                    // 按error_code处理，503和805视为取消
                    int errCode = Integer.parseInt(map.get("error_code"));
                    if (errCode == 503
                            || errCode == 805) {
                        notifyResult("cancel", "付费取消," + formatErrorCode(errCode));
                    } else {
                        notifyResult("failed", "付费失败," + formatErrorCode(errCode));
                    }
                }
            }

        }
    }; // Handler

    /**
     * Gives only the numeric code with a fixed suffix, e.g. 805 becomes "805:未知原因".
     */
    private String formatErrorCode(int errorCode) {
        return String.format("%d:未知原因", errorCode);
    }

    /**
     * Only logs; payment results reach this class through handler, not through this hook.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, PayCallback callback) {
        Logger.debug("SKYPay", "onActivityResult");
    }

    /**
     * Must run before anything that reads Constants.context, such as DeviceInfo's single-argument
     * lookups. The initCount update is idempotent: 0x0305 becomes 0x0301, and applying it again in
     * initApplication still gives 0x0301.
     */
    public static void init(Context ctx) {
        Logger.debug("SKYPay", "init");
        Constants.context = ctx.getApplicationContext();
        // 保留高字节，低字节置为1
        Constants.initCount = (Constants.initCount & 0xff00) + 1;
        initApplication(ctx);
    }

    public static void exit(Context ctx, Handler handler) {
        Logger.debug("SKYPay", "exit");
    }

    /**
     * context is assigned before readParams because readParams reads the version code through it.
     */
    public ThirdPay(Context ctx, Bundle b) {
        Logger.debug("SKYPay", "Pay");
        initApplication(ctx);
        this.context = ctx;

        this.readParams(b);
    }

    /**
     * Missing keys give Bundle defaults: null strings, price 0 and useAppUi false.
     */
    private void readParams(Bundle b) {
        this.orderId = b.getString("orderid");
        this.price = b.getInt("price");
        this.merchantId = b.getString("sky_merchantid");
        this.merchantPwd = b.getString("sky_merchantpwd");
        this.appId = b.getString("sky_appid");
        this.appName = b.getString("sky_appname");
        this.appVersion = DeviceInfo.getVersionCode(context);
        this.payMethod = b.getString("sky_paymethod");
        this.channelId = b.getString("sky_channelid");
        this.payDesc = b.getString("paydesc");
        this.payId = b.getString("sky_payid");
        this.useAppUi = b.getBoolean("sky_useappui");
    }

    /**
     * Results go to the callback set by beginPay; without one, statusMsg is shown as a long Toast
     * on context.
     */
    private void notifyResult(String result, String statusMsg) {
        if (callback != null) {
            callback.onResult(result, statusMsg);
        } else {
            Toast.makeText(context, statusMsg, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isMusicEnabled() {
        Logger.debug("SKYPay", "isMusicEnabled");
        return false;
    }

    /**
     * Returns false only for init states 1 and -1; state 0 and any other value continue to sign
     * the order.
     */
    private boolean initSdk(Handler handler) {
        skyPayServer = SkyPayServer.getInstance();
        int initstate = skyPayServer.init(handler);

        if (0 == initstate) {
            Logger.info("skymobipay", "斯凯付费实力初始化成功");
        } else if (1 == initstate) {
            Logger.info("skymobipay", "初始化失败，服务正处于付费状态");
            return false;
        } else if (-1 == initstate) {
            Logger.info("skymobipay", "初始化失败！传入参数为空");
            return false;
        }

        // Price is sent as a decimal string, e.g. 600 becomes "600".
        String priceStr = String.format("%d", price);

        SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
        skyPaySignerInfo.setMerchantPasswd(merchantPwd);
        skyPaySignerInfo.setMerchantId(merchantId);
        skyPaySignerInfo.setAppId(appId);
        skyPaySignerInfo.setAppName(appName);
        skyPaySignerInfo.setAppVersion(appVersion);
        skyPaySignerInfo.setPayType("1");
        skyPaySignerInfo.setPrice(priceStr);
        skyPaySignerInfo.setOrderId(orderId);

        String signOrderInfo = skyPayServer.getSignOrderString(skyPaySignerInfo);
        Logger.info("TAG", "signOrderInfo:" + signOrderInfo);

        // A missing sky_channelid is replaced with "daiji_1001" and kept in the field for later
        // calls.
        if (this.channelId == null) {
            this.channelId = "daiji_1001";
        }

        // Produces
        // "payMethod=<payMethod>&systemId=300024&channelId=<channelId>&payPointNum=<payId>&gameType=0&orderDesc=<payDesc>&"
        // followed by the signed string, which is appended unchanged.
        this.orderInfo = String.format("%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s", "payMethod", payMethod,
                "systemId", "300024", "channelId", channelId, "payPointNum", payId, "gameType", "0",
                "orderDesc", payDesc, signOrderInfo);
        // The UI flag goes at the front, e.g. "useAppUI=true&payMethod=...".
        if (useAppUi) {
            this.orderInfo = "useAppUI=true&" + this.orderInfo;
        }
        Logger.info("SKYPay", "mOrderInfo:" + this.orderInfo);
        return true;
    }

    public static void onDestroy(Context ctx) {
        Logger.debug("SKYPay", "onDestroy");
    }

    public static boolean shouldShowExitDialog() {
        Logger.debug("SKYPay", "bShowExitDialog");
        return false;
    }

    public static void onResume(Context ctx) {
        Logger.debug("SKYPay", "onResume");
    }

    /**
     * Each call re-runs initSdk, so orderInfo and the handler registration are rebuilt for every
     * payment attempt.
     */
    private boolean startPay() {

        if (!initSdk(handler)) {
            return false;
        }

        Logger.debug("SKYPay", "beginPay,orderInfo:" + orderInfo);
        // context must be an Activity here, or the cast throws; the outcome of the payment arrives
        // later through handler.
        int ret = skyPayServer.startActivityAndPay((Activity) context, orderInfo);
        Logger.debug("SKYPay", "payRet:" + ret);
        // Return codes 2, -1 and 1 store a message in payError and fail; 0 and any unlisted code
        // return true.
        if (0 == ret) {
            Logger.info("SKYPay", "斯凯付费接口调用成功!");
        } else if (2 == ret) {
            payError = "斯凯付费接口未初始化";
            Logger.error("SKYPay", payError);
            return false;
        } else if (-1 == ret) {
            payError = "传入参数有误!";
            Logger.error("SKYPay", payError);
            return false;
        } else if (1 == ret) {
            payError = "服务正处于付费状态";
            Logger.error("SKYPay", payError);
            return false;
        }

        return true;
    }

    public static void onPause(Context ctx) {
        Logger.debug("SKYPay", "onPause");
    }

    public static boolean isMoreGamesSupported(Context ctx) {
        return false;
    }

    public static void viewMoreGames(Context ctx) {
        Logger.debug("SKYPay", "viewMoreGames");

    }

    /**
     * The callback is stored before startPay, so results posted to handler during or after the
     * launch reach it.
     */
    public boolean beginPay(PayCallback callback) {
        Logger.debug("SKYPay", "beginPay");
        this.callback = callback;
        return startPay();
    }

    /**
     * The static flag makes the PayApplication setup run once per process, always with the
     * application context, whichever of init or the constructor comes first.
     */
    private static void initApplication(Context ctx) {
        if (!sdkInitialized) {
            // 保留高字节，低字节置为1
            Constants.initCount = (Constants.initCount & 0xff00) + 1;
            new PayApplication().applicationOnCreat(ctx.getApplicationContext());
            sdkInitialized = true;
        }
    }

}
