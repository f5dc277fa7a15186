/*
 * Runs a manual calibration of the digital hall sensor on foldable models. It drives an external
 * FACM service with AT commands while two accelerometers watch the fold posture. The intro's start
 * runnable decides whether the test applies and whether to calibrate folded. It then triggers
 * startCal, which starts the FACM session; a volume-key broadcast can also start it. onFACMReady
 * sends the calibration command, and onFACMCommandResult moves mStatus from the calibrate step to
 * the check step, then to pass or to the fail UI. The sensor listener raises cnt whenever the
 * averaged angles show the wrong posture during a session, and five or more such readings turn a
 * successful calibration into a failure.
 */
package com.samsung.android.app.repaircal.diagunit.manual;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.common.Common;
import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.common.GdGlobal;
import com.samsung.android.app.repaircal.control.DeviceInfoManager;
import com.samsung.android.app.repaircal.control.GDNotiBundle;
import com.samsung.android.app.repaircal.control.GdFACMManager;
import com.samsung.android.app.repaircal.control.GdResultTxt;
import com.samsung.android.app.repaircal.control.GdResultTxtBuilder;
import com.samsung.android.app.repaircal.core.DiagType;
import com.samsung.android.app.repaircal.core.DiagnosticsUnitAnno;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.diagunit.control.MobileDoctorBaseActivity;
import com.samsung.android.app.repaircal.utils.Utils;

import java.io.File;

@DiagnosticsUnitAnno(
  DiagCode = "DAG",
  ExceptUSA = true,
  Parts = "DISP",
  TitleResId = R.string.digital_hallic_cal,
  Repair = true,
  DiagType = DiagType.MANUAL,
  DiagOrder = 19900
)
public class MobileDoctor_Manual_Fold_HallIC_Cal extends MobileDoctorBaseActivity {
  private static final String TAG = com.samsung.android.app.repaircal.diagunit.manual.MobileDoctor_Manual_Fold_HallIC_Cal.class.getSimpleName();
  
  public static Activity activity;
  
