/*
 * Robolectric tests of the About activity, its update check against a local store stub, and the
 * open-source licence page. Each test builds a fresh activity through the about() helper, which
 * keeps advancing simulated time until the update container is visible, so the assertions read the
 * description only after the check has answered. Before each test the host is set up as a phone of
 * the default model, and after each test the store stub is cleared so that a published version or
 * an error reply does not carry into the next test.
 */
package com.samsung.android.app.repaircal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.samsung.android.app.repaircal.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private static final String PACKAGE = "com.samsung.android.app.repaircal";

    @Before
    public void setUp() throws Exception {
        // The update check and the version text depend on the host looking like a supported phone,
        // so this runs before any activity is built.
        Host.phone(Host.MODEL);
    }

    @After
    public void tearDown() {
        // StoreServer keeps state across tests; without clearing it, a version published in one
        // test would turn another test's "latest version" reply into "new version".
        StoreServer.clear();
    }

    /** Opens the About page and waits until its update check has answered. */
    private static GcAboutActivity about() throws Exception {
        GcAboutActivity about = Robolectric.buildActivity(GcAboutActivity.class).setup().get();
        // Polls at most 50 times with 0.2 simulated seconds each, so roughly 10 seconds. If the
        // container never becomes visible, the activity is still returned and the failure surfaces
        // later as a wrong description text.
        for (int i = 0; i < 50 && about.findViewById(R.id.update_container).getVisibility() != View.VISIBLE; i++) {
            Units.run(0.2);
        }
        return about;
    }

    /**
     * Reads the answer of the update check, which the tests compare with the exact user-facing
     * sentences.
     */
    private static String update(GcAboutActivity about) {
        return ((TextView) about.findViewById(R.id.update_description)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndAppInfoOpensTheDetails() throws Exception {
        GcAboutActivity about = about();
        assertEquals("Version 1.0.6-usa", ((TextView) about.findViewById(R.id.version_description)).getText().toString());
        // Selecting the App info menu item is expected to open the system application details
        // screen, with a "package:" URI naming this app.
        about.onOptionsItemSelected(new RoboMenuItem(R.id.menu_app_info));
        Intent details = shadowOf(about).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:" + PACKAGE, details.getDataString());
    }

    @Test
    public void theUpdateCheckReportsNoUpdateAnUpdateOrOffline() throws Exception {
        GcAboutActivity about = about();
        assertEquals("The latest version is installed.", update(about));
        assertEquals(View.GONE, about.findViewById(R.id.update_button).getVisibility());

        // Publishing a version of this package makes the stub store report an update, so the next
        // About page must offer the update button.
        StoreServer.publish(PACKAGE, 20230301);
        about = about();
        assertEquals("A new version is available.", update(about));
        about.findViewById(R.id.update_button).performClick();
        // The store intent is started through the application context rather than the activity, so
        // it is read from the application's shadow.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("samsungapps://ProductDetail/" + PACKAGE + "/?source=Self Repair Assistant", store.getDataString());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both calls are needed so the activity sees no active network by either query, and the
        // check ends with the offline message.
        shadowOf(network).setDefaultNetworkActive(false);
        shadowOf(network).setActiveNetworkInfo(null);
        about = about();
        assertEquals("Unable to check for updates. Connect to a network and try again.", update(about));
        // In the offline state the button retries the check, which shows the loading indicator
        // again.
        about.findViewById(R.id.update_button).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_version_checking_loading).getVisibility());
    }

    @Test
    public void anErrorReplyWithoutAMessageEndsTheCheck() throws Exception {
        // An error code with no message must still end the check, here with the same text as "no
        // update".
        StoreServer.error("5000");
        assertEquals("The latest version is installed.", update(about()));
    }

    @Test
    public void theLicencePageShowsTheNotice() throws Exception {
        GcOpenSourceLicenseActivity licences = Robolectric.buildActivity(GcOpenSourceLicenseActivity.class).setup().get();
        WebView page = licences.findViewById(R.id.open_source_license_page);
        // The WebView receives URL-encoded data, so it is decoded before the notice text is
        // searched.
        String html = URLDecoder.decode(shadowOf(page).getLastLoadData().data, StandardCharsets.UTF_8);
        assertTrue(html.contains("ZXing Android Embedded") && html.contains("Apache License"));
        // The home (up) item closes the licence page.
        licences.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(licences.isFinishing());
    }
}
