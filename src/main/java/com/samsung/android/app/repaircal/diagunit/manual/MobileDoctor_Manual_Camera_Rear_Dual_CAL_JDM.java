/*
 * Runs a manual rear dual camera calibration step and reports PASS, FAIL, skip, NA or NS through
 * setGdResult. Pressing start on the intro screen runs mStartRunnable, which sets the static
 * support flag from the device model and then calls doResume. On JDM models, doResume launches an
 * installed after-sales calibration app under request code 0. On other models, it opens a factory
 * camera script page under request code 1, using the camera app on SDK 33 and above and the
 * cameralyzer app below that. onActivityResult turns the returned code into errCode and either
 * finishes or leaves the next onResume to show a retry/next screen. The shared state that decides
 * each branch is errCode, mFirstCal, mPerfomedTest and the static mCameraRearCal.
 */
package com.samsung.android.app.repaircal.diagunit.manual;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.common.Common;
import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.control.DeviceInfoManager;
import com.samsung.android.app.repaircal.control.GDNotiBundle;
import com.samsung.android.app.repaircal.control.GdResultTxt;
import com.samsung.android.app.repaircal.control.GdResultTxtBuilder;
import com.samsung.android.app.repaircal.core.DiagType;
import com.samsung.android.app.repaircal.core.DiagnosticsUnitAnno;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.diagunit.control.MobileDoctorBaseActivity;
import com.samsung.android.app.repaircal.utils.Utils;
import com.samsung.gdproxy.GdSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

@DiagnosticsUnitAnno(
        DiagCode = "DAE",
        TitleResId = R.string.camera_calibration,
        DiagType = DiagType.MANUAL,
        Repair = true,
        ExceptUSA = true,
        OTPRequired = true,
        Parts = "BCAM"
)
public class MobileDoctor_Manual_Camera_Rear_Dual_CAL_JDM extends MobileDoctorBaseActivity {

    private static final String TAG = MobileDoctor_Manual_Camera_Rear_Dual_CAL_JDM.class.getSimpleName();
    /**
     * Built once from external storage; onDestroy deletes this folder and a second fImage folder
     * under /log.
     */
    public static final String cal_Img_folder = Environment.getExternalStorageDirectory() + "/fImage/";
    /**
     * Negative result codes from the request-1 calibration activity. onActivityResult only stores
     * them in errCode, and the retry screen's Next button later reports that errCode as FAIL.
     */
    private static final int CAL_FAILED			= -16;
    private static final int CAL_INIT_FAIL      = -14;
    private static final int NOT_FOUND_EFS_FILE	= -17;
    private static final int NOT_FOUND_MODULE_ID = -18;
    private static final int ForHubble = 1;
    private static final int ForJDM = 0;
    private static final int NOT_FOUND_CAL_PAIR = -19;
    private static final int GET_CAL_INFO_FAILED = -20;

    private static final int CAPTURE_FAILED     = -13;
    private static final int SHOCK_DETECTED     = -12;
    private static final int AF_FAILED          = -11;
    private static final int OIS_SPEC_OUT       = -10;
    private static final int CAL_SPEC_OUT	    = -15;

    /**
     * Static, so it outlives any one activity instance. setSupportCamCAL only ever sets it to
     * true; nothing in this class clears it, and doResume reads it to choose the NS path.
     */
    public static boolean mCameraRearCal = false;

    private String m_strCameraPackage = "null";

    /**
     * One intent shared across calls; callCmdFacJDM fills in its component and extras before
     * launching it.
     */
    Intent intent  = new Intent();
    private Context mContext;
    public ProgressDialog loadingDialog;

    private TextView failText = null;
    private TextView result_txt = null;
    private PopupWindow mPopupWindow;
    View popupView;
    IntentFilter mUSBIntentFilter;

