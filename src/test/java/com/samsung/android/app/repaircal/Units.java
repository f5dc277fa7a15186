/*
 * Drives the calibration units in Robolectric tests. start has the diagnostics service binder
 * begin with a set of parts. run advances the main looper in steps while real time passes, so
 * worker threads make progress. next and open take the activities the app has started in turn, and
 * tap, texts, shows and button act on and read an activity's views. Each test calls start before
 * opening a unit, so an activity start is queued.
 */
package com.samsung.android.app.repaircal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives calibration units as the service starts them. */
final class Units {
    /**
     * Replaced by each start; being static, it holds the binder of the latest start across tests
     * in the same JVM.
     */
    static DiagnosticsService.LocalBinder service;

    /**
     * The phone model is set before the binder is fetched. The parts go in as the bundle's
     * "selected_parts" string, for example "BATT" or "CHAR".
     */
    static void start(String parts) throws Exception {
        Host.phone(Host.MODEL);
        service = Host.diagnosticsService();
        GDBundle bundle = new GDBundle("start_diag_bundle");
        bundle.putString("selected_parts", parts);
        service.startDiagnostics(bundle);
    }

    /** Runs the main looper and the units' worker threads for about the given time. */
    static void run(double seconds) throws InterruptedException {
        // Each pass advances the looper clock 100 ms and sleeps 50 ms of wall time. run(0.5) makes
        // 5 passes: 500 ms of looper time and about 250 ms of real time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * The half second lets starts posted by the service or a unit reach the shadow application.
     * Starts are taken oldest first, and the result is null when none is queued.
     */
    static Intent next() throws InterruptedException {
        run(0.5);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the next started activity, which must be of the given class. */
    static <T extends Activity> T open(Class<T> unit) throws InterruptedException {
        Intent intent = next();
        assertEquals(unit.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume. The following run lets the
        // work that posts settle before the test reads the screen.
        T activity = Robolectric.buildActivity(unit, intent).setup().get();
        run(0.5);
        return activity;
    }

    static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // One second after the click covers the handler's posted steps and any worker thread that
        // the click starts.
        run(1);
    }

    static List<String> texts(Activity activity) {
        return PartsFlowTest.texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    static boolean shows(Activity activity, String text) {
        // This is list equality, so the text must match a whole collected entry, including
        // embedded newlines, and not a substring.
        return texts(activity).contains(text);
    }

    static View button(Activity activity, String text) {
        // Only touchable views are searched, and text must match exactly. On a miss, the error
        // lists every collected text to show what the screen held.
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText())) {
                return view;
            }
        }
        throw new AssertionError("no button " + text + " in " + texts(activity));
    }
}
