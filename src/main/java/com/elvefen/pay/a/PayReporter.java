/*
 * Builds the /report URL on the calling thread, then posts the fields from a new thread. The
 * caller never waits and never learns whether the post succeeded.
 */
package com.elvefen.pay.a;

import com.elvefen.pay.c.SdkConfig;
import com.elvefen.pay.util.HttpUtils;

/**
 * Sends a payment's outcome to the pay server on a thread of its own.
 */
public class PayReporter {
	public static void report(final String orderId, final String payId, final String payType,
			final String result, final int fee, final int reserved, final String payParam,
			final boolean first) {
		// Read before the thread starts, so a later change to serverUrl does not affect a report
		// already begun.
		final String url = SdkConfig.serverUrl + "/report";
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpUtils.post(url, "orderid", orderId, "payid", payId,
						"paytype", payType, "result", result, "fee", fee, "reserved", reserved,
						"param", payParam, "first", first);
			}
		}).start();
	}
}
