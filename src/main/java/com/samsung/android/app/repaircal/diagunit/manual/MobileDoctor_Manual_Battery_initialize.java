/*
 * Runs a manual battery reset: after an intro and a confirmation dialog it resets several battery
 * counters under /efs and sysfs through shell commands, then reports the readings from before and
 * after the reset. Control reaches showProgressBatteryInitialize from the start dialog, or from a
 * valid scanned or typed battery code, and that method schedules a three-step handler sequence on
 * the main looper. INIT_CAL reads the "before" values, START_CAL writes the reset values and reads
 * the "after" values, and FINISH_CAL decides pass or fail and calls sendDiagnosticMessage. The
 * before_* and get_* fields are state shared between that sequence and the result builders, so the
 * three steps must finish in order before a PASS or FAIL result is sent.
 */
package com.samsung.android.app.repaircal.diagunit.manual;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.control.GDNotiBundle;
import com.samsung.android.app.repaircal.control.GdResultTxt;
import com.samsung.android.app.repaircal.control.GdResultTxtBuilder;
import com.samsung.android.app.repaircal.core.DiagType;
import com.samsung.android.app.repaircal.core.DiagnosticsUnitAnno;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.diagunit.control.MobileDoctorBaseActivity;
import com.samsung.android.app.repaircal.diagunit.control.QRScannerActivity;
import com.samsung.android.app.repaircal.utils.UiUtils;
import com.samsung.android.app.repaircal.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;

@DiagnosticsUnitAnno(DiagCode = "DA3", Parts = "BATT", TitleResId = R.string.battery_initialization, DiagType = DiagType.MANUAL, Repair = true, OTPRequired = true)
public class MobileDoctor_Manual_Battery_initialize extends MobileDoctorBaseActivity {
    private final String TAG = "Battery_initialize";
    /**
     * First handler message code. The handler defines START_CAL as 1 and FINISH_CAL as 2, so this
     * value must stay distinct from both.
     */
    private final int INIT_CAL = 0;
    /**
     * Each handler step is scheduled 500 ms after the previous one, so the sequence takes at least
     * 1.5 s plus the shell delays inside each step.
     */
    private final long HANDLER_DELAY_TIME = 500L;

    /**
     * The get_* fields hold readings taken after the reset. They start as the text "null", so a
     * result sent before START_CAL runs, such as N/S or a skip, reports "null" in these slots.
     */
    private String get_asoc_Val = "null";
    private String get_disc_Val = "null";
    private String get_bsoh_Val = "null";

    // get value before cal
    private String before_asoc_Val = "null";
    /**
     * Like before_asoc_Val, these are filled by INIT_CAL and stay "null" if the sequence never
     * starts.
     */
    private String before_disc_Val = "null";
    private String before_bsoh_Val = "null";

    /**
     * Set from whether the bsoh file exists when the reset starts. When it is false, no bsoh reset
     * is done and both bsoh values are forced to "-1".
     */
    private boolean isSupportBSOH = false;
    /**
     * True only while the manual code entry layout is shown. It decides how the action bar home
     * button is handled.
     */
    private boolean mIsManualInputPage = false;

