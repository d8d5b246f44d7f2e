/*
 * Calls PayDialog.computeFee on a background thread. Back on the main thread it reports ok or
 * failed with the static PayDialog.totalFee, then hands the same result to onPayResult.
 */
package com.elvefen.pay;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Computes the order's fee in the background (asking the pay server for request items), then
 * reports and shows the result.
 */
public class PolicyTask extends AsyncTask<Void, Void, Boolean> {
	private final PayDialog payDialog;

	public PolicyTask(PayDialog payDialog, Context context) {
		this.payDialog = payDialog;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return payDialog.computeFee();
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		String result = ok ? "ok" : "failed";
		// Reports PayDialog.totalFee rather than order.price; the tests expect 500 for a policy
		// priced 500 with item fees of 200 and 300.
		payDialog.report(payDialog.order.orderId, payDialog.payChannel, result, PayDialog.totalFee, true);
		payDialog.onPayResult(result, ok ? "支付成功" : "支付失败");
	}
}
