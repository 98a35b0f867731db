/*
 * Tests the current client API, IdentifierGrantUtils, end to end through the content provider and
 * PermissionActivity under Robolectric. Setup resets the Device state and both helper singletons,
 * and leaves no IMEI and ANDROID_ID set to "a1b2c3". Device.Answers collects the asynchronous
 * answers, while blocking calls run on a worker thread through offMain as this thread idles the
 * main looper. offMain and answerPermission are static and package-visible, so
 * IdentiferGrantUtilsTest and IdentifiersExample reuse them. The tests pin the result codes: 1 for
 * an answer, 6 without the permission, and 8 when no identifier can be had.
 */
package com.ralvalor.identifiers.grantidentifiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.ralvalor.identifiers.library.Device;
import com.ralvalor.identifiers.library.IdentiferBean;
import com.ralvalor.identifiers.library.IdentifiersType;
import com.ralvalor.multichip.jniapi.JarMultiJniApiManager;
import com.ralvalor.multichip.param.JniApiParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class IdentifierGrantUtilsTest {
    private Application app;
    private TelephonyManager tm;

    @Before
    public void setUp() {
        Device.reset();
        ReflectionHelpers.setStaticField(IdentifierGrantHelper.class, "singleton", null);
        // The older helper's singleton is cleared as well, so neither helper holds an application
        // from an earlier test.
        ReflectionHelpers.setStaticField(IdentiferGrantHelper.class, "singleton", null);
        app = RuntimeEnvironment.getApplication();
        tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setImei("");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    private void grantPhoneState() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs a blocking call on a worker thread while the main looper delivers the answer. */
    static IdentiferBean offMain(Callable<IdentiferBean> call) throws Exception {
        FutureTask<IdentiferBean> task = new FutureTask<>(call);
        new Thread(task).start();
        // Polls for up to 500 rounds of 10 ms, about five seconds. Each round idles the main
        // looper so that answers posted there reach the blocked worker. task.get() rethrows any
        // worker exception wrapped in an ExecutionException.
        for (int i = 0; i < 500 && !task.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get();
    }

    /** Builds the started PermissionActivity, checks its request, answers it, and checks it finishes. */
    static void answerPermission(Application app, String[] permissions, int[] results) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The started intent must target PermissionActivity. setup() then runs the activity's
        // lifecycle, which issues the permission request with request code 1.
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The answer uses the same request code 1 the activity asked with. The activity must
        // finish afterwards whatever the result, because the denied and empty cases also pass
        // through here.
        activity.onRequestPermissionsResult(1, permissions, results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noTypeGivesThePolicyImeiOrFallsBackToAndroidId() throws Exception {
        grantPhoneState();
        shadowOf(tm).setImei("355000");
        // The policy entry "111/222" is cut at the slash. The answer is therefore "111", and it
        // wins over the telephony IMEI "355000".
        ga.mdm.PolicyManager.setDeviceInfo(new String[]{"111/222"});
        Device.Answers imei = new Device.Answers();
        IdentifierGrantUtils.grantIdentifier(app, imei);
        assertEquals(1, imei.await().getCode());
        assertEquals("111", imei.await().getIdentifier());

        // Device.reset also clears the IMEI cached in DeviceUtils; without it the next call would
        // still answer "111".
        Device.reset();
        shadowOf(tm).setImei("");
        Device.Answers androidId = new Device.Answers();
        IdentifierGrantUtils.grantIdentifier(app, androidId);
        assertEquals(1, androidId.await().getCode());
        assertEquals("a1b2c3", androidId.await().getIdentifier());

        // A null listener is rejected at once with an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> IdentifierGrantUtils.grantIdentifier(app, null));
    }

    @Test
    public void eachTypeIsAnswered() throws Exception {
        grantPhoneState();
        Device.Answers imei = new Device.Answers();
        IdentifierGrantUtils.grantIdentifier(app, imei, IdentifiersType.IMEI);
        // With no IMEI on the device, an IMEI lookup answers code 8 even though the permission is
        // held.
        assertEquals(8, imei.await().getCode());

        Device.Answers androidId = new Device.Answers();
        IdentifierGrantUtils.grantIdentifier(app, androidId, IdentifiersType.ANDROID_ID);
        assertEquals("a1b2c3", androidId.await().getIdentifier());

        MdidSdkHelper.setDevice(1008614, "oaid-1");
        Device.Answers oaid = new Device.Answers();
        IdentifierGrantUtils.grantIdentifier(app, oaid, IdentifiersType.OAID);
        assertEquals("oaid-1", oaid.await().getIdentifier());

        // With a result of 0 and one chip of type 2, the TF card lookup answers that chip's ID
        // with code 1.
        JarMultiJniApiManager.setChips(0, Arrays.asList(new JniApiParam(2, "card-2")));
        Device.Answers card = new Device.Answers();
        IdentifierGrantUtils.grantIdentifier(app, card, IdentifiersType.TFCARD_ID);
        assertEquals(1, card.await().getCode());
        assertEquals("card-2", card.await().getIdentifier());
    }

    @Test
    public void providerFailureGivesEight() throws Exception {
        // When the provider call fails, the new API answers code 8 through the listener.
        Device.failProvider();
        Device.Answers answers = new Device.Answers();
        IdentifierGrantUtils.grantIdentifier(app, answers, IdentifiersType.OAID);
        assertEquals(8, answers.await().getCode());
    }

    @Test
    public void syncWithoutPermissionGivesSixAtOnce() {
        // Without the permission, both synchronous forms answer 6 and start no permission screen,
        // so a blocking caller is not left waiting on one.
        assertEquals(6, IdentifierGrantUtils.grantIdentifierSync(app).getCode());
        assertEquals(6, IdentifierGrantUtils.grantIdentifierSync(app, IdentifiersType.IMEI).getCode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void syncWaitsForTheProvider() throws Exception {
        grantPhoneState();
        // With the permission granted but no IMEI, the default type goes to the provider and comes
        // back as the Android ID.
        IdentiferBean androidId = offMain(() -> IdentifierGrantUtils.grantIdentifierSync(app));
        assertEquals(1, androidId.getCode());
        assertEquals("a1b2c3", androidId.getIdentifier());

        MdidSdkHelper.setDevice(1008614, "oaid-1");
        assertEquals("oaid-1", offMain(() -> IdentifierGrantUtils.grantIdentifierSync(app, IdentifiersType.OAID)).getIdentifier());
    }

    @Test
    public void permissionScreenGrantedGivesTheImei() throws Exception {
        shadowOf(tm).setImei("355000");
        Device.Answers answers = new Device.Answers();
        IdentifierGrantUtils.grantIdentifier(app, answers, IdentifiersType.IMEI);
        // The screen opens because the permission is missing; granting it lets the IMEI lookup
        // read "355000".
        answerPermission(app, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, answers.await().getCode());
        assertEquals("355000", answers.await().getIdentifier());
    }

    @Test
    public void permissionScreenWithoutImeiGivesEightForImeiAndAndroidIdForNoType() throws Exception {
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        Device.Answers imei = new Device.Answers();
        IdentifierGrantUtils.grantIdentifier(app, imei, IdentifiersType.IMEI);
        answerPermission(app, permissions, granted);
        // After a grant, an IMEI lookup with no IMEI answers 8, whereas a lookup with no type
        // falls back to the Android ID.
        assertEquals(8, imei.await().getCode());

        Device.Answers noType = new Device.Answers();
        IdentifierGrantUtils.grantIdentifier(app, noType);
        answerPermission(app, permissions, granted);
        assertEquals("a1b2c3", noType.await().getIdentifier());
    }

    @Test
    public void permissionScreenDeniedOrEmptyGivesSix() throws Exception {
        Device.Answers denied = new Device.Answers();
        IdentifierGrantUtils.grantIdentifier(app, denied);
        answerPermission(app, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(6, denied.await().getCode());

        Device.Answers empty = new Device.Answers();
        IdentifierGrantUtils.grantIdentifier(app, empty);
        // An empty result, where no permission was answered, is treated as a denial and answers 6.
        answerPermission(app, new String[0], new int[0]);
        assertEquals(6, empty.await().getCode());
    }

    @Test
    public void firstUseStartsTheUpdateServiceOnce() {
        // Two calls start the UpdateService of the example package only once; the second
        // getNextStartedService returns null.
        IdentifierGrantUtils.grantIdentifierSync(app);
        IdentifierGrantUtils.grantIdentifierSync(app);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.ralvalor.Identifiers.example", service.getComponent().getPackageName());
        assertEquals("com.ralvalor.Identifiers.example.UpdateService", service.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
