/*
 * Callbacks for a click and a long click on an item, given its view and position.
 */
package com.samsung.android.app.repaircal.listeners;

import android.view.View;

public interface OnGcPartsClickListener {
    void onPartsItemClick(View v, int position);
    void onPartsItemLongClick(View v, int position);
}
