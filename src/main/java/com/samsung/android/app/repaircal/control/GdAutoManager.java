/*
 * Runs the automatic diagnostic units. At construction it creates every auto-annotated
 * MobileDoctorBase class, keyed by diag code in mAutoTestMap, and caches each unit's onPreStart
 * result, which later decides whether that code may run. startDiagnosis sorts the requested codes
 * by annotation DiagOrder into mRequestedProfileQueue and hands them to a StartAutoTestThread,
 * which waits for manual repairs and then starts up to mRunningTaskMaxCount units at a time;
 * startLocalDiagnosis does the same one unit after another on a LocalTestThread. Units report back
 * through the static setResultCount, which records the result in the auto or local ResultCounter,
 * frees a running slot and notifies the listener, while isTestFinished compares those counters
 * with the expected totals. Without initialize() the local counter stays null until a local run
 * starts, and isTestFinished stays false until then.
 */
package com.samsung.android.app.repaircal.control;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.app.repaircal.DiagnosticsService;
import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.common.GdGlobal;
import com.samsung.android.app.repaircal.core.DiagUnitAnnoManager;
import com.samsung.android.app.repaircal.core.DiagnosticsUnitAnno;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.diagunit.control.MobileDoctorBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class GdAutoManager {
    /**
     * Static so that the static setResultCount can notify it; the last listener set wins for every
     * instance.
     */
    private static IAutoDiagStatusListener mAutoDiagStatusListener;
    private        Context                 mContext;
    private DiagnosticsService.LocalBinder mDiagnosticsService;
    /** Handler for AutoTest **/
    static Handler       mAutoTestHandler;
    HandlerThread mAutoTestLooperThread;
    /**
     * Results of the auto run; recreated by each StartAutoTestThread and by initialize(), and read
     * by the static isTestFinished and isResultSet.
     */
    private static ResultCounter    mResultCounter;
    /**
     * Results of the local run; recreated by startLocalDiagnosis and by initialize().
     */
    private static ResultCounter    mLocalResultCounter;
    /**
     * Auto units started but not yet reported: the dispatch thread increments it and
     * setResultCount decrements it, both under the GdAutoManager.class lock.
     */
    private static volatile int     mRunningTaskCount;
    /**
     * Limit on mRunningTaskCount before the dispatch loop starts another unit; raised from 5 to 10
     * on SDK 29 and above.
     */
    private        int              mRunningTaskMaxCount = 5;
    private static String            TAG = "GdAutoManager";
    /**
     * Non-null from the moment startDiagnosis accepts a run until the dispatch loop ends;
     * startDiagnosis and checkDiagnosis refuse to act while it is set, and
     * waitForStopRunDiagThread waits for it to become null.
     */
    private Queue<String>    mRequestedProfileQueue;
    private LocalTestThread  mLocalTestThread;
    /**
     * Number of auto results expected; isTestFinished compares it with mResultCounter's count.
     */
    private static volatile int     mAllResultCount = 0;
    private static volatile int     mAllLocalResultCount = 0;
    /**
     * Set by cancelDiagnosis and read by both worker threads before each unit, so a cancel takes
     * effect between units rather than during one.
     */
    private volatile boolean mCancelRunDiag;
    /**
     * Diag code to unit instance; filled by createAutoTestList and read by every start, stop,
     * restart and destroy path.
     */
    private Map<String, MobileDoctorBase> mAutoTestMap;
    /**
     * Cached onPreStart result per diag code; note that the cache check treats false as permission
     * to run.
     */
    private Map<String, Boolean>          mPreStartResult;

    public GdAutoManager(Context context, DiagnosticsService.LocalBinder binder) {
        super();
        mContext = context;
        // Newer platforms run twice as many auto units in parallel.
        if(android.os.Build.VERSION.SDK_INT >= 29) {
            mRunningTaskMaxCount = 10;
        }

        mDiagnosticsService = binder;

        // The looper thread is started here, but createAutoTestList receives a null handler, so
        // each unit's Initialize gets null.
        mAutoTestLooperThread = new HandlerThread(TAG);
        mAutoTestLooperThread.start();
        createAutoTestList(null);

        // Must follow createAutoTestList because callOnPreStart looks units up in mAutoTestMap.
        setAllPreStartResult();
    }

    /**
     * get all PreStart results and cache them<br/>
     * caution: this must be called after createAutoTestList()
     * */
    private void setAllPreStartResult() {
        // Fills the cache only once per instance.
        if(mPreStartResult == null) {
            mPreStartResult = new HashMap<>();
            for(DiagnosticsUnitAnno diag : DiagUnitAnnoManager.getAllAutoUnitAnnos()) {
                String diagCode = diag.DiagCode();
                // A code that has an annotation but no instance in mAutoTestMap yields false here,
                // which isStartDiagnosisAllowedCache then reads as allowed to run.
                Boolean result  = isStartDiagnosisAllowed(diagCode);
                Log.i(TAG, "diagCode:" + diagCode + " PreStarted result=" + result);
                mPreStartResult.put(diagCode, result);
            }
        }
    }

    /**
     * Calls onPreStart of the diag unit, treating any failure as false.
     * @param diagCode  diagCode
     * @return result of onPreStart, false on error
     */
    private boolean isStartDiagnosisAllowed(String diagCode) {
        if(diagCode == null) return false;

        try {
            return callOnPreStart(diagCode);
        } catch (Exception | Error e1) {
            return false;
        }
    }

    public void setDiagStatusListener(IAutoDiagStatusListener ilistener) {
        mAutoDiagStatusListener = ilistener;
    }

    public boolean isTestRunning() {
        return !isTestFinished();
    }

    public boolean isDiagCodeExistToRun(List<String> diagCodeList){
        boolean bDiagCodeExistToRun = false;
        // Stops at the first runnable code. For [A, B, C] where only B is allowed, A is logged as
        // NS twice, the loop returns true at B and C is never checked; an empty list returns
        // false.
        for(String diagCode:diagCodeList){
            bDiagCodeExistToRun = isDiagCodeExistToRun(diagCode);
            if(bDiagCodeExistToRun) {
                break;
            }
            Log.i(TAG, "DiagCode " + diagCode + " was handled as NS.");
        }
        return bDiagCodeExistToRun;
    }

    /**
     * if DiagCode is not allowed to run in the auto flow -> it is handled as NS
     * @param diagCode diagCode
     * @return true if exist
     */
    public boolean isDiagCodeExistToRun(String diagCode){
        boolean bDiagCodeExistToRun = false;
        if (isStartDiagnosisAllowedCache(diagCode)) {
            bDiagCodeExistToRun = true;
        }else{
            Log.i(TAG, "DiagCode " + diagCode + " was handled as NS.");
        }
        return bDiagCodeExistToRun;
    }

    /**
     * Check whether diagnosis is allowed using the cached onPreStart result<br/>
     * (a cached false means start is allowed; a missing entry means not allowed)
     * */
    private boolean isStartDiagnosisAllowedCache(String diagCode) {
        boolean result = false;
        try {
            // Unboxing a missing (null) entry throws NullPointerException, which is caught here
            // and gives false.
            result = mPreStartResult.get(diagCode);
        } catch (Exception | Error e) {
            return false;
        }

        return !result;
    }

    public static boolean isTestFinished(){

        // Finished only when both counters exist and each has reached its expected total. Right
        // after initialize() both totals are 0 and both new counters count 0, so this already
        // returns true.
        if(mResultCounter != null &&
           mResultCounter.getAllResultCount() == mAllResultCount &&
           mLocalResultCounter != null &&
           mLocalResultCounter.getAllResultCount() == mAllLocalResultCount){

            Log.i(TAG, "isTestFinished auto true" + mResultCounter.getAllResultCount()+"/"+mAllResultCount +","
                  +mLocalResultCounter.getAllResultCount()+"/"+mAllLocalResultCount);
            return true;
        }
        if(mResultCounter != null && mLocalResultCounter != null) {
            Log.i(TAG, "isTestFinished false Auto FinishedCount/AllCount="+mResultCounter.getAllResultCount()+"/"+mAllResultCount + " LocalAuto notFinishedCount/AllCount="+mLocalResultCounter.getAllResultCount()+"/"+mAllLocalResultCount);
        } else {
            Log.e(TAG, "ResultCount or is null.");
        }

        return false;
    }

    public static boolean isResultSet(String diagCode, boolean isLocal) {
        ResultCounter resultCounter = mResultCounter;
        if (isLocal) {
            resultCounter = mLocalResultCounter;
        }

        // With no counter for that run, any code counts as already set.
        if (resultCounter == null) {
            return true;
        } else return resultCounter.getResult(diagCode) != Defines.ResultType.NOT_FINISHED;
    }

    public static void setResultCount(String diagCode, Defines.ResultType result, boolean isLocal) {
        Log.i(TAG, "setResultCount id="+diagCode + " result="+result + " isLocal="+isLocal);

        // Only auto results free a running slot; local units are not limited by mRunningTaskCount.
        if(!isLocal) {
            if (mResultCounter != null) {
                mResultCounter.setResult(diagCode, result);
            }

            synchronized (GdAutoManager.class) {
                // Floors the count at zero, so a report for a unit that was never counted cannot
                // make it negative.
                if(mRunningTaskCount > 0) {
                    mRunningTaskCount--;
                    Log.i(TAG, "runningTaskCount:" + mRunningTaskCount);
                }
            }
        } else {
            if (mLocalResultCounter != null) {
                mLocalResultCounter.setResult(diagCode, result);
            }
        }

        // Listener failures during progress are swallowed so the all-finished check below still
        // runs.
        if (mAutoDiagStatusListener != null) {
            try {
                mAutoDiagStatusListener.OnProgressAutoDiagFinished(diagCode, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fires on the reporting thread, on every report that finds both totals reached.
        if (isTestFinished() && mAutoDiagStatusListener != null) {
            mAutoDiagStatusListener.OnAllAutoDiagFinished();
        }
    }

    private boolean callOnPreStart(String diagCode) {

        // A null code has no unit, so it is treated as onPreStart returning false.
        if(diagCode == null) return false;

        MobileDoctorBase base = null;

        try {
            boolean result = false;
            base = mAutoTestMap.get(diagCode);
            if (base == null) {
                Log.e(TAG, "base is null for diagCode:" + diagCode);
                return false;
            }

            // onPreStart is always given a null bundle here.
            result = base.onPreStart(null);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            String stacktrace = getFirstGdStackTrace(e);

            Log.e(TAG, "DiagCode " + diagCode + " has Exception in PreStart. msg:" + e.getMessage() + " " + stacktrace);
        } catch (Error e1) {
            e1.printStackTrace();
            Log.e(TAG, "DiagCode " + diagCode + " has Error in PreStart. msg:" + e1.getMessage());
        }

        // Reached only after an exception or error, so any failure in onPreStart counts as false.
        return false;
    }

    public void initialize(){
        Log.i(TAG, "Initialize()");
        // init var
        mRequestedProfileQueue = null;
        mResultCounter = new ResultCounter("GdAutoResultCounter");
        mLocalResultCounter = new ResultCounter("GdAutoLocalResultCounter");
        mAllResultCount = 0;
        mAllLocalResultCount = 0;
        Log.i(TAG, "mRunningTaskMaxCount : " + mRunningTaskMaxCount);
    }

    private void createAutoTestList(Handler handler){

        // Replaces the map with a new one, so only units created by this call remain.
        mAutoTestMap = new HashMap<>();

        DiagUnitAnnoManager.createAutoAnno(mContext);
        List<Class> autoClazzList = DiagUnitAnnoManager.getAllAutoClazz(mContext);

        String className = "";
        for (Class<?> clazz : autoClazzList)
        {
            try
            {
                className = clazz.getName();
                // Each auto class needs a public no-argument constructor; any failure in this
                // block, including a missing annotation, aborts construction with a
                // RuntimeException naming the class, model and SDK level.
                Object mdObj = clazz.getConstructor().newInstance();
                if (mdObj != null)
                {
                    DiagnosticsUnitAnno anno = clazz.getAnnotation(DiagnosticsUnitAnno.class);

                    Log.i(TAG, className + " instance created DiagCode = " + anno.DiagCode());
                    MobileDoctorBase base = (MobileDoctorBase) mdObj;
                    base.setDiagnosticsService(mDiagnosticsService);
                    // Each unit gets the service binder, then onCreate, then Initialize, and only
                    // then becomes reachable through the map.
                    base.onCreate(mContext, 0);
                    base.Initialize(mContext, handler);
                    mAutoTestMap.put(anno.DiagCode(), base);

                } else {
                    Log.i(TAG, className + " : fail to get object");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new RuntimeException("Fail to create auto instance. Name =" + className + " Model = " + android.os.Build.MODEL + " SDK_INT = " + android.os.Build.VERSION.SDK_INT);
            }
        }

    }

    /**
     * Sort diag order by annotation diag order.<br/>
     *
     * @param mAutoTestRequestMap for auto test profile set
     * */
    public List<String> sortDiagOrder(Set<String> mAutoTestRequestMap) {
        String[] autoDiagCodes = mAutoTestRequestMap.toArray(new String[mAutoTestRequestMap.size()]);
        List<String> autoDiagCodeList = new ArrayList<String>();

        // Codes without an annotation are dropped by the array version, so the returned list can
        // be shorter than the set.
        for (String code : sortDiagOrder(autoDiagCodes)) {
            autoDiagCodeList.add(code);
        }

        return autoDiagCodeList;
    }

    /**
     * Sort diag order by annotation diag order.<br/>
     *
     * @param autoDiagCodes for auto test profile list
     * */
    private String[] sortDiagOrder(String[] autoDiagCodes) {
        // A null or empty array is returned unchanged.
        if (autoDiagCodes == null || autoDiagCodes.length < 1) {
            return autoDiagCodes;
        }

        List<DiagnosticsUnitAnno> autoDiagCodeAnnoList = new ArrayList<DiagnosticsUnitAnno>();
        List<String> autoDiagCodeList = new ArrayList<String>();
        DiagnosticsUnitAnno anno;
        String code;
        for (int i = 0; i < autoDiagCodes.length; i++) {
            // Codes that DiagUnitAnnoManager does not know are silently dropped here.
            anno = DiagUnitAnnoManager.getAnno(autoDiagCodes[i]);
            if (anno != null) {
                autoDiagCodeAnnoList.add(anno);
            }
        }

        /** List.sort is only available from Android N */
        Comparator<DiagnosticsUnitAnno> comparator = new Comparator<DiagnosticsUnitAnno>() {
            @Override
            public int compare(DiagnosticsUnitAnno o1, DiagnosticsUnitAnno o2) {
                // Ascending DiagOrder: a unit with order 10 comes before one with order 30.
                return o1.DiagOrder()-o2.DiagOrder();
            }
        };
        // Below Android N Collections.sort is used instead.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both sort calls are stable, so codes with equal DiagOrder keep their input order.
            autoDiagCodeAnnoList.sort(comparator);
        } else {
            Collections.sort(autoDiagCodeAnnoList, comparator);
        }

        // Example: input [A (order 30), X (no annotation), B (order 10)] gives [B, A].
        for (DiagnosticsUnitAnno annoItem : autoDiagCodeAnnoList) {
            code = annoItem.DiagCode();
            autoDiagCodeList.add(code);
        }

        return autoDiagCodeList.toArray(new String[autoDiagCodeList.size()]);
    }

    private String getFirstGdStackTrace(Exception e) {
        StackTraceElement[] stack = e.getStackTrace();
        // Returns the first frame whose text contains "repaircal", which is usually the app code
        // nearest the throw, or a fixed message if none does.
        for (StackTraceElement ste : stack) {
            if (ste != null) {
                String str = ste.toString();
                if (str.contains("repaircal")) {
                    return str;
                }
            }
        }

        return "No GD stacktrace";
    }

    public void cancelDiagnosis() {
        // The flag is set first so that the loops being waited on can see it and exit.
        mCancelRunDiag = true;
        waitForStopRunDiagThread();
        waitForStopRunLocalDiagThread();
    }

    private void waitForStopRunDiagThread() {
        Log.i(TAG, "waitForStopRunDiagThread start");

        // Polls every 100 ms for at most 150 rounds, so it gives up after about 15 seconds even if
        // the dispatch thread is still running.
        for (int count = 0; count < 150; count++) {
            if (mRequestedProfileQueue == null) {
                return;
            } else {
                try {
                    Thread.sleep(100);
                    Log.i(TAG, "waitForStopRunDiagThread count=" + count);
                } catch (Exception e) {}
            }
        }

        Log.i(TAG, "waitForStopRunDiagThread exit");
    }

    private void waitForStopRunLocalDiagThread() {
        Log.i(TAG, "waitForStopRunLocalDiagThread start");

        for (int count = 0; count < 150; count++) {
            // The local thread counts as stopped once its profile queue has been set to null at
            // the end of run().
            if (mLocalTestThread == null || !mLocalTestThread.isLocalDiagRunning()) {
                return;
            } else {
                try {
                    Thread.sleep(100);
                    Log.i(TAG, "waitForStopRunLocalDiagThread count=" + count);
                } catch (Exception e) {}
            }
        }

        Log.i(TAG, "waitForStopRunLocalDiagThread exit");
    }

    public void stopDiagnosis(String diagCodes) {
        if (diagCodes == null) {
            Log.i(TAG, "stopDiagnosis ignored, invalid param");
            return;
        }

        MobileDoctorBase base;

        // Codes are split on commas without trimming, so in "A, B" the code " B" finds no unit and
        // is skipped; each unit's failure is logged and the remaining codes still stop.
        for (String diagCode : diagCodes.split(",")) {
            base = mAutoTestMap.get(diagCode);
            if (base != null) {
                try {
                    base.stopDiagnosis(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    String stacktrace = getFirstGdStackTrace(e);
                    Log.e(TAG, "DiagCode " + diagCode + " has Exception in stopDiagnosis. msg:" + e.getMessage() + " " + stacktrace);
                } catch (Error e1) {
                    e1.printStackTrace();
                    Log.e(TAG, "DiagCode " + diagCode + " has Error in stopDiagnosis. msg:" + e1.getMessage());
                }
            }
        }
    }

    public void checkDiagnosis(String diagCodes) {
        // Restarting is only allowed when no auto run is queued or dispatching.
        if (mRequestedProfileQueue != null) {
            Log.i(TAG, "checkDiagnosis ignored, diagnosis is running. This should be called after finishing diagnosis.");
            return;
        }

        MobileDoctorBase base;

        String[] splittedDiagCodeArr = diagCodes.split(",");
        for (String diagCode : splittedDiagCodeArr) {
            base = mAutoTestMap.get(diagCode);
            if (base != null) {
                try {
                    base.restartDiagnosis(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    String stacktrace = getFirstGdStackTrace(e);
                    Log.e(TAG, "DiagCode " + diagCode + " has Exception in restartDiagnosis. msg:" + e.getMessage() + " " + stacktrace);
                } catch (Error e1) {
                    e1.printStackTrace();
                    Log.e(TAG, "DiagCode " + diagCode + " has Error in restartDiagnosis. msg:" + e1.getMessage());
                }
            }
        }

        // Runs the same codes again as a new auto run with the checking flag set; codes without a
        // unit were skipped above, but startDiagnosis still queues any that have an annotation.
        startDiagnosis(Arrays.asList(splittedDiagCodeArr), true);
    }

    public void startLocalDiagnosis(List<String> testList) {
        if (testList == null || testList.size() < 1) {
            Log.i(TAG, "StartDiagnosis ignored, no local test item.");
            return;
        }

        Log.i(TAG, "startLocalDiagnosis testList = " + testList);

        // Strips empty and null entries from the caller's list itself, so a fixed-size list that
        // contains such entries throws UnsupportedOperationException.
        testList.removeAll(Arrays.asList("", null));

        String[] sortedDiagCode = sortDiagOrder(testList.toArray(new String[testList.size()]));
        Queue<String> sortedLocalTestProfileQueue = new LinkedList<>();
        for (String code : sortedDiagCode) {
            sortedLocalTestProfileQueue.add(code);
        }
        if (sortedLocalTestProfileQueue.size() > 0) {
            // The expected total and a fresh counter are set before the thread starts, so results
            // from this run are counted against this run.
            mAllLocalResultCount = sortedLocalTestProfileQueue.size();
            mLocalResultCounter = new ResultCounter("GdAutoLocalResultCounter");

            mCancelRunDiag = false;
            mLocalTestThread = new LocalTestThread(sortedLocalTestProfileQueue);
            new Thread(mLocalTestThread).start();
        }
    }

    public void startDiagnosis(List<String> afterFWDownLoadAutoDiagCodes, boolean isChecking) {
        if (afterFWDownLoadAutoDiagCodes == null || afterFWDownLoadAutoDiagCodes.size() < 1) {
            Log.i(TAG, "StartDiagnosis ignored, no test item.");
            return;
        }

        // Only one auto run at a time: the queue is created below before any thread starts, so a
        // second call returns here.
        if (mRequestedProfileQueue != null) {
            Log.i(TAG, "StartDiagnosis already started");
            return;
        }

        mRequestedProfileQueue = new LinkedList<String>();

        Log.i(TAG, "StartDiagnosis testList = " + afterFWDownLoadAutoDiagCodes);


        String[] testArray = afterFWDownLoadAutoDiagCodes.toArray(new String[afterFWDownLoadAutoDiagCodes.size()]);
        // Copied into a new list so removing empty and null entries leaves the caller's list
        // unchanged.
        List<String> testList = new ArrayList<String>(Arrays.asList(testArray));
        testList.removeAll(Arrays.asList("", null));

        String[] sortedDiagCode = sortDiagOrder(testList.toArray(new String[testList.size()]));

        for (String code : sortedDiagCode) {
            mRequestedProfileQueue.add(code);
        }


        if (mRequestedProfileQueue.size() > 0) {
            mCancelRunDiag = false;
            Log.i(TAG, "mRequestedProfileQueue size="+mRequestedProfileQueue.size());
            // The thread reads the queue, mAutoTestMap and mCancelRunDiag directly from this
            // instance.
            new Thread(new StartAutoTestThread(isChecking)).start();
        }
    }

    public static void setTotalResultCounter(String diagCode, Defines.ResultType result) {
        // Created on first use, so the first result reported builds the shared counter.
        if (GdGlobal.mTotalResultCounter == null) {
            GdGlobal.mTotalResultCounter = new ResultCounter("TotalResultCounter");
        }

        if (GdGlobal.mTotalResultCounter != null) {
            GdGlobal.mTotalResultCounter.setResult(diagCode, result);
        }
    }

    public static void setRepairResultCounter(String diagCode, Defines.ResultType result) {
        // Created on first use, like the total counter above.
        if (GdGlobal.mRepairResultCounter == null) {
            GdGlobal.mRepairResultCounter = new ResultCounter("TotalResultCounter");
        }

        if (GdGlobal.mRepairResultCounter != null) {
            GdGlobal.mRepairResultCounter.setResult(diagCode, result);
        }
    }



    /**
     * Calls onDestroy on every auto diag unit.
     * @return always true
     * @see MobileDoctorBase
     * */
    public boolean destroyDiagUnit() {
        Log.i(TAG, "destroyDiagUnit starting");
        if (mAutoTestMap != null) {
            for (MobileDoctorBase base : mAutoTestMap.values()) {
                if (base != null) {
                    // Each unit's failure is swallowed so the remaining units are still destroyed.
                    try {
                        Log.i(TAG, "start destroyDiagUnit " + base.toString());

                        GDBundle bdl = new GDBundle("BASE_DESTROY_BUNDLE");
                        base.onDestroy(mContext, bdl);

                        Log.i(TAG, "end destroyDiagUnit " + base.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        if (mAutoTestLooperThread != null) {
            // Stops the looper thread started in the constructor after all units are destroyed.
            mAutoTestLooperThread.quit();
        }
        Log.i(TAG, "destroyDiagUnit finished");
        return true;
    }

    private class StartAutoTestThread implements Runnable {

        /**
         * Stored for this run but not read in run() below.
         */
        private boolean mIsDiagnosticsChecking;

        public StartAutoTestThread(boolean isChecking) {
            mIsDiagnosticsChecking = isChecking;
        }

        @Override
        public void run() {
            Log.i(TAG, "StartAutoTestThread start");
            // Gives this worker thread a Looper; Looper.loop() at the end then runs it.
            Looper.prepare();

            // Resetting the slot count and counter here, and taking the total before dispatch,
            // makes isTestFinished compare results against the full queue size.
            mRunningTaskCount = 0;
            mResultCounter = new ResultCounter("GdAutoResultCounter");
            mAllResultCount = mRequestedProfileQueue.size();

            if (!mRequestedProfileQueue.isEmpty()) {
                // Auto units start only after the manual repair flow reports it is finished, or
                // after the wait times out.
                waitForAllRepairFinished();
            }

            String profile;
            MobileDoctorBase base;
            while (!mRequestedProfileQueue.isEmpty()) {

                if (mCancelRunDiag) {
                    Log.i(TAG, "Run diag was cancelled.");
                    break;
                }

                // A code is taken only when a slot is free; otherwise the loop checks again, until
                // setResultCount frees a slot or a cancel arrives.
                if (mRunningTaskCount < mRunningTaskMaxCount) {
                    profile = mRequestedProfileQueue.poll();
                    Log.i(TAG, "StartAuto = " + profile + " runningTaskCount:" + mRunningTaskCount);
                    base = mAutoTestMap.get(profile);
                    if (base == null) {
                        // A queued code without a unit instance throws, which ends this thread's
                        // loop.
                        handleDiagnosticsNotExist(profile);
                    } else if (isStartDiagnosisAllowedCache(profile)) { // start only if cached onPreStart() was false

                        try {
                            base.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            String stacktrace = getFirstGdStackTrace(e);
                            Log.e(TAG, "DiagCode " + profile + " has Exception in start. msg:" + e.getMessage() + " " + stacktrace);


                            // The unit is told about its own start failure through a GD_EXCEPTION
                            // bundle carrying the message and the app stack frame.
                            try {
                                GDBundle bundle = new GDBundle("GD_EXCEPTION");
                                bundle.putString("ERROR_MESSAGE", e.getMessage());
                                bundle.putString("ERROR_STACKTRACE", stacktrace);
                                base.handleGdException(bundle);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    // Every dequeued code takes a slot whether it started, was skipped or failed;
                    // only setResultCount gives slots back.
                    synchronized (GdAutoManager.class) {
                        mRunningTaskCount++;
                    }

                    // Short pause between starts so units are not launched at the same instant.
                    try {Thread.sleep(10);} catch(InterruptedException ex) {}
                }
            }

            // Marks the run as over for startDiagnosis, checkDiagnosis and
            // waitForStopRunDiagThread, whether the queue was drained or cancelled.
            mRequestedProfileQueue = null;

            // Blocks this thread in its message loop after dispatch ends.
            Looper.loop();
        }

        private void handleDiagnosticsNotExist(final String diagCode) {
            throw new RuntimeException("Exception: DiagCode" + diagCode + " is not existed. Please check the diagCode.");
        }

        private String getFirstGdStackTrace(Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            for (StackTraceElement ste : stack) {
                if (ste != null) {
                    String str = ste.toString();
                    if (str.contains("repaircal")) {
                        return str;
                    }
                }
            }

            return "No GD stacktrace";
        }

        private void waitForAllRepairFinished() {
            Log.i(TAG, "waitForAllRepairFinished auto start");

            // Polls once a second for at most 3600 rounds, about one hour, and logs every 30th
            // round.
            for (int count = 0; count < 3600; count++) {
                if (GdManualManager.isAllRepairFinished()) {
                    break;
                } else {
                    try {
                        Thread.sleep(1000);
                        if(count % 30 == 0) Log.i(TAG, "waitForAllRepairFinished auto count=" + count);
                    } catch (Exception e) {}
                }
            }

            Log.i(TAG, "waitForAllRepairFinished auto exit");
        }
    }

    private class LocalTestThread implements Runnable
    {
        /**
         * The local queue; becomes null when run() ends, which isLocalDiagRunning reports.
         */
        private Queue<String> mProfiles;

        public LocalTestThread(Queue<String> profiles)
        {
            mProfiles = profiles;
        }

        public boolean isLocalDiagRunning() {
            return mProfiles != null;
        }

        @Override
        public void run()
        {
            Log.i(TAG, "LocalTestThread start");

            // Local units also wait for the manual repair flow first.
            if (!mProfiles.isEmpty()) {
                waitForAllRepairFinished();
            }

            String profile;
            MobileDoctorBase base;

            // Starts local units one after another with no slot limit and no pause between them.
            while (!mProfiles.isEmpty())
            {
                // Leaves the loop without notifying any finish result, and mProfiles is still
                // cleared below.
                if (mCancelRunDiag) {
                    Log.i(TAG, "RunLocalDiag was cancelled.");
                    // do not notify finish result
                    break;
                }

                profile = mProfiles.poll();
                Log.i(TAG, "Start Local Auto = " + profile);

                base = mAutoTestMap.get(profile);
                // Codes without a unit instance are skipped here, unlike the auto thread, which
                // throws.
                if (base == null) {
                    continue;
                } else if (base.isLocalDiag()) {

                    try {
                        base.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        String stacktrace = getFirstGdStackTrace(e);
                        Log.e(TAG, "local DiagCode " + profile + " has Exception in start. msg:" + e.getMessage() + " " + stacktrace);

                        try {
                            GDBundle bundle = new GDBundle("GD_EXCEPTION");
                            bundle.putString("ERROR_MESSAGE", e.getMessage());
                            bundle.putString("ERROR_STACKTRACE", stacktrace);
                            base.handleGdException(bundle);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                } else {
                    // A unit that is not marked as local throws and ends this thread, so mProfiles
                    // stays non-null.
                    throw new RuntimeException("Exception: DiagCode " + profile + " is not Local Diag. Please check the annotation first. ");
                }
            }

            // Lets isLocalDiagRunning report false, which ends waitForStopRunLocalDiagThread.
            mProfiles = null;
        }

        private String getFirstGdStackTrace(Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            for (StackTraceElement ste : stack) {
                if (ste != null) {
                    String str = ste.toString();
                    if (str.contains("repaircal")) {
                        return str;
                    }
                }
            }

            return "No GD stacktrace";
        }

        private void waitForAllRepairFinished() {
            Log.i(TAG, "waitForAllRepairFinished local start");

            // Same one-hour wait as the auto thread, polled once a second.
            for (int count = 0; count < 3600; count++) {
                if (GdManualManager.isAllRepairFinished()) {
                    break;
                } else {
                    try {
                        Thread.sleep(1000);
                        if(count % 30 == 0) Log.i(TAG, "waitForAllRepairFinished local count=" + count);
                    } catch (Exception e) {}
                }
            }

            Log.i(TAG, "waitForAllRepairFinished local exit");
        }
    }
}
