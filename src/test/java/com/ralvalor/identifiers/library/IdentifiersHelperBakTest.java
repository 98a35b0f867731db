/*
 * Tests IdentifiersHelperBak's singleton rules and that the type set on its Builder chooses the
 * OAID source. with() works only after setSingletonInstance, and the instance can be set only
 * once. setUp clears it through reflection, so each test starts unset.
 */
package com.ralvalor.identifiers.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.bun.miitmdid.core.MdidSdkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IdentifiersHelperBakTest {

    @Before
    public void setUp() {
        Device.reset();
        ReflectionHelpers.setStaticField(IdentifiersHelperBak.class, "singleton", null);
    }

    @Test
    public void setOnceAndTheBuildersTypePicksTheSource() {
        Application app = RuntimeEnvironment.getApplication();
        // Before any instance is set, with() throws an IllegalStateException instead of building
        // one.
        assertThrows(IllegalStateException.class, () -> IdentifiersHelperBak.with(app));
        IdentifiersHelperBak helper = new IdentifiersHelperBak.Builder(app).identifersType(IdentifiersType.OAID).build();
        IdentifiersHelperBak.setSingletonInstance(helper);
        assertSame(helper, IdentifiersHelperBak.with(app));
        // A second setSingletonInstance call is refused with an IllegalArgumentException, even for
        // a different instance.
        assertThrows(IllegalArgumentException.class,
                () -> IdentifiersHelperBak.setSingletonInstance(new IdentifiersHelperBak(app)));

        // This result code makes the OAID source answer code 4, as in the provider tests.
        MdidSdkHelper.setDevice(1008613, null);
        final IdentiferBean[] answer = new IdentiferBean[1];
        IdentifiersHelperBak.with(app).addIdentifierListener(new IdentifierListener() {
            @Override
            public void getIndetifier(IdentiferBean bean) {
                answer[0] = bean;
            }
        });
        // The answer is checked straight after addIdentifierListener returns, so the listener must
        // already have been called by then.
        assertEquals(4, answer[0].getCode());
    }
}
