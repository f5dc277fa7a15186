/*
 * Runs a manual diagnostic unit that shows sample screens built through the inherited layout
 * manager. onCreate shows an intro screen. Its start action opens a menu of buttons, and each
 * button replaces the content with one sample layout. Screens with timers schedule their changes
 * on a shared main-thread handler. That handler is cleared whenever the menu is rebuilt, the unit
 * finishes or the activity is destroyed. Pass, fail, skip and exception paths each end in
 * setGdResult, which reports the result type with a fixed result item.
 */
package com.samsung.android.app.repaircal.diagunit.manual;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.control.GdResultTxt;
import com.samsung.android.app.repaircal.control.GdResultTxtBuilder;
import com.samsung.android.app.repaircal.core.DiagType;
import com.samsung.android.app.repaircal.core.DiagnosticsUnitAnno;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.diagunit.control.MobileDoctorBaseActivity;
import com.samsung.android.app.repaircal.utils.Utils;

@DiagnosticsUnitAnno(
        TitleResId = R.string.IDS_SAMPLE_UI_TITLE // 진단 항목명.
        , DiagCode = "ZZ5" // 고객 제출용 로그 재판독 지원을 위한 진단 코드
        , Parts = {"SMPL",}  // 해당 진단 항목에서 다를 부품명 입력 (ex, LCD, CAM, TSP, etc...)
        , DiagType = DiagType.MANUAL // 진단항목 카테고리. 환경설정 목록 생성 시 분류를 위한 값.
        , Repair = true // 고객용 빌드에서 노출 여부
)
public class MobileDoctor_Manual_SampleUi extends MobileDoctorBaseActivity {
    private static final String TAG = "MobileDoctor_Manual_SampleUi";

    // True while the menu is the current screen, and also at the start before the menu exists. The
    // click listener clears it and setInitUi sets it again. onOptionsItemSelected reads it to
    // decide whether the home action returns to the menu.
    private boolean mIsInit = true;

    // Every delayed screen change is posted to this main-looper handler. The code cancels them all
    // at once with removeCallbacksAndMessages(null), so any path that leaves a timed screen must
    // call that method first.
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Returns false without looking at the context.
    public boolean onPreStart(Context context) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Log.i(TAG, "onCreate");

