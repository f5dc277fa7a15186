/*
 * Runs a manual range sensor self-calibration step inside the diagnostics framework. The intro
 * page leads to mStartRunnable, which checks for the sysfs calibration node, sets the music volume
 * to half of its maximum and then waits for a volume key. A volume key press schedules DO_CAL on
 * mMainHandler, whose handler reads the node through a shell cat and treats the trimmed text
 * "PASS" as success. Failed reads alternate between a guidance prompt and a fail screen through
 * the mFirstCal flag, and each reported result goes through setGdResult. onDestroy cancels pending
 * work, releases the player and writes back the saved music volume.
 */
package com.samsung.android.app.repaircal.diagunit.manual;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.common.Defines.ResultPopupStyle;
import com.samsung.android.app.repaircal.common.Defines.ResultType;
import com.samsung.android.app.repaircal.control.GDNotiBundle;
import com.samsung.android.app.repaircal.control.GdResultTxt;
import com.samsung.android.app.repaircal.control.GdResultTxtBuilder;
import com.samsung.android.app.repaircal.core.DiagType;
import com.samsung.android.app.repaircal.core.DiagnosticsUnitAnno;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.diagunit.control.MobileDoctorBaseActivity;
import com.samsung.android.app.repaircal.utils.UiUtils;
import com.samsung.android.app.repaircal.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@DiagnosticsUnitAnno(
        DiagCode = "AJI",
        DiagType = DiagType.MANUAL,
        Repair = false,
        TitleResId = R.string.range_sensor_calibration,
        Parts = {"BATT", "BCAM", "DISP", "SPKR", "FCAM", "BGLS", "SPBA", "CHAR"})
public class MobileDoctor_Manual_RangeSensor_Cal_Self extends MobileDoctorBaseActivity {

    private static final String TAG = "MobileDoctor_Manual_RangeSensor_Cal_Self";

    // Existence of this node decides support, and the text read from it through cat is the
    // calibration outcome compared with "PASS".
    private static final String RANG_SENSOR_CAL_SELF_HANDLE = "/sys/class/sensors/range_sensor/open_calibration";

    private TextView mNotiText;

    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    // True means the next failed read is the first of a pair and only shows guidance with a ring
    // sound; false means the next failed read opens the fail screen and resets the flag to true.
    private boolean mFirstCal = true;

    // Stays 0 until mStartRunnable reads the real volume; onDestroy writes it back only when
    // mAudioManager was created.
    private int mMusicCurrentVolume = 0;

    private static final int DO_CAL = 1;

    // Passed to exec as an array, so sh -c receives the whole cat command as a single argument.
    String[] doRangeSensorCal_SELF = {"sh", "-c", "cat " + RANG_SENSOR_CAL_SELF_HANDLE};

    // Returns the negation of the node check, so true means the device lacks the calibration node.
    public boolean onPreStart(Context context) {
        return !isSupport_RangeCal_self();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Starting from the intro page runs mStartRunnable, and skipping runs mSkipRunnable.
        showIntroView(getIntent().getExtras(),
                getString(R.string.range_sensor_calibration_title),
                getString(R.string.range_calibration_desc),
                null, mStartRunnable, mSkipRunnable);
    }

