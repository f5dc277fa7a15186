/*
 * A single callback for a check box click that receives the clicked view.
 */
package com.samsung.android.app.repaircal.listeners;

import android.view.View;

public interface OnGcPartsCheckBoxClickListener {
    void onPartsAllCheckBoxClick(View v);
}
