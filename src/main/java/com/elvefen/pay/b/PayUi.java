/*
 * Formats the prompt text and shows it through DialogUtil.showPrompt. The price is in hundredths,
 * so 600 is shown as 6.00元.
 */
package com.elvefen.pay.b;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The pay prompt for channels other than COE_MDO: what is bought and its price.
 */
public class PayUi {
	public static void show(Context context, String title, String subject, String name, int price,
			String extra, DialogInterface.OnClickListener listener) {
		String message = String.format("%s\n购买商品: %s\n价格: %.2f元\n%s", subject, name, price / 100.0, extra);
		DialogUtil.showPrompt(context, title, message, "确认", listener);
	}
}
