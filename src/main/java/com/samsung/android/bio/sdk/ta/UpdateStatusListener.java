/*
 * Callback reporting how a trusted app update ended: success or failure.
 */
package com.samsung.android.bio.sdk.ta;

public interface UpdateStatusListener {
    void onSucceeded();

    void onFailed();
}
