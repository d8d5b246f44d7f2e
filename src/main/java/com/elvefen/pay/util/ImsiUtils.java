/*
 * Reads the subscriber id from TelephonyManager and replaces a null, empty or permission-denied
 * value with a fixed fallback, so callers always get a non-null 15-digit string.
 */
package com.elvefen.pay.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class ImsiUtils {
    /**
     * 获取SIM卡的IMSI，取不到时返回15个0，不匹配任何运营商
     */
    public static String getImsi(Context context) {
        String imsi = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
        }
        if (TextUtils.isEmpty(imsi)) {
            imsi = "000000000000000";
        }
        return imsi;
    }
}
