/*
 * Static Android helpers for a payment module: resource-id lookup by name, a channel code read
 * once from mmiap.xml and cached, device and Android IDs with fixed fallbacks, carrier checks on
 * the IMSI prefix, and app name and version data from PackageManager. The single-argument
 * overloads and the IMSI-based methods read the shared Constants.context, so they depend on it
 * being set first, as ThirdPay.init does.
 */
package com.elvefen.pay.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvefen.pay.core.Constants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class DeviceInfo {

    /**
     * Holds the channel after the first getChannel call; null means not yet read, and "" means the
     * file was absent.
     */
    private static String channelCache = null;

    /**
     * 通过指定的Context来根据资源名称获取资源ID
     * 
     * @param context
     * @param id_name
     *            资源名称
     * @return
     */
    public static int getLayoutId(Context context, String id_name) {
        // getIdentifier returns 0 when no layout with that name exists in the app's package.
        return context.getResources().getIdentifier(id_name, "layout",
                context.getPackageName());
    }

    /**
     * 通过公共的Context来根据资源名称获取资源ID
     * 
     * @param id_name
     *            资源名称
     * @return
     */
    public static int getLayoutId(String id_name) {
        return getLayoutId(Constants.context, id_name);
    }

    /**
     * 从mmiap.xml中读取渠道号并缓存，文件不存在时返回空字符串
     * 
     * @return
     */
    public static String getChannel() {
        // Once set, including to "" for a missing file, the cached value is returned without
        // checking the file again.
        if (null != channelCache) {
            return channelCache;
        }

        Context context = Constants.context;
        // The file is looked up at the classpath root through the class loader of the context's
        // class, not in assets or res.
        InputStream stream = context.getClass().getResourceAsStream(
                "/mmiap.xml");

        if (null == stream) {
            Log.d("TestActivity", "file mmiap.xml is not exists");
            channelCache = "";
            return channelCache;
        } else {
            // This is preset before parsing so that a parse failure, which the empty catch
            // swallows, still leaves "0000000000" as the result.
            channelCache = "0000000000";
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(stream);
            Element root = doc.getDocumentElement();
            // "0000000000" is the default passed in for when no channel value is found in the root
            // element.
            channelCache = XmlUtils.getXmlValue(root, "channel",
                    "0000000000");
        } catch (Exception e) {
        } finally {
            try {
                // The stream is closed on both the success and failure paths; a close error is
                // ignored.
                stream.close();
            } catch (IOException e) {
            }
        }

        return channelCache;
    }

    /**
     * 获取设备ID，取不到时返回默认值
     * 
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        // A null or empty ID becomes fifteen zeros, so callers never receive null from this
        // method.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "000000000000000";
        }
        return deviceId;
    }

    /**
     * 通过指定的Context来根据字符资源名称获取对应的资源id
     * 
     * @param context
     * @param id_name
     *            字符资源名称
     * @return
     */
    public static int getStringId(Context context, String id_name) {
        return context.getResources().getIdentifier(id_name, "string",
                context.getPackageName());
    }

    /**
     * 通过公共的Context来根据字符资源名称获取对应的资源id
     * 
     * @param id_name
     *            字符资源名称
     * @return
     */
    public static int getStringId(String id_name) {
        return getStringId(Constants.context, id_name);
    }

    /**
     * 生成时间戳
     * 
     * @return 返回时间戳，由yyyyMMddHHmmss格式的当前时间和IMSI第5位之后的部分组成。
     */
    public static String buildTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        Date currentTime = new Date();
        // yyyyMMddHHmmss gives 14 digits; with a 15-character IMSI, the 10 characters after its
        // first five are appended, making 24.
        String timestamp = simpleDateFormat.format(currentTime);

        String imsi = ImsiUtils.getImsi(Constants.context);
        // This requires getImsi to return at least five characters, or substring throws.
        imsi = imsi.substring(5);

        timestamp += imsi;
        return timestamp;
    }

    /**
     * 判断系统是否为中国联通
     * 
     * @return 如果是联通返回true, 否则返回false
     */
    public static boolean isChinaUnicom(Context context) {
        String imsi = ImsiUtils.getImsi(context);
        // Only the first five characters are compared, so the IMSI must be at least that long.
        imsi = imsi.substring(0, 5);

        if (imsi.equals("46001")) {
            return true;
        }
        return false;
    }

    /**
     * 通过指定的Context根据id的名称在资源中获取对应的id
     * 
     * @param context
     * @param id_name
     *            id的名称
     * @return
     */
    public static int getIdId(Context context, String id_name) {
        return context.getResources().getIdentifier(id_name, "id",
                context.getPackageName());
    }

    /**
     * 通过公共的Context根据id的名称在资源中获取对应的id
     * 
     * @param id_name
     *            id的名称
     * @return
     */
    public static int getIdId(String id_name) {
        return getIdId(Constants.context, id_name);
    }

    /**
     * 判断IMSI前缀是否为46000、46002或46007
     * 
     * @param context
     * @return
     */
    public static boolean isChinaMobile(Context context) {
        String imsi = ImsiUtils.getImsi(context);
        imsi = imsi.substring(0, 5);

        // Any of the three listed prefixes gives true; every other prefix gives false.
        if (imsi.equals("46000") || imsi.equals("46002")
                || imsi.equals("46007")) {
            return true;
        }
        return false;
    }

    /**
     * 通过公共的Context根据属性名称获取对应的attr资源id
     * 
     * @param id_name
     * @return
     */
    public static int getAttrId(String id_name) {
        return Constants.context.getResources().getIdentifier(id_name, "attr",
                Constants.context.getPackageName());
    }

    /**
     * 获取Android_ID
     * 
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null, empty or short ID (fewer than 10 characters) is replaced with a fixed 15-digit
        // string.
        if (TextUtils.isEmpty(androidId) || androidId.length() < 10) {
            androidId = "460001234567890";
        }
        return androidId;
    }

    /**
     * 获取应用程序的名字
     * 
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            // The label is read from the ApplicationInfo of the app's own package.
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        String appName = (String) pm.getApplicationLabel(ai);
        return appName;
    }

    /**
     * 返回空字符串
     * 
     * @param context
     * @return
     */
    public static String getEmptyString(Context context) {
        return "";
    }

    
    /**
     * 获取应用版本名称
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Stays "" when the package lookup throws or returns null.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (Exception e) {

        }
        return versionName;
    }

    /**
     * 获取版本号
     * @param context
     * @return
     */
    public static String getVersionCode(Context context) {
        // Defaults to "0"; otherwise the integer versionCode is written in decimal, e.g. 12 gives
        // "12". ThirdPay sends this as the app version when signing.
        String versionCode = "0";
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                versionCode = String.format("%d", pi.versionCode);
            }
        } catch (Exception e) {

        }
        return versionCode;
    }

}
