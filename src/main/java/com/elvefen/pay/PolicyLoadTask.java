/*
 * Runs PayDialog.getAllPayPolicy for the static PayDialog.payId on a background thread, filling
 * the dialog's order. Back on the main thread, true calls startPay again and false hands failed to
 * onPayResult.
 */
package com.elvefen.pay;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Loads the pay server's policies in the background, then starts the payment again with them.
 */
public class PolicyLoadTask extends AsyncTask<Void, Void, Boolean> {
	private final PayDialog payDialog;

	// context and the two ints are taken as PayDialog passes them; nothing here reads them.
	public PolicyLoadTask(PayDialog payDialog, Context context, int arg1, int arg2) {
		this.payDialog = payDialog;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return PayDialog.getAllPayPolicy(PayDialog.payId, payDialog.order);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok) {
			payDialog.startPay();
		} else {
			payDialog.onPayResult("failed", "支付失败");
		}
	}
}