    private boolean sCzr = false;
    /**
     * Guards callCmdFacJDM so the JDM app is launched at most once per instance, even though
     * doResume runs on every onResume.
     */
    private boolean mPerfomedTest = false;
    private boolean mTestNotComplete = false;
    /**
     * True until the first multi-calibration launch. After that, each doResume on a non-JDM model
     * shows the retry/next screen instead of relaunching automatically.
     */
    private boolean mFirstCal = true;
    /**
     * Reported as the result value whenever no activity result has replaced it, for example on an
     * early skip or NA.
     */
    String errCode = "None";
    String error_solution = "Check your charts";
    public static Activity activity = null;
    /**
     * Set only when the launch on an A207 model throws ActivityNotFoundException. It makes both
     * failure paths show the guide dialog instead of reporting FAIL.
     */
    private boolean isFail207byNoPackage = false;

    private String mTotalResult;
    private Handler connectionCheckHandler = new Handler();

    /**
     * Captured at construction and refreshed at each doResume; sent as SUCC_TIME with every
     * TEST_RESULT message.
     */
    private String currentDateandTime = Common.getCurrentDateTime();

    /**
     * Given to the intro view as its skip action; it records a user skip and finishes.
     */
    private Runnable mSkipRunnable = () -> MobileDoctor_Manual_Camera_Rear_Dual_CAL_JDM.this.onSkipClick();
    /**
     * Intro start action. It sets mCreateRunnableCalled, which doResume requires before doing
     * anything, so onResume calls before start are ignored.
     */
    private Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mStartRunnable");
            mCreateRunnableCalled = true;
            m_strCameraPackage = "com.sec.factory.camera";
            try {
                // An excluded diag code is turned into a FileNotFoundException so it takes the
                // same NA-and-finish path as a failed init.
                if (isExceptedTest(getDiagCode())) {
                    throw new FileNotFoundException();
                }
                init();

                setResultPopupStyle(Defines.ResultPopupStyle.FAIL);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.i(TAG, "Not Support rear dual camera feature - N/A");
                mTotalResult = "na" + "&&" + errCode;
                setGdResult(Defines.ResultType.NA, errCode);
                String msg = "CameraRearDualCalJdm" + "||" + mTotalResult;
                sendDiagMessage(new GDNotiBundle("TEST_RESULT")
                        .putString("ERR_CODE", errCode)
                        .putString("SUCC_TIME", currentDateandTime));
                Log.i(TAG, "[total count] na");

                Log.i(TAG, "FileNotFoundException");

                finishDiagnostic();
                return;
            }

