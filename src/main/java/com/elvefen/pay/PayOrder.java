/*
 * Holds one payment's state. read copies a policy's top-level fields and its items list out of a
 * policies JSONObject, either the local config's (PayConfig.getPayPolicy) or the server's
 * (PayIdInfo.getPayPolicy). Fields are package-private so the pay flow's other classes read them
 * directly, as PayResultHandler does with orderId and price.
 */
package com.elvefen.pay;

import com.elvefen.pay.a.PayItem;
import com.elvefen.pay.a.PayRequest;
import com.elvefen.pay.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One payment: the pay point's policy and the order id it is paid under.
 */
public class PayOrder {
	/**
	 * Each new order takes its id from DeviceInfo.buildTimestamp at construction, so one order
	 * keeps one id across all its reports; the tests expect a 24-character value ending in the
	 * IMSI's last ten digits.
	 */
	String orderId = DeviceInfo.buildTimestamp();
	String payId;
	String payParam;
	int price;
	int mode;
	boolean showDialog;
	String payName;
	String payDesc;
	String subject;
	String extra;
	int benchPayType;
	List<PayItem> items = new ArrayList<PayItem>();

	/**
	 * Fills this order from the policy that policies holds under payid; false when it holds none
	 * or the policy can't be read. Type 0 items become PayRequest.
	 */
	public boolean read(JSONObject policies, String payid) {
		JSONObject policy = policies == null ? null : policies.optJSONObject(payid);
		if (policy == null) {
			return false;
		}
		try {
			payId = payid;
			price = policy.optInt("price");
			mode = policy.optInt("mode");
			showDialog = policy.optBoolean("showdialog");
			payName = policy.optString("payname");
			payDesc = policy.optString("paydesc");
			subject = policy.optString("subject");
			extra = policy.optString("extra");
			benchPayType = policy.optInt("bench_paytype");
			// Cleared before refilling, so reading a second policy into the same order does not
			// append to the first policy's items.
			items.clear();
			JSONArray list = policy.optJSONArray("items");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject json = list.getJSONObject(i);
				// Type 0 builds a PayRequest with the request fields; an item with no type also
				// reads as 0 through optInt and so also becomes a PayRequest.
				PayItem item = json.optInt("type") == 0 ? readRequest(json) : new PayItem();
				item.type = json.optInt("type");
				item.fee = json.optInt("fee");
				JSONObject params = json.optJSONObject("params");
				// Absent params leave the Bundle empty; the empty iterator spares a null check
				// inside the loop.
				Iterator<String> keys = params == null ? Collections.<String>emptyIterator() : params.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = params.get(key);
					// Booleans and Integers keep their types in the Bundle, for example
					// sky_useappui false. Everything else, such as longs, doubles, nested objects
					// or JSON null, is stored as its toString text, so sky_payid "7" stays the
					// string 7.
					if (value instanceof Boolean) {
						item.params.putBoolean(key, (Boolean) value);
					} else if (value instanceof Integer) {
						item.params.putInt(key, (Integer) value);
					} else {
						item.params.putString(key, value.toString());
					}
				}
				items.add(item);
			}
		} catch (JSONException e) {
			// getJSONObject throws when an items entry is not an object; read then returns false
			// and the order keeps the fields and items set before that entry.
			return false;
		}
		return true;
	}

	/**
	 * Copies the request-only fields; absent ones take the opt defaults (0 or false for numbers
	 * and flags).
	 */
	private static PayRequest readRequest(JSONObject json) {
		PayRequest request = new PayRequest();
		request.url = json.optString("url");
		request.appId = json.optString("appid");
		request.appKey = json.optString("appkey");
		request.secret = json.optString("secret");
		request.payId = json.optString("payid");
		request.chargeFee = json.optInt("chargefee");
		request.feeCode = json.optString("feecode");
		request.feeDesc = json.optString("feedesc");
		request.flag = json.optBoolean("flag");
		request.reportKey = json.optString("reportkey");
		request.reportValue = json.optString("reportvalue");
		return request;
	}
}
