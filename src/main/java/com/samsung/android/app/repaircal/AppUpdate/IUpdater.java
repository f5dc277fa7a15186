/*
 * Callback that receives whether a newer app version is available.
 */
package com.samsung.android.app.repaircal.AppUpdate;

public interface IUpdater {
    void onUpdateResult(boolean needToUpdate);
}
