/*
 * Runs one in-app payment: it resolves a pay policy into a PayOrder, picks a billing route from
 * the order's mode and its first item's type, and hands a Bundle of settings to ThirdPay.beginPay.
 * The constructor writes the context, pay id, parameter string and Handler into static fields, so
 * startPay, report and the static helpers all read the values from the most recently constructed
 * instance. startPay tries the local policy sources first and otherwise starts PolicyLoadTask.
 * When the order's mode is above zero, or the type matches no route, it shows a prompt or runs
 * PolicyTask instead. A cancel result goes straight to notifyResult, which posts message 1000 to
 * the Handler; other results first show a dialog whose PayConfirmListener gets the result and
 * error.
 */
package com.elvefen.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elvefen.pay.a.PayIdInfo;
import com.elvefen.pay.a.PayItem;
import com.elvefen.pay.a.PayReporter;
import com.elvefen.pay.a.PayRequest;
import com.elvefen.pay.b.DialogUtil;
import com.elvefen.pay.b.PayUi;
import com.elvefen.pay.core.PayCallback;
import com.elvefen.pay.c.SdkConfig;
import com.elvefen.pay.d.PolicyChecker;
import com.elvefen.pay.util.DeviceInfo;
import com.elvefen.pay.util.Logger;
import com.elvefen.pay.thirdpay.ThirdPay;

/**
 * Suppresses the lint warning for String.format calls without an explicit Locale, which the
 * prompt, result and notify texts use.
 */
@SuppressLint("DefaultLocale")
public class PayDialog {
	
	/**
	 * Static, so it is shared by every PayDialog and by the static helpers; each constructor call
	 * replaces it for all instances.
	 */
	static Context context;
	/**
	 * Static like the context; notifyResult sends nothing while it is null.
	 */
	private static Handler resultHandler;  // 存放 activity 的handler 消息处理
	/**
	 * Read by startPay and by report for every reported result, so a newer PayDialog changes what
	 * an older one reports.
	 */
	static String payId;
	static String payParam;
	/**
	 * Written only by computeFee: the sum of item fees when mode is zero or below, otherwise the
	 * order price.
	 */
	static int totalFee;
	/**
	 * Route code that each payBy method sets before calling beginPay, so a failure report names
	 * the route that was tried.
	 */
	int payChannel;
	/**
	 * Created once per instance with this; the same object goes to every beginPay call and to
	 * onActivityResult.
	 */
	PayCallback payCallback = new PayResultHandler(this);
	/**
	 * Null until startPay runs; the pay, fee and result methods all dereference it, so they must
	 * only run after startPay.
	 */
	PayOrder order;
	