    @Override
    protected void onSkipClick() {
        finishDiagnostic();
        sendResult(ResultType.USKIP, "MANUAL_SKIP");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // The handler is bound to the main looper, so a pending DO_CAL would still fire after
        // destruction unless it is removed here.
        mMainHandler.removeMessages(DO_CAL);
        releaseMediaPlayer();
        if (mAudioManager != null) {
            // The null check covers the case where the user left before mStartRunnable ever ran
            // and no volume was saved.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMusicCurrentVolume, 0);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.i(TAG, "onKeyDown : KEYCODE_VOLUME_UP_DOWN");

                if (mNotiText != null) {
                    // Only reachable once mStartRunnable has found the node and set mNotiText. The
                    // calibration starts one second after the key press, and a press is ignored
                    // while a DO_CAL is already pending.
                    if (event.getRepeatCount() == 0 && !mMainHandler.hasMessages(DO_CAL)) {
                        mLayoutManager.setProgressVisibility(true);
                        mMainHandler.sendEmptyMessageDelayed(DO_CAL, 1000);
                    }
                    return true;

                } else {
                    // Before the node is found, volume keys keep their normal volume behaviour.
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onButtonClick(View v) {
        switch (v.getId()) {
            case (R.id.btn_skip):
                Log.i(TAG, "manual skip");
                sendResult(ResultType.USKIP, "MANUAL_SKIP");
                break;
            case (R.id.btn_fail):
                Log.i(TAG, "manual fail");
                sendResult(ResultType.FAIL, "MANUAL_FAIL");
                break;
        }
    }


    // Finishes the unit, posts a TEST_RESULT notification carrying resultMsg, then records the
    // result code.
    private void sendResult(ResultType result, String resultMsg) {
        Log.i(TAG, "sendResult");
        finishDiagnostic();
        GDNotiBundle noti = new GDNotiBundle("TEST_RESULT");
        noti.putString("MSG", resultMsg);
        sendDiagMessage(noti);
        setGdResult(result);
        Log.i(TAG, "[total count] " + result);
    }

    private void doResume() {
        if(mCreateRunnableCalled) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        doResume();

    }



    // Only checks that the node exists; any Exception or Error during the check, such as a
    // security refusal, yields false.
    private boolean isSupport_RangeCal_self() {
        Log.i(TAG, "isSupport_RangeCal_self");
        boolean ret = false;
        try {
            String node = RANG_SENSOR_CAL_SELF_HANDLE;
            File f = new File(node);
            if (f.exists()) {
                Log.i(TAG, "isSupport_RangeCal_self exist file : " + node);
                ret = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        } catch (Error error) {
            error.printStackTrace();
            ret = false;
        }

        Log.i(TAG, "isSupport_RangeCal_self : " + ret);
        return ret;
    }

    // Returns an empty string when the command throws, so the caller's trim and equals never see
    // null and treat it as not PASS.
    private String doCal() {
        Log.i(TAG, "Start doCal!!");
        String result = "";

        try {
            result = shellCommand(doRangeSensorCal_SELF);
            Log.i(TAG, "result : " + result);

        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();

        }
        return result;
    }

    // Collects standard output line by line, each with a trailing newline; a node holding PASS
    // gives "PASS\n", which the caller trims. On an exception, whatever was read so far is
    // returned, possibly empty.
    public String shellCommand(String[] input) {
        StringBuffer output = new StringBuffer();
        try {
            Process process = Runtime.getRuntime().exec(input);

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                output.append(line + "\n");
            }

            process.destroy();

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.i(TAG, "Unable to execute [" + input + "] command");
        }
        return output.toString();
    }

    // Retry reruns mStartRunnable, which rebuilds the guidance UI and waits for another key press;
    // next records FAIL and finishes without posting a TEST_RESULT notification.
    private void onCalFail() {
        mLayoutManager.setDiagnosticUnitBottomVisible(false);
        showCalFailUi(getString(R.string.range_sensor_calibration_title),
                getString(R.string.digital_common_cal_failed_retry), null,
                getString(R.string.cal_retry_btn), getString(R.string.cal_next_btn),
                view -> mStartRunnable.run(),
                view -> {
                    setGdResult(ResultType.FAIL);
                    finishDiagnostic();
                });
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void setGdResult(ResultType r) {
        // The result label comes from Utils.getResultString for the same ResultType passed to
        // setResult.
        GdResultTxt gdResultTxt = new GdResultTxt("AJ", "RangeCal_self", Utils.getResultString(r));
        setResult(r, new GdResultTxtBuilder(getApplicationContext(), Utils.getResultString(r), getDiagCode(), "", gdResultTxt));
    }

    @Override
    public void handleGdException(GDBundle gdBundle) {
        // Any exception reported by the framework is recorded as NA.
        setGdResult(ResultType.NA);
    }

    // Runs on the main looper so layout and MediaPlayer calls happen on the UI thread; the shell
    // read in doCal also runs on this thread.
    Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            Log.i(TAG, "mMenuHandler msg.what : " + msg.what);
            switch (msg.what) {
                case DO_CAL:
                    Log.i(TAG, "DO_CAL") ;

                    // trim removes the newline appended by shellCommand, so "PASS\n" matches.
                    String rangeSensorCal_Self_Result = doCal().trim();
                    mLayoutManager.setProgressVisibility(false);

                    if (rangeSensorCal_Self_Result.equals("PASS")) {
                        Log.i(TAG, "PASS rangeSensor Cal");
                        // Clearing mNotiText makes later volume presses fall back to default
                        // handling, so no second calibration can be scheduled after a pass.
                        mNotiText = null;
                        // music
                        releaseMediaPlayer();
                        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.airplane_ding_dong);
                        sendResult(ResultType.PASS, "PASS");
                    } else {
                        // Trace: first failed read finds mFirstCal true, shows guidance, plays
                        // ddiring and sets it false; the second failed read finds false, resets it
                        // to true and opens the fail screen, so a retry again gets one guided
                        // attempt.
                        if (!mFirstCal) {
                            mFirstCal = true;
                            Log.i(TAG, "onCalFail");
                            onCalFail();
                        } else {
                            String text = getString(R.string.range_sensor_bottom_guidance1) + " " + getString(R.string.range_sensor_bottom_guidance2);
                            mLayoutManager.setDiagnosticUnitBottomDesc(text);
                            // music
                            releaseMediaPlayer();
                            mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.ddiring);
                            mFirstCal = false;
                        }
                    }
                    // music set
                    mMediaPlayer.setLooping(false);
                    // Plays the sound picked above; on the fail-screen branch no new player is
                    // created, so the one created by the earlier failed read is started again.
                    mMediaPlayer.start();

                    // vibration
                    Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (mVibrator != null) {
                        // A 500 ms vibration accompanies every calibration outcome along with the
                        // sound.
                        mVibrator.vibrate(500);
                    }
                    break;
                default:
                    Log.i(TAG, "mMainHandler No case");
                    break;
            }
        }
    };

