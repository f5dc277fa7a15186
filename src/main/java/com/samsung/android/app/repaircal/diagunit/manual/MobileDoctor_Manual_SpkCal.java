/*
 * Runs a speaker calibration diagnostic as an activity and, once the user presses start, picks one
 * of three paths: launching an external calibration app on JDM models, exchanging an AT command
 * through the FACM manager on devices whose first API level is above 28, or driving the audio HAL
 * directly through AudioManager parameters on the rest. On the direct path, startCal runs sendCmd
 * on a worker thread, which plays a calibration tone, sets spk_calibration to on, polls until it
 * finishes, parses impedance and temperature, checks them against spec ranges from Support and
 * maps the outcome to a verdict string. A progress thread then posts that verdict to the main
 * thread. The FACM path keeps its state in mStatus, and mFACMListener turns the command replies
 * into a pass or a retry dialog. The ImpeDance and Temperature fields are shared by all paths and
 * feed each result that setGdResult records.
 */
package com.samsung.android.app.repaircal.diagunit.manual;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.common.Common;
import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.control.GDNotiBundle;
import com.samsung.android.app.repaircal.control.GdFACMManager;
import com.samsung.android.app.repaircal.control.GdResultTxt;
import com.samsung.android.app.repaircal.control.GdResultTxtBuilder;
import com.samsung.android.app.repaircal.core.DiagType;
import com.samsung.android.app.repaircal.core.DiagnosticsUnitAnno;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.diagunit.control.MobileDoctorBaseActivity;
import com.samsung.android.app.repaircal.diagunit.control.ModuleAudio;
import com.samsung.android.app.repaircal.diagunit.control.ModuleCommon;
import com.samsung.android.app.repaircal.utils.Support;
import com.samsung.android.app.repaircal.utils.Utils;
import com.samsung.gdproxy.GdSystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Metadata for the diagnostic framework: a manual test titled by speaker_calibration, tied to the
 * SPKR part, with the ExceptUSA, Repair and OTPRequired flags set; no code in this class reads
 * these values.
 */
@DiagnosticsUnitAnno(
        DiagCode = "DA4",
        TitleResId = R.string.speaker_calibration,
        Parts = "SPKR",
        DiagType = DiagType.MANUAL,
        ExceptUSA = true,
        Repair = true,
        OTPRequired = true
)
public class MobileDoctor_Manual_SpkCal extends MobileDoctorBaseActivity {
    private static final String TAG = "MobileDoctor_Manual_SpkCal";

    private boolean checkSpkCal = false;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to the
     * main looper; resultProgress uses it to reach the UI from a background thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Fetched at the top of sendCmd; every SpkCal* method calls setParameters and getParameters on
     * it, so those methods depend on sendCmd having run first.
     */
    private AudioManager mAudioManager;
    /**
     * Assigned only in the legacy branch of mStartRunnable, just before startCal; sendCmd and
     * ModuleAudio both need it to be non-null.
     */
    private Context mContext;
    /**
     * Static, so after the first run both modules are reused by later instances of the activity;
     * mStartRunnable creates each one only when it is still null.
     */
    protected static ModuleAudio mModuleAudio;
    protected static ModuleCommon mModuleCommon;

    /**
     * Holds "NG" until sendCmd loads the real values from Support; SpkCalMaxim reads ChipsetMan to
     * choose its scaling exponent, and the SpkCal* methods append AMP_TYPE, lowercased, to their
     * parameter strings.
     */
    String  ChipsetMan = "NG";
    String AMP_TYPE = "NG";
    /**
     * When true, the SpkCalMaxim branch of sendCmd mutes music volume instead of setting index 7.
     */
    boolean VOLUME_MUTE_WHEN_SPK_CAL = false;

    protected static final String AUDIO_PARAMETER_CALIBRATION               = "ret=";
    protected static final String AUDIO_PARAMETER_IMPENDANCE                = "impedance=";

    /**
     * Tracks which FACM command is waiting for a reply; the listener only acts on a response when
     * the current step matches it.
     */
    enum TEST_STEP {
        IDLE,
        SENT_CAL_CMD,
        SENT_CHECKING_CAL_CMD,
    }
    /**
     * Static cache of the NV check made in onPreStart; mStartRunnable reads it later to decide on
     * the not-supported result.
     */
    private static boolean mIsSupportSpkCal = false;
    /**
     * Result code that the external JDM calibration app can return; onActivityResult maps it to an
     * NA result.
     */
    public static final int RESULT_NA = -2;
    /**
     * Measured impedance and temperature as one-decimal strings, written by SpkCalMaxim (both) and
     * SpkCalRichtek (impedance only); until then they keep this placeholder text, which goes into
     * every result that uses them.
     */
    String ImpeDance = "No need";
    String Temperature ="No need";
    /**
     * Verdict built by sendCmd: "OK" or one of the NG codes, chosen from the two-element check
     * array.
     */
    private String resData = "NG";
    public static Animation anim;
    /**
     * Copy of the sendCmd verdict that resultProgress reads when its counter reaches 100.
     */
    String result_data = "NG";
    private Intent intent;
    View popupView;

    int tryCnt = 0;
    /**
     * Counter from 0 to 100, advanced once every 30 ms by the resultProgress thread.
     */
    private int mResultProgress = 0;
    /**
     * Set by the first sendResultOnce call; later calls see it set and only log.
     */
    private boolean bSendResult = false;

    GdFACMManager mFACM;
    private boolean mIsServiceConnected = false;
    private boolean ResponseWait = false;
    TEST_STEP mStatus = TEST_STEP.IDLE;
    private boolean isInFACMTest = false;

    /**
     * Result summary in the form "state&&impedance&&temperature" or a bare code such as "na";
     * callers prefix it with "SpkCal||" before passing it on.
     */
    private String mTotalResult;
    private PopupWindow mPopupWindow;

    /**
     * Counts every FACM failure callback, whatever its type; once it reaches 100 the test is
     * force-failed.
     */
    private int mRetryNum = 0;

    /**
     * Receives the replies, failures and ready signal from the FACM manager; registration happens
     * in onDiagnosticsServiceConnected, keyed by this unit's diag code.
     */
    private final GdFACMManager.OnFACMListener mFACMListener = new GdFACMManager.OnFACMListener() {

        @Override
        public void onFACMCommandResult(String response, int arg1) {

            // A zero reply while waiting for calibration is treated as "no data": the step drops
            // back to IDLE and no result is set, so a later OK reply only reaches the "No case"
            // log.
            if (mStatus == TEST_STEP.SENT_CAL_CMD && response.contains("OK,0,0,0")) {
                Log.i(TAG,"No read data!!");
                mStatus = TEST_STEP.IDLE;
                return;
            }

            // Pass is recorded only when the reply matches the outstanding calibration command;
            // the same reply in any other step is logged and ignored.
            if (response.contains("+SPKSTEST:3,OK")) {
                if (mStatus == TEST_STEP.SENT_CAL_CMD) {

                    // The summary carries the literal FACM in place of measurements, while
                    // setGdResult gets ImpeDance and Temperature, which this path does not write,
                    // so they keep whatever they already held.
                    mTotalResult = "pass&&" + "FACM" + "&&"+ "FACM";
                    setGdResult(Defines.ResultType.PASS, ImpeDance, Temperature);

                    String totalResult = "SpkCal||" + mTotalResult;
                    Log.i(TAG, "SpkCal_result_data : " + totalResult);


                    sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("IMPE", ImpeDance).putString("TEMPER", Temperature));

                    sendResultOnce(totalResult);

                    Log.i(TAG, "[total count] Pass");
                    finish();
                } else if (mStatus == TEST_STEP.SENT_CHECKING_CAL_CMD) {
                    Log.i(TAG, "SENT_CHECKING_CAL_CMD");
                } else {
                    Log.i(TAG, "mFACMHandler [OK]: No case!!");
                }

            } else if (response.contains("+SPKSTEST:3,NG")
                    || response.contains("+SPKSTEST:3,NG_RPT")
                    || response.contains("+SPKSTEST:3,NG_AMP")
                    || response.contains("+SPKSTEST:3,NG_RDC")
                    || response.contains("+SPKSTEST:3,NG_TEMP")
                    || response.contains("+SPKSTEST:3,NG_ALL")
            ) {
                Log.i(TAG,"mStatus :"+mStatus);
                // Each NG variant listed above also contains "+SPKSTEST:3,NG", so the first test
                // alone decides this branch. Resetting to IDLE before onCalFail keeps a repeated
                // NG reply from opening the dialog a second time.
                if (mStatus == TEST_STEP.SENT_CAL_CMD || mStatus == TEST_STEP.SENT_CHECKING_CAL_CMD) {
                    Log.i(TAG,"FINISH_CAL_FAIL");
                    mStatus = TEST_STEP.IDLE;
                    onCalFail();
                } else {
                    Log.i(TAG, "mFACMHandler [NG]: No case!!");
                }
            }


        }

