/*
 * Activity that asks the user for READ_PHONE_STATE when the helper finds it missing, then reports
 * the outcome through the listener passed in its launching intent. From the intent it reads a
 * listener binder and an identifier type ordinal. On grant it tries the device ID first. With no
 * ID on Android Q and later, it hands the listener and type to the content provider, which answers
 * through the listener. The activity finishes once any permission result arrives.
 */
package com.ralvalor.identifiers.grantidentifiers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralvalor.identifiers.library.Constant;
import com.ralvalor.identifiers.library.IIdentifierListener;
import com.ralvalor.identifiers.library.IdentiferBean;
import com.ralvalor.identifiers.library.IdentifiersType;

public class PermissionActivity extends AppCompatActivity {
    /**
     * Same authority as the helper uses, so both paths reach the same provider call method.
     */
    private static final Uri GRANT_IDENTIFER_URI=Uri.parse("content://"+Constant.AUTHORITY);
    /**
     * These keys must match the ones IdentiferGrantHelper writes into the launching intent and the
     * ones the provider reads from the call bundle.
     */
    private static final String METHOD_IDENTIFIER="methodIdentifier";
    private static final String IDENTIFIER_LISTENER_BUNDLE="identifier_listener_bundle";
    private static final String IDENTIFIER_BUNDLE="identifier_bundle";
    private static final String IDENTIFIER_TYPE_BUNDLE="identifier_type_bundle";
    /**
     * Only results carrying this code are reported; results with any other code still reach
     * finish() below without calling the listener.
     */
    private static final int PERMISSION_CODE = 1;
    private IIdentifierListener identifierListener;
    /**
     * Holds an IdentifiersType ordinal, or -1 when the helper was given a null type.
     */
    private int identifierType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        identifierType=getIntent().getIntExtra(IDENTIFIER_TYPE_BUNDLE,-1);

        // The activity must be started with the IDENTIFIER_BUNDLE extra, or getBundleExtra returns
        // null and this line throws. asInterface wraps the raw binder so calls reach the caller's
        // listener object.
        identifierListener= IIdentifierListener.Stub.asInterface(getIntent().getBundleExtra(IDENTIFIER_BUNDLE)
                .getBinder(IDENTIFIER_LISTENER_BUNDLE));
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if(requestCode==PERMISSION_CODE){
                for(int i = 0 ;i<permissions.length;i++){
                    // Entries are matched by name, and grantResults[i] pairs with permissions[i];
                    // a null listener skips reporting entirely.
                    if(permissions[i].equals(Manifest.permission.READ_PHONE_STATE)&&identifierListener!=null)
                    try {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            identifierListener.getIndetifier(new IdentiferBean(
                                    Constant.NO_PERSIMMISON_ERROR,"无读取设备标识权限",""));

                        } else {

                            //首先尝试获取读取IMEI
                            String imei = null;
                            try {
                                imei = getImei();
                                // Success is reported only for a non-empty ID. A null or empty ID
                                // falls through to the provider path.
                                if (!TextUtils.isEmpty(imei)) {
                                    identifierListener.getIndetifier(new IdentiferBean(Constant.SUCCESS, "", imei));
                                }

                            } catch (Exception e) {
                                // Any exception from getImei is swallowed, which leaves imei null
                                // so the fallback below still runs.
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(imei)) {

                                //调用Provider 提供的方法获取标识
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (identifierType == -1) {
                                        // -1 becomes ANDROID_ID's ordinal, 0, matching the
                                        // helper's default for a null type.
                                        identifierType = IdentifiersType.ANDROID_ID.ordinal();
                                    }
                                    Bundle bundle = new Bundle();
                                    // The binder is forwarded so the provider can call the
                                    // listener directly.
                                    bundle.putBinder(IDENTIFIER_LISTENER_BUNDLE,identifierListener.asBinder());
                                    bundle.putInt(IDENTIFIER_TYPE_BUNDLE,identifierType);

                                    // The provider answers through the listener binder, not
                                    // through this call's result. Without the provider app the
                                    // call throws, and the listener gets UNKNOW_ERROR.
                                    try {
                                        getContentResolver().call(GRANT_IDENTIFER_URI, METHOD_IDENTIFIER, null, bundle);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        identifierListener.getIndetifier(new IdentiferBean(
                                                Constant.UNKNOW_ERROR, "未知错误", ""));
                                    }
                                } else {
                                    try {
                                        // Below Q there is no provider fallback, so the empty or
                                        // null ID goes back with UNKNOW_ERROR.
                                        identifierListener.getIndetifier(new IdentiferBean(
                                                Constant.UNKNOW_ERROR, "未知错误", imei));
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whatever the outcome, because the activity exists only to host the permission
        // dialog.
        finish();
    }

    @SuppressLint("MissingPermission")
    private String getImei(){
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike the helper's getImei, this tries only getDeviceId, with no reflective getImei
        // call.
        return tm.getDeviceId();
    }

}
