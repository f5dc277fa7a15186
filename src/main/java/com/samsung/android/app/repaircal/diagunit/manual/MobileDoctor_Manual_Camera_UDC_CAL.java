/*
 * Runs a manual calibration step for an under-display front camera. After the intro screen's start
 * action, init probes the device and decides whether calibration or erasure is needed. doResume
 * then turns that state into either an immediate result or a launch of an external calibration
 * activity. The outcome comes back through onActivityResult, which posts a delayed message code to
 * mMenuHandler; the handler built in doResume maps each code to a result or enables a pass/fail
 * popup. The state fields mCameraUDC, isNeededCAL, isSpecOutUbData, mFirstCal and mCalSuccess are
 * shared across these callbacks, and every result goes through setGdResult stamped with the time
 * captured at creation.
 */
package com.samsung.android.app.repaircal.diagunit.manual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.common.Common;
import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.common.GdGlobal;
import com.samsung.android.app.repaircal.control.DeviceInfoManager;
import com.samsung.android.app.repaircal.control.GDNotiBundle;
import com.samsung.android.app.repaircal.control.GdResultTxt;
import com.samsung.android.app.repaircal.control.GdResultTxtBuilder;
import com.samsung.android.app.repaircal.core.DiagType;
import com.samsung.android.app.repaircal.core.DiagnosticsUnitAnno;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.diagunit.control.MobileDoctorBaseActivity;
import com.samsung.android.app.repaircal.utils.Utils;

import java.io.File;