        @Override
        public void onFACMFailure(int type) {
            // The counter rises before the type is checked, so failure types that match neither
            // branch below still count toward the limit.
            mRetryNum++;

            // Each handled failure calls startFACMService again, which can trigger another
            // failure; the cap of 100 ends that loop with a forced fail.
            if (mRetryNum >= 100) {
                Log.i(TAG, "FAIL - Spk Cal Max Retry");
                forcefailSpkCal();
            } else if (type == 1) { // fail to connect socket
                Log.i(TAG, "FAIL_TO_CONNECT_SOCKET");
                startFACMService();
            } else if (type == 0) { // FACM not enabled
                // Type 0 enables the FACM service first and then starts it; type 1 only retries
                // the start.
                Log.i(TAG, "NOT_ENABLED_FACM");
                mFACM.enableFACMService();
                startFACMService();
            }
        }

        @Override
        public void onFACMReady() {
            Log.i(TAG, "SENT_CAL_CMD  cmdSpkstest330 = \"AT+SPKSTEST=3,3,0\\r\\n\";");
            // The step is set before the command is sent, so the reply is matched against
            // SENT_CAL_CMD however soon it arrives.
            mStatus = TEST_STEP.SENT_CAL_CMD;
            mFACM.sendCommand(getDiagCode(), "AT+SPKSTEST=3,3,0\r\n");
        }
    };

    /**
     * Returns true when the test should be skipped: excepted models, two named model substrings,
     * or NV data that does not report support. For example, an NV line whose second character is P
     * and which is longer than 9 characters gives "true", so the test runs unless the model
     * matches. Any Exception or Error is printed and the method returns false, so the test runs.
     */
    public boolean onPreStart(Context context) {
        try {
            mIsSupportSpkCal = isSpkCalNVsupport().contentEquals("true");
            Log.i(TAG,"mIsSupportSpkCal: "+ mIsSupportSpkCal);
            // return true if it need to be skipped
            return isExceptedModel() || Build.MODEL.contains("S215") || Build.MODEL.contains("T570") || !mIsSupportSpkCal;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // The intro screen takes mStartRunnable and mSkipRunnable as its start and skip actions;
        // both are field initialisers, so they exist before onCreate runs.
        showIntroView(getIntent().getExtras(), getString(R.string.speaker_calibration_title),
                "",null, mStartRunnable, mSkipRunnable);
    }

    private final Runnable mSkipRunnable = () -> {
        Log.i(TAG,"mSkipRunnable");
        onSkipClick();
    };

    @Override
    protected void onSkipClick() {
        finishDiagnostic();
        mTotalResult = "skip&&" + ImpeDance + "&&"+ Temperature;
        setGdResult(Defines.ResultType.USKIP, ImpeDance, Temperature);
    }

    /**
     * The start action checks, in order, for NA models, the A515 vendor, unsupported NV or model,
     * and then picks the JDM, FACM or direct path. Every early exit records a result and finishes
     * before any calibration starts.
     */
    private final Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG,"mStartRunnable");


            // Once this flag is set, onResume calls doResume, so later resumes repeat the chosen
            // path.
            mCreateRunnableCalled = true;
            // Sets the result popup style to FAIL before any path runs.
            setResultPopupStyle(Defines.ResultPopupStyle.FAIL);

            if(isExceptedTest(getDiagCode()) ||
                    Build.MODEL.contains("S215") || Build.MODEL.contains("T570")) {
                mTotalResult = "na";
                setGdResult(Defines.ResultType.NA, ImpeDance, Temperature);
                Log.d(TAG, "[total count] NA");
                Log.d(TAG, "Speaker Cal Finish");
                String totalResult = "SpkCal||" + mTotalResult;

                sendResultOnce(totalResult);
                finishDiagnostic();
                return;
            }
            // A515 with a TI amp is not applicable
            if (Build.MODEL.contains("A515")) {
                String chk_vendor = null;
                chk_vendor = vendorChkforA515();
                Log.d(TAG, "vendorChkforA515 : " + chk_vendor);
                if ("TI".equals(chk_vendor)) {
                    mTotalResult = "na";
                    setGdResult(Defines.ResultType.NA, ImpeDance, Temperature);
                    Log.d(TAG, "[total count] NA");
                    Log.d(TAG, "Speaker Cal Finish");
                    String totalResult = "SpkCal||" + mTotalResult;
                    sendResultOnce(totalResult);
                    finishDiagnostic();
                    return;
                }

            }
            // Excepted models and a failed NV check from onPreStart give NS.
            if (isExceptedModel() || !mIsSupportSpkCal) {
                mTotalResult = "ns";
                setGdResult(Defines.ResultType.NS, ImpeDance, Temperature);
                Log.i(TAG, "[total count] NS");
                Log.i(TAG, "Speaker Cal Finish");
                String totalResult = "SpkCal||" + mTotalResult;

                sendResultOnce(totalResult);
                finishDiagnostic();
                return;
            } else {
                // Leaves the intro page, shows the calibrating progress UI and keeps the screen on
                // while the calibration paths run.
                setIntroPage(false);
                showProgressUi();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (Common.isJDMmodel()) {
                    Log.i(TAG, "JDM speaker calibration");

                    // JDM devices calibrate only when isModel2CalByOthers allows it; otherwise the
                    // result is NA.
                    if (isModel2CalByOthers()) {
                        doSpkCAL();
                    } else {
                        mTotalResult = "na";
                        setGdResult(Defines.ResultType.NA, ImpeDance, Temperature);
                        Log.i(TAG, "[total count] NA");
                        Log.i(TAG, "Speaker Cal Finish");
                        String totalResult = "SpkCal||" + mTotalResult;

                        sendResultOnce(totalResult);
                        finishDiagnostic();
                    }
                } else if (GdSystemProperties.getInt("ro.product.first_api_level", 0) > 28) {
                    // This path checks NV support again and also accepts the model allow-list, so
                    // a device passes if either check is true and it is not an excepted model.
                    boolean checkSupportSpkCal = isSpkCalNVsupport().contentEquals("true") ;
                    Log.i(TAG, "checkSupportSpkCal: " + checkSupportSpkCal + " isSupportSpkCal : " + isSupportSpkCal());
                    if (isExceptedModel() || !(checkSupportSpkCal || isSupportSpkCal())) {
                        mTotalResult = "ns"; //none support
                        setGdResult(Defines.ResultType.NS, ImpeDance, Temperature);
                        Log.i(TAG, "[total count] NS");
                        Log.i(TAG, "Speaker Cal Finish");
                        String totalResult = "SpkCal||" + mTotalResult;
                        sendResultOnce(totalResult);
                        finish();
                        return;
                    }
                    Log.i(TAG, "Normal mode calibration");
                    // doResume only starts the FACM service; the calibration command itself goes
                    // out in onFACMReady. If the service is not yet connected, mFACM is null and
                    // nothing happens until a later resume.
                    doResume();
                } else {
                    // Direct path: the context and modules must be in place before startCal,
                    // because sendCmd uses all three on the worker thread.
                    mContext = MobileDoctor_Manual_SpkCal.this;
                    mModuleAudio = ((mModuleAudio == null) ? new ModuleAudio(mContext) : mModuleAudio);
                    mModuleCommon = ((mModuleCommon == null) ? new ModuleCommon() : mModuleCommon);

                    bHasBottomMenu = true;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // this flag will keep screen on

                    // Loads the blink animation into the static anim field just before calibration
                    // starts.
                    anim = AnimationUtils.loadAnimation(mContext, R.anim.blink_anim);
                    startCal();
                }
            }
        }
    };

    private void startFACMService() {
        // Does nothing until onDiagnosticsServiceConnected has set mFACM.
        if (mFACM != null) {
            mFACM.startFACMService(getDiagCode());
        }
    }

    private void onCalFail() {
        // Retry reruns the whole start action, including its model and support checks; Next
        // records FAIL with empty values and finishes.
        showCalFailUi(getString(R.string.speaker_calibration_title), getString(R.string.digital_common_cal_failed_retry), null, getString(R.string.cal_retry_btn), getString(R.string.cal_next_btn),
                v -> mStartRunnable.run(),
                v -> {
                    setGdResult(Defines.ResultType.FAIL, "", "");
                    Log.i(TAG, "[total count] fail");
                    finishDiagnostic();
                });

    }

    /**
     * Used once the FACM retry limit is reached; records FAIL with empty values without showing
     * the retry dialog.
     */
    private void forcefailSpkCal() {
        Log.i(TAG, "forcefailSpkCal FAIL - Spk Cal");
        setGdResult(Defines.ResultType.FAIL, "", "");
        Log.i(TAG, "forcefailSpkCal fail");
        finishDiagnostic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before start is pressed, a resume does nothing, so the intro screen is not bypassed.
        if (mCreateRunnableCalled) {
            doResume();
        }
    }

    /**
     * Runs on every resume once the start button has been pressed. On FACM devices it does nothing until
     * mFACM is set by the service connection.
     */
    private void doResume () {
        Log.i(TAG, "doResumw");
        // Uses the same branch order as mStartRunnable but skips its model and NV checks. On the
        // direct path each call starts a new calibration thread.
        if (Common.isJDMmodel()) {
            if (isModel2CalByOthers()) {
                doSpkCAL();
            } else {
                mTotalResult = "na";
                setGdResult(Defines.ResultType.NA, ImpeDance, Temperature);
                Log.i(TAG, "[total count] NA");
                Log.i(TAG, "Speaker Cal Finish");
                String totalResult = "SpkCal||" + mTotalResult;
                sendResultOnce(totalResult);
                finishDiagnostic();
            }
        } else if (GdSystemProperties.getInt("ro.product.first_api_level", 0) > 28) {
            startFACMService();
        } else {
            startCal();
        }
    }

    @Override
    protected void onDiagnosticsServiceConnected(ComponentName name, IBinder service) {
        // The FACM manager is taken only when mDiagnosticsService is non-null, and the listener is
        // registered under this unit's diag code so replies for other units are not delivered
        // here.
        super.onDiagnosticsServiceConnected(name, service);
        if (mDiagnosticsService != null) {
            mIsServiceConnected = true;
            mFACM = mDiagnosticsService.getFACMManager();
            mFACM.addOnFACMCommandListener(getDiagCode(), mFACMListener);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the service started under this diag code; if the service never connected, mFACM is
        // null and nothing is stopped.
        if (mFACM != null) {
            mFACM.stopFACMService(getDiagCode());
        }
    }

    private boolean isModel2CalByOthers() {
        // A215 is rejected before the property check, so it returns false even when
        // sys.smartpa.support is "1".
        if (Build.MODEL.contains("A215")) {
            return false;
        }
        boolean bCalByOthers = false;

        Log.i(TAG,"[JDM] sys.smartpa.support : " +  GdSystemProperties.get("sys.smartpa.support"));
        // The property counts only when it is exactly "1"; a missing property does not equal "1".
        boolean gdPa = "1".equals(GdSystemProperties.get("sys.smartpa.support"));
        if (Build.MODEL.contains("A015") || Build.MODEL.contains("S111DL") || Build.MODEL.contains("M115") ||
                Build.MODEL.contains("A115") || Build.MODEL.contains("S115DL") || gdPa) {
            bCalByOthers = true;
            Log.i(TAG, "isModel2CalByOthers = true");
        }

        return bCalByOthers;
    }

    /**
     * Returns true when the model string contains any of three substrings; these models get NS in
     * mStartRunnable and are skipped by onPreStart.
     */
    private boolean isExceptedModel() {
        boolean isModelExcepted = false;

        if (Build.MODEL.contains("A013") || Build.MODEL.contains("A022") || Build.MODEL.contains("A125")) {
            isModelExcepted = true;
            Log.i(TAG, "isExceptedModel TRUE");
        }
        return isModelExcepted;

    }
    /**
     * After removing the double negation, this returns true when the model contains any listed
     * substring and does not contain A515. For example, a model containing A71 gives true unless
     * it also contains A515.
     */
    public boolean isSupportSpkCal() {

      return  !(!(Build.MODEL.contains("P610") ||
                Build.MODEL.contains("A71") ||
                Build.MODEL.contains("N770") ||
                Build.MODEL.contains("P615") ||
              Build.MODEL.contains("G715") ||
              Build.MODEL.contains("G98") ||
              Build.MODEL.contains("M336") ||
                Build.MODEL.contains("T736") ||
              Build.MODEL.contains("T735") ||
              Build.MODEL.contains("F70") ||
              Build.MODEL.contains("T87") ||
              Build.MODEL.contains("M536") ||
                Build.MODEL.contains("A336") ||
              Build.MODEL.contains("A826") ||
                Build.MODEL.contains("A536") ||
                Build.MODEL.contains("T738U")) &&
              !Build.MODEL.contains("A515"));
    }

    private void doSpkCAL() {

        if(Common.isInstallApp(this, "com.val.hardware")){
            Log.i(TAG,"jdm_HC");
            Intent intent = new Intent();
            intent.setClassName("com.val.hardware", "com.val.diagnostics.SmartPa.SmartPACaliActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent,2);
        } else if (Common.isInstallApp(this, "com.factory.mmigroup")) {
            Log.i(TAG,"jdm_WT");
            Intent intent = new Intent();
            intent.setClassName("com.factory.mmigroup","com.factory.mmigroup.audioitem.SmartPa_Param");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent,2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK counts as a pass; the extras from the reply are only logged. RESULT_NA
        // gives NA, and every other code, such as a cancel, gives fail.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "resultCode = "+resultCode + " requestCode = "+requestCode );

        if (resultCode == RESULT_OK) {
            String spartpa_result = data.getStringExtra("spartpa_result");
            Log.i(TAG, " result= " + spartpa_result+
                    " ic_type = " + data.getStringExtra("ic_type")+
                    " pass_value =" + data.getStringExtra("pass_value"));
            mTotalResult = "pass&&" + ImpeDance + "&&"+ Temperature;
            setGdResult(Defines.ResultType.PASS, ImpeDance, Temperature);
            Log.i(TAG, "[total count] pass");
            Log.i(TAG, "Speaker Cal Finish");
        } else if (resultCode == RESULT_NA) {
            mTotalResult = "na";
            setGdResult(Defines.ResultType.NA, ImpeDance, Temperature);
            Log.i(TAG, "[total count] NA");
            Log.i(TAG, "Speaker Cal Finish");
        } else {
            mTotalResult = "fail" + "&&" + ImpeDance + "&&"+ Temperature;
            setGdResult(Defines.ResultType.FAIL, ImpeDance, Temperature);
            Log.i(TAG, "[total count] fail");
            Log.i(TAG, "Speaker Cal Finish");
        }
        // All three outcomes share this tail: the summary gets its prefix, a TEST_RESULT notice
        // carries the impedance and temperature text, and the diagnostic finishes.
        String totalResult = "SpkCal||" + mTotalResult;

        sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("IMPE",ImpeDance).putString("TEMPER",Temperature));

        sendResultOnce(totalResult);
        finishDiagnostic();
    }

    /**
     * Shows the progress UI with the calibration title and the calibrating message.
     */
    private void showProgressUi() {
        showProgressUi(getString(R.string.speaker_calibration_title),
                getString(R.string.calibrating));
    }

    public void resultProgress() {
        // Runs 100 steps 30 ms apart, about 3 seconds. Each step posts a runnable with its own
        // final copy of the counter, so only the runnable carrying 100 judges the result and
        // earlier ones refresh the progress UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mResultProgress = 0;
                while (mResultProgress < 100) {
                    mResultProgress += 1;    // 프로그래스 값 증가
                    final int progress = mResultProgress;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progress == 100) {
                                // A verdict of OK records PASS, notifies and finishes; both other
                                // branches open the retry dialog through onCalFail, so a verdict
                                // outside the NG codes is handled as a failure.
                                if (result_data == "OK") {
                                    setGdResult(Defines.ResultType.PASS, ImpeDance, Temperature);
                                    sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("IMPE",ImpeDance).putString("TEMPER",Temperature));
                                    Log.i(TAG, "[total count] Pass");
                                    finishDiagnostic();
                                } else if (result_data.contains("NG")) {
                                    Log.i(TAG, "resultProgress NG");
                                    onCalFail();
                                }else  {
                                    Log.i(TAG, "resultProgress NG else");
                                    onCalFail();
                                }

                            } else {
                                showProgressUi();       // 프로그래스 진행상황
                            }

                        }
                    });
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Passes the spkcal arguments to sendCmd and stores the returned verdict in result_data, which
     * resultProgress reads afterwards.
     */
    public String doCalibrating() {
        Log.i(TAG,"doCalibrating");

        /*
            spkcal = 3 3 0
            spkchk = 3 3 1
         */
        String[] spkcal = {"3", "3", "0"};	//SPK0
        String[] spkchk = {"3", "3", "1"};	//SPK0

        result_data = sendCmd(spkcal);
        return result_data;
    }

    /**
     * Calibration runs on its own thread because sendCmd sleeps and polls. The progress thread
     * starts once the calibration has finished.
     */
    public void startCal() {
        Log.i(TAG,"startCal");
        new Thread(new Runnable() {
            public void run() {
                // doCalibrating blocks until sendCmd returns, so result_data holds the new verdict
                // before the progress thread starts.
                doCalibrating();
                resultProgress();
            }
        }).start();
    }

    @Override
    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fail:
                mTotalResult = "fail" + "&&" + ImpeDance + "&&"+ Temperature;
                setGdResult(Defines.ResultType.FAIL, ImpeDance, Temperature);
                Log.i(TAG, "[total count] fail");
                break;
            case R.id.btn_pass:
                mTotalResult = "pass&&" + ImpeDance + "&&"+ Temperature;
                setGdResult(Defines.ResultType.PASS, ImpeDance, Temperature);
                Log.i(TAG, "[total count] pass");
                break;
            case R.id.btn_skip:
                mTotalResult = "skip&&" + ImpeDance + "&&"+ Temperature;
                setGdResult(Defines.ResultType.USKIP, ImpeDance, Temperature);
                Log.i(TAG, "[total count] Skip");
                break;
            default:
                break;
        }
        String totalResult = "SpkCal||" + mTotalResult;

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("IMPE",ImpeDance).putString("TEMPER",Temperature));
        finishDiagnostic();
        sendResultOnce(totalResult);
    }

    /**
     * Compares the first expected.length entries of args, ignoring case; args needs at least that
     * many entries, or the indexing throws. An empty expected array returns true.
     */
    protected boolean checkArgu(String[] args, String[] expected) {
        for (int i = 0; i < expected.length; i++) {
            if (!args[i].equalsIgnoreCase(expected[i])) {
                return false;
            }
        }
        return true;
    }

    private String vendorChkforA515()
    {
        Log.d(TAG, "vendorChk()");
        // Returns "na" for models without A515, when the amp-vendor node is missing, or when
        // reading it throws.
        if(!(Build.MODEL.contains("A515")))
        {
            return "na";
        }

        try
        {
            String vendor = null;
            File f = new File("/proc/device-tree/sound/amp-vendor");
            if(f.exists())
            {
                // Only content equal to the accepted vendor literal is returned as read; any other
                // text, including a null read, falls through to the value that mStartRunnable
                // treats as NA.
                vendor = Common.GetTextFromFile("/proc/device-tree/sound/amp-vendor");

                Log.i(TAG, "vendor : " + vendor);
                if(vendor !=null && "RICHTEK".equals(vendor))
                {
                    return vendor;
                }
            }
            else {
                vendor = "na";
                return vendor;
            }
            vendor = "TI";

            return vendor;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "hong Exception()");
            return "na";
        }
    }

    public String sendCmd(String[] data) {
        // The body runs on the startCal worker thread and blocks: it sleeps before calibrating,
        // and the called SpkCal* method polls the HAL every 100 ms.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        Log.i(TAG, "setAudioPathsetAudioPath");

        mModuleAudio.setAudioPath(0);

        // These Support values decide the branch below; AMP_TYPE is compared ignoring case, and
        // any value not matched, including a null, falls to the SpkCalNxp branch.
        ChipsetMan = Support.instance().GetStringById("CHIPSET_MANUFACTURE");
        AMP_TYPE = Support.instance().GetStringById("AUDIO_AMP_TYPE");
        VOLUME_MUTE_WHEN_SPK_CAL = Support.instance().GetBooleanById("VOLUME_MUTE_WHEN_SPK_CAL");

        Log.i(TAG, "ChipsetManufac : "+ChipsetMan);
        Log.i(TAG, "AMP_TYPE : "+AMP_TYPE);
        Log.i(TAG, "VOLUME_MUTE_WHEN_SPK_CAL : "+VOLUME_MUTE_WHEN_SPK_CAL);
        if ("MAXIM".equalsIgnoreCase(AMP_TYPE)) {

            // Mutes music when the Support flag is set; otherwise volume index 7 is used, so the
            // tone is audible during measurement.
            if(VOLUME_MUTE_WHEN_SPK_CAL) {
                mModuleAudio.setStreamMusicVolumeZero();

            } else {
                int volume_index = 7;
                mModuleAudio.setStreamMusicVolumeIndex(volume_index);
                Log.i(TAG, "setStreamMusicVolumeIndex - setvolumeindex to "+volume_index);
            }
            mModuleAudio.playMedia(R.raw.calibrationfile_samsung, true);

            Log.i(TAG, "playMedia for MAXIM");

            // Waits 400 ms after starting playback (500 ms in the other tone branches) before
            // enabling calibration, so the tone is already playing.
            SystemClock.sleep(400);

            int[] spkCalResults = SpkCalMaxim(mModuleAudio.getSpkCalPath(0));

            // SpkCalMaxim returns null for an unsupported chipset, and that maps to NG_TEMP.
            // Mapping of the pair: [1,1] is OK, [0,0] is NG_ALL, a 0 first is NG_RDC, and anything
            // else, such as [1,0] or an unchanged [-1,-1], is NG_TEMP.
            if(spkCalResults != null) {
                if(spkCalResults[0] == 1 && spkCalResults[1] == 1){
                    resData = "OK";
                } else if (spkCalResults[0] == 0 && spkCalResults[1] == 0){
                    resData = "NG_ALL";
                } else if (spkCalResults[0] == 0) {
                    resData = "NG_RDC";
                } else {
                    resData = "NG_TEMP";
                }
            } else {
                resData = "NG_TEMP";
            }

        } else if ("QUALCOMM".equalsIgnoreCase(AMP_TYPE)) {
            // This branch plays no tone. Unlike SpkCalMaxim's branch, [-1,-1] here maps to NG_ALL;
            // SpkCalQualcomm keeps that pair when the reply contains no_data.
            int[] spkCalResults = SpkCalQualcomm(mModuleAudio.getSpkCalPath(0));

            if(spkCalResults[0] == 1 && spkCalResults[1] == 1){
                resData = "OK";
            } else if((spkCalResults[0] == 0 && spkCalResults[1] == 0) || (spkCalResults[0] == -1 && spkCalResults[1] == -1)){
                resData = "NG_ALL";
            } else if (spkCalResults[0] == 0) {
                resData = "NG_RDC";
            } else {
                resData = "NG_TEMP";
            }
        } else if ("CIRRUS".equalsIgnoreCase(AMP_TYPE)) {

            mModuleAudio.setAudioPath(0);
            mModuleAudio.setStreamMusicVolumeZero();
            mModuleAudio.playMedia(R.raw.calibrationfile_samsung, true);
            Log.i(TAG, "playMedia ");
            SystemClock.sleep(500);

            String spk_cal_path = mModuleAudio.getSpkCalPath(0);
            Log.i(TAG,"path :" + spk_cal_path);
            // Same mapping as the SpkCalQualcomm branch except that a failing first element
            // reports NG_RPT, because that element comes from CheckCirrusREPT.
            int[] spkCalResults =  SpkCalCirrus(spk_cal_path);


            if(spkCalResults[0] == 1 && spkCalResults[1] == 1){
                resData = "OK";
            } else if((spkCalResults[0] == 0 && spkCalResults[1] == 0) || (spkCalResults[0] == -1 && spkCalResults[1] == -1)){
                resData = "NG_ALL";
            } else if (spkCalResults[0] == 0) {
                resData = "NG_RPT";
            } else {
                resData = "NG_TEMP";
            }
        } else if("RICHTEK".equalsIgnoreCase(AMP_TYPE)){
            mModuleAudio.setAudioPath(0);
            mModuleAudio.setStreamMusicVolumeZero();
            mModuleAudio.playMedia(R.raw.calibrationfile_samsung, true);
            Log.i(TAG, "playMedia ");
            SystemClock.sleep(500);

            // A single 0/1 flag: 1 is OK and anything else is NG_RDC.
            int spkCalResults =  SpkCalRichtek();


            if(spkCalResults == 1){
                resData = "OK";
            } else {
                resData = "NG_RDC";
            }
        } else {
            Log.i(TAG, "setAudioPath");
            mModuleAudio.setAudioPath(0);

            boolean bSupportNewNxp = Boolean.parseBoolean(Support.instance().GetStringById("SUPPORT_AUDIO_NEW_NXP"));

            bSupportNewNxp = true;
            Log.i(TAG, "bSupportNewNxp =  "+bSupportNewNxp);

            mModuleAudio.setStreamMusicVolumeZero();
            mModuleAudio.playMedia(R.raw.calibrationfile_samsung, true);
            Log.i(TAG, "NXP playMedia ");
            SystemClock.sleep(500);

            // A null array maps to plain NG; otherwise the mapping matches the SpkCalMaxim branch.
            int[] spkCalResults =  SpkCalNxp(mModuleAudio.getSpkCalPath(0));

            if(spkCalResults != null) {
                if (spkCalResults[0] == 1 && spkCalResults[1] == 1) {
                    resData = "OK";
                } else if (spkCalResults[0] == 0 && spkCalResults[1] == 0) {
                    resData = "NG_ALL";
                } else if (spkCalResults[0] == 0) {
                    resData = "NG_RDC";
                } else {
                    resData = "NG_TEMP";
                }
            } else {
                Log.i(TAG, "SpkCalNxp result mResult value null");
                resData = "NG";
            }
        }

        // Every branch reaches this point, so playback stops and the path is set to 4 whatever the
        // verdict.
        mModuleAudio.stopMedia();
        mModuleAudio.setAudioPath(4);

        Log.i(TAG,"SpkCal resData : " +resData);
        return resData;
    }

    /**
     * Parses as float and widens to double; null or unparsable input gives -1.0.
     */
    private double StrToDouble(String _strValue) {
        Log.i(TAG, "StrToDouble value: "+ _strValue);
        double nValue = -1.0;

        if(_strValue != null) {
            try {
                nValue = Float.parseFloat(_strValue);
            } catch (NumberFormatException ne) {
                Log.e(TAG,""+ne);
            }
        }

        return nValue;
    }

    /**
     * Splits the reply on ';' and returns the last token that starts with target, with target
     * removed; "-1" when either string is null or empty or target is absent. For example, keys
     * "x=1a;temp=0c8" with target "temp=" gives "0c8". Removal uses replaceAll, so target is read
     * as a regular expression.
     */
    private String getParameter(String keys, String target) {
        Log.i(TAG, "getParameter keys: " + keys);
        Log.i(TAG, "playMedia target: " + target);

        String targetParam = "-1";

        if (keys != null && !keys.isEmpty() && target != null && !target.isEmpty()) {
            if (keys.contains(target)) {
                String[] split_keys = keys.split(";");

                for (String split_idx :
                        split_keys) {
                    if (split_idx.startsWith(target)) {
                        targetParam = split_idx.replaceAll(target, "");
                    }
                }
            }

            Log.i(TAG, "getParameter target param: " + targetParam);
        }

        return targetParam;
    }

    /**
     * Returns {impedance ok, temperature ok} as 1/0, or null for an unsupported chipset. It also
     * writes ImpeDance and Temperature and tells the HAL whether the calibration passed.
     */
    public int[] SpkCalMaxim( String SPK_CHANNEL){

        int [] spkCalResults = {-1, -1};

        String [] arrImpResult = null;
        String [] arrTemResult = null;
        String mImpResult= null;
        String mTemResult = null;
        double tmpImpedance = 0;
        double mImpedance = -1;
        double tmpDR = 0;
        double mTemperature = -1;

        //spec
        String strImpedance = null;
        String strTemperature = null;
        Double mImpSpecMIN = (double)-1;
        Double mImpSpecMAX = (double)-1;
        Double mTemperatureSpecMIN = (double)-1;
        Double mTemperatureSpecMAX = (double)-1;

        boolean bspkResultUpdate = false;

        // Each spec is a "min,max" string. If either spec is missing or unparsable, all bounds
        // stay -1, and then any reading other than -1 is out of range.
        strImpedance = Support.instance().GetStringById("SPK_CAL_MAXIM_IMPEDANCE_SPEC");
        strTemperature = Support.instance().GetStringById("SPK_CAL_MAXIM_TEMPERATURE_SPEC");

        if(strImpedance != null) {
            arrImpResult = strImpedance.split(",");
        }
        if(strTemperature != null) {
            arrTemResult = strTemperature.split(",");
        }

        if(arrImpResult != null && arrTemResult != null) {
            try {
                mImpSpecMIN = Double.parseDouble(arrImpResult[0]);
                mImpSpecMAX = Double.parseDouble(arrImpResult[1]);
                mTemperatureSpecMIN = Double.parseDouble(arrTemResult[0]);
                mTemperatureSpecMAX = Double.parseDouble(arrTemResult[1]);
            } catch (NumberFormatException ne) {
                mImpSpecMIN = -1.0;
                Log.e(TAG, "ne " + ne);
                mImpSpecMAX = (double) -1;
                mTemperatureSpecMIN = (double) -1;
                mTemperatureSpecMAX = (double) -1;
            }
            Log.i(TAG, "SpkCalMaxim mImpSpecMIN : " + mImpSpecMIN + ", mImpSpecMAX : " + mImpSpecMAX);
            Log.i(TAG, "SpkCalMaxim mTemperatureSpecMIN : " + mTemperatureSpecMIN + ", mTemperatureSpecMAX : " + mTemperatureSpecMAX);
        } else {
            Log.i(TAG, "SpkCalMaxim No Spec data");
        }


        if (Build.VERSION.SDK_INT > 28) {
            mAudioManager.setParameters("spk_calibration=on;amp=" + this.AMP_TYPE.toLowerCase());
        } else {
            mAudioManager.setParameters("spk_calibration=on");
        }


        String AudioResult = null;
        // Sleeps 100 ms between polls and keeps polling while the status is Enabled; any other
        // reply, including an empty one, ends the wait.
        do {
            SystemClock.sleep(100);
            AudioResult = mAudioManager.getParameters("spk_calibration=status").trim();
            Log.i(TAG, "SpkCalMaxim Status : " + AudioResult);
        } while ("Enabled".equalsIgnoreCase(AudioResult));

        // Requesting spk_calibration=off both stops calibration and returns the result string
        // parsed below.
        AudioResult = mAudioManager.getParameters("spk_calibration=off").trim();
        Log.i(TAG, "SpkCalMaxim Result : " + AudioResult);

        mImpResult = getParameter(AudioResult, SPK_CHANNEL);
        mTemResult = getParameter(AudioResult, "temp=");

        // Both fields are parsed as hexadecimal; a missing token comes back as "-1", which parses
        // to -1. Other non-hex text throws NumberFormatException, which this method does not
        // catch.
        int leftImp = Integer.parseInt(mImpResult, 16);
        int leftTemp  = Integer.parseInt(mTemResult, 16);
        tmpImpedance = leftImp;
        tmpDR = leftTemp;

        String chipsetMan = ChipsetMan;
        int dr = 0;

        // The chipset chooses how many halvings follow: 19 or 27; any other value returns null
        // before the spec check.
        if ("S.LSI".equalsIgnoreCase(chipsetMan)) {
            dr = 19;
        } else {
            if ("Qualcomm".equalsIgnoreCase(chipsetMan)) {
                dr = 27;
            } else {
                Log.i(TAG, "SpkCalMaxim CHIPSET_MANUFACTURE is not Support");
                return null;
            }
        }

        // Dividing by 2 dr times scales by 2^-dr. For example, with dr 19, the raw hex 80000
        // (524288) becomes 1.0, and after the 3.33 factor below, 3.33, which is stored as "3.3".
        for (int i = 0; i < dr; i++) {  // divide by 2^dr
            tmpImpedance /= 2.0;
        }
        tmpImpedance *= 3.33f;

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat df2_imp = new DecimalFormat("#.##",otherSymbols);
        DecimalFormat df2_temp= new DecimalFormat("#.#",otherSymbols);

        String impedance = df2_imp.format(tmpImpedance);
        mImpedance = Double.valueOf(tmpImpedance);
        Log.i(TAG, "SpkCalMaxim mImpedance : " + mImpedance);
        ImpeDance = String.format(Locale.US, "%.1f", mImpedance);

        // The raw temperature is divided by 10 and rounded to one decimal through the formatter;
        // for example, hex fa (250) becomes 25.0.
        String temperature = df2_temp.format(tmpDR / 10.0);
        mTemperature= Double.valueOf(temperature);
        Log.i(TAG, "SpkCalMaxim mTemperature : " + mTemperature);
        Temperature = String.format(Locale.US, "%.1f", mTemperature);

        // Both range checks include the bounds: a value equal to min or max passes.
        if(mImpedance < mImpSpecMIN || mImpedance >mImpSpecMAX) {
            spkCalResults[0] = 0;
        }  else {
            spkCalResults[0] = 1;
        }

        if(mTemperature < mTemperatureSpecMIN || mTemperature >mTemperatureSpecMAX) {
            spkCalResults[1] = 0;
        } else {
            spkCalResults[1] = 1;
        }


        if(spkCalResults[0] == 1 && spkCalResults[1] == 1) {
            bspkResultUpdate = true;
        }

        // On a full pass the channel, with '=' removed, is marked as passed and the stored value
        // is read back. If either stored field differs from the measured raw text (ignoring case),
        // both checks drop to 0.
        if(bspkResultUpdate) {
            if (Build.VERSION.SDK_INT > 28) {
                mAudioManager.setParameters("spk_calibration=pass;target=" + SPK_CHANNEL.replaceAll("=", ""));
            } else {
                mAudioManager.setParameters("spk_calibration=pass_" + SPK_CHANNEL.replaceAll("=", ""));
            }
            String efsValue = mAudioManager.getParameters("spk_calibration=read").trim();
            Log.i(TAG, "SpkCalMaxim efsValue : " +efsValue);
            String efsImp = getParameter(efsValue, SPK_CHANNEL);
            String efsTemp = getParameter(efsValue, "temp=");
            if(!efsImp.equalsIgnoreCase(mImpResult) || !efsTemp.equalsIgnoreCase(mTemResult)) {
                spkCalResults[0] = 0;
                spkCalResults[1] = 0;
            }
        } else {
            // Any failing check marks the channel as failed in the HAL, and the array goes back
            // with its 0 entries.
            if (Build.VERSION.SDK_INT > 28) {
                mAudioManager.setParameters("spk_calibration=fail;target=" + SPK_CHANNEL.replaceAll("=", ""));
            } else {
                mAudioManager.setParameters("spk_calibration=fail_" + SPK_CHANNEL.replaceAll("=", ""));
            }
        }

        return spkCalResults;

    }

    /**
     * Returns {impedance ok, temperature ok}. Values are decimal, with no scaling beyond rounding.
     * If the impedance text contains no_data the array stays [-1,-1]. This method neither writes
     * ImpeDance or Temperature nor sends a pass or fail mark to the HAL.
     */
    public int[] SpkCalQualcomm( String SPK_CHANNEL){
        int[] spkCalResults = {-1, -1};

        String spkCalResults_L = null;
        String spkCalResults_R = null;
        String tempData = null;
        double tempChannel = 0;

        String [] arrImpResult = null;

        //spec
        String strImpedance = null;
        Double mImpSpecMIN = -1.0;
        Double mImpSpecMAX = -1.0;
        String [] arrTempResult = null;
        String strTemperature = null;
        Double mTempSpecMIN = -1.0;
        Double mTempSpecMAX = -1.0;
        String tempTemp  = null;


        strImpedance = Support.instance().GetStringById("SPK_CAL_QUALCOMM_IMPEDANCE_SPEC");
        strTemperature = Support.instance().GetStringById("SPK_CAL_QUALCOMM_TEMPERATURE_SPEC");

        if(strImpedance != null) {
            arrImpResult = strImpedance.split(",");
        }
        if(strTemperature != null) {
            arrTempResult = strTemperature.split(",");
        }

        if(arrImpResult != null && arrTempResult != null) {
            try {
                mImpSpecMIN = Double.parseDouble(arrImpResult[0]);
                mImpSpecMAX = Double.parseDouble(arrImpResult[1]);
                mTempSpecMIN = Double.parseDouble(arrTempResult[0]);
                mTempSpecMAX = Double.parseDouble(arrTempResult[1]);
            } catch (NumberFormatException ne) {
                mImpSpecMIN = -1.0;
                Log.e(TAG, ""+ne);
                mImpSpecMAX = -1.0;
                mTempSpecMIN = -1.0;
                mTempSpecMAX = -1.0;
            }
            Log.i(TAG, "SpkCalQualcomm mImpSpecMIN : " + mImpSpecMIN + ", mImpSpecMAX : " + mImpSpecMAX);
            Log.i(TAG, "SpkCalQualcomm mTempSpecMIN : " + mTempSpecMIN + ", mTempSpecMAX : " + mTempSpecMAX);
        } else {
            Log.i(TAG, "SpkCalQualcomm No Spec data");
        }


        if (Build.VERSION.SDK_INT > 28) {
            mAudioManager.setParameters("spk_calibration=on;amp=" + this.AMP_TYPE.toLowerCase());
        } else {
            mAudioManager.setParameters("spk_calibration=on");
        }


        String AudioResult = null;
        do {
            SystemClock.sleep(100);
            AudioResult = mAudioManager.getParameters("spk_calibration=status").trim();
            Log.i(TAG, "SpkCalQualcomm Status: " + AudioResult);
        } while ("Enabled".equalsIgnoreCase(AudioResult));

        AudioResult = mAudioManager.getParameters("spk_calibration=off").trim();
        Log.i(TAG, "SpkCalQualcommResult: " + AudioResult);

        spkCalResults_L = getParameter(AudioResult, SPK_CHANNEL);
        spkCalResults_R = getParameter(AudioResult, "temp=");

        Log.i(TAG, "SpkCalQualcomm impResult: " + spkCalResults_L + " tempResult : " + spkCalResults_R);

        // parseDouble on either token can throw if the reply holds non-numeric text; the no_data
        // check only covers the impedance token.
        if(!spkCalResults_L.contains("no_data")) {
            tempData = spkCalResults_L;

            tempChannel = Double.parseDouble(tempData);
            tempTemp = spkCalResults_R;

            double tempTempChannel = Double.parseDouble(tempTemp);

            double mImpedance = -1;
            double mTemperature = -1;

            DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.US);
            DecimalFormat df2_imp = new DecimalFormat("#.##",otherSymbols);
            DecimalFormat df2_temp= new DecimalFormat("#.#",otherSymbols);

            // Impedance is rounded to two decimals and temperature to one before the range checks,
            // so, for example, 7.996 becomes 8.0 and is compared as 8.0.
            String strTemImp = df2_imp.format((tempChannel));
            mImpedance = Double.valueOf(strTemImp);

            String strTemTemp = df2_temp.format((tempTempChannel));
            mTemperature= Double.valueOf(strTemTemp);
            Log.i(TAG, "SpkCalQualcomm Impedance : " + mImpedance + ", Temperature : " + mTemperature);

            double tmpImpedance = mImpedance;
            double tmpTemperature = mTemperature;

            if(tmpImpedance < mImpSpecMIN || tmpImpedance >mImpSpecMAX) {
                spkCalResults[0] = 0;
                Log.i(TAG, "SpkCalQualcomm Impedance Spec out");
            } else {
                spkCalResults[0] = 1;

            }

            if(tmpTemperature < mTempSpecMIN || tmpTemperature >mTempSpecMAX) {
                spkCalResults[1] = 0;
                Log.i(TAG, "SpkCalQualcomm Temperature Spec out");
            } else {
                spkCalResults[1] = 1;

            }

        }

        return spkCalResults;

    }
    /**
     * Runs the calibration like the other SpkCal* methods, but leaves the range checks to
     * CheckCirrusREPT and CheckCirrusTemp. On a full pass it marks the channel and, on SDK above
     * 28, reads the stored values back with the amp type appended.
     */
    public int[] SpkCalCirrus(String spk_cal_path){
        int[] spkCalResults = {-1, -1};
        //spk_calibration off result
        String mReptResult = null;
        String mTempResultR = null;

        if (Build.VERSION.SDK_INT > 28) {
            mAudioManager.setParameters("spk_calibration=on;amp=" + this.AMP_TYPE.toLowerCase());
        } else {
            mAudioManager.setParameters("spk_calibration=on");
        }

        String AudioResult = null;
        do {
            SystemClock.sleep(100);
            AudioResult = mAudioManager.getParameters("spk_calibration=status").trim();
            Log.i(TAG, "SpkCalCirrus Status: " + AudioResult);
        } while ("Enabled".equalsIgnoreCase(AudioResult));

        AudioResult = mAudioManager.getParameters("spk_calibration=off").trim();
        Log.i(TAG, "SpkCalCirrus Result: " + AudioResult);

        mReptResult = getParameter(AudioResult, spk_cal_path);
        mTempResultR = getParameter(AudioResult, "temp=");

        boolean bReptResult = CheckCirrusREPT(mReptResult);

        boolean bTempResult = CheckCirrusTemp(mTempResultR);


        if(bReptResult){
            spkCalResults[0] = 1;
        } else {
            spkCalResults[0] = 0;
        }

        if(bTempResult){
            spkCalResults[1] = 1;
        } else {
            spkCalResults[1] = 0;
        }

        if(spkCalResults[0] == 1 && spkCalResults[1] == 1){
            String efsValue = null;
            if (Build.VERSION.SDK_INT > 28) {
                mAudioManager.setParameters("spk_calibration=pass;target=" + spk_cal_path.replaceAll("=", ""));
                efsValue = mAudioManager.getParameters("spk_calibration=read;amp=" + this.AMP_TYPE.toLowerCase()).trim();
            } else {
                mAudioManager.setParameters("spk_calibration=pass_" + spk_cal_path.replaceAll("=", ""));
                efsValue = mAudioManager.getParameters("spk_calibration=read").trim();
            }
            Log.i(TAG, "Cirrus SPK CAL efsValue: " + efsValue);
            String efsRept = getParameter(efsValue, spk_cal_path);
            String efsTemp = getParameter(efsValue, "temp=");
            // A readback that differs from the measured tokens zeroes both checks, so sendCmd
            // reports NG_ALL even though both range checks passed.
            if(!efsRept.equalsIgnoreCase(mReptResult) || !efsTemp.equalsIgnoreCase(mTempResultR)) {
                spkCalResults[0] = 0;
                spkCalResults[1] = 0;
            }

        } else {
            if (Build.VERSION.SDK_INT > 28) {
                mAudioManager.setParameters("spk_calibration=fail;target=" + spk_cal_path.replaceAll("=", ""));
            } else {
                mAudioManager.setParameters("spk_calibration=fail_" + spk_cal_path.replaceAll("=", ""));
            }
        }
        return spkCalResults;
    }

    /**
     * Returns 1 when the impedance is inside the spec and 0 otherwise; it measures no temperature
     * and sends no pass or fail mark to the HAL.
     */
    public int SpkCalRichtek(){
        int spkCalResults = 0;

        String strImpedance = Support.instance().GetStringById("SPK_CAL_RICHTEK_IMPEDANCE_SPEC");
        String chipsetMan = Support.instance().GetStringById("CHIPSET_MANUFACTURE");
        String [] arrImpResult = null;

        String mImpResult= null;
        double mImpedance = -1;

        Double mImpSpecMIN = -1.0;
        Double mImpSpecMAX = -1.0;

        int result = 0;

        if(strImpedance != null) {
            arrImpResult = strImpedance.split(",");
        }

        if(arrImpResult == null) {
            Log.e(TAG, "SpkCalRichtek No Spec data");
            result = 0;
        } else {
            try {
                mImpSpecMIN = Double.parseDouble(arrImpResult[0]);
                mImpSpecMAX = Double.parseDouble(arrImpResult[1]);
            } catch (NumberFormatException ne) {
                mImpSpecMIN = -1.0;
                Log.e(TAG, "SpkCalRichtek ne" + ne);
                mImpSpecMAX = -1.0;
            }
            Log.i(TAG, "SpkCalRichtek mImpSpecMIN : " + mImpSpecMIN + ", mImpSpecMAX : " + mImpSpecMAX);
        }

        // Writes the fixed value to the kernel node that Support knows by this id, then reads the
        // impedance line back from the node with the next id.
        Support.instance().WriteKernelById("SPK_CAL_RICHTEK_CAL", "5526799");
        mImpResult = Support.instance().readAllLine("SPK_CAL_RICHTEK_IMPEDANCE");

        Log.i(TAG, "SpkCalRichtek mImpResult : " + mImpResult);

        try {
            // The reading is hexadecimal. Unparsable text becomes -1024*1024, which the 20
            // halvings below turn into -1.0, out of range for any spec at or above zero.
            mImpedance = Integer.parseInt(mImpResult, 16);
        } catch (NumberFormatException ne) {
            mImpedance = -1024*1024;

            Log.e(TAG, "SpkCalRichtek ne" + ne);
        }

        Log.i(TAG, "SpkCalRichtek mImpedance : " + mImpedance);

        // Twenty halvings divide by 2^20; for example, hex 300000 (3145728) becomes 3.0 and is
        // stored in ImpeDance as "3.0".
        for (int i = 0; i < 20; i++) {
            mImpedance /= 2.0;
        }

        Log.i(TAG, "SpkCalRichtek mImpedance after shift : " + mImpedance );

        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat df2_imp = new DecimalFormat("#.##",otherSymbols);
        DecimalFormat df2_temp= new DecimalFormat("#.#",otherSymbols);

        String strImp = df2_imp.format((mImpedance));

        mImpedance = Double.valueOf(strImp);

        double mTmpImp = mImpedance;
        if (mTmpImp < mImpSpecMIN || mTmpImp > mImpSpecMAX) {
            result = 0;
        } else {
            result = 1;
        }

        spkCalResults = result;

        ImpeDance = String.format(Locale.US, "%.1f", mImpedance);
        Log.i(TAG,"SpkCalRichtek mImpedance : " + mImpedance + " Result : " +result);
        return spkCalResults;
    }


    /**
     * Reads the value as a decimal integer, converts it by (raw / 2^13) * 5.85714, rounds to two
     * decimals and checks it against the spec, bounds included. For example, raw 11264 gives 1.375
     * * 5.85714, which is 8.05. A "-1" token returns false at once.
     */
    public boolean CheckCirrusREPT(String mReptResult){
        boolean bReptResult = false;
        String strSpec_REPT = null;
        String [] arrImpResult = null;
        Double mReptSpecMIN = -1.0;
        Double mReptSpecMAX = -1.0;
        double mResptResult_f = 0;

        strSpec_REPT = Support.instance().GetStringById("SPK_CAL_CIRRUS_REPT_SPEC");

        if(strSpec_REPT != null) {
            arrImpResult = strSpec_REPT.split(",");
        }

        // With no spec, max stays -1, so every converted value fails the check below.
        if(arrImpResult == null) {
            Log.e(TAG, "SpkCalCirrus No REPT Spec data");
            mReptSpecMIN = -1.0;
        } else {
            try {
                mReptSpecMIN = Double.parseDouble(arrImpResult[0]);
                mReptSpecMAX = Double.parseDouble(arrImpResult[1]);
            } catch (NumberFormatException ne) {
                mReptSpecMIN = -1.0;
                Log.e(TAG, "" + ne);
                mReptSpecMAX = -1.0;
            }
            Log.i(TAG, "SpkCalCirrus mRePTSpecMIN : " + mReptSpecMIN + ", mRePTSpecMAX : " + mReptSpecMAX);
        }


        if ("-1".equals(mReptResult)) {
            return bReptResult;
        } else {
            // Integer.parseInt throws on non-integer text such as a decimal point; nothing in this
            // method catches it.
            double tempRepr = Integer.parseInt(mReptResult);
            mResptResult_f = (tempRepr / Math.pow(2, 13)) * 5.85714;
        }

        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat df2_repr = new DecimalFormat("#.##",otherSymbols);

        String strRept = df2_repr.format(mResptResult_f);
        double mRePT = Double.valueOf(strRept);

        Log.i(TAG,"SpkCalCirrus RePT : "+ mRePT);

        double mTmpRePT = mRePT;

        if (mTmpRePT  < mReptSpecMIN || mTmpRePT > mReptSpecMAX) {
            bReptResult = false;
            Log.i(TAG,"SpkCalCirrus mRePT spec out");
        } else {
            bReptResult= true;
        }

        return bReptResult;
    }

    /**
     * Returns {impedance ok, temperature ok}. Impedance is the reply value divided by 1000, so,
     * for example, "7850" is checked as 7.85. Temperature is used as given. A parse error leaves
     * [-1,-1], and the channel is then marked failed.
     */
    public int[] SpkCalNxp( String SPK_CHANNEL){

        int[] spkCalResults = {-1, -1};
        String [] arrImpResult = null;
        String [] arrTempResult = null;
        String impResult = null;

        //spec
        String strImpedance = null;
        Double mImpSpecMIN = -1.0;
        Double mImpSpecMAX = -1.0;
        String strTemperature = null;
        Double mTempSpecMIN = -1.0;
        Double mTempSpecMAX = -1.0;

        boolean bspkResultUpdate = false;

        strImpedance = Support.instance().GetStringById("SPK_CAL_NXP_IMPEDANCE_SPEC");
        strTemperature = Support.instance().GetStringById("SPK_CAL_NXP_TEMPERATURE_SPEC");

        if(strImpedance != null) {
            arrImpResult = strImpedance.split(",");
        }
        if(strTemperature != null) {
            arrTempResult = strTemperature.split(",");
        }

        // NullPointerException is caught along with format errors, so a missing spec string falls
        // back to the -1 bounds instead of aborting.
        try {
            mImpSpecMIN = Double.parseDouble(arrImpResult[0]);
            mImpSpecMAX = Double.parseDouble(arrImpResult[1]);
            mTempSpecMIN = Double.parseDouble(arrTempResult[0]);
            mTempSpecMAX = Double.parseDouble(arrTempResult[1]);
        } catch (NumberFormatException | NullPointerException ne) {
            mImpSpecMIN = -1.0;
            mImpSpecMAX = -1.0;
            mTempSpecMIN = -1.0;
            mTempSpecMAX = -1.0;
            Log.e(TAG,""+ne);
        }


        Log.i(TAG, "SpkCalNxp mImpSpecMIN : " + mImpSpecMIN + ", mImpSpecMAX : " + mImpSpecMAX);
        Log.i(TAG, "SpkCalNxp NXP, mTempSpecMIN : " + mTempSpecMIN + ", mTempSpecMAX : " + mTempSpecMAX);

        if (Build.VERSION.SDK_INT > 28) {
            mAudioManager.setParameters("spk_calibration=on;amp=" + this.AMP_TYPE.toLowerCase());
        } else {
            mAudioManager.setParameters("spk_calibration=on");
        }


        String AudioResult = null;
        // This HAL reports "Calibration is active" while running, so the loop waits on that text
        // instead of Enabled.
        do {
            SystemClock.sleep(100);
            AudioResult = mAudioManager.getParameters("spk_calibration=status").trim();
            Log.i(TAG, "SpkCalNxp Status: " + AudioResult);
        } while ("Calibration is active".equalsIgnoreCase(AudioResult));

        AudioResult = mAudioManager.getParameters("spk_calibration=off").trim();
        Log.i(TAG, "SpkCalNxp Result: " + AudioResult);

        impResult = getParameter(AudioResult, SPK_CHANNEL);
        String temp = getParameter(AudioResult, "temp=");

        try {
            double rdc = Double.parseDouble(impResult) / 1000;
            double tmp = Double.parseDouble(temp);
            Log.i(TAG, "SpkCalNxp rdc : " + rdc + "temp : " + tmp);

            if(rdc >= mImpSpecMIN && rdc <= mImpSpecMAX)
            {
                spkCalResults[0] = 1;
            } else {
                spkCalResults[0] = 0;
            }

            if(tmp >= mTempSpecMIN && tmp <= mTempSpecMAX) {
                spkCalResults[1] = 1;
            } else {
                spkCalResults[1] = 0;
            }

        } catch(NumberFormatException e) {
            Log.i(TAG, "handleCommand NG, rdc Error");
        }

        if(spkCalResults[0] == 1 && spkCalResults[1] == 1) {
            bspkResultUpdate = true;
        }

        if(bspkResultUpdate) {
            String efsValue;
            if (Build.VERSION.SDK_INT > 28) {
                mAudioManager.setParameters("spk_calibration=pass;target=" + SPK_CHANNEL.replaceAll("=", ""));
                efsValue = mAudioManager.getParameters("spk_calibration=read;amp=" + this.AMP_TYPE.toLowerCase()).trim();
            } else {
                mAudioManager.setParameters("spk_calibration=pass_" + SPK_CHANNEL.replaceAll("=", ""));
                efsValue = mAudioManager.getParameters("spk_calibration=read").trim();
            }
            Log.i(TAG, "SpkCalNxp efsValue: " +efsValue);
            String efsImp = getParameter(efsValue, SPK_CHANNEL);
            String efsTemp = getParameter(efsValue, "temp=");
            // The readback is compared with the raw reply text, before any division, ignoring
            // case.
            if(!efsImp.equalsIgnoreCase(impResult) || !efsTemp.equalsIgnoreCase(temp)) {
                spkCalResults[0] = 0;
                spkCalResults[1] = 0;
            }
        } else {
            if (Build.VERSION.SDK_INT > 28) {
                mAudioManager.setParameters("spk_calibration=fail;target=" + SPK_CHANNEL.replaceAll("=", ""));
            } else {
                mAudioManager.setParameters("spk_calibration=fail_" + SPK_CHANNEL.replaceAll("=", ""));
            }
        }

        return spkCalResults;
    }

    /**
     * Reads the temperature as a decimal integer without scaling, then checks it against the spec
     * with bounds included; "-1", meaning the token was absent, returns false.
     */
    public boolean CheckCirrusTemp(String value_temp){

        String mTempResult = value_temp;

        String strSpec_Temp = null;
        String [] arrImpResult = null;
        Double mTempSpecMIN = -1.0;
        Double mTempSpecMAX = -1.0;
        double mTempResult_f = 0.0;
        boolean bTempResult = false;

        strSpec_Temp = Support.instance().GetStringById("SPK_CAL_CIRRUS_TEMPERATURE_SPEC");

        if(strSpec_Temp != null) {
            arrImpResult = strSpec_Temp.split(",");
        }

        // As in CheckCirrusREPT, a missing spec leaves max at -1 and every reading fails.
        if(arrImpResult == null) {
            Log.e(TAG, "SpkCalCirrus No Spec data");
            mTempSpecMIN = -1.0;
        } else {
            try {
                mTempSpecMIN = Double.parseDouble(arrImpResult[0]);
                mTempSpecMAX = Double.parseDouble(arrImpResult[1]);
            } catch (NumberFormatException ne) {
                mTempSpecMIN = -1.0;
                Log.e(TAG, "SpkCalCirrus ne " + ne);
                mTempSpecMAX = -1.0;
            }
            Log.i(TAG, "SpkCalCirrus mTemperatureSpecMIN : " + mTempSpecMIN + ", mTemperatureSpecMAX : " + mTempSpecMAX);
        }

        if ("-1".equals(mTempResult)) {
            return false;
        } else {
            double tempTemp = Integer.parseInt(mTempResult);
            mTempResult_f  = tempTemp;
        }

        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat df2_temp = new DecimalFormat("#.#",otherSymbols);

        String strTemp = df2_temp.format((mTempResult_f));
        double mTemperature = Double.valueOf(strTemp);

        Log.i(TAG,"SpkCalCirrus Temperature : "+ mTemperature);

        double mTmpTemperature = mTemperature;

        if (mTmpTemperature  < mTempSpecMIN || mTmpTemperature > mTempSpecMAX) {
            bTempResult = false;
            Log.i(TAG,"SpkCalCirrus mTemperature spec out");
        } else {
            bTempResult = true;
        }

        return bTempResult;
    }

    /**
     * Returns "true" or "false" from the second character of the NV line, or "NSNV" when the file
     * is absent, the line has 9 characters or fewer, or reading throws. For example, a
     * 10-character line whose second character is P gives "true".
     */
    public static String isSpkCalNVsupport(){
        Log.i(TAG, "isSpkCalNVsupport()");

        String spk_type = "NSNV";
        String spkcal_nv =  spkcal_nv_Read();


            try {
                // spkcal_nv_Read returns "NS" for a missing file or a read error and "" for an
                // empty file; the empty string then fails the length test and also gives "NSNV".
                if (spkcal_nv.equals("NS")) {
                    return spk_type;
                } else {
                    if (spkcal_nv != null) {
                        Log.i(TAG, "spkcal_nv : " + spkcal_nv);
                    }

                    if (spkcal_nv != "NS" && spkcal_nv.length() > 9) {
                        // substring(1, 2) takes the single character at index 1; the length check
                        // above guarantees it exists.
                        spk_type = spkcal_nv.substring(1, 2);
                        Log.i(TAG, "SpkNv : " + spk_type);
                        if (spk_type.equals("P")) {
                            Log.i(TAG, "true " + spk_type);
                            spk_type = "true";
                        } else {
                            Log.i(TAG, "false " + spk_type);
                            spk_type = "false";
                        }

                    } else {
                        Log.i(TAG, "Not support ");
                        spk_type = "NSNV";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "Exception Not support ");
                spk_type = "NSNV";
            }

        return spk_type;
    }

    /**
     * Returns the first line of the NV file, trimmed, "" when the file is empty, and "NS" when the
     * file is missing or reading throws.
     */
    public static String spkcal_nv_Read() {
        String spk = "NS";
        Log.i(TAG, "spkcal_nv_Read()");

        try{
            File file = new File("/efs/FactoryApp/svc_cal_nv");
            if(file.exists()){
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line = br.readLine();
                if(line == null) {
                    line = "";
                } else {
                    line = line.trim();
                }
                spk = line;
                Log.i(TAG, "spkcal_nv_Read spk : " + spk);
                br.close();
            }
            else{
                Log.i(TAG, "spkcal_nv_Read spk : " + spk);
            }
        } catch (Exception e){
            spk = "NS";
            Log.i(TAG, "spkcal_nv_Read READ_SPK FAIL : " + spk);
        }
        return spk;
    }

    /**
     * The first call flips bSendResult and logs; each later call only logs that the flag was
     * already set.
     */
    private void sendResultOnce(String result) {
        if (bSendResult == false) {
            bSendResult = true;
            Log.i(TAG, "sendResultOnce_bSendResult : " + bSendResult);
        } else {
            Log.i(TAG, "Already sendResultOnce_bSendResult : " + bSendResult);
        }
    }

    /**
     * Builds a result record under the category DA and the name SpkCal, with one value
     * "SpkCal_Value" holding "impedance/temperature", for example "3.3/25.0", and hands it to
     * setResult with the diag code.
     */
    private void setGdResult(Defines.ResultType result, String s, String s2) {
        GdResultTxt gd = new GdResultTxt("DA", "SpkCal", Utils.getResultString(result));
        gd.addValue("SpkCal_Value", s+"/"+s2);

        setResult(result, new GdResultTxtBuilder(this, Utils.getResultString(result), getDiagCode(),"",gd));
    }

    @Override
    public void handleGdException(GDBundle bundle) {
        setGdResult(Defines.ResultType.NA,"", "");
    }
}
