/*
 * Stand-in for the vendor's face recognition manager: the face sensor's trusted app. Its version
 * is the one last installed; an update installs the file at the given path when it exists.
 */
package com.samsung.android.bio.face;

import android.content.Context;

import java.io.File;

public class SemBioFaceManager {
    private static SemBioFaceManager sInstance;
    private String mTrustAppVersion = "1.0";

    public interface UpdateStatusListener {
        void onStatusUpdate(int status);
    }

    public static synchronized SemBioFaceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SemBioFaceManager();
        }
        return sInstance;
    }

    public String getTrustAppVersion() {
        return mTrustAppVersion;
    }

    /**
     * Status 0 on success, -1 when the file is missing.
     */
    public void updateTrustApp(String filePath, UpdateStatusListener listener) {
        File file = new File(filePath);
        if (file.isFile()) {
            mTrustAppVersion = file.getName();
        }
        if (listener != null) {
            listener.onStatusUpdate(file.isFile() ? 0 : -1);
        }
    }
}
