/*
 * Abstract base for a diagnostic unit whose settings come from its DiagnosticsUnitAnno annotation:
 * diagnosis code, device type, repair and local flags, and run timeout. start() runs
 * startDiagnosis on a background thread and at the same time runs a countdown thread; if no result
 * is recorded before the countdown ends, handleGdException receives a RUN_TIMEOUT_EXCEPTION
 * bundle. Uncaught failures on threads without their own handler also lead to
 * handleGdException(null). Subclasses report through setResult, which updates GdAutoManager
 * counters keyed by the diagnosis code, and the countdown stops once GdAutoManager reports a
 * result for that code.
 */
package com.samsung.android.app.repaircal.diagunit.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.app.repaircal.DiagnosticsService;
import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.common.GdGlobal;
import com.samsung.android.app.repaircal.control.GDNotiBundle;
import com.samsung.android.app.repaircal.control.GdAutoManager;
import com.samsung.android.app.repaircal.control.GdPreferences;
import com.samsung.android.app.repaircal.control.GdResultCertHubBuilder;
import com.samsung.android.app.repaircal.control.GdResultTxtBuilder;
import com.samsung.android.app.repaircal.core.DeviceType;
import com.samsung.android.app.repaircal.core.DiagnosticsUnitAnno;
import com.samsung.android.app.repaircal.core.GDBundle;

import java.util.Arrays;
import java.util.HashSet;

public abstract class MobileDoctorBase {
    private static final String TAG = "MobileDoctorBase";
    /**
     * Set by onCreate or by a subclass's Initialize; it must be set before any path that reads
     * preferences or builds results.
     */
    protected Context mContext;
    /**
     * Stored by setDiagnosticsService and left for subclasses to use.
     */
    protected DiagnosticsService.LocalBinder mDiagnosticsService;

    public MobileDoctorBase() {
    }

    /**
     * Uses the same code and local flag that setResult records with; this is the stop condition
     * for the timeout countdown.
     */
    private boolean isResultSet() {
        return GdAutoManager.isResultSet(this.getDiagCode(), this.isLocalDiag());
    }

    /**
     * Local units only bump the result count. Other units also register gdTxt with a
     * GdResultCertHubBuilder, switch gdTxt to repair mode when they are repair units, and update
     * either the repair counter or the total counter before the shared count. Every path returns
     * true.
     */
    public boolean setResult(Defines.ResultType result, GdResultTxtBuilder gdTxt) {
        boolean retval = true;
        if (this.isLocalDiag()) {
            GdAutoManager.setResultCount(this.getDiagCode(), result, this.isLocalDiag());
        } else {
            GdResultCertHubBuilder gdCert = new GdResultCertHubBuilder();
            String diagCode = this.getDiagCode();
            gdCert.setResult(diagCode, gdTxt);
            if (this.isRepairDiag()) {
                if (gdTxt != null) {
                    gdTxt.setRepairMode(true);
                }

                GdAutoManager.setRepairResultCounter(diagCode, result);
            } else {
                GdAutoManager.setTotalResultCounter(diagCode, result);
            }

            GdAutoManager.setResultCount(diagCode, result, this.isLocalDiag());
        }

        return retval;
    }

    public abstract void Initialize(Context context, Handler messageHandler);

    public void onCreate(Context context, int startId) {
        this.mContext = context;
    }

    public boolean onPreStart(GDBundle data) {
        return false;
    }

    public void onDestroy(Context context, GDBundle data) {
    }

    public void restartDiagnosis(GDBundle data) {
    }

    public abstract void startDiagnosis(GDBundle bundle);

    public abstract void handleGdException(GDBundle bundle);

    public String toString() {
        return "MobileDcotorBase DiagCode:" + this.getDiagCode();
    }

    /**
     * Falls back to "XXX" when the annotation is missing or its code is empty, so results and
     * timeouts of all such units are filed under that one code.
     */
    public String getDiagCode() {
        Class c = this.getClass();
        DiagnosticsUnitAnno annotation = (DiagnosticsUnitAnno) c.getAnnotation(DiagnosticsUnitAnno.class);
        if (annotation != null) {
            String code = annotation.DiagCode();
            if (code != null && !code.isEmpty()) {
                return code;
            }
        }

        Log.e("MobileDoctorBase", "Invalid DiagCode detected..");
        return "XXX";
    }

    /**
     * A missing annotation falls back to SMARTPHONE.
     */
    protected DeviceType getProductType() {
        Class c = this.getClass();
        DiagnosticsUnitAnno annotation = (DiagnosticsUnitAnno) c.getAnnotation(DiagnosticsUnitAnno.class);
        if (annotation != null) {
            return annotation.DeviceType();
        } else {
            Log.e("MobileDoctorBase", "Invalid DeviceType detected..");
            return DeviceType.SMARTPHONE;
        }
    }

