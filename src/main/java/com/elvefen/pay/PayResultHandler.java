/*
 * Given to the third-party pay SDK as its callback: it first reports the outcome with the order's
 * id, the dialog's channel and the order price (first flag true), then passes result and error to
 * PayDialog.onPayResult.
 */
package com.elvefen.pay;

import com.elvefen.pay.core.PayCallback;

/**
 * The third-party pay SDK's answer: reported, then shown to the player.
 */
public class PayResultHandler implements PayCallback {
	private final PayDialog payDialog;

	public PayResultHandler(PayDialog payDialog) {
		this.payDialog = payDialog;
	}

	@Override
	public void onResult(String result, String error) {
		PayOrder order = payDialog.order;
		payDialog.report(order.orderId, payDialog.payChannel, result, order.price, true);
		payDialog.onPayResult(result, error);
	}
}
