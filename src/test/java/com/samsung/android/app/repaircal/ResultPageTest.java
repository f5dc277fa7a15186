/*
 * Robolectric test of one whole calibration run: two parts are picked, the battery initialisation
 * unit is confirmed and the range sensor unit is skipped, then the parts screen reopens as the
 * result page. The test keeps the ActivityController so the returning intent can be delivered to
 * the same parts activity with newIntent. It then checks the unit statuses, the stored total time,
 * the bottom text, the repair-list broadcast and the close-app dialog.
 */
package com.samsung.android.app.repaircal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.samsung.android.app.repaircal.control.GdPreferences;
import com.samsung.android.app.repaircal.diagunit.manual.MobileDoctor_Manual_Battery_initialize;
import com.samsung.android.app.repaircal.diagunit.manual.MobileDoctor_Manual_RangeSensor_Cal_Self;
import com.samsung.android.app.repaircal.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultPageTest {

    @Test
    public void aWholeRunEndsOnTheResultPage() throws Exception {
        Host.phone(Host.MODEL);
        // Units.service is given the bound diagnostics service before any unit screen is opened.
        Units.service = Host.diagnosticsService();
        ActivityController<GcPartsActivity> controller = Robolectric.buildActivity(GcPartsActivity.class).setup();
        GcPartsActivity parts = controller.get();
        Units.run(2);
        Units.tap(parts, R.id.recycler_view);
        ((androidx.recyclerview.widget.RecyclerView) parts.findViewById(R.id.recycler_view))
                .findViewHolderForAdapterPosition(1).itemView.performClick();
        Units.tap(parts, R.id.start_diagnostic_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); // the notice is read first
        // This second press starts the first calibration unit.
        Units.tap(parts, R.id.start_diagnostic_button);

        MobileDoctor_Manual_Battery_initialize battery = Units.open(MobileDoctor_Manual_Battery_initialize.class);
        Units.tap(battery, R.id.diagnostic_unit_button1);
        // The battery unit asks for confirmation; the positive button starts the initialisation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Units.run(2);
        // Button 2 on the range sensor unit is the action the result page later shows as Skipped.
        Units.tap(Units.open(MobileDoctor_Manual_RangeSensor_Cal_Self.class), R.id.diagnostic_unit_button2);

        // The intent sent back to the parts screen carries is_result_page, and newIntent delivers
        // it to the existing activity instead of building a new one.
        Intent back = Units.next();
        assertTrue(back.getBooleanExtra("is_result_page", false));
        controller.newIntent(back);
        Units.run(1);
        // Each part is followed by its units and their outcomes: Completed for the battery,
        // Skipped for the range sensor.
        assertEquals(List.of("Battery", "Battery initialisation", "Completed", "Range sensor calibration", "Skipped"),
                PartsFlowTest.texts(parts.findViewById(R.id.recycler_view), new ArrayList<>()));
        // The total time is stored as a string preference.
        assertEquals("0.6", GdPreferences.get(parts, "TOTAL_TIME", null));
        assertEquals("Skipped calibrations can be run again later.\nFor failed calibrations, contact a service centre.\n"
                + "Restart the phone to apply the calibrations.",
                ((TextView) parts.findViewById(R.id.bottom_description_view)).getText().toString());
        // Takes the first broadcast sent with the service agent's request action.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.samsung.android.service.svcagent.INTENT_ACTION_SGC_REQUEST".equals(i.getAction()))
                .findFirst().get();
        String repairList = broadcast.getStringExtra("repairList");
        // The repair list starts with the VER1 marker and the battery part and contains both diag
        // codes with a digit appended; the list itself is the assertion message, so a failure
        // prints it.
        assertTrue(repairList, repairList.startsWith("VER1,BATT,") && repairList.contains("DA31") && repairList.contains("AJI5"));

        // On the result page the start button asks whether to close the app, and confirming it
        // finishes the activity.
        Units.tap(parts, R.id.start_diagnostic_button);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close the app?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Units.run(0.1);
        assertTrue(parts.isFinishing());
    }
}
