/*
 * Runs one whole lookup as an app would, building the device from -D system properties. It calls
 * grantIdentifier and, if a permission screen was started, plays the user according to the answer
 * property. It then prints the asynchronous answer, followed by a grantIdentifierSync answer for
 * the same type. Properties left unset leave their source empty, so the printed codes show which
 * fallback was taken.
 */
package com.ralvalor.identifiers.grantidentifiers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.ralvalor.identifiers.library.Device;
import com.ralvalor.identifiers.library.IdentiferBean;
import com.ralvalor.identifiers.library.IdentifiersType;
import com.ralvalor.multichip.jniapi.JarMultiJniApiManager;
import com.ralvalor.multichip.param.JniApiParam;
import com.ralvalor.sslvpn.api.VpnApi50Impl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The start: Robolectric hosts the SDK as a device would, and this plays the user. The device and
 * the user's answer come from -D properties (see the README); it prints each answer it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifiersExample {

    @Test
    public void run() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        String imei = System.getProperty("imei", "");
        shadowOf(tm).setImei(imei);
        if (System.getProperty("mdm") != null) {
            // The mdm value is split on commas with limit -1, so trailing empty entries are kept
            // and the indexes still line up; "a,,b" gives three entries.
            ga.mdm.PolicyManager.setDeviceInfo(System.getProperty("mdm").split(",", -1));
        }
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("androidId"));
        if (System.getProperty("oaid") != null) {
            MdidSdkHelper.setDevice(1008614, System.getProperty("oaid"));
        }
        if (System.getProperty("chip") != null) {
            // The chip property has the form type:id and is split at the first colon only, so the
            // ID may itself contain colons. "2:card-2" gives a type 2 chip with the ID "card-2". A
            // non-numeric type makes parseInt throw, and a value without a colon fails at chip[1].
            String[] chip = System.getProperty("chip").split(":", 2);
            JarMultiJniApiManager.setChips(0, Arrays.asList(new JniApiParam(Integer.parseInt(chip[0]), chip[1])));
        }
        // Per the provider tests, installing this package makes TF card lookups answer the card ID
        // given here instead of a chip's ID.
        if (System.getProperty("safeclient") != null) {
            PackageInfo safeclient = new PackageInfo();
            safeclient.packageName = "com.ralvalor.safeclient";
            shadowOf(app.getPackageManager()).installPackage(safeclient);
            VpnApi50Impl.setCardId(System.getProperty("safeclient"));
        }
        if (Boolean.getBoolean("granted")) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        // valueOf needs the exact constant name, such as OAID. A null type means the default
        // lookup.
        final IdentifiersType type = System.getProperty("type") == null ? null : IdentifiersType.valueOf(System.getProperty("type"));

        Device.Answers answers = new Device.Answers();
        IdentifierGrantUtils.grantIdentifier(app, answers, type);
        // peek leaves the intent queued, so answerPermission can still take it with
        // getNextStartedActivity.
        if (shadowOf(app).peekNextStartedActivity() != null) {
            // Any answer value other than "deny" grants, including an unset one.
            boolean grant = !"deny".equals(System.getProperty("answer"));
            if (grant) {
                // Granting on the shadow application as well means the later synchronous call
                // finds the permission held and does not answer 6.
                shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            }
            System.out.println("PermissionActivity: the user " + (grant ? "grants" : "denies") + " READ_PHONE_STATE");
            IdentifierGrantUtilsTest.answerPermission(app, new String[]{Manifest.permission.READ_PHONE_STATE},
                    new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
        print("grantIdentifier", answers.await());
        // The synchronous call blocks until an answer arrives, so it runs off the main thread
        // after the asynchronous answer is printed.
        print("grantIdentifierSync", IdentifierGrantUtilsTest.offMain(() -> IdentifierGrantUtils.grantIdentifierSync(app, type)));
    }

    private static void print(String call, IdentiferBean bean) {
        System.out.println(call + ": code=" + bean.getCode() + " msg=" + bean.getMsg() + " identifier=" + bean.getIdentifier());
    }
}
