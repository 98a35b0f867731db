/*
 * Gets a device identifier for a caller-supplied AIDL listener, either asynchronously or by
 * blocking until a result arrives. For a null or IMEI type it reads the IMEI locally once
 * READ_PHONE_STATE is granted. If the permission is missing, the async path hands the listener's
 * binder to PermissionActivity, while the sync path returns an error. Other types, and a null type
 * whose IMEI is empty, are forwarded as a binder plus type ordinal to a content provider call,
 * which answers through the same listener. A process-wide singleton holds the application context
 * and starts a fixed service when it is first created.
 */
package com.ralvalor.identifiers.grantidentifiers;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.ralvalor.identifiers.library.Constant;
import com.ralvalor.identifiers.library.DeviceUtils;
import com.ralvalor.identifiers.library.IIdentifierListener;
import com.ralvalor.identifiers.library.IdentiferBean;
import com.ralvalor.identifiers.library.IdentifiersType;

import java.util.concurrent.CountDownLatch;

/**
 * 描述：设备标识
 */
class IdentifierGrantHelper {
    private final Context context;
    private static final Uri GRANT_IDENTIFER_URI = Uri.parse("content://com.ralvalor.identifiers.provider");
    private static final String METHOD_IDENTIFIER = "methodIdentifier";
    private static final String IDENTIFIER_LISTENER_BUNDLE = "identifier_listener_bundle";
    private static final String IDENTIFIER_TYPE_BUNDLE = "identifier_type_bundle";
    private static final String IDENTIFIER_BUNDLE = "identifier_bundle";
    /**
     * Volatile so that the double-checked locking in with() never sees a partly built instance.
     */
    private static volatile IdentifierGrantHelper singleton = null ;