    /**
     * Reads the annotation without a null check, so this method and the next two require the
     * subclass to carry DiagnosticsUnitAnno.
     */
    protected boolean isRepairDiag() {
        Class c = this.getClass();
        DiagnosticsUnitAnno annotation = (DiagnosticsUnitAnno) c.getAnnotation(DiagnosticsUnitAnno.class);
        return annotation.Repair();
    }

    public boolean isLocalDiag() {
        Class c = this.getClass();
        DiagnosticsUnitAnno annotation = (DiagnosticsUnitAnno) c.getAnnotation(DiagnosticsUnitAnno.class);
        return annotation.Local();
    }

    public int getDiagRunTimeoutSecond() {
        Class c = this.getClass();
        DiagnosticsUnitAnno annotation = (DiagnosticsUnitAnno) c.getAnnotation(DiagnosticsUnitAnno.class);
        return annotation.DiagRunTimeoutSecond();
    }

    /**
     * First returns true when the stored PRODUCT_TYPE preference, which defaults to "SMARTPHONE",
     * does not match the unit's device type, ignoring case. Otherwise currentTest is matched
     * exactly against the comma-separated DiagnosticsService.mExceptTestList: with "A,B" the test
     * "B" is excepted, but with "A, B" the entry is " B" and "B" is not.
     */
    protected boolean isExceptedTest(String currentTest) {
        Class c = this.getClass();
        DiagnosticsUnitAnno annotation = (DiagnosticsUnitAnno) c.getAnnotation(DiagnosticsUnitAnno.class);
        if (annotation != null) {
            if (!GdPreferences.get(this.mContext, "PRODUCT_TYPE", "SMARTPHONE").equalsIgnoreCase(annotation.DeviceType().getStringValue())) {
                Log.i("MobileDoctorBase", "not matched PRODUCT_TYPE = " + annotation.DeviceType().getStringValue());
                Log.i("MobileDoctorBase", "not matched  PRODUCT_TYPE setting = " + GdPreferences.get(this.mContext, "PRODUCT_TYPE", "SMARTPHONE"));
                return true;
            }

            Log.i("MobileDoctorBase", "matched PRODUCT_TYPE " + annotation.DeviceType().getStringValue());
        }

        String exceptTests = DiagnosticsService.mExceptTestList;
        if (exceptTests != null && exceptTests != null && exceptTests.length() != 0 && currentTest != null && currentTest.length() != 0) {
            HashSet exceptSet = new HashSet(Arrays.asList(exceptTests.split(",")));
            return exceptSet.contains(currentTest);
        } else {
            return false;
        }
    }

    public void setDiagnosticsService(DiagnosticsService.LocalBinder binder) {
        this.mDiagnosticsService = binder;
    }

    /**
     * Returns the first stack frame whose text contains "repaircal", which is a frame from the
     * app's own package, or "No GD stacktrace" if there is none.
     */
    private String getFirstGdStackTrace(Exception e) {
        StackTraceElement[] elements = e.getStackTrace();
        int count = e.getStackTrace().length;

        for (int i = 0; i < count; ++i) {
            StackTraceElement elem = elements[i];
            if (elem != null) {
                String elemStr = elem.toString();
                if (elemStr.contains("repaircal")) {
                    return elemStr;
                }
            }
        }

        return "No GD stacktrace";
    }

