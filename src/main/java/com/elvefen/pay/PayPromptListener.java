/*
 * The positive button starts a PolicyTask, which computes the fee off the main thread. Any other
 * button passes cancel straight to PayDialog.onPayResult, so no fee is computed.
 */
package com.elvefen.pay;

import android.content.DialogInterface;

/**
 * The pay prompt's buttons: confirm runs the payment, any other button cancels it.
 */
public class PayPromptListener implements DialogInterface.OnClickListener {
	private final PayDialog payDialog;

	public PayPromptListener(PayDialog payDialog) {
		this.payDialog = payDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			new PolicyTask(payDialog, PayDialog.context).execute();
		} else {
			payDialog.onPayResult("cancel", "用户取消");
		}
	}
}
