/*
 * Shared test support for the identifier tests. reset returns every static source and singleton to
 * an empty device, and call starts a lookup the way the client does, through ContentResolver.call.
 * failProvider swaps in a provider that throws, and Answers collects whatever the provider sends
 * back. Answers are posted through the main looper, so Answers.await idles that looper while it
 * waits; this lets a test on the test thread still receive them.
 */
package com.ralvalor.identifiers.library;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.ralvalor.multichip.jniapi.JarMultiJniApiManager;
import com.ralvalor.multichip.param.JniApiParam;
import com.ralvalor.sslvpn.api.VpnApi50Impl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: a device that holds nothing, the provider's start, and a listener that collects.
 */
public class Device {

    /** Puts back the stand-ins' defaults and the singletons that outlive a test. */
    public static void reset() {
        ga.mdm.PolicyManager.setDeviceInfo(null);
        // By the provider tests this code makes an OAID lookup answer 3, so no test gets an OAID
        // unless it sets one.
        MdidSdkHelper.setDevice(1008612, null);
        JarMultiJniApiManager.setChips(0, new ArrayList<JniApiParam>());
        VpnApi50Impl.setCardId(null);
        // Clearing the helper singleton makes the next lookup build a fresh helper.
        // oaidInitEntryRunsOncePerHelper relies on this to count a single init.
        ReflectionHelpers.setStaticField(IdentifiersHelper.class, "singleton", null);
        // The cached IMEI is a static field; setting it to empty makes the next getDeviceIMEI read
        // the sources again.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "deviceIMEI", "");
    }

    /** Starts a lookup the way the client does. */
    public static Answers call(int typeOrdinal) {
        Answers answers = new Answers();
        Bundle bundle = new Bundle();
        // The listener travels as its binder inside the Bundle. The type travels as an ordinal,
        // which IdentifiersType.get maps back to a constant.
        bundle.putBinder("identifier_listener_bundle", answers.asBinder());
        bundle.putInt("identifier_type_bundle", typeOrdinal);
        RuntimeEnvironment.getApplication().getContentResolver()
                .call(Uri.parse("content://com.ralvalor.identifiers.provider"), "methodIdentifier", null, bundle);
        return answers;
    }

    /** Puts a provider at the authority whose call fails, as a refused call does. */
    public static void failProvider() {
        ShadowContentResolver.registerProviderInternal("com.ralvalor.identifiers.provider", new IdentifiersProvider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                // Thrown from call itself, so every lookup at this authority fails whatever its
                // type.
                throw new SecurityException("provider refused");
            }
        });
    }

    public static class Answers extends IIdentifierListener.Stub {
        public final List<IdentiferBean> beans = new ArrayList<>();
        public Thread thread;

        @Override
        public synchronized void getIndetifier(IdentiferBean bean) {
            beans.add(bean);
            thread = Thread.currentThread();
        }

        /** Runs the main looper until the first answer arrives, and returns it. */
        public IdentiferBean await() throws InterruptedException {
            // Tries up to 500 rounds of 10 ms, about five seconds, before failing with "no
            // answer". Only the first answer is returned; any later ones stay in beans for tests
            // that count them.
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                synchronized (this) {
                    if (!beans.isEmpty()) {
                        return beans.get(0);
                    }
                }
                Thread.sleep(10);
            }
            throw new AssertionError("no answer");
        }
    }
}