    /**
     * Returns right after starting both threads, before the diagnosis finishes; the result arrives
     * later through setResult or handleGdException.
     */
    public boolean start() {
        (new Thread(new Runnable() {
            // Runs the same search as the outer helper, but also stores the matching frame in
            // DiagnosticsService.mLastErroStackTrace.
            private String getFirstGdStackTrace(Throwable e) {
                StackTraceElement[] elements = e.getStackTrace();
                int count = e.getStackTrace().length;

                for (int i = 0; i < count; ++i) {
                    StackTraceElement elem = elements[i];
                    if (elem != null) {
                        String elemStr = elem.toString();
                        if (elemStr.contains("repaircal")) {
                            DiagnosticsService.mLastErroStackTrace = elemStr;
                            return elemStr;
                        }
                    }
                }

                return "No GD stacktrace";
            }

            public void run() {
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // The default handler applies to the whole process, so it also catches
                    // failures on threads the unit starts itself. The most recently started unit
                    // replaces any earlier handler, which still gets a crash on the main thread,
                    // as that thread has no looper left to go on with.
                    final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
                    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        public void uncaughtException(Thread thread, Throwable ex) {
                            Log.e("MobileDoctorBase", "MobileDoctorBase uncaughtException occurred. message:" + ex.getMessage() + " stacktrace:" + getFirstGdStackTrace(ex));
                            ex.printStackTrace();

                            try {
                                // Lets the unit record a failure result; an exception thrown by
                                // the handler is caught and printed here.
                                handleGdException(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (previousHandler != null && thread == Looper.getMainLooper().getThread()) {
                                previousHandler.uncaughtException(thread, ex);
                            }
                        }
                    });
                    // The bundle passed to startDiagnosis has the token "startDiagnosisBundle" and
                    // carries the global selected parts list under SELECTED_PARTS_LIST.
                    MobileDoctorBase.this.startDiagnosis((new GDBundle("startDiagnosisBundle")).putString("SELECTED_PARTS_LIST", GdGlobal.mSelectedPartsList));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("MobileDoctorBase", "DiagCode has Exception in start thread. msg : " + e.getMessage() + " " + getFirstGdStackTrace(e));
                    MobileDoctorBase.this.handleGdException(null);
                } catch (Error err) {
                    err.printStackTrace();
                    Log.e("MobileDoctorBase", "DiagCode has Error in start thread. msg : " + err.getMessage() + " " + getFirstGdStackTrace(err));
                    MobileDoctorBase.this.handleGdException(null);
                }

            }
        })).start();
        // The countdown starts at once and runs apart from the worker thread, so a startDiagnosis
        // that hangs still ends in a timeout.
        this.startTimeOutThread();
        return true;
    }

    /**
     * Seconds left in the current countdown; zero means no countdown thread is running, and
     * startTimeOutThread uses that to decide whether to create one.
     */
    private volatile int mRunTimeoutSeconds = 0;

    /**
     * Keeps counting while time remains and no result is set; when it stops it clears the counter
     * to zero, so the next startTimeOutThread creates a new thread. These three helpers share the
     * object lock with startTimeOutThread.
     */
    private synchronized boolean continueRunTimeout() {
        if (mRunTimeoutSeconds > 0 && !isResultSet()) {
            return true;
        }

        mRunTimeoutSeconds = 0;
        return false;
    }

    private synchronized void decrementRunTimeout() {
        --mRunTimeoutSeconds;
    }

    private synchronized void resetRunTimeout() {
        mRunTimeoutSeconds = 0;
    }

    /**
     * If a countdown is already running, only the counter is reset to the annotation value, which
     * extends that countdown instead of starting a second thread. The new thread is created before
     * the counter is set but started after, so it sees the full value.
     */
    private synchronized void startTimeOutThread() {
        final String diagCode = this.getDiagCode();
        Thread timeoutThread = null;
        if (this.mRunTimeoutSeconds == 0) {
            timeoutThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Log.i("MobileDoctorBase", "DiagCode " + diagCode + " RunTimeout start timeout=" + mRunTimeoutSeconds);

                        // For a 90-second timeout the loop logs at 60, 30 and 0 seconds left and
                        // then stops. A timeout of zero or less ends the loop at once, so the
                        // result check below runs straight away.
                        while (continueRunTimeout()) {
                            Thread.sleep(1000L);
                            decrementRunTimeout();
                            if (mRunTimeoutSeconds % 30 == 0) {
                                Log.i("MobileDoctorBase", "DiagCode " + diagCode + " RunTimeout remain=" + mRunTimeoutSeconds);
                            }
                        }
                    } catch (Exception e) {
                        // An interrupt during sleep clears the counter and falls through to the
                        // same result check.
                        resetRunTimeout();
                    }

                    try {
                        if (isResultSet()) {
                            Log.i("MobileDoctorBase", "DiagCode " + diagCode + " RunTimeout expired. result was set.");
                        } else {
                            Log.i("MobileDoctorBase", "DiagCode " + diagCode + " RunTimeout expired. raised run_timeout_exception. diagCode=" + diagCode);
                            // Appends the code with a trailing comma, so an existing "A," becomes
                            // "A,B," for code B.
                            GdGlobal.mTimeOutDiagUnit = GdGlobal.mTimeOutDiagUnit + diagCode + ",";
                            handleGdException((new GDBundle("RUN_TIMEOUT_EXCEPTION")));
                        }
                    } catch (Exception e) {
                        ;
                    }
                }
            });
        }

        this.mRunTimeoutSeconds = this.getDiagRunTimeoutSecond();
        if (timeoutThread != null) {
            timeoutThread.start();
        }

    }

    public void stopDiagnosis(GDBundle data) {
    }

    /**
     * Unlike getDiagCode, an empty code gives "" here instead of "XXX", and a missing annotation
     * throws.
     */
    protected String getReceiverName() {
        Class c = this.getClass();
        DiagnosticsUnitAnno annotation = (DiagnosticsUnitAnno) c.getAnnotation(DiagnosticsUnitAnno.class);
        String code = annotation.DiagCode();
        return code != null && !code.isEmpty() ? code : "";
    }

    /**
     * Both protected overloads forward with a delay of 0; this one addresses the unit's own
     * diagnosis code.
     */
    protected void sendDiagMessage(GDNotiBundle bundle) {
        this.sendDiagMessage(this.getReceiverName(), bundle, 0);
    }

    protected void sendDiagMessage(String com, GDNotiBundle bundle) {
        this.sendDiagMessage(com, bundle, 0);
    }

    private void sendDiagMessage(String com, GDNotiBundle bundle, int delay) {
    }
}