  /**
   * A volume change starts a FACM session the same way startCal does, but only when none is
   * running. It skips startCal's display-type and fold-mode checks and shows no progress UI, and
   * it vibrates for 500 ms instead.
   */
  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "mBroadcastReceiver - action : " + action);
        if (action.equals("android.media.VOLUME_CHANGED_ACTION") && 
          !isInFACMTest) {
          isInFACMTest = true;
          Vibrator v = (Vibrator)getSystemService(VIBRATOR_SERVICE);
          if (v != null)
            v.vibrate(500L); 
          if (mFACM != null) {
            mFACM.startFACMService(getDiagCode());
          } else {
            Log.i(TAG, "mFACM null!!");
          } 
          // Resetting cnt means only posture readings from this session count toward the
          // five-reading limit checked in onFACMCommandResult.
          cnt = 0;
          GdGlobal.mShowRebootPopup = true;
        } 
      }
    };
  
  /**
   * Holds "NA" until the menu or app-switch key reads the sysfs node. Every result record reports
   * this value as its Angle.
   */
  String hall_ic_data = "NA";
  
  protected void onSkipClick() {
    finishDiagnostic();
    this.mTotalResult = "skip&&" + this.hall_ic_data;
    setGdResult(Defines.ResultType.USKIP, this.hall_ic_data);
  }
  
  /**
   * This sensor type is also used as a literal in onCreate and as a switch case in the sensor
   * listener, so all three must change together.
   */
  private static final int SEM_ACCELEROMETER_SUB = 65687;
  
  private static final float TABLE_MODE_EVENT_CLOSE = 0.0F;
  
  private static final float TABLE_MODE_EVENT_HALF_FOLDED = 1.0F;
  
  private static final float TABLE_MODE_EVENT_OPEN = 2.0F;
  
  private float mFoldingState = 2.0F;
  
  private SensorManager mSensorManager;
  
  private Sensor mMainAccSensor;
  
  private Sensor mSubAccSensor;
  
  private int close_cnt = 0;
  
  private Button next_btn;
  
  private Button retry_btn;
  
  private String mTotalResult;
  
  /**
   * Counts averaged sensor windows in which the posture was wrong while a FACM session ran. It is
   * reset to 0 whenever a session starts.
   */
  private int cnt;
  
  boolean exist_file;
  
  File file_path;
  
  /**
   * Set to 1 when the activity is recreated or saves state, and back to 0 in onDestroy. The code
   * only logs it.
   */
  int bCheck = 0;
  
  /**
   * Guards against registering twice and makes onDestroy unregister the receiver and listener only
   * if they were registered.
   */
  private boolean mIsRegistered = false;
  
  /**
   * True from the moment a FACM session starts until a command result or failure clears it. It
   * blocks a second start from startCal or the volume receiver and enables posture counting in the
   * sensor listener.
   */
  private boolean isInFACMTest = false;
  
  /**
   * Latest 10-sample average angles for each sensor. Each stays null until its sensor fills its
   * first window, and the posture checks wait until both are set.
   */
  long[] mMainAccAngle;
  
  long[] mSubAccAngle;
  
  private AccAverage mMainAverageCounter = new AccAverage();
  
  private AccAverage mSubAverageCounter = new AccAverage();
  
  /**
   * Set in the start runnable from isDev_AT. When true, calibration runs folded on the sub screen,
   * and the sensor listener counts unfolding instead of folding.
   */
  private boolean doCalFolded = false;
  
  private boolean triggeredByVolume = false;
  
  /**
   * Shared retry counter for both FACM failure causes. It is only reset after 100 failed retries.
   */
  private int mTryCnt = 0;
  
  TEST_STEP mStatus = TEST_STEP.IDLE;
  
  /**
   * Returns true when the hall data node is missing or the model is on the excluded list.
   */
  public boolean onPreStart(Context context) {
    File file = new File("/sys/class/sensors/digital_hall/read_data");
    return (!Boolean.valueOf(file.exists()).booleanValue() || isNotTargetModel());
  }
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(this.TAG, "onCreate");
    if (savedInstanceState != null)
      this.bCheck = 1; 
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.media.VOLUME_CHANGED_ACTION");
    // One listener serves both accelerometers at delay 1 (SENSOR_DELAY_GAME) and tells them apart
    // by sensor type. Type 1 is the standard accelerometer.
    if (!this.mIsRegistered) {
      this.mIsRegistered = true;
      registerReceiver(this.mBroadcastReceiver, filter);
      this.mSensorManager = (SensorManager)getSystemService("sensor");
      this.mMainAccSensor = this.mSensorManager.getDefaultSensor(1);
      this.mSubAccSensor = this.mSensorManager.getDefaultSensor(65687);
      this.mSensorManager.registerListener(this.mAccListener, this.mMainAccSensor, 1);
      this.mSensorManager.registerListener(this.mAccListener, this.mSubAccSensor, 1);
    } 
    // Nothing calibrates until the user presses start on the intro, which runs mStartRunnable;
    // skip runs onSkipClick.
    showIntroView(getIntent().getExtras(), getString(R.string.digital_hallic_cal_title), null, 
        getString(R.string.digital_hallic_cal_desc), this.mStartRunnable, this.mSkipRunnable);
  }
  
  /**
   * mFACM stays null until the diagnostics service connects. Until then every start attempt only
   * logs instead of starting a session.
   */
  protected void onDiagnosticsServiceConnected(ComponentName name, IBinder service) {
    super.onDiagnosticsServiceConnected(name, service);
    this.mFACM = this.mDiagnosticsService.getFACMManager();
    this.mFACM.addOnFACMCommandListener(getDiagCode(), this.mFACMListener);
  }
  
  /**
   * Retry calls startCal again. Next records FAIL with the current hall data and ends the
   * diagnostic.
   */
  private void onCalFail() {
    showCalFailUi(getString(R.string.digital_hallic_cal_title), getString(R.string.digital_common_cal_failed_retry), null, 
        getString(R.string.cal_retry_btn), 
        getString(R.string.cal_next_btn), 
        paramView -> startCal(), 
        paramView -> {
          setGdResult(Defines.ResultType.FAIL, this.hall_ic_data);
          finishDiagnostic();
        });
  }
  
  /**
   * In folded mode a session starts only when semDisplayDeviceType is 5 and no session is running;
   * otherwise it only logs. In open mode it starts only when the type is -1 or 0 and no session is
   * running. For example, type 0 with no session starts calibration, while any other type shows
   * the open-phone toast.
   */
  private void startCal() {
    if (this.doCalFolded) {
      if ((getResources().getConfiguration()).semDisplayDeviceType == 5 && !this.isInFACMTest) {
        this.isInFACMTest = true;
        if (this.mFACM != null) {
          this.mFACM.startFACMService(getDiagCode());
        } else {
          Log.i(this.TAG, "mFACM null!!");
        } 
        // Starting a session clears earlier posture counts so they cannot fail this run.
        this.cnt = 0;
        GdGlobal.mShowRebootPopup = true;
        showProgressUi(getString(R.string.digital_hallic_cal_title), getString(R.string.calibrating),null,null);
      } else {
        Log.i(this.TAG, "[startCal] Dected upfold state!!");
      } 
    } else if (((getResources().getConfiguration()).semDisplayDeviceType != -1 && 
            (getResources().getConfiguration()).semDisplayDeviceType != 0) || this.isInFACMTest) {
      Toast.makeText(this, R.string.open_phone_to_start_calibration, 0).show();
    } else {
      this.isInFACMTest = true;
      if (this.mFACM != null) {
        this.mFACM.startFACMService(getDiagCode());
      } else {
        Log.i(this.TAG, "mFACM null!!");
      } 
      this.cnt = 0;
      GdGlobal.mShowRebootPopup = true;
      showProgressUi(getString(R.string.digital_hallic_cal_title), getString(R.string.calibrating),null,null);
    } 
  }
  
  private final Runnable mSkipRunnable = this::onSkipClick;
  
  /**
   * Sets mCreateRunnableCalled so doResume stops returning early. An excluded diag code reports
   * NA. A present node on a target model prepares the screen. Any other case reports NS. In every
   * branch the intro closes and doResume posts startCal, including after a result has already been
   * recorded.
   */
  private final Runnable mStartRunnable = new Runnable() {
      public void run() {
        Log.i(TAG, "mStartRunnable");
        mCreateRunnableCalled = true;
        file_path = new File("/sys/class/sensors/digital_hall/read_data");
        exist_file = file_path.exists();
        if (isExceptedTest(getDiagCode())) {
          Log.i(TAG, "Not Support Fold_HallIC_Cal - N/A");
          mTotalResult = "na&&" + hall_ic_data;
          setGdResult(Defines.ResultType.NA, hall_ic_data);
          String result = "DigitalHallICCal||" + mTotalResult;
          finishDiagnostic();
          sendDiagMessage((new GDNotiBundle("TEST_RESULT")).putString("HALLIC_DATA", hall_ic_data));
          Log.i(TAG, "[total count] na");
        } else if (exist_file && 
          !isNotTargetModel()) {
          // isDev_AT is true only for certain models on an older One UI build, and those calibrate
          // folded on the sub display only.
          doCalFolded = isDev_AT();
          if (doCalFolded)
            setDeviceScreenType(Defines.DeviceScreenType.SUB_ONLY); 
          setResultPopupStyle(Defines.ResultPopupStyle.FAIL);
          // The screen stays on during calibration.
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          mStatus = MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.IDLE;
        } else {
          Log.i(TAG, "Not Support Fold_HallIC_Cal - N/A");
          mTotalResult = "na&&" + hall_ic_data;
          setGdResult(Defines.ResultType.NS, hall_ic_data);
          String result = "DigitalHallICCal||" + mTotalResult;
          finishDiagnostic();
          sendDiagMessage((new GDNotiBundle("TEST_RESULT")).putString("HALLIC_DATA", hall_ic_data));
          Log.i(TAG, "[total count] na");
        } 
        setIntroPage(false);
        doResume();
      }
    };
  
  GdFACMManager mFACM;
  
  /**
   * Receives command results on the session started by startFACMService. The outcome depends on
   * mStatus, which records which AT command was last sent.
   */
  private final GdFACMManager.OnFACMListener mFACMListener = new GdFACMManager.OnFACMListener() {
      public void onFACMCommandResult(String response, int commandId) {
        Log.i(TAG, "[onFACMCommandResult] response : " + response);
        // Keeps the text after the first colon, up to its line break. For example, "X:OK,1,2,3\nY"
        // becomes "OK,1,2,3". A response with no colon is used whole.
        String[] buf = response.split(":");
        if (buf.length > 1)
          response = buf[1].split("\n")[0]; 
        Log.i(TAG, "[respWord] :" + response);
        // This test must come before the general "OK" branch because "OK,0,0,0" also contains
        // "OK". It ends the session and returns to IDLE without a fail UI.
        if (mStatus == MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.SENT_CAL_CMD && response.contains("OK,0,0,0")) {
          Log.i(TAG, "No read data!!");
          isInFACMTest = false;
          mStatus = MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.IDLE;
        } else if (response.contains("OK")) {
          if (mStatus == MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.SENT_CAL_CMD) {
            isInFACMTest = false;
            // Fewer than five wrong-posture readings lets the check command run. With five or more
            // the calibration is treated as done in the wrong posture and fails.
            if (cnt < 5) {
              Log.i(TAG, "SENT_CHECKING_CAL_CMD  AT+HAICTEST=0,16");
              mStatus = MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.SENT_CHECKING_CAL_CMD;
              mFACM.sendCommand(getDiagCode(), "AT+HAICTEST=0,16\r\n");
            } else {
              Log.i(TAG, "detected invalid fold state");
              mStatus = MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.IDLE;
              (new Handler(Looper.getMainLooper())).postDelayed(() -> onCalFail(), 100L);
            } 
          } else if (mStatus == MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.SENT_CHECKING_CAL_CMD) {
            // The check command succeeded. PASS is recorded on the main looper 100 ms after the
            // complete UI is shown.
            showCompleteUi(getString(R.string.calibration_complete), false);
            (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                  setGdResult(Defines.ResultType.PASS, hall_ic_data);
                  finishDiagnostic();
                },  100L);
          } else {
            Log.i(TAG, "mFACMHandler [OK]: No case!!");
          } 
        } else if (response.contains("NG")) {
          Log.i(TAG, "mStatus :" + mStatus);
          if (mStatus == MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.SENT_CAL_CMD) {
            Log.i(TAG, "FINISH_CAL_FAIL");
            isInFACMTest = false;
            mStatus = MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.IDLE;
            (new Handler(Looper.getMainLooper())).postDelayed(() -> onCalFail(), 100L);
          } else if (mStatus == MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.SENT_CHECKING_CAL_CMD) {
            Log.i(TAG, "FINISH_CHECKING_CAL_FAIL");
            isInFACMTest = false;
            mStatus = MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.IDLE;
            (new Handler(Looper.getMainLooper())).postDelayed(() -> onCalFail(), 100L);
          } else {
            Log.i(TAG, "mFACMHandler [NG]: No case!!");
          } 
        } else {
          Log.i(TAG, "mFACMHandler : No case!!");
        } 
      }
      
      // Called once the session is up. It sends the calibration command and moves mStatus to
      // SENT_CAL_CMD, so the next OK is read as the calibration result.
      public void onFACMReady() {
        Log.i(TAG, "SENT_CAL_CMD  AT+HAICTEST=0,11");
        mStatus = MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.SENT_CAL_CMD;
        mFACM.sendCommand(getDiagCode(), "AT+HAICTEST=0,11\r\n");
      }
      
      // Cause 1 retries the start, and cause 0 enables the service first and then starts it. Both
      // share mTryCnt, so 100 retries in total lead to the fail UI. Any other cause only clears
      // isInFACMTest.
      public void onFACMFailure(int cause) {
        isInFACMTest = false;
        if (cause == 1) {
          Log.i(TAG, "FAIL_TO_CONNECT_SOCKET - FAIL cnt : " + mTryCnt);
          if (mTryCnt < 100) {
            mTryCnt++;
            if (mFACM != null) {
              mFACM.startFACMService(getDiagCode());
            } else {
              Log.i(TAG, "mFACM null!!");
            } 
          } else {
            mTryCnt = 0;
            isInFACMTest = false;
            mStatus = MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.IDLE;
            (new Handler(Looper.getMainLooper())).postDelayed(() -> onCalFail(), 100L);
          } 
        } else if (cause == 0) {
          Log.i(TAG, "FACM module has not loaded!! cnt : " + mTryCnt);
          if (mTryCnt < 100) {
            mTryCnt++;
            if (mFACM != null) {
              mFACM.enableFACMService();
              mFACM.startFACMService(getDiagCode());
            } else {
              Log.i(TAG, "mFACM null!!");
            } 
          } else {
            mTryCnt = 0;
            isInFACMTest = false;
            mStatus = MobileDoctor_Manual_Fold_HallIC_Cal.TEST_STEP.IDLE;
            (new Handler(Looper.getMainLooper())).postDelayed(() -> onCalFail(), 100L);
          } 
        } 
      }
    };
  
  /**
   * IDLE moves to SENT_CAL_CMD in onFACMReady, then to SENT_CHECKING_CAL_CMD on OK with cnt below
   * 5. It returns to IDLE on no data, NG or retry exhaustion.
   */
  enum TEST_STEP {
    IDLE, SENT_CAL_CMD, SENT_CHECKING_CAL_CMD;
  }
  
  /**
   * Returns the angle in whole degrees between the vector and each axis, using acos of that
   * component over the vector length. For example, (0, 0, 9.8) gives {90, 90, 0}. It returns null
   * for null or non-3-length input, and a zero vector yields NaN, which Math.round turns into 0.
   */
  private long[] getAngle(float[] input) {
    float[] axis = { 0.0F, 0.0F, 0.0F };
    if (input != null) {
      if (input.length != axis.length)
        return null; 
    } else {
      return null;
    } 
    float x = input[0];
    float y = input[1];
    float z = input[2];
    double totalAxis = Math.sqrt((x * x + y * y + z * z));
    long[] angles = { (long)Math.round(Math.acos((x / totalAxis)) * 180.0D / 3.141592D), (long)Math.round(Math.acos((y / totalAxis)) * 180.0D / 3.141592D), (long)Math.round(Math.acos((z / totalAxis)) * 180.0D / 3.141592D)
      };
    return angles;
  }
  
  /**
   * Each sample becomes angles and goes into its sensor's ring buffer. The stored angles change
   * only when a 10-sample window completes, and the posture checks run only after both sensors
   * have an average. Corresponding angles summing near 180 mean the two halves face opposite ways
   * on that axis; for example, x angles of 60 and 118 sum to 178, within 10 of 180.
   */
  SensorEventListener mAccListener = new SensorEventListener() {
      public void onSensorChanged(SensorEvent event) {
        long[] mAverageAngle;
        switch (event.sensor.getType()) {
          case 1:
            // The values are cloned before conversion so the event's own array is not read while
            // it may be reused.
            mMainAverageCounter.putAccs(getAngle((float[])event.values.clone()));
            mAverageAngle = mMainAverageCounter.getAverage();
            if (mAverageAngle == null)
              return; 
            mMainAccAngle = mAverageAngle;
            break;
          case 65687:
            mSubAverageCounter.putAccs(getAngle((float[])event.values.clone()));
            mAverageAngle = mSubAverageCounter.getAverage();
            if (mAverageAngle == null)
              return; 
            mSubAccAngle = mAverageAngle;
            break;
        } 
        if (mMainAccAngle != null && mSubAccAngle != null)
          if (doCalFolded) {
            if (isInFACMTest && Math.abs(180L - (mMainAccAngle[0] + mSubAccAngle[0])) > 10L && Math.abs(180L - (mMainAccAngle[2] + mSubAccAngle[2])) > 10L) {
              Log.i(TAG, "[devuser] unfolding Check  x: " + (mMainAccAngle[0] + mSubAccAngle[0]) + " y:" + (mMainAccAngle[1] + mSubAccAngle[1]) + " z:" + (mMainAccAngle[2] + mSubAccAngle[2]));
              cnt = cnt + 1;
              Log.i(TAG, "[devuser] Detect Unfolding status!! : " + cnt);
            } 
          } else if (Common.hasMidSubDispModel()) {
            if (isInFACMTest && Math.abs(180L - (mMainAccAngle[1] + mSubAccAngle[1])) < 10L && Math.abs(180L - (mMainAccAngle[2] + mSubAccAngle[2])) < 10L) {
              Log.i(TAG, "[devuser] flip folding Check  y: " + (mMainAccAngle[1] + mSubAccAngle[1]) + " z:" + (mMainAccAngle[2] + mSubAccAngle[2]));
              cnt = cnt + 1;
              Log.i(TAG, "[devuser] Detect folding status!! : " + cnt);
            } 
          } else if (isInFACMTest && Math.abs(180L - (mMainAccAngle[0] + mSubAccAngle[0])) < 10L && Math.abs(180L - (mMainAccAngle[2] + mSubAccAngle[2])) < 10L) {
            Log.i(TAG, "[devuser] folder folding Check  x: " + (mMainAccAngle[0] + mSubAccAngle[0]) + " z:" + (mMainAccAngle[2] + mSubAccAngle[2]));
            cnt = cnt + 1;
            Log.i(TAG, "[devuser] Detect folding status!! : " + cnt);
          }  
      }
      
      public void onAccuracyChanged(Sensor sensor, int i) {}
    };
  
  /**
   * Returns true only when the model contains one of the listed substrings and the One UI property
   * parses to an integer below 40101. For example, "40100" gives true and "40101" gives false. A
   * read or parse error is caught and leaves the result false.
   */
  private boolean isDev_AT() {
    boolean isAT = false;
    if (Build.MODEL.contains("F92") || Build.MODEL.contains("W2022") || Build.MODEL.contains("SC-55B") || Build.MODEL.contains("SCG11")) {
      try {
        String oneUiVer = Utils.shellCommand("getprop ro.build.version.oneui").trim();
        Log.i(this.TAG, "oneUiVer : " + oneUiVer);
        if (Integer.parseInt(oneUiVer) < 40101) {
          Log.i(this.TAG, "isDev_AT true");
          isAT = true;
        } 
      } catch (Exception e) {
        e.printStackTrace();
      } catch (Error e) {
        e.printStackTrace();
      } 
    } 
    return isAT;
  }
  
  private boolean isNotTargetModel() {
    if (Build.MODEL.contains("F90") || Build.MODEL.contains("SCV44") || Build.MODEL.contains("W2020") || Build.MODEL.contains("F71") || Build.MODEL.contains("SCG12") || Build.MODEL.contains("SC-54B"))
      return true; 
    return false;
  }
  
  /**
   * Stops the FACM session and releases the receiver and both sensor registrations. The counters
   * are also reset, since this object is not reused.
   */
  protected void onDestroy() {
    super.onDestroy();
    Utils.shellCommand("setprop net.mirrorlink.on 0");
    if (this.mFACM != null)
      this.mFACM.stopFACMService(getDiagCode()); 
    if (this.mIsRegistered) {
      unregisterReceiver(this.mBroadcastReceiver);
      if (this.mSensorManager != null)
        this.mSensorManager.unregisterListener(this.mAccListener); 
    } 
    this.close_cnt = 0;
    this.bCheck = 0;
  }
  
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    this.bCheck = 1;
    Log.i(this.TAG, "[onSaveInstanceState] bCheck : " + this.bCheck);
  }
  
  /**
   * Static check run without an instance: the test is disabled exactly when the hall data node is
   * absent.
   */
  public static boolean onIsNotTestDisable(Context context, DeviceInfoManager fdm, GDBundle fd) {
    File file = new File("/sys/class/sensors/digital_hall/read_data");
    return (!Boolean.valueOf(file.exists()).booleanValue());
  }
  
  /**
   * Does nothing until the start runnable has run, so resumes while the intro is showing start
   * nothing. Posting with zero delay lets startCal run after the current callback returns.
   */
  private void doResume() {
    if (!this.mCreateRunnableCalled)
      return; 
    Log.i(this.TAG, "[onResume] bCheck : " + this.bCheck);
    Log.i(this.TAG, "[onResume] data : " + getCalHistory());
    Log.i(this.TAG, "do automatically!!");
    (new Handler()).postDelayed(new Runnable() {
          public void run() {
            startCal();
          }
        }, 0L);
  }
  
  /**
   * Each resume after start calls startCal again. A session already running is not restarted
   * because isInFACMTest blocks it.
   */
  protected void onResume() {
    doResume();
    super.onResume();
  }
  
  /**
   * The pass, fail and skip buttons each record a result. The shared tail then finishes and
   * broadcasts TEST_RESULT with hall_ic_data for any clicked id.
   */
  public void onButtonClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.btn_pass:
        this.mTotalResult = "pass&&" + this.hall_ic_data;
        setGdResult(Defines.ResultType.PASS, this.hall_ic_data);
        Log.i(this.TAG, "[total count] pass");
        break;
      case R.id.btn_fail:
        this.mTotalResult = "fail&&" + this.hall_ic_data;
        setGdResult(Defines.ResultType.FAIL, this.hall_ic_data);
        Log.i(this.TAG, "[total count] fail");
        break;
      case R.id.btn_skip:
        onSkipClick();
        Log.i(this.TAG, "[total count] Skip");
        break;
    } 
    String result = "DigitalHallICCal||" + this.mTotalResult;
    finishDiagnostic();
    Log.i(this.TAG, "[total result] : " + result);
    sendDiagMessage((new GDNotiBundle("TEST_RESULT")).putString("HALLIC_DATA", this.hall_ic_data));
  }
  
  /**
   * Key codes 82 and 187 are KEYCODE_MENU and KEYCODE_APP_SWITCH. Both refresh hall_ic_data from
   * the node. For example, a value of "175" with close_cnt at 2 switches the result popup to
   * PASS_FAIL.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    String TotalCount;
    if (keyCode == 82 || keyCode == 187) {
      Log.i(this.TAG, "onKeyDown : KEYCODE_MENU");
      this.hall_ic_data = getCalHistory();
      TotalCount = this.hall_ic_data;
      if (this.close_cnt >= 2 && Integer.parseInt(TotalCount) > 170)
        setResultPopupStyle(Defines.ResultPopupStyle.PASS_FAIL); 
    } 
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * Returns the text before the first comma, trimmed, or the whole line when there is no comma.
   * For example, "172, 3, 4" gives "172". Any exception, such as from a null line, returns
   * "false".
   */
  public String getCalHistory() {
    Log.i(this.TAG, "getCalHistory Check ");
    String NodeCalData = Utils.readOneLine("/sys/class/sensors/digital_hall/read_data");
    Log.i(this.TAG, "NodeCalData : " + NodeCalData);
    String ans = NodeCalData;
    try {
      if (NodeCalData.contains(",")) {
        ans = NodeCalData.split(",")[0].trim();
      } else {
        Log.i(this.TAG, "Not found - :");
      } 
      return ans;
    } catch (Exception e) {
      e.printStackTrace();
      Log.i(this.TAG, "ForceTouch_Not_Supported_with_error");
      return "false";
    } 
  }
  
  /**
   * Each outcome is recorded under DA / DigitalHallIC with the hall value stored as "Angle", and
   * the builder receives the same result string.
   */
  private void setGdResult(Defines.ResultType resultType, String hallcnt) {
    GdResultTxt txt = new GdResultTxt("DA", "DigitalHallIC", Utils.getResultString(resultType));
    txt.addValue("Angle", hallcnt);
    setResult(resultType, new GdResultTxtBuilder(this, Utils.getResultString(resultType), getDiagCode(), "", txt));
  }
  
  /**
   * Any diagnostics exception becomes NA with an empty angle value.
   */
  public void handleGdException(GDBundle gdBundle) {
    setGdResult(Defines.ResultType.NA, "");
  }
  
  /**
   * Keeps a 10-slot ring buffer per axis. An average is reported only when the write index has
   * just wrapped back to 0, which is once every 10 accepted samples.
   */
  private class AccAverage {
    private static final int COUNT = 10;
    
    private int mIndex = 0;
    
    private long[] mAccXs = new long[10];
    
    private long[] mAccYs = new long[10];
    
    private long[] mAccZs = new long[10];
    
    /**
     * Null or short input is ignored without moving the index, so a failed angle conversion does
     * not shorten the window.
     */
    public void putAccs(long[] vals) {
      if (vals == null)
        return; 
      if (vals.length < 3)
        return; 
      long val_x = vals[0];
      long val_y = vals[1];
      long val_z = vals[2];
      this.mAccXs[this.mIndex] = val_x;
      this.mAccYs[this.mIndex] = val_y;
      this.mAccZs[this.mIndex] = val_z;
      this.mIndex++;
      if (this.mIndex >= 10)
        this.mIndex = 0; 
    }
    
    /**
     * Returns null except right after each tenth write.
     */
    public long[] getAverage() {
      if (this.mIndex != 0)
        return null; 
      long[] ret = { getAverage(this.mAccXs), getAverage(this.mAccYs), getAverage(this.mAccZs) };
      return ret;
    }
    
    /**
     * Integer division truncates toward zero. For example, ten values summing to 905 average to
     * 90.
     */
    private long getAverage(long[] ls) {
      long sum = 0L;
      for (int i = 0; i < 10; i++)
        sum += ls[i]; 
      return sum / 10L;
    }
    
    public AccAverage() {}
  }
}