    private final boolean EXCEPT_QR = true;
    private boolean mIsTablet = false;
    private PopupWindow mPopupWindow;
    /**
     * mCurBatteryQRData is read again at FINISH_CAL and goes into every result string. Its empty
     * default is what a skip or N/S result reports.
     */
    private String mPrevBatteryQRData = "";
    private String mCurBatteryQRData = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        mIsTablet = UiUtils.isTabletModel();
        // The intro view gets the start and skip runnables. Nothing runs until the user picks one
        // of them.
        showIntroView(getIntent().getExtras(), getString(R.string.battery_initialization_title),
            null, null, mStartRunnable, mSkipRunnable);
    }

    public boolean onPreStart(Context context) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // On the manual entry page, home hides the keyboard and returns to the confirm page. The
        // superclass handling is not run.
        if (mIsManualInputPage && id == android.R.id.home) {
            Log.i(TAG, "home pressed");
            showKeyboard(null, false);
            confirmNewBattery();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    private final Runnable mSkipRunnable = this::onSkipClick;

    /**
     * Marks the start as requested and asks the user to confirm before any battery file is
     * changed.
     */
    private final Runnable mStartRunnable = () -> {
        Log.i(TAG, "mStartRunnable");
        mCreateRunnableCalled = true;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so the user must choose a button. Cancel records a
            // skip and Ok starts the reset.
            builder.setTitle(R.string.reset_battery_cycle_dialog_title)
                .setMessage(mIsTablet ? R.string.reset_battery_cycle_dialog_description_tablet :
                    R.string.reset_battery_cycle_dialog_description_phone)
                .setCancelable(false)
                .setNegativeButton(R.string.dialog_cancel_button, (dialog, which) -> {
                    dialog.dismiss();
                    onSkipClick();
                })
                .setPositiveButton(R.string.battery_initialization_dialog_ok, (dialog, which) -> {
                    // Leaves the intro page and stores the battery code already on file before
                    // starting the reset.
                    setIntroPage(false);
                    dialog.dismiss();
                    mPrevBatteryQRData = QR_Read();
                    showProgressBatteryInitialize();
                });

            AlertDialog loseAlertDialog = builder.create();
            loseAlertDialog.show();

        } catch (Exception e){
            e.printStackTrace();
        }
    };

    @Override
    protected void onSkipClick() {
        // Records USKIP using whatever values the fields hold at that moment. Before INIT_CAL
        // runs, all of them are still "null".
        setGdResult(Defines.ResultType.USKIP);
        finishDiagnostic();
    }

    // confirm_battery page _ set Battery Qr code
    private void confirmNewBattery() {
        // Shows the page for recording a new battery code. It offers a camera scan or manual
        // entry, turns off the bottom bar and shows a back arrow in the action bar.
        setContentLayout(R.layout.confirm_new_battery_layout);
        mIsManualInputPage = false;
        mLayoutManager.setDiagnosticUnitBottomVisible(false);
        mLayoutManager.setActionBar(getString(R.string.confirm_new_battery), true);

        Button QRScanBtn = findViewById(R.id.qr_scan_button);
        QRScanBtn.setOnClickListener(mQRScanListener);

        Button Manualbtn = findViewById(R.id.barcode_button);
        Manualbtn.setOnClickListener(v -> setManualInputUi());
        // Rereads the stored code each time this page opens, so mPrevBatteryQRData reflects the
        // file as it is now.
        mPrevBatteryQRData = QR_Read();
    }

    private final View.OnClickListener mQRScanListener = (v) -> {
        // Accepts QR and Data Matrix codes from camera 0 in a locked orientation. The beep is off
        // and no barcode image is kept.
        ScanOptions qroptions = new ScanOptions();
        qroptions.setDesiredBarcodeFormats(ScanOptions.QR_CODE, ScanOptions.DATA_MATRIX); //QR+DM code
        qroptions.setCaptureActivity(QRScannerActivity.class);
        qroptions.setOrientationLocked(true);
        qroptions.setCameraId(0);
        qroptions.setBeepEnabled(false);
        qroptions.setBarcodeImageEnabled(false);

        this.mQRScannerLauncher.launch(qroptions);
    };

    /**
     * An empty result, as returned when the scan is cancelled, only shows a toast. A code that
     * passes isCorrectQR is saved to the file before the reset starts. Any other code leaves the
     * user on the page.
     */
    private final ActivityResultLauncher<ScanOptions> mQRScannerLauncher = registerForActivityResult(new ScanContract(), result -> {
        String scanResult = result.getContents();
        if (TextUtils.isEmpty(scanResult)) {
            Log.e(TAG, "Result ] incorrect data");
            Toast.makeText(this, "Invalid QR code" , Toast.LENGTH_SHORT).show();
        } else {
            Log.i(TAG, "Result ] result : " + scanResult);
            if (isCorrectQR(scanResult)) {
                Toast.makeText(this, "QR scan Data : " + scanResult , Toast.LENGTH_SHORT).show();
                QR_Write(scanResult);
                showProgressBatteryInitialize();
            } else {
                Toast.makeText(this, "incorrect QR code : " + scanResult, Toast.LENGTH_SHORT).show();
            }
        }
    });

    // When "Enter a Number" is pressed on the QRCode page
    private void setManualInputUi() {
        // Shows the layout for typing the code, focuses the input box and attaches live validation
        // to it.
        setContentLayout(R.layout.confirm_new_battery_manual_layout);
        mIsManualInputPage = true;
        LinearLayout contentLayout = findViewById(R.id.qr_number_input_container);
        EditText qrInputEditText = findViewById(R.id.qr_input_edit);
        qrInputEditText.requestFocus();
        setEventEditText(qrInputEditText);

        UiUtils.setRoundedCorner(getApplicationContext(), contentLayout, 15);
        final TextView findYurCodeBtn = findViewById(R.id.find_your_code);
        findYurCodeBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        findYurCodeBtn.setOnClickListener(v -> setCustomDialogUi(qrInputEditText, false));

        // Shows the help dialog right away with isShow true, so the keyboard comes back after Ok.
        // The "find your code" link opens the same dialog with isShow false.
        setCustomDialogUi(qrInputEditText, true);
    }

    /**
     * When hiding with no view given, the window token of the current focus is used instead.
     */
    private void showKeyboard(View v, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (isShow) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        } else {
            if (v == null) {
                v = getCurrentFocus();
            }
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // QR Check dialog
    private void setCustomDialogUi(View v, boolean isShow) {
        // Hides the keyboard before showing the dialog. It is shown again on Ok only when isShow
        // is true.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.finding_your_new_battery_title)
            .setMessage(R.string.finding_your_new_battery_description)
            .setCancelable(true)
            .setPositiveButton(R.string.dialog_ok_button, (dialog, which) -> {
                dialog.dismiss();
                if (isShow) {
                    showKeyboard(v, true);
                }
            });

        showKeyboard(v, false);
        AlertDialog qrCheckAlertDialog = builder.create();
        qrCheckAlertDialog.show();
    }

    private void dismissPopupWindow() {
        // Clears the field after dismissing so a second call does nothing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Accepts a non-empty string that starts with "GH43" and is 26 to 28 characters long,
     * inclusive. For example, "GH43" plus 22 more characters (26 in total) passes, while 25 or 29
     * characters fail, and so do null and empty strings.
     */
    private boolean isSamsungBattery(String qr_data){
        return !TextUtils.isEmpty(qr_data) && qr_data.startsWith("GH43") && qr_data.length()>=26 && qr_data.length()<=28;
    }

    private boolean isCorrectQR(String qr_data) {
        return isSamsungBattery(qr_data);
    }

    /**
     * Adds two behaviours to the input box: live error display while typing, and submission on
     * Enter.
     */
    private void setEventEditText(EditText edit) {
        TextView qrNumberDescriptionText = findViewById(R.id.qr_number_input_title);
        TextView incorrectQrNumberText = findViewById(R.id.incorrect_qr_number);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String data = s.toString();
                // The error is shown only for non-empty text that fails the check, so clearing the
                // box hides it again. This check uses the raw text, while the Enter handler trims
                // the text first.
                if (!isCorrectQR(data) && !data.isEmpty()) {
                    incorrectQrNumberText.setVisibility(View.VISIBLE);
                    qrNumberDescriptionText.setTextColor(getColor(R.color.input_title_input_text_red_color));
                } else {
                    incorrectQrNumberText.setVisibility(View.GONE);
                    qrNumberDescriptionText.setTextColor(getColor(R.color.input_title_input_text_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // The text is trimmed before the check, so "GH43…" followed by a trailing space is
                // accepted here.
                String data = edit.getText().toString().trim();
                if (isCorrectQR(data)) {
                    QR_Write(data);
                    showProgressBatteryInitialize();
                    // Consuming Enter for a valid code stops the key from reaching the box. For an
                    // invalid code, false lets normal key handling go on.
                    return true;
                }
            }
            return false;
        });
    }

    // progress view - Processing Resetting Battery Cycle...
    private void showProgressBatteryInitialize() {
        // Shows the progress screen first, then checks support and starts the handler sequence.
        showProgressUi(getString(R.string.battery_initialization_title),
            getString(R.string.battery_initialization_progress_description));
        runBatteryInitialize();
    }

    // runDiagnostic -> battery init
    private void runBatteryInitialize() {
        try {
            // The reset goes ahead only if the asoc file exists and the base class does not
            // exclude this diagnostic code. Otherwise N/S is sent at once, with every value still
            // "null".
            if (checkAsocFile() && !isExceptedTest(getDiagCode())) {
                bHasBottomMenu = true;
                // Writes the current time to a file under /efs before any counter is reset.
                updateTimeInfo();

                isSupportBSOH = checkBsohFile();
                Log.i(TAG, "isSupportBSOH : " + isSupportBSOH);

                // Keeps the screen on while the delayed handler steps run.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mHandler.sendEmptyMessageDelayed(INIT_CAL, HANDLER_DELAY_TIME);
            } else{
                Log.i(TAG, "Not Support Battery cycle initialize - N/S");
                Log.i(TAG, "result_data : " + getResultForDebug(Defines.ResultType.NS));
                sendDiagnosticMessage(Defines.ResultType.NS);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main looper, so the shell commands and Thread.sleep calls in setBatteryVal block
     * the UI thread for each step.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        final int START_CAL = 1;
        final int FINISH_CAL = 2;

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "Battery Init mHandler msg.what: " + msg.what);

            if (msg.what == INIT_CAL) {
                Log.i(TAG, "INIT_CAL - BattInit ");
                setBatteryVal(false);
                if (!isSupportBSOH) {
                    // Overrides the initial "null" so results show "-1" for bsoh when the file is
                    // absent.
                    before_bsoh_Val = "-1"; // not support
                }
                mHandler.sendEmptyMessageDelayed(START_CAL, HANDLER_DELAY_TIME);
            } else if (msg.what == START_CAL) {
                Log.i(TAG, "START_CAL");
                // START_CAL writes the reset values and reads them back into the get_* fields.
                // These are the values FINISH_CAL judges.
                setBatteryVal(true);

                if (!isSupportBSOH) {
                    get_bsoh_Val = "-1"; // not support
                }

                showCompleteUi(getString(R.string.reset_complete), false);
                mHandler.sendEmptyMessageDelayed(FINISH_CAL, HANDLER_DELAY_TIME);
            } else if (msg.what == FINISH_CAL) {
                // Pass or fail depends only on the discharge level read back at START_CAL.
                boolean isSuccess = checkCycleAndBsohValue();
                Defines.ResultType result;

                if (isSuccess) {
                    Log.i(TAG, "FINISH_CAL(Pass)");
                    result = Defines.ResultType.PASS;
                } else {
                    Log.e(TAG, "FINISH_CAL(Fail)");
                    result = Defines.ResultType.FAIL;
                }

                // Rereads the stored code so results carry the code on file after the reset,
                // including one written by a scan or manual entry.
                mCurBatteryQRData = QR_Read();
                Log.i(TAG, "FINISH_CAL - Cur QR Code : " + mCurBatteryQRData);

                dismissPopupWindow();
                sendDiagnosticMessage(result);
            }
        }
    };

    private void updateTimeInfo() {
        long currentTimeMillisec = System.currentTimeMillis();
        // Uses the pattern yyyy-MM-dd HH:mm:ss in the default time zone and overwrites any earlier
        // content of the file. A write failure is only logged.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curTimeInfo = dateFormat.format(currentTimeMillisec);
        Log.i(TAG, "updateTimeInfo() ] curTimeInfo : " + curTimeInfo);

        try (BufferedWriter timeInfoWriter = new BufferedWriter(new FileWriter("/efs/FactoryApp/batt_beginning_date"))) {
            timeInfoWriter.write(curTimeInfo);
            timeInfoWriter.flush();
        } catch (Exception e1) {
            Log.e(TAG, "Time_Write() ] WRITE_ FAIL Exception : " + e1.getMessage());
        }
    }

    /**
     * Returns the first line of the file. It returns null for an empty file or when the file
     * cannot be opened or read.
     */
    private String getReadLine(String filename){
        String strLine = null;
        try (FileInputStream fileInput = new FileInputStream(filename);
             DataInputStream dataInput = new DataInputStream(fileInput);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dataInput))) {
            strLine = bufferedReader.readLine();
        } catch (Exception e) {
            Log.e(TAG, "getReadLine() ] exception : " + e.getMessage());
        }

        return strLine;
    }

    /**
     * Support depends only on the file existing. The first line is read just for the log, so an
     * empty asoc file still counts as supported.
     */
    private boolean checkAsocFile() {
        Log.i(TAG, "checkAsocValue() ]");

        File asocFile = new File("/efs/FactoryApp/asoc");
        if (asocFile.exists()) {
            Log.i(TAG, "checkAsocValue() ] exist file");
            Log.i(TAG, "checkAsocValue() ] file size : " + asocFile.length());

            String strLine = getReadLine("/efs/FactoryApp/asoc");
            Log.i(TAG, "checkASOCValue() ] asoc file read line : " + strLine);

            return true;
        } else {
            Log.i(TAG, "checkAsocValue() ] not exist file");
            return false;
        }
    }

    /**
     * As with asoc, existence alone decides bsoh support, and the line read here is only logged.
     */
    private boolean checkBsohFile() {
        Log.i(TAG, "checkBsohFile() ]");

        File bsohFile = new File("/efs/FactoryApp/bsoh");
        if (bsohFile.exists()) {
            Log.i(TAG, "checkBsohFile() ] exist file");
            Log.i(TAG, "checkBsohFile() ] file size : " + bsohFile.length());

            String strLine = getReadLine("/efs/FactoryApp/bsoh");
            Log.i(TAG, "checkBsohFile() ] bsoh file read line : " + strLine);
            return true;
        } else {
            Log.i(TAG, "checkBsohFile() ] not exist file");
            return false;
        }
    }

    private String[] getShellCommand(String cmd) {
        // Wraps the command for sh -c, because Runtime.exec does not interpret shell syntax such
        // as the ">" redirections used by the setters.
        return new String[]{"sh", "-c", cmd};
    }

    /**
     * Collects standard output, adding '\n' after each line, and does not read standard error. On
     * an exception it logs the error and returns what was collected so far, which may be an empty
     * string.
     */
    private String shellCommand(String[] command) {
        String str = "";
        StringBuilder result = new StringBuilder();
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(command);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                while ((str = reader.readLine()) != null) {
                    result.append(str).append('\n');
                }
            }
            process.destroy();
        } catch (Exception e) {
            // With commands from getShellCommand, command[0] is "sh" and command[1] is "-c", so
            // the actual command string is not logged.
            Log.e(TAG, "Unable to execute 0 : [" + command[0] + "] command");
            Log.e(TAG, "Unable to execute 1 : [" + command[1] + "] command");
            Log.e(TAG, "shellCommand() ] exception : " + e.getMessage());
        }

        return result.toString();
    }

    /**
     * Pass depends only on the discharge level read after reset being "0". A read of "0"
     * passes; an empty read or the initial "null" fails.
     */
    private boolean checkCycleAndBsohValue() {
        boolean isSuccess = false;

        // get_disc_Val comes through getShellCommandResult, which trims it, so a cat output of
        // "0\n" compares equal to "0".
        if ("0".equals(get_disc_Val)) {
            if (isSupportBSOH) {
                isSuccess = true;
            }
            else {
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    private void setDelay(long... delay) {
        // With no argument the delay is 100 ms. Only the first argument is used, and the sleep
        // happens on the calling thread, which here is the main thread.
        long delay_time = 100;
        if (delay != null && delay.length >= 1) {
            delay_time = delay[0];
        }

        try {
            Thread.sleep(delay_time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * With false, each setter only reads; with true, each writes its reset value and reads it
     * back. The fixed order puts asoc first and bsoh last, and bsoh is handled only when it is
     * supported.
     */
    private void setBatteryVal(boolean isStartCal) {
        setAsocVal(isStartCal);
        setCisdVal(isStartCal);
        setRtcVal(isStartCal);
        setDiscLevelVal(isStartCal);
        setPowerSupplyBatteryCycle(isStartCal);

        if (isSupportBSOH) {
            setBsohVal(isStartCal);
        }
    }

    private void setCisdVal(boolean isStartCal) {
        // The cat output is not kept; in both modes this setter contributes only the file write
        // and the delays.
        if (isStartCal) {
            shellCommand(getShellCommand("echo -1 > /efs/FactoryApp/cisd_data"));
            setDelay();
        }

        shellCommand(getShellCommand("cat /efs/FactoryApp/cisd_data"));
        setDelay();
    }

    private void setRtcVal(boolean isStartCal) {
        // As with cisd_data, the read result is discarded, and only the write of 0 in start mode
        // changes anything.
        if (isStartCal) {
            shellCommand(getShellCommand("echo 0 > /efs/FactoryApp/rtc_status"));
            setDelay();
        }

        shellCommand(getShellCommand("cat /efs/FactoryApp/rtc_status"));
        setDelay();
    }

    private void setAsocVal(boolean isStartCal) {
        if (isStartCal) {
            // Writes 100 in every case. The check below only chooses what gets reported as the
            // after value.
            shellCommand(getShellCommand("echo 100 > /efs/FactoryApp/asoc"));
            setDelay();

            // low capacity soc fail case
            if(isNonPositive(before_asoc_Val)){
                get_asoc_Val = before_asoc_Val;
                Log.i(TAG, "setAsocVal ] before_asoc_Val <= 0 ");
            } else {
                get_asoc_Val = getShellCommandResult(getShellCommand("cat /efs/FactoryApp/asoc"));
                Log.i(TAG, "setAsocVal ] get_asoc_Val : " + get_asoc_Val);
            }
        } else {
            before_asoc_Val = getShellCommandResult(getShellCommand("cat /efs/FactoryApp/asoc"));
            Log.i(TAG, "setAsocVal ] before_asoc_Val : " + before_asoc_Val);
        }
    }

    private boolean isNonPositive(String value) {
        try {
            // Expects already trimmed text, because parseInt rejects surrounding spaces. Anything
            // that does not parse counts as positive here and returns false.
            return Integer.parseInt(value) <= 0;
        } catch (NumberFormatException e) {
            Log.e(TAG, "isNonPositive ] not a number : " + value);
            return false;
        }
    }

    private void setDiscLevelVal(boolean isStartCal) {
        if (isStartCal) {
            // Resets the discharge level to 0 and reads it back. This read-back is the only value
            // checkCycleAndBsohValue tests.
            shellCommand(getShellCommand("echo 0 > /efs/FactoryApp/batt_discharge_level"));
            setDelay();
            get_disc_Val = getShellCommandResult(getShellCommand("cat /efs/FactoryApp/batt_discharge_level"));

            Log.i(TAG, "setDiscLevelVal ] get_disc_Val : " + get_disc_Val);
        } else {
            before_disc_Val = getShellCommandResult(getShellCommand("cat /efs/FactoryApp/batt_discharge_level"));
            Log.i(TAG, "setDiscLevelVal ] before_disc_Val : " + before_disc_Val);
        }
    }

    /**
     * Resets the sysfs battery_cycle node. Its before and after readings are only logged and never
     * go into the results.
     */
    private void setPowerSupplyBatteryCycle(boolean isStartCal) {
        if (isStartCal) {
            shellCommand(getShellCommand("echo 0 > /sys/class/power_supply/battery/battery_cycle"));
            setDelay();
            String result = getShellCommandResult(getShellCommand("cat /sys/class/power_supply/battery/battery_cycle"));
            Log.i(TAG, "setPowerSupplyBatteryCycle ] after reset power supply battery cycle : " + result);
        } else {
            String result = getShellCommandResult(getShellCommand("cat /sys/class/power_supply/battery/battery_cycle"));
            Log.i(TAG, "setPowerSupplyBatteryCycle ] before power supply battery cycle : " + result);
        }
    }

    private void setBsohVal(boolean isStartCal) {
        if (isStartCal) {
            // Writes 100 to the bsoh file, then notifies the receiver by broadcast to the current
            // user.
            shellCommand(getShellCommand("echo 100 > /efs/FactoryApp/bsoh"));
            setDelay();

            Intent intent = new Intent("com.samsung.sait.sohservice.action.BSOH_INIT");

            // foreground receiver, also delivered to background receivers
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | 0x01000000);
            sendBroadcastAsUser(intent, UserHandle.SEM_CURRENT);

            // Waits one second so the receiver can act before the file is read again.
            setDelay(1000L);

            get_bsoh_Val = getShellCommandResult(getShellCommand("cat /efs/FactoryApp/bsoh"));

            // A read-back of exactly "100.0" is only logged; any other value is reported as it is.
            if("100.0".equals(get_bsoh_Val)) {
                Log.i(TAG, "setBsohVal ] init bsoh by soh service.");
            }
            Log.i(TAG, "setBsohVal ] get_bsoh_Val : " + get_bsoh_Val);

        } else {
            before_bsoh_Val = getShellCommandResult(getShellCommand("cat /efs/FactoryApp/bsoh"));
            Log.i(TAG, "setBsohVal ] before_bsoh_Val : " + before_bsoh_Val);
        }
    }

    private String getShellCommandResult(String[] command) {
        // Adds a 100 ms pause after every read and trims the output. For example, "100\n" becomes
        // "100", and no output becomes "".
        String result = shellCommand(command);
        setDelay();
        return result.trim();
    }

    private void QR_Write(String qr_code) {

        Log.i(TAG, "QR_Write_Data : " + qr_code);

        // Empty text and the literal "null" (the QR_Read failure value) are not written, so the
        // stored code stays as it is.
        if(TextUtils.isEmpty(qr_code) || qr_code.equals("null")){
            Log.e(TAG, "If there is no QR, keep the existing QR");
            return;
        }

        // FileWriter truncates the file, so a valid code replaces any earlier one entirely.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter("/efs/FactoryApp/HwParamBattQR"))) {
            writer.write(qr_code);
            writer.flush();
        } catch (Exception e) {
            Log.e(TAG, "WRITE BATTERY QR FAIL Exception : " + e.getMessage());
        }
    }

    private String QR_Read() {
        String readValue = "null";

        // Returns "null" when the file cannot be opened or read, "" when the first line is empty
        // or missing, and the trimmed first line otherwise.
        try (BufferedReader reader = new BufferedReader(new FileReader("/efs/FactoryApp/HwParamBattQR"))) {
            readValue = reader.readLine();
            readValue = TextUtils.isEmpty(readValue) ? "" : readValue.trim();
            Log.i(TAG, "QR_Read : " + readValue);
        } catch (Exception e) {
            Log.e(TAG, "READ BATTERY QR FAIL Exception : " + e.getMessage());
        }

        return readValue;
    }

    /**
     * Builds a log line from the result word and all stored values, joined by "&&". For example,
     * PASS with before values 85, 120, -1 and after values 100, 0, -1 gives
     * "pass&&85&&100&&120&&0&&-1&&-1&&" followed by the code. Result types without a case map to
     * "pass".
     */
    private String getResultForDebug(Defines.ResultType resultType) {
        String result;
        switch (resultType) {
            case PASS:
                result = "pass";
                break;
            case NA:
                result = "na";
                break;
            case NS:
                result = "ns";
                break;
            case FAIL:
                result = "fail";
                break;
            case CHECK:
                result = "check";
                break;
            case USKIP:
                result = "skip";
                break;
            default:
                result = "pass";
                break;
        }

        return String.join("&&",
                result,
                before_asoc_Val,
                get_asoc_Val,
                before_disc_Val,
                get_disc_Val,
                before_bsoh_Val,
                get_bsoh_Val,
                mCurBatteryQRData
        );
    }

    // finish LiveScreen - set DiagResult
    private void sendDiagnosticMessage(Defines.ResultType resultType) {
        Log.i(TAG, "sendDiagnosticMessage ] result_data : " + getResultForDebug(resultType));
        // The "CYCLE" keys carry the discharge level values. The message goes out first, then the
        // stored result is set, then the diagnostic finishes.
        sendDiagMessage(new GDNotiBundle("TEST_RESULT")
            .putString("BEFORE_ASOC", before_asoc_Val)
            .putString("BEFORE_CYCLE", before_disc_Val)
            .putString("BEFORE_BSOH", before_bsoh_Val)
            .putString("ASOC", get_asoc_Val)
            .putString("CYCLE", get_disc_Val)
            .putString("BSOH", get_bsoh_Val));

        setGdResult(resultType);
        finishDiagnostic();
    }

    // set result
    private void setGdResult(Defines.ResultType resultType) {

        // History lists all three before values and then all three after values. For example,
        // "85/120/-1/100/0/-1".
        String history = String.join("/",before_asoc_Val,before_disc_Val,before_bsoh_Val,get_asoc_Val,get_disc_Val,get_bsoh_Val);
        Log.i(TAG,"setGdResult ] history : " + history);

        // change ";" to "," in mCurBatteryQRData
        mCurBatteryQRData = mCurBatteryQRData.replace(";",",");

        GdResultTxt batInitResult = new GdResultTxt("DA", "BattInit", Utils.getResultString(resultType));
        // The value field holds the after asoc, discharge and bsoh values followed by the code.
        // For example, "100/0/-1/" plus the code.
        batInitResult.addValue("BattInit_Value", String.join("/", get_asoc_Val, get_disc_Val, get_bsoh_Val,mCurBatteryQRData));
        batInitResult.addValue("BattInit_History", history);

        GdResultTxtBuilder gdResultTxtBuilder = new GdResultTxtBuilder(this, Utils.getResultString(resultType), getDiagCode(),
                "", batInitResult);

        setResult(resultType, gdResultTxtBuilder);
    }

    @Override
    public void handleGdException(GDBundle data) {
        Log.e(TAG, "handleGdException");

        // force NA result
        mCurBatteryQRData = "";

        get_bsoh_Val = "";
        get_disc_Val = "";
        get_asoc_Val = "";

        setGdResult(Defines.ResultType.NA);
    }

    @Override
    public void onButtonClick(View v) {
        // Ids other than the three buttons leave NOT_FINISHED, so the popup is dismissed but no
        // result is sent.
        Defines.ResultType resultType = Defines.ResultType.NOT_FINISHED;

        if (v.getId() == R.id.btn_pass) {
            resultType = Defines.ResultType.PASS;
            Log.i(TAG, "[resultType] pass");
        } else if (v.getId() == R.id.btn_fail) {
            resultType = Defines.ResultType.FAIL;
            Log.i(TAG, "[resultType] fail");
        } else if (v.getId() == R.id.btn_skip) {
            resultType = Defines.ResultType.USKIP;
            Log.i(TAG, "[resultType] Skip");
        }

        dismissPopupWindow();
        if (resultType != Defines.ResultType.NOT_FINISHED) {
            sendDiagnosticMessage(resultType);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // These key codes are only logged. Every key still goes on to the superclass handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case 187:
                Log.i(TAG, "onKeyDown : KEYCODE_MENU");
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
