/*
 * One fragment serves two pages, chosen by the is_notification_page flag. The notification page
 * lists the selected parts and starts diagnostics; the results page shows calibration outcomes
 * with a close button. onCreate takes the flag, the comma-separated part list and the diag-code
 * result map from saved state or arguments, then binds DiagnosticsService. When the service
 * connects, a list adapter is built from that state with this fragment as its ISelectPartsView,
 * and the list height is capped. setDiagnosticResult feeds a LiveData that rewrites the bottom
 * summary text on the results page. onSaveInstanceState stores the same three values so a
 * recreated fragment rebuilds the same page.
 */
package com.samsung.android.app.repaircal.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.samsung.android.app.repaircal.DiagnosticsService;
import com.samsung.android.app.repaircal.GcPartsActivity;
import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.adapter.CalibrationsNotificationAdapter;
import com.samsung.android.app.repaircal.control.GdPreferences;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.utils.UiUtils;

import java.util.Arrays;
import java.util.HashMap;

public class CalibrationsNotificationFragment extends AbsFragment implements ISelectPartsView {
    private Boolean mIsNotificationPage = false;
    /**
     * Comma-separated part types; startDiagnostic splits it on ",".
     */
    private String mSelectedPartTypes;
    private DiagnosticsService.LocalBinder mDiagnosticsService;
    private CalibrationsNotificationAdapter mAdapter;
    /**
     * Observed only on the results page; its value picks the bottom summary text.
     */
    private final MutableLiveData<Boolean> mIsAllPass = new MutableLiveData<>();
    /**
     * Diag code to result resource id. The same map instance is handed to the adapter and saved
     * across recreation.
     */
    private HashMap<String, Integer> mDiagCodeResult = new HashMap<>();
    /**
     * Mirrors the last value pushed into mIsAllPass, so setDiagnosticResult pushes only changes.
     */
    private boolean mPrevResult;
    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a bound connection.
     */
    private boolean mIsBound;

