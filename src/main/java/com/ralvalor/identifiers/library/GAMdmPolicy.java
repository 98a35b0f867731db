/*
 * Reads single fields from the string array returned by the policy manager's getDeviceInfo(),
 * picking a fixed index for each value. Each method returns "" after logging if the call or the
 * index lookup fails.
 */
package com.ralvalor.identifiers.library;

import android.util.Log;

/**
 * 描    述：读取deviceInfo中信息的策略*/
public class GAMdmPolicy {
    public static final String LOG_TAG  = GAMdmPolicy.class.getSimpleName();

    public static String getIMSIByDevicePolicyManager() {
        String IMSI = "";
        // 尝试从部标接口获取IMSI
        try {
            // Catching Throwable also covers linkage errors when the policy manager class is
            // absent at runtime, not just exceptions.
            String[] deviceInfos = ga.mdm.PolicyManager.getInstance().getDeviceInfo();
            // Element 13 is returned as the IMSI. A shorter array throws, and the method then
            // returns "".
            IMSI = deviceInfos[13];
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "尝试用部标接口获取IMSI失败");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.e(LOG_TAG, "尝试用部标接口获取IMSI失败");
        }
        return IMSI;
    }

    public static String getICCIDByDevicePolicyManager() {
        String ICCID = "";
        // 尝试从部标接口获取ICCID
        try {
            String[] deviceInfos = ga.mdm.PolicyManager.getInstance().getDeviceInfo();
            ICCID = deviceInfos[11];
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "尝试用部标接口获取ICCID失败");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.e(LOG_TAG, "尝试用部标接口获取ICCID失败");
        }
        return ICCID;
    }

    public static String getImeiByDevicePolicyManager() {
        String deviceId = "";
        // 尝试从部标接口获取IMEI
        try {
            String[] deviceInfos = ga.mdm.PolicyManager.getInstance().getDeviceInfo();
            // Element 0 is used as the IMEI, and DeviceUtils tries this source before
            // TelephonyManager.
            deviceId = deviceInfos[0];
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "尝试用部标接口获取IMEI失败");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.e(LOG_TAG, "尝试用部标接口获取IMEI失败");
        }
        return deviceId;
    }
}
