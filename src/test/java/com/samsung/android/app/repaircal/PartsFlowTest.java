/*
 * Robolectric tests of the parts screen: choosing parts in a RecyclerView, moving on to the list
 * of calibrations they need, and starting the first calibration unit. setUp sets up the phone and
 * the diagnostics service before it builds the activity, then lets the main looper run so that the
 * rows are bound. The helpers find a row by its adapter position, read the selection counter in
 * the custom action bar, and collect the visible texts of a view tree; PartsRulesTest and
 * ResultPageTest use the static idle and texts helpers as well.
 */
package com.samsung.android.app.repaircal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.app.repaircal.diagunit.manual.MobileDoctor_Manual_OpticalFingerPrintCal;
import com.samsung.android.app.repaircal.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartsFlowTest {
    private GcPartsActivity mParts;

    @Before
    public void setUp() throws Exception {
        // The phone and the diagnostics service must exist before the activity is built, because
        // the part list is built from them.
        Host.phone(Host.MODEL);
        Host.diagnosticsService();
        mParts = Robolectric.buildActivity(GcPartsActivity.class).setup().get();
        idle();
    }

    /**
     * Runs everything posted to the main looper within the next 2 simulated seconds, including
     * delayed work such as list updates and animations.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private View row(int position) {
        RecyclerView list = mParts.findViewById(R.id.recycler_view);
        // Only bound rows have a view holder; for a position that is not laid out this returns
        // null and the call fails.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The counter lives in the action bar's custom view, which shows only while parts are being
     * selected.
     */
    private String selectedCount() {
        return ((TextView) mParts.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_select_count))
                .getText().toString();
    }

    /** The visible texts of the current page's list, in order. */
    static List<String> texts(View view, List<String> out) {
        // Walks the tree depth-first and skips both GONE and INVISIBLE subtrees, so the result is
        // the on-screen text in layout order.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    @Test
    public void pickTwoPartsThenNextListsTheirCalibrations() {
        // The four parts, in the order the list shows them.
        assertEquals(List.of("Display", "Battery", "Back glass", "Charging port"),
                texts(mParts.findViewById(R.id.recycler_view), new ArrayList<>()));
        row(0).performClick();
        idle();
        row(1).performLongClick();
        row(1).performClick();
        idle();
        // After clicking row 0 and then long-clicking and clicking row 1, the test expects two
        // parts to be selected.
        assertEquals("2 selected", selectedCount());
        View next = mParts.findViewById(R.id.start_diagnostic_button);
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        idle();
        // The next page groups the calibrations under each chosen part, with Battery before
        // Display even though Display was picked first; range sensor calibration appears under
        // both parts.
        assertEquals(List.of("Battery", "Battery initialisation", "Range sensor calibration",
                        "Display", "Fingerprint sensor calibration", "Range sensor calibration"),
                texts(mParts.findViewById(R.id.recycler_view), new ArrayList<>()));
    }

    @Test
    public void selectAllThenStartRunsTheFirstUnit() {
        row(2).performClick();
        idle();
        mParts.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_select_all_container).performClick();
        idle();
        // Select all marks all four parts.
        assertEquals("4 selected", selectedCount());
        // The first press only moves to the calibration list; the second press starts the first
        // unit.
        mParts.findViewById(R.id.start_diagnostic_button).performClick();
        idle();

        mParts.findViewById(R.id.start_diagnostic_button).performClick();
        idle();
        Intent unit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MobileDoctor_Manual_OpticalFingerPrintCal.class.getName(), unit.getComponent().getClassName());
        // The unit is told it is step 1 of 3, and that it is a fresh start rather than a
        // re-creation.
        assertEquals(1, unit.getIntExtra("DIAG_PROGRESS_CURRENT_COUNT", 0));
        assertEquals(3, unit.getIntExtra("DIAG_PROGRESS_TOTAL_COUNT", 0));
        assertFalse(unit.getBooleanExtra("CREATED_AGAIN", true));

        // Pressing start a third time is expected to show this toast instead of starting another
        // unit.
        mParts.findViewById(R.id.start_diagnostic_button).performClick();
        assertEquals("No calibration is assigned to the selected parts.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backUpAboutAndEmptyNextFollowTheirRules() {
        mParts.onOptionsItemSelected(new RoboMenuItem(R.id.menu_open_about_page));
        assertEquals(GcAboutActivity.class.getName(), shadowOf(mParts).getNextStartedActivity().getComponent().getClassName());

        row(0).performClick();
        idle();
        // A second click on the same row clears it, so no part is selected and the bottom bar
        // overlay hides.
        row(0).performClick();
        idle();
        assertEquals(View.GONE, mParts.findViewById(R.id.bottom_bar_overlay).getVisibility());
        mParts.findViewById(R.id.start_diagnostic_button).performClick();
        assertEquals("No parts selected.", ShadowToast.getTextOfLatestToast());

        // Back while selecting is expected to leave selection mode rather than close the screen;
        // afterwards the custom action bar is gone or hidden.
        mParts.onBackPressed();
        assertFalse(mParts.isFinishing());
        assertTrue(mParts.getSupportActionBar().getCustomView() == null || !mParts.getSupportActionBar().getCustomView().isShown());
        // The home (up) item does close the screen.
        mParts.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(mParts.isFinishing());
    }
}
