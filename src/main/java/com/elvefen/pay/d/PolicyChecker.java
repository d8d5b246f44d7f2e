/*
 * Signs and posts one check to a request item's url and answers whether the reply's paid flag is
 * true. The constructor only stores the item's settings. Each check() call uses the current time
 * in milliseconds, so the sign differs on every call.
 */
package com.elvefen.pay.d;

import android.content.Context;

import com.elvefen.pay.util.HttpUtils;
import com.elvefen.pay.util.Logger;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Asks a request item's url whether its charge passes; the request is signed with the item's
 * secret: sign = md5(appid + appkey + time + secret), in hex.
 */
public class PolicyChecker {
	private final String url;
	private final String appId;
	private final String appKey;
	private final String secret;

	public PolicyChecker(Context context, String url, String appId, String appKey, String secret) {
		this.url = url;
		this.appId = appId;
		this.appKey = appKey;
		this.secret = secret;
	}

	public boolean check() {
		try {
			String time = String.valueOf(System.currentTimeMillis());
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((appId + appKey + time + secret).getBytes("UTF-8"));
			// %032x pads to 32 hex digits. BigInteger drops leading zero bits, so a digest whose
			// first byte is 0x0a would otherwise print only 31 digits.
			String sign = String.format("%032x", new BigInteger(1, digest));
			String answer = HttpUtils.post(url, "appid", appId, "appkey", appKey, "time", time, "sign", sign);
			// A null answer (network failure or a status other than 200), a body that is not JSON,
			// or a body without paid all give false.
			return answer != null && new JSONObject(answer).optBoolean("paid");
		} catch (Exception e) {
			Logger.error("PolicyChecker", "check failed: " + e);
			return false;
		}
	}
}
