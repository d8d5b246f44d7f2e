/*
 * Checks DeviceInfo's carrier test, order timestamps, channel lookup, resource ids, device ids and
 * app info against Robolectric's TelephonyManager and Settings, plus Logger's debug switch. setUp
 * calls ThirdPay.init so that the DeviceInfo calls without a Context have Constants.context to
 * use.
 */
package com.elvefen.pay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elvefen.pay.R;
import com.elvefen.pay.core.Constants;
import com.elvefen.pay.thirdpay.ThirdPay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private Application app;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ThirdPay.init(app);
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void carrierFromImsiPrefix() {
        // The carrier is judged by IMSI prefix: 46001 counts as Unicom, and 46000, 46002 and 46007
        // as Mobile, never both at once.
        telephony.setSubscriberId("460011234567890");
        assertTrue(DeviceInfo.isChinaUnicom(app));
        assertFalse(DeviceInfo.isChinaMobile(app));
        for (String prefix : new String[] {"46000", "46002", "46007"}) {
            telephony.setSubscriberId(prefix + "1234567890");
            assertTrue(DeviceInfo.isChinaMobile(app));
            assertFalse(DeviceInfo.isChinaUnicom(app));
        }
        telephony.setSubscriberId("460039876543210");
        // buildTimestamp, which gives PayOrder its ids, is expected to be 24 characters long and
        // to end with the IMSI's last ten digits.
        assertEquals(24, DeviceInfo.buildTimestamp().length());
        assertTrue(DeviceInfo.buildTimestamp().endsWith("9876543210"));
        // The prefix 46003 matches neither carrier.
        assertFalse(DeviceInfo.isChinaMobile(app) || DeviceInfo.isChinaUnicom(app));
    }

    @Test
    public void imsiThatCannotBeReadMatchesNoCarrier() {
        telephony.setSubscriberId(null);
        assertFalse(DeviceInfo.isChinaMobile(app) || DeviceInfo.isChinaUnicom(app));
        telephony.setSubscriberId("460001234567890");
        // Revoking the phone-state permission must not throw: the carrier check gives false and
        // buildTimestamp still returns 24 characters.
        telephony.setReadPhoneStatePermission(false);
        assertFalse(DeviceInfo.isChinaMobile(app));
        assertEquals(24, DeviceInfo.buildTimestamp().length());
    }

    @Test
    public void channelFromMmiapXmlOnTheClassPath() throws Exception {
        // channelCache is a private static field, reached by reflection so it can be cleared
        // before, during and after the test.
        Field cache = DeviceInfo.class.getDeclaredField("channelCache");
        cache.setAccessible(true);
        cache.set(null, null);
        assertEquals("", DeviceInfo.getChannel());
        // mmiap.xml is written into the directory that holds robolectric.properties, so it lands
        // at the class-path root.
        File file = new File(new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile(), "mmiap.xml");
        Files.writeString(file.toPath(), "<data><channel>abc</channel></data>");
        try {
            // The empty value from the first lookup is cached, so the new file is read only after
            // the cache is cleared.
            assertEquals("", DeviceInfo.getChannel());
            cache.set(null, null);
            assertEquals("abc", DeviceInfo.getChannel());
        } finally {
            file.delete();
            // Removes the file and clears the cache even when an assertion fails, so other tests
            // do not see the abc channel.
            cache.set(null, null);
        }
    }

    @Test
    public void resourceIdsByName() {
        assertEquals(R.string.ggspay_pay_title, DeviceInfo.getStringId("ggspay_pay_title"));
        // An unknown name gives 0 for every resource kind.
        assertEquals(0, DeviceInfo.getLayoutId("missing"));
        assertEquals(0, DeviceInfo.getIdId("missing"));
        assertEquals(0, DeviceInfo.getAttrId("missing"));
    }

    @Test
    public void idsAndAppInfo() {
        telephony.setDeviceId(null);
        // A null device id gives the fixed fallback; a real one is returned unchanged.
        assertEquals("000000000000000", DeviceInfo.getDeviceId(app));
        telephony.setDeviceId("861234567890123");
        assertEquals("861234567890123", DeviceInfo.getDeviceId(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "12345");
        // The android id 12345 is not returned; the test expects another value in its place, while
        // the 16-character id comes back unchanged.
        assertEquals("460001234567890", DeviceInfo.getAndroidId(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abcdef0123456789");
        assertEquals("abcdef0123456789", DeviceInfo.getAndroidId(app));
        assertEquals("1.0", DeviceInfo.getVersionName(app));
        assertEquals("1", DeviceInfo.getVersionCode(app));
        assertEquals(app.getPackageName(), DeviceInfo.getAppName(app));
    }

    @Test
    public void loggerWritesOnlyWhileDebugIsOn() {
        Logger.debug("LoggerTest", "off");
        assertTrue(ShadowLog.getLogsForTag("LoggerTest").isEmpty());
        // Constants.debug is static, so it is reset in finally to keep Logger quiet in other
        // tests.
        Constants.debug = true;
        try {
            Logger.error("LoggerTest", "on");
        } finally {
            Constants.debug = false;
        }
        assertEquals("on", ShadowLog.getLogsForTag("LoggerTest").get(0).msg);
    }
}
