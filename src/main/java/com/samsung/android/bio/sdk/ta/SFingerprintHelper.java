/*
 * Implements TaDownloader by sending raw requests through a FingerprintManager built from the
 * fingerprint system service. A version read fills a byte buffer and turns the returned length
 * into a string. An update sends the file path as bytes. Both requests pass one static callback,
 * which maps each reported step to the listener stored by the latest updateTrustApp call. That
 * listener is static, so every instance shares it.
 */
package com.samsung.android.bio.sdk.ta;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.IFingerprintService;
import android.os.ServiceManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SFingerprintHelper implements TaDownloader {
    private static final String TAG = "SFingerprintHelper";
    /**
     * Negative steps report failure and step 100 reports success; any other step is only logged.
     */
    private static FingerprintManager.SemRequestCallback mFwListener =
            new FingerprintManager.SemRequestCallback() {
                @Override
                public void onRequested(int step) {
                    Log.i(TAG, "onRequested: " + step + ", listener: " + mListener);

                    if (mListener != null) {
                        if (step < 0) {
                            mListener.onFailed();
                        } else if (step == 100) {
                            mListener.onSucceeded();
                        }
                    }
                }
            };
    private static UpdateStatusListener mListener;
    private FingerprintManager mFm;

    /**
     * Looks up the service binder by the name "fingerprint" and builds a manager of its own from
     * it.
     */
    public SFingerprintHelper(Context context) {
        IFingerprintService fpService = IFingerprintService.Stub.asInterface(ServiceManager
                .getService("fingerprint"));
        mFm = new FingerprintManager(context, fpService);
        Log.i(TAG, "SFingerprintHelper: FM = " + mFm);
    }

    public String getTrustAppVersion() {
        // Fixed 50-byte buffer for the reply; the request's return value is used as the reply
        // length.
        byte[] versionBytes = new byte[50];
        int size = mFm.request(0x2710, null, versionBytes, 0, mFwListener);
        // A length of zero or less means no version and is returned as null.
        if (size <= 0) {
            return null;
        }
        // Only the first size bytes are decoded, using the platform default charset; for example,
        // a length of 6 keeps bytes 0 to 5.
        return new String(Arrays.copyOf(versionBytes, size));
    }

    public void updateTrustApp(String filePath, UpdateStatusListener listener) {
        mListener = listener;
        byte[] pathBytes;
        try {
            // UTF-8 is always supported in Java, so the default-charset fallback only satisfies
            // the checked exception.
            pathBytes = filePath.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "updateTrustApp: ", e);
            pathBytes = filePath.getBytes();
        }
        // The path goes in as the input buffer with no output buffer; the outcome arrives later
        // through mFwListener.
        mFm.request(0x2711, pathBytes, null, 0, mFwListener);
    }
}
