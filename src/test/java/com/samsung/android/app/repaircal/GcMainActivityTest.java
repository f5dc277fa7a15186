/*
 * Robolectric test of the launch gate in the main activity, which shows a toast and exits the
 * process for a build it treats as expired or for a model it does not support. Host.trapExit turns
 * that exit into Host.ExitException, so setup throws and the test can still read the toast;
 * tearDown removes the security manager again so later tests can exit normally.
 */
package com.samsung.android.app.repaircal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.samsung.android.app.repaircal.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GcMainActivityTest {
    @Before
    public void setUp() {
        Host.trapExit();
    }

    @After
    public void tearDown() {
        System.setSecurityManager(null);
    }

    @Test
    public void launchGateExitsForExpiredBuildAndUnsupportedModel() throws Exception {
        Host.phone(Host.MODEL);
        assertThrows(Host.ExitException.class, () -> Robolectric.buildActivity(GcMainActivity.class).setup());
        // The default model passes the model check, so the expired-build message is the one shown.
        assertEquals("Try again after getting new version.", ShadowToast.getTextOfLatestToast());

        Host.phone("SM-A125U");
        assertThrows(Host.ExitException.class, () -> Robolectric.buildActivity(GcMainActivity.class).setup());
        // This model is expected to fail the model check.
        assertEquals("This model is NOT supported.", ShadowToast.getTextOfLatestToast());
    }
}
