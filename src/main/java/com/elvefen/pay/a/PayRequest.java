/*
 * Adds to PayItem what PayOrder.readRequest copies from a type 0 item: the check url with appid,
 * appkey and secret for PolicyChecker, the charge fee and code, and the report key and value.
 */
package com.elvefen.pay.a;

/**
 * A type 0 item: its charge is confirmed by asking url, and reported when it passes.
 */
public class PayRequest extends PayItem {
	public String url;
	public String appId;
	public String appKey;
	public String secret;
	public String payId;
	public int chargeFee;
	public String feeCode;
	public String feeDesc;
	public boolean flag;
	public String reportKey;
	public String reportValue;
}
