/*
 * Runs a minimal manual check: the intro screen's start action swaps in a simple layout with title
 * and guide text and offers a pass, fail and skip popup, and the pressed button decides the
 * recorded result. Each button path calls finishDiagnostic and then setGdResult, which wraps the
 * result in a fixed "ZZ"/"Test2" text with no extra values.
 */
package com.samsung.android.app.repaircal.diagunit.manual;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.control.GdResultTxt;
import com.samsung.android.app.repaircal.control.GdResultTxtBuilder;
import com.samsung.android.app.repaircal.core.DiagType;
import com.samsung.android.app.repaircal.core.DiagnosticsUnitAnno;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.diagunit.control.MobileDoctorBaseActivity;
import com.samsung.android.app.repaircal.utils.Utils;

@DiagnosticsUnitAnno(DiagCode = "ZZ4", DiagType = DiagType.MANUAL, Parts = "SMPL", TitleResId = R.string.IDS_MANUAL_HELLOREPAIRA, Repair = true)
public class MobileDoctor_Manual_HelloRepairA extends MobileDoctorBaseActivity {
    private static final String TAG = "Manual_HelloRepairA";
    private final Runnable mSkipRunnable = () -> {
        Log.i(TAG, "mSkipRunnable");
        onSkipClick();
    };
    /**
     * Only builds the result screen; no result is recorded until a button is pressed.
     */
    private final Runnable mStartRunnable = new Runnable() {
        public void run() {
            Log.i(TAG, "mStartRunnable");
            setContentView(R.layout.diagunit_manual_hello);
            setTitleDescriptionText(
                    getResources().getString(R.string.IDS_MANUAL_HELLOREPAIRA),
                    getResources().getString(R.string.IDS_MANUAL_HELLOREPAIRA_GUIDE));
            setResultPopupStyle(Defines.ResultPopupStyle.PASS_FAIL_SKIP);
        }
    };

    /**
     * Always returns false, for any context.
     */
    public boolean onPreStart(Context context) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setDeviceScreenType(Defines.DeviceScreenType.ALL_ALLOW);
        showIntroView(getIntent().getExtras(),
                getString(R.string.IDS_MANUAL_HELLOREPAIRA),
                getString(R.string.IDS_MANUAL_HELLOREPAIRA_GUIDE),
                null,
                mStartRunnable,
                mSkipRunnable);
    }

    @Override
    protected void onSkipClick() {
        finishDiagnostic();
        setGdResult(Defines.ResultType.USKIP);
    }

    @Override
    public void onButtonClick(View view) {
        // An id other than the three buttons falls through with no result and no finishDiagnostic
        // call.
        switch (view.getId()) {
            case R.id.btn_skip:
                onSkipClick();
                break;
            case R.id.btn_pass:
                finishDiagnostic();
                setGdResult(Defines.ResultType.PASS);
                break;
            case R.id.btn_fail:
                finishDiagnostic();
                setGdResult(Defines.ResultType.FAIL);
                break;
        }
    }

    private void setGdResult(Defines.ResultType result) {
        GdResultTxt txt = new GdResultTxt("ZZ", "Test2", Utils.getResultString(result));
        setResult(result, new GdResultTxtBuilder(this, Utils.getResultString(result), getDiagCode(), "", txt));
    }

    @Override
    public void handleGdException(GDBundle diagParam) {
        // Any framework exception is reported as N/A through the same text builder as the button
        // results.
        setGdResult(Defines.ResultType.NA);
    }
}
