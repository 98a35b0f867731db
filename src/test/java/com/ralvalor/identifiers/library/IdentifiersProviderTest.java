package com.ralvalor.identifiers.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdentifiersProviderTest {

    @Test
    public void androidIdAnswersCodeOne() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        final List<IdentiferBean> answers = new ArrayList<>();
        IIdentifierListener.Stub listener = new IIdentifierListener.Stub() {
            @Override
            public void getIndetifier(IdentiferBean bean) {
                answers.add(bean);
            }
        };
        Bundle bundle = new Bundle();
        bundle.putBinder("identifier_listener_bundle", listener.asBinder());
        bundle.putInt("identifier_type_bundle", IdentifiersType.ANDROID_ID.ordinal());
        app.getContentResolver().call(Uri.parse("content://com.ralvalor.identifiers.provider"), "methodIdentifier", null, bundle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertEquals(1, answers.get(0).getCode());
        assertEquals("a1b2c3", answers.get(0).getIdentifier());
    }
}
