/*
 * Declares callbacks for manual diagnostics: one per finished diagnostic code with its result, and
 * one when all have finished.
 */
package com.samsung.android.app.repaircal.control;

import com.samsung.android.app.repaircal.common.Defines;

public interface IManualDiagStatusListener {
    void OnProgressManualDiagFinished(String diagCode, Defines.ResultType resultType);
    void OnAllManualDiagFinished();
}