	public PayDialog(Context context, String payid, String param, Handler hand) {
		PayDialog.context = context;
		PayDialog.payId = payid;
		PayDialog.payParam = param;
		PayDialog.resultHandler = hand;  // 存放 activity 的handler 消息处理
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards only when an order with at least one item exists; otherwise the activity result
		// is dropped.
		if (order != null && order.items.size() != 0) {
			ThirdPay.onActivityResult(requestCode, resultCode, data, payCallback);
		}
	}
	/**
	 * Returns false only when a local policy is found with mode 0 and no items; the remote-load
	 * path returns true at once and its outcome arrives later.
	 */
	public boolean startPay() {
		Logger.debug("PayDialog", "beginPay");
		int type = 0;
		// A fresh order is made on each call, replacing any earlier one that onActivityResult or
		// the result dialogs would read.
		order = new PayOrder();
		order.payParam = payParam;
		// 获取本地策略
		if (!getLocalPayPolicy(payId, order)) {
			// 获取远程策略
			new PolicyLoadTask(this, context, 0, 0).execute();
		} else {
			// Mode 0 with an empty item list fails at once and shows the failure dialog.
			if (order.mode == 0 && order.items.size() == 0) {
				onPayResult("failed", "支付失败");
				return false;
			}
			if (order.mode == 0 && order.items.size() > 0) {
				// Only the first item picks the route, e.g. items of type 3 then 2 lead to
				// payByCoe. With a negative mode, type stays 0 and payByType takes its fallback
				// branch.
				type = order.items.get(0).type;
			}

			payByType(type);
		}

		return true;
	}
	/**
	 * PayIdInfo is asked first and PayConfig second; the first that returns true fills the order,
	 * and false means neither did.
	 */
	private static boolean getLocalPayPolicy(String payid, PayOrder order) {
		boolean bret = true;
		Logger.debug("PayDialog", "getLocalPayPolicy");
		if (PayIdInfo.getPayPolicy(order, payid)) {
			Logger.debug("PayDialog", "PayIdInfo.getPayPolicy success");
		} else if (PayConfig.getPayPolicy(order, payid)) {
			Logger.debug("PayDialog", "LocalPayPolicy.getPayPolicy success");
		} else {
			bret = false;
		}
		return bret;
	}
	// 返回计费点价格, 没有策略时为0
	public static int getPrice(String payid) {
		// The result is order.price in whatever unit the policy stores; showPayDialog divides the
		// same field by 100 for its text.
		int ret = 0;
		Logger.debug("PayDialog", "getPrice,payid=" + payid);
		// A null or empty id returns 0 without any lookup; the order built below is a throwaway
		// used only to read the price.
		if (!TextUtils.isEmpty(payid)) {
			PayOrder order = new PayOrder();
			if (getLocalPayPolicy(payid, order)) {
				ret = order.price;
			}
		}
		return ret;
	}
	// 是否需要显示支付确认提示
	public static boolean shouldShowPayPrompt(String payid) {
		// Only the empty-id branch leaves through this variable; every other branch returns
		// directly.
		boolean bret = true;
		Logger.debug("PayDialog", "bShowPayPrompt,payid=" + payid);

		// No pay id, or no local policy, means the prompt is shown.
		if (TextUtils.isEmpty(payid)) {
			bret = true;
		} else {
			PayOrder order = new PayOrder();
			if (getLocalPayPolicy(payid, order)) {
				// A policy that asks for the dialog always gets the prompt.
				if (order.showDialog) {
					Logger.debug("PayDialog", "bShowPayPrompt,true 2");
					return true;
				}
				// A policy without items always gets the prompt.
				if (order.items == null || order.items.size() == 0) {
					Logger.debug("PayDialog", "bShowPayPrompt,true 3");
					return true;
				}
				PayItem item = order.items.get(0);
				// First-item types 0, 7 and 18 always get the prompt.
				if (item.type == 0 || item.type == 7 || item.type == 18) {
					Logger.debug("PayDialog", "bShowPayPrompt,true 4");
					return true;
				}
				// These four pay ids skip the prompt only when the first item is type 1 or 20 with
				// sky_useappui set. For example, "100306" with type 1 and the flag returns false,
				// while "100306" with type 3 returns true.
				if ("100306".equals(payid)
						|| "100321".equals(payid)
						|| "100326".equals(payid)
						|| "100333".equals(payid)
						) {
					if ((item.type == 1 || item.type == 20) && item.params.getBoolean("sky_useappui")) {
						Logger.debug("PayDialog", "bShowPayPrompt,false");
						return false;
					} else {
						return true;
					}
				}
				// Any other pay id whose first item is not type 0, 7 or 18 skips the prompt.
				Logger.debug("PayDialog", "bShowPayPrompt,false");
				return false;
			} else {
				Logger.debug("PayDialog", "bShowPayPrompt,true 5");
				return true;
			}
		}

		return bret;
	}
	/**
	 * Needs both ConfigChecker.check on the SdkConfig values and PayIdInfo to succeed; the &&
	 * skips PayIdInfo when the check fails, and unlike getLocalPayPolicy there is no PayConfig
	 * fallback. It uses the static context, so a PayDialog must have been constructed first.
	 */
	static boolean getAllPayPolicy(String payid, PayOrder order) {
		boolean bret = true;
		ConfigChecker configChecker = new ConfigChecker();
		if(configChecker.check(context, SdkConfig.serverUrl, SdkConfig.channel, SdkConfig.appId, SdkConfig.appKey)&& PayIdInfo.getPayPolicy(order, payid)) {
			Logger.debug("PayDialog", "getAllPayPolicy PayIdInfo.getPayPolicy success");
		} else {
			bret = false;
		}
		return bret;
	}
	private void showPayDialog() {
		// The listener gets this instance, so its confirm action acts on the current order.
		PayPromptListener listener = new PayPromptListener(this);
		// equalsIgnoreCase is called on SdkConfig.channel, so the channel must be non-null here.
		if (SdkConfig.channel.equalsIgnoreCase("COE_MDO")) {
			//付款提示
			String str = String.format(
					"尊敬的客户，您即将通过话费对你的游戏账户"
					+ "进行充值。\n"
					+ "购买商品: %s\n"
					+ "服务提供商:示例服务方\n"
					+ "客服电话: 400-0000-000\n"
					+ "资费说明：信息费%d元,需发送1条短信，%d元/条(不含通信费)\n"
					+ "点击<确认>按钮进行购买。",
					order.payName, order.price/100, order.price/100);
			DialogUtil.showPrompt(context, "消费提示", str, "确认", listener);
		} else {
			// The title is a string resource looked up by name through DeviceInfo; mode 1 gets a
			// test-mode suffix.
			String title = context.getResources().getString(DeviceInfo.getStringId("ggspay_pay_title"));
			if (order.mode == 1) {
				title += "(Test Mode)";
			}
			PayUi.show(context, title, order.subject, order.payName, order.price, order.extra, listener);
		}
	}
	/**
	 * With mode zero or below, it adds up item fees and stops with false at the first item whose
	 * type is not 0 or that fails processPolicy, leaving totalFee at the partial sum. For example,
	 * two type-0 items with fees 100 and 200 that both pass give 300 and true. An empty list gives
	 * 0 and true, and any positive mode copies order.price. Items already checked may have sent
	 * OrderReporter reports before a later item fails.
	 */
	final boolean computeFee() {
		totalFee = 0;
		if (order.mode <= 0) {
			for(PayItem item : order.items) {
				if (item.type != 0) {
					return false;
				}
				// Only type-0 items reach this cast to PayRequest.
				if (!processPolicy((PayRequest)item)) {
					return false;
				}
				totalFee += item.fee;
			}
			return true;
		} else {
			totalFee = order.price;
			return true;
		}
	}

