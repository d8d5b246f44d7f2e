/*
 * Keeps a finished payment's result and error until the player presses the result dialog's button,
 * then passes both to PayDialog.notifyResult; which button was pressed is not checked.
 */
package com.elvefen.pay;

import android.content.DialogInterface;

/**
 * The result dialog's button: hands the result to the game.
 */
public class PayConfirmListener implements DialogInterface.OnClickListener {
	private final PayDialog payDialog;
	private final String result;
	private final String error;

	public PayConfirmListener(PayDialog payDialog, String result, String error) {
		this.payDialog = payDialog;
		this.result = result;
		this.error = error;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		payDialog.notifyResult(result, error);
	}
}
