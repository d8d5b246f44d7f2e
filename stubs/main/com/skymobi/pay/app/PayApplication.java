/*
 * Stand-in for the third-party pay SDK's application object (billing stand-in; the real SDK is
 * not served by any registry). It only records that the SDK was set up, which SkyPayServer checks.
 */
package com.skymobi.pay.app;

import android.content.Context;

public class PayApplication {
    static Context context;

    public void applicationOnCreat(Context context) {
        PayApplication.context = context;
    }

    public static boolean isCreated() {
        return context != null;
    }
}
