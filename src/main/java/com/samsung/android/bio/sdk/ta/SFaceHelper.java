/*
 * Implements TaDownloader on top of SemBioFaceManager. Version reads pass straight through. An
 * update stores the caller's listener and hands the manager a fixed internal callback. That
 * callback turns the manager's integer status into onSucceeded or onFailed on whichever listener
 * the latest update stored.
 */
package com.samsung.android.bio.sdk.ta;

import android.content.Context;
import android.util.Log;

import com.samsung.android.bio.face.SemBioFaceManager;

public class SFaceHelper implements TaDownloader {
    private static final String TAG = "SFaceHelper";
    private SemBioFaceManager mFaceManager;
    private UpdateStatusListener mListener;
    /**
     * Status 0 means success and any other value means failure. With no listener stored, the
     * status is only logged.
     */
    private SemBioFaceManager.UpdateStatusListener mFwListener = new SemBioFaceManager.UpdateStatusListener() {
        public void onStatusUpdate(int status) {
            Log.i(TAG, "onRequested: " + status + ", listener: " + mListener);

            if (mListener != null) {
                if (status == 0) {
                    mListener.onSucceeded();
                } else {
                    mListener.onFailed();
                }
            }
        }
    };

    public SFaceHelper(Context context) {
        mFaceManager = SemBioFaceManager.getInstance(context);
    }

    @Override
    public String getTrustAppVersion() {
        return mFaceManager.getTrustAppVersion();
    }

    @Override
    public void updateTrustApp(String filePath, UpdateStatusListener listener) {
        // Stored before the request starts, so a status arriving from the manager finds the
        // listener; a later call replaces it.
        mListener = listener;
        mFaceManager.updateTrustApp(filePath, mFwListener);
    }
}
