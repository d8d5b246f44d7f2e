/*
 * Static fields read from PayConfig when the class loads; absent keys leave them null. They are
 * public and writable, and the tests point serverUrl at a local server.
 */
package com.elvefen.pay.c;

import com.elvefen.pay.PayConfig;

/**
 * The pay server and this app's identity there, from the game's pay config.
 */
public class SdkConfig {
	public static String serverUrl = PayConfig.getString("server_url");
	public static String channel = PayConfig.getString("channel");
	public static String appId = PayConfig.getString("appid");
	public static String appKey = PayConfig.getString("appkey");
}
