/*
 * Runs a foreground service that plans, starts, cancels and finishes diagnostic runs made of
 * automatic and manual units for a set of selected parts. Clients bind to it and call the
 * LocalBinder, which forwards each call to a private handler. A start request splits the part list
 * into auto and manual profile lists, resets the shared GdGlobal timers and counters, and hands
 * the lists to the two managers. Each manager reports back through its listener, and work is
 * posted onto mHandler, which exists only after onBind. When one side finishes, the service checks
 * the other side's static finished flag, and if both are done it saves summary preferences and
 * opens the result screen. mIsDiagnosticsRunning stops a second run from overlapping the first.
 */
package com.samsung.android.app.repaircal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.ArraySet;
import android.util.Log;

import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.common.GdGlobal;
import com.samsung.android.app.repaircal.control.DeviceInfoManager;
import com.samsung.android.app.repaircal.control.DeviceStateManager;
import com.samsung.android.app.repaircal.control.GDNotiBundle;
import com.samsung.android.app.repaircal.control.GdAutoManager;
import com.samsung.android.app.repaircal.control.GdFACMManager;
import com.samsung.android.app.repaircal.control.GdLapTimer;
import com.samsung.android.app.repaircal.control.GdManualManager;
import com.samsung.android.app.repaircal.control.GdPreferences;
import com.samsung.android.app.repaircal.control.GdResultCertHubBuilder;
import com.samsung.android.app.repaircal.control.IAutoDiagStatusListener;
import com.samsung.android.app.repaircal.control.IDeviceInfoListener;
import com.samsung.android.app.repaircal.control.IManualDiagStatusListener;
import com.samsung.android.app.repaircal.control.ResultCounter;
import com.samsung.android.app.repaircal.core.DiagUnitAnnoManager;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.utils.GdStopWatch;
import com.samsung.android.app.repaircal.utils.Utils;
import com.samsung.gdproxy.SEPVerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiagnosticsService extends Service implements IDeviceInfoListener {
    public static String mExceptTestList;
    public static String mLastErroStackTrace;
    private static final String TAG = "DiagnosticsService";
    /**
     * Stays null until onBind and is set back to null in onDestroy. handleStartDiagnosis and both
     * listeners post work on it, so those paths need a bound, live service.
     */
    private Handler mHandler = null;
    /**
     * These four lists are filled by handleStartDiagnosis and read later by callStartDiagnostic.
     * handleAllTestFinished also reads the auto and manual lists to fill the result intent.
     */
    private List<String> mAutoProfiles;
    private List<String> mLocalAutoProfiles;
    private List<String> mLocalManualProfiles;
    private List<String> mManualProfiles;
    private GdAutoManager mAutoTestManager;
    private GdFACMManager mFACMManager;
    private GdManualManager mManualTestManager;
    /**
     * Either listener can finish last, and each checks the other manager's finished flag. So
     * handleAllTestFinished runs when the second side completes. If both checks pass, the second
     * call rewrites the preferences but opens no activity, because the first call already cleared
     * mIsDiagnosticsRunning.
     */
    private IManualDiagStatusListener mManualDiagStatusListener = new IManualDiagStatusListener() {
        @Override
        public void OnAllManualDiagFinished() {
            Log.i(TAG, "OnAllManualDiagFinished");

            // The 10 ms post moves the finish work onto the handler's thread. That serializes it
            // with startAllDiagnosis and with the other listener's finish work.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "OnAllManualDiagFinished run");
                    if (mManualTestManager != null) {
                        mManualTestManager.sendNotTestDisableResult(getApplicationContext(), mDeviceInfoManager, new GDBundle("NOT_TEST_DISABLE_PARAM"));
                    }

                    if (GdAutoManager.isTestFinished()) {
                        handleAllTestFinished();
                    }
                }
            }, 10);
        }

        @Override
        public void OnProgressManualDiagFinished(String diagCode, Defines.ResultType resultType) {
            if (mManualTestManager != null) {
                GDNotiBundle dataBundle = new GDNotiBundle("DIAG_RESULT_PROGRESS");
                dataBundle.putString("DIAG_CODE", diagCode);
                dataBundle.putString("DIAG_TYPE", "MANUAL");
                dataBundle.putString("DIAG_RESULT", resultType.name());
                GdManualManager.sendDiagData(dataBundle, diagCode, 0);

                // startNextDiagnosis runs on a new thread, so this callback returns before the
                // next manual unit begins.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mManualTestManager.startNextDiagnosis(false, diagCode, false, null);
                    }
                }).start();
            }
        }
    };
    private IAutoDiagStatusListener mAutoDiagStatusListener = new IAutoDiagStatusListener() {
        @Override
        public void OnAllAutoDiagFinished() {
            Log.i(TAG, "OnAllAutoDiagFinished");

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "OnAllAutoDiagFinished run");
                    if (GdManualManager.isTestFinished()) {
                        handleAllTestFinished();
                    }
                }
            }, 10);
        }

        @Override
        public void OnProgressAutoDiagFinished(String diagCode, Defines.ResultType resultType) {
            // AutoDiagStop
            if (mAutoTestManager != null) {
                mAutoTestManager.stopDiagnosis(diagCode);
            }
        }
    };
    /**
     * Set by OnDeviceInfoCompleted and read through LocalBinder.isDeviceInfoReady. It stays false
     * until the device info lookup started in onCreate reports back.
     */
    private boolean mIsDeviceInfoReady;
    /**
     * Becomes true only after both managers are started. It is cleared by a cancel or by opening
     * the result page. While it is set, new starts are ignored and the existence checks return
     * false.
     */
    private boolean mIsDiagnosticsRunning;
    private DeviceInfoManager mDeviceInfoManager;
    /**
     * The same binder instance is returned from onBind and given, cast to LocalBinder, to both
     * managers in onCreate.
     */
    IBinder mBinder = new LocalBinder();

    /**
     * Returns the manual codes first, then the auto codes. Each list keeps only the codes its
     * manager says can run, with duplicates removed through ArraySet and the order set by that
     * manager's sortDiagOrder. For example, manual profiles [M1, M2] with only M1 runnable and
     * auto profiles [A1] give [M1, A1], subject to each manager's sorting. A side whose manager is
     * null adds nothing.
     */
    private List<String> getDiagCodes(List<String> parts) {
        List<String> diagCodes = new ArrayList<>();
        if (mManualTestManager != null) {
            ArraySet<String> tempManualDiag = new ArraySet<>();
            for (String code : DiagUnitAnnoManager.getManualProfiles(parts, false)) {
                if (mManualTestManager.isDiagCodeExistToRun(code)) tempManualDiag.add(code);
            }

            diagCodes.addAll(mManualTestManager.sortDiagOrder(tempManualDiag));
        }

        if (mAutoTestManager != null) {
            ArraySet<String> tempAutoDiag = new ArraySet<>();
            for (String code : DiagUnitAnnoManager.getAutoProfiles(parts, false)) {
                if (mAutoTestManager.isDiagCodeExistToRun(code)) tempAutoDiag.add(code);
            }

            diagCodes.addAll(mAutoTestManager.sortDiagOrder(tempAutoDiag));
        }

        return diagCodes;
    }

    /**
     * Checks manual codes first and reaches the auto codes only when no manual code can run. It
     * returns false for null input, and also while a run is in progress, because both helper
     * checks refuse then.
     */
    private boolean isDiagCodeExistToRun(List<String> values) {
        Log.i(TAG, "isDiagCodeExistToRun");
        if (values == null) {
            Log.i(TAG, "isDiagCodeExistToRun bundle is null");
            return false;
        }

        List<String> manualDiagCodes = DiagUnitAnnoManager.getManualProfiles(values, false);
        if (callIsManualDiagCodeExistToRun(manualDiagCodes)) return true;

        List<String> autoDiagCodes = DiagUnitAnnoManager.getAutoProfiles(values, false);
        if (callIsAutoDiagCodeExistToRun(autoDiagCodes)) return true;

        return false;
    }

    /**
     * Cancels both managers and then clears the shared run state. The null lap timer left here is
     * why handleAllTestFinished writes "0" for the retry time. Clearing the flag also means a late
     * finish callback opens no result page.
     */
    private void handleCancelDiagnosis(GDBundle bundle) {
        if (mAutoTestManager != null) mAutoTestManager.cancelDiagnosis();
        if (mManualTestManager != null) {
            mManualTestManager.cancelDiagnosis();
        }

        GdGlobal.mTotalResultCounter = null;
        GdGlobal.mRepairResultCounter = null;
        GdGlobal.mRecreateTotalRunTime = null;
        GdGlobal.mStopWatch = null;
        GdGlobal.mSelectedPartsList = "";
        GdGlobal.mTimeOutDiagUnit = "";
        GdGlobal.mShowRebootPopup = false;
        mIsDiagnosticsRunning = false;
    }

    /**
     * Expects "selected_parts" as a comma-separated list. A missing bundle or key logs a message
     * and starts nothing.
     */
    private void handleStartDiagnosis(GDBundle bundle) {
        Log.i(TAG, "handleStartDiagnosis");
        if (bundle == null) {
            Log.i(TAG, "handleStartDiagnosis bundle is null");
            return;
        }

        String selectedPart = bundle.getString("selected_parts", null);
        if (selectedPart == null) {
            Log.i(TAG, "handleStartDiagnosis selectedPart is null");
            return;
        }

        // String.split drops trailing empty strings, so "A,B," yields [A, B]. It keeps spaces, so
        // "A, B" yields "A" and " B". The resulting list is fixed-size.
        List<String> searchParts = Arrays.asList(selectedPart.split(","));
        mAutoProfiles = DiagUnitAnnoManager.getAutoProfiles(searchParts, false);
        mManualProfiles = DiagUnitAnnoManager.getManualProfiles(searchParts, false);
        // The local lists start empty here. startAllDiagnosis therefore receives empty local
        // lists, and startAutoDiagnosis skips the local run.
        mLocalAutoProfiles = new ArrayList<>();
        mLocalManualProfiles = new ArrayList<>();

        DiagnosticsService.mExceptTestList = "";
        Log.i(TAG, "handleStartDiagnosis : exceptCode = " + mExceptTestList);

        // The start is deferred, so startDiagnostics returns before any unit runs. The running
        // flag is still false until the posted run executes on the handler thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "handleStartDiagnosis : run");
                callStartDiagnostic();
            }
        }, 10);
    }

    /**
     * Returns false while a run is in progress or when the list is null or empty. Otherwise it
     * asks the auto manager about the whole list. It relies on onCreate having created that
     * manager.
     */
    private boolean callIsAutoDiagCodeExistToRun(List<String> autoDiagCodes) {
        if (mIsDiagnosticsRunning) {
            Log.i(TAG, "Ignored, the previous one is running.");
            return false;
        }

        if (autoDiagCodes == null) {
            Log.e(TAG, "Invalid parameters in callIsAutoDiagCodeExistToRun");
            return false;
        }

        Log.i(TAG, "callIsAutoDiagCodeExistToRun : auto = " + autoDiagCodes);
        if (autoDiagCodes.isEmpty()) {
            Log.i(TAG, "callIsAutoDiagCodeExistToRun : no diag to run !");

            return false;
        }

        return mAutoTestManager.isDiagCodeExistToRun(autoDiagCodes);
    }

    /**
     * Same rules as the auto check, applied to the manual manager.
     */
    private boolean callIsManualDiagCodeExistToRun(List<String> manualDiagCodes) {
        if (mIsDiagnosticsRunning) {
            Log.i(TAG, "Ignored, the previous one is running.");
            return false;
        }

        if (manualDiagCodes == null) {
            Log.e(TAG, "Invalid parameters in callIsManualDiagCodeExistToRun");
            return false;
        }

        Log.i(TAG, "callIsManualDiagCodeExistToRun : manual = " + manualDiagCodes);
        if (manualDiagCodes.isEmpty()) {
            Log.i(TAG, "callIsManualDiagCodeExistToRun : no diag to run !");
            return false;
        }

        return mManualTestManager.isDiagCodeExistToRun(manualDiagCodes);
    }

    /**
     * Reads the four profile lists stored by the most recent handleStartDiagnosis call.
     */
    private void callStartDiagnostic() {
        startAllDiagnosis(mAutoProfiles, mManualProfiles, mLocalAutoProfiles, mLocalManualProfiles);
    }

    /**
     * The summary preferences are written on every call, whether or not a run is active. The
     * result screen opens only while a run is flagged as running.
     */
    private void handleAllTestFinished() {
        Log.i(TAG, "handleAllTestFinished");
        GdPreferences.set(this, "TEST_END_TIME", GdGlobal.getTestEndTime());
        // "HH" is the 0–23 hour field, so midnight is written as 00.
        GdPreferences.set(this, "UTC_TIME", Utils.getUtcTime("yyyyMMddHHmmss"));
        GdPreferences.set(this, "TOTAL_TIME", GdGlobal.getRunningTime());
        GdPreferences.set(this, "GM_PARTS", GdGlobal.mSelectedPartsList);
        GdPreferences.set(this, "TOTAL_RETRY_TIME", GdGlobal.mRecreateTotalRunTime == null ? "0" : GdGlobal.mRecreateTotalRunTime.formatss());

        try {
            if (mIsDiagnosticsRunning) {
                Log.i(TAG, "RcEndActivity called");

                Intent resultIntent = new Intent(getApplicationContext(), GcPartsActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a Service
                // context rather than from an activity.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.putExtra("AUTO_PROFILES", mAutoProfiles.toArray());
                resultIntent.putExtra("MANUAL_PROFILES", mManualProfiles.toArray());
                resultIntent.putExtra("is_result_page", true);
                startActivity(resultIntent);
                // The flag is cleared only after startActivity returns. An exception thrown by
                // startActivity is printed and leaves the flag set.
                mIsDiagnosticsRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The manager is initialized before each start. Unlike the auto path, the manual start is
     * called even when its lists are empty.
     */
    private void startManualDiagnosis(List<String> manualProfiles, List<String> localManualProfiles) {
        mManualTestManager.initialize();
        mManualTestManager.startDiagnosis(manualProfiles, localManualProfiles, false);
    }

    /**
     * The manager is always initialized. The profile run and the local run are then each skipped
     * on their own when their list is null or empty.
     */
    private void startAutoDiagnosis(List<String> autoProfiles, boolean isManualDiagExist, List<String> localAutoProfiles) {
        mAutoTestManager.initialize();

        if (autoProfiles == null || autoProfiles.isEmpty()) {
            Log.i(TAG, "Auto : Test List is empty, skip it");
        } else {
            mAutoTestManager.startDiagnosis(autoProfiles, false);
        }

        if (localAutoProfiles == null || localAutoProfiles.isEmpty()) {
            Log.i(TAG, "Local : Local Test is empty, skip it");
        } else {
            mAutoTestManager.startLocalDiagnosis(localAutoProfiles);
        }
    }

    /**
     * Returns without starting anything if a run is active, if any list is null, or if all four
     * lists are empty.
     */
    private void startAllDiagnosis(List<String> autoProfiles, List<String> manualProfiles, List<String> localAutoProfiles, List<String> localManualProfiles) {
        if (mIsDiagnosticsRunning) {
            Log.i(TAG, "Ignored, the previous one is running.");
            return;
        }

        if (autoProfiles == null || manualProfiles == null || localAutoProfiles == null || localManualProfiles == null) {
            Log.e(TAG, "Invalid parameters in startAllDiagnosis");
            return;
        }

        Log.i(TAG, "ACTION_START_ALL_DIAGNOSIS : " + "auto = " + autoProfiles + ", manual = " + manualProfiles + ", LocalAuto=" + localAutoProfiles + ", LocalManual=" + localManualProfiles);
        if (autoProfiles.isEmpty() && manualProfiles.isEmpty() && localAutoProfiles.isEmpty() && localManualProfiles.isEmpty()) {
            Log.i(TAG, "ACTION_START_ALL_DIAGNOSIS : no diag to run !");
            return;
        }

        // The shared timers, counters and cert-hub data are reset before either manager starts,
        // replacing whatever the previous run left, so a unit that reports at once is counted and
        // the run time starts with the run.
        GdGlobal.mTimeOutDiagUnit = "";
        GdGlobal.mStopWatch = new GdStopWatch();
        GdGlobal.mStopWatch.start();
        GdGlobal.mRecreateTotalRunTime = new GdLapTimer();
        GdGlobal.mTotalResultCounter = new ResultCounter("TotalResultCounter");
        GdGlobal.mRepairResultCounter = new ResultCounter("RepairResultCounter");
        GdGlobal.mSelectedPartsList = "";
        GdResultCertHubBuilder.clear();

        // Manual starts before auto. Finish callbacks reach handleAllTestFinished only through a
        // 10 ms post onto this same handler thread. So even a manager that finishes inside its
        // start call is handled after the flag below is set.
        boolean isManualDiagExist = !manualProfiles.isEmpty();
        startManualDiagnosis(manualProfiles, localManualProfiles);
        startAutoDiagnosis(autoProfiles, isManualDiagExist, localAutoProfiles);
        mIsDiagnosticsRunning = true;
    }

    @Override
    public void OnDeviceInfoCompleted(String code, String value, int result) {
        Log.i(TAG, "OnDeviceInfoCompleted");
        mIsDeviceInfoReady = true;
    }

    @Override
    public void OnFotaInfoCompleted(String value, int result) {
        Log.i(TAG, "OnFotaInfoCompleted");
    }

    @Override
    public void OnSvcAgentInfoCompleted(String event, String value, int result) {
        Log.i(TAG, "OnSvcAgentInfoCompleted");
    }

    @Override
    public void OnBigDataCompleted(String value, int result) {
        Log.i(TAG, "OnBigDataCompleted");
    }

    @Override
    public void OnAppInfoCompleted(List<GDBundle> values, int result) {
        Log.i(TAG, "OnAppInfoCompleted");
    }

    /**
     * Runs the retry on a new thread and returns true at once. The result does not show whether
     * the retry actually started.
     */
    public boolean recreateManualDiag(String diagCode) {
        new Thread(new StartDiagAgainRunnable(mManualTestManager, diagCode, false)).start();
        return true;
    }

    /**
     * Turns off the FACM service and destroys the auto diag units, then drops the handler. After
     * this, posting to mHandler is no longer possible.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();

        if (mFACMManager != null) {
            mFACMManager.disableFACMService();
            mFACMManager = null;
        }

        if (mAutoTestManager != null)
            mAutoTestManager.destroyDiagUnit();

        mHandler = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i(TAG, "onStartCommand intent = " + intent);
        if (intent == null) {
            Log.i(TAG, "onStartCommand intent is null. Ignored.");
            return START_NOT_STICKY;
        }

        // The stop action kills the whole process on the spot, so onDestroy and its cleanup do not
        // run on this path.
        if (intent.getAction() != null && intent.getAction().contentEquals("com.samsung.android.app.repaircal.STOP_DIAGNOSTICS_SERVICE")) {
            Log.i(TAG, "onStartCommand STOP_DIAGNOSTICS_SERVICE received");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return START_NOT_STICKY;    // need not restart service automatically
    }

    /**
     * Created and enabled during onCreate. onDestroy disables it and sets it back to null.
     */
    private void prepareReadyFACMManager() {
        mFACMManager = new GdFACMManager(getApplicationContext());
        Log.i(TAG, "enableFACM");
        mFACMManager.enableFACMService();
    }

    /**
     * The order matters. Shared counters and device-state backup come first. Then the device info
     * request is made with this service as its listener. The managers are then built with the
     * binder and their listeners. Finally the notification channel is created before the
     * foreground notification that refers to it.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();

        mIsDeviceInfoReady = false;
        mIsDiagnosticsRunning = false;
        GdGlobal.mStopWatch = new GdStopWatch();
        GdGlobal.mRecreateTotalRunTime = new GdLapTimer();
        GdGlobal.mTotalResultCounter = new ResultCounter("TotalResultCounter");
        GdGlobal.mRepairResultCounter = new ResultCounter("RepairResultCounter");
        DeviceStateManager stateManager = new DeviceStateManager(getApplicationContext());
        stateManager.backupState();

        mDeviceInfoManager = new DeviceInfoManager(getApplicationContext());
        mDeviceInfoManager.setDeviceInfoListener(this);
        mDeviceInfoManager.grapDeviceInfo();

        mAutoTestManager = new GdAutoManager(getApplicationContext(), (LocalBinder) mBinder);
        mAutoTestManager.setDiagStatusListener(mAutoDiagStatusListener);

        mManualTestManager = new GdManualManager(getApplicationContext(), (LocalBinder) mBinder);
        mManualTestManager.setDiagStatusListener(mManualDiagStatusListener);

        DiagUnitAnnoManager.printAllAutoUnitInfo();
        DiagUnitAnnoManager.printAllManualUnitInfo();

        // NotificationChannel exists only from API 26 (O), and on O and later a notification must
        // name a channel that already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "socketapp.02";
            NotificationChannel chan2 = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel Two", NotificationManager.IMPORTANCE_HIGH);
            chan2.enableLights(true);
            chan2.setLightColor(Color.RED);
            chan2.setShowBadge(true);
            chan2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan2);
        }

        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "socketapp.02";
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher).setContentText("service running...").build();
        notification.tickerText = "Self Repair Assistant Starting...";
        // The service is promoted to the foreground with this notification. The number is the
        // notification's id.
        startForeground(123124, notification);

        logVersion();
        prepareReadyFACMManager();
    }

    /**
     * Logs the platform and app version details. If the package lookup throws, the defaults of 0
     * and "Null" are logged instead.
     */
    private void logVersion() {
        int versionCode = 0;
        String versionName = "Null";

        try {
            versionCode = this.getPackageManager().getPackageInfo("com.samsung.android.app.repaircal", PackageManager.GET_META_DATA).versionCode;
            versionName = this.getPackageManager().getPackageInfo("com.samsung.android.app.repaircal", PackageManager.GET_META_DATA).versionName;
        } catch (Exception ignore) {
        }
        Log.i(TAG, "SelfRepairAssistant SDK_INT : " + Build.VERSION.SDK_INT + " SEPPlatformVer : " + SEPVerManager.getSEPPlatformVer() + " SEPApiVer : " + SEPVerManager.getSEPApiVer() + " versionCode : " + versionCode + " versionName : " + versionName + " MODEL : " + Build.MODEL);
    }

    /**
     * new Handler() binds to the calling thread's Looper. Android runs onBind on the main thread,
     * so all posted diagnosis work runs there.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        mHandler = new Handler();
        return mBinder;
    }

    /**
     * Returns null before onCreate has run and after onDestroy.
     */
    public GdFACMManager getFACMManager() {
        return mFACMManager;
    }

    public int sendNotification(String notiName, GDNotiBundle extraBundle) {
        return -1;
    }

    /**
     * An in-process binder. Each method forwards directly to the service and runs on the caller's
     * thread.
     */
    public class LocalBinder extends Binder {
        public List<String> getDiagCodes(List<String> parts) {
            return DiagnosticsService.this.getDiagCodes(parts);
        }

        public boolean isDiagCodeExistToRun(List<String> values) {
            return DiagnosticsService.this.isDiagCodeExistToRun(values);
        }

        public void startDiagnostics(GDBundle bundle) {
            DiagnosticsService.this.handleStartDiagnosis(bundle);
        }

        public void cancelDiagnostics(GDBundle bundle) {
            DiagnosticsService.this.handleCancelDiagnosis(bundle);
        }

        public boolean recreateManualDiag(String diagCode) {
            return DiagnosticsService.this.recreateManualDiag(diagCode);
        }

        public boolean isDeviceInfoReady() {
            return DiagnosticsService.this.mIsDeviceInfoReady;
        }

        public GdFACMManager getFACMManager() {
            return DiagnosticsService.this.getFACMManager();
        }
    }

    /**
     * Retries a manual diagnosis for one code after a 500 ms pause. If the sleep is interrupted,
     * the exception is printed and the retry still goes ahead.
     */
    private static class StartDiagAgainRunnable implements Runnable {
        private boolean mIsDiagnosticsChecking;
        private GdManualManager mManualManager;
        private String mDiagCode;

        public StartDiagAgainRunnable(GdManualManager manualManager, String diagCode, boolean isDiagnosticsChecking) {
            this.mDiagCode = diagCode;
            this.mManualManager = manualManager;
            this.mIsDiagnosticsChecking = isDiagnosticsChecking;
        }

        @Override
        public void run() {
            Log.i(TAG, "StartDiagAgainRunnable run");
            if (mManualManager != null) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The third argument is true here, and the given code is passed as the last
                // argument. The progress listener, by contrast, passes false and null to move
                // forward in the normal sequence.
                mManualManager.startNextDiagnosis(mIsDiagnosticsChecking, null, true, mDiagCode);
            }
        }
    }
}
