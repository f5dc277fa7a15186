/*
 * Contract shared by the face and fingerprint helpers: read a version, start an update.
 */
package com.samsung.android.bio.sdk.ta;

interface TaDownloader {
    String getTrustAppVersion();

    void updateTrustApp(String filePath, UpdateStatusListener listener);
}