	/**
	 * A positive mode ignores the type entirely. With mode zero or below, types 1 to 7 and 9 to 20
	 * each map to one route. Any other value, such as 0 or 8, falls back to the same
	 * prompt-or-PolicyTask choice as a positive mode.
	 */
	private void payByType(int type) {
		if (order.mode > 0) {
			if (order.showDialog) {
				showPayDialog();
			} else {
				new PolicyTask(this, context).execute();
			}
		} else {
			if (type == 1) {
				payBySky();
			} else if (type == 20) {
				paySkyWithCm();
			} else if (type == 3) {
				payByCoe();
			} else if (type == 4) {
				payByYeh();
			} else if (type == 2) {
				payByCm();
			} else if (type == 6) {
				payByCmg();
			} else if (type == 5) {
				payByMi();
			} else if (type == 7) {
				payByUuc();
			} else if (type == 9) {
				payByCoeCm();
			} else if (type == 17) {
				payByCoeCmUni();
			} else if(type == 10) {
				payByEgame();
			} else if (type == 11) {
				payByUni();
			} else if (type == 12) {
				payByCte();
			} else if (type == 13) {
				payByCmUni();
			} else if (type == 19) {
				payByCmUniEgame();
			} else if (type == 14) {
				payByMili();
			} else if (type == 15) {
				payByCoeCmg();
			} else if (type == 16) {
				payByOrderInfo();
			} else if (type == 18) {
				payByNgs();
			} else {
				if (order.showDialog) {
					showPayDialog();
				} else {
					new PolicyTask(this, context).execute();
				}
			}
		}
	}
	// 检查计费策略
	public boolean processPolicy(PayRequest item) {
		boolean bRet = false;
		PolicyChecker checker =  new PolicyChecker(context, item.url, item.appId, item.appKey, item.secret);
		if (checker.check()) {
			if (item.chargeFee > 0) {
				OrderReporter.report(context, order.orderId, item.payId, 1, item.chargeFee, item.feeCode, item.feeDesc);
			}
			if (item.flag && !TextUtils.isEmpty(item.reportKey) && !TextUtils.isEmpty(item.reportValue)) {
				OrderReporter.report(context, order.orderId, item.payId, 0, 0, item.reportKey, item.reportValue);
			}
			bRet = true;
		}
		return bRet;
	}
	final void report(String orderid, int paytype, String result, int fee, boolean bFirst) {
		// The pay id and parameter come from the static fields, the channel code is turned into a
		// name by PayItem.typeName, and the sixth argument is always 0.
		PayReporter.report(orderid, payId, PayItem.typeName(paytype), result, fee, 0, payParam, bFirst);
	}
	/**
	 * Merchant and app settings come from PayConfig, and per-item values come from the first
	 * item's params. A false beginPay reports "failed" with the order price and bFirst true, then
	 * shows the failure dialog; on true, the result is left to payCallback.
	 */
	private void payBySky() {
		PayItem item = order.items.get(0);
		Bundle data = new Bundle();
		data.putString("orderid", order.orderId);
		data.putInt("price", order.price);
		data.putString("sky_merchantid",    PayConfig.getString("sky_merchantid"));
		data.putString("sky_merchantpwd",   PayConfig.getString("sky_merchantpwd"));
		data.putString("sky_appid",         PayConfig.getString("sky_appid"));
		data.putString("sky_appname",       PayConfig.getString("sky_appname"));
		data.putString("sky_paymethod",     PayConfig.getString("sky_paymethod"));
		data.putString("sky_channelid",     PayConfig.getString("sky_channelid"));
		data.putString("paydesc",           item.params.getString("paydesc"));
		data.putString("sky_payid",         item.params.getString("sky_payid"));
		data.putBoolean("sky_useappui",     item.params.getBoolean("sky_useappui"));
		final ThirdPay thirdPay = new ThirdPay(context, data);

		payChannel = 1;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	private void paySkyWithCm() {
		// The reported channel is 2 when the DeviceInfo test on the context passes, otherwise 1.
		// The Bundle carries both route settings regardless.
		if (DeviceInfo.isChinaMobile(context))
			payChannel = 2;
		else
			payChannel = 1;
		PayItem item = order.items.get(0);
		Bundle data = new Bundle();
		data.putString("orderid",           order.orderId);
		data.putInt("price", order.price);
		data.putString("sky_merchantid",    PayConfig.getString("sky_merchantid"));
		data.putString("sky_merchantpwd",   PayConfig.getString("sky_merchantpwd"));
		data.putString("sky_appid",         PayConfig.getString("sky_appid"));
		data.putString("sky_appname",       PayConfig.getString("sky_appname"));
		data.putString("sky_paymethod",     PayConfig.getString("sky_paymethod"));
		String channelId = PayConfig.getString("sky_channelid");
		// The configured id is replaced only when it equals "daiji_0000", ignoring case, and
		// DeviceInfo has a channel; a channel "abc" would give "daiji_abc".
		if (!"daiji_0000".equalsIgnoreCase(channelId) || TextUtils.isEmpty(DeviceInfo.getChannel())) {
			data.putString("sky_channelid",     channelId);
		} else {
			data.putString("sky_channelid", "daiji_" + DeviceInfo.getChannel());
		}
		data.putString("paydesc",           item.params.getString("paydesc"));
		data.putString("sky_payid",         item.params.getString("sky_payid"));
		data.putBoolean("sky_useappui",     item.params.getBoolean("sky_useappui"));
		data.putString("cm_appid",  PayConfig.getString("cm_appid"));
		data.putString("cm_appkey", PayConfig.getString("cm_appkey"));
		data.putString("cm_paycode",        item.params.getString("cm_paycode"));
		// Unlike payBySky, this route also passes the order's bench pay type.
		data.putInt("bench_paytype", order.benchPayType);
		ThirdPay thirdPay = new ThirdPay(context, data);
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * Only app and pay-code values are sent; price and order id are not in the Bundle, though the
	 * failure report still uses them.
	 */
	private void payByCm() {
		final PayItem item = order.items.get(0);

		final Bundle data = new Bundle();
		data.putString("cm_appid",  PayConfig.getString("cm_appid"));
		data.putString("cm_appkey", PayConfig.getString("cm_appkey"));
		data.putString("cm_paycode",        item.params.getString("cm_paycode"));
		final ThirdPay thirdPay = new ThirdPay(context, data);

		payChannel = 2;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * Sends the price together with the item's payid and repeat flag.
	 */
	private void payByCmg() {
		final PayItem item = order.items.get(0);
		final Bundle data = new Bundle();
		data.putInt("price", order.price);
		data.putString("cmg_payid",     item.params.getString("cmg_payid"));
		data.putBoolean("cmg_repeat", item.params.getBoolean("cmg_repeat"));
		final ThirdPay thirdPay = new ThirdPay(context, data);

		payChannel = 6;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * The Bundle holds nothing but the item's pay code.
	 */
	private void payByUni() {
		final PayItem item = order.items.get(0);
		Bundle data = new Bundle();
		data.putString("uni_paycode",   item.params.getString("uni_paycode"));
		final ThirdPay thirdPay = new ThirdPay(context, data);

		payChannel = 11;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * Like payByUni, only one pay code from the item is sent.
	 */
	private void payByEgame() {
		final PayItem item = order.items.get(0);
		Bundle data = new Bundle();
		data.putString("egame_paycode",item.params.getString("egame_paycode"));
		final ThirdPay thirdPay = new ThirdPay(context, data);
		payChannel = 10;
		if(!thirdPay.beginPay(payCallback)){
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * Adds the order's name and a channel id from PayConfig to the price and item code.
	 */
	private void payByCte() {
		final PayItem item = order.items.get(0);
		final Bundle data = new Bundle();
		data.putInt("price", order.price);
		data.putString("payname", order.payName);
		data.putString("cte_channelid", PayConfig.getString("cte_channelid"));
		data.putString("cte_paycode",        item.params.getString("cte_paycode"));
		final ThirdPay thirdPay = new ThirdPay(context, data);
		payChannel = 12;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * The device check only picks the reported channel, 11 or 2; the Bundle always carries both
	 * pay codes.
	 */
	private void payByCmUni() {
		if (DeviceInfo.isChinaUnicom(context)) {
			payChannel = 11;
		} else {
			payChannel = 2;
		}
		PayItem item = order.items.get(0);
		Bundle data = new Bundle();
		data.putString("cm_appid",  PayConfig.getString("cm_appid"));
		data.putString("cm_appkey", PayConfig.getString("cm_appkey"));
		data.putString("cm_paycode", item.params.getString("cm_paycode"));
		data.putString("uni_paycode",   item.params.getString("uni_paycode"));
		final ThirdPay thirdPay = new ThirdPay(context, data);
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * The checks run in order, giving 11, then 2, and 10 when neither passes; all three pay codes
	 * are always sent.
	 */
	private void payByCmUniEgame(){
		if(DeviceInfo.isChinaUnicom(context)){
			payChannel = 11;
		}else if(DeviceInfo.isChinaMobile(context)){
			payChannel = 2;
		}else{
			payChannel = 10;
		}
		PayItem item = order.items.get(0);
		Bundle data = new Bundle();
		data.putString("cm_appid",  PayConfig.getString("cm_appid"));
		data.putString("cm_appkey", PayConfig.getString("cm_appkey"));
		data.putString("cm_paycode", item.params.getString("cm_paycode"));
		data.putString("uni_paycode",   item.params.getString("uni_paycode"));
		data.putString("egame_paycode",item.params.getString("egame_paycode"));
		final ThirdPay thirdPay = new ThirdPay(context, data);
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * Sends the price, the order's name and description, and the item's payid.
	 */
	private void payByCoe() {
		final PayItem item = order.items.get(0);
		final Bundle data = new Bundle();
		data.putInt("price", order.price);
		data.putString("coe_payid",     item.params.getString("coe_payid"));
		data.putString("payname", order.payName);
		data.putString("paydesc", order.payDesc);
		final ThirdPay thirdPay = new ThirdPay(context, data);
		payChannel = 3;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * The reported channel is fixed at 9 without any device check, even though two route settings
	 * are sent.
	 */
	private void payByCoeCm() {
		PayItem item = order.items.get(0);
		Bundle data = new Bundle();
		data.putInt("price", order.price);
		data.putString("coe_payid",     item.params.getString("coe_payid"));
		data.putString("payname", order.payName);
		data.putString("paydesc", order.payDesc);
		data.putString("cm_appid",  PayConfig.getString("cm_appid"));
		data.putString("cm_appkey", PayConfig.getString("cm_appkey"));
		data.putString("cm_paycode", item.params.getString("cm_paycode"));

		final ThirdPay thirdPay = new ThirdPay(context, data);

		payChannel = 9;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * Sends the coe, cm and uni settings plus the order id, reported as channel 17.
	 */
	private void payByCoeCmUni() {
		final PayItem item = order.items.get(0);

		final Bundle data = new Bundle();
		data.putInt("price", order.price);
		data.putString("orderid", order.orderId);
		data.putString("coe_payid",     item.params.getString("coe_payid"));
		data.putString("payname", order.payName);
		data.putString("paydesc", order.payDesc);
		data.putString("cm_appid",  PayConfig.getString("cm_appid"));
		data.putString("cm_appkey", PayConfig.getString("cm_appkey"));
		data.putString("cm_paycode", item.params.getString("cm_paycode"));
		data.putString("uni_paycode",   item.params.getString("uni_paycode"));

		final ThirdPay thirdPay = new ThirdPay(context, data);

		payChannel = 17;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * Combines the coe fields with the cmg payid and repeat flag, reported as channel 15.
	 */
	private void payByCoeCmg() {
		final PayItem item = order.items.get(0);

		final Bundle data = new Bundle();
		data.putInt("price", order.price);
		data.putString("coe_payid",     item.params.getString("coe_payid"));
		data.putString("payname", order.payName);
		data.putString("paydesc", order.payDesc);
		data.putString("cmg_payid",     item.params.getString("cmg_payid"));
		data.putBoolean("cmg_repeat", item.params.getBoolean("cmg_repeat"));

		final ThirdPay thirdPay = new ThirdPay(context, data);

		payChannel = 15;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * The app id is read with PayConfig.getInt, unlike the string ids of the other routes.
	 */
	private void payByMi() {
		final PayItem item = order.items.get(0);

		final Bundle data = new Bundle();
		data.putString("orderid", order.orderId);
		data.putInt("mi_appid",   PayConfig.getInt("mi_appid"));
		data.putString("mi_appkey",     PayConfig.getString("mi_appkey"));
		data.putString("mi_payid",      item.params.getString("mi_payid"));
		data.putBoolean("mi_once",  item.params.getBoolean("mi_once"));
		final ThirdPay thirdPay = new ThirdPay(context, data);

		payChannel = 5;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * Passes the order's showDialog flag and the item's fee type as an int.
	 */
	private void payByUuc() {
		final PayItem item = order.items.get(0);
		
		final Bundle data = new Bundle();
		data.putInt("price", order.price);
		data.putString("orderid",   order.orderId);
		data.putString("payid",     order.payId);
		data.putString("payname",   order.payName);
		data.putString("paydesc",   order.payDesc);
		data.putBoolean("showdialog", order.showDialog);
		data.putString("uuc_appname",   PayConfig.getString("uuc_appname"));
		data.putString("uuc_appkey",    PayConfig.getString("uuc_appkey"));
		data.putString("uuc_secretkey", PayConfig.getString("uuc_secretkey"));
		data.putString("uuc_channel",   PayConfig.getString("uuc_channel"));
		data.putInt("uuc_feetype",      item.params.getInt("uuc_feetype"));

		final ThirdPay thirdPay = new ThirdPay(context, data);

		payChannel = 7;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * Sends the price, order id and the item's payid.
	 */
	private void payByYeh() {

		final PayItem item = order.items.get(0);

		final Bundle data = new Bundle();
		data.putInt("price", order.price);
		data.putString("orderid", order.orderId);
		data.putString("yeh_payid",     item.params.getString("yeh_payid"));
		final ThirdPay thirdPay = new ThirdPay(context, data);

		payChannel = 4;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * payChannel is set before the item is read; the Bundle holds only its payid.
	 */
	private void payByMili() {
		payChannel = 14;
		final PayItem item = order.items.get(0);
		final Bundle data = new Bundle();
		data.putString("mili_payid", item.params.getString("mili_payid"));
		final ThirdPay thirdPay = new ThirdPay(context, data);
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	// 直接使用订单信息
	private void payByOrderInfo() {
		final Bundle data = new Bundle();
		data.putInt("price", order.price);
		data.putString("orderid", order.orderId);
		data.putString("payid",     order.payId);
		data.putString("payname",   order.payName);
		final ThirdPay thirdPay = new ThirdPay(context, data);
		payChannel = 16;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}
	/**
	 * Like payByUuc, it passes showDialog; its app id is read with getInt.
	 */
	private void payByNgs() {
		final PayItem item = order.items.get(0);
		
		final Bundle data = new Bundle();
		data.putInt("price", order.price);
		data.putString("orderid",   order.orderId);
		data.putString("payid",     order.payId);
		data.putString("payname",   order.payName);
		data.putString("paydesc",   order.payDesc);
		data.putBoolean("showdialog", order.showDialog);
		data.putInt("ngs_appid", PayConfig.getInt("ngs_appid"));
		data.putString("ngs_smid",  PayConfig.getString("ngs_smid"));

		final ThirdPay thirdPay = new ThirdPay(context, data);

		payChannel = 18;
		if (!thirdPay.beginPay(payCallback)) {
			report(order.orderId, payChannel, "failed", order.price, true);
			onPayResult("failed", "支付失败");
		}
	}

	// 显示支付结果, 取消时直接通知
	final void  onPayResult(String result, String error) {
		String dialogTitle = "支付成功";
		// Built before the branch, so order must be non-null even for a cancel.
		String dialogMsg = String.format("您已成功购买\"%s\"", order.payName);
		if("cancel".equalsIgnoreCase(result)){
			notifyResult(result, error);
		}else{
			if ("failed".equalsIgnoreCase(result)) {
				dialogTitle = "支付失败";
				dialogMsg = "支付失败";
			}
			DialogUtil.showMessage(context, dialogTitle, dialogMsg, "确定", new PayConfirmListener(this,result,error));
		}
	}

	/**
	 * Handler.handleMessage is called directly, so the message is handled on the calling thread
	 * instead of being queued.
	 */
	void notifyResult(String result, String error) {
		if (resultHandler != null) {
			Message msg = new Message();
			msg.what = 1000; // 消息号
			// For example, a failure gives "result=failed&error=支付失败"; the values are not escaped,
			// so an "&" in an error text would be ambiguous to the receiver.
			msg.obj = String.format("result=%s&error=%s", result, error);
			resultHandler.handleMessage(msg);
		}
	}
}
