/*
 * Tests that start the diagnostics service for one part group and walk single calibration units
 * through their screens: battery reset, range sensor, optical fingerprint and its Goodix child
 * screen. Each test then checks the result in GdGlobal's counters and the device files the unit
 * wrote. Tests steer outcomes by writing, deleting or replacing those files between start and
 * open. OpticalFingerprintSensor.saves is a static switch that the test changing it must restore,
 * since later tests share it.
 */
package com.samsung.android.app.repaircal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.samsung.android.app.repaircal.common.Defines.ResultType;
import com.samsung.android.app.repaircal.common.GdGlobal;
import com.samsung.android.app.repaircal.control.GdResultCertHubBuilder;
import com.samsung.android.app.repaircal.diagunit.manual.MobileDoctor_Manual_Battery_initialize;
import com.samsung.android.app.repaircal.diagunit.manual.MobileDoctor_Manual_OpticalFingerPrintCal;
import com.samsung.android.app.repaircal.diagunit.manual.MobileDoctor_Manual_OpticalFingerPrintCal_Goodix;
import com.samsung.android.app.repaircal.diagunit.manual.MobileDoctor_Manual_RangeSensor_Cal_Self;
import com.samsung.android.bio.fingerprint.OpticalFingerprintSensor;
import com.samsung.android.view.SystemKeyRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest {
    /**
     * Tests write "FAIL" or "PASS" lines here to choose whether a range calibration attempt fails
     * or passes.
     */
    private static final Path RANGE_NODE = Path.of("/sys/class/sensors/range_sensor/open_calibration");

    private static String node(String path) throws Exception {
        // trim drops the trailing newline, so values compare equal to plain strings such as "0".
        return Files.readString(Path.of(path)).trim();
    }

    /**
     * Button1 opens the reset confirmation and its positive button accepts it. The two seconds let
     * the reset finish and record DA3 before callers read it.
     */
    private static void resetBattery(MobileDoctor_Manual_Battery_initialize unit) throws Exception {
        Units.tap(unit, R.id.diagnostic_unit_button1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Units.run(2);
    }

    private static MobileDoctor_Manual_RangeSensor_Cal_Self pressVolumeKey(MobileDoctor_Manual_RangeSensor_Cal_Self unit)
            throws Exception {
        // onKeyDown is called directly, so only the activity's handler sees the key. The 1.5 s
        // covers the attempt it starts, and the same unit is returned.
        unit.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Units.run(1.5);
        return unit;
    }

    @Test
    public void batteryResetPassesAndTheNextUnitStarts() throws Exception {
        Units.start("BATT");
        MobileDoctor_Manual_Battery_initialize unit = Units.open(MobileDoctor_Manual_Battery_initialize.class);
        // While open, the battery unit holds the Home key: the requester recorded for KEYCODE_HOME
        // must be its own component.
        assertEquals(unit.getComponentName(), SystemKeyRequests.getRequester(KeyEvent.KEYCODE_HOME));
        resetBattery(unit);
        assertEquals(ResultType.PASS, GdGlobal.mRepairResultCounter.getResult("DA3"));
        // After a reset, the discharge level and cycle count read zero and asoc reads 100.
        assertEquals("0", node("/efs/FactoryApp/batt_discharge_level"));
        assertEquals("0", node("/sys/class/power_supply/battery/battery_cycle"));
        assertEquals("100", node("/efs/FactoryApp/asoc"));
        assertTrue(unit.isFinishing());
        // After finishing, the service goes on to the next unit of BATT, which must be the range
        // sensor calibration.
        Units.open(MobileDoctor_Manual_RangeSensor_Cal_Self.class);
    }

    @Test
    public void rangeSensorPassesAfterAVolumeKey() throws Exception {
        Units.start("CHAR");
        MobileDoctor_Manual_RangeSensor_Cal_Self unit = Units.open(MobileDoctor_Manual_RangeSensor_Cal_Self.class);
        Units.tap(unit, R.id.diagnostic_unit_button1);
        assertTrue(Units.shows(unit, "Place the phone face down on a flat surface, 30 cm from a wall.\nPress a volume key to start."));
        pressVolumeKey(unit);
        // This unit's result goes to mTotalResultCounter under AJI, while DA3 and DA7 go to
        // mRepairResultCounter.
        assertEquals(ResultType.PASS, GdGlobal.mTotalResultCounter.getResult("AJI"));
        assertTrue(unit.isFinishing());
    }

    @Test
    public void opticalFingerprintCalibrationPassesThroughTheJigSteps() throws Exception {
        Units.start("DISP");
        MobileDoctor_Manual_OpticalFingerPrintCal unit = Units.open(MobileDoctor_Manual_OpticalFingerPrintCal.class);
        Units.tap(unit, R.id.diagnostic_unit_button1);
        // The jig steps come in this order, each with its own guidance, and each is passed with
        // Next.
        for (String box : new String[] {"white", "black", "chart"}) {
            assertTrue(Units.shows(unit, "Put the " + box + " box of the jig on the sensor area, then tap Next."));
            Units.tap(unit, R.id.diagnostic_unit_button1);
        }
        assertEquals(ResultType.PASS, GdGlobal.mRepairResultCounter.getResult("DA7"));
        // Once DA7 passes, the sensor's static mask token is null again.
        assertNull(OpticalFingerprintSensor.maskToken);
    }

    /** Opens the Goodix child screen from DA7 on a Goodix sensor and takes it through its steps. */
    private static MobileDoctor_Manual_OpticalFingerPrintCal_Goodix runGoodix(Intent request) throws Exception {
        // Built straight from the parent's request, so the test owns its lifecycle, and no result
        // reaches the parent unless a test delivers it.
        MobileDoctor_Manual_OpticalFingerPrintCal_Goodix goodix =
                Robolectric.buildActivity(MobileDoctor_Manual_OpticalFingerPrintCal_Goodix.class, request).setup().get();
        for (int step = 0; step < 3; step++) {
            Units.run(0.5);
            // Each of the three steps waits for the screen, taps Next, then allows three seconds
            // for the sensor work.
            Units.tap(goodix, R.id.diagnostic_unit_button1);
            Units.run(3);
        }
        return goodix;
    }

    private static MobileDoctor_Manual_OpticalFingerPrintCal openGoodixUnit() throws Exception {
        Units.start("DISP");
        // The vendor and name files are written after start and before open, so the unit reads a
        // Goodix sensor when it opens.
        Files.writeString(Path.of("/sys/class/fingerprint/fingerprint/vendor"), "GOODIX\n");
        Files.writeString(Path.of("/sys/class/fingerprint/fingerprint/name"), "GW9578\n");
        return Units.open(MobileDoctor_Manual_OpticalFingerPrintCal.class);
    }

    @Test
    public void goodixScreenHandsItsSuccessTimeBack() throws Exception {
        MobileDoctor_Manual_OpticalFingerPrintCal unit = openGoodixUnit();
        // The value written into the app's calibration file must come back inside DA7's result
        // text as "FpOptCal_Value(<value>/Scan_ok)".
        Files.writeString(new File(unit.getFilesDir(), "fingerprint_calibration").toPath(), "1700000000000");
        Units.tap(unit, R.id.diagnostic_unit_button1);
        Intent request = Units.next();
        MobileDoctor_Manual_OpticalFingerPrintCal_Goodix goodix = runGoodix(request);
        assertEquals("319", node("/sys/class/lcd/panel/mask_brightness"));
        // Robolectric does not route the child's result to the parent, so the child's result code
        // and intent are handed to the parent here.
        shadowOf(unit).receiveResult(request, shadowOf(goodix).getResultCode(), shadowOf(goodix).getResultIntent());
        assertEquals(ResultType.PASS, GdGlobal.mRepairResultCounter.getResult("DA7"));
        // mResult is private and static, so it is read by reflection; it maps each result code to
        // its record.
        Map<String, ?> results = ReflectionHelpers.getStaticField(GdResultCertHubBuilder.class, "mResult");
        assertTrue(results.get("DA7").toString().contains("FpOptCal_Value(1700000000000/Scan_ok)"));
    }

    @Test
    public void goodixScreenOffersRetryWhenTheSensorRefusesTheData() throws Exception {
        MobileDoctor_Manual_OpticalFingerPrintCal unit = openGoodixUnit();
        Units.tap(unit, R.id.diagnostic_unit_button1);
        // With saves off, the sensor refuses the calibration data. The finally block restores it
        // so later tests see saving on.
        OpticalFingerprintSensor.saves = false;
        try {
            MobileDoctor_Manual_OpticalFingerPrintCal_Goodix goodix = runGoodix(Units.next());
            assertTrue(Units.shows(goodix, "Calibration failed. Check the position of the phone and try again."));
            // On refusal, the Goodix screen stays open with its retry message instead of
            // finishing.
            assertFalse(goodix.isFinishing());
        } finally {
            OpticalFingerprintSensor.saves = true;
        }
    }

    @Test
    public void batteryIsNotSupportedWithoutItsRecordAndFailsWhenTheLevelStays() throws Exception {
        Units.start("BATT");
        // With no asoc record when the unit opens, the reset reports NS.
        Files.delete(Path.of("/efs/FactoryApp/asoc"));
        resetBattery(Units.open(MobileDoctor_Manual_Battery_initialize.class));
        assertEquals(ResultType.NS, GdGlobal.mRepairResultCounter.getResult("DA3"));

        Path level = Path.of("/efs/FactoryApp/batt_discharge_level");
        Units.start("BATT");
        Files.delete(level);
        // A directory now sits at the level path, so the level cannot be written as a file and the
        // reset reports FAIL.
        Files.createDirectory(level);
        resetBattery(Units.open(MobileDoctor_Manual_Battery_initialize.class));
        assertEquals(ResultType.FAIL, GdGlobal.mRepairResultCounter.getResult("DA3"));
    }

    @Test
    public void rangeSensorSkipGuidanceRetryAndRecreate() throws Exception {
        Units.start("CHAR");
        // Button2 skips the unit, which records USKIP.
        Units.tap(Units.open(MobileDoctor_Manual_RangeSensor_Cal_Self.class), R.id.diagnostic_unit_button2);
        assertEquals(ResultType.USKIP, GdGlobal.mTotalResultCounter.getResult("AJI"));

        Units.start("CHAR");
        // The node reads FAIL, so the following attempts fail until the test writes PASS.
        Files.writeString(RANGE_NODE, "FAIL\n");
        MobileDoctor_Manual_RangeSensor_Cal_Self unit = Units.open(MobileDoctor_Manual_RangeSensor_Cal_Self.class);
        Units.tap(unit, R.id.diagnostic_unit_button1);
        // A second press while the first one's calibration waits starts no attempt of its own.
        unit.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        pressVolumeKey(unit);
        assertTrue(Units.shows(unit, "Nothing must cover the sensor. Press a volume key to try again."));
        pressVolumeKey(unit);
        // button throws an AssertionError if no Retry button is touchable by this point; the half
        // second lets the retry settle.
        Units.button(unit, "Retry").performClick();
        Units.run(0.5);
        Files.writeString(RANGE_NODE, "PASS\n");
        pressVolumeKey(unit);
        assertEquals(ResultType.PASS, GdGlobal.mTotalResultCounter.getResult("AJI"));

        Units.start("CHAR");
        // A controller is kept instead of using open, so the test can take the old unit through
        // pause, stop and destroy itself.
        var controller = Robolectric.buildActivity(MobileDoctor_Manual_RangeSensor_Cal_Self.class, Units.next()).setup();
        Units.tap(controller.get(), R.id.diagnostic_unit_button1);
        controller.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu key opens the unit's popup, and its retry button leads to GcRecreateActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_retry).performClick();
        assertEquals(GcRecreateActivity.class.getName(), Units.next().getComponent().getClassName());
        controller.pause().stop().destroy();
        Units.run(2);
        // Once the old unit is destroyed and two seconds pass, the unit is started again with
        // CREATED_AGAIN set to true.
        assertTrue(Units.next().getBooleanExtra("CREATED_AGAIN", false));
    }

    @Test
    public void theResultPopupAndStopEndTheUnit() throws Exception {
        Units.start("CHAR");
        MobileDoctor_Manual_RangeSensor_Cal_Self unit = Units.open(MobileDoctor_Manual_RangeSensor_Cal_Self.class);
        Units.tap(unit, R.id.diagnostic_unit_button1);
        unit.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The fail button of the same popup ends the unit with FAIL.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_fail).performClick();
        assertEquals(ResultType.FAIL, GdGlobal.mTotalResultCounter.getResult("AJI"));

        Units.start("CHAR");
        unit = Units.open(MobileDoctor_Manual_RangeSensor_Cal_Self.class);
        // The home item asks whether to stop, and the dialog's positive button confirms.
        unit.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Units.run(0.1);
        assertEquals("Calibration stopped.", ShadowToast.getTextOfLatestToast());
        Intent parts = Units.next();
        assertEquals(GcPartsActivity.class.getName(), parts.getComponent().getClassName());
        // The default here is true, so the assertion fails if is_result_page is missing as well as
        // when it is true.
        assertFalse(parts.getBooleanExtra("is_result_page", true));
        assertTrue(unit.isFinishing());
    }
}