        // getExtras() returns null when the intent carries no extras, and the value is passed on
        // to showIntroView unchanged.
        Bundle bundle = getIntent().getExtras();
        // The start action runs mStartRunnable, which builds the menu. The skip action runs
        // mSkipRunnable, which ends the unit through onSkipClick.
        showIntroView(bundle, "SampleUi Intro", "Ui layout 참고", "하단 description 입니다.", mStartRunnable, mSkipRunnable);
        mLayoutManager.setActionBar("Custom action bar title" ,true);
    }

    // Rebuilds the button menu. It is called from the intro start action, from the back button of
    // the screen without an action bar, and from the home action.
    private void setInitUi(){
        mIsInit = true;
        // Cancels a pending progress change, so that leaving a timed screen early stops its
        // callback from rewriting the layout after the menu is shown.
        mHandler.removeCallbacksAndMessages(null);
        //set content layout
        setContentLayout(R.layout.sample_ui_layout);

        mLayoutManager.setActionBar("Action bar title" ,true);

        mLayoutManager.setDiagnosticUnitBottomVisible(false);

        ((Button) findViewById(R.id.action_bar_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.no_action_bar_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.action_bar_custom_title_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.progress_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.from_progress_to_complete_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.progress_with_desc_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.from_progress_to_desc_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.from_progress_desc_to_complete_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.complete_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.new_battery_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.bottom_desc_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.bottom_icon_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.no_bottom_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.custom_dialog_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.input_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.desc_one_button_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.desc_horizontal_button_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.only_desc_ui_button)).setOnClickListener(mClickListener);
        ((Button) findViewById(R.id.desc_and_bottom_ui_button)).setOnClickListener(mClickListener);
    }

    // One listener serves every menu button. mIsInit is cleared before the switch, so even an id
    // that falls to default marks the menu as left.
    private final View.OnClickListener mClickListener = v -> {
        mIsInit = false;
        switch (v.getId()) {
            case R.id.action_bar_ui_button:
                setActionBarUi(true);
                break;
            case R.id.no_action_bar_ui_button:
                setActionBarUi(false);
                break;
            case R.id.action_bar_custom_title_ui_button:
                setActionBarCustomTitleUi();
                break;
            // Progress buttons map as follows: progress_ui stays static; from_progress_to_complete
            // completes after 1.5 s; progress_with_desc stays static; from_progress_to_desc swaps
            // to a description after 1.5 s; from_progress_desc_to_complete passes (false, true),
            // so it completes after 1.8 s with no description swap.
            case R.id.progress_ui_button:
                setProgressUi(false);
                break;
            case R.id.progress_with_desc_button:
                setProgressWithDescriptionUi(false, false);
                break;
            case R.id.from_progress_to_desc_button:
                setProgressWithDescriptionUi(true, false);
                break;
            case R.id.complete_ui_button:
                setCompleteUi();
                break;
            case R.id.from_progress_to_complete_ui_button:
                setProgressUi(true);
                break;
            case R.id.from_progress_desc_to_complete_button:
                setProgressWithDescriptionUi(false, true);
                break;
            case R.id.bottom_desc_ui_button:
                setBottomDescUi();
                break;
            case R.id.bottom_icon_ui_button:
                setBottomIconUi();
                break;
            case R.id.no_bottom_ui_button:
                setNoBottomUi();
                break;
            case R.id.new_battery_button:
                setConfirmNewBatteryUi();
                break;
            case R.id.input_ui_button:
                setInputUi();
                break;
            case R.id.desc_one_button_ui_button:
                setOneButtonUi();
                break;
            case R.id.desc_horizontal_button_ui_button:
                setHorizontalButtonUi();
                break;
            case R.id.only_desc_ui_button:
                setOnlyDescUi();
                break;
            case R.id.desc_and_bottom_ui_button:
                setDescAndBottomDescUi();
                break;
            case R.id.custom_dialog_ui_button:
                setCustomDialogUi();
                break;
            default:
                break;
        }
    };

    // With showActionBar true, the action bar offers the way back. With false, the action bar is
    // hidden, and the start button is rewired to setInitUi so the screen still has a way back to
    // the menu.
    private void setActionBarUi(boolean showActionBar){
        setContentLayout(R.layout.intro_layout);

        mLayoutManager.setDiagnosticUnitTitle("액션바 나오는 Ui");
        if(showActionBar) {
            mLayoutManager.setDiagnosticUnitDescriptionWith2Button("Desc", "Button1", "Button2");
            mLayoutManager.setActionBar("Action bar title", true);
        } else {
            mLayoutManager.setDiagnosticUnitDescriptionWith2Button("여기서는 아래 버튼으로 뒤로 돌아갈 수 있습니다.","뒤로 가기","Button2");
            mLayoutManager.setDiagnosticUnitStartButtonListener(v -> setInitUi());
            mLayoutManager.setActionBarVisible(false);
        }
    }

    // Same intro layout and two buttons as setActionBarUi(true), but the action bar uses the
    // custom-title variant.
    private void setActionBarCustomTitleUi(){
        setContentLayout(R.layout.intro_layout);

        mLayoutManager.setDiagnosticUnitTitle("액션바 custom tilte Ui");
        mLayoutManager.setDiagnosticUnitDescriptionWith2Button("Desc", "Button1", "Button2");
        mLayoutManager.setActionBarWithCustomTitle("Action bar custom title",true,true);
    }

    // The bottom icon is hidden before the bottom description is set, so only the text shows in
    // the bottom area.
    private void setBottomDescUi(){
        setContentLayout(R.layout.intro_layout);

        mLayoutManager.setDiagnosticUnitTitle("하단에 description 나타나는 UI");
        mLayoutManager.setDiagnosticUnitDescriptionWith2Button("Desc", "Button1", "Button2");
        mLayoutManager.setDiagnosticUnitBottomIconVisible(false);
        mLayoutManager.setDiagnosticUnitBottomDesc("하단 description 자리입니다.");
    }

    // Makes the bottom icon visible before assigning the complete_ic drawable.
    private void setBottomIconUi(){
        setContentLayout(R.layout.intro_layout);

        mLayoutManager.setDiagnosticUnitTitle("하단에 icon 나타나는 UI");
        mLayoutManager.setDiagnosticUnitDescriptionWith2Button("Desc", "Button1", "Button2");
        mLayoutManager.setDiagnosticUnitBottomIconVisible(true);
        mLayoutManager.setDiagnosticUnitBottomIcon(R.drawable.complete_ic);
    }

    // Only the second button is shown. The description margin is then set with the flags (false,
    // true), the reverse of the (true, false) used by the description-only screens.
    private void setOneButtonUi(){
        setContentLayout(R.layout.intro_layout);

        mLayoutManager.setDiagnosticUnitTitle("버튼이 하나만 있는 경우");
        mLayoutManager.setDiagnosticUnitDescriptionWithSecondButton("Desc", "Button2");
        mLayoutManager.setDescriptionMarginBottom((TextView) findViewById(R.id.diagnostic_unit_description), false, true);
        mLayoutManager.setDiagnosticUnitBottomDesc("하단 description 자리입니다.");
    }

    // Unlike the other intro-based screens, this one loads the common failed layout, which holds
    // the side-by-side button pair.
    private void setHorizontalButtonUi(){
        setContentLayout(R.layout.diagunit_failed_layout_common);

        mLayoutManager.setDiagnosticUnitTitle("가로 버튼");
        mLayoutManager.setDiagnosticUnitDescriptionWithHorizontal2Button("Desc", "Button1", "Button2");
        mLayoutManager.setActionBarWithCustomTitle("Action bar title",true,true);
    }

    // The bottom area is hidden first, and the title and buttons are filled afterwards.
    private void setNoBottomUi(){
        setContentLayout(R.layout.intro_layout);

        mLayoutManager.setDiagnosticUnitBottomVisible(false);
        mLayoutManager.setDiagnosticUnitTitle("하단에 아무것도 표시하지 않는 UI");
        mLayoutManager.setDiagnosticUnitDescriptionWith2Button("Desc", "Button1", "Button2");
    }

    // The sample description layout is filled directly through findViewById rather than through
    // the layout manager's title setter.
    private void setOnlyDescUi(){
        setContentLayout(R.layout.diagnostic_description_layout_sample);
        mLayoutManager.setDiagnosticUnitBottomVisible(false);

        ((TextView) findViewById(R.id.title_text)).setText("Description만 나오는 UI");
        TextView desc = findViewById(R.id.diagnostic_unit_description);
        desc.setText("Description 입니다.");
        mLayoutManager.setDescriptionMarginBottom(desc, true, false);
    }

    // The bottom text is set before the bottom area is made visible. The
    // setDescriptionMarginBottom flags match setOnlyDescUi, which hides the bottom area instead.
    private void setDescAndBottomDescUi(){
        setContentLayout(R.layout.diagnostic_description_layout_sample);

        ((TextView) findViewById(R.id.title_text)).setText("Description + Bottom Description UI");
        TextView desc = findViewById(R.id.diagnostic_unit_description);
        desc.setText("Description 자리입니다.");
        mLayoutManager.setDiagnosticUnitBottomDesc("Bottom Description");
        mLayoutManager.setDescriptionMarginBottom(desc, true, false);
        mLayoutManager.setDiagnosticUnitBottomVisible(true);
    }

    // With toCompleteWithDelay false the spinner stays up indefinitely. With true, the completion
    // text replaces it 1500 ms later unless the handler is cleared first.
    private void setProgressUi(boolean toCompleteWithDelay){
        //set progress layout
        setContentLayout(R.layout.diagnostic_common_progress_and_complete_layout);
        mLayoutManager.setProgressMarginBottom();

        mLayoutManager.setDiagnosticUnitTitle("Self Repair Assistant");

        mLayoutManager.setProgressText("Progressing");

        if(toCompleteWithDelay){
            mHandler.postDelayed(() -> mLayoutManager.replaceProgressComplete("Finished~!!!"), 1500);
        }
    }

    // Fills the progress text, a long description and a long bottom description. The two flags
    // then choose optional timed changes, and both may be true at once, giving the swap at 1500 ms
    // and completion at 1800 ms.
    private void setProgressWithDescriptionUi(boolean toDescWithDelay, boolean toCompleteWithDelay){
        //set progress layout
        setContentLayout(R.layout.diagnostic_common_progress_and_complete_layout);
        mLayoutManager.setProgressMarginBottom();

        mLayoutManager.setDiagnosticUnitTitle("Self Repair Assistant");
        mLayoutManager.setProgressText("Progressing");
        mLayoutManager.setProgressDescription("여기는 description 자리입니다. 여기는 description 자리입니다. 여기는 description 자리입니다. 여기는 description 자리입니다.");
        mLayoutManager.setDiagnosticUnitBottomDesc("하단 description 하단 description 하단 description 하단 description 하단 description 하단 description 하단 description 하단 description");

        if(toDescWithDelay){
            // Posted on the main looper; after 1.5 s the progress view is swapped for the short
            // description. Returning to the menu or ending the unit cancels the callback.
            mHandler.postDelayed(()-> mLayoutManager.replaceProgressToDescription("여기는 description 자리입니다."), 1500);
        }
        // At 1800 ms the view switches to the completion text and the bottom area filled above is
        // hidden. If toDescWithDelay were also true, this would run 300 ms after the description
        // swap.
        if(toCompleteWithDelay){
            mHandler.postDelayed(() -> {
                    mLayoutManager.replaceProgressComplete("Finished~!!!");
                mLayoutManager.setDiagnosticUnitBottomVisible(false);
                }, 1800);
        }
    }

    // Uses the same layout as the progress screens but goes straight to the completed state, with
    // no timer.
    private void setCompleteUi(){
        //set progress layout
        setContentLayout(R.layout.diagnostic_common_progress_and_complete_layout);
        mLayoutManager.setProgressMarginBottom();

        mLayoutManager.setDiagnosticUnitTitle("Self Repair Assistant");

        mLayoutManager.replaceProgressComplete("Finish");
    }

    private void setConfirmNewBatteryUi(){
        // Only the labels are replaced. The barcode button alone gets a listener, which opens the
        // manual input screen; the QR scan button is relabelled only.
        setContentLayout(R.layout.confirm_new_battery_layout);

        ((TextView) findViewById(R.id.qr_code_name)).setText("QR code 자리 text 변경");
        ((TextView) findViewById(R.id.qr_code_description)).setText("QR code description 자리 text 변경");
        ((Button) findViewById(R.id.qr_scan_button)).setText("Scan 자리 text 변경");
        ((TextView) findViewById(R.id.barcode_name)).setText("barcode 자리 text 변경");
        ((TextView) findViewById(R.id.barcode_description)).setText("barcode description 자리 text 변경");
        ((Button) findViewById(R.id.barcode_button)).setText("Enter Info 자리 text 변경");
        ((Button) findViewById(R.id.barcode_button)).setOnClickListener(v -> setInputUi());
    }

    // Opens the custom dialog at once when the screen loads. The find_your_code text opens another
    // dialog each time it is tapped.
    private void setInputUi(){
        setContentLayout(R.layout.confirm_new_battery_manual_layout);

        mLayoutManager.setDiagnosticUnitBottomVisible(false);
        mLayoutManager.setActionBar("액션바 title",true);

        ((TextView) findViewById(R.id.find_your_code))
                .setOnClickListener(v -> setCustomDialogUi());

        setCustomDialogUi();
    }

    // setCancelable(false) stops the back key and outside touches from dismissing the dialog, so
    // only the OK button closes it.
    private void setCustomDialogUi(){
        AlertDialog.Builder dialog = createDiagnosticCustomDialog(R.layout.custom_dialog_sample, R.string.IDS_SAMPLE_UI_TITLE, R.drawable.complete_ic);
        dialog.setTitle("Dialog title")
                .setPositiveButton("OK", (dialog1, which) -> dialog1.dismiss())
                .setCancelable(false);
        final AlertDialog diagnosticDialog = dialog.create();
        diagnosticDialog.show();
    }

    // Bound to the intro start action. It leaves the intro for the button menu.
    private final Runnable mStartRunnable = () -> {
        Log.i(TAG, "mStartRunnable");
        setInitUi();
    };

    // Bound to the intro skip action. It ends the unit with the same cleanup as the skip button.
    private final Runnable mSkipRunnable = () -> {
        Log.i(TAG, "mSkipRunnable");
        onSkipClick();
    };

    // Cancels pending timers, finishes the diagnostic, and then reports USKIP. The same order is
    // used for pass and fail, so no queued screen change runs after the unit ends.
    @Override
    protected void onSkipClick() {
        mHandler.removeCallbacksAndMessages(null);
        finishDiagnostic();
        setGdResult(Defines.ResultType.USKIP);
    }

    // Only the pass, fail and skip buttons produce a result. Skip goes through onSkipClick so that
    // its cleanup and result stay in one place.
    @Override
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pass:
                mHandler.removeCallbacksAndMessages(null);
                finishDiagnostic();
                setGdResult(Defines.ResultType.PASS);
                break;

            case R.id.btn_fail:
                mHandler.removeCallbacksAndMessages(null);
                finishDiagnostic();
                setGdResult(Defines.ResultType.FAIL);
                break;

            case R.id.btn_skip:
                onSkipClick();
                break;

            default:
                break;
        }
    }

    // The result item always carries the codes "ZZ" and "Test3" with the result string. For
    // example, a FAIL result turns into the string that Utils.getResultString gives for FAIL, both
    // in this item and in the builder.
    private void setGdResult(Defines.ResultType resultType){
        GdResultTxt gdItem = new GdResultTxt("ZZ", "Test3", Utils.getResultString(resultType));

        setResult(resultType, new GdResultTxtBuilder(
                MobileDoctor_Manual_SampleUi.this,                  //activity instance
                Utils.getResultString(resultType),                  //result
                getDiagCode(),                                      //diag code
                "",                                                 //등급
                gdItem                                              //GD Item
        ));
    }

    // Drops pending callbacks before the base teardown so that no delayed screen change reaches a
    // destroyed activity.
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Any exception passed in through the GDBundle is reported as NA; the bundle itself is not
    // read.
    @Override
    public void handleGdException(GDBundle gdBundle) {
        setGdResult(Defines.ResultType.NA);
    }

    // For home while the menu is showing, the loop breaks and returns super's result. For home on
    // a sample screen, setInitUi runs and then falls through to default, which returns false. Any
    // other item also returns false without calling super.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home :
                if(mIsInit) break;
                else setInitUi();
            default:
                return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
