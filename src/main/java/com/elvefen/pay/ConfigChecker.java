/*
 * Posts channel, appid and appkey to the server's /policy path and stores the answer's policies
 * object in PayIdInfo.policies, the shared map that PayIdInfo.getPayPolicy reads from.
 */
package com.elvefen.pay;

import android.content.Context;

import com.elvefen.pay.a.PayIdInfo;
import com.elvefen.pay.util.HttpUtils;
import com.elvefen.pay.util.Logger;

import org.json.JSONObject;

/**
 * Loads the app's pay policies from the pay server into PayIdInfo.
 */
public class ConfigChecker {
	public boolean check(Context context, String serverUrl, String channel, String appId, String appKey) {
		String answer = HttpUtils.post(serverUrl + "/policy", "channel", channel, "appid", appId,
				"appkey", appKey);
		try {
			// A null answer (HttpUtils failed) or a body without a policies object ends in the
			// catch, so PayIdInfo.policies keeps its old value and check returns false.
			PayIdInfo.policies = new JSONObject(answer).getJSONObject("policies");
			return true;
		} catch (Exception e) {
			Logger.error("ConfigChecker", "no policies: " + e);
			return false;
		}
	}
}
