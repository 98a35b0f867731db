/*
 * Shows a screen that asks for READ_PHONE_STATE on behalf of IdentifierGrantHelper. It then
 * reports to the listener binder that arrived in the launch intent. When the permission is granted
 * it mirrors the helper's logic: the IMEI if present, an error for an explicit IMEI request, and
 * otherwise a provider call with the requested type, or ANDROID_ID when none was given. A denial
 * yields NO_PERSIMMISON_ERROR, and the activity finishes after every permission result.
 */
package com.ralvalor.identifiers.grantidentifiers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ralvalor.identifiers.library.Constant;
import com.ralvalor.identifiers.library.DeviceUtils;
import com.ralvalor.identifiers.library.IIdentifierListener;
import com.ralvalor.identifiers.library.IdentiferBean;
import com.ralvalor.identifiers.library.IdentifiersType;

/**
 * 描述：权限申请页面
 */
public class PermissionActivity extends AppCompatActivity {

    private static final int PERMISSION_CODE = 1;
    private IIdentifierListener identifierListener;
    /**
     * Holds the IdentifiersType ordinal, or -1 when the helper was called with a null type.
     */
    private int identifierType;
    private static final Uri GRANT_IDENTIFIER_URI = Uri.parse("content://com.ralvalor.identifiers.provider");
    private static final String METHOD_IDENTIFIER = "methodIdentifier";
    private static final String IDENTIFIER_LISTENER_BUNDLE = "identifier_listener_bundle";
    private static final String IDENTIFIER_BUNDLE = "identifier_bundle";
    private static final String IDENTIFIER_TYPE_BUNDLE = "identifier_type_bundle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        identifierType = getIntent().getIntExtra(IDENTIFIER_TYPE_BUNDLE, -1);
        // Expects the bundle written by IdentifierGrantHelper and turns the raw binder back into a
        // listener proxy.
        identifierListener = IIdentifierListener.Stub.asInterface(getIntent().getBundleExtra(IDENTIFIER_BUNDLE).getBinder(IDENTIFIER_LISTENER_BUNDLE));
        ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CODE: {
                // Only the first entry is checked because exactly one permission is requested. An
                // empty result array, which can occur when the request is interrupted, is treated
                // as a denial.
                if (permissions.length > 0 && grantResults.length > 0
                        && Manifest.permission.READ_PHONE_STATE.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String imei = DeviceUtils.getDeviceIMEI(this);
                    try {
                        if (!TextUtils.isEmpty(imei)) {
                            identifierListener.getIndetifier(new IdentiferBean(Constant.SUCCESS, "", imei));
                        } else if (identifierType == IdentifiersType.IMEI.ordinal()) {
                            identifierListener.getIndetifier(new IdentiferBean(Constant.UNKNOW_ERROR, "未知错误", ""));
                            // Leaves the switch early, and the shared finish call below still
                            // runs.
                            break;
                        } else {
                            if (identifierType == -1) {
                                // For example, a launch with no type extra gives -1, which becomes
                                // ANDROID_ID here, matching the helper's fallback.
                                identifierType = IdentifiersType.ANDROID_ID.ordinal();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putBinder(IDENTIFIER_LISTENER_BUNDLE, identifierListener.asBinder());
                            bundle.putInt(IDENTIFIER_TYPE_BUNDLE, identifierType);
                            // The provider answers through the same listener binder, so this
                            // activity does not wait for the result.
                            getContentResolver().call(GRANT_IDENTIFIER_URI, METHOD_IDENTIFIER, null, bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            identifierListener.getIndetifier(new IdentiferBean(Constant.UNKNOW_ERROR, "未知错误", ""));
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    try {
                        identifierListener.getIndetifier(new IdentiferBean(Constant.NO_PERSIMMISON_ERROR, "无读取设备标识权限", ""));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Both outcomes of this case reach the finish call after the switch.
            break;
            default:
                // Unknown request codes go to the default handling and close the activity as well.
                backRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
        backRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void backRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
