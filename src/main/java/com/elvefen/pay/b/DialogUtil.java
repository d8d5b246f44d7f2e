/*
 * Builds and shows non-cancelable AlertDialogs, so the back key or an outside tap cannot close
 * them and the only way out is a button, whose click goes to the given listener.
 */
package com.elvefen.pay.b;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
	// 确认提示: 确认与取消按钮都交给listener
	public static void showPrompt(Context context, String title, String message, String confirm,
			DialogInterface.OnClickListener listener) {
		// One listener serves both buttons and tells them apart by the which argument, as
		// PayPromptListener does with BUTTON_POSITIVE.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(confirm, listener).setNegativeButton("取消", listener)
				.setCancelable(false).show();
	}

	// 单按钮消息
	public static void showMessage(Context context, String title, String message, String button,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, listener).setCancelable(false).show();
	}
}
