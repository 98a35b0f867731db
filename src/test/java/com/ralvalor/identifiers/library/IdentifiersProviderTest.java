/*
 * Tests IdentifiersProvider through Device.call, which sends the listener binder and the type
 * ordinal as the client does. It covers the bean's parcel round trip, how ordinals map to types,
 * the OAID init result codes, and the TF card sources. Below Android Q it covers the device ID
 * path with its permission screen. OAID and TF card answers are checked to reach the listener on
 * the main looper's thread. runBelowQ lowers SDK_INT for one block only.
 */
package com.ralvalor.identifiers.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.ralvalor.multichip.jniapi.JarMultiJniApiManager;
import com.ralvalor.multichip.param.JniApiParam;
import com.ralvalor.sslvpn.api.VpnApi50Impl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IdentifiersProviderTest {
    private Application app;

    @Before
    public void setUp() {
        Device.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void androidIdAnswersCodeOne() throws Exception {
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Without runBelowQ, the ANDROID_ID type answers the Android ID with code 1.
        IdentiferBean bean = Device.call(IdentifiersType.ANDROID_ID.ordinal()).await();
        assertEquals(1, bean.getCode());
        assertEquals("a1b2c3", bean.getIdentifier());
    }

    @Test
    public void beanCrossesAParcel() {
        Parcel parcel = Parcel.obtain();
        new IdentiferBean(7, "msg", "id").writeToParcel(parcel, 0);
        // The position must go back to 0 before reading, because writing leaves it at the end.
        parcel.setDataPosition(0);
        IdentiferBean bean = IdentiferBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(7, bean.getCode());
        assertEquals("msg", bean.getMsg());
        assertEquals("id", bean.getIdentifier());
    }

    @Test
    public void typeOrdinalsMapAndImeiKeepsTheSource() throws Exception {
        for (IdentifiersType type : IdentifiersType.values()) {
            // Every ordinal maps back to its own constant.
            assertSame(type, IdentifiersType.get(type.ordinal()));
        }
        // Both -1 and 4 give TFCARD_ID.
        assertSame(IdentifiersType.TFCARD_ID, IdentifiersType.get(-1));
        assertSame(IdentifiersType.TFCARD_ID, IdentifiersType.get(4));

        MdidSdkHelper.setDevice(1008611, null);
        assertEquals(2, Device.call(IdentifiersType.OAID.ordinal()).await().getCode());
        // The IMEI type answers the same code 2 as OAID, so in the provider it goes down the OAID
        // path.
        assertEquals(2, Device.call(IdentifiersType.IMEI.ordinal()).await().getCode());
    }

    @Test
    public void oaidInitErrorsGiveTheirCodes() throws Exception {
        // Each pair is an init result code and the answer code it must produce; for example,
        // 1008611 gives 2. The oaid is set but is not what gets answered.
        int[][] codes = {{1008611, 2}, {1008612, 3}, {1008613, 4}, {1008615, 5}};
        for (int[] code : codes) {
            MdidSdkHelper.setDevice(code[0], "oaid-1");
            assertEquals(code[1], Device.call(IdentifiersType.OAID.ordinal()).await().getCode());
        }
    }

    @Test
    public void oaidAsyncAnswerIsPostedToTheMainThread() throws Exception {
        MdidSdkHelper.setDevice(1008614, "oaid-1");
        Device.Answers answers = Device.call(IdentifiersType.OAID.ordinal());
        IdentiferBean bean = answers.await();
        assertEquals(1, bean.getCode());
        assertEquals("oaid-1", bean.getIdentifier());
        // Even though the oaid arrives asynchronously, the answer is posted to the main looper, so
        // the listener runs on that looper's thread.
        assertSame(Looper.getMainLooper().getThread(), answers.thread);

        MdidSdkHelper.setDevice(1008614, null);
        // With the success code, a null oaid answers 8 while an empty one answers 3.
        assertEquals(8, Device.call(IdentifiersType.OAID.ordinal()).await().getCode());
        MdidSdkHelper.setDevice(1008614, "");
        assertEquals(3, Device.call(IdentifiersType.OAID.ordinal()).await().getCode());
    }

    @Test
    public void oaidInitEntryRunsOncePerHelper() throws Exception {
        // The log is cleared so that only this test's init messages are counted.
        ShadowLog.clear();
        Device.call(IdentifiersType.OAID.ordinal()).await();
        Device.call(IdentifiersType.ANDROID_ID.ordinal()).await();
        Device.call(IdentifiersType.OAID.ordinal()).await();
        int inits = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyIdentifier_IdentifiersHelper")) {
            if (item.msg.equals("OAID InitEntry")) {
                inits++;
            }
        }
        // Two OAID lookups with an Android ID lookup between them log "OAID InitEntry" only once,
        // because the helper rebuilt after reset keeps its init.
        assertEquals(1, inits);
    }

    @Test
    public void tfCardComesFromTheCardServiceWhenSafeclientIsInstalled() throws Exception {
        PackageInfo safeclient = new PackageInfo();
        safeclient.packageName = "com.ralvalor.safeclient";
        // With the safeclient package installed, the card ID service answers, even though a type 2
        // chip is also present.
        shadowOf(app.getPackageManager()).installPackage(safeclient);
        VpnApi50Impl.setCardId("card-vpn");
        JarMultiJniApiManager.setChips(0, Arrays.asList(new JniApiParam(2, "card-chip")));
        Device.Answers answers = Device.call(IdentifiersType.TFCARD_ID.ordinal());
        IdentiferBean bean = answers.await();
        assertEquals(1, bean.getCode());
        assertEquals("card-vpn", bean.getIdentifier());
        assertSame(Looper.getMainLooper().getThread(), answers.thread);
    }

    @Test
    public void tfCardComesFromTheFirstChipOfTypeTwoOrOne() throws Exception {
        VpnApi50Impl.setCardId("card-vpn");
        JarMultiJniApiManager.setChips(0, Arrays.asList(
                new JniApiParam(3, "card-3"), new JniApiParam(1, "card-1"), new JniApiParam(2, "card-2")));
        IdentiferBean bean = Device.call(IdentifiersType.TFCARD_ID.ordinal()).await();
        assertEquals(1, bean.getCode());
        assertEquals("card-1", bean.getIdentifier());
    }

    @Test
    public void tfCardWithoutCardOrWithAnErrorGivesEight() throws Exception {
        // With no chips the lookup answers 8. With a chip present but a result of -1, it answers 8
        // as well.
        assertEquals(8, Device.call(IdentifiersType.TFCARD_ID.ordinal()).await().getCode());
        JarMultiJniApiManager.setChips(-1, Arrays.asList(new JniApiParam(2, "card-2")));
        assertEquals(8, Device.call(IdentifiersType.TFCARD_ID.ordinal()).await().getCode());
    }

    @Test
    public void belowQWithThePermissionAnswersTheDeviceId() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(TelephonyManager.class);
        runBelowQ(() -> {
            shadowOf(tm).setDeviceId("86001");
            // Below Q with the permission held, even an ANDROID_ID lookup answers the device ID,
            // and an empty device ID answers 7.
            IdentiferBean bean = Device.call(IdentifiersType.ANDROID_ID.ordinal()).await();
            assertEquals(1, bean.getCode());
            assertEquals("86001", bean.getIdentifier());
            shadowOf(tm).setDeviceId("");
            assertEquals(7, Device.call(IdentifiersType.ANDROID_ID.ordinal()).await().getCode());
        });
    }

    @Test
    public void belowQWithoutThePermissionAsksForIt() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDeviceId("86001");
        runBelowQ(() -> {
            // Below Q without the permission, any lookup, here OAID, starts the permission screen.
            // A grant gives the device ID, or 7 if it is empty, and a denial gives 6.
            Device.Answers granted = Device.call(IdentifiersType.OAID.ordinal());
            answerPermission(PackageManager.PERMISSION_GRANTED);
            assertEquals(1, granted.await().getCode());
            assertEquals("86001", granted.await().getIdentifier());

            shadowOf(tm).setDeviceId("");
            Device.Answers empty = Device.call(IdentifiersType.OAID.ordinal());
            answerPermission(PackageManager.PERMISSION_GRANTED);
            assertEquals(7, empty.await().getCode());

            Device.Answers denied = Device.call(IdentifiersType.OAID.ordinal());
            answerPermission(PackageManager.PERMISSION_DENIED);
            assertEquals(6, denied.await().getCode());

            // Two callers while the screen is up: each gets one answer.
            Device.Answers first = Device.call(IdentifiersType.OAID.ordinal());
            Device.Answers second = Device.call(IdentifiersType.OAID.ordinal());
            answerPermission(PackageManager.PERMISSION_DENIED);
            // beans is read directly instead of through await, which returns on the first answer
            // and could not reveal a second one.
            assertEquals(1, first.beans.size());
            assertEquals(1, second.beans.size());
        });
    }

    private void answerPermission(int result) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // Unlike the shared helper, this one also checks that the requested permission is
        // READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{result});
        assertTrue(activity.isFinishing());
    }

    interface Job {
        void run() throws Exception;
    }

    private static void runBelowQ(Job job) throws Exception {
        // The real level is saved and restored in finally, so a failing assertion inside job
        // cannot leave later tests at API 28, one level below Q.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            job.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
