/*
 * A minimal diagnostic unit that reports PASS as soon as startDiagnosis runs, and NA when the base
 * class signals an exception or a timeout. Both paths build a text result and hand it to
 * setResult, which records it through GdAutoManager under this unit's diagnosis code.
 */
package com.samsung.android.app.repaircal.diagunit.auto;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.control.GdResultTxt;
import com.samsung.android.app.repaircal.control.GdResultTxtBuilder;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.diagunit.control.MobileDoctorBase;
import com.samsung.android.app.repaircal.utils.Utils;

public class MobileDoctor_Auto_Hello extends MobileDoctorBase {
    private static String TAG = "Auto_Hello";

    @Override
    public void Initialize(Context context, Handler messageHandler) {
        mContext = context;
    }

    @Override
    public void startDiagnosis(GDBundle bundle) {
        Log.i(TAG, "startDiagnosis");
        setGdResult(Defines.ResultType.PASS);
    }

    /**
     * Reads mContext, so Initialize or onCreate must have run before startDiagnosis or
     * handleGdException reaches here.
     */
    private void setGdResult(Defines.ResultType type) {

        GdResultTxt gdResultTxt = new GdResultTxt("ZZ", "Hello", Utils.getResultString(type));
        GdResultTxtBuilder gdResultBuilder = new GdResultTxtBuilder(mContext, Utils.getResultString(type),getDiagCode(),"", gdResultTxt);
        setResult(type, gdResultBuilder);
    }

    @Override
    public boolean onPreStart(GDBundle bundle) {
        return false;
    }

    @Override
    public void handleGdException(GDBundle bundle) {
        setGdResult(Defines.ResultType.NA);
    }

}
