/*
 * Asks the user for READ_PHONE_STATE, hands the yes/no outcome to a listener kept in a static
 * field, then closes. The listener must be set before the activity starts, because the request is
 * made in onCreate and the answer is read only once in onRequestPermissionsResult.
 */
package com.ralvalor.identifiers.library;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * 描述：权限申请页面，结果交给IdentifiersProvider设置的GrantPermissionListener
 */
public class PermissionActivity extends AppCompatActivity {

    private static final int PERMISSION_CODE = 1;
    /**
     * Static, so every instance shares it and it stays set after finish; when it is null the
     * result is dropped but the activity still closes.
     */
    private static GrantPermissionListener grantPermissionListener;

    static void setGrantPermissionListener(GrantPermissionListener listener) {
        grantPermissionListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the superclass and do not finish the activity.
        if (requestCode != PERMISSION_CODE) {
            return;
        }
        // An empty result, as on a cancelled request, counts as denial.
        boolean granted = permissions.length > 0 && grantResults.length > 0
                && Manifest.permission.READ_PHONE_STATE.equals(permissions[0])
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (grantPermissionListener != null) {
            grantPermissionListener.grantPermissionResult(granted);
        }
        finish();
    }
}