    /**
     * The first caller's context creates the singleton, and later contexts are ignored. The fixed
     * service is started only on that first creation.
     */
    static IdentifierGrantHelper with(Context context) {
        if (singleton == null) {
            synchronized (IdentifierGrantHelper.class) {
                if (singleton == null) {
                    singleton = new IdentifierGrantHelper(context);
                    Intent mIntent = new Intent();
                    ComponentName componentName = new ComponentName("com.ralvalor.Identifiers.example", "com.ralvalor.Identifiers.example.UpdateService");
                    mIntent.setComponent(componentName);
                    // Android O and later use startForegroundService and older versions use
                    // startService.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        context.startService(mIntent);
                    } else {
                        context.startForegroundService(mIntent);
                    }
                }
            }
        }
        return singleton;
    }

    private IdentifierGrantHelper(Context context) {
        // The application context is kept so that the long-lived singleton does not hold on to the
        // caller's Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Results arrive only through identifierListener, and once the listener is non-null every path
     * ends in a callback, an activity launch or a provider call. Error results carry UNKNOW_ERROR.
     * A null type means IMEI first, with ANDROID_ID as the fallback.
     */
    public void grantIdentifer(IIdentifierListener.Stub identifierListener, IdentifiersType type) throws IllegalArgumentException {
        if (identifierListener == null) {
            throw new IllegalArgumentException("回调接口为空");
        }
        // On versions below M the permission is granted at install time, so the check is skipped.
        if (type == null || IdentifiersType.IMEI == type) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 检查该权限是否已经获取
                int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                // 权限是否已经 授权 GRANTED---授权  DENIED----拒绝
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // 如果没有授予该权限，就去提示用户请求
                    Intent mIntent = new Intent(context, PermissionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBinder(IDENTIFIER_LISTENER_BUNDLE, identifierListener.asBinder());
                    mIntent.putExtra(IDENTIFIER_BUNDLE, bundle);
                    if (type != null) {
                        // With a null type no extra is written, and PermissionActivity then reads
                        // its default of -1 and treats it as the null case.
                        mIntent.putExtra(IDENTIFIER_TYPE_BUNDLE, type.ordinal());
                    }
                    // NEW_TASK is required because the context is the application context, not an
                    // Activity.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                    return;
                }
            }
            String imei = DeviceUtils.getDeviceIMEI(context);
            try {
                if (!TextUtils.isEmpty(imei)) {
                    identifierListener.getIndetifier(new IdentiferBean(Constant.SUCCESS, "", imei));
                    return;
                } else if (IdentifiersType.IMEI != type) {
                    type = IdentifiersType.ANDROID_ID;
                    Bundle bundle = new Bundle();
                    bundle.putBinder(IDENTIFIER_LISTENER_BUNDLE, identifierListener.asBinder());
                    bundle.putInt(IDENTIFIER_TYPE_BUNDLE, type.ordinal());
                    context.getContentResolver().call(GRANT_IDENTIFER_URI, METHOD_IDENTIFIER, null, bundle);
                    return;
                }
                identifierListener.getIndetifier(new IdentiferBean(Constant.UNKNOW_ERROR, "未知错误", imei));
            } catch (Exception e) {
                // If the provider call or the listener throws, one more UNKNOW_ERROR callback is
                // attempted.
                e.printStackTrace();
                try {
                    identifierListener.getIndetifier(new IdentiferBean(Constant.UNKNOW_ERROR, "未知错误", imei));
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
            return;
        } else {
            // ANDROID_ID, OAID and TFCARD_ID are always resolved by the provider. Its answer goes
            // straight to the caller's listener.
            try {
                Bundle bundle = new Bundle();
                bundle.putBinder(IDENTIFIER_LISTENER_BUNDLE, identifierListener.asBinder());
                bundle.putInt(IDENTIFIER_TYPE_BUNDLE, type.ordinal());
                context.getContentResolver().call(GRANT_IDENTIFER_URI, METHOD_IDENTIFIER, null, bundle);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    identifierListener.getIndetifier(new IdentiferBean(Constant.UNKNOW_ERROR, "未知错误", ""));
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
            return;
        }
    }

    /**
     * Returns the bean directly and blocks the calling thread while the provider works. A null
     * type means IMEI first, with ANDROID_ID as the fallback.
     */
    public IdentiferBean grantIdentiferSync(IdentifiersType type) throws IllegalArgumentException {
        if (type == null || type == IdentifiersType.IMEI) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 检查该权限是否已经获取
                int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                // 权限是否已经 授权 GRANTED---授权  DENIED----拒绝
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // The sync path cannot show a permission prompt, so it reports
                    // NO_PERSIMMISON_ERROR instead.
                    return new IdentiferBean(Constant.NO_PERSIMMISON_ERROR, "无读取设备标识权限", "");
                }
            }
            String imei = DeviceUtils.getDeviceIMEI(context);
            if (!TextUtils.isEmpty(imei)) {
                return new IdentiferBean(Constant.SUCCESS, "", imei);
            } else if (type == IdentifiersType.IMEI) {
                return new IdentiferBean(Constant.UNKNOW_ERROR, "未知错误", "");
            }
        }
        // The wrapper gives the anonymous stub a mutable slot for the result, which a final local
        // could not provide.
        final IdentifierBeanWrapper wrapper = new IdentifierBeanWrapper();
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        IIdentifierListener.Stub stub = new IIdentifierListener.Stub() {
            @Override
            public void getIndetifier(IdentiferBean indentifier) throws RemoteException {
                wrapper.identiferBean = indentifier;
                // Releasing the latch lets await() return, so the wrapper is read only after the
                // bean has been stored.
                countDownLatch.countDown();
            }
        };
        // Reached with a null type only after the IMEI came back empty.
        if (type == null) {
            type = IdentifiersType.ANDROID_ID;
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putBinder(IDENTIFIER_LISTENER_BUNDLE, stub.asBinder());
            bundle.putInt(IDENTIFIER_TYPE_BUNDLE, type.ordinal());
            context.getContentResolver().call(GRANT_IDENTIFER_URI, METHOD_IDENTIFIER, null, bundle);
            // Waits with no timeout until the provider invokes the stub. An interruption is caught
            // below and reported as UNKNOW_ERROR.
            countDownLatch.await();
        } catch (Exception e) {
            e.printStackTrace();
            return new IdentiferBean(Constant.UNKNOW_ERROR, "未知错误", "");
        }
        return wrapper.identiferBean;
    }

    static class IdentifierBeanWrapper {
        IdentiferBean identiferBean;
    }
}
