/*
 * Shared static holder for the server's policies, written by ConfigChecker and read by
 * getPayPolicy; while it is null, getPayPolicy returns false for every payid.
 */
package com.elvefen.pay.a;

import com.elvefen.pay.PayOrder;

import org.json.JSONObject;

/**
 * The policies last loaded from the pay server, by payid.
 */
public class PayIdInfo {
	public static JSONObject policies;

	public static boolean getPayPolicy(PayOrder order, String payid) {
		return order.read(policies, payid);
	}
}
