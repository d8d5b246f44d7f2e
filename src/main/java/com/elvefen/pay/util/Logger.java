/*
 * Forwards messages to Android Log at the error, debug or info level, and drops them when
 * Constants.debug is false.
 */
package com.elvefen.pay.util;

import android.util.Log;

import com.elvefen.pay.core.Constants;

public class Logger {
	public static void error(String tag, String log) {
		if (Constants.debug) {
			Log.e(tag, log);
		}
	}

	public static void debug(String tag, String log) {
		if (Constants.debug) {
			Log.d(tag, log);
		}
	}

	public static void info(String tag, String log) {
		if (Constants.debug) {
			Log.i(tag, log);
		}
	}
}
