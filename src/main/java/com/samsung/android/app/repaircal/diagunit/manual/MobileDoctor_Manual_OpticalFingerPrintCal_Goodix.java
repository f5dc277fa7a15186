/*
 * Runs an optical under-display fingerprint sensor calibration as a scripted sequence:
 * TEST_SEQUENCES holds command/argument pairs, and runCommand carries out one pair per call, then
 * either reposts itself on mHandler or stops until the Next button is pressed. The steps show
 * guide boxes over the sensor, switch the light source and panel brightness, and send vendor
 * calibration requests through FingerprintManager.request in three phases with white, black and
 * chart targets. After the chart capture, the returned text is parsed in one of two formats and
 * each item is checked against its bounds. A pass saves the data, records a timestamp and finishes
 * with RESULT_OK; a failure shows a retry/next screen.
 */
package com.samsung.android.app.repaircal.diagunit.manual;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.control.GDNotiBundle;
import com.samsung.android.app.repaircal.control.GdResultTxt;
import com.samsung.android.app.repaircal.control.GdResultTxtBuilder;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.diagunit.control.MobileDoctorBaseActivity;
import com.samsung.android.app.repaircal.utils.UiUtils;
import com.samsung.android.app.repaircal.utils.Utils;
import com.samsung.android.bio.sdk.ta.SFingerprintHelper;
import com.samsung.android.displaysolution.SemDisplaySolutionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MobileDoctor_Manual_OpticalFingerPrintCal_Goodix extends MobileDoctorBaseActivity implements View.OnClickListener {

    /**
     * Codes passed as the command argument of requestCommand. The sequence sends 6 through 14 in
     * order; checkSpecification then sends 17 to save, or 15 when the check or the save fails.
     */
    private static final int REQUEST_FT_INIT = 6;
    private static final int REQUEST_FLESH_AUTO_EXPOSURE = 7;
    private static final int REQUEST_FLESH_H_FLESH = 8;
    private static final int REQUEST_FLESH_L_FLESH = 9;
    private static final int REQUEST_BLACK_H_DARK = 10;
    private static final int REQUEST_BLACK_L_DARK = 11;
    private static final int REQUEST_BLACK_DARK_SCREEN = 12;
    private static final int REQUEST_3D_PRE_CHART = 13;
    private static final int REQUEST_3D_CHART = 14;
    private static final int REQUEST_FT_EXIT = 15;
    private static final int REQUEST_SAVE_DATA = 17;

    /**
     * Selectors for CMD_SET_BRIGHT arguments. They double as 1-based indexes into the brightness
     * list in getParams, where 1 picks the first entry and 2 the second.
     */
    private static final int BRIGHTNESS_HIGH = 1;
    private static final int BRIGHTNESS_LOW = 2;


    /**
     * Stays null when the device lacks the fingerprint feature. In that case initialize ends the
     * test as canceled before any other code uses it.
     */
    private FingerprintManager mFpManager;
    /**
     * Holds the mask view token on API 29 and below. Non-null means a mask view has been added, so
     * setLightSource adds it at most once and removes it when the source goes to 0.
     */
    private IBinder mFpMaskToken;

    private boolean needCalprocessA536 = false;

    private static final String TAG = "MobileDoctor_Manual_OpticalFingerPrintCal_Goodix";

    private WindowManager mWindowManager;

    /**
     * Every step runs through this main-thread handler. That keeps runCommand, the UI changes and
     * the sensor requests strictly sequential.
     */
    private Handler mHandler = new Handler();
    /**
     * True while mRunCommand is queued. onPause removes the callback but leaves the flag set, so
     * onResume can queue the step again; mRunCommand clears it as soon as it runs.
     */
    private boolean mRunCommandPending = false;
    /**
     * Delay in milliseconds for each CMD_SLEEP step. It is passed straight to postDelayed.
     */
    private static final int WAIT_200 = 1000;

    /**
     * 1016 switches the light source in setLightSource, 31 is the outer code of every
     * requestCommand call, and 32 reads the brightness list in readBrightnessInfo.
     */
    private static final int REQUEST_OPTICAL_CALIBRATION = 1016;
    private static final int REQUEST_VENDOR_GOODIX_CALIBRATION = 31;
    private static final int REQUEST_GET_BRIGHTNESS = 32;

    /**
     * Sysfs node that setBrightness overwrites with the brightness as decimal text.
     */
    private static final String BRIGHTNESS_PATH_SET = "/sys/class/lcd/panel/mask_brightness";
    private static final int BRIGHTNESS_ON = 1;
    private static final int BRIGHTNESS_OFF = 0;

    private static final int BRIGHTNESS_COLOR = 5;

    private Button mBtnStart;
    private Button mBtnReboot;
    private TextView mTxtMsgGuide;
    private TextView mTxtMsgSuccess;
    private TextView mTxtMsgFailure;
    private DisplayMetrics mDisplayMetrics;
    private View mViewOuterGuideBox;
    private View mViewInnerGuideBox;
    private Button mBtnNext;

    /**
     * Index of the next command in TEST_SEQUENCES. It is reset to 0 by initStart and advanced by 2
     * on each runCommand call, so it always points at a command rather than an argument.
     */
    private int mCommandIdx;
    private int mRetryCount;
    private static final int MAX_RETRY_COUNT = 3;

    private String mTotalResult;

    /**
     * Set when a parsed SNR item reads exactly "0.0"; reset by initStart.
     */
    private boolean mNeedToAdjustJigLocation;
    /**
     * File in the app's private files directory holding the last success time as decimal
     * milliseconds text.
     */
    private File FILE_CALIBRATION_RESULT;

    /**
     * Byte count returned by the chart request minus one. Both parsers cut mResultString to this
     * length.
     */
    private int mRequestLength = 0;
    /**
     * Trimmed text of the chart response. It is null until REQUEST_3D_CHART returns something
     * other than -1, and checkSpecification treats null as a failure.
     */
    private String mResultString = null;
    private String mSensorSpec = null;
    private String mNoticeSentence = null;

    /**
     * Filled by readBrightnessInfo; both stay 0 if the read fails.
     */
    private int mBrightnessHigh = 0;
    private int mBrightnessLow = 0;
    /**
     * True when the brightness list has five or more entries. Then CMD_SET_BRIGHT always uses the
     * high value, and setLightSource passes the source number through unchanged.
     */
    private boolean mIsExistSecondColor = false;
    /**
     * Fallback used when the display manager yields no positive value.
     */
    private static final int DEFAULT_MAX_BRIGHTNESS = 319;

    /**
     * Step codes handled by the switch in runCommand. Each one is followed by its argument in
     * TEST_SEQUENCES.
     */
    private static final int CMD_SET_GUIDE_TEXT = 1001;
    private static final int CMD_SET_GUIDE_LINE = 1002;
    private static final int CMD_SET_LIGHT_SOURCE = 1003;
    private static final int CMD_SET_BRIGHT = 1004;
    private static final int CMD_SLEEP = 1005;
    private static final int CMD_SET_NEXT_BUTTON = 1100;

    private static final int CMD_REQUEST_COMMAND = 1101;
    private static final int CMD_CHECK_SPEC = 1102;

    // Pairs of (command, argument) executed in order by runCommand()
    private static final int[] TEST_SEQUENCES = {
            CMD_SET_GUIDE_TEXT, R.string.msg_put_white_box_on_the_sensor_area,
            CMD_SET_GUIDE_LINE, 1,
            CMD_SET_NEXT_BUTTON, 0,

            CMD_SET_GUIDE_TEXT, R.string.auto_camera_wait_loading,
            CMD_SET_GUIDE_LINE, 0,

            CMD_REQUEST_COMMAND, REQUEST_FT_INIT,

            CMD_SET_BRIGHT, BRIGHTNESS_HIGH,
            CMD_SET_LIGHT_SOURCE, 1,
            CMD_SLEEP, WAIT_200,

            CMD_REQUEST_COMMAND, REQUEST_FLESH_AUTO_EXPOSURE,
            CMD_REQUEST_COMMAND, REQUEST_FLESH_H_FLESH,

            CMD_SET_BRIGHT, BRIGHTNESS_LOW,
            CMD_SET_LIGHT_SOURCE, 2,
            CMD_SLEEP, WAIT_200,

            CMD_REQUEST_COMMAND, REQUEST_FLESH_L_FLESH,
            CMD_SET_LIGHT_SOURCE, 0,



            CMD_SET_GUIDE_TEXT, R.string.msg_put_black_box_on_the_sensor_area,
            CMD_SET_GUIDE_LINE, 1,
            CMD_SET_NEXT_BUTTON, 0,

            CMD_SET_GUIDE_TEXT, R.string.auto_camera_wait_loading,
            CMD_SET_GUIDE_LINE, 0,

            CMD_SET_BRIGHT, BRIGHTNESS_HIGH,
            CMD_SET_LIGHT_SOURCE, 1,
            CMD_SLEEP, WAIT_200,

            CMD_REQUEST_COMMAND, REQUEST_BLACK_H_DARK,

            CMD_SET_BRIGHT, BRIGHTNESS_LOW,
            CMD_SET_LIGHT_SOURCE, 2,
            CMD_SLEEP, WAIT_200,

            CMD_REQUEST_COMMAND, REQUEST_BLACK_L_DARK,
            CMD_SET_LIGHT_SOURCE, 0,

            CMD_SLEEP, WAIT_200,
            CMD_REQUEST_COMMAND, REQUEST_BLACK_DARK_SCREEN,



            CMD_SET_GUIDE_TEXT, R.string.msg_put_charter_box_on_the_sensor_area,
            CMD_SET_GUIDE_LINE, 1,
            CMD_SET_NEXT_BUTTON, 0,

            CMD_SET_GUIDE_TEXT, R.string.auto_camera_wait_loading,
            CMD_SET_GUIDE_LINE, 0,

            CMD_SET_BRIGHT, BRIGHTNESS_HIGH,
            CMD_SET_LIGHT_SOURCE, 1,
            CMD_SLEEP, WAIT_200,

            CMD_REQUEST_COMMAND, REQUEST_3D_PRE_CHART,
            CMD_REQUEST_COMMAND, REQUEST_3D_CHART,

            CMD_SET_LIGHT_SOURCE, 0,
            CMD_CHECK_SPEC, 0,
    };

    /**
     * These three values go out in every TEST_RESULT bundle, under NORMAL_SCAN, SENSOR_TYPE and
     * SUCC_TIME.
     */
    private String NormalScan = "Scan_ok";
    private long successTime =0;
    private String sensor_type = "Goodix";
    /**
     * Replaced with the current time in yyyyMMddHHmm form once calibration data is saved.
     */
    private String finish_date = "198102021430";

    /**
     * Action bar title taken from the launching intent's "action_bar_txt" extra. It is used on the
     * progress and failure screens.
     */
    private String mCalOrderText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first step runs synchronously inside initialize before this extra is read. That step
        // only shows guide text, and the screens that use the title come in later, handler-driven
        // steps.
        initialize();

        mCalOrderText = getIntent().getStringExtra("action_bar_txt");
    }

    /**
     * Builds the first screen, checks for a fingerprint manager and starts the sequence. The retry
     * button on the failure screen calls it again, which restarts calibration from the first step.
     */
    private void initialize() {
        setContentLayout(R.layout.diagunit_optical_calibration);
        mLayoutManager.setDiagnosticUnitTitle(getString(R.string.optical_fingerprint_cal_title));
        mLayoutManager.setDiagnosticUnitDescriptionWithFirstButtonForOpticalCal("", "Next");
        mLayoutManager.setActionBarVisible(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FILE_CALIBRATION_RESULT = new File(getFilesDir(), "fingerprint_calibration");
        Log.i(TAG, "Cal Result Path : " + FILE_CALIBRATION_RESULT);

        //Initialize UI
        mBtnNext = (Button) findViewById(R.id.diagnostic_unit_button1);
        mBtnNext.setOnClickListener(this);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The fingerprint service is requested only when the feature is declared, so mFpManager
        // stays null on devices without it.
        if (getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
            mFpManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        }
        if (mFpManager == null) {
            forceCalFail();
            return;
        }

        // initStart runs the first step now and queues the next one with a zero delay. That queued
        // step (the guide boxes) runs only after this method returns, so mDisplayMetrics and the
        // brightness values are set by then.
        initStart();
        mDisplayMetrics = getResources().getDisplayMetrics();

        readBrightnessInfo();
    }

    /**
     * Called in checkSpecification before the save request. At that point the progress layout is
     * on screen, because the last guide text in the sequence is the wait-loading string.
     */
    private void setCompleteUi(){
        mLayoutManager.replaceProgressComplete(getString(R.string.reset_complete));
    }

    /**
     * Shown for the wait-loading guide steps while the sensor requests run. The custom title comes
     * from mCalOrderText.
     */
    private void showProgressUi() {
        setContentLayout(R.layout.diagnostic_optical_progress_and_complete_layout);
        if(UiUtils.isTabletModel()) {
            mLayoutManager.setProgressMarginBottom();
        }
        mLayoutManager.setActionBarWithCustomTitle(mCalOrderText, true, true);
        mLayoutManager.setDiagnosticUnitTitle(getString(R.string.optical_fingerprint_cal_title));
        mLayoutManager.setActionBarVisible(false);

        mLayoutManager.setProgressText(getString(R.string.calibrating));
    }

    /**
     * Rebuilds the instruction screen with desc as its text. mBtnNext is looked up again because
     * the layout has just been set anew, and the next CMD_SET_NEXT_BUTTON step shows this new
     * button.
     */
    private void showCalibrationUi(String desc) {
        setContentLayout(R.layout.diagunit_optical_calibration);
        mLayoutManager.setDiagnosticUnitTitle(getString(R.string.optical_fingerprint_cal_title));
        mLayoutManager.setDiagnosticUnitDescriptionWithFirstButtonForOpticalCal(desc, "Next");
        mLayoutManager.setActionBarVisible(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Initialize UI
        mBtnNext = (Button) findViewById(R.id.diagnostic_unit_button1);
        mBtnNext.setOnClickListener(this);
    }

    /**
     * Resets per-run state and runs the first step. Clearing mResultString keeps a result from an
     * earlier attempt out of the next spec check.
     */
    private void initStart() {
        Log.i(TAG, "sensorInfo : " + mFpManager.semGetSensorInfo());
        mCommandIdx = 0;
        mResultString = null;
        mNeedToAdjustJigLocation = false;
        runCommand();
    }

    private String getTaVersion(final Context context) {
        final SFingerprintHelper ta = new SFingerprintHelper(context);
        final String taVersion = ta.getTrustAppVersion();
        return taVersion;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Immersive mode is reapplied on each resume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Next stays hidden until a CMD_SET_NEXT_BUTTON step shows it.
        mBtnNext.setVisibility(View.GONE);

        if (mFpManager != null) {
            mRetryCount = 0;
            // Starts each resume from the high brightness value.
            setBrightness(mBrightnessHigh);
        }
        // Only a step that was queued when onPause ran is requeued. Removing the callback first
        // keeps it from being queued twice.
        if (mRunCommandPending) {
            mHandler.removeCallbacks(mRunCommand);
            mHandler.post(mRunCommand);
        }
    }

    @Override
    protected void onPause() {
        // Stops the queued step but leaves mRunCommandPending as it was, so onResume can pick the
        // sequence up again. Brightness, guide boxes and light source are then returned to their
        // idle state.
        mHandler.removeCallbacks(mRunCommand);
        setBrightness(mBrightnessHigh);
        setGuideLine(false);
        if (mFpManager != null) {
            setLightSource(0);
        }

        super.onPause();
    }

    /**
     * Pressing Next continues the sequence after a CMD_SET_NEXT_BUTTON pause. It does this by
     * posting the step that follows that pause.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(mBtnNext)) {
            mBtnNext.setVisibility(View.GONE);
            mRunCommandPending = true;
            mHandler.post(mRunCommand);
        } else {
            Log.i(TAG, "other button");
        }
    }

    /**
     * Posted by runCommand, onClick and onResume. It clears the pending flag before running so the
     * flag tracks only queued work.
     */
    Runnable mRunCommand = new Runnable() {
        @Override
        public void run() {
            mRunCommandPending = false;
            runCommand();
        }
    };

    /**
     * Carries out one (command, argument) pair. sleepTime decides what happens next: 0 posts the
     * next step at once, a positive value posts it after that many milliseconds, and -1 stops the
     * chain. For example, CMD_SLEEP with WAIT_200 reposts after 1000 ms, while CMD_SET_NEXT_BUTTON
     * waits for onClick. An index outside the array is logged and ends the chain. After
     * CMD_CHECK_SPEC the index equals the array length, but that step already returns -1.
     */
    private void runCommand() {
        if (mCommandIdx < 0 || mCommandIdx >= TEST_SEQUENCES.length) {
            Log.e(TAG, "runCommand: Invalid test sequence (" + mCommandIdx + ")");
            return;
        }

        long sleepTime = -1;
        // Both reads advance the index before the switch, so every step consumes exactly two ints.
        int cmd = TEST_SEQUENCES[mCommandIdx++];
        int arg = TEST_SEQUENCES[mCommandIdx++];
        // Only CMD_SET_GUIDE_LINE uses this; 1 shows the boxes and any other value hides them.
        boolean r_bool = (arg == 1) ? true : false;
        switch (cmd) {
            case CMD_SET_GUIDE_TEXT:
                Log.i(TAG, "CMD_SET_GUIDE_TEXT: "
                        + getString(arg).replace('\n', ' '));
                // The layout is chosen by text. Guide text containing the wait-loading string gets
                // the progress screen, and any other text becomes the instruction on the
                // calibration screen.
                if (getString(arg).contains(getString(R.string.auto_camera_wait_loading))){
                    showProgressUi();
                }else {
                    showCalibrationUi(getString(arg));
                }
                sleepTime = 0;
                break;

            case CMD_SET_GUIDE_LINE:
                Log.i(TAG, "CMD_SET_GUIDE_LINE: " + r_bool);
                setGuideLine(r_bool);
                sleepTime = 0;
                break;

            case CMD_SET_LIGHT_SOURCE:
                Log.i(TAG, "CMD_SET_LIGHT_SOURCE: " + arg);
                setLightSource(arg);
                sleepTime = 0;
                break;

            case CMD_SET_BRIGHT:
                // Without a second color, BRIGHTNESS_LOW selects mBrightnessLow; with a second
                // color, both selectors give mBrightnessHigh.
                int brightness = (arg == BRIGHTNESS_HIGH || mIsExistSecondColor == true) ? mBrightnessHigh : mBrightnessLow;

                Log.i(TAG, "CMD_SET_BRIGHT: " + brightness);
                setBrightness(brightness);
                sleepTime = 0;
                break;

            // Leaves sleepTime at -1, so nothing is reposted until onClick posts the next step.
            case CMD_SET_NEXT_BUTTON:
                mBtnNext.setVisibility(View.VISIBLE);
                sleepTime = -1;
                break;

            case CMD_SLEEP:
                Log.i(TAG, "CMD_SLEEP: " + arg);
                sleepTime = arg;
                break;

            case CMD_REQUEST_COMMAND:
                Log.i(TAG, "CMD_REQUEST_COMMAND: " + arg);
                // The return value is ignored here. Only the chart response and the save result
                // are used later.
                requestCommand(arg);
                sleepTime = 0;
                break;

            // Final step: it removes the guide boxes, then checkSpecification either finishes the
            // activity or shows the failure screen.
            case CMD_CHECK_SPEC:
                Log.i(TAG, "CMD_CHECK_SPEC");
                setGuideLine(false);
                checkSpecification();
                sleepTime = -1;
                break;

            default:
                sleepTime = 0;
                break;
        }

        if (sleepTime >= 0) {
            mRunCommandPending = true;
            mHandler.postDelayed(mRunCommand, sleepTime);
        }
    }

    /**
     * Pass reports RESULT_OK; skip and any other id report RESULT_CANCELED. Either way,
     * TEST_RESULT is sent with the current NormalScan, sensor_type and finish_date.
     */
    @Override
    public void onButtonClick(View target) {
        int resultCode = RESULT_CANCELED;

        switch (target.getId()) {
            case R.id.btn_pass:
                resultCode = RESULT_OK;
                Log.i(TAG, "[total count] pass");
                break;
            case R.id.btn_skip:
                resultCode = RESULT_CANCELED;
                Log.i(TAG, "[total count] Skip");
                break;
            default:
                break;
        }
        sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("NORMAL_SCAN", NormalScan).putString("SENSOR_TYPE", sensor_type).putString("SUCC_TIME", finish_date));
        Log.i(TAG, "finishTest 2");
        finishTest(resultCode, true);
    }

    /**
     * Sends one vendor calibration command and returns the count from the manager, where -1 means
     * failure. Only the chart command's response is kept. new String decodes the whole 4096-byte
     * buffer, and trim strips the trailing zero bytes. For example, n = 120 gives mRequestLength
     * 119. If the trimmed text is shorter than that, the substring in the parsers throws and
     * checkSpec counts a failure.
     */
    private int requestCommand(int command) {
        byte[] res = new byte[4096];
        int n = mFpManager.request(REQUEST_VENDOR_GOODIX_CALIBRATION, null, res, command, null);
        Log.i(TAG, "request(" + REQUEST_VENDOR_GOODIX_CALIBRATION + ", " + command + ") returns " + n);

        if (command == REQUEST_3D_CHART && n != -1) {
            mResultString = new String(res).trim();
            Log.i(TAG, "mResultString = " + mResultString);
            mRequestLength = n - 1;
            Log.i(TAG, "result length= " + mRequestLength);
        }

        return n;
    }

    /**
     * On a pass, the save request decides the outcome. If it succeeds, successTime gets the
     * timestamp stored by the previous success (-1 if none), because it is read before the new one
     * is written; then finish_date is stamped and the test finishes OK. If the check fails or the
     * save returns -1, REQUEST_FT_EXIT is sent and the failure screen is shown.
     */
    private void checkSpecification() {
        if (mResultString != null && checkSpec()) {
            setCompleteUi();

            int n = requestCommand(REQUEST_SAVE_DATA);
            if (n != -1) {
                successTime = getSuccessTimestamp();
                finish_date = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
                Log.i(TAG, "Cal Data SAVE");
                Log.i(TAG, "[finish_date] : " + finish_date);
                setSuccessTimestamp(System.currentTimeMillis());
                sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("NORMAL_SCAN", NormalScan).putString("SENSOR_TYPE", sensor_type).putString("SUCC_TIME", finish_date));
                Log.i(TAG, "finishTest 1");
                finishTest(RESULT_OK, true);
                return;
            }
            requestCommand(REQUEST_FT_EXIT);
            Log.i(TAG, "Cal Data Not SAVE");
            onCalFail();
        } else {
            requestCommand(REQUEST_FT_EXIT);
            Log.i(TAG, "Cal Data Not SAVE");
            onCalFail();
        }
    }

    /**
     * Parses the comma format "Result,name,min,max,val,name,...". Removing "Result," and splitting
     * gives groups of four; for example, "Result,SNR,10,100,25.5" yields one group. The loop bound
     * drops a trailing partial group, and an item with an empty bound is skipped. Returns true on
     * failure, the opposite of checkSpec. Only the first failing item goes to failName.
     */
    private boolean checkSpecVer1() {
        Log.i(TAG, "checkSpecVer1");

        String result;
        String tmp;
        String[] tmp_array = null;
        String name;
        String mininum;
        String maximum;
        String val;
        boolean isFailed = false;

        result = mResultString.substring(0, mRequestLength);
        Log.i(TAG, "Result : " + result);

        tmp = result.replace("Result,", "");
        tmp_array = tmp.split(",");

        for (int i = 0; i <= tmp_array.length - 4; i += 4) {
            name = tmp_array[i];
            mininum = tmp_array[i + 1];
            maximum = tmp_array[i + 2];
            val = tmp_array[i + 3];

            // On models whose string contains this code, the minimum for two items is replaced
            // before the check: Signal becomes 100 and Flesh Touch Diff becomes 800.
            if (Build.MODEL.contains("A525")) {
                if (name.contentEquals("Signal")) {
                    mininum = "100";
                    Log.i(TAG, "A525 checkSpec: " + name + "(" + mininum + "," + maximum + " - " + val + ")");
                } else if (name.contentEquals("Flesh Touch Diff")) {
                    mininum = "800";
                    Log.i(TAG, "A525 checkSpec: " + name + "(" + mininum + "," + maximum + " - " + val + ")");
                } else {
                    Log.i(TAG, "A525 checkSpec: " + name + "(" + mininum + "," + maximum + " - " + val + ")");
                }
            } else {
                Log.i(TAG, "checkSpec: " + name + "(" + mininum + "," + maximum + " - " + val + ")");
            }

            if (mininum.length() == 0 || maximum.length() == 0) {
                continue;
            }

            if (("SNR".equals(name)) && ("0.0".equals(val))) {
                mNeedToAdjustJigLocation = true;
            }

            if (checkValIn(name, mininum, maximum, val) == false) {
                if (isFailed == false) {
                    failName(name, val);
                }
                isFailed = true;
            }
        }
        return isFailed;
    }

    /**
     * Parses the line format. The first line is skipped as the "Date" header, and every other line
     * is "name;min;max;val". An item with "NA" as either bound is skipped; for example,
     * "Signal;100;NA;250" is not checked. A line with fewer than four fields throws, which
     * checkSpec turns into a failure. Returns true on failure.
     */
    private boolean checkSpecVer2() {
        Log.i(TAG, "checkSpecVer2");

        String result;
        String[] tmp_array = null;
        String name;
        String mininum;
        String maximum;
        String val;
        boolean isFailed = false;

        result = mResultString.substring(0, mRequestLength);
        Log.i(TAG, "Result : " + result);
        tmp_array = result.split("\\n");

        for (int i = 1; i < tmp_array.length; i++) {
            String[] cchecklist = tmp_array[i].split(";");
            name = cchecklist[0];
            mininum = cchecklist[1];
            maximum = cchecklist[2];
            val = cchecklist[3];

            Log.i(TAG, "checkSpec: " + name + "(" + mininum + "," + maximum + " - " + val + ")");

            if ("NA".equals(mininum) || "NA".equals(maximum)) {
                continue;
            }

            if (("SNR".equals(name)) && ("0.0".equals(val))) {
                mNeedToAdjustJigLocation = true;
            }
            if (checkValIn(name, mininum, maximum, val) == false) {
                if (isFailed == false) {
                    failName(name, val);
                }
                isFailed = true;
            }
        }
        return isFailed;
    }

    /**
     * Logs the name of the first failing item. Names outside the listed groups are logged as
     * "Others".
     */
    private void failName(String name, String val) {
        Log.i(TAG, "Fail name : " + name);
        if (name.equalsIgnoreCase("Signal")) {
            if (val.equalsIgnoreCase("0.00")) {

            } else if (!val.equalsIgnoreCase("0.00")) {

            }else {
                Log.i(TAG, "other  case checkSpec: " + name);
            }
        } else if (name.equalsIgnoreCase("T-Noise") || name.equalsIgnoreCase("Dark T Noise")
                || name.equalsIgnoreCase("Dark S Noise") || name.equalsIgnoreCase("SNR")
                || name.equalsIgnoreCase("Scale") || name.equalsIgnoreCase("Screen Struct Ratio")
                || name.contains("Relative illuminance") || name.contains("Cluster Number")
                || name.contains("Bad Pixel") || name.contains("Largest Bad Cluster")
                || name.contains("Shelter") || name.contains("Tilt Level")
                || name.contains("Flesh Touch Diff") || name.contains("Light Leak Ratio")) {

        } else {
            Log.i(TAG, "Others" + name);
        }
    }

    /**
     * Chooses the parser from the first four characters of the result: "Date" selects the line
     * format and anything else the comma format. Any exception, including text shorter than four
     * characters, counts as a failure. Returns true when every checked item passed.
     */
    private boolean checkSpec() {
        boolean isFailed = false;
        try {
            Log.i(TAG, "mResultString = " + mResultString);
            if(mResultString.substring(0, 4).equals("Date")) {
                isFailed = checkSpecVer2();
            } else {
                isFailed = checkSpecVer1();
            }
            if (isFailed) {
                Log.e(TAG, "checkSpec: ------------------- FAILED TO CALIBRATION -------------------");
            }
        } catch (Exception e) {
            isFailed = true;
            e.printStackTrace();
        }

        return !isFailed;
    }

    /**
     * Bounds are inclusive: with min 10 and max 100, a value of 100 passes and 100.5 fails. Any
     * field that is not a number fails the item.
     */
    private boolean checkValIn(String name, String mininum, String maximum, String val) {
        boolean isFailed = false;
        try {
            float f_mininum = Float.parseFloat(mininum);
            float f_maximum = Float.parseFloat(maximum);
            float f_val = Float.parseFloat(val);

            if ((f_val < f_mininum) || (f_val > f_maximum)) {
                Log.e(TAG, "checkSpec: out of spec");
                isFailed = true;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "checkSpec: not number format");
            isFailed = true;
        }

        return !isFailed;
    }

    /**
     * Adds two overlay squares, 23 mm and 15 mm, centred on the sensor rectangle. For example,
     * with left 500, right 580 and an outer box of 300 px, x = 540 - 150 = 390. Disabling removes
     * whichever boxes exist and nulls them, so a call with false when none are shown does nothing.
     */
    private void setGuideLine(boolean enable) {
        if (enable) {
            Rect location = mFpManager.semGetSensorAreaInDisplay();

            int guideBoxSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_MM, 23, mDisplayMetrics);
            int innerGuideBoxSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_MM, 15, mDisplayMetrics);

            final WindowManager.LayoutParams guideLp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    2036,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // From API 28 the overlay may extend into a short-edge cutout, so the sensor
            // coordinates are used as given.
            if(Build.VERSION.SDK_INT >= 28) {
                guideLp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            guideLp.gravity = Gravity.START | Gravity.TOP;
            guideLp.x = (location.left + location.right) / 2 - guideBoxSize / 2;
            guideLp.y = (location.top + location.bottom) / 2 - guideBoxSize / 2;
            guideLp.width = guideBoxSize;
            guideLp.height = guideBoxSize;
            mViewOuterGuideBox = new View(this);
            mViewOuterGuideBox.setBackgroundResource(R.drawable.white_rect);
            mWindowManager.addView(mViewOuterGuideBox, guideLp);

            // The inner box reuses guideLp with only its position and size changed.
            guideLp.x = (location.left + location.right) / 2 - innerGuideBoxSize / 2;
            guideLp.y = (location.top + location.bottom) / 2 - innerGuideBoxSize / 2;
            guideLp.width = innerGuideBoxSize;
            guideLp.height = innerGuideBoxSize;
            mViewInnerGuideBox = new View(this);
            mViewInnerGuideBox.setBackgroundResource(R.drawable.white_rect);
            mWindowManager.addView(mViewInnerGuideBox, guideLp);
        } else {
            if (mViewOuterGuideBox != null) {
                mWindowManager.removeView(mViewOuterGuideBox);
                mViewOuterGuideBox = null;
            }
            if (mViewInnerGuideBox != null) {
                mWindowManager.removeView(mViewInnerGuideBox);
                mViewInnerGuideBox = null;
            }
        }
    }

    /**
     * 0 turns the source off. Without a second color, any non-zero source is sent as 1. On API 29
     * and below, the mask view is removed before the request when turning off, and added after it
     * when turning on.
     */
    private void setLightSource(int source) {
        int resource = source;
        if (mIsExistSecondColor == false && source != 0) {
            resource = 1;
        }

        // Up to API 29 the mask view is managed here
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (mFpMaskToken != null && source == 0) {
                mFpManager.semRemoveMaskView(mFpMaskToken);
                mFpMaskToken = null;
            }
        }

        mFpManager.request(REQUEST_OPTICAL_CALIBRATION, null, null, resource, null);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (mFpMaskToken == null && source != 0) {
                mFpMaskToken = mFpManager.semAddMaskView();
            }
        }
    }

    /**
     * The response is a comma-separated list; its first entry is the high value and its second the
     * low value. For example, "200,50" gives high 200, low 50 and no second color. A return of 0
     * or less leaves all three fields unchanged.
     */
    private void readBrightnessInfo() {
        byte[] brightnessArray = new byte[2048];
        int brightnessReturn = mFpManager.request(
                REQUEST_GET_BRIGHTNESS, null, brightnessArray, 0, null);

        if (brightnessReturn <= 0) {
            Log.e(TAG, "Failed to readBrightnessInfo");
            return;
        }

        String brightnessListStr = new String(brightnessArray, 0, brightnessReturn);
        String brightness[] = brightnessListStr.split(",");
        mIsExistSecondColor = (brightness.length >= 5) ? true : false;
        mBrightnessHigh = getParams(brightness, BRIGHTNESS_HIGH);
        mBrightnessLow = getParams(brightness, BRIGHTNESS_LOW);

        Log.i(TAG, "readBrightnessInfo() high=" + mBrightnessHigh
                + ", low=" + mBrightnessLow);
    }

    /**
     * params is 1-based here: param 1 reads params[0].
     */
    private int getParams(final String params[], final int param) {
        final int brightness = Integer.valueOf(params[param-1]);
        return brightness;
    }

    /**
     * Non-negative values are converted through the display manager, and negative ones become -1.
     * A value equal to mBrightnessLow is forced to 145, so if the high and low values are equal,
     * the high call also writes 145. The float is truncated to an int and written as text; for
     * example, a fallback of 319 is written as "319".
     */
    private void setBrightness(final int brightnessValue) {
        float brightness = (brightnessValue >= 0. ? getBrightnessCorrespondingToNits(brightnessValue) : -1);

        if (brightnessValue == mBrightnessLow) {
            brightness = 145;
        }

        final String str_brightness = Integer.toString((int)brightness);
        Log.i(TAG, "setBrightness(" + brightnessValue + " nit) "
                + "brightness=" + brightness);
        writeFile(new File(BRIGHTNESS_PATH_SET), str_brightness.getBytes());
    }

    /**
     * Returns -1 when the file is absent or its trimmed text is not a base-10 long.
     */
    private long getSuccessTimestamp() {
        byte[] buf = readFile(FILE_CALIBRATION_RESULT);
        if (buf != null) {
            String timeString = (new String(buf)).trim();
            Log.i(TAG, "SuccessTime =" + timeString);
            try {
                return Long.parseLong(timeString, 10);
            } catch (NumberFormatException ignore) { }
        }
        return -1L;
    }

    /**
     * -1 deletes the stored timestamp; any other value overwrites the file with it.
     */
    private void setSuccessTimestamp(final long timestamp) {
        if (timestamp == -1) {
            if (FILE_CALIBRATION_RESULT.exists()) {
                if (!FILE_CALIBRATION_RESULT.delete()) {
                    Log.e(TAG, "Failed to calibration timestamp file.");
                }
            }
        } else {
            writeFile(FILE_CALIBRATION_RESULT, Long.toString(timestamp).getBytes());
        }
    }

    /**
     * Asks the display manager for the fingerprint backlight value. Both Exception and Error are
     * caught, so any failure of that call, and any result of 0 or below, falls back to
     * DEFAULT_MAX_BRIGHTNESS.
     */
    private float getBrightnessCorrespondingToNits(final int brightnessValue) {
        float nitsCorrespondingToInput = 0;

        SemDisplaySolutionManager semDisplaySolutionMgr = (SemDisplaySolutionManager)
                getApplicationContext().getSystemService(SemDisplaySolutionManager.class);
        if (semDisplaySolutionMgr != null) {
            try {
                nitsCorrespondingToInput = semDisplaySolutionMgr.getFingerPrintBacklightValue(brightnessValue);
            } catch(Exception e) {
                e.printStackTrace();
            } catch(Error e) {
                e.printStackTrace();
            }
        }

        if (nitsCorrespondingToInput <= 0.) {
            Log.w(TAG, "getBrightnessCorrespondingToNits: use default value, " + nitsCorrespondingToInput);
            nitsCorrespondingToInput = DEFAULT_MAX_BRIGHTNESS;
        }
        return nitsCorrespondingToInput;
    }

    /**
     * A single read fills a buffer sized to the file length. Returns null when the file is null or
     * missing, or when the read reports end of stream.
     */
    public static byte[] readFile(final File file) {
        byte[] value = null;

        if (file != null && file.exists()) {
            try (FileInputStream fin = new FileInputStream(file)) {
                value = new byte[(int) file.length()];
                int len = fin.read(value);
                if (len < 0) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Truncates and rewrites the file. IOExceptions are only printed, so a failed brightness write
     * does not stop the sequence.
     */
    private void writeFile(final File file, final byte[] value) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result intent carries successTime and NormalScan. The guide boxes are removed before
     * finishDiagnostic so no overlay outlives the activity.
     */
    private void finishTest(int resultCode, boolean showResultScreen) {
        Intent intent = new Intent(this, MobileDoctor_Manual_OpticalFingerPrintCal.class);
        intent.putExtra("successTime", successTime);
        intent.putExtra("NormalScan", NormalScan);

        if (resultCode == RESULT_CANCELED) {
            Log.v(TAG, "Result canceled");
        } else {
            Log.v(TAG, "Result OK");
        }
        setResult(resultCode, intent);
        Log.i(TAG, "setResult finger");

        setGuideLine(false);
        finishDiagnostic();
    }

    /**
     * Shows mNoticeSentence in a dialog that cannot be cancelled, only while the activity is not
     * finishing. Any exception is logged.
     */
    private void GuidePopupDialog() {
        try {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage(mNoticeSentence)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Log.i(TAG, "Finger Print Cal Notice Popup");
                            dialog.dismiss();
                        }
                    });

            if (!isFinishing()) {

                final AlertDialog alert = dlg.create();
                alert.setTitle("Notification");
                alert.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception");
        }
    }

    /**
     * The value is written as "result/sentence", so 0 with an empty sentence gives "0/".
     */
    private void setGdResult(Defines.ResultType result, Long fpCalResult, String sentence) {

        GdResultTxt grt = new GdResultTxt("DA", "FingerprintCalOpt", Utils.getResultString(result));
        grt.addValue("FpOptCal_Value", fpCalResult + "/" + sentence);

        setResult(result, new GdResultTxtBuilder(this, Utils.getResultString(result), getDiagCode(), "", grt));
    }

    /**
     * Used when no fingerprint manager exists; it finishes as canceled.
     */
    private void forceCalFail() {
        finishTest(RESULT_CANCELED, true);
    }

    /**
     * Retry reruns initialize from the first step. It also reapplies the immersive flags and high
     * brightness itself, because no onResume follows. Next finishes as canceled.
     */
    private void onCalFail() {
        setContentLayout(R.layout.diagnostic_optical_cal_fail);
        mLayoutManager.setDiagnosticUnitTitle(getString(R.string.optical_fingerprint_cal_title));
        mLayoutManager.setDiagnosticUnitDescriptionWith2Button(getString(R.string.digital_common_cal_failed_retry), getString(R.string.cal_retry_btn), getString(R.string.cal_next_btn));
        mLayoutManager.setActionBarWithCustomTitle(mCalOrderText, true, true);
        mLayoutManager.setActionbarBgColor(R.color.black);

        Button buttonRetry = (Button) findViewById(R.id.diagnostic_unit_button1);
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialize();
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                if (mFpManager != null) {
                    mRetryCount = 0;
                    setBrightness(mBrightnessHigh);
                }
            }
        });

        Button buttonNext = (Button) findViewById(R.id.diagnostic_unit_button2);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTest(RESULT_CANCELED, true);
            }
        });
    }

    /**
     * Reports an NA result with value 0 and an empty sentence.
     */
    @Override
    public void handleGdException(GDBundle bundle) {
        setGdResult(Defines.ResultType.NA, (long)0, "");
    }
}