            // Runs after a normal start.
            setIntroPage(false);
            // doResume is called directly here because onResume has already run before the user
            // pressed start.
            doResume();
        }
    };

    // Only removes its own pending callbacks.
    final Runnable connectionCheckRunnable = new Runnable() {
        @Override
        public void run() {
            connectionCheckHandler.removeCallbacks(connectionCheckRunnable);
        }
    };

    /**
     * Returns false for F72, F93 and S91 models, which are the same models setSupportCamCAL marks
     * as supporting calibration, and true for every other model.
     */
    public boolean onPreStart(Context context) {
        if(isSupport_MultiCal_self()) {
            Log.i(TAG, "isSupport MultiCal self model");
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        this.mContext = this;

        showIntroView(
                getIntent().getExtras(),
                getString(R.string.camera_calibration_title),
                getString(R.string.check_your_charts),
                null,
                mStartRunnable,
                mSkipRunnable);
        // Model substrings matched here switch the screen type to SUB_ONLY. The match is by
        // substring, so any model name containing one of these codes qualifies.
        if( Build.MODEL.contains("F91") ||Build.MODEL.contains("SCG05") || Build.MODEL.contains("W2021") ||
                Build.MODEL.contains("F92") ||Build.MODEL.contains("W2022") ||
                Build.MODEL.contains("SC-55B") || Build.MODEL.contains("SCG11") ||
                Build.MODEL.contains("F93") ||Build.MODEL.contains("SC-55C") ||
                Build.MODEL.contains("SCG16") || Build.MODEL.contains("W9023")) {
            setDeviceScreenType(Defines.DeviceScreenType.SUB_ONLY);
        }
    }

    @Override
    protected void onSkipClick() {
        // Records USKIP with the current errCode, which is still "None" if no activity result has
        // arrived yet.
        mTotalResult = "skip" + "&&" + errCode;
        setGdResult(Defines.ResultType.USKIP, errCode);
        Log.i(TAG, "[total count] Skip");
        finishDiagnostic();
    }

    private boolean isSupport_MultiCal_self() {
        //check F72, F93, S91 self model
        if((Build.MODEL.contains("F72") || Build.MODEL.contains("F93") || Build.MODEL.contains("S91"))) {
            Log.i(TAG, "isSupport_MultiCal_self true");
            return true;
        }
        return false;
    }

    private void doResume() {

        // Prevents any launch until the intro start action has run.
        if(mCreateRunnableCalled == false) return;

        currentDateandTime = Common.getCurrentDateTime();

        // Unsupported models report NS here, whereas an excluded test in mStartRunnable reports
        // NA.
        if(!mCameraRearCal) {
            Log.i(TAG, "Not Support rear_dual_camera_cal feature - N/A");
            mTotalResult = "na" + "&&" + errCode;
            setGdResult(Defines.ResultType.NS, errCode);
            String msg = "CameraRearDualCalJdm" + "||" + mTotalResult;
            sendDiagMessage(new GDNotiBundle("TEST_RESULT")
                    .putString("ERR_CODE", errCode)
                    .putString("SUCC_TIME", currentDateandTime));
            Log.i(TAG, "[total count] na");
            finishDiagnostic();
        } else if (Common.isJDMmodel()) {
            callCmdFacJDM();
        } else if(!mFirstCal) {
            Log.i(TAG, "onCalFail");
            onCalFail();
        } else {
            mFirstCal = false;
            // Both the current SDK and the first SDK the device shipped with must be 33 or above
            // to use the camera app's script page; otherwise the cameralyzer is used. onCalFail
            // repeats the same test for retries.
            if(Build.VERSION.SDK_INT >= 33 && Build.VERSION.SEM_FIRST_SDK_INT >= 33) {
                Log.i(TAG, "support_Multical_FACAM");
                callCmdTos();
            } else {
                callCmdCzr();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        doResume();
    }

    /**
     * Reads four rear module IDs from sysfs and joins them as "[id0/id1/id2/id3]" with newlines
     * stripped. It then checks whether each of five tilt calibration files in /efs contains an ID
     * found in that string. Returns true when matches plus missing files reach at least 4 of 5;
     * for example, 3 matches and 1 unreadable file give 4, so true.
     */
    public boolean calHistoryCheck4multiCal() {
        Log.i(TAG, "Check Current_Cal");

        int match_cnt = 0;
        int null_cnt = 0;

        String [] tModuleId = new String[4];

        String st1[] = new String[5];
        String t1 = "sh";
        String t2 = "-c";

        String a1 = "cat";
        String a2 = "/sys/devices/svc/Camera/SVC_rear_module";
        String a3 = "/sys/devices/svc/Camera/SVC_rear_module2";
        String a4 = "/sys/devices/svc/Camera/SVC_rear_module3";
        String a5 = "/sys/devices/svc/Camera/SVC_rear_module4";

        String [] cmd = new String[]{t1, t2, a1+" "+a2};
        String [] cmd2 = new String[]{t1, t2, a1+" "+a3};
        String [] cmd3 = new String[]{t1, t2, a1+" "+a4};
        String [] cmd4 = new String[]{t1, t2, a1+" "+a5};

        tModuleId[0] = Utils.shellCommand(cmd);
        tModuleId[1] = Utils.shellCommand(cmd2);
        tModuleId[2] = Utils.shellCommand(cmd3);
        tModuleId[3] = Utils.shellCommand(cmd4);

        byte[] str22 = getByteArr("/efs/FactoryApp/camera_tilt_calibration_info_0_1");
        byte[] str32 = getByteArr("/efs/FactoryApp/camera_tilt_calibration_info_0_3");
        byte[] str33 = getByteArr("/efs/FactoryApp/camera_tilt_calibration_info_1_2");
        byte[] str44 = getByteArr("/efs/FactoryApp/camera_tilt_calibration_info_3_1");
        byte[] str45 = getByteArr("/efs/FactoryApp/camera_tilt_calibration_info_1_4");

        st1[0] = byteToString(str22);
        st1[1] = byteToString(str32);
        st1[2] = byteToString(str33);
        st1[3] = byteToString(str44);
        st1[4] = byteToString(str45);

        String tModuleId_pair = "[" + tModuleId[0] + "/" + tModuleId[1] + "/" + tModuleId[2] + "/" + tModuleId[3] + "]";

        // Shell output usually ends in a newline; removing it keeps the ID from being split, so
        // contains can match a whole ID.
        if(tModuleId_pair.contains("\n")) {
            tModuleId_pair = tModuleId_pair.replace("\n", "");
        }

        tModuleId_pair.trim();

        Log.i(TAG, "tModuleId="+tModuleId_pair);

        // A file that getByteArr could not read yields the "null" placeholder from byteToString,
        // and it is counted in null_cnt.
        for(int i=0; i<5; i++) {
            if(st1[i] == "null") {
                null_cnt++;
            }
            if(tModuleId_pair.contains(st1[i])) {
                match_cnt++;
            } else {
                Log.i(TAG, "not_matched_tModuleId["+i+"]="+st1[i]);
            }
        }

        Log.i(TAG, "match_cnt="+match_cnt +" null_cnt="+null_cnt);
        if(match_cnt + null_cnt >= 4) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Reads the whole file one byte at a time into memory. Returns null on any IOException,
     * including a missing file, and callers treat that null as "no file".
     */
    private byte[] getByteArr(String filepath) {
        int fd = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            FileInputStream fis = new FileInputStream(filepath);
            fd = fis.read();
            while(fd != -1) {
                baos.write(fd);
                fd = fis.read();
            }
            fis.close();
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes 16 bytes starting at offset 606 as text and trims surrounding whitespace. The array
     * must hold at least 622 bytes for the String constructor to accept that range. A null array
     * returns the literal "null".
     */
    String byteToString(byte[] str_arr) {
        String str2 = "null";
        if(str_arr != null) {
            str2 = new String(str_arr, 606, 0x10);
            str2 = str2.trim();
            Log.i(TAG, "byteToString str2["+str2+"]");
            return str2;
        } else {
            return str2;
        }
    }

    /**
     * Opens the camera app's script activity on the multi-calibration page with request code 1, so
     * the outcome arrives in the requestCode == 1 branch of onActivityResult.
     */
    public void callCmdTos() {
        Log.i(TAG, "start - Camera_multiCal T OS");
        Intent it_camera = new Intent("com.sec.factory.camera.ACTION_CAMERASCRIPT");
        it_camera.setClassName("com.sec.factory.camera", "com.sec.android.app.camera.ServiceCenterSupportActivity");
        it_camera.putExtra("page", "/ascenter/repair_multical.html?enforce=on");
        startActivityForResult(it_camera, 1);
    }

    /**
     * Same page and request code as callCmdTos, but routed through the cameralyzer activity.
     */
    public void callCmdCzr() {
        Log.i(TAG, "start - Camera_multiCal");
        Intent it_camera = new Intent("com.sec.factory.cameralyzer.ACTION_CAMERASCRIPT");
        it_camera.setClassName("com.sec.factory.cameralyzer", "com.sec.factory.cameralyzer.CzrV2Activity");
        it_camera.putExtra("page", "/ascenter/repair_multical.html?enforce=on");
        startActivityForResult(it_camera, 1);
    }

    /**
     * Returns false only when the calib_result file exists and its contents contain the character
     * '1'. A missing file or contents such as "0" return true, meaning calibration is still
     * needed.
     */
    public boolean calHistoryCheck() {
        Log.i(TAG, "Check Current_Cal");

        // Check Current_Cal History.
        File cal_result;
        String cal_result_path = "/mnt/vendor/persist/camera/calib_result";   // new calibration Path

        cal_result = new File("/mnt/vendor/persist/camera/calib_result");   // new calibration Path
        Log.i(TAG, "Check Current_Cal path: "+cal_result_path);
        if(cal_result.exists()) {
            String [] cmd = new String[]{"sh", "-c", "cat "+cal_result_path};
            String calHistory = Utils.shellCommand(cmd);
            Log.i(TAG, "calHistory - " + calHistory);

            if(calHistory.contains("1")) {
                Log.i(TAG, "Camera_Calibration_done");
                return false;
            } else {
                Log.i(TAG, "Need to Camera_Calibration");
            }
        }

        return true;
    }

    /**
     * Only the F72/F93/S91 model check changes mCameraRearCal. The JDM property and the sysfs
     * caminfo line are read and logged but do not affect the flag.
     */
    private static void setSupportCamCAL(Context context)
    {
        int rearCameraInfo = -1;
        String rearDualCameraInfo = null;

        if(Common.isJDMmodel()) {
            Log.i(TAG, "[JDM] sys.cameracal.support : " + GdSystemProperties.get("sys.cameracal.support"));
            if("1".equals(GdSystemProperties.get("sys.cameracal.support"))) {
                rearCameraInfo = 1;
            }
        }

        String path = "/sys/class/camera/rear/rear2_caminfo";
        rearDualCameraInfo = Utils.readOneLine(path);

        Log.i(TAG, "rearDualCameraInfo : " + rearDualCameraInfo);

        if( Build.MODEL.contains("F72") || Build.MODEL.contains("F93") || Build.MODEL.contains("S91")) {
            mCameraRearCal = true;
            Log.i(TAG, "mCameraRearCal = true");
        }
    }

    /**
     * Sets the support flag and prepares a power connect/disconnect filter. Nothing here actually
     * throws, so mStartRunnable's catch is reached only through the excluded-test check.
     */
    private void init() throws FileNotFoundException
    {
        setSupportCamCAL(mContext);

        mUSBIntentFilter = new IntentFilter();
        mUSBIntentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        mUSBIntentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
    }

    /**
     * Static check run without an activity instance. It returns true, disabling the test, unless
     * the model sets mCameraRearCal; as a side effect it leaves the static flag set for later
     * instances.
     */
    public static boolean onIsNotTestDisable(Context context, DeviceInfoManager deviceInfo, GDBundle bundle) {
        setSupportCamCAL(context);
        return !mCameraRearCal;
    }

    @Override
    protected void onDestroy() {
        // Deletes the folder entry, asks the media scanner to rescan it, then removes the
        // directory tree. Any Exception or Error is caught, so super.onDestroy always runs.
        try {
            File cal_file = new File(cal_Img_folder);
            Log.i(TAG, "cal_Img_folder: " + cal_Img_folder + " deleteFileName : " + cal_file.getName());

            if(cal_file.exists()) {
                cal_file.delete();
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(cal_file));
                sendBroadcast(intent);
                Common.DeleteDir(cal_Img_folder);
            }

            String cal_Img_folder_1 = Environment.getExternalStorageDirectory() + "/log/fImage/";
            cal_file = new File(cal_Img_folder_1);
            Log.i(TAG, "cal_Img_folder_1: " + cal_Img_folder_1 + " deleteFileName : " + cal_file.getName());

            if(cal_file.exists()) {
                cal_file.delete();
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(cal_file));
                sendBroadcast(intent);
                Common.DeleteDir(cal_Img_folder_1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void callCmdFacJDM() {
        // doResume calls this on every resume, so this guard keeps the result of the first launch
        // from triggering a second one.
        if(mPerfomedTest) {
            return;
        }
        mPerfomedTest = true;
        // The after-sales camera app takes precedence over the com.val.hardware app when both are
        // installed. With neither installed, the shared intent is launched with no component set.
        boolean jdm_WT = Common.isInstallApp(mContext, "com.sec.android.app.aftersalecamera");
        Log.i(TAG, "jdm_WT : " + jdm_WT);
        if(jdm_WT) {
            // A207 models use the older activity class inside the same package.
            if (usingOldActivity()) {
                intent.setClassName("com.sec.android.app.aftersalecamera", "com.westalgo.aftersalecamera.CameraActivity");
            } else {
                intent.setClassName("com.sec.android.app.aftersalecamera", "com.sec.android.app.aftersalecamera.CameraActivity");
            }
            intent.putExtra("testtype", "PRE");
            intent.putExtra("arg1", "rear_sub");
        } else if(Common.isInstallApp(mContext, "com.val.hardware")) {
            Log.i(TAG, "jdm_HC");
            intent.setClassName("com.val.hardware", "com.val.diagnostics.camcaliflag.CameraFlagActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("testtype", "PRE");
            intent.putExtra("arg1", "WRITE");
        } else {
            Log.i(TAG, "No category!!");
        }
        // Request code 0 routes the result to the JDM branch of onActivityResult. Launch
        // exceptions are reported immediately through onJdmLaunchFailed.
        try {
            startActivityForResult(intent, 0);
        }
        catch (java.lang.SecurityException a) {
            Log.i(TAG, "MobileDoctor_Manual_Camera_Dual SecurityException exception");
            onJdmLaunchFailed();
        }
        catch (ActivityNotFoundException e) {
            Log.i(TAG, "ActivityNotFoundException exception");
            // Only A207 models get the guide dialog on a missing package; other models fall
            // through to FAIL.
            if(Build.MODEL.contains("A207")) {
                isFail207byNoPackage = true;
                Log.i(TAG, "A207 No package..");
            }
            onJdmLaunchFailed();
        }
    }

    /**
     * Reports FAIL with the current errCode and finishes, unless the A207 flag is set. In that
     * case the guide dialog decides the outcome, and its Confirm button reports NA.
     */
    private void onJdmLaunchFailed() {
        if(isFail207byNoPackage) {
            Dialog();
            return;
        }
        mTotalResult = "fail" + "&&" + errCode;
        setGdResult(Defines.ResultType.FAIL, errCode);
        Log.i(TAG, "[total count] fail");
        sendDiagMessage(new GDNotiBundle("TEST_RESULT")
                .putString("ERR_CODE", errCode)
                .putString("SUCC_TIME", currentDateandTime));
        finishDiagnostic();
    }

    // A20s calibration guide
    private void Dialog() {
        // Not cancelable, so Confirm is the only way out, and it always records NA and finishes
        // the diagnostic.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage("Please refer to service guide for A20s calibration")
                .setCancelable(false)
                .setPositiveButton("Confirm",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, "Not Support rear dual camera feature - N/A");
                        mTotalResult = "na" + "&&" + errCode;
                        setGdResult(Defines.ResultType.NA, errCode);
                        String msg = "CameraRearDualCalJdm" + "||" + mTotalResult;
                        sendDiagMessage(new GDNotiBundle("TEST_RESULT")
                                .putString("ERR_CODE", errCode)
                                .putString("SUCC_TIME", currentDateandTime));
                        Log.i(TAG, "[total count] na");

                        finishDiagnostic();
                    }
                });


        AlertDialog alertDialog = alert.create();
        alertDialog.setTitle("Please use Calibration APK !!");
        alertDialog.show();
    }

    /**
     * Selects the older activity class for A207 models only.
     */
    private boolean usingOldActivity() {
        if(Build.MODEL.contains("A207")){
            Log.i(TAG, "usingOldActivity true");
            return true;
        }

        return false;
    }

    /**
     * Request code 1 comes from callCmdTos/callCmdCzr and request code 0 from callCmdFacJDM. The
     * request-1 branch finishes only on a verified pass; every other code just sets errCode, and
     * the following onResume shows the retry/next screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "Camera Multi Cal " + "[requestCode] : " + requestCode + " [resultCode] : " + resultCode);
        if (requestCode == 1 )	// mutiCal
        {
            switch(resultCode) {
                case Activity.RESULT_OK:
                    // RESULT_OK alone is not enough; the on-device calibration files must also
                    // match the module IDs, otherwise nothing is reported here.
                    if(calHistoryCheck4multiCal()) {
                        errCode = Integer.toString(resultCode);
                        error_solution = "" + mContext.getResources().getString(R.string.pass);

                        setResultPopupStyle(Defines.ResultPopupStyle.PASS_FAIL);

                        sendDiagMessage(new GDNotiBundle("TEST_RESULT")
                                .putString("ERR_CODE", errCode)
                                .putString("SUCC_TIME", currentDateandTime));
                        mTotalResult = "pass" + "&&" + errCode;
                        setGdResult(Defines.ResultType.PASS, errCode);
                        Log.i(TAG, "[total count] pass");
                        String msg = "CameraRearDualCalJdm" + "||" + mTotalResult;
                        if(mPopupWindow!=null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                        }
                        finishDiagnostic();
                    }
                    break;
                // Known failure codes are stored as decimal strings; for example, -17 becomes
                // "-17".
                case NOT_FOUND_EFS_FILE:
                case NOT_FOUND_MODULE_ID:
                case NOT_FOUND_CAL_PAIR:
                case CAPTURE_FAILED:
                case AF_FAILED:
                case OIS_SPEC_OUT:
                case SHOCK_DETECTED:
                case CAL_SPEC_OUT:
                case CAL_FAILED:
                case CAL_INIT_FAIL:
                case GET_CAL_INFO_FAILED:
                    errCode = Integer.toString(resultCode);
                    Log.i(TAG, "Camera_multiCal_errCode" + errCode);
                    break;
                // RESULT_CANCELED is 0, so errCode becomes "0", and the skip message is prepared
                // for display.
                case Activity.RESULT_CANCELED:
                    errCode = Integer.toString(resultCode);
                    error_solution = "" + ("Error[" + errCode + "] " + mContext.getResources().getString(R.string.result_skipped));
                    break;
                default:
                    // Unknown codes are stored as hexadecimal, so a negative code becomes 8 hex
                    // digits. Any result whose hex contains "a10f" is reduced to exactly "a10f".
                    errCode = Integer.toHexString(resultCode);
                    Log.i(TAG, "Camera_multiCal_errCode_default" + errCode);
                    if(errCode.contains("a10f")) {
                        errCode = "a10f";
                    }
                    break;
            }
        } else if (requestCode == 0) // JDM
        {
            // For the JDM app only RESULT_OK counts as a pass; every other code is FAIL, or the
            // guide dialog on A207 with no package.
            if (resultCode == RESULT_OK) {
                mTotalResult = "pass" + "&&" + errCode;
                setGdResult(Defines.ResultType.PASS, errCode);
                Log.i(TAG, "[total count] pass");
                String msg = "CameraRearDualCalJdm" + "||" + mTotalResult;

                Log.i(TAG, "Camera Dual Test Finish");
                sendDiagMessage(new GDNotiBundle("TEST_RESULT")
                        .putString("ERR_CODE", errCode)
                        .putString("SUCC_TIME", currentDateandTime));
                finishDiagnostic();
            } else {
                if(isFail207byNoPackage) {
                    Dialog();
                } else {
                    mTotalResult = "fail" + "&&" + errCode;
                    setGdResult(Defines.ResultType.FAIL, errCode);
                    Log.i(TAG, "[total count] fail");
                    String msg = "CameraRearDualCalJdm" + "||" + mTotalResult;

                    Log.i(TAG, "Camera Dual Test Finish");
                    sendDiagMessage(new GDNotiBundle("TEST_RESULT")
                            .putString("ERR_CODE", errCode)
                            .putString("SUCC_TIME", currentDateandTime));
                    finishDiagnostic();
                }
            }
        }

    }

    /**
     * Logs menu and key code 187 presses without consuming them; every key still goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == 187) {
            Log.i(TAG, "onKeyDown : KEYCODE_MENU");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pass, skip and fail buttons set the result type. Any other id leaves mTotalResult unchanged,
     * but the code still dismisses the popup, sends TEST_RESULT and finishes.
     */
    @Override
    public void onButtonClick(View v)
    {
        switch(v.getId()) {
            case R.id.btn_pass:
                mTotalResult = "pass" + "&&" + errCode;
                setGdResult(Defines.ResultType.PASS, errCode);
                Log.i(TAG, "[total count] pass");
                break;

            case R.id.btn_skip:
                mTotalResult = "skip" + "&&" + errCode;
                setGdResult(Defines.ResultType.USKIP, errCode);
                Log.i(TAG, "[total count] Skip");
                break;

            case R.id.btn_fail:
                mTotalResult = "fail" + "&&" + errCode;
                setGdResult(Defines.ResultType.FAIL, errCode);
                Log.i(TAG, "[total count] fail");
                break;
            default:
                break;
        }
        String msg = "CameraRearDualCalJdm" + "||" + mTotalResult;

        Log.i(TAG, "Camera Dual Test Finish");
        if(mPopupWindow!=null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        sendDiagMessage(new GDNotiBundle("TEST_RESULT")
                .putString("ERR_CODE", errCode)
                .putString("SUCC_TIME", currentDateandTime));
        finishDiagnostic();
    }

    /**
     * Only logs power connect and disconnect actions; it changes no state and affects no result.
     */
    private BroadcastReceiver UsbConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.i(TAG, "onReceive start, action : " + action);
            //charging through usb Cable
            if (action.equals(Intent.ACTION_POWER_CONNECTED))
            {
                Log.i(TAG, "UsbConnectionReceiver() ACTION_POWER_CONNECTED");
                Log.i(TAG, "connected with GD");

            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED))
            {
                Log.i(TAG, "UsbConnectionReceiver() ACTION_POWER_DISCONNECTED");

            }
        }// end of onReceive

    };

    /**
     * Shows at most one progress dialog; repeated calls while one is showing do nothing.
     */
    public void startLoading(Context context) {
        if(loadingDialog == null) {
            Log.i(TAG, "startLoading");
            loadingDialog = ProgressDialog.show(context, "Connecting...", "Please Wait...", false, true);
        }
    }

    /**
     * Safe to call repeatedly: the null check and reset make a second call a no-op.
     */
    public void endLoading() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Wraps the result type and value under the "CameraCalData" key in a result text, then passes
     * both to setResult. Callers decide separately whether to notify and finish.
     */
    private void setGdResult(Defines.ResultType resultType, String resultValue) {
        GdResultTxt gdResultTxt = new GdResultTxt(
                "DA",
                "CameraDualCal",
                Utils.getResultString(resultType));
        gdResultTxt.addValue("CameraCalData", resultValue);
        setResult(resultType,
                new GdResultTxtBuilder(this,
                        Utils.getResultString(resultType),
                        getDiagCode(),
                        "",
                        gdResultTxt
                ));
    }

    /**
     * The retry button relaunches the same script activity doResume would choose, again with
     * request code 1. The next button reports FAIL with whatever errCode the last result left.
     */
    private void onCalFail() {
        showCalFailUi(
                getString(R.string.camera_calibration_title),
                getString(R.string.digital_common_cal_failed_retry),
                null,
                getString(R.string.cal_retry_btn),
                getString(R.string.cal_next_btn),
                v -> {
                    if(Build.VERSION.SDK_INT >= 33 && Build.VERSION.SEM_FIRST_SDK_INT >= 33) {
                        callCmdTos();
                    } else {
                        callCmdCzr();
                    }
                },
                v -> {
                    setGdResult(Defines.ResultType.FAIL, errCode);
                    finishDiagnostic();
                });
    }


    /**
     * Records NA with an empty value; it does not finish the diagnostic itself.
     */
    @Override
    public void handleGdException(GDBundle bundle) {
        setGdResult(Defines.ResultType.NA, "");
    }
}
