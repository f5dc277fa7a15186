/*
 * Shows a progress indicator while asking the host GcPartsActivity to bind its diagnostics service
 * each time the fragment resumes. The bind request is posted through a main-looper Handler, so it
 * runs after the current lifecycle callback returns. The fragment hides the shared bottom bar and
 * returns its own loading layout instead of the base layout.
 */
package com.samsung.android.app.repaircal.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.samsung.android.app.repaircal.GcPartsActivity;
import com.samsung.android.app.repaircal.R;

public class LoadingFragment extends AbsFragment {
    /**
     * Message code checked only by this fragment's handler.
     */
    private static final int BIND_DIAGNOSTICS_SERVICE = 17;
    private LinearLayout mProgressContainer;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == BIND_DIAGNOSTICS_SERVICE) {
                // Assumes the host is a GcPartsActivity, or the cast throws.
                GcPartsActivity activity = (GcPartsActivity) mActivity;
                activity.bindDiagnosticsService();
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called for its side effects on shared views, such as rebinding and hiding the next
        // button. The view it returns is discarded.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.loading_layout, container, false);
        mProgressContainer = v.findViewById(R.id.loading_progress_container);
        initAppbar(false);
        setActionBarTitle(getString(R.string.app_name));
        mBottomContainer.setVisibility(View.GONE);
        setAppBarBlockExpand(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mProgressContainer.getVisibility() != View.VISIBLE) {
            mProgressContainer.setVisibility(View.VISIBLE);
        }
        // Sent on every resume, so binding is requested again after each pause and resume.
        mHandler.sendEmptyMessage(BIND_DIAGNOSTICS_SERVICE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden on pause; onResume makes it visible again.
        mProgressContainer.setVisibility(View.GONE);
    }
}
