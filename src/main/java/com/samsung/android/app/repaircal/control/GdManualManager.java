/*
 * Runs manual diagnostic units one after another, starting each unit's activity and counting the
 * results they report. Construction caches each manual unit's onPreStart answer and sets up a
 * background handler thread for progress notifications. startDiagnosis filters the requested codes
 * through that cache, puts repair units first, fills a local queue and a main queue, resets the
 * counters and starts the first unit. startNextDiagnosis then starts the next code, taking the
 * local queue before the main one. setResultCounter records each result, informs the listener and
 * signals when both counters reach their totals, and most of this state is static, so every
 * instance shares it.
 */
package com.samsung.android.app.repaircal.control;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.samsung.android.app.repaircal.DiagnosticsService;
import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.common.GdGlobal;
import com.samsung.android.app.repaircal.common.PartInfo;
import com.samsung.android.app.repaircal.common.PartsManager;
import com.samsung.android.app.repaircal.core.DiagUnitAnnoManager;
import com.samsung.android.app.repaircal.core.DiagnosticsUnitAnno;
import com.samsung.android.app.repaircal.core.GDBundle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class GdManualManager {
    /**
     * Diag codes of repair units, appended by sortDiagOrder on each call and cleared by
     * initialize; a code sorted more than once appears more than once.
     */
    private static List<String> mAllRepairUnitDiagCode = null;
    /**
     * Main queue of codes waiting to start, in sorted order; handleDiagnosis polls it only after
     * the local queue is empty.
     */
    private static Queue<String> mRequestedProfileQueue;
    /**
     * Local queue, drained before the main queue; while it is non-empty, startDiagnosis rejects
     * new requests.
     */
    private static Queue<String> mRequestedLocalProfileQueue;
    /**
     * Results for main-queue codes; startDiagnosis replaces it with a fresh counter on each run,
     * so its count starts at zero per run.
     */
    private static ResultCounter mResultCounter;
    private static ResultCounter mLocalResultCounter;
    private static String TAG = "GdManualManager";
    /**
     * One listener shared by all instances; it is told of each result and of run completion.
     */
    private static IManualDiagStatusListener mManualDiagStatusListener;
    private static DiagnosticsService.LocalBinder mDiagnosticsService;
    public static Context mContext;
    private HandlerThread ManualTestLooperThread;
    /**
     * Static, so sendDiagData from any caller posts to the thread of the newest instance.
     */
    static Handler ManualTestHandler;
    /**
     * Number of main-queue codes in the current run, fixed when startDiagnosis fills the queue;
     * isTestFinished compares the counter against it.
     */
    private static int mAllResultCount;
    private static int mAllLocalResultCount;
    /**
     * Set by cancelDiagnosis and cleared by startDiagnosis; while it is set, startNextDiagnosis
     * empties both queues instead of starting a unit.
     */
    private boolean mCancelRunDiag;
    private Map<String, Boolean> mPreStartResult;    // cached DiagCode and Whether NS
    /**
     * Code whose activity was started last; startNextDiagnosis ignores a finished code that
     * differs from it, and recreation restarts only this code.
     */
    private String mRunningDiagCode;

    /**
     * Returns true at the first code that is not NS in the cached onPreStart results, and an empty
     * list returns false. Example: for [A, B] with A cached as NS and B not, A is logged and the
     * result is true.
     */
    public boolean isDiagCodeExistToRun(List<String> piDiagCodeList) {
        for (String diagCode : piDiagCodeList) {
            if (isDiagCodeExistToRun(diagCode) == true) {
                return true;
            } else {
                Log.i(TAG, "DiagCode " + diagCode + " was handled as NS.");
            }
        }
        return false;
    }

    /**
     * A code missing from the cache counts as NS and returns false.
     */
    public boolean isDiagCodeExistToRun(String aDiagCode) {
        if (isStartDiagnosisAllowedCache(aDiagCode) == true) {
            return true;
        } else {
            Log.i(TAG, "DiagCode " + aDiagCode + " was handled as NS.");
            return false;
        }
    }

    /**
     * Results recorded so far in the current main run, or 0 before initialize.
     */
    public static int getFinishedResultCount() {
        int retValue = 0;
        if (mResultCounter != null) {
            retValue = mResultCounter.getAllResultCount();
        }

        return retValue;
    }

    /**
     * True when no repair code has been sorted, when the global repair counter does not exist, or
     * when none of the sorted repair codes is still NOT_FINISHED in it; the loop stops at the
     * first unfinished code.
     */
    public static boolean isAllRepairFinished() {
        boolean retValue = true;
        if (mAllRepairUnitDiagCode != null) {
            for (String diagCode : mAllRepairUnitDiagCode) {
                if (GdGlobal.mRepairResultCounter != null
                        && GdGlobal.mRepairResultCounter.getResult(diagCode) == Defines.ResultType.NOT_FINISHED) {
                    retValue = false;
                    break;
                }
            }
        }
        return retValue;
    }

    public static int getAllResultCount() {
        return mAllResultCount;
    }

    /**
     * Results with isLocalTest true go to the local counter and all others to the main counter; a
     * missing counter drops the result, but the listener is still told.
     */
    public static void setResultCounter(String aDiagCode, Defines.ResultType aResult, boolean isLocalTest) {
        Log.i(TAG, "setResultCount id=" + aDiagCode + " result=" + aResult + " isLocal=" + isLocalTest);
        if (isLocalTest == false) {
            if (mResultCounter != null) {
                mResultCounter.setResult(aDiagCode, aResult);
            }
        } else {
            if (mLocalResultCounter != null) {
                mLocalResultCounter.setResult(aDiagCode, aResult);
            }
        }

        if (mManualDiagStatusListener != null) {
            // Listener failures, including Errors, are only printed, so the finish check below
            // still runs.
            try {
                mManualDiagStatusListener.OnProgressManualDiagFinished(aDiagCode, aResult);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        // Example: with totals of 3 main and 1 local, the call that brings the counts to 3 and 1
        // fires OnAllManualDiagFinished; this call is not wrapped in a try, so a listener failure
        // here reaches the caller.
        if (isTestFinished()) {
            if (mManualDiagStatusListener != null) {
                mManualDiagStatusListener.OnAllManualDiagFinished();
            }
        }
    }

    /**
     * Before initialize this reports running, because isTestFinished returns false while the
     * counters are null.
     */
    public boolean isTestRunning() {
        return !isTestFinished();
    }

    /**
     * Resets the queues, counters, totals and repair code list, all of them static, so every
     * instance sees the reset; the cancel flag, the running code and the onPreStart cache stay as
     * they are.
     */
    public void initialize() {
        Log.i(TAG, "Initialize()");
        mRequestedProfileQueue = new LinkedList<String>();
        mRequestedLocalProfileQueue = new LinkedList<String>();
        mResultCounter = new ResultCounter("GdManualResultCounter");
        mLocalResultCounter = new ResultCounter("GdLocalManualResultCounter");
        mAllResultCount = 0;
        mAllLocalResultCount = 0;
        mAllRepairUnitDiagCode = null;
    }

    public void setDiagStatusListener(IManualDiagStatusListener manualDiagStatusListener) {
        mManualDiagStatusListener = manualDiagStatusListener;
    }

    /**
     * Stores the context and binder in static fields, so the newest instance replaces them for all
     * users of this class. setAllPreStartResult runs right after createManualTestList and reads
     * DiagUnitAnnoManager's list of manual units.
     */
    public GdManualManager(Context context, DiagnosticsService.LocalBinder diagnosticsService) {
        mContext = context;
        mDiagnosticsService = diagnosticsService;

        DiagUnitAnnoManager.createManualTestList(context);
        setAllPreStartResult();
        // The previous instance's thread no longer receives messages once the handler is replaced.
        if (ManualTestHandler != null) {
            ManualTestHandler.getLooper().quit();
        }
        // Messages posted through sendDiagData are handled on this thread, away from the caller's
        // thread.
        ManualTestLooperThread = new HandlerThread(TAG);
        ManualTestLooperThread.start();

        ManualTestHandler = new Handler(ManualTestLooperThread.getLooper()) {
            // Reads the receiver name and hint that sendDiagData stored in the message data.
            private void handleResultMessage(Message msg) {
                GDNotiBundle obj = (GDNotiBundle) msg.obj;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String partType = bundle.getString("receiver_name");
                    int hId = bundle.getInt("hint");
                }
            }

            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "msg.what - " + msg.what);
                // 9999 is the what value that sendDiagData sets; other messages are only logged.
                if (msg.what == 9999) {
                    handleResultMessage(msg);
                }
            }
        };
    }

    /**
     * Logs a table with a header row of manual unit titles, then one row per part type, marking O
     * where the unit covers that part type and X where it does not.
     */
    private void printAnnoInfo(Context context) {
        StringBuilder titleString = new StringBuilder();
        titleString.append("|\tPART TYPE\t");

        for (DiagnosticsUnitAnno anno : DiagUnitAnnoManager.getAllManualUnitAnnos()) {
            String title = context.getResources().getString(anno.TitleResId());
            titleString.append(title + "\t");
        }
        Log.i(TAG, titleString.toString());

        for (PartInfo part : PartsManager.getPartsInfoList()) {
            StringBuilder infoString = new StringBuilder();
            infoString.append("|\t" + part.getPartType() + "\t");

            for (DiagnosticsUnitAnno anno : DiagUnitAnnoManager.getAllManualUnitAnnos()) {

                if (DiagUnitAnnoManager.isPartTypeContained(anno, part.getPartType())) {
                    infoString.append("O\t");
                } else {
                    infoString.append("X\t");
                }
            }
            Log.i(TAG, infoString.toString());
        }
    }

    /**
     * Runs onPreStart once for every manual unit when this instance has no cache yet, and stores
     * each answer by code; true means the code is NS and is skipped when queuing.
     */
    private void setAllPreStartResult() {
        if (mPreStartResult == null) {
            mPreStartResult = new HashMap<>();
            for (DiagnosticsUnitAnno anno : DiagUnitAnnoManager.getAllManualUnitAnnos()) {
                String diagCode = anno.DiagCode();
                Boolean result = isStartDiagnosisAllowed(diagCode);
                Log.i(TAG, "diagCode:" + diagCode + " PreStarted result=" + result);
                mPreStartResult.put(diagCode, result);
            }
        }
    }

    /**
     * Finished only when both counters exist and each count equals its total. Example: main 2/2
     * with local 0/0 gives true, and main 1/2 gives false. Null counters, as before initialize,
     * give false.
     */
    public static boolean isTestFinished() {
        boolean ret = false;
        if (mResultCounter != null && mResultCounter.getAllResultCount() == mAllResultCount) {
            if (mLocalResultCounter != null && mLocalResultCounter.getAllResultCount() == mAllLocalResultCount) {
                ret = true;

                Log.i(TAG, "isTestFinished manual true : " + mResultCounter.getAllResultCount() + "/" + mAllResultCount
                    + "," + mLocalResultCounter.getAllResultCount() + "/" + mAllLocalResultCount);

                return ret;
            }
        }

        if (mResultCounter == null || mLocalResultCounter == null) {
            Log.e(TAG, "ResultCount or is null.");
        } else {
            Log.i(TAG, "isTestFinished false"
                    + " Manual FinishedCount/AllCount=" + mResultCounter.getAllResultCount() + "/" + mAllResultCount
                    + " LocalManual notFinishedCount/AllCount=" + mLocalResultCounter.getAllResultCount() + "/" + mAllLocalResultCount);
        }

        return ret;
    }

    /**
     * Looks up onPreStart(Context) declared on the unit class itself, since getDeclaredMethod does
     * not search superclasses, and invokes it on the instance from getManualInstance. Returns
     * false, meaning not NS, when the method is absent, the instance is null or the call throws.
     */
    private boolean callOnPreStart(Class<?> aClass, String diagCode) {
        boolean isNS = false;
        try {
            Method preStartMethod = aClass.getDeclaredMethod("onPreStart", Context.class);
            if (preStartMethod != null) {
                Object instance = DiagUnitAnnoManager.getManualInstance(diagCode);
                if (instance != null) {
                    Log.i(TAG, "DiagCode" + diagCode + " onPreStart ready.");
                    // The boolean result is the NS flag; a return value that cannot unbox to
                    // boolean throws, and the catch below handles it.
                    isNS = (boolean) preStartMethod.invoke(instance, mContext);
                    Log.i(TAG, "DiagCode" + diagCode + " onPreStart called.");
                }
            }
        } catch (NoSuchMethodException ex) {
            Log.i(TAG, "DiagCode " + diagCode + " has not onPreStart. skipped.");
        } catch (Exception exp) {
            exp.printStackTrace();
            Log.e(TAG, "DiagCode " + diagCode + " has Exception in onPreStart.");
        } catch (Error err) {
            err.printStackTrace();
            Log.e(TAG, "DiagCode " + diagCode + " has Error in onPreStart.");
        }

        return isNS;
    }

    /**
     * Polls one code from the local queue and starts its activity. Returns true only when a code
     * was started, so otherwise startNextDiagnosis falls back to the main queue; an unknown code
     * throws.
     */
    private boolean handleLocalDiagnosis(boolean isCheckingDiag) {
        boolean retValue = false;

        if (mRequestedLocalProfileQueue != null && !mRequestedLocalProfileQueue.isEmpty()) {
            String diagCode = mRequestedLocalProfileQueue.poll();
            Log.i(TAG, "handleLocalDiagnosis code = " + diagCode);
            // Recorded so that a later startNextDiagnosis call can match the finished code against
            // it.
            mRunningDiagCode = diagCode;
            if (diagCode == null) {
                Log.i(TAG, "handleLocalDiagnosis end. diagCode is null");
            } else {
                Class<?> aClass = DiagUnitAnnoManager.getManualClass(diagCode);
                if (aClass != null) {
                    retValue = true;
                    callStartActivity(aClass, diagCode, isCheckingDiag, false);
                } else {
                    throw new RuntimeException("Exception: DiagCode" + diagCode + " is not existed. Please check the diagCode.");
                }
            }
        } else {
            Log.i(TAG, "handleLocalDiagnosis end. empty");
        }

        return retValue;
    }

    /**
     * Starts the unit activity in a new task with the selected parts and progress numbers, then
     * posts a PROGRESS_STATUS notification to the handler thread. A failure to start is logged and
     * rethrown, while a failure to post is only printed; when the method returns, it returns true.
     */
    private boolean callStartActivity(Class<?> aClass, String diagCode, boolean isCheckingDiag, boolean isCreatedAgain) {
        try {
            Intent intent = new Intent(mContext, aClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            intent.putExtra("SELECTED_PARTS_LIST", GdGlobal.mSelectedPartsList);
            intent.putExtra("CREATED_AGAIN", isCreatedAgain);
            // Progress is one past the finished count: with 2 of 5 results recorded, the activity
            // shows 3 of 5.
            intent.putExtra("DIAG_PROGRESS_CURRENT_COUNT", mResultCounter.getAllResultCount() + 1);
            intent.putExtra("DIAG_PROGRESS_TOTAL_COUNT", mAllResultCount);
            mContext.startActivity(intent);
            Log.i(TAG, "DiagCode" + diagCode + " activity started.");
        } catch (Exception exp) {
            exp.printStackTrace();
            Log.e(TAG, "DiagCode " + diagCode + " has Exception in startActivity.");
            throw exp;
        } catch (Error err) {
            err.printStackTrace();
            Log.e(TAG, "DiagCode " + diagCode + " has Error in startActivity.");
            throw err;
        }

        try {
            GDNotiBundle bundle = new GDNotiBundle("PROGRESS_STATUS")
                    .putString("DIAG_CODE", diagCode)
                    .putString("DIAG_TYPE", "MANUAL")
                    .putBoolean("IS_CHECKING_DIAG", isCheckingDiag);

            sendDiagData(bundle, "DIAG_MANAGER", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Restarts the running code's activity with CREATED_AGAIN set, but only when aDiagCode matches
     * it exactly; a mismatch or a null only logs. Returns true in all these cases, and the queues
     * are not touched.
     */
    private boolean handleRecreateDiagnosis(boolean isCheckingDiag, String aDiagCode) {
        boolean retValue = true;

        String diagCode = mRunningDiagCode;
        Log.i(TAG, "handleRecreateDiagnosis code = " + diagCode);
        if (diagCode == null || aDiagCode == null) {
            Log.i(TAG, "handleDiagnosis end. null.");
        } else {
            if (!diagCode.contentEquals(aDiagCode)) {
                Log.i(TAG, "handleDiagnosis end. diagCode is not matched" + diagCode + ", " + aDiagCode);
            } else {
                Class<?> aClass = DiagUnitAnnoManager.getManualClass(diagCode);
                if (aClass != null) {
                    retValue = true;
                    callStartActivity(aClass, diagCode, isCheckingDiag, true);
                } else {
                    throw new RuntimeException("Exception: DiagCode" + diagCode + " is not existed. Please check the diagCode.");
                }
            }
        }
        return retValue;
    }

    /**
     * Polls the next main-queue code and starts it, returning true even when the queue was empty;
     * an unknown code throws a RuntimeException.
     */
    private boolean handleDiagnosis(boolean isCheckingDiag) {
        boolean retValue = true;

        if (mRequestedProfileQueue != null && !mRequestedProfileQueue.isEmpty()) {
            String diagCode = mRequestedProfileQueue.poll();
            Log.i(TAG, "handleDiagnosis code = " + diagCode);
            mRunningDiagCode = diagCode;
            if (diagCode == null) {
                Log.i(TAG, "handleDiagnosis end. null.");
            } else {
                Class<?> aClass = DiagUnitAnnoManager.getManualClass(diagCode);
                if (aClass != null) {
                    retValue = true;
                    callStartActivity(aClass, diagCode, isCheckingDiag, false);
                } else {
                    throw new RuntimeException("Exception: DiagCode" + diagCode + " is not existed. Please check the diagCode.");
                }
            }
        } else {
            Log.i(TAG, "handleDiagnosis end. empty");
        }

        return retValue;
    }

    /**
     * Synchronized, so concurrent callers poll the queues one at a time. The checks run in order:
     * cancellation first, then recreation, then the stale-result check, then the local queue
     * before the main one.
     */
    public synchronized void startNextDiagnosis(boolean isCheckingDiag, String finishedDiagCode, boolean isRecreate, String aDiagCode) {
        if (mCancelRunDiag) {
            Log.i(TAG, "StartNextDiagnosis end. cancelled");
            mRequestedProfileQueue = new LinkedList<String>();
            mRequestedLocalProfileQueue = new LinkedList<String>();
            mRunningDiagCode = null;
            return;
        }

        if (isRecreate == true) {
            handleRecreateDiagnosis(isCheckingDiag, aDiagCode);
            return;
        }

        // A null finishedDiagCode, as passed by startDiagnosis, skips this check; a result from a
        // unit that is no longer running is dropped, so it cannot start a second unit.
        if (finishedDiagCode != null && !finishedDiagCode.contentEquals(mRunningDiagCode)) {
            Log.i(TAG, "StartNextDiagnosis ignored. finishedDiagCode is not same with running diagCode :" + mRunningDiagCode + ":" + finishedDiagCode);
            return;
        }

        if (handleLocalDiagnosis(isCheckingDiag) == true) {
            return;
        }

        handleDiagnosis(isCheckingDiag);
    }

    /**
     * Posts the data to the handler thread with the recipient name and hint in the message Bundle;
     * a null or empty recipient, null data or a missing handler only logs.
     */
    public static void sendDiagData(GDNotiBundle data, String recipientName, int hintId) {
        if (recipientName == null || recipientName.isEmpty()) {
            Log.e(TAG, "receiver name is null. Ignored. ");
            return;
        }

        if (data != null) {
            if (ManualTestHandler == null) {
                Log.e(TAG, "failed to sendDiagData receiverName=" + recipientName + " data=" + data.toString());
                return;
            }

            final Message msg = ManualTestHandler.obtainMessage();
            msg.what = 9999;
            msg.obj = data;

            Bundle bundle = new Bundle();
            bundle.putString("receiver_name", recipientName);
            bundle.putInt("hint", hintId);
            msg.setData(bundle);

            ManualTestHandler.sendMessage(msg);
        } else {
            Log.e(TAG, "data is null. Ignored.");
        }
    }

    /**
     * Returns a set of codes as an ordered list; the set's iteration order matters only for ties
     * and below Android N.
     */
    public List<String> sortDiagOrder(Set<String> diagCodeList) {

        String[] codes = diagCodeList.toArray(new String[diagCodeList.size()]);
        List<String> outputDiagCodeList = new ArrayList<>();
        String[] sortedDiagCode = sortDiagOrder(codes);
        for (String strDiagCode : sortedDiagCode) {
            outputDiagCodeList.add(strDiagCode);
        }
        return outputDiagCodeList;
    }

    /**
     * Keeps only codes that have an annotation, putting repair units first and the rest after,
     * each group in ascending DiagOrder. List.sort is stable, so equal orders keep input order.
     * Example: A (repair, order 5), B (non-repair, order 1) and C (repair, order 2) give [C, A,
     * B]. Below Android N no sort is done, so input A, B, C gives [A, C, B].
     */
    private String[] sortDiagOrder(String[] aDiagCodeList) {
        String[] output;
        // Null or empty input is returned as given, and no repair codes are recorded.
        if (aDiagCodeList == null || aDiagCodeList.length < 1) {
            output = aDiagCodeList;
            return output;
        }

        List<DiagnosticsUnitAnno> LtReturnList = new ArrayList<>();
        List<DiagnosticsUnitAnno> NonRepairList = new ArrayList<>();
        for (String diagCode : aDiagCodeList) {
            DiagnosticsUnitAnno anno = DiagUnitAnnoManager.getAnno(diagCode);
            if (anno != null) {
                if (anno.Repair()) {
                    LtReturnList.add(anno);

                    // Repair codes are also recorded here for isAllRepairFinished.
                    if (mAllRepairUnitDiagCode == null) {
                        mAllRepairUnitDiagCode = new LinkedList<>();
                    }
                    mAllRepairUnitDiagCode.add(anno.DiagCode());
                } else {
                    NonRepairList.add(anno);
                }
            }
        }

        Comparator<DiagnosticsUnitAnno> comparator = new Comparator<DiagnosticsUnitAnno>() {
            @Override
            public int compare(DiagnosticsUnitAnno item1, DiagnosticsUnitAnno item2) {
                return item1.DiagOrder() - item2.DiagOrder();
            }
        };

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            LtReturnList.sort(comparator);
            NonRepairList.sort(comparator);
        }

        List<String> list_diag_code = new ArrayList<>();
        for (DiagnosticsUnitAnno item : LtReturnList) {
            list_diag_code.add(item.DiagCode());
        }

        for (DiagnosticsUnitAnno item : NonRepairList) {
            list_diag_code.add(item.DiagCode());
        }

        String[] array = new String[list_diag_code.size()];
        output = list_diag_code.toArray(array);

        return output;
    }

    /**
     * True if any requested code has an annotation marked OTPRequired; unknown codes and null
     * input count as not required.
     */
    public boolean hasOtpRequiredProfile(String[] requestedProfileCode) {
        if (requestedProfileCode == null) {
            return false;
        }

        for (int i = 0; i < requestedProfileCode.length; i++) {
            DiagnosticsUnitAnno anno = DiagUnitAnnoManager.getAnno(requestedProfileCode[i]);
            if (anno != null && anno.OTPRequired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits on commas without trimming, so "A,B" queues A and B as a checking run with no local
     * codes.
     */
    public void checkDiagnosis(String diagCodeString) {
        String[] receivedProfilse = diagCodeString.split(",");
        List<String> profileList = new ArrayList<>(Arrays.asList(receivedProfilse));
        startDiagnosis(profileList, null, true);
    }

    /**
     * Either list may be null; codes that are empty, null, NS or without an annotation are dropped
     * before queuing.
     */
    public void startDiagnosis(List<String> requestedProfileCodeList, List<String> requestedLocalProfileCodeList, boolean isCheckingDiag) {
        if ((requestedProfileCodeList == null || requestedProfileCodeList.size() < 1)
                && (requestedLocalProfileCodeList == null || requestedLocalProfileCodeList.size() < 1)) {
            Log.i(TAG, "StartDiagnosis ignored, no test item.");
            return;
        }

        // A running local run blocks every new request, even one that has only main codes.
        if (!mRequestedLocalProfileQueue.isEmpty()) {
            Log.i(TAG, "startDiagnosis ignored. Local Diagnosis is running.");
            return;
        }

        if (requestedLocalProfileCodeList != null && requestedLocalProfileCodeList.size() > 0) {
            // Removes empty and null entries from the caller's list itself.
            requestedLocalProfileCodeList.removeAll(Arrays.asList("", null));
            String[] sortedDiags = sortDiagOrder(requestedLocalProfileCodeList.toArray(new String[requestedLocalProfileCodeList.size()]));
            for (String item : sortedDiags) {
                if (isStartDiagnosisAllowedCache(item) == true) {
                    Log.i(TAG, "request_local_profile_queue added:" + item);
                    mRequestedLocalProfileQueue.add(item);
                } else {
                    Log.i(TAG, "DiagCode " + item + " was handled as NS.");
                }
            }
        }

        // When the main queue is busy, this returns after adding the local codes and leaves the
        // totals and counters as they were.
        if (!mRequestedProfileQueue.isEmpty()) {
            Log.i(TAG, "startDiagnosis ignored. Diagnosis is running.");
            return;
        }

        if (requestedProfileCodeList != null && requestedProfileCodeList.size() > 0) {
            requestedProfileCodeList.removeAll(Arrays.asList("", null));

            String[] arrayDiagCode = requestedProfileCodeList.toArray(new String[requestedProfileCodeList.size()]);

            for (String item : sortDiagOrder(arrayDiagCode)) {
                if (isStartDiagnosisAllowedCache(item) == true) {
                    Log.i(TAG, "request_profile_queue added:" + item);
                    mRequestedProfileQueue.add(item);
                } else {
                    Log.i(TAG, "DiagCode " + item + " was handled as NS.");
                }
            }
        }

        // Totals are the filtered queue sizes, so NS codes never count toward completion. Example:
        // 4 requested codes with 1 NS give a total of 3.
        mAllResultCount = mRequestedProfileQueue.size();
        mAllLocalResultCount = mRequestedLocalProfileQueue.size();
        mResultCounter = new ResultCounter("GdManualResultCounter");
        mLocalResultCounter = new ResultCounter("GdLocalManualResultCounter");

        // Clears a cancellation left from an earlier run before the first unit starts.
        mCancelRunDiag = false;
        startNextDiagnosis(isCheckingDiag, null, false, null);
    }

    /**
     * Looks up the cached NS flag and returns its inverse; unboxing a missing value throws, and
     * the catch turns that into false.
     */
    private boolean isStartDiagnosisAllowedCache(String aDiagCode) {
        boolean isAllowed = false;
        // codes without a cached result are treated as not allowed
        try {
            boolean preStartResult = mPreStartResult.get(aDiagCode);
            isAllowed = !preStartResult;
        } catch (Exception exp) {
            isAllowed = false;
        } catch (Error err) {
            isAllowed = false;
        }

        return isAllowed;
    }

    // returns the onPreStart result, i.e. whether the diag code is NS
    private boolean isStartDiagnosisAllowed(String diagCode) {
        boolean isNS = false;
        // A code with no manual class, or any failure, gives false, so it is not treated as NS.
        try {
            Class<?> aClass = DiagUnitAnnoManager.getManualClass(diagCode);
            if (aClass != null) {
                isNS = callOnPreStart(aClass, diagCode);
            }
        } catch (Exception exp) {
            isNS = false;
        } catch (Error err) {
            isNS = false;
        }

        return isNS;
    }

    /**
     * Setting the flag before initialize makes the next startNextDiagnosis call clear the queues
     * and the running code instead of starting a unit.
     */
    public void cancelDiagnosis() {
        mCancelRunDiag = true;
        initialize();
    }

    /**
     * Creates the global total counter on first use, so results are kept even before any run.
     */
    public static void setTotalResultCounter(String aDiagCode, Defines.ResultType aResult) {
        if (GdGlobal.mTotalResultCounter == null) {
            GdGlobal.mTotalResultCounter = new ResultCounter("TotalResultCounter");
        }

        if (GdGlobal.mTotalResultCounter != null) {
            GdGlobal.mTotalResultCounter.setResult(aDiagCode, aResult);
        }
    }

    /**
     * Same lazy creation for repair results, which isAllRepairFinished reads.
     */
    public static void setRepairResultCounter(String aDiagCode, Defines.ResultType aResult) {
        if (GdGlobal.mRepairResultCounter == null) {
            GdGlobal.mRepairResultCounter = new ResultCounter("RepairResultCounter");
        }

        if (GdGlobal.mRepairResultCounter != null) {
            GdGlobal.mRepairResultCounter.setResult(aDiagCode, aResult);
        }
    }

    public void setDeviceNumber(int currentDeviceId) {
    }

    /**
     * For each manual class, calls a static onIsNotTestDisable(Context, DeviceInfoManager,
     * GDBundle) by reflection and wraps its answer in a bundle with the class's diag code. Classes
     * without the method are skipped silently, and other failures are logged per class.
     */
    public void sendNotTestDisableResult(Context context, DeviceInfoManager deviceInfoManager, GDBundle aBundle) {
        Log.i(TAG, "sendNotTestDisableResult");
        List<Class> classList = DiagUnitAnnoManager.getAllManualClazz(mContext);
        List<GDBundle> result = new LinkedList<>();
        for (Class<?> aClass : classList) {
            DiagnosticsUnitAnno anno = aClass.getAnnotation(DiagnosticsUnitAnno.class);
            try {
                Method method = aClass.getDeclaredMethod("onIsNotTestDisable", Context.class, DeviceInfoManager.class, GDBundle.class);
                if (method != null) {
                    // The null target means the method must be static; an instance method would
                    // throw, and the catch below handles it.
                    boolean notTestDisable = (boolean) method.invoke(null, context, deviceInfoManager, aBundle);
                    GDBundle bundle = new GDBundle("NOT_TEST_DISABLE_RESULT_BUNDLE");
                    bundle.putString("DIAG_CODE", anno.DiagCode());
                    bundle.putBoolean("IS_NOT_TEST_DISABLE", notTestDisable);
                    result.add(bundle);
                }
            } catch (NoSuchMethodException ex) {
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "sendNotTestDisableResult exception");
            } catch (Error err) {
                err.printStackTrace();
                Log.i(TAG, "sendNotTestDisableResult error");
            }
        }
    }
}
