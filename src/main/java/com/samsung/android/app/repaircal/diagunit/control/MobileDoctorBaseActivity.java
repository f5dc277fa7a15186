/*
 * Base activity for each diagnostic or calibration unit screen, giving subclasses one lifecycle,
 * shared screen helpers and result recording. onCreate binds to DiagnosticsService, installs a
 * process-wide crash handler and sets the common layout; onDestroy dismisses popups, restores the
 * handler, asks the service to rerun the unit when retry was chosen, and unbinds. Subclasses build
 * their screens through the layout helpers and DiagnosticUnitLayoutManager, set the title,
 * description and result popup style, and then report an outcome through setResult or the result
 * buttons. Diag code, local and repair flags and device type all come from the DiagnosticsUnitAnno
 * annotation on the concrete subclass, read by reflection at each call.
 */
package com.samsung.android.app.repaircal.diagunit.control;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.app.repaircal.DiagnosticsService;
import com.samsung.android.app.repaircal.DiagnosticsService.LocalBinder;
import com.samsung.android.app.repaircal.GcPartsActivity;
import com.samsung.android.app.repaircal.GcRecreateActivity;
import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.common.Defines.DeviceScreenType;
import com.samsung.android.app.repaircal.common.Defines.ResultPopupStyle;
import com.samsung.android.app.repaircal.common.Defines.ResultType;
import com.samsung.android.app.repaircal.common.GdGlobal;
import com.samsung.android.app.repaircal.control.GDNotiBundle;
import com.samsung.android.app.repaircal.control.GcKeyBlocker;
import com.samsung.android.app.repaircal.control.GdAutoManager;
import com.samsung.android.app.repaircal.control.GdManualManager;
import com.samsung.android.app.repaircal.control.GdPreferences;
import com.samsung.android.app.repaircal.control.GdResultCertHubBuilder;
import com.samsung.android.app.repaircal.control.GdResultTxtBuilder;
import com.samsung.android.app.repaircal.core.DiagnosticsUnitAnno;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.manager.DiagnosticUnitLayoutManager;
import com.samsung.android.app.repaircal.manager.ViManager;
import com.samsung.gdproxy.SEPVerManager;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Abstract so each unit supplies handleGdException; the crash handler installed in onCreate calls
 * it with a null bundle, so implementations must accept null.
 */
public abstract class MobileDoctorBaseActivity extends AppCompatActivity {
    /**
     * Per-instance tag that onCreate extends with the diag code, so an unannotated unit logs as
     * "GdBaseActivityXXX".
     */
    private String TAG = "GdBaseActivity";
    protected boolean bHasBottomMenu = false;
    protected boolean mCreateRunnableCalled = false;

    /**
     * Screen the unit needs, set through setDeviceScreenType; mCurrentScreenType is the screen
     * last reported by the configuration. onCreate sets both to MAIN_ONLY.
     */
    private DeviceScreenType mDeviceScreenType;
    protected DeviceScreenType mCurrentScreenType ;

    /**
     * Each popup field is non-null while its popup exists; the show methods test it to avoid
     * stacking a second window, and the hide methods clear it after dismissing.
     */
    private PopupWindow mBlockScreenPopupWindow = null;
    private PopupWindow mResultPopupWindow = null;
    private PopupWindow mExtDispPopupWindow = null;
    private PopupWindow mDescriptionPopupWindow = null;

    /**
     * Stays null until setResultPopupStyle is called; null is not NONE, so showResultPopup then
     * falls through to the fail-only layouts.
     */
    private ResultPopupStyle mResultPopupStyle;
    private String mTitleText;
    private String mDescriptionText;
    /**
     * mIsIntroPage and mIsShowResult together decide what the back key does in onKeyDown.
     */
    private boolean mIsIntroPage=false;
    private boolean mIsShowResult=false;

    protected DiagnosticUnitLayoutManager mLayoutManager;

    /**
     * Non-null only between onServiceConnected and a disconnect, binding death or onDestroy, so
     * every use first checks for null.
     */
    protected LocalBinder mDiagnosticsService = null;
    private ServiceConnection mDiagnosticsServiceConnection = null;
    /**
     * False until setResultPopupStyle runs; the one-argument overload turns it on.
     */
    private boolean mIsRetryButtonEnable;

    /**
     * Read only in onDestroy, where true makes the service recreate this unit's diagnostic.
     */
    private boolean mIsRecreate;
    /**
     * Bound once to this instance, so the start button posts the same Runnable on each press.
     */
    private final Runnable mShowDescriptionRunnable = this::showDescription;

    /**
     * Static so the handler found before any of these activities existed is kept across instances
     * and restored in onDestroy.
     */
    private static Thread.UncaughtExceptionHandler sPrevUncaughtExceptionHandler = null;
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler = null;