    private final Runnable mSkipRunnable = () -> {
        Log.i(TAG, "mSkipRunnable");
        onSkipClick();
    };

    private final Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mStartRunnable");
            // Base-class flag marking that the start path has run, which doResume checks.
            mCreateRunnableCalled = true;
            String infoText = getString(R.string.range_sensor_calibration_title);
            String descText = getString(R.string.calibrating);
            showProgressUi(infoText, descText);

            descText = (UiUtils.isTabletModel() ?
                    getString(R.string.camera_sub_cam_range_cal_start_tablet) :
                    getString(R.string.camera_sub_cam_range_cal_start))
                    + '\n' + getString(R.string.range_calibration_guidance);
            // The progress view is swapped for the guidance text, with a tablet-specific start
            // line followed by the shared guidance line.
            mLayoutManager.replaceProgressToDescription(descText);

            // Keeps the screen on and shown over the lock screen while the unit waits for the key
            // press.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Creating the manager only once means a retry does not overwrite the saved volume
            // with the already halved one.
            if (mAudioManager == null) {
                mAudioManager  = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The user's music volume is saved before it is changed so onDestroy can restore it.
                mMusicCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            // Integer division rounds down, e.g. a maximum of 15 gives 7.
            mAudioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2,
                    0);


            // The node is checked again here because retry reaches this path too; only the
            // supported branch sets mNotiText, which is what lets volume keys start calibration.
            if (isExceptedTest(getDiagCode())) {
                Log.i(TAG, "RangeSensorCal_Self finish");

                sendResult(ResultType.NA, "NA_EXCEPTED");

            } else if (isSupport_RangeCal_self()) {
                Log.i(TAG, "start");
                // Result popups for this unit use the FAIL style once calibration is armed.
                setResultPopupStyle(ResultPopupStyle.FAIL);
                mNotiText = findViewById(R.id.description_view);

            } else {
                Log.i(TAG, "Not support self rangeSensor cal");
                sendResult(ResultType.NA, "NS_NO_NODE");
            }

            // Leaves the intro page state whichever branch was taken above.
            setIntroPage(false);
            doResume();
        }
    };
}