    @Override
    protected int getLayoutId() {
        return R.layout.notification_fragment_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        Bundle args = getArguments();
        // Saved state takes precedence over arguments. With neither, the fields keep their
        // defaults.
        if (savedInstanceState != null) {
            Log.i(TAG, "onCreate() ] recreate");
            mIsNotificationPage = savedInstanceState.getBoolean("is_notification_page", false);
            mSelectedPartTypes = savedInstanceState.getString("selected_parts", "");
            mDiagCodeResult =
                    (HashMap<String, Integer>) savedInstanceState.getSerializable("diag_code_result");
            Log.i(TAG, "onCreate() ] DiagCodeResult size: " + mDiagCodeResult.size());
        } else if (args != null) {
            mIsNotificationPage = args.getBoolean("is_notification_page", false);
            mSelectedPartTypes = args.getString("selected_parts", "");
            // A fresh page starts with no recorded results.
            mDiagCodeResult.clear();
        }
        Log.i(TAG, "onCreate() ] isNotificationPage : " + mIsNotificationPage);
        mDiagnosticsService = null;
        Intent intent = new Intent(mContext, DiagnosticsService.class);
        // Binds through the activity with BIND_AUTO_CREATE. The adapter is created later,
        // asynchronously, in onServiceConnected.
        boolean result = mActivity.bindService(intent, mDiagnosticsServiceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = result;
        if (!result) {
            Log.e(TAG, "fail to bind diagnostics Service. finished.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v == null) {
            return null;
        }
        // The results page and the notification page both keep the app bar collapsed with no
        // collapsing title and show the up button.
        setAppBarBlockExpand(true);
        initAppbar(false);
        setActionBar();
        setDescriptionVisibility(mIsNotificationPage);
        setBottomDescriptionVisibility(!mIsNotificationPage);
        String buttonText;
        if (mIsNotificationPage) {
            buttonText = getString(R.string.cal_start_btn);
            setDescription(getString(R.string.check_select_parts_page_description));
        } else {
            // The observer is tied to the view lifecycle, so it is dropped when the view is
            // destroyed. Starting at true shows the plain "completed" text, and setting
            // mPrevResult to match means only a later false changes it.
            createDiagnosticsResultObserver();
            mIsAllPass.setValue(true);
            mPrevResult = true;
            buttonText = getString(R.string.app_close_btn);
            String resultsTitle = getString(R.string.calibration_results);
            setActionBarTitle(resultsTitle);
            setAppBarTitle(resultsTitle);
            setBottomDescriptionTextSize();
        }
        mNextButton.setText(buttonText);
        setStartButtonVisibility(true);
        return v;
    }

    private void createDiagnosticsResultObserver() {
        // The completed line is chosen by device type. On false, the skipped and failed lines are
        // placed above it, each ending in a newline.
        mIsAllPass.observe(getViewLifecycleOwner(), isAllPass -> {
            String resultTitle;
            if (UiUtils.isTabletModel()) {
                resultTitle = getString(R.string.result_description_for_completed_tablet);
            } else {
                resultTitle = getString(R.string.result_description_for_completed_phone);
            }

            if (!isAllPass) {
                String skipStatus = getString(R.string.result_description_for_skipped) + "\n";
                String errorStatus = getString(R.string.result_description_for_failed) + "\n";
                resultTitle = skipStatus + errorStatus + resultTitle;
            }
            setBottomDescriptionVisibility(true);
            setBottomDescription(resultTitle);
        });
    }

    @Override
    public void setDiagCodeResult(String diagCode, int resultId) {
        Log.i(TAG, "setDiagCodeResult diagCode : " + diagCode + "  resultResId : " + resultId);
        mDiagCodeResult.put(diagCode, resultId);
    }

    /**
     * Pushes into mIsAllPass only when the value differs from the last one. For example, starting
     * from true, a false updates the text, a second false is ignored, and a true restores the
     * plain text. LiveData.setValue must be called on the main thread.
     */
    @Override
    public void setDiagnosticResult(boolean result) {
        if (mPrevResult != result) {
            mIsAllPass.setValue(result);
            mPrevResult = result;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putBoolean("is_notification_page", mIsNotificationPage);
        outState.putString("selected_parts", mSelectedPartTypes);
        outState.putSerializable("diag_code_result", mDiagCodeResult);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the results page refreshes the adapter. The adapter stays null until the service
        // connects.
        if (!mIsNotificationPage && mAdapter != null) {
            mAdapter.refreshUi();
        }
    }

    @Override
    public void onDestroy() {
        // Unbinding happens only while the service is bound. Any exception or error it throws is
        // printed and ignored.
        if (mIsBound) {
            // The flag is cleared before unbinding, so a second call cannot unbind again.
            mIsBound = false;
            try {
                mActivity.unbindService(mDiagnosticsServiceConnection);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            mDiagnosticsService = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onButtonClicked() {
        // The notification page starts diagnostics; the results page asks the activity to show its
        // exit message.
        if (mIsNotificationPage) {
            if (!startDiagnostic()) {
                Log.e(TAG, "fail to start diagnostic service");
            }
        } else {
            mActivity.showExitMessage();
        }
    }

    /**
     * getTextSize returns pixels that already include the font scale, so the shrunk size is set in
     * pixels to avoid scaling twice. For example, 42 px at fontScale 1.5 becomes 33.6 px.
     */
    private void setBottomDescriptionTextSize() {
        Resources res = mActivity.getResources();
        float fontScale = res.getConfiguration().fontScale;
        if (fontScale >= RESULT_BOTTOM_DESC_FONT_SCALE_APPLY_TO_RATIO) {
            float textSize = mBottomDescriptionView.getTextSize();
            mBottomDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * RESULT_BOTTOM_DESC_MAX_TEXT_SIZE_RATIO);
        }
    }

    /**
     * The part list is written to the bundle and to preferences before the readiness checks, so
     * preferences are updated even when starting fails. It uses the GcPartsActivity's binder
     * rather than this fragment's own connection.
     */
    private boolean startDiagnostic() {
        Log.i(TAG, "startDiagnostic SELECTED_PARTS : " + mSelectedPartTypes);
        GDBundle bundle = new GDBundle("start_diag_bundle");
        bundle.putString("selected_parts", mSelectedPartTypes);
        GdPreferences.set(mActivity, "selected_parts", mSelectedPartTypes);
        DiagnosticsService.LocalBinder diagService = ((GcPartsActivity) mActivity).getDiagnosticsService();
        if (diagService == null || !diagService.isDeviceInfoReady()) {
            Log.e(TAG, "diagService == null or !diagService.isDeviceInfoReady()");
            Toast.makeText(mActivity, getResources().getString(R.string.not_ready), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Fails with a toast when the service reports no diag code to run for the split part list.
        if (!diagService.isDiagCodeExistToRun(Arrays.asList(mSelectedPartTypes.split(",")))) {
            Toast.makeText(mActivity, getResources().getString(R.string.no_action_assigned), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Selection mode is turned off before diagnostics start.
        setSelectionMode(false);
        diagService.startDiagnostics(bundle);
        return true;
    }

    /**
     * Connecting builds the adapter and caps the list height. Disconnect, binding death and null
     * binding only drop the binder reference and leave the existing adapter in place.
     */
    private final ServiceConnection mDiagnosticsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "DiagnosticsService connected.");
            mDiagnosticsService = (DiagnosticsService.LocalBinder) service;
            mAdapter = new CalibrationsNotificationAdapter(mContext, mSelectedPartTypes, mDiagnosticsService,
                    mIsNotificationPage, mDiagCodeResult, CalibrationsNotificationFragment.this);
            initRecyclerView(mAdapter);
            // Runs after the adapter is set, so the list measures against the views already shown.
            setContentsPageMaxHeight();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "DiagnosticsService disconnected.");
            mDiagnosticsService = null;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.i(TAG, "DiagnosticsService onBindingDied.");
            mDiagnosticsService = null;
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Log.i(TAG, "DiagnosticsService onNullBinding.");
            mDiagnosticsService = null;
        }
    };
}
