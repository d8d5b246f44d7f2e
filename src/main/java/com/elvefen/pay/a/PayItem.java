/*
 * Base item that PayOrder.read fills for every policy entry; the table maps a type number to the
 * name used in reports.
 */
package com.elvefen.pay.a;

import android.os.Bundle;

/**
 * One item of a pay policy: the channel type, its fee and the channel's own parameters.
 */
public class PayItem {
	private static final String[] TYPE_NAMES = {
		"request", "sky", "cm", "coe", "yeh", "mi", "cmg", "uuc", "unknown", "coe_cm", "egame",
		"uni", "cte", "cm_uni", "mili", "coe_cmg", "orderinfo", "coe_cm_uni", "ngs", "cm_uni_egame",
		"sky_cm"
	};

	public int type;
	public int fee;
	public Bundle params = new Bundle();

	// 支付类型名称, 用于上报
	public static String typeName(int type) {
		// A negative type or one past the table's end (21 and up) gives unknown, the same name the
		// table holds for type 8.
		if (type < 0 || type >= TYPE_NAMES.length) {
			return "unknown";
		}
		return TYPE_NAMES[type];
	}
}