    public abstract void handleGdException(GDBundle exception);

    /**
     * Walks the frames from the top and returns the first whose text contains "repaircal", also
     * storing it in DiagnosticsService.mLastErroStackTrace; when none matches, the static is left
     * as it was and a fixed message is returned.
     */
    private String getFirstGdStackTrace(Throwable e) {
        for (StackTraceElement tmp : e.getStackTrace()) {
            if (tmp == null) {
                continue;
            }
            String tmpStr = tmp.toString();
            if (tmpStr.contains("repaircal")) {
                DiagnosticsService.mLastErroStackTrace = tmpStr;
                return tmpStr;
            }
        }
        return "No GD stacktrace";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        // getDiagCode runs before the append, so any "Invalid DiagCode" error it logs uses the
        // bare tag.
        TAG += getDiagCode();
        Log.i(TAG, "onCreate");
        ViManager.getInstance().setActivityShowEffect(this);

        // Cleared on each create so only a retry press during this instance triggers recreation in
        // onDestroy.
        mIsRecreate = false;

        mLayoutManager= new DiagnosticUnitLayoutManager(this);

        intent = getIntent();
        // The CREATED_AGAIN extra restarts the shared GdGlobal timer; setResult, onDestroy and the
        // crash handler stop it.
        if (intent != null && intent.getBooleanExtra("CREATED_AGAIN", false)) {
            Log.i(TAG, "onCreate createdAgain");

            if (GdGlobal.mRecreateTotalRunTime != null) {
                GdGlobal.mRecreateTotalRunTime.start();
            }
        }

        // This replaces the process-wide default handler, so the activity created last owns it,
        // and its lambda keeps that activity reachable until onDestroy restores the earlier one.
        // On a crash on any thread it stops the recreate timer, finishes the task and calls
        // handleGdException with a null bundle, so implementations must accept null. Anything
        // thrown inside is only printed. A crash on the main thread, which leaves no looper to go
        // on with, then goes to the earlier default handler.
        if (sPrevUncaughtExceptionHandler == null) {
            // Recorded only once, so a later activity does not save an earlier activity's handler
            // as the one to restore.
            sPrevUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler = (t, ex) -> {
            Log.e(TAG, "MobileDoctorBaseActivity uncaughtException occurred. "
                    + "message:" + ex.getMessage()
                    + " stacktrace:" + getFirstGdStackTrace(ex));
            ex.printStackTrace();
            try {
                if (GdGlobal.mRecreateTotalRunTime != null) {
                    GdGlobal.mRecreateTotalRunTime.stop();
                }
                finishDiagnostic();
                handleGdException(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sPrevUncaughtExceptionHandler != null && t == Looper.getMainLooper().getThread()) {
                sPrevUncaughtExceptionHandler.uncaughtException(t, ex);
            }
        });

        GcKeyBlocker gcKeyBlocker = new GcKeyBlocker();
        gcKeyBlocker.BlockSystemKey(this);

        // Empty rather than null, so showDescription always has text to set even if
        // setTitleDescriptionText was never called.
        mTitleText = new String();
        mDescriptionText = new String();

        // Resets the required screen, so a subclass must call setDeviceScreenType after
        // super.onCreate or its value is overwritten here.
        this.mCurrentScreenType = this.mDeviceScreenType = DeviceScreenType.MAIN_ONLY;;

        // A binding that dies, a null binding and a disconnect each end the whole task through
        // finishDiagnostic; only onServiceConnected keeps the unit running.
        mDiagnosticsServiceConnection = new ServiceConnection() {
            @Override
            public void onBindingDied(ComponentName name) {
                Log.i(TAG, "onBindingDied.");
                mDiagnosticsService = null;
                finishDiagnostic();
            }

            @Override
            public void onNullBinding(ComponentName name) {
                Log.i(TAG, "onNullBinding.");
                mDiagnosticsService = null;
                finishDiagnostic();
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, "connected to the diagnosticsservice");
                // The cast to LocalBinder works only for an in-process service; the field is set
                // before the subclass hook runs so the hook can use it.
                mDiagnosticsService  = (LocalBinder)service;
                onDiagnosticsServiceConnected(name, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, "disconnected to the diagnosticsservice");
                // The subclass hook runs before the field is cleared, so it can still reach the
                // binder.
                onDiagnosticsServiceDisconnected(name);
                mDiagnosticsService  = null;
                finishDiagnostic();
            }
        };

        Intent i = new Intent(MobileDoctorBaseActivity.this, DiagnosticsService.class);
        boolean bindResult =
        bindService(i, mDiagnosticsServiceConnection, 0);
        // On failure the task is finished, but the layout below is still set so the rest of
        // onCreate completes.
        if (!bindResult) {
            Log.e(TAG, "fail to bind diagnosticsservice. finished.");
            finishDiagnostic();
        }
        // This layout must hold the toolbar used next and the content_container that
        // setContentLayout fills.
        setContentView(R.layout.diagnostic_unit_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    protected void setRecreate(boolean recreate) {
        mIsRecreate = recreate;
        Log.i(TAG, "recreate selected: " + mIsRecreate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Dismissing here keeps open popups from outliving the activity's window; each hide method
        // does nothing when its popup is absent.
        hideBlockScreenNotification();
        hideDescription();
        hideResultPopup();

        if (GdGlobal.mRecreateTotalRunTime != null) {
            GdGlobal.mRecreateTotalRunTime.stop();
        }

        // Restores the earlier handler only when this instance's handler is still installed, so a
        // handler set by a newer activity is left in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == mUncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(sPrevUncaughtExceptionHandler);
        }

        // Recreation is asked for before unbinding, while the binder is still held, and only after
        // a retry press set mIsRecreate.
        if (null != mDiagnosticsService) {
            if (mIsRecreate) {
                Log.i(TAG, "retry to run the diag:" + getDiagCode());
                mDiagnosticsService.recreateManualDiag(getDiagCode());
            } else {
                Log.i(TAG, "recreate not set");
            }

            mDiagnosticsService = null;
        } else {
            Log.i(TAG, "diagnosticsservice is null.");
        }

        try {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered, as after a failed bind; the catch keeps onDestroy from crashing.
            unbindService(mDiagnosticsServiceConnection);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // semDisplayDeviceType is read only when the version check passes, the same gate
        // checkScreenState applies.
        if (SEPVerManager.getSEPApiVer() >= 2802) {
            checkScreenState(config.semDisplayDeviceType);
        }
        super.onConfigurationChanged(config);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(TAG, "onAttachedToWindow");

        // onConfigurationChanged fires only on changes, so the screen state is checked here once
        // when the window attaches.
        if (SEPVerManager.getSEPApiVer() >= 2802) {
            Configuration config = getResources().getConfiguration();
            checkScreenState(config.semDisplayDeviceType);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // A unit needing the external display gets the external-display popup on every focus
        // change; a 0 message id only makes sure it is shown.
        if (this.mDeviceScreenType == DeviceScreenType.EXT_ONLY) {
            showExtDispPopup(0);
        }
    }

    /**
     * Compares the reported screen with the required one. If the unit needs SUB_ONLY and MAIN is
     * reported, it shows the fold_device notice; if it needs MAIN_ONLY and SUB is reported, it
     * shows open_phone. Any other pairing hides the notice, and unknown type values change
     * nothing.
     */
    private void checkScreenState(int type) {
        if (SEPVerManager.getSEPApiVer() >= 2802) {
            if (type == Configuration.SEM_DISPLAY_DEVICE_TYPE_MAIN) {
                Log.i(TAG, "Configuration.SEM_DISPLAY_DEVICE_TYPE_MAIN");
                this.mCurrentScreenType = DeviceScreenType.MAIN_ONLY;
                if (this.mDeviceScreenType == DeviceScreenType.SUB_ONLY) {
                    CharSequence cs = getResources().getText(R.string.fold_device);
                    showBlockScreenNotification(cs.toString());
                } else {
                    hideBlockScreenNotification();
                }
            } else if (type == Configuration.SEM_DISPLAY_DEVICE_TYPE_SUB) {
                Log.i(TAG, "Configuration.SEM_DISPLAY_DEVICE_TYPE_SUB");
                this.mCurrentScreenType = DeviceScreenType.SUB_ONLY;
                if (this.mDeviceScreenType == DeviceScreenType.MAIN_ONLY) {
                    CharSequence cs = getResources().getText(R.string.open_phone);
                    showBlockScreenNotification(cs.toString());
                } else {
                    hideBlockScreenNotification();
                }
            }
        }
    }

    /**
     * Empty hooks for subclasses; the connected hook runs after mDiagnosticsService is set.
     */
    protected void onDiagnosticsServiceConnected(ComponentName name, IBinder service) {
    }

    protected void onDiagnosticsServiceDisconnected(ComponentName name) {
    }

    protected void setIntroPage(boolean isIntro) {
        mIsIntroPage=isIntro;
    }

    protected void setContentLayout(int resId) {
        // content_container
        FrameLayout contentLayout = findViewById(R.id.content_container);
        // Old children are removed first so each call leaves exactly the inflated layout, attached
        // straight into the container.
        contentLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(resId, contentLayout, true);
    }

    /**
     * Builds the intro page from intro_layout and marks the activity as on its intro page. The
     * bundle's counts set the toolbar title: current 2 and total 5 format calibration_page with 2
     * and 5, while a total of 1, or missing keys read as 0, leave the title null.
     */
    protected void showIntroView(Bundle bundle, String title, String description, String bottomDescription, Runnable startRunnable, Runnable skipRunnable) {
        setIntroPage(true);
        setContentLayout(R.layout.intro_layout);

        int current = bundle.getInt("DIAG_PROGRESS_CURRENT_COUNT");
        int total = bundle.getInt("DIAG_PROGRESS_TOTAL_COUNT");

        String actionBarTitle = null;
        if(total > 1) {
            actionBarTitle = getString(R.string.calibration_page, current, total);
        }

        mLayoutManager.setActionBarWithCustomTitle(actionBarTitle, true, true);

        if (!TextUtils.isEmpty(title)) {
            mLayoutManager.setDiagnosticUnitTitle(title);
        }

        mLayoutManager.setDiagnosticUnitIntroDescription(description, getString(R.string.cal_start_btn), getString(R.string.cal_skip_btn));
        if (!TextUtils.isEmpty(bottomDescription)) {
            mLayoutManager.setDiagnosticUnitBottomDesc(bottomDescription);
        }

        // The Handler is built on the main thread that runs the click; the 1 ms and 2 ms delays
        // make the start runnable run before showDescription, so text set by the start runnable is
        // what the popup shows.
        mLayoutManager.setDiagnosticUnitStartButtonListener(v -> {
            Handler handler = new Handler();
            handler.postDelayed(startRunnable, 1);
            handler.postDelayed(mShowDescriptionRunnable, 2);
        });

        mLayoutManager.setDiagnosticUnitSkipButtonListener(v -> {
            Handler handler = new Handler();
            handler.postDelayed(skipRunnable, 1);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home opens the stop dialog, and the item is still passed to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                Log.i(TAG,"home pressed");
                showSkipOrStopCalDialog();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stored for showDescription, which reads them when it runs, so they must be set before the
     * description popup is posted.
     */
    protected void setTitleDescriptionText(String title, String description) {
        mTitleText = title;
        mDescriptionText = description;
    }

    /**
     * Hook that gets pass, fail and skip button presses after onResultButtonPressed clears the
     * recreate flag.
     */
    public void onButtonClick(View view) {
    }
    protected void onSkipClick() {
    }
    /**
     * Pass, fail and skip clear the recreate flag and go to onButtonClick. Retry sets the flag,
     * starts GcRecreateActivity and finishes, so onDestroy asks the service to recreate this
     * diagnostic. Other view ids are ignored.
     */
    public void onResultButtonPressed(View view) {
        Log.i(TAG, "onResultButtonPressed");

        switch (view.getId()) {
            case R.id.btn_fail:
            case R.id.btn_pass:
            case R.id.btn_skip:
                setRecreate(false);
                onButtonClick(view);
                break;
            case R.id.btn_retry:
                setRecreate(true);
                startGdRecreateActivity(getDiagCode());
                finish();
                Log.i(TAG, "onResultButtonPressed Retry");
                break;
        }
    }

    private void startGdRecreateActivity(String diagCode) {
        Log.i(TAG, "try to start GdRecreateActivity");
        Context context = getApplicationContext();
        Intent intent = new Intent(context, GcRecreateActivity.class);

        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; REORDER_TO_FRONT
        // brings an existing GcRecreateActivity forward instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("DIAG_CODE", diagCode);

        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and app-switch open the result popup and are consumed. Back is always consumed, so
        // it never finishes the activity: on the intro page with no result popup open it opens the
        // stop dialog, otherwise it closes the result popup. Other keys go to the superclass.
        Log.i(TAG, "onKeyDown " + keyCode + " / bHasBottomMenu : " + bHasBottomMenu);
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
            Log.i(TAG, "KeyEvent.KEYCODE_MENU");

            showResultPopup();
            mIsShowResult = true;
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG, "KeyEvent.KEYCODE_BACK");

            if(!mIsShowResult && mIsIntroPage){
                showSkipOrStopCalDialog();
            } else {
                hideResultPopup();
                mIsShowResult = false;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void setResultPopupStyle(ResultPopupStyle popupStyle) {
        // The one-argument form always enables the retry button.
        setResultPopupStyle(popupStyle, true);
    }

    protected void setResultPopupStyle(ResultPopupStyle popupStyle, boolean bIsRetryEnable) {
        mResultPopupStyle = popupStyle;
        mIsRetryButtonEnable = bIsRetryEnable;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    /**
     * Bottom offset for the description popup by screen density: 120 or 160 dpi gives 5, 240 gives
     * 20, 320, 480 or 640 give 100. Any other density, such as 420, and any exception keep 200.
     */
    private int getTitleBottomMargin() {

        int marginBottom = 200;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);

            Log.i(TAG, "densityDpi : " + dm.densityDpi);
            switch (dm.densityDpi) {
                case DisplayMetrics.DENSITY_LOW: // 120
                case DisplayMetrics.DENSITY_MEDIUM: // 160
                    marginBottom = 5;
                    Log.i(TAG, "DENSITY_MID_or_LOW");
                    break;
                case DisplayMetrics.DENSITY_HIGH: // 240
                    marginBottom = 20;
                    break;
                case DisplayMetrics.DENSITY_XHIGH: // 320
                case DisplayMetrics.DENSITY_XXHIGH: // 480
                case DisplayMetrics.DENSITY_XXXHIGH: // 640
                    marginBottom = 100;
                    Log.i(TAG, "DENSITY_HIGH or High more");
                    break;
                default:
                    marginBottom = 200;
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "exception while getting title bottom margin. Exception : " + e.getMessage());
        }

        return marginBottom;
    }

    /**
     * Shows the title and description in a bottom-anchored popup lifted by getTitleBottomMargin.
     * It is not touchable, so touches reach the screen below. The text views are filled after
     * showing, which still updates the live popup. Any exception is only logged.
     */
    private void showDescription() {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View titleView = inflater.inflate(R.layout.titleview_layout, null);

            if (titleView != null) {
                // To close prev showing description popup
                hideDescription();

                mDescriptionPopupWindow = new PopupWindow(titleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                int nMarginBottom = getTitleBottomMargin();

                // For PopupWindow, -1 selects the platform default animation.
                mDescriptionPopupWindow.setAnimationStyle(-1);
                mDescriptionPopupWindow.setTouchable(false);
                mDescriptionPopupWindow.showAtLocation(titleView, Gravity.BOTTOM, 0, nMarginBottom);

                TextView tv = titleView.findViewById(R.id.currTestTxtView);
                tv.setText(mTitleText);

                tv = titleView.findViewById(R.id.textView1);
                tv.setText(mDescriptionText);
            } else {
                Log.i(TAG, "titleView is null ");
            }
        } catch (Exception e) {
            Log.e(TAG, "showDescription() ] Exception : " + e.getMessage());
        }

    }

    /**
     * Clears the field only after a dismiss, so a popup that is no longer showing keeps its field.
     */
    protected void hideDescription() {
        if (mDescriptionPopupWindow != null && mDescriptionPopupWindow.isShowing()) {
            mDescriptionPopupWindow.dismiss();
            mDescriptionPopupWindow = null;
        }
    }

    /**
     * Opens only when no result popup exists, the style is not NONE and no block-screen notice is
     * up. The style picks the button set and mIsRetryButtonEnable picks the variant with retry;
     * the full-screen popup is centred with a -100 vertical offset.
     */
    private void showResultPopup() {
        Log.i(TAG, "showResultPopup()");
        if (mResultPopupWindow == null && mResultPopupStyle != ResultPopupStyle.NONE && mBlockScreenPopupWindow == null) {
            LayoutInflater inflater = getLayoutInflater();

            int resourceId;
            if (mResultPopupStyle == ResultPopupStyle.PASS_FAIL_SKIP) {
                if (mIsRetryButtonEnable) {
                    resourceId = R.layout.result_popup_retry;
                } else {
                    resourceId = R.layout.result_popup;
                }
            } else if (mResultPopupStyle == ResultPopupStyle.PASS_FAIL) {
                if (mIsRetryButtonEnable) {
                    resourceId = R.layout.result_popup_na_retry;
                } else {
                    resourceId = R.layout.result_popup_na;
                }
            } else if (mResultPopupStyle == ResultPopupStyle.FAIL_SKIP) {
                if (mIsRetryButtonEnable) {
                    resourceId = R.layout.result_popup_fail_retry;
                } else {
                    resourceId = R.layout.result_popup_fail;
                }
            } else if (mResultPopupStyle == ResultPopupStyle.SKIP) {
                if (mIsRetryButtonEnable) {
                    resourceId = R.layout.result_popup_skip_retry;
                } else {
                    resourceId = R.layout.result_popup_skip;
                }
            } else {
                if (mIsRetryButtonEnable) {
                    resourceId = R.layout.result_popup_fail_only_retry;
                } else {
                    resourceId = R.layout.result_popup_fail_only;
                }
            }

            View quickAccessView = inflater.inflate(resourceId, null);
            // These flags hide the status and navigation bars in immersive sticky mode while the
            // popup view is shown.
            int code = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_VISIBLE;
            quickAccessView.setSystemUiVisibility(code);

            mResultPopupWindow = new PopupWindow(quickAccessView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mResultPopupWindow.setAnimationStyle(-1);
            mResultPopupWindow.showAtLocation(quickAccessView, Gravity.CENTER, 0, -100);
        }
    }

    /**
     * Creates the external-display popup only once. A message id above 0 replaces its text, so 0
     * only ensures the popup is up and keeps the layout's text.
     */
    public void showExtDispPopup(int msgResId) {
        Log.i(TAG, "showExtDispPopup()");
        if (this.mExtDispPopupWindow == null) {
            LayoutInflater inflater = getLayoutInflater();
            View extDispPopupView = inflater.inflate(R.layout.popupwindow_do_extdisplay_text, null);

            int code = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_VISIBLE;
            extDispPopupView.setSystemUiVisibility(code);

            this.mExtDispPopupWindow = new PopupWindow(extDispPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.mExtDispPopupWindow.setAnimationStyle(-1);
            this.mExtDispPopupWindow.showAtLocation(extDispPopupView, Gravity.CENTER, 0, -100);
        }

        if ((this.mExtDispPopupWindow != null) && (msgResId > 0)) {
            View popView = this.mExtDispPopupWindow.getContentView();
            TextView tv_msg = popView.findViewById(R.id.popupwindow_ext_display_text);
            tv_msg.setText(msgResId);
        }
    }

    protected void hideResultPopup() {
        Log.i(TAG, "hideResultPopup()");
        // Like hideDescription, the field is reset only after a dismiss.
        if ((mResultPopupWindow != null) && (mResultPopupWindow.isShowing())) {
            mResultPopupWindow.dismiss();
            mResultPopupWindow = null;
        }
    }


    /**
     * Returns at once while a notice exists, so a second call with different text keeps the first
     * message until hideBlockScreenNotification runs.
     */
    private void showBlockScreenNotification(String text) {
        Log.i(TAG, "showBlockScreenNotification()");

        if (mBlockScreenPopupWindow != null) {
            return;
        }

        try { // no such api err
            Log.i(TAG, "LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT");
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The cutout mode is applied to the activity window before the popup is built; if the
            // field is missing from the platform, the NoSuchFieldError is thrown here and no popup
            // is created.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            getWindow().setAttributes(lp);

            LayoutInflater inflater = getLayoutInflater();
            View blockScreenNoticationView = inflater.inflate(R.layout.popupwindow_block_screen_notification, null);

            int code = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_VISIBLE;

            blockScreenNoticationView.setSystemUiVisibility(code);

            mBlockScreenPopupWindow = new PopupWindow(blockScreenNoticationView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mBlockScreenPopupWindow.setAnimationStyle(-1);

            TextView tv_msg = blockScreenNoticationView.findViewById(R.id.popupwindow_block_screen_text);
            mBlockScreenPopupWindow.showAtLocation(blockScreenNoticationView, Gravity.CENTER, 0, 0);
            tv_msg.setText(text);
            Log.i(TAG, "showBlockScreenNotification() showAtLocation()");
        } catch (NoSuchFieldError e) {
            Log.e(TAG, "not support LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT error : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "not support LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT exception : " + e.getMessage());
            // The field may already hold the new window when showAtLocation fails, so it is reset
            // to let a later call try again.
            mBlockScreenPopupWindow = null;
        }
    }

    protected void showProgressUi(String title, String description) {
        // Progress and completion descriptions are passed as null.
        showProgressUi(title, description, null, null);
    }
    protected void showProgressUi(String title, String description, String progressDesc, String completeDesc) {
        // Replaces the content with the shared progress layout, which showCompleteUi later updates
        // in place.
        setContentLayout(R.layout.diagnostic_common_progress_and_complete_layout);
        mLayoutManager.setProgressMarginBottom();
        mLayoutManager.setDiagnosticUnitTitle(title);
        mLayoutManager.setProgressText(description);
        mLayoutManager.setProgressDescription(progressDesc);
        mLayoutManager.setDiagnosticUnitBottomDesc(completeDesc);
    }

    /**
     * Works on the progress layout, so showProgressUi must have been called first.
     */
    protected void showCompleteUi(String description, boolean enabled) {
        mLayoutManager.replaceProgressComplete(description);
        mLayoutManager.setDiagnosticUnitBottomVisible(enabled);
    }

    protected void showCalFailUi(String title, String description, String bottomDesc, String button1String, String button2String, View.OnClickListener button1Listener, View.OnClickListener button2Listener) {
        // The two buttons are looked up after this layout is inflated, so their listeners attach
        // to the new views.
        setContentLayout(R.layout.diagunit_failed_layout_common);

        mLayoutManager.setDiagnosticUnitTitle(title);
        mLayoutManager.setDiagnosticUnitDescriptionWithHorizontal2Button(description, button1String, button2String);
        mLayoutManager.setDiagnosticUnitBottomDesc(bottomDesc);
        ((Button)findViewById(R.id.diagnostic_unit_button1)).setOnClickListener(button1Listener);
        ((Button)findViewById(R.id.diagnostic_unit_button2)).setOnClickListener(button2Listener);
    }

    protected void hideBlockScreenNotification() {
        Log.i(TAG, "hideBlockScreenNotification()");
        if ((mBlockScreenPopupWindow != null) && (mBlockScreenPopupWindow.isShowing())) {
            mBlockScreenPopupWindow.dismiss();
            mBlockScreenPopupWindow = null;
        }
    }

    /**
     * Must be called after super.onCreate, which resets this field to MAIN_ONLY.
     */
    protected void setDeviceScreenType(DeviceScreenType deviceScreenType) {
        mDeviceScreenType = deviceScreenType;
    }

    /**
     * Units without the Local flag also send the result through GdResultCertHubBuilder. Repair
     * units mark resultTxt as repair mode when non-null and update the repair counter, others the
     * total counter; every call then updates the per-diag counter and stops the timer. The return
     * is always true.
     */
    public boolean setResult(ResultType result,
                             GdResultTxtBuilder resultTxt) {
        String diagCode = getDiagCode();

        boolean localDiag = isLocalDiag();

        if (!localDiag) {
            new GdResultCertHubBuilder().setResult(diagCode, resultTxt);
        }

        if (isRepairDiag()) {
            if (resultTxt != null) {
                resultTxt.setRepairMode(true);
            }
            GdManualManager.setRepairResultCounter(diagCode, result);
        } else {
            GdManualManager.setTotalResultCounter(diagCode, result);
        }

        GdManualManager.setResultCounter(diagCode, result, localDiag);

        if (GdGlobal.mRecreateTotalRunTime != null) {
            GdGlobal.mRecreateTotalRunTime.stop();
        }

        return true;
    }


    public boolean isLocalDiag() {
        // The annotation is read from the runtime subclass; with no annotation the unit counts as
        // not local.
        boolean localDiagFlag = this.getClass().getAnnotation(DiagnosticsUnitAnno.class) != null
                ? this.getClass().getAnnotation(DiagnosticsUnitAnno.class).Local() :
                false;

        return localDiagFlag;
    }

    protected String getDiagCode() {
        // A missing annotation or an empty code gives "XXX" and an error log, so callers never get
        // null.
        String diagCode = this.getClass().getAnnotation(DiagnosticsUnitAnno.class) != null ?
                this.getClass().getAnnotation(DiagnosticsUnitAnno.class).DiagCode() : null;

        if (diagCode == null || diagCode.isEmpty()) {
            diagCode = "XXX";
            Log.e(TAG, "Invalid DiagCode detected");
        }

        return diagCode;
    }

    protected boolean isRepairDiag() {
        // A missing annotation counts as not a repair unit.
        Boolean isRepairDiag = this.getClass().getAnnotation(DiagnosticsUnitAnno.class) != null ?
                this.getClass().getAnnotation(DiagnosticsUnitAnno.class).Repair() : false;

        return isRepairDiag;
    }

    /**
     * An empty code is never excluded. A unit whose annotated device type differs from the
     * PRODUCT_TYPE preference, which defaults to SMARTPHONE, is always excluded. Otherwise the
     * code must match an entry of the comma-separated DiagnosticsService.mExceptTestList exactly.
     */
    protected boolean isExceptedTest(String diagCode) {
        boolean isExcepted = false;

        if (diagCode == null || diagCode.length() == 0) {
            Log.i(TAG, "isExceptedTest : " + diagCode + " not excepted..");
            return false;
        }

        DiagnosticsUnitAnno anno = this.getClass().getAnnotation(DiagnosticsUnitAnno.class);
        if (anno != null) {
            String simDev = GdPreferences.get(this, "PRODUCT_TYPE", "SMARTPHONE");
            if (!simDev.equalsIgnoreCase(((DiagnosticsUnitAnno) anno).DeviceType().getStringValue())) {
                Log.i(TAG, "not matched PRODUCT_TYPE = " + ((DiagnosticsUnitAnno) anno).DeviceType().getStringValue());
                Log.i(TAG, "not matched  PRODUCT_TYPE setting = " + GdPreferences.get(this, "PRODUCT_TYPE", "SMARTPHONE"));
                Log.i(TAG, "isExceptedTest : " + diagCode + " excepted");
                return true;
            }

            Log.i(TAG, "matched PRODUCT_TYPE " + ((DiagnosticsUnitAnno) anno).DeviceType().getStringValue());
        }
        String exceptList = DiagnosticsService.mExceptTestList;
        if (exceptList == null || exceptList.length() == 0) {
            Log.i(TAG, "isExceptedTest : " + diagCode + " not excepted.");
            return false;
        }

        // Entries are not trimmed: "AB,CD" excludes "CD", but "AB, CD" holds " CD" and does not.
        HashSet<String> exceptListSet = new HashSet<>(Arrays.asList((exceptList.split(","))));

        isExcepted = exceptListSet.contains(diagCode);

        if (isExcepted) {
            Log.i(TAG, "isExceptedTest : " + diagCode + " excepted.");
        } else {
            Log.i(TAG, "isExceptedTest : " + diagCode + " not excepted...");
        }


        return isExcepted;
    }

    /**
     * Unlike getDiagCode, a missing annotation or empty code gives null rather than "XXX".
     */
    protected String getReceiverName() {
        DiagnosticsUnitAnno anno = this.getClass().getAnnotation(DiagnosticsUnitAnno.class);
        if (anno == null) {
            return null;
        }
        String diagCode = anno.DiagCode();

        if (diagCode == null || diagCode.isEmpty()) {
            diagCode = null;
        }

        return diagCode;
    }

    protected void sendDiagMessage(GDNotiBundle message) {
        String receiver = getReceiverName();

        sendDiagMessage(receiver, message);
    }

    private void sendDiagMessage(String receiver, GDNotiBundle message) {
        // Passes the message, the receiver name and a 0 to GdManualManager.sendDiagData.
        GdManualManager.sendDiagData(message, receiver, 0);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    protected void finishDiagnostic() {
        // The no-argument form passes true to the finish effect.
        finishDiagnostic(true);
    }

    protected void finishDiagnostic(boolean finish) {
        // finishAndRemoveTask closes the whole task, not only this activity, before the finish
        // effect is applied.
        finishAndRemoveTask();
        ViManager.getInstance().setActivityFinishEffect(this,finish);
    }

    /**
     * Cancel only closes the dialog. Stop shows a toast, cancels diagnostics through the service
     * when bound, finishes the task with the finish flag false, and opens GcPartsActivity in a new
     * task with is_result_page false.
     */
    protected void showSkipOrStopCalDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.stop_cal_title)
                .setMessage(R.string.skip_or_stop_cal)
                .setNegativeButton(R.string.dialog_cancel_button, (dialog1, which) -> {
                    dialog1.dismiss();
                })
                .setPositiveButton(R.string.stop_cal, (dialog13, which) -> {
                    dialog13.dismiss();
                    Context context1 = getApplicationContext();
                    String msg = getString(R.string.msg_calibration_stopped);
                    Toast.makeText(context1, msg, Toast.LENGTH_SHORT).show();
                    if (null != mDiagnosticsService) {
                        mDiagnosticsService.cancelDiagnostics(new GDBundle("CANCEL_DIAGNOSTICS"));
                    }
                    finishDiagnostic(false);

                    Intent intent = new Intent(context1, GcPartsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("is_result_page", false);
                    startActivity(intent);
                });

        dialog.create().show();
    }

    /**
     * The description and image views are optional in the inflated layout; the caller adds buttons
     * and shows the returned builder.
     */
    protected AlertDialog.Builder createDiagnosticCustomDialog(int viewId, int descriptionId, int imageId) {
        View dialogView = getLayoutInflater().inflate(viewId, null);
        TextView description = dialogView.findViewById(R.id.dialog_description);
        if (description != null) {
            description.setText(descriptionId);
        }
        ImageView image = dialogView.findViewById(R.id.dialog_image);

        if (image != null) {
            image.setImageResource(imageId);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(dialogView);

        return dialog;
    }

    protected boolean isAllAutoDiagFinished() {
        return GdAutoManager.isTestFinished();
    }

    protected void waitForAllAutoDiagFinished() {
        // Checks up to 121 times with a 1 s sleep after each failed check, so it blocks for about
        // 121 s at most and returns without any sign on timeout; on the main thread the UI would
        // freeze for that long.
        int waitCount = 121;

        while (waitCount > 0) {
            if (isAllAutoDiagFinished()) {
                Log.i(TAG, "all.autodiag.finished");
                return;
            }

            try {
                Log.i(TAG, "waiting all.autodiag.finished " + waitCount);
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            waitCount--;
        }
    }
}
