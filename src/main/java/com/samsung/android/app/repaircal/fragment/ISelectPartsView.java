/*
 * Callbacks for part-selection views; each default returns null or does nothing unless overridden.
 */
package com.samsung.android.app.repaircal.fragment;

import java.util.ArrayList;

public interface ISelectPartsView {

    default ArrayList<Integer> getSelectedPositions() {
        return null;
    }

    default void setDiagCodeResult(String diagCode, int resId) {
    }

    default void setDiagnosticResult(boolean result) {
    }
}
