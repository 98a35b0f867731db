/*
 * Resolves the device IMEI, first from the policy manager's device info and then from
 * TelephonyManager. The first non-empty value is cached in a static field for the whole process.
 * Only the segment before the first "/" is kept.
 */
package com.ralvalor.identifiers.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class DeviceUtils {
    public static final String LOG_TAG = DeviceUtils.class.getSimpleName();
    /**
     * An empty cache means no IMEI has been found yet. Failed lookups are therefore retried on
     * each call, while a found value is never refreshed.
     */
    private static String deviceIMEI = "";

    /**
     * 获取设备IMEI标识
     */
    public static String getDeviceIMEI(Context context) {
        if (TextUtils.isEmpty(deviceIMEI)) {
            // 获取设备标识优先从部标获取
            deviceIMEI = GAMdmPolicy.getImeiByDevicePolicyManager();
            Log.w(LOG_TAG, "getImeiByDevicePolicyManager：" + deviceIMEI);
            if (TextUtils.isEmpty(deviceIMEI)) {
                deviceIMEI = getIMEIByAndroidApi(context);
                Log.w(LOG_TAG, "getIMEIByAndroidApi：" + deviceIMEI);
            }
            if (!TextUtils.isEmpty(deviceIMEI)) {
                // For example, "111/222" becomes "111". A value without "/" is kept whole.
                String[] identitySplit = deviceIMEI.split("/");
                // 多个值以"/"分隔时取第一个
                deviceIMEI = identitySplit[0];
            }
        }
        Log.d(LOG_TAG, "deviceIMEI：" + deviceIMEI);
        return deviceIMEI;
    }

    @SuppressLint("MissingPermission")
    public static String getIMEIByAndroidApi(Context context) {
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // TelephonyManager.getImei() is public from Android O. Below that it is looked up by
            // reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei();
            } else {
                Class<?> clazz = telephonyManager.getClass();
                Method getImei = clazz.getDeclaredMethod("getImei");
                imei = (String) getImei.invoke(telephonyManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
            imei = "";
        }
        return imei;
    }
}