@DiagnosticsUnitAnno(DiagCode = "DAM", DiagType = DiagType.MANUAL, TitleResId = R.string.udc_calibration, OTPRequired = true, Parts = {"FCAM", "DISP"}, ExceptUSA = true, Repair = true)
public class MobileDoctor_Manual_Camera_UDC_CAL extends MobileDoctorBaseActivity {
    private static final String TAG = MobileDoctor_Manual_Camera_UDC_CAL.class.getSimpleName();
    // Message codes posted by onActivityResult: 0 and 1 mean RESULT_OK for the calibration and
    // erase requests (request codes 0 and 1), while 2 and 3 mean any other result code for those
    // same two requests.
    private static final int result_PASS = 0;
    private static final int result_PASS_DEL = 1;
    private static final int result_FAIL_CAL = 2;
    private static final int result_FAIL_DEL = 3;
    public static Activity activity;
    Button button;
    public ProgressDialog loadingDialog;
    View popupView;
    private PopupWindow mPopupWindow;
    // Set by init only when the SDK is Q or later and a UDC camera id exists; while false,
    // doResume reports N/S.
    private boolean mCameraUDC = false;
    // Set to true once init finds no calibration history, then reset to false when the data is out
    // of spec and no calibration file exists, since there is then nothing to erase.
    private Boolean isNeededCAL = false;
    // Lets doResume launch the external activity only on its first pass; later passes without
    // success show the retry UI instead.
    private boolean mFirstCal = true;
    // Set in onActivityResult on RESULT_OK; once true, doResume neither relaunches the activity
    // nor rebuilds the handler.
    private boolean mCalSuccess = false;
    // Stays "Unknown" unless init reaches the data check, which sets "SpecIn" or "SpecOut";
    // "SpecOut" selects the erase request wherever callIntent is chosen.
    private String isSpecOutUbData = "Unknown";
    // Captured once when the activity object is built and reused as the time of every result this
    // unit reports.
    String currentDateandTime = Common.getCurrentDateTime();
    // This first handler has no handleMessage override, so anything sent to it is ignored;
    // doResume replaces it with the main-looper handler that interprets result codes.
    private Handler mMenuHandler = new Handler();
    private final Runnable mSkipRunnable = () -> {
        Log.i(TAG, "mSkipRunnable");
        onSkipClick();
    };
    // isExceptedTest and init fail through the same catch, so an excluded test or any probe error
    // reports N/A and ends the unit without reaching doResume.
    private final Runnable mStartRunnable = new Runnable() {
        public void run() {
            Log.i(TAG, "mStartRunnable");
            // Setting this flag first lets later doResume calls from onResume proceed; before the
            // start action runs, doResume returns at once.
            mCreateRunnableCalled = true;
            try {
                if (!isExceptedTest(getDiagCode())) {
                    init();
                    Log.i(TAG, "currentDateandTime : " +currentDateandTime);

                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "Not Support UDC feature - N/A");
                Log.i(TAG, "Camera UDC Cal Finish");
                finishDiagnostic();
                sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("SUCC_TIME", currentDateandTime));
                setGdResult(Defines.ResultType.NA, currentDateandTime, "HIST");
                Log.i(TAG, "[total count] na");
                setIntroPage(false);
                return;
            }
            // Runs only after init succeeds, so doResume always sees the state that init left.
            setIntroPage(false);
            doResume();
        }
    };

    // Returns false when the model string contains either of the two listed fragments, and true
    // for every other model.
    public boolean onPreStart(Context context) {
        boolean mResult = true;
        if (isSupport_UDCCal_self()) {
            mResult = false;
            Log.i(TAG, "isSupport UDCCal self model");
        }
        return mResult;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Nothing is probed until the intro's start or skip action invokes one of the two
        // runnables.
        showIntroView(getIntent().getExtras(), getString(R.string.udc_calibration_title), null, null, mStartRunnable, mSkipRunnable);
    }

    private boolean isSupport_UDCCal_self() {
        boolean isSelf = false;
        if (Build.MODEL.contains("F92") || Build.MODEL.contains("F93")) {
            Log.i(TAG, "isSupport_UDCCal_self true");
            isSelf = true;
        }
        return isSelf;
    }

    // Runs on every return to the foreground as well as from the start runnable, so the branch
    // taken depends only on the state fields. The checks apply in order: no UDC camera gives N/S,
    // no erase support gives N/S with OLD_CZR_VER, no calibration needed gives PASS with
    // NOT_TRY_CAL, and only otherwise is calibration attempted.
    private void doResume() {
        if (!mCreateRunnableCalled) {
            return;
        }
        if (!mCameraUDC) {
            Log.i(TAG, "Not Support UDC camera feature - N/S");
            sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("SUCC_TIME", currentDateandTime));
            setGdResult(Defines.ResultType.NS, currentDateandTime, "HIST");
            Log.i(TAG, "CameraUDC Finish");
            finishDiagnostic();
        } else if (!Common.isSupportUDC_Erase(this)) {
            Log.i(TAG, "CZR not support UDC Erase. - N/S");
            // This branch and the next report "0000" as the success time, not currentDateandTime,
            // and include the decision inputs isNeededCAL and isSpecOutUbData.
            sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("SUCC_TIME", "0000")
                    .putString("UDC_STATUS", "OLD_CZR_VER")
                    .putString("isNeededCAL", isNeededCAL.toString())
                    .putString("isSpecOutUbData", isSpecOutUbData));
            setGdResult(Defines.ResultType.NS, currentDateandTime, "HIST");
            Log.i(TAG, "CameraUDC Finish");
            finishDiagnostic();
        } else if (!this.isNeededCAL) {
            Log.i(TAG, "CAL is No needed UDC CAL");
            sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("SUCC_TIME", "0000")
                    .putString("UDC_STATUS", "NOT_TRY_CAL")
                    .putString("isNeededCAL", isNeededCAL.toString())
                    .putString("isSpecOutUbData", isSpecOutUbData));
            setGdResult(Defines.ResultType.PASS, currentDateandTime, "HIST");
            Log.i(TAG, "CameraUDC Finish");
            finishDiagnostic();

        } else {
            Log.i(TAG, "Start for UDC CAL");
            // After a RESULT_OK return, the delayed message already posted to the existing handler
            // produces the result, so nothing else happens here.
            if (mCalSuccess) {
                Log.i(TAG, "mCalSuccess");
            } else {
                // onActivityResult runs just before onResume, so on return from a failed request
                // mFirstCal is already false and the retry UI appears.
                if (!mFirstCal) {
                    Log.i(TAG, "onCalFail");
                    onCalFail();
                } else {
                    mFirstCal = false;
                    // Example: init found no history, the data was out of spec and a calibration
                    // file exists, so the erase request (code 1) is sent; with data in spec, the
                    // calibration request (code 0) is sent.
                    if ("SpecOut".equals(isSpecOutUbData)) {
                        callIntent(1);
                    } else {
                        callIntent(0);
                    }
                }
                // Rebuilt on each pass through this branch; a message posted earlier is still
                // delivered to the handler instance it was sent to, which runs the same logic.
                mMenuHandler = new Handler(Looper.getMainLooper()) {
                    public void handleMessage(Message msg) {
                        if (msg.what == result_PASS) {
                            Log.i(TAG, "result_PASS");
                            // RESULT_OK alone is not enough: the calibration history must now be
                            // present, otherwise the result is FAIL with CAL_SUCCESS_DATA_FAIL.
                            if (Common.checkUDC_CAL_History("efs/FactoryApp/camera_udc_calibration_info_FW1_5100")) {
                                Log.i(TAG, "[total count] pass");
                                sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("SUCC_TIME", currentDateandTime).putString("UDC_STATUS", "CAL_SUCCESS"));
                                setGdResult(Defines.ResultType.PASS, currentDateandTime, "HIST");
                                finishDiagnostic();
                            } else {
                                Log.i(TAG, "[total count] fail");
                                sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("UDC_STATUS", "CAL_SUCCESS_DATA_FAIL"));
                                setGdResult(Defines.ResultType.FAIL, currentDateandTime, "HIST");
                                finishDiagnostic();
                            }
                        } else if (msg.what == result_PASS_DEL) {
                            Log.i(TAG, "[total count] pass");
                            sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("SUCC_TIME", currentDateandTime).putString("UDC_STATUS", "CAL_DEL_SUCCESS"));
                            setGdResult(Defines.ResultType.PASS, currentDateandTime, "HIST");
                            finishDiagnostic();

                        } else if (msg.what == result_FAIL_CAL) {
                            Log.i(TAG, "result_FAIL_CAL");
                            // A failed calibration only enables the pass/fail popup when history
                            // is present anyway; no result is recorded here, so the retry UI from
                            // doResume stays in charge.
                            if (Common.checkUDC_CAL_History("efs/FactoryApp/camera_udc_calibration_info_FW1_5100")) {
                                Log.i(TAG, "calHistory ok, Enable PASS menu");
                                setResultPopupStyle(Defines.ResultPopupStyle.PASS_FAIL);
                                GdGlobal.mShowRebootPopup = true;
                            }
                        } else if (msg.what == result_FAIL_DEL) {
                            Log.i(TAG, "result_FAIL_DEL");
                            // After a failed erase, a missing file shows the erase took effect, so
                            // the pass/fail popup is enabled.
                            File cal_file = new File("efs/FactoryApp/camera_udc_calibration_info_FW1_5100");
                            if (!cal_file.exists()) {
                                Log.i(TAG, "cal file deleted ok, Enable PASS menu");
                                setResultPopupStyle(Defines.ResultPopupStyle.PASS_FAIL);
                                GdGlobal.mShowRebootPopup = true;
                            }
                        } else {
                            Log.i(TAG, "No case!! Do nothing.");
                        }
                    }
                };
            }
        }
    }

    protected void onResume() {
        super.onResume();
        doResume();
    }

    // Always returns false, whatever device and parameters are passed.
    public static boolean onIsNotTestDisable(Context context, DeviceInfoManager deviceinfo, GDBundle diagParam) {
        return false;
    }

    // Any exception from the probes is rethrown as a bare Exception so that the start runnable
    // reports N/A.
    private void init() throws Exception {
        try {
            // Both conditions must hold. On older SDKs, or with no UDC camera id, every field
            // keeps its default and doResume reports N/S.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    Common.getUdcCameraId(this) != null) {
                Log.i(TAG, " mCameraUDC = true");
                mCameraUDC = true;
                if (Common.checkUDC_CAL_History("efs/FactoryApp/camera_udc_calibration_info_FW1_5100")) {
                    Log.i(TAG, " CAL history OK. UDC CAL is no needed");
                } else {
                    isNeededCAL = true;
                    Log.i(TAG, " CAL history NG. UDC CAL is needed");
                    // Only reached without history: true means spec in and a calibration run,
                    // while false means spec out and an erase run.
                    if (Common.checkUdcData()) {
                        isSpecOutUbData = "SpecIn";
                        Log.i(TAG, " UB data spec In.");
                    } else {
                        isSpecOutUbData = "SpecOut";
                        Log.i(TAG, " UB data spec Out.");
                        // Spec out with no file means there is nothing to erase, so isNeededCAL
                        // drops back to false and doResume reports PASS with NOT_TRY_CAL.
                        File file = new File("efs/FactoryApp/camera_udc_calibration_info_FW1_5100");
                        if (!file.exists()) {
                            Log.i(TAG, " No cal file. So no needed cal(del).  isNeededCAL = false");
                            isNeededCAL = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new Exception();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    // Any isErase other than 1 sends the calibration page. The request code passed here is the
    // code onActivityResult uses to choose between messages 0/2 and 1/3.
    public void callIntent(int isErase) {
        Intent intent = new Intent("com.sec.factory.cameralyzer.ACTION_CAMERASCRIPT");
        intent.setClassName("com.sec.factory.cameralyzer", "com.sec.factory.cameralyzer.CzrV2Activity");
        if (isErase == 1) {
            Log.i(TAG, "Call Intent for Erase");
            intent.putExtra("page", "/ascenter/udccal.html?erase=on");
            startActivityForResult(intent, 1);
        } else {
            Log.i(TAG, "Call Intent for UDC Cal");
            intent.putExtra("page", "/ascenter/udccal.html");
            startActivityForResult(intent, 0);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "UDC Cal [requestCode] - " + requestCode + " [resultCode] - " + resultCode);
        // Any code other than RESULT_OK, including cancel, counts as failure. Example: erase
        // request 1 returning cancel posts message 3, which then checks whether the file is gone.
        if (resultCode == -1) { //RESULT_OK
            if (requestCode == 0) {
                // Handled at least 500 ms later, by whichever handler instance mMenuHandler held
                // at the moment of sending.
                mMenuHandler.sendEmptyMessageDelayed(0, 500);
            } else if (requestCode == 1) {
                mMenuHandler.sendEmptyMessageDelayed(1, 500);
            }
            // Set for both request codes, so doResume skips relaunching after any successful
            // return.
            mCalSuccess = true;
        } else {
            if (requestCode == 0) {
                mMenuHandler.sendEmptyMessageDelayed(2, 500);
            } else if (requestCode == 1) {
                mMenuHandler.sendEmptyMessageDelayed(3, 500);
            }
        }
    }

    // Menu and app-switch keys are only logged; every key still goes to the base handling.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_APP_SWITCH:
                Log.i(TAG, "onKeyDown : KEYCODE_MENU");
                break;
         }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSkipClick() {
        finishDiagnostic();
        setGdResult(Defines.ResultType.USKIP, currentDateandTime, "HIST");
    }

    @Override
    public void onButtonClick(View view) {
        // Skip, pass and fail each record a result; any other id records nothing, yet the popup is
        // still dismissed and the diagnostic finished below.
        switch (view.getId()) {
            case R.id.btn_skip:
                onSkipClick();
                Log.i(TAG, "[total count] Skip");
                break;
            case R.id.btn_pass:
                sendDiagMessage(new GDNotiBundle("TEST_RESULT").putString("SUCC_TIME", currentDateandTime).putString("UDC_STATUS", "CAL_SUCCESS_MENU_PASS"));
                setGdResult(Defines.ResultType.PASS, currentDateandTime, "HIST");
                Log.i(TAG, "[total count] pass");
                break;
            case R.id.btn_fail:
                setGdResult(Defines.ResultType.FAIL, currentDateandTime, "HIST");
                Log.i(TAG, "[total count] fail");
                break;
           }
        Log.i(TAG, "UDC CAL Finish");
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        finishDiagnostic();
    }

    // Builds the result text under "DA"/"UDC_CAL" with a single value that joins TIME and option
    // with a slash; for example, time T and "HIST" give "T/HIST".
    private void setGdResult(Defines.ResultType result, String TIME, String option) {
        GdResultTxt txt = new GdResultTxt("DA", "UDC_CAL", Utils.getResultString(result));
        txt.addValue("UDC_CAL_HIST", TIME + "/" + option);
        setResult(result, new GdResultTxtBuilder(this, Utils.getResultString(result), getDiagCode(), "", txt));
    }

    // Retry resends the same request, chosen again from isSpecOutUbData; next records FAIL and
    // ends the unit.
    private void onCalFail() {
        showCalFailUi(getString(R.string.udc_calibration_title),
                getString(R.string.digital_common_cal_failed_retry),
                null,
                getString(R.string.cal_retry_btn),
                getString(R.string.cal_next_btn),
                view -> {
                    if ("SpecOut".equals(isSpecOutUbData)) {
                        callIntent(1);
                    } else {
                        callIntent(0);
                    }
                },
                view -> {
                    setGdResult(Defines.ResultType.FAIL, currentDateandTime, "HIST");
                    finishDiagnostic();
                }
        );
    }

    public void handleGdException(GDBundle diagParam) {
        // Empty time and option make the history value just "/".
        setGdResult(Defines.ResultType.NA, "", "");
    }
}
