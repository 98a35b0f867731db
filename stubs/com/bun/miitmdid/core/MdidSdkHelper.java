package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Stand-in for the OAID SDK and the phone's OAID service. InitSdk returns the code the device is
 * set to; by default the device is not supported (1008612). With the asynchronous code (1008614)
 * the listener is answered later on another thread, with a supplier of the set OAID, or with null
 * when the device holds none. An empty OAID is a device without OAID support: its supplier holds "".
 */
public class MdidSdkHelper {
    private static int initCode = 1008612;
    private static String oaid;

    public static void setDevice(int code, String deviceOaid) {
        initCode = code;
        oaid = deviceOaid;
    }

    public static int InitSdk(Context context, boolean isGetOAID, final IIdentifierListener listener) {
        final int code = initCode;
        final String value = oaid;
        if (code == 1008614) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.OnSupport(value != null && !value.isEmpty(), value == null ? null : new IdSupplier() {
                        @Override
                        public String getOAID() {
                            return value;
                        }

                        @Override
                        public void shutDown() {
                        }
                    });
                }
            }).start();
        }
        return code;
    }
}
