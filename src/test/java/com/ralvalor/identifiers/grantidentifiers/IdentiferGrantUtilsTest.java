/*
 * Tests the two older client entry points, the grantidentifiers and grantidetifier
 * IdentiferGrantUtils classes, under Robolectric. Each test starts with no IMEI, ANDROID_ID set to
 * "a1b2c3" and the static helper singletons cleared, so no state carries over between tests.
 * Asynchronous calls deliver into Device.Answers, which idles the main looper until an answer
 * arrives. Blocking synchronous calls run on a worker thread through offMain. The tests cover the
 * IMEI read locally, the fallback to the provider, the permission screen, and the toast shown when
 * the provider call fails.
 */
package com.ralvalor.identifiers.grantidentifiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.ralvalor.identifiers.library.Device;
import com.ralvalor.identifiers.library.IdentifiersType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The two older client APIs: grantidentifiers.IdentiferGrantUtils and grantidetifier.IdentiferGrantUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentiferGrantUtilsTest {
    private Application app;
    private TelephonyManager tm;

    @Before
    public void setUp() {
        Device.reset();
        // The helper keeps a static singleton. If it were not cleared, a helper built against an
        // earlier test's application would be reused.
        ReflectionHelpers.setStaticField(IdentiferGrantHelper.class, "singleton", null);
        app = RuntimeEnvironment.getApplication();
        tm = app.getSystemService(TelephonyManager.class);
        // An empty IMEI is the default here; tests that want a local answer set one themselves.
        shadowOf(tm).setImei("");
        // Every lookup below that falls back to the Android ID expects this value.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @Test
    public void asyncGivesItsOwnImeiOrAsksTheProvider() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission held, the device ID is answered locally with code 1. Clearing it
        // afterwards sends the default lookup to the provider, which answers the Android ID.
        shadowOf(tm).setDeviceId("86001");
        Device.Answers imei = new Device.Answers();
        IdentiferGrantUtils.grantIdentifer(app, imei);
        assertEquals(1, imei.await().getCode());
        assertEquals("86001", imei.await().getIdentifier());

        shadowOf(tm).setDeviceId(null);
        Device.Answers androidId = new Device.Answers();
        IdentiferGrantUtils.grantIdentifer(app, androidId);
        assertEquals("a1b2c3", androidId.await().getIdentifier());

        // By the provider tests, this result code together with an oaid yields code 1 and that
        // oaid.
        MdidSdkHelper.setDevice(1008614, "oaid-1");
        Device.Answers oaid = new Device.Answers();
        IdentiferGrantUtils.grantIdentifer(app, oaid, IdentifiersType.OAID);
        assertEquals("oaid-1", oaid.await().getIdentifier());
    }

    @Test
    public void syncGivesItsOwnImeiOrWaitsForTheProvider() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(tm).setImei("355000");
        assertEquals("355000", IdentiferGrantUtils.grantIdentiferSync(app).getIdentifier());

        shadowOf(tm).setImei("");
        // With no local IMEI, the synchronous call waits for the provider's answer. That answer
        // arrives only while the main looper runs, so the call must be made on a worker thread.
        assertEquals("a1b2c3", IdentifierGrantUtilsTest.offMain(() -> IdentiferGrantUtils.grantIdentiferSync(app)).getIdentifier());
    }

    @Test
    public void withoutThePermissionAsyncAsksAndSyncGivesSix() throws Exception {
        // Without READ_PHONE_STATE the synchronous call answers code 6 at once, even for a type
        // that needs no phone state.
        assertEquals(6, IdentiferGrantUtils.grantIdentiferSync(app, IdentifiersType.OAID).getCode());

        shadowOf(tm).setImei("355000");
        Device.Answers answers = new Device.Answers();
        IdentiferGrantUtils.grantIdentifer(app, answers);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        // The permission screen carries -1 as its type extra when no type was given.
        assertEquals(-1, intent.getIntExtra("identifier_type_bundle", 0));
        // Granting on the screen lets the pending call read the IMEI "355000" set above.
        IdentifierGrantUtilsTest.answerPermission(app, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertEquals("355000", answers.await().getIdentifier());
    }

    @Test
    public void oldestApiHandsTheTypeToTheProvider() throws Exception {
        Device.Answers androidId = new Device.Answers();
        com.ralvalor.identifiers.grantidetifier.IdentiferGrantUtils.grantIdentifer(app, androidId);
        assertEquals("a1b2c3", androidId.await().getIdentifier());

        // This result code makes an OAID lookup answer code 2, so getting 2 back shows the type
        // reached the provider.
        MdidSdkHelper.setDevice(1008611, null);
        Device.Answers oaid = new Device.Answers();
        com.ralvalor.identifiers.grantidetifier.IdentiferGrantUtils.grantIdentifer(app, oaid, IdentifiersType.OAID);
        assertEquals(2, oaid.await().getCode());
    }

    @Test
    public void oldestApiShowsItsToastWhenTheProviderFails() {
        // The provider's call now throws, so the oldest API takes its failure path and shows its
        // toast instead of answering.
        Device.failProvider();
        com.ralvalor.identifiers.grantidetifier.IdentiferGrantUtils.grantIdentifer(app, new Device.Answers());
        assertTrue(ShadowToast.showedToast("请开启获取唯一标识的关联启动应用"));
    }
}
