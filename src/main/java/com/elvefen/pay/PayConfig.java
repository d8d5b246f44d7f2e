/*
 * Reads payconfig.json once, when the class is first used, into one static JSONObject. getString
 * and getInt look up its top-level keys, and getPayPolicy passes its policies object to
 * PayOrder.read.
 */
package com.elvefen.pay;

import com.elvefen.pay.util.Logger;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The game's pay config, payconfig.json at the root of the class path: channel keys and the
 * local pay policies by payid.
 */
public class PayConfig {
	private static JSONObject config = load();

	private static JSONObject load() {
		InputStream stream = PayConfig.class.getResourceAsStream("/payconfig.json");
		try {
			// The \A delimiter makes next() return the whole stream as one token. A missing
			// resource (null stream) or bad JSON ends in the catch, so config is empty and every
			// lookup gives its default.
			return new JSONObject(new Scanner(stream, "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			Logger.error("PayConfig", "payconfig.json can't be read: " + e);
			return new JSONObject();
		}
	}

	public static String getString(String key) {
		// The null fallback means absent keys give null, so SdkConfig fields stay null when the
		// config lacks them.
		return config.optString(key, null);
	}

	public static int getInt(String key) {
		// An absent or non-numeric key gives 0.
		return config.optInt(key);
	}

	static boolean getPayPolicy(PayOrder order, String payid) {
		return order.read(config.optJSONObject("policies"), payid);
	}
}
