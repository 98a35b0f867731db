/*
 * Tests how DeviceUtils chooses and caches the IMEI, and how GAMdmPolicy reads entries from the
 * policy device-info array. The policy IMEI wins over the telephony one, and both are cut at the
 * slash. Each test calls Device.reset first, so the cached IMEI and the policy array start empty.
 */
package com.ralvalor.identifiers.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private Application app;
    private TelephonyManager tm;

    @Before
    public void setUp() {
        Device.reset();
        app = RuntimeEnvironment.getApplication();
        tm = app.getSystemService(TelephonyManager.class);
    }

    @Test
    public void policyImeiComesFirstAndKeepsThePartBeforeTheSlash() {
        shadowOf(tm).setImei("355000");
        ga.mdm.PolicyManager.setDeviceInfo(new String[]{"111/222"});
        // "111/222" gives "111". Setting "333" afterwards still answers "111", which shows the
        // first non-empty result is cached.
        assertEquals("111", DeviceUtils.getDeviceIMEI(app));
        ga.mdm.PolicyManager.setDeviceInfo(new String[]{"333"});
        assertEquals("111", DeviceUtils.getDeviceIMEI(app));
    }

    @Test
    public void androidApiAnswersWithoutPolicyAndEmptyIsNotCached() {
        shadowOf(tm).setImei("");
        // An empty telephony IMEI is returned as empty but not cached, so "355000/01" set
        // afterwards is picked up and cut to "355000".
        assertEquals("", DeviceUtils.getDeviceIMEI(app));
        shadowOf(tm).setImei("355000/01");
        assertEquals("355000", DeviceUtils.getDeviceIMEI(app));
        // getIMEIByAndroidApi returns the raw value, part after the slash included; only
        // getDeviceIMEI trims it.
        assertEquals("355000/01", DeviceUtils.getIMEIByAndroidApi(app));
    }

    @Test
    public void policyGettersReadTheirIndexesAndFailEmpty() {
        // Index 0 holds the IMEI, 11 the ICCID and 13 the IMSI, so the array needs 14 slots to
        // reach the IMSI.
        String[] info = new String[14];
        info[0] = "imei";
        info[11] = "iccid";
        info[13] = "imsi";
        ga.mdm.PolicyManager.setDeviceInfo(info);
        assertEquals("imei", GAMdmPolicy.getImeiByDevicePolicyManager());
        assertEquals("iccid", GAMdmPolicy.getICCIDByDevicePolicyManager());
        assertEquals("imsi", GAMdmPolicy.getIMSIByDevicePolicyManager());
        // A one-entry array lacks indexes 11 and 13, and the getters answer "" instead of
        // throwing. A null array gives "" for the IMEI too.
        ga.mdm.PolicyManager.setDeviceInfo(new String[]{"imei"});
        assertEquals("", GAMdmPolicy.getICCIDByDevicePolicyManager());
        assertEquals("", GAMdmPolicy.getIMSIByDevicePolicyManager());
        ga.mdm.PolicyManager.setDeviceInfo(null);
        assertEquals("", GAMdmPolicy.getImeiByDevicePolicyManager());
    }
}
