/*
 * Posts one form request to SdkConfig.serverUrl plus /order and blocks until HttpUtils returns;
 * the answer is dropped.
 */
package com.elvefen.pay;

import android.content.Context;

import com.elvefen.pay.c.SdkConfig;
import com.elvefen.pay.util.HttpUtils;

/**
 * Sends a request item's charge (type 1) or custom report (type 0) to the pay server; called off
 * the main thread.
 */
public class OrderReporter {
	public static void report(Context context, String orderId, String payId, int type, int fee,
			String key, String value) {
		// A null key or value is sent as an empty field, because HttpUtils turns null values into
		// empty strings.
		HttpUtils.post(SdkConfig.serverUrl + "/order", "orderid", orderId, "payid", payId,
				"type", type, "fee", fee, "key", key, "value", value);
	}
}
