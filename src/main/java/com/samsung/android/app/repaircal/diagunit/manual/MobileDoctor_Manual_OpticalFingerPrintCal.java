/*
 * Runs a manual optical fingerprint calibration step. After an intro page, device checks decide
 * whether the test applies; it then either drives a multi-stage sensor calibration itself or hands
 * off to a companion activity and records what that returns. The in-process path is a message loop
 * on mHandler: each script id is readied (mask and guide box drawn, user asked to place a target),
 * run on a worker thread through FingerprintManager.request, then finished, which picks the next
 * script or checks the result text against inclusive bounds. Results go out through setGdResult,
 * and a success timestamp file lets a quick re-entry on one model count as passed.
 */
package com.samsung.android.app.repaircal.diagunit.manual;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ServiceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.statusbar.IStatusBarService;
import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.common.Common;
import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.control.DeviceInfoManager;
import com.samsung.android.app.repaircal.control.GDNotiBundle;
import com.samsung.android.app.repaircal.control.GdResultTxt;
import com.samsung.android.app.repaircal.control.GdResultTxtBuilder;
import com.samsung.android.app.repaircal.core.DiagType;
import com.samsung.android.app.repaircal.core.DiagnosticsUnitAnno;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.diagunit.control.MobileDoctorBaseActivity;
import com.samsung.android.app.repaircal.utils.UiUtils;
import com.samsung.android.app.repaircal.utils.Utils;
import com.samsung.android.bio.fingerprint.SemFingerprintManager;
import com.samsung.gdproxy.SEPVerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DiagnosticsUnitAnno(TitleResId = R.string.optical_fingerprint_cal, DiagCode = "DA7", Repair = true, DiagOrder = 10000, DiagType = DiagType.MANUAL, Parts = "DISP", OTPRequired = true)
public class MobileDoctor_Manual_OpticalFingerPrintCal extends MobileDoctorBaseActivity {
    private static final String TAG = MobileDoctor_Manual_OpticalFingerPrintCal.class.getSimpleName();
    private Handler mMenuHandler = new Handler();
    boolean isMenu = false;
    /**
     * Sensor type from the fingerprint characteristics; -1 until onPreStart or the start runnable
     * reads it. Value 2 is the only one that leads to the vendor dispatch, and 1 makes fpTypeCheck
     * answer "Touch" without reflection.
     */
    private int bSupport = -1;
    private Context mContext;
    /**
     * Same value as the first argument runCommand passes to FingerprintManager.request.
     */
    public static final int SEM_REQUEST_VENDOR_EGIS_CALIBRATION = 23;
    public static final String STATUS_BAR_SERVICE = "statusbar";
    /**
     * Sizes handed to createGuideBox; showMask always draws the outer box and adds the inner one
     * only when SEM_FIRST_SDK_INT is at least 33.
     */
    private static final int JIG_INNER_SIZE_MM = 14;
    private static final int JIG_OUTER_SIZE_MM = 22;
    /**
     * Assigned in egisCmd; createGuideBox and hideMask add and remove guide overlays through it.
     */
    private WindowManager mWindowManager = null;
    private FingerprintManager mFpManager = null;
    /**
     * Token from semAddMaskView; non-null while a mask is up, so showMask adds at most one mask
     * and hideMask removes it and resets the field to null.
     */
    private IBinder mMaskToken = null;
    /**
     * Read by createGuideBox to turn the box size into pixels; assigned at the end of egisCmd.
     */
    private DisplayMetrics mDisplayMetrics = null;
    /**
     * Overlay views added by showMask; hideMask detaches the attached ones and clears the list, so
     * each show/hide pair leaves it empty.
     */
    private List<View> mViewGuideBoxes = new ArrayList<>();
    /**
     * Script id the Next button runs on its next press. 0 means the press only hides the button,
     * and REQUEST_SNR1_INIT_SCRIPT_ID restarts the whole sequence through startTest.
     */
    private int mNextCommand = 0;
    /**
     * Reset to 0 each time egisCmd sets up the screen.
     */
    private int mRetryCount = 0;
    private boolean mAlreadySuccess = false;
    private boolean mNeedToAdjustJigLocation = false;
    private String mNoticeSentence = null;
    /**
     * Output buffer for the calibration request. It is allocated fresh on the worker thread for
     * each command and read on the main thread in finishCommand only after the MSG_FINISH_COMMAND
     * handoff.
     */
    private byte[] mBuff = null;
    /**
     * Text decoded from mBuff after the chart step. startTest resets it to null, so a failing
     * earlier step reaches checkSpecification with null and counts as a failed calibration.
     */
    private String mResultString = null;
    private TextView mTxtMsgGuide = null;
    private Button mBtnStart = null;
    private Button mBtnNext = null;
    private Button mBtnReboot = null;
    private Button mBtnSkip = null;
    private String mActionbarText;
    private String mTotalResult;
    /**
     * Scan status put into every result. It stays "Scan_ok" unless checkSpec_v1 sees an SNR of
     * exactly "0.0" (then "CJIG") or onActivityResult copies the companion activity's value.
     */
    private String NormalScan = "Scan_ok";
    /**
     * Millisecond value reported with each result. doResume loads it from the timestamp file (-1
     * if absent), and onActivityResult replaces it with the returned extra.
     */
    private long successTime = 0;
    /**
     * Reported as SUCC_TIME; doResume overwrites it with the current time in yyyyMMddHHmm form,
     * which has the same 12-digit layout.
     */
    private String finish_date = "198102021430";
    /**
     * File "fingerprint_calibration" under getFilesDir(), assigned in mStartRunnable;
     * getSuccessTimestamp and setSuccessTimestamp rely on that having happened.
     */
    private File FILE_CALIBRATION_RESULT;
    private Intent intent;
    /**
     * Message codes for mHandler. 0 is forwarded to MSG_START_TEST, 101 to 103 form the
     * ready/run/finish cycle of one script, and 105 to 107 settle or retry the run.
     */
    private static final int MSG_INIT_TEST = 0;
    private static final int MSG_START_TEST = 100;
    private static final int MSG_READY_COMMAND = 101;
    private static final int MSG_RUN_COMMAND = 102;
    private static final int MSG_FINISH_COMMAND = 103;
    private static final int MSG_STOP_TEST = 104;
    private static final int MSG_SET_RESULT_AS_SUCCESS = 105;
    private static final int MSG_SET_RESULT_AS_FAILURE = 106;
    private static final int MSG_SET_RESULT_AS_RETRY = 107;
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Created as a field while the activity object is built, so it is bound to that thread's
     * looper. Every message, including MSG_FINISH_COMMAND posted by the worker in runCommand, is
     * handled there, which keeps the UI calls below on one thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "handleMessage(" + msg.what + ", " + msg.arg1 + ", " + msg.arg2 + ", " + msg.obj + ")");
            int i = msg.what;
            if (i != 0) {
                switch (i) {
                    case MobileDoctor_Manual_OpticalFingerPrintCal.MSG_START_TEST /* 100 */:
                        // Sensor info is only logged; startTest then begins with the init script.
                        String sensorInfo = mFpManager.semGetSensorInfo();
                        Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "sensorInfo : " + sensorInfo);
                        mTxtMsgGuide.setText("");
                        startTest();
                        return;
                    case MobileDoctor_Manual_OpticalFingerPrintCal.MSG_READY_COMMAND /* 101 */:
                        readyCommand(msg.arg1);
                        return;
                    case MobileDoctor_Manual_OpticalFingerPrintCal.MSG_RUN_COMMAND /* 102 */:
                        runCommand(msg.arg1);
                        return;
                    case MobileDoctor_Manual_OpticalFingerPrintCal.MSG_FINISH_COMMAND /* 103 */:
                        finishCommand(msg.arg1, msg.arg2);
                        return;
                    case MobileDoctor_Manual_OpticalFingerPrintCal.MSG_STOP_TEST /* 104 */:
                        stopTest();
                        return;
                    case MobileDoctor_Manual_OpticalFingerPrintCal.MSG_SET_RESULT_AS_SUCCESS /* 105 */:
                        // setCompleteUi needs the progress layout. checkSpecification queues
                        // MSG_RUN_COMMAND for the uninit script before this message, and
                        // runCommand shows that layout first.
                        setCompleteUi();
                        setGdResult(Defines.ResultType.PASS, Long.valueOf(successTime), NormalScan);
                        finishDiagnostic();
                        return;
                    case MobileDoctor_Manual_OpticalFingerPrintCal.MSG_SET_RESULT_AS_FAILURE /* 106 */:
                        setGdResult(Defines.ResultType.FAIL, Long.valueOf(successTime), NormalScan);
                        Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "[total count] fail");
                        // The failure path sends TEST_RESULT before finishing, while this success
                        // branch only sets the PASS result.
                        sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("NORMAL_SCAN", NormalScan).putString("SENSOR_TYPE", sensor_type).putString("SUCC_TIME", finish_date));
                        finishDiagnostic();
                        return;
                    case MobileDoctor_Manual_OpticalFingerPrintCal.MSG_SET_RESULT_AS_RETRY /* 107 */:
                        // Retry rearms Next with the init script id, so the next press goes
                        // through startTest and clears the result text and jig flag.
                        mNextCommand = 1003;
                        mBtnNext.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            }
            // Only msg.what 0 (MSG_INIT_TEST) gets here; it is re-posted as MSG_START_TEST.
            mHandler.sendEmptyMessage(MobileDoctor_Manual_OpticalFingerPrintCal.MSG_START_TEST);
        }
    };
    /**
     * Intro-page skip action; records USKIP through onSkipClick.
     */
    private final Runnable mSkipRunnable = new Runnable() {
        @Override
        public final void run() {
            Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "mSkipRunnable");
            onSkipClick();
        }
    };
    /**
     * Start action of the intro page, also rerun by the Retry button in onCalFail. It records NA
     * when the diag code is excepted, takes the optical path when the fingerprint flag is set and
     * the model is in the optical list, and otherwise records NS. On the optical path, SEP API
     * level 2801 or above decides by sensor type and sysfs vendor, while lower levels fall back to
     * fpTypeCheck.
     */
    private Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "onCreateRunnable");
            // doResume returns early until this flag is set, so resumes while the intro is up do
            // nothing.
            mCreateRunnableCalled = true;
            FILE_CALIBRATION_RESULT = new File(getFilesDir(), "fingerprint_calibration");
            Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "Cal Result Path : " + FILE_CALIBRATION_RESULT);
            // The result popup style is set to FAIL before any branch runs.
            setResultPopupStyle(Defines.ResultPopupStyle.FAIL);
            if (isExceptedTest(getDiagCode())) {
                mTotalResult = "na";
                setGdResult(Defines.ResultType.NA, Long.valueOf(successTime), NormalScan);
                String ret = "FingerPrintCalOpt||" + mTotalResult + "&&" + successTime + "&&" + NormalScan;
                Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "[total count] na");
                finishDiagnostic();
                Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "data " + ret);
                sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("NORMAL_SCAN", NormalScan).putString("SENSOR_TYPE", sensor_type).putString("SUCC_TIME", finish_date));
            } else if (DeviceInfoManager.mFingerPrint && Common.isOpticalFPModels(mContext)) {
                // SEPVerManager.getSEPApiVer() decides between reading the sensor type directly
                // and the reflective fpTypeCheck fallback.
                if (SEPVerManager.getSEPApiVer() >= 2801) {
                    bSupport = SemFingerprintManager.createInstance(getApplicationContext()).getCharacteristics().getSensorType();
                    Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "SEPApiVer SENSOR_TYPE : " + bSupport);
                    if (bSupport == 2) {
                        // vendorChk rereads sysfs on each call. If it returns neither "EGIS" nor
                        // "GDIX" (including null or "na"), neither branch runs and no result is
                        // set here.
                        if ("EGIS".equals(vendorChk())) {
                            egisCmd();
                        } else if ("GDIX".equals(vendorChk())) {
                            gdixCmd();
                        }
                    } else {
                        Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "Not Support OpticalFingerPrint feature - N/A");
                        mTotalResult = "na";
                        setGdResult(Defines.ResultType.NA, Long.valueOf(successTime), NormalScan);
                        String ret2 = "FingerPrintCalOpt||" + mTotalResult + "&&" + successTime + "&&" + NormalScan;
                        finishDiagnostic();
                        sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("NORMAL_SCAN", NormalScan).putString("SENSOR_TYPE", sensor_type).putString("SUCC_TIME", finish_date));
                        Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "[total count] na");
                    }
                } else {
                    // At SEP levels below 2801, bSupport still holds what onPreStart stored, or
                    // -1.
                    String fingerPrintType = fpTypeCheck(bSupport);
                    // Only "Touch" or "Swipe" records NA; "na" from a failed reflective lookup
                    // falls through without setting a result.
                    if (!DeviceInfoManager.mFingerPrint || fingerPrintType == "Touch" || fingerPrintType == "Swipe") {
                        Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "Not Support OpticalFingerPrint feature - N/A");
                        mTotalResult = "na";
                        setGdResult(Defines.ResultType.NA, Long.valueOf(successTime), NormalScan);
                        String ret3 = "FingerPrintCalOpt||" + mTotalResult + "&&" + successTime + "&&" + NormalScan;
                        finishDiagnostic();
                        sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("NORMAL_SCAN", NormalScan).putString("SENSOR_TYPE", sensor_type).putString("SUCC_TIME", finish_date));
                        Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "[total count] na");
                    }
                }
            } else {
                // Devices without the fingerprint flag or outside the optical model list record NS
                // rather than NA.
                mTotalResult = "na";
                setGdResult(Defines.ResultType.NS, Long.valueOf(successTime), NormalScan);
                Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "[total count] na");
                String ret4 = "FingerPrintCalOpt||" + mTotalResult + "&&" + successTime + "&&" + NormalScan;
                finishDiagnostic();
                Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "data " + ret4);
                sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("NORMAL_SCAN", NormalScan).putString("SENSOR_TYPE", sensor_type).putString("SUCC_TIME", finish_date));
            }
            // Runs after every branch, so the timestamp check in doResume also runs when a result
            // has already been set above.
            setIntroPage(false);
            doResume();
        }
    };
    /**
     * Script ids passed as the fourth argument of FingerprintManager.request. finishCommand walks
     * 1003, 1005, 1006, 1007 in order; 1008 is queued after a passing spec check, and
     * finishCommand stops the test after 1008 or 1009.
     */
    private static final int REQUEST_SNR1_INIT_SCRIPT_ID = 1003;
    private static final int REQUEST_SNR_WKBOX_ON_SCRIPT_ID = 1005;
    private static final int REQUEST_SNR_BKBOX_ON_SCRIPT_ID = 1006;
    private static final int REQUEST_SNR_CHART_ON_SCRIPT_ID = 1007;
    private static final int REQUEST_SNR_UNINIT_SCRIPT_ID = 1008;
    private static final int REQUEST_SNR_UNINIT_WITHOUT_SAVE_EFS_SCRIPT_ID = 1009;
    /**
     * Next runs the armed script; Skip records PASS and sends TEST_RESULT.
     */
    View.OnClickListener fpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "onClick: view=" + v);
            // Compared by identity with the button stored by egisCmd or showCalibrationUi; each of
            // them rebinds mBtnNext after inflating a layout.
            if (v == mBtnNext) {
                if (mNextCommand == MobileDoctor_Manual_OpticalFingerPrintCal.REQUEST_SNR1_INIT_SCRIPT_ID) {
                    startTest();
                } else if (mNextCommand != 0) {
                    requestCommand(mNextCommand, true);
                }
                // The button is hidden even when mNextCommand is 0.
                mBtnNext.setVisibility(View.GONE);
            } else if (v == mBtnSkip) {
                sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("NORMAL_SCAN", NormalScan).putString("SENSOR_TYPE", sensor_type).putString("SUCC_TIME", finish_date));
                setGdResult(Defines.ResultType.PASS, Long.valueOf(successTime), NormalScan);
                finishDiagnostic();
            }
        }
    };
    /**
     * Raw sysfs text captured by vendorChk; stays "empty" until a successful read.
     */
    private String vendorStr = "empty";
    private String nameStr = "empty";
    /**
     * Vendor type from vendorChk, sent as SENSOR_TYPE. vendorChk may set it to null when the sysfs
     * text matches neither pattern.
     */
    private String sensor_type = "None";

    /**
     * Only models whose Build.MODEL contains "T97" are evaluated; all others return true. For
     * those models it returns false only when the fingerprint flag is set, the sensor type is 2
     * and the model is in the optical list, and any Exception or Error also yields false. The
     * sensor type it stores in bSupport is later read by fpTypeCheck.
     */
    public boolean onPreStart(Context context) {
        try {
            Log.i(TAG, "onPreStart start");
            if (!Build.MODEL.contains("T97")) {
                Log.i(TAG, "! T97");
                return true;
            }
            this.bSupport = SemFingerprintManager.createInstance(context).getCharacteristics().getSensorType();
            Log.i(TAG, "onPreStart SEPApiVer SENSOR_TYPE : " + this.bSupport);
            Log.i(TAG, "onPreStart DeviceInfoManager.mFingerPrint : " + DeviceInfoManager.mFingerPrint);
            if (!DeviceInfoManager.mFingerPrint || this.bSupport != 2 || !Common.isOpticalFPModels(context)) {
                Log.i(TAG, "onPreStart true");
                return true;
            }
            Log.i(TAG, "onPreStart false");
            return false;
        } catch (Exception e) {
            Log.i(TAG, "onPreStart ex");
            e.printStackTrace();
            return false;
        } catch (Error e2) {
            Log.i(TAG, "onPreStart ex");
            e2.printStackTrace();
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        Log.i(TAG, "onCreate");
        // Builds "current / total" from the progress extras; for example 3 and 12 give "3 / 12".
        // getExtras() must be non-null here.
        this.mActionbarText = getIntent().getExtras().getInt("DIAG_PROGRESS_CURRENT_COUNT") + " / " + getIntent().getExtras().getInt("DIAG_PROGRESS_TOTAL_COUNT");
        // Tablets get their own first description; either one is followed by a blank line and the
        // second description.
        String str = UiUtils.isTabletModel() ? getString(R.string.finger_print_cal_description_tablet) : getString(R.string.finger_print_cal_description);
        showIntroView(getIntent().getExtras(), getString(R.string.optical_fingerprint_cal_title), str + "\n\n" + getString(R.string.finger_print_cal_description_1), null, this.mStartRunnable, this.mSkipRunnable);
    }

    @Override
    protected void onSkipClick() {
        // USKIP is recorded after finishDiagnostic has already been called.
        finishDiagnostic();
        this.mTotalResult = "skip";
        setGdResult(Defines.ResultType.USKIP, Long.valueOf(this.successTime), this.NormalScan);
    }

    /**
     * Sets up the in-process calibration screen and starts the message loop. MSG_START_TEST is
     * queued before mFpManager and mDisplayMetrics are assigned, but it is handled only after this
     * method returns, so both are set when startTest runs.
     */
    private void egisCmd() {
        Log.i(TAG, "egisCmd Start ");
        setContentLayout(R.layout.diagunit_optical_calibration);
        this.mLayoutManager.setDiagnosticUnitTitle(getString(R.string.optical_fingerprint_cal_title));
        this.mLayoutManager.setDiagnosticUnitDescriptionWithFirstButtonForOpticalCal("", "Next");
        this.mLayoutManager.setActionBarVisible(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Button button = (Button) findViewById(R.id.diagnostic_unit_button1);
        this.mBtnNext = button;
        button.setOnClickListener(this.fpListener);
        this.mTxtMsgGuide = (TextView) findViewById(R.id.diagnostic_unit_description);
        this.mRetryCount = 0;
        this.mHandler.sendEmptyMessage(MSG_START_TEST);
        this.mWindowManager = (WindowManager) getSystemService("window");
        if (getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
            this.mFpManager = (FingerprintManager) getSystemService("fingerprint");
        }
        // Without the fingerprint system feature mFpManager stays null and a failure result is
        // queued behind the start message.
        if (this.mFpManager == null) {
            this.mHandler.sendEmptyMessage(MSG_SET_RESULT_AS_FAILURE);
        }
        this.mDisplayMetrics = getResources().getDisplayMetrics();
    }

    /**
     * Hands the whole calibration to a companion activity with request code 0, passing the action
     * bar text; its answer arrives in onActivityResult.
     */
    private void gdixCmd() {
        Log.i(TAG, "gdixCmd Start ");
        Intent intent = new Intent();
        intent.setClass(this, MobileDoctor_Manual_OpticalFingerPrintCal_Goodix.class);
        intent.putExtra("action_bar_txt", this.mActionbarText);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Outside the GDIX path, reloads successTime from the timestamp file and stamps finish_date
     * with the current time. On A505 models, a stored success less than 600000 ms (ten minutes)
     * old counts as a pass: the success message is queued and the file deleted. For example,
     * stored 1000 and now 500000 give 499000, inside the window; with no file the -1 default makes
     * the difference the current time plus 1.
     */
    private void doResume() {
        if (!this.mCreateRunnableCalled) {
            return;
        }
        if (!"GDIX".equals(vendorChk())) {
            getWindow().getDecorView().setSystemUiVisibility(4098);
            long successTimeStamp = getSuccessTimestamp(-1L);
            this.successTime = successTimeStamp;
            this.finish_date = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
            Log.i(TAG, "[finish_date] : " + this.finish_date);
            if (Build.MODEL.contains("A505")) {
                if (System.currentTimeMillis() - successTimeStamp < 600000) {
                    this.mAlreadySuccess = true;
                    this.mHandler.sendEmptyMessage(MSG_SET_RESULT_AS_SUCCESS);
                    setSuccessTimestamp(-1L);
                    Log.i(TAG, "[onResume]  MSG_SET_RESULT_AS_SUCCESS: ");
                } else {
                    Log.i(TAG, "[onResume]  MSG_INIT_TEST ");
                }
            }
            Log.i(TAG, "[onResume]  successTimeStamp : " + successTimeStamp + " currentTimeMillis() : " + System.currentTimeMillis());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        doResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause()");
        if (this.mFpManager != null && !"GDIX".equals(vendorChk())) {
            hideMask();
            stopTest();
        }
    }

    @Override
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_fail:
                this.mTotalResult = "fail";
                setGdResult(Defines.ResultType.FAIL, Long.valueOf(this.successTime), this.NormalScan);
                Log.i(TAG, "[total count] fail");
                break;
            case R.id.btn_pass:
                this.mTotalResult = "pass";
                setGdResult(Defines.ResultType.PASS, Long.valueOf(this.successTime), this.NormalScan);
                Log.i(TAG, "[total count] pass");
                break;
            case R.id.btn_skip:
                this.mTotalResult = "skip";
                setGdResult(Defines.ResultType.USKIP, Long.valueOf(this.successTime), this.NormalScan);
                Log.i(TAG, "[total count] Skip");
                break;
            default:
                break;
        }
        finishDiagnostic();
        sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("NORMAL_SCAN", this.NormalScan).putString("SENSOR_TYPE", this.sensor_type).putString("SUCC_TIME", this.finish_date));
    }

    /**
     * RESULT_OK (-1) from the other activity records PASS, and any other code records FAIL. A
     * missing successTime reads as 0. Both paths expect the returned intent to carry extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult() requestCode " + requestCode + " resultCode " + resultCode);
        if (resultCode == -1) {
            try {
                this.successTime = data.getExtras().getLong("successTime");
                Log.i(TAG, "successTime() " + this.successTime);
            } catch (NumberFormatException e) {
                this.successTime = 0L;
                e.printStackTrace();
            }
            // Bundle.getString gives null when the extra is absent, and setGdResult then writes
            // the text "null" after the slash.
            this.NormalScan = data.getExtras().getString("NormalScan");
            setGdResult(Defines.ResultType.PASS, Long.valueOf(this.successTime), this.NormalScan);
        } else {
            try {
                this.successTime = data.getExtras().getLong("successTime");
                Log.i(TAG, "successTime() " + this.successTime);
            } catch (NumberFormatException e2) {
                this.successTime = 0L;
                e2.printStackTrace();
            }
            this.NormalScan = data.getExtras().getString("NormalScan");
            setGdResult(Defines.ResultType.FAIL, Long.valueOf(this.successTime), this.NormalScan);
        }
        finishDiagnostic();
    }

    /**
     * needDelay true posts MSG_RUN_COMMAND to execute the script now; false posts
     * MSG_READY_COMMAND, which prepares the screen and waits for Next. The message goes through
     * the handler even on the main thread, so the caller's remaining steps finish first.
     */
    private void requestCommand(int command, boolean needDelay) {
        Message msg = new Message();
        msg.what = needDelay ? MSG_RUN_COMMAND : MSG_READY_COMMAND;
        msg.arg1 = command;
        this.mHandler.sendMessage(msg);
    }

    /**
     * Clears the previous attempt's result text and jig flag, then runs the init script directly
     * with no readiness prompt.
     */
    private void startTest() {
        this.mResultString = null;
        this.mNeedToAdjustJigLocation = false;
        requestCommand(1003, true);
    }

    /**
     * Swaps in the progress layout used while a script runs; setCompleteUi later replaces its
     * text.
     */
    private void showProgressUi() {
        setContentLayout(R.layout.diagnostic_optical_progress_and_complete_layout);
        if (UiUtils.isTabletModel()) {
            this.mLayoutManager.setProgressMarginBottom();
        }
        this.mLayoutManager.setActionBarWithCustomTitle(this.mActionbarText, true, true);
        this.mLayoutManager.setDiagnosticUnitTitle(getString(R.string.optical_fingerprint_cal_title));
        this.mLayoutManager.setActionBarVisible(false);
        this.mLayoutManager.setProgressText(getString(R.string.calibrating));
    }

    /**
     * Replaces the layout and rebinds mBtnNext to the new button, so any earlier button reference
     * is stale after this call.
     */
    private void showCalibrationUi(String noticeSentence) {
        setContentLayout(R.layout.diagunit_optical_calibration);
        this.mLayoutManager.setDiagnosticUnitTitle(getString(R.string.optical_fingerprint_cal_title));
        this.mLayoutManager.setDiagnosticUnitDescriptionWithFirstButtonForOpticalCal(noticeSentence, "Next");
        this.mLayoutManager.setActionBarVisible(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Button button = (Button) findViewById(R.id.diagnostic_unit_button1);
        this.mBtnNext = button;
        button.setOnClickListener(this.fpListener);
    }

    /**
     * Only 1005, 1006 and 1007 have a readiness step: show the mask, prompt for the target and arm
     * Next. If showMask returns false, the calibration fails at once.
     */
    private void readyCommand(int command) {
        Log.i(TAG, "readyCommand(" + command + ")");
        switch (command) {
            case REQUEST_SNR_WKBOX_ON_SCRIPT_ID /* 1005 */:
                if (showMask()) {
                    Log.i(TAG, "REQUEST_SNR_WKBOX_ON_SCRIPT_ID setProgressVisibility : false");
                    showCalibrationUi(getString(R.string.msg_put_white_box_on_the_sensor_area));
                    this.mNextCommand = REQUEST_SNR_WKBOX_ON_SCRIPT_ID;
                    this.mBtnNext.setVisibility(View.VISIBLE);
                    return;
                }
                onCalFail();
                return;
            case REQUEST_SNR_BKBOX_ON_SCRIPT_ID /* 1006 */:
                if (showMask()) {
                    Log.i(TAG, "REQUEST_SNR_BKBOX_ON_SCRIPT_ID setProgressVisibility : false");
                    showCalibrationUi(getString(R.string.msg_put_black_box_on_the_sensor_area));
                    this.mNextCommand = REQUEST_SNR_BKBOX_ON_SCRIPT_ID;
                    this.mBtnNext.setVisibility(View.VISIBLE);
                    return;
                }
                onCalFail();
                return;
            case REQUEST_SNR_CHART_ON_SCRIPT_ID /* 1007 */:
                // For the chart step, the prompt and Next button appear before showMask runs,
                // unlike the two box steps.
                Log.i(TAG, "REQUEST_SNR_CHART_ON_SCRIPT_ID setProgressVisibility : false");
                showCalibrationUi(getString(R.string.msg_put_charter_box_on_the_sensor_area));
                this.mBtnNext.setVisibility(View.VISIBLE);
                if (showMask()) {
                    this.mNextCommand = REQUEST_SNR_CHART_ON_SCRIPT_ID;
                    this.mBtnNext.setVisibility(View.VISIBLE);
                    return;
                }
                Log.i(TAG, "showCalibrationUi(getString(R.string.msg_failed_to_show_sensor_circle));");
                onCalFail();
                return;
            default:
                return;
        }
    }

    /**
     * Calls request on a new thread and posts its return code back as arg2 of MSG_FINISH_COMMAND.
     * The init script keeps the current screen; every other script switches to the progress UI
     * first.
     */
    private void runCommand(final int command) {
        Log.i(TAG, "runCommand(" + command + ")");
        if (REQUEST_SNR1_INIT_SCRIPT_ID != command) {
            findViewById(R.id.diagnostic_unit_description_container).setVisibility(View.GONE);
            showProgressUi();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "request(" + command + ")");
                // A new 2048-byte buffer for each command, so finishCommand only ever sees the
                // last command's output.
                mBuff = new byte[2048];
                int ret = mFpManager.request(23, null, mBuff, command, null);
                Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "request(" + command + ") returns " + ret);
                Message msg = new Message();
                msg.what = MobileDoctor_Manual_OpticalFingerPrintCal.MSG_FINISH_COMMAND;
                msg.arg1 = command;
                msg.arg2 = ret;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Tears down the mask and shows a blank calibration screen, then advances. A 0 return from
     * 1003, 1005 or 1006 readies 1005, 1006 or 1007 respectively; any other return goes to
     * checkSpecification, where the null result text fails. The chart step always goes to
     * evaluation.
     */
    private void finishCommand(int command, int ret) {
        Log.i(TAG, "finishCommand(" + command + ", " + ret + ")");
        showCalibrationUi("");
        hideMask();
        switch (command) {
            case REQUEST_SNR1_INIT_SCRIPT_ID /* 1003 */:
                if (ret == 0) {
                    requestCommand(REQUEST_SNR_WKBOX_ON_SCRIPT_ID, false);
                    return;
                } else {
                    checkSpecification();
                    return;
                }
            case REQUEST_SNR_WKBOX_ON_SCRIPT_ID /* 1005 */:
                if (ret == 0) {
                    requestCommand(REQUEST_SNR_BKBOX_ON_SCRIPT_ID, false);
                    return;
                } else {
                    checkSpecification();
                    return;
                }
            case REQUEST_SNR_BKBOX_ON_SCRIPT_ID /* 1006 */:
                if (ret == 0) {
                    requestCommand(REQUEST_SNR_CHART_ON_SCRIPT_ID, false);
                    return;
                } else {
                    checkSpecification();
                    return;
                }
            case REQUEST_SNR_CHART_ON_SCRIPT_ID /* 1007 */:
                byte[] buff = this.mBuff;
                // Decodes the first ret bytes: ret 40 gives a 40-byte string and ret 0 an empty
                // one, which fails the 13-entry count in checkSpec_v1. A negative ret or one above
                // 2048 gives null, which fails directly.
                this.mResultString = buff == null ? "" : (ret >= 0 && ret <= buff.length ? new String(buff, 0, ret) : null);
                checkSpecification();
                return;
            case 1008:
            case 1009:
                // Both uninit scripts end in stopTest.
                this.mHandler.sendEmptyMessage(MSG_STOP_TEST);
                return;
            default:
                return;
        }
    }

    /**
     * Only logs; onPause calls it right after hideMask.
     */
    private void stopTest() {
        Log.i(TAG, "stopTest()");
    }

    /**
     * On a pass, the uninit script is queued before the success message, and the current time is
     * written to the timestamp file at once for doResume to find later.
     */
    private void checkSpecification() {
        if (this.mResultString == null || !checkSpec()) {
            onCalFail();
            return;
        }
        requestCommand(REQUEST_SNR_UNINIT_SCRIPT_ID, true);
        this.mHandler.sendEmptyMessage(MSG_SET_RESULT_AS_SUCCESS);
        setSuccessTimestamp(System.currentTimeMillis());
    }

    /**
     * Picks the parser by prefix: "Result" for comma groups of four, "Date" for the line layout,
     * anything else for the fixed positional list.
     */
    private boolean checkSpec() {
        if (this.mResultString.startsWith("Result")) {
            return checkSpec_v2();
        }
        if (this.mResultString.startsWith("Date")) {
            return checkSpec_v3();
        }
        return checkSpec_v1();
    }

    /**
     * The first line is skipped, and each later line must be name;min;max;value. A line with fewer
     * than four fields, such as a blank line in the middle, fails at once; trailing empty lines
     * are dropped by split. "NA" in either bound skips the item. For example, "SNR;0.55;9999;0.0"
     * sets the jig flag and fails because 0.0 is below 0.55.
     */
    private boolean checkSpec_v3() {
        Log.i(TAG, "checkSpec(): buff=" + this.mResultString);
        String[] result_new = this.mResultString.split("\\n");
        boolean fail = false;
        for (int i = 1; i < result_new.length; i++) {
            String[] result_new_each = result_new[i].split(";");
            if (result_new_each.length < 4) {
                fail = true;
                break;
            }
            String name = result_new_each[0];
            String min = result_new_each[1];
            String max = result_new_each[2];
            String txt = result_new_each[3];
            Log.i(TAG, "checkSpec: " + name + "(" + min + "," + max + " - " + txt + ")");
            if (!"NA".equals(min) && !"NA".equals(max)) {
                if ("SNR".equals(name) && "0.0".equals(txt)) {
                    this.mNeedToAdjustJigLocation = true;
                }
                // Only the first failing item reaches failname; later failures just keep fail set.
                if (!checkValIn(min, max, txt)) {
                    if (!fail) {
                        failname(name, txt);
                    }
                    fail = true;
                }
            }
        }
        if (fail) {
            Log.e(TAG, "checkSpec: ------------------- FAILED TO CALIBRATION -------------------");
        }
        return !fail;
    }

    /**
     * Strips every "Result," occurrence and reads the rest as name,min,max,value groups of four;
     * items after the last full group are ignored. Example: "Result,Noise,0,55,60" leaves one
     * group, and 60 above 55 fails. An empty min or max skips the group.
     */
    private boolean checkSpec_v2() {
        Log.i(TAG, "checkSpec(): buff=" + this.mResultString);
        String[] result = this.mResultString.replace("Result,", "").split(",");
        boolean fail = false;
        int i = 0;
        while (true) {
            if (i <= result.length - 4) {
                String name = result[i];
                String min = result[i + 1];
                String max = result[i + 2];
                String txt = result[i + 3];
                Log.i(TAG, "checkSpec: " + name + "(" + min + "," + max + " - " + txt + ")");
                if (min.length() != 0 && max.length() != 0) {
                    if ("SNR".equals(name) && "0.0".equals(txt)) {
                        this.mNeedToAdjustJigLocation = true;
                    }
                    if (!checkValIn(min, max, txt)) {
                        if (!fail) {
                            failname(name, txt);
                        }
                        fail = true;
                    }
                }
                i += 4;
            } else {
                break;
            }
        }
        if (fail) {
            Log.i(TAG, "checkSpec: ------------------- FAILED TO CALIBRATION -------------------");
        }
        return !fail;
    }

    /**
     * Only logs. The listed metric names fall into an empty branch, so the call never changes the
     * outcome.
     */
    private void failname(String name, String txt) {
        Log.i(TAG, "name : " + name);
        if (name.equalsIgnoreCase("CET")) {
            Log.i(TAG, "CET");
        } else if (name.equalsIgnoreCase("Signal") || name.equalsIgnoreCase("Noise") || name.equalsIgnoreCase("SNR") || name.equalsIgnoreCase("M factor") || name.contains("FEA") || name.equalsIgnoreCase("MSS Bad Pixel Total") || name.equalsIgnoreCase("Bubble Pixel Total") || name.equalsIgnoreCase("Partial Shift") || name.equalsIgnoreCase("Partial Cover") || name.contains("Bad Pixel") || name.contains("White Pixel")) {
        } else {
            Log.i(TAG, "Others" + name);
        }
    }

    /**
     * Picks a 13-row table by the first Build.MODEL substring that matches, falling back to the
     * last table. The result must be a comma list with one value per row, in row order. Rows with
     * empty bounds (CET and Calibration save) are not checked, and an SNR of exactly "0.0" also
     * sets NormalScan to "CJIG" for the reported result.
     */
    private boolean checkSpec_v1() {
        Log.i(TAG, "checkSpec(): buff=" + this.mResultString);
        // Per-model spec table: name, min, max (empty min/max means not checked)
        String[][] spec;
        if (Build.MODEL.contains("T86")) {
            spec = new String[][]{{"CET", "", ""}, {"Signal", "30", "9999"}, {"Noise", "0", "55"},
                    {"SNR", "0.55", "9999"}, {"M factor", "7.5", "9.5"}, {"FEA X1", "3500", "5500"},
                    {"FEA X2", "3500", "5500"}, {"FEA Y1", "3500", "5500"}, {"FEA Y2", "3500", "5500"},
                    {"Bad pixel block", "0", "5"}, {"Bad pixel consecutive", "0", "30"},
                    {"Bad pixel total", "0", "100"}, {"Calibration save", "", ""}};
        } else if (Build.MODEL.contains("A908")) {
            spec = new String[][]{{"CET", "", ""}, {"Signal", "60", "9999"}, {"Noise", "0", "70"},
                    {"SNR", "0.85", "9999"}, {"M factor", "4.5", "6.5"}, {"FEA X1", "2600", "4600"},
                    {"FEA X2", "2600", "4600"}, {"FEA Y1", "2600", "4600"}, {"FEA Y2", "2600", "4600"},
                    {"Bad pixel block", "0", "5"}, {"Bad pixel consecutive", "0", "30"},
                    {"Bad pixel total", "0", "100"}, {"Calibration save", "", ""}};
        } else if (Build.MODEL.contains("A307")) {
            spec = new String[][]{{"CET", "", ""}, {"Signal", "60", "9999"}, {"Noise", "0", "70"},
                    {"SNR", "0.85", "9999"}, {"M factor", "5.5", "7.5"}, {"FEA X1", "3100", "5600"},
                    {"FEA X2", "3100", "5600"}, {"FEA Y1", "3100", "5600"}, {"FEA Y2", "3100", "5600"},
                    {"Bad pixel block", "0", "5"}, {"Bad pixel consecutive", "0", "30"},
                    {"Bad pixel total", "0", "100"}, {"Calibration save", "", ""}};
        } else if (Build.MODEL.contains("A507")) {
            spec = new String[][]{{"CET", "", ""}, {"Signal", "30", "9999"}, {"Noise", "0", "55"},
                    {"SNR", "0.55", "9999"}, {"M factor", "6.5", "8.5"}, {"FEA X1", "3100", "5600"},
                    {"FEA X2", "3100", "5600"}, {"FEA Y1", "3100", "5600"}, {"FEA Y2", "3100", "5600"},
                    {"Bad pixel block", "0", "5"}, {"Bad pixel consecutive", "0", "30"},
                    {"Bad pixel total", "0", "100"}, {"Calibration save", "", ""}};
        } else if (Build.MODEL.contains("G770")) {
            spec = new String[][]{{"CET", "", ""}, {"Signal", "60", "9999"}, {"Noise", "0", "70"},
                    {"SNR", "0.85", "9999"}, {"M factor", "4.0", "6.0"}, {"FEA X1", "2300", "4300"},
                    {"FEA X2", "2300", "4300"}, {"FEA Y1", "2300", "4300"}, {"FEA Y2", "2300", "4300"},
                    {"Bad pixel block", "0", "5"}, {"Bad pixel consecutive", "0", "30"},
                    {"Bad pixel total", "0", "100"}, {"Calibration save", "", ""}};
        } else if (Build.MODEL.contains("A515")) {
            spec = new String[][]{{"CET", "", ""}, {"Signal", "30", "9999"}, {"Noise", "0", "55"},
                    {"SNR", "0.55", "9999"}, {"M factor", "5.0", "7.0"}, {"FEA X1", "2600", "4600"},
                    {"FEA X2", "2600", "4600"}, {"FEA Y1", "2600", "4600"}, {"FEA Y2", "2600", "4600"},
                    {"Bad pixel block", "0", "5"}, {"Bad pixel consecutive", "0", "30"},
                    {"Bad pixel total", "0", "100"}, {"Calibration save", "", ""}};
        } else if (Build.MODEL.contains("N770")) {
            spec = new String[][]{{"CET", "", ""}, {"Signal", "30", "9999"}, {"Noise", "0", "55"},
                    {"SNR", "0.55", "9999"}, {"M factor", "5.1", "7.1"}, {"FEA X1", "2600", "4600"},
                    {"FEA X2", "2600", "4600"}, {"FEA Y1", "2600", "4600"}, {"FEA Y2", "2600", "4600"},
                    {"Bad pixel block", "0", "5"}, {"Bad pixel consecutive", "0", "30"},
                    {"Bad pixel total", "0", "100"}, {"Calibration save", "", ""}};
        } else if (Build.MODEL.contains("A715")) {
            spec = new String[][]{{"CET", "", ""}, {"Signal", "30", "9999"}, {"Noise", "0", "55"},
                    {"SNR", "0.55", "9999"}, {"M factor", "4.8", "6.8"}, {"FEA X1", "2400", "4400"},
                    {"FEA X2", "2400", "4400"}, {"FEA Y1", "2400", "4400"}, {"FEA Y2", "2400", "4400"},
                    {"Bad pixel block", "0", "5"}, {"Bad pixel consecutive", "0", "30"},
                    {"Bad pixel total", "0", "100"}, {"Calibration save", "", ""}};
        } else {
            spec = new String[][]{{"CET", "", ""}, {"Signal", "30", "9999"}, {"Noise", "0", "55"},
                    {"SNR", "0.55", "9999"}, {"M factor", "6.5", "8.5"}, {"FEA X1", "3000", "5000"},
                    {"FEA X2", "3000", "5000"}, {"FEA Y1", "3000", "5000"}, {"FEA Y2", "3000", "5000"},
                    {"Bad pixel block", "0", "5"}, {"Bad pixel consecutive", "0", "30"},
                    {"Bad pixel total", "0", "100"}, {"Calibration save", "", ""}};
        }
        // Example on a T86 model: the second value 45 is checked against Signal 30..9999 and the
        // third against Noise 0..55. A list of 12 or 14 values fails before any comparison.
        String[] result = this.mResultString.split(",");
        if (result.length != spec.length) {
            Log.i(TAG, "checkSpec: result length (" + result.length + ") is not matched to xml (" + spec.length + ")");
            return false;
        }
        Log.i(TAG, "checkSpec: start to compare");
        boolean fail = false;
        for (int i = 0; i < result.length; i++) {
            Log.i(TAG, "checkSpec: " + spec[i][0] + "(" + spec[i][1] + " ~ " + spec[i][2] + ") - " + result[i]);
            if (spec[i][1].length() != 0 && spec[i][2].length() != 0) {
                if ("SNR".equals(spec[i][0]) && "0.0".equals(result[i])) {
                    this.mNeedToAdjustJigLocation = true;
                    this.NormalScan = "CJIG";
                }
                if (!checkValIn(spec[i][1], spec[i][2], result[i])) {
                    if (!fail) {
                        // Exceptions from failname are printed and swallowed so that the remaining
                        // rows are still compared.
                        try {
                            failname(spec[i][0], result[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    fail = true;
                }
            }
        }
        if (fail) {
            Log.i(TAG, "checkSpec: ------------------- FAILED TO CALIBRATION -------------------");
        }
        return !fail;
    }

    /**
     * Bounds are inclusive: with min "0.55" and max "9999", "0.55" passes and "0.54" fails. Any
     * text Float.parseFloat rejects, including an empty value, fails.
     */
    private boolean checkValIn(String min, String max, String txt) {
        try {
            float min_val = Float.parseFloat(min);
            float max_val = Float.parseFloat(max);
            float txt_val = Float.parseFloat(txt);
            if (!(txt_val < min_val) && !(txt_val > max_val)) {
                return true;
            }
            Log.i(TAG, "checkSpec: out of spec");
            return false;
        } catch (NumberFormatException e) {
            Log.i(TAG, "checkSpec: not number format");
            return false;
        }
    }

    /**
     * On SDK 28, it adds the mask once and signals the status bar service by reflection with event
     * values 301 and 1; a reflection failure shows a toast, tears down and returns false. On other
     * SDKs it sends request 1016 with argument 1 (hideMask sends 0 above SDK 28) and adds the
     * mask. It then appends guide boxes to the list, so calling it twice without hideMask leaves
     * two sets on screen.
     */
    private boolean showMask() {
        if (Build.VERSION.SDK_INT == 28) {
            if (this.mMaskToken == null) {
                this.mMaskToken = this.mFpManager.semAddMaskView();
            }
            IStatusBarService notification = IStatusBarService.Stub.asInterface(ServiceManager.getService(STATUS_BAR_SERVICE));
            try {
                IStatusBarService.class.getMethod("onFingerprintEvent", Integer.TYPE, Integer.TYPE, String.class).invoke(notification, 301, 1, null);
            } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                e.printStackTrace();
                Toast.makeText(this, "Exception in showMask\n" + e.toString(), 0).show();
                hideMask();
                return false;
            }
        } else {
            this.mFpManager.request(1016, null, null, 1, null);
            if (this.mMaskToken == null) {
                this.mMaskToken = this.mFpManager.semAddMaskView();
            }
        }
        this.mViewGuideBoxes.add(createGuideBox(JIG_OUTER_SIZE_MM));
        if (Build.VERSION.SEM_FIRST_SDK_INT >= 33) {
            this.mViewGuideBoxes.add(createGuideBox(JIG_INNER_SIZE_MM));
        }
        return true;
    }

    /**
     * Centres a square overlay on the sensor rectangle. The side is size_mm + 1 passed through
     * TypedValue.applyDimension with unit code 5 and the display metrics. Example: sensor left 500
     * and right 580 give centre 540, and a 200 px side gives param.x 440. Integer division
     * truncates at each halving.
     */
    private View createGuideBox(int size_mm) {
        Rect semGetSensorAreaInDisplay = this.mFpManager.semGetSensorAreaInDisplay();
        int browserWidth_px = (int) TypedValue.applyDimension(5, size_mm + 1, this.mDisplayMetrics);
        View view = new View(this);
        view.setBackgroundResource(R.drawable.white_rect);
        // The width and height given here are overwritten below by the computed side.
        WindowManager.LayoutParams param = new WindowManager.LayoutParams(-2, -2, 2036, 134218776, -3);
        if (Build.VERSION.SDK_INT >= 28) {
            // layoutInDisplayCutoutMode exists only from SDK 28, hence the guard.
            param.layoutInDisplayCutoutMode = 1;
        }
        // TOP | START
        param.gravity = 8388659;
        param.x = ((semGetSensorAreaInDisplay.left + semGetSensorAreaInDisplay.right) / 2) - (browserWidth_px / 2);
        param.y = ((semGetSensorAreaInDisplay.top + semGetSensorAreaInDisplay.bottom) / 2) - (browserWidth_px / 2);
        param.width = browserWidth_px;
        param.height = browserWidth_px;
        this.mWindowManager.addView(view, param);
        return view;
    }

    /**
     * Removes the mask only when both the token and the manager are present, then sends request
     * 1016 with 0 on SDK above 28. Guide boxes without a window token are not attached and are
     * skipped, and the list is cleared in every case.
     */
    private void hideMask() {
        Log.i(TAG, "hideMask()");
        if (this.mMaskToken != null && this.mFpManager != null) {
            Log.i(TAG, "onPause: RemoveMaskView(token=" + this.mMaskToken + ")");
            this.mFpManager.semRemoveMaskView(this.mMaskToken);
            this.mMaskToken = null;
        }
        if (Build.VERSION.SDK_INT > 28) {
            this.mFpManager.request(1016, null, null, 0, null);
        }
        for (View view : this.mViewGuideBoxes) {
            if (view.getWindowToken() != null) {
                this.mWindowManager.removeView(view);
            }
        }
        this.mViewGuideBoxes.clear();
    }

    /**
     * Parses the file's trimmed text as a base-10 long. A missing file, a null read or unparsable
     * text returns defaultValue; an empty file reads as a zero-length array, trims to "" and also
     * falls back.
     */
    private long getSuccessTimestamp(long defaultValue) {
        byte[] content = readFile(this.FILE_CALIBRATION_RESULT);
        if (content != null) {
            String str = new String(content).trim();
            try {
                return Long.parseLong(str, 10);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * -1 is the only value that deletes the file, and a failed delete is only logged. Any other
     * value overwrites the file with its decimal text; for example, 12345 is stored as "12345".
     */
    private void setSuccessTimestamp(long timestamp) {
        if (timestamp == -1) {
            File file = this.FILE_CALIBRATION_RESULT;
            if (file.exists() && !file.delete()) {
                Log.i(TAG, "Failed to calibration timestamp file.");
                return;
            }
            return;
        }
        writeFile(this.FILE_CALIBRATION_RESULT, Long.toString(timestamp).getBytes());
    }

    /**
     * Returns null for a null or missing file, or when the read reports end of stream. The buffer
     * is sized from file.length() and filled by a single read call.
     */
    public static byte[] readFile(File file) {
        byte[] b = null;
        FileInputStream is = null;
        if (file == null) {
            return null;
        }
        if (file.exists()) {
            try {
                is = new FileInputStream(file);
                b = new byte[(int) file.length()];
                if (is.read(b) < 0) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                    return null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e2) {
                    }
                }
                return b;
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e3) {
                    }
                }
                throw th;
            }
        } else {
            b = null;
        }
        if (is != null) {
            try {
                is.close();
            } catch (Exception e4) {
            }
        }
        return b;
    }

    /**
     * Replaces the file contents. Any exception while opening or writing is printed and swallowed,
     * so callers get no failure signal.
     */
    private void writeFile(File file, byte[] data) {
        FileOutputStream os = null;
        try {
            try {
                os = new FileOutputStream(file);
                os.write(data);
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e2) {
                    }
                }
            }
        } catch (Throwable th) {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e3) {
                }
            }
            throw th;
        }
    }

    /**
     * Value 1 maps straight to "Touch". Otherwise it calls a static getSensorType by reflection
     * and compares the result with the static SENSOR_TYPE_TOUCH field: equal gives "Touch", and
     * any other value gives "Swipe". Each listed reflective exception leaves "na".
     */
    private String fpTypeCheck(int bSupport) {
        String fingerPrintType = "na";
        if (bSupport == 1) {
            return "Touch";
        }
        try {
            Class<?> classFpMgr = Class.forName("com.samsung.android.fingerprint.FingerprintManager");
            if (classFpMgr != null) {
                Object bRet = classFpMgr.getMethod("getSensorType").invoke(null);
                int fingerprint_touchType = classFpMgr.getField("SENSOR_TYPE_TOUCH").getInt(null);
                if (fingerprint_touchType == ((Integer) bRet).intValue()) {
                    Log.i(TAG, "fingerprint_touchType : SENSOR_TYPE_TOUCH");
                    fingerPrintType = "Touch";
                } else {
                    fingerPrintType = "Swipe";
                }
            } else {
                Log.i(TAG, "fingerprint_classFpMgr = Null");
            }
            Log.i(TAG, "fingerPrintType " + fingerPrintType);
            return fingerPrintType;
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "fingerprint_ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e2) {
            Log.i(TAG, "fingerprint_NoSuchMethodException");
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            Log.i(TAG, "fingerprint_IllegalAccessException");
            e3.printStackTrace();
        } catch (IllegalArgumentException e4) {
            Log.i(TAG, "fingerprint_IllegalArgumentException");
            e4.printStackTrace();
        } catch (InvocationTargetException e5) {
            Log.i(TAG, "fingerprint_InvocationTargetException");
            e5.printStackTrace();
        } catch (NoSuchFieldException e6) {
            Log.i(TAG, "fingerprint_NoSuchFieldException");
            e6.printStackTrace();
        }
        return fingerPrintType;
    }

    /**
     * Always reports true.
     */
    private boolean calHistoryCheck() {
        Log.i(TAG, "calHistoryCheck");
        return true;
    }

    /**
     * Builds a dialog that cannot be cancelled. Yes broadcasts the reboot action with extras
     * nowait 1, interval 1 and window 0, then sends a REBOOT message. Nothing is shown when the
     * activity is finishing.
     */
    private void rebootDialog() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage("Reboot to make Cal data").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "Start Reboot to make Cal data ");
                Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "BroadcastReceiver : ACTION_REBOOT");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.REBOOT");
                intent.putExtra("nowait", 1);
                intent.putExtra("interval", 1);
                intent.putExtra("window", 0);
                sendBroadcast(intent);
                sendDiagMessage(new GDNotiBundle("REBOOT"));
            }
        });
        if (!isFinishing()) {
            AlertDialog alert = alt_bld.create();
            alert.setTitle("Reboot");
            alert.show();
        }
    }

    /**
     * Returns "na" if either sysfs node is missing. With both read as non-null, it returns "EGIS"
     * for the first vendor text with a name prefix ET7 or EL7, "GDIX" for the second vendor text
     * with prefix GW9, and otherwise null. The result is stored in sensor_type.
     */
    private String vendorChk() {
        String type = null;
        File f1 = new File("/sys/class/fingerprint/fingerprint/vendor");
        File f2 = new File("/sys/class/fingerprint/fingerprint/name");
        if (f1.exists() && f2.exists()) {
            this.vendorStr = Common.GetTextFromFile("/sys/class/fingerprint/fingerprint/vendor");
            String nameText = Common.GetTextFromFile("/sys/class/fingerprint/fingerprint/name");
            this.nameStr = nameText;
            // If either read gives null, the method returns null and leaves sensor_type unchanged.
            if (this.vendorStr != null && nameText != null) {
                Log.i(TAG, "vendorStr : " + this.vendorStr + " nameStr : " + this.nameStr);
                if ("EGISTEC".equals(this.vendorStr) && (this.nameStr.startsWith("ET7") || this.nameStr.startsWith("EL7"))) {
                    type = "EGIS";
                } else if ("GOODIX".equals(this.vendorStr) && this.nameStr.startsWith("GW9")) {
                    type = "GDIX";
                }
                this.sensor_type = type;
            }
        } else {
            type = "na";
        }
        return type;
    }

    /**
     * Stores one value as "successTime/normalScan"; for example, 0 and "Scan_ok" give "0/Scan_ok".
     * The same result string is used for the result entry and the builder.
     */
    private void setGdResult(Defines.ResultType result, Long successTime, String normalScan) {
        GdResultTxt manualResults = new GdResultTxt("DA", "FingerprintCalOpt", Utils.getResultString(result));
        manualResults.addValue("FpOptCal_Value", successTime + "/" + normalScan);
        setResult(result, new GdResultTxtBuilder(this, Utils.getResultString(result), getDiagCode(), "", manualResults));
    }

    @Override
    public void handleGdException(GDBundle bundle) {
        setGdResult(Defines.ResultType.NA, 0L, "");
    }

    /**
     * Shows the failure screen. Retry reruns mStartRunnable, repeating detection and egisCmd from
     * scratch; Next records FAIL, sends TEST_RESULT and ends the diagnostic.
     */
    private void onCalFail() {
        setContentLayout(R.layout.diagnostic_optical_cal_fail);
        this.mLayoutManager.setDiagnosticUnitTitle(getString(R.string.optical_fingerprint_cal_title));
        this.mLayoutManager.setDiagnosticUnitDescriptionWith2Button(getString(R.string.digital_common_cal_failed_retry), getString(R.string.cal_retry_btn), getString(R.string.cal_next_btn));
        this.mLayoutManager.setActionBarWithCustomTitle(this.mActionbarText, true, true);
        this.mLayoutManager.setActionbarBgColor(R.color.black);
        ((Button) findViewById(R.id.diagnostic_unit_button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStartRunnable.run();
            }
        });
        ((Button) findViewById(R.id.diagnostic_unit_button2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setGdResult(Defines.ResultType.FAIL, Long.valueOf(successTime), NormalScan);
                Log.i(MobileDoctor_Manual_OpticalFingerPrintCal.TAG, "[total count] fail");
                sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("NORMAL_SCAN", NormalScan).putString("SENSOR_TYPE", sensor_type).putString("SUCC_TIME", finish_date));
                finishDiagnostic();
            }
        });
    }

    /**
     * Replaces the progress text with the completion string, so the progress layout from
     * showProgressUi must be the current content.
     */
    private void setCompleteUi() {
        this.mLayoutManager.replaceProgressComplete(getString(R.string.reset_complete));
    }
}
