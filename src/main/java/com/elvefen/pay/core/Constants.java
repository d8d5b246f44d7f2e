/*
 * Process-wide static settings shared across the SDK.
 */
package com.elvefen.pay.core;

import android.content.Context;

public class Constants {
	// Logger writes only while this is true.
	public static boolean debug = false;
	/**
	 * ThirdPayTest expects the low byte of this count to be 1 after one init.
	 */
	public static int initCount = 0;
	// Set by ThirdPay.init; read by the DeviceInfo overloads that take no Context.
	public static Context context;
}
