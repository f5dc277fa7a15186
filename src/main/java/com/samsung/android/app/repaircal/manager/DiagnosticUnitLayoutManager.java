/*
 * Drives the views of a diagnostic screen inside one activity: the support action bar, a title, a
 * description block with up to two buttons, a bottom bar showing text or an icon, and a progress
 * and completion area. Each method looks its views up by id in the bound activity every time it
 * runs, so it acts on whatever layout that activity shows at the moment. Several methods recompute
 * the description container's bottom margin from resource dimensions and measured view heights,
 * clamping it to a minimum dimension. Margin changes read visibility and measured sizes at call
 * time, so the result depends on the order in which visibility and text are set.
 */
package com.samsung.android.app.repaircal.manager;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.utils.UiUtils;

public class DiagnosticUnitLayoutManager {

    private static final String TAG = "DiagnosticUnitLayoutManager";
    private static DiagnosticUnitLayoutManager mLayoutManager;
    /**
     * No view references are cached; every lookup goes through this activity.
     */
    private final FragmentActivity mActivity;

    /**
     * The shared instance is bound to the most recent activity passed. A call with a different
     * activity replaces it with a new instance bound to that activity.
     */
    public static DiagnosticUnitLayoutManager getInstance(FragmentActivity activity) {
        // This is an identity comparison, so a recreated activity (for example after rotation) is
        // a different object and gets a fresh instance.
        if (mLayoutManager == null || mLayoutManager.mActivity != activity) {
            mLayoutManager = new DiagnosticUnitLayoutManager(activity);
        }
        return mLayoutManager;
    }

    /**
     * The constructor is public, so callers can also build an instance that bypasses the shared
     * one.
     */
    public DiagnosticUnitLayoutManager(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Only tablets get a minimum width; on other devices the button's width settings are left as
     * they were.
     */
    private void setButtonSize(Button button) {
        if (UiUtils.isTabletModel()) {
            int minWidth =
                    mActivity.getResources().getDimensionPixelSize(R.dimen.intro_width_tablet);
            button.setMinWidth(minWidth);
        }
    }

    /**
     * Shows the built-in action bar title and hides the custom title view, the reverse of custom
     * mode in setActionBarWithCustomTitle. The bound activity must be an AppCompatActivity, or the
     * cast throws ClassCastException.
     */
    public void setActionBar(String title, boolean isDisplayHomeAsUpEnabled) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) mActivity;
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
            actionBar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }

        // This step runs even when there is no support action bar, so the custom title is hidden
        // either way.
        TextView actionBarTitle = mActivity.findViewById(R.id.diagnostic_unit_action_bar_text);
        if (actionBarTitle != null) {
            actionBarTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The id is a drawable resource id; nothing happens when the activity has no support action
     * bar.
     */
    public void setActionbarBgColor(int id) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) mActivity;
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(mActivity.getDrawable(id));
        }
    }

    /**
     * @param title action bar title
     * @param isDisplayShowCustomEnabled enable custom view when using action bar
     * @param isDisplayHomeAsUpEnabled enable showing up icon
     */
    public void setActionBarWithCustomTitle(String title, boolean isDisplayShowCustomEnabled,
                                            boolean isDisplayHomeAsUpEnabled) {
        // The custom view and the built-in title are mutually exclusive: enabling the custom view
        // turns off the built-in title and puts the text into the custom title view instead.
        // Unlike setActionBar, the custom title view is left untouched when there is no support
        // action bar.
        AppCompatActivity appCompatActivity = (AppCompatActivity) mActivity;
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
            actionBar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled);
            actionBar.setDisplayShowCustomEnabled(isDisplayShowCustomEnabled);
            actionBar.setDisplayShowTitleEnabled(!isDisplayShowCustomEnabled);
            // An empty title in built-in mode keeps the previous title rather than clearing it.
            if (!isDisplayShowCustomEnabled && !TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
            TextView actionBarTitle = mActivity.findViewById(R.id.diagnostic_unit_action_bar_text);
            if (actionBarTitle != null) {
                if (isDisplayShowCustomEnabled) {
                    actionBarTitle.setVisibility(View.VISIBLE);
                    actionBarTitle.setText(title);
                } else {
                    actionBarTitle.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The title's top margin switches between the with-bar and no-bar dimensions to match. The
     * title's layout params must be MarginLayoutParams. Without a support action bar, neither the
     * bar nor the margin changes.
     */
    public void setActionBarVisible(boolean isVisible) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) mActivity;
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        TextView titleTextView = mActivity.findViewById(R.id.diagnostic_unit_title);
        if (actionBar != null) {
            if (titleTextView != null) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) titleTextView.getLayoutParams();
                // getDimension returns float pixels, and the int cast truncates toward zero.
                layoutParams.topMargin = (int) (isVisible ?
                        mActivity.getResources().getDimension(R.dimen.intro_title_text_margin_top) :
                        mActivity.getResources().getDimension(R.dimen.intro_title_no_action_bar_text_margin_top));
                titleTextView.setLayoutParams(layoutParams);
            }
            if (isVisible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * The layout must contain diagnostic_unit_title, or this throws NullPointerException. A
     * non-empty title only sets the text and leaves visibility as it is, so a view hidden by an
     * earlier empty title stays gone.
     */
    public void setDiagnosticUnitTitle(String title) {
        TextView diagnosticUnitTitle =
                mActivity.findViewById(R.id.diagnostic_unit_title);

        if (TextUtils.isEmpty(title)) {
            diagnosticUnitTitle.setVisibility(View.GONE);
        } else {
            diagnosticUnitTitle.setText(title);
        }
    }

    /**
     * This convenience form and the ones below all pass null for any absent button to the
     * three-string form, and a null or empty button text hides that button.
     */
    public void setDiagnosticUnitDescription(String desc) {
        setDiagnosticUnitDescriptionWith2Button(desc, null, null);
    }

    public void setDiagnosticUnitDescriptionWithFirstButton(String desc, String firstButton) {
        setDiagnosticUnitDescriptionWith2Button(desc, firstButton, null);
    }

    /**
     * The optical-cal route skips the adjustment of the margin by text height, so the container
     * keeps its base bottom margin.
     */
    public void setDiagnosticUnitDescriptionWithFirstButtonForOpticalCal(String desc, String firstButton) {
        setDiagnosticUnitDescriptionWith2ButtonForOpticalCal(desc, firstButton, null);
    }

    public void setDiagnosticUnitDescriptionWithSecondButton(String desc, String secondButton) {
        setDiagnosticUnitDescriptionWith2Button(desc, null, secondButton);
    }

    public void setDiagnosticUnitIntroDescription(String desc, String firstButton,
                                                  String secondButton) {
        setDiagnosticUnitDescriptionWith2Button(desc, firstButton, secondButton);
    }

    /**
     * Falls back to the generic container id when the layout has no description container; the
     * result can still be null, which callers check.
     */
    private LinearLayout getDescriptionContainer() {
        LinearLayout descriptionContainer =
                mActivity.findViewById(R.id.diagnostic_unit_description_container);

        if (descriptionContainer == null) {
            descriptionContainer = mActivity.findViewById(R.id.container);
        }
        return descriptionContainer;
    }

    /**
     * Subtracts the bottom bar's measured height plus two spacing dimensions from the current
     * margin, not from a base value, so each call lowers it further until the minimum stops it.
     * For example, with margin 300, bar height 60, spacing 24 and 16, the margin becomes 300 - 100
     * = 200.
     */
    private void setDescriptionMarginBottomByBottomDescription(LinearLayout bottomLayout) {
        LinearLayout descriptionContainer = getDescriptionContainer();
        if (descriptionContainer == null) {
            Log.e(TAG, "setDescriptionMarginBottomByBottomDescription() ]  descriptionContainer == null");
            return;
        }

        // Measuring with unspecified specs yields the bar's own preferred height, which is
        // readable even before the bar has been laid out.
        bottomLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int bottomMarginWithVisibleTextOrIcon =
                mActivity.getResources().getDimensionPixelSize(R.dimen.diagnostic_unit_bottom_margin_bottom);
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams)descriptionContainer.getLayoutParams();
        // The right side is a float because getDimension is added, and the compound assignment
        // narrows the result back to int.
        layoutParams.bottomMargin -= bottomLayout.getMeasuredHeight() + bottomMarginWithVisibleTextOrIcon
                + mActivity.getResources().getDimension(R.dimen.diagnostic_progress_progress_margin_top);
        if (layoutParams.bottomMargin <
                (int)mActivity.getResources().getDimension(R.dimen.intro_bottom_container_bottom_min_margin)) {
            layoutParams.bottomMargin =
                    (int)mActivity.getResources().getDimension(R.dimen.intro_bottom_container_bottom_min_margin);
        }
        descriptionContainer.setLayoutParams(layoutParams);
    }

    /**
     * Picks the base margin. With no buttons, it uses the only-description dimension, in its
     * tablet or phone version. With buttons on a tablet, it uses the tablet basic margin whatever
     * isHorizontal is. On a phone, it uses the horizontal two-button margin when isHorizontal is
     * set, and the basic margin otherwise.
     */
    private int getInitDescriptionContainerMarginBottom(boolean isAllButtonGone,
                                                        boolean isHorizontal) {
        if (isAllButtonGone) {
            int markMarginBottom = 0;
            if (UiUtils.isTabletModel()) {
                markMarginBottom = (int)mActivity.getResources().getDimension(
                        R.dimen.only_description_margin_bottom_tablet);
            } else {
                markMarginBottom = (int)mActivity.getResources().getDimension(
                        R.dimen.only_description_margin_bottom);
            }
            return markMarginBottom;
        }
        return UiUtils.isTabletModel() ?
                (int)mActivity.getResources().getDimension(
                R.dimen.intro_bottom_container_bottom_basic_margin_tablet) :
                (isHorizontal ? (int)mActivity.getResources().getDimension(
                        R.dimen.horizontal_two_button_margin) :
                        (int)mActivity.getResources().getDimension(
                                R.dimen.intro_bottom_container_bottom_basic_margin));
    }

    /**
     * Sets the margin to the base value, which undoes any earlier subtractions, so later
     * adjustments start from a known value.
     */
    private void initDescriptionContainerMarginBottom(boolean isAllButtonGone, boolean isHorizontal) {
        LinearLayout descriptionContainer = getDescriptionContainer();
        if (descriptionContainer == null) {
            Log.e(TAG, "initDescriptionContainerMarginBottom() ]  descriptionContainer == null");
            return;
        }
        int markMarginBottom =
                getInitDescriptionContainerMarginBottom(isAllButtonGone, isHorizontal);
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams)descriptionContainer.getLayoutParams();
        layoutParams.bottomMargin = markMarginBottom;
        descriptionContainer.setLayoutParams(layoutParams);
    }

    /**
     * The margin is the base value minus the measured text height, minus the progress top spacing
     * when there are no buttons and the layout isn't horizontal, clamped to the minimum. For
     * example, base 200, spacing 16 and text 80 give 104. A visible bottom bar then takes off its
     * own height and spacing, such as 60, 24 and 16, which gives 4, clamped up to the minimum.
     */
    public void setDescriptionMarginBottom(TextView descriptionTextView,
                                           boolean isAllButtonGone, boolean isHorizontal) {
        LinearLayout descriptionContainer = getDescriptionContainer();
        if (descriptionContainer == null) {
            Log.e(TAG, "setDescriptionMarginBottom() ]  descriptionContainer == null");
            return;
        }

        if (descriptionTextView == null) {
            Log.e(TAG, "setDescriptionMarginBottom() ]  descriptionView == null");
            return;
        }

        // The view has to be measured before getMeasuredHeight returns a useful height.
        descriptionTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int markMarginBottom =
                getInitDescriptionContainerMarginBottom(isAllButtonGone, isHorizontal);
        markMarginBottom -= (isAllButtonGone && !isHorizontal ? (int)mActivity.getResources().getDimension(
                R.dimen.diagnostic_progress_progress_margin_top) : 0);
        markMarginBottom -= descriptionTextView.getMeasuredHeight();

        if (markMarginBottom < (int)mActivity.getResources().getDimension(
                R.dimen.intro_bottom_container_bottom_min_margin)) {
            markMarginBottom =
                    (int)mActivity.getResources().getDimension(R.dimen.intro_bottom_container_bottom_min_margin);
        }

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams)descriptionContainer.getLayoutParams();
        layoutParams.bottomMargin = markMarginBottom;
        descriptionContainer.setLayoutParams(layoutParams);

        // Reads the bar's visibility at this moment; a hidden or missing bottom bar leaves the
        // margin computed above.
        LinearLayout bottomLayout = mActivity.findViewById(R.id.bottom_container);
        boolean isBottomContainerVisible = bottomLayout != null
                && bottomLayout.getVisibility() == View.VISIBLE;

        if (isBottomContainerVisible) {
            setDescriptionMarginBottomByBottomDescription(bottomLayout);
        }
    }

    /**
     * Unlike the margin helpers, this looks up diagnostic_unit_description_container with no
     * fallback, so that container and its description and button views must exist, or this throws
     * NullPointerException.
     */
    private void setDiagnosticUnitDescriptionWith2Button(String desc, String firstButton,
                                                        String secondButton,
                                                        boolean needToSetMargin,
                                                        boolean isHorizontal) {
        boolean isAllDescriptionFieldNull = TextUtils.isEmpty(desc);
        boolean isFirstButtonNull = TextUtils.isEmpty(firstButton);
        boolean isSecondButtonNull = TextUtils.isEmpty(secondButton);
        boolean isAllButtonGone = isFirstButtonNull && isSecondButtonNull;
        LinearLayout descriptionContainer =
                mActivity.findViewById(R.id.diagnostic_unit_description_container);

        // With nothing to show, the whole block is hidden, and the text and button states inside
        // keep their previous values.
        if (isAllDescriptionFieldNull && (isFirstButtonNull && isSecondButtonNull)) {
            descriptionContainer.setVisibility(View.GONE);
            return;
        }
        descriptionContainer.setVisibility(View.VISIBLE);

        TextView descriptionView =
                descriptionContainer.findViewById(R.id.diagnostic_unit_description);
        // The text is set even when hidden, so a stale description is replaced by the empty or
        // null value.
        descriptionView.setVisibility(isAllDescriptionFieldNull ? View.GONE : View.VISIBLE);
        descriptionView.setText(desc);

        // The margin is reset first so the height adjustment below starts from the base value
        // rather than from an earlier call's result.
        initDescriptionContainerMarginBottom(isAllButtonGone, isHorizontal);

        // When no margin work is requested or there is no description, the container keeps the
        // base margin just set.
        if (!isAllDescriptionFieldNull && needToSetMargin) {
            setDescriptionMarginBottom(descriptionView, isAllButtonGone, isHorizontal);
        }

        Button firstButtonView =
                descriptionContainer.findViewById(R.id.diagnostic_unit_button1);
        // Only visibility, width and text change here; click listeners set earlier stay attached.
        firstButtonView.setVisibility(isFirstButtonNull ? View.GONE : View.VISIBLE);
        setButtonSize(firstButtonView);
        firstButtonView.setText(firstButton);

        Button secondButtonView =
                descriptionContainer.findViewById(R.id.diagnostic_unit_button2);
        secondButtonView.setVisibility(isSecondButtonNull ? View.GONE : View.VISIBLE);
        setButtonSize(secondButtonView);
        secondButtonView.setText(secondButton);
    }

    public void setDiagnosticUnitDescriptionWithHorizontal2Button(String desc, String firstButton,
                                                                  String secondButton) {
        setDiagnosticUnitDescriptionWith2Button(desc, firstButton, secondButton, true, true);
    }


    public void setDiagnosticUnitDescriptionWith2Button(String desc, String firstButton,
                                                        String secondButton) {
        setDiagnosticUnitDescriptionWith2Button(desc, firstButton, secondButton, true, false);
    }

    public void setDiagnosticUnitDescriptionWith2ButtonForOpticalCal(String desc, String firstButton,
                                                                     String secondButton) {
        setDiagnosticUnitDescriptionWith2Button(desc, firstButton, secondButton, false, false);
    }

    /**
     * A null listener is ignored rather than clearing an existing one. The lookup goes through the
     * whole activity, so it finds the same first button as the description block.
     */
    public void setDiagnosticUnitStartButtonListener(View.OnClickListener startButtonClickListener) {
        if (startButtonClickListener == null) {
            return;
        }
        Button startButton = mActivity.findViewById(R.id.diagnostic_unit_button1);
        startButton.setOnClickListener(startButtonClickListener);
        setButtonSize(startButton);
    }

    /**
     * A null listener is ignored, and the button is found by id across the whole activity, as with
     * the start button.
     */
    public void setDiagnosticUnitSkipButtonListener(
            View.OnClickListener skipButtonClickListener) {
        if (skipButtonClickListener == null) {
            return;
        }
        Button skipButton = mActivity.findViewById(R.id.diagnostic_unit_button2);
        skipButton.setOnClickListener(skipButtonClickListener);
        setButtonSize(skipButton);
    }

    /**
     * Only toggles visibility; unlike setDiagnosticUnitBottomDesc, it leaves the description
     * margin unchanged.
     */
    public void setDiagnosticUnitBottomVisible(boolean isVisible) {
        LinearLayout bottomLayout = mActivity.findViewById(R.id.bottom_container);
        bottomLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setDiagnosticUnitBottomDescriptionVisible(boolean isVisible) {
        TextView bottomDescription = mActivity.findViewById(R.id.bottom_description);
        bottomDescription.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The icon and the bottom text are shown alternately: showing the icon hides the text, and
     * hiding it shows the text.
     */
    public void setDiagnosticUnitBottomIconVisible(boolean isVisible) {
        ImageView bottomIcon = mActivity.findViewById(R.id.diagnostic_unit_bottom_icon);
        bottomIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        TextView bottomDescription = mActivity.findViewById(R.id.bottom_description);
        bottomDescription.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Empty text hides the whole bottom bar. Otherwise it shows the text, hides the icon, and then
     * lowers the description margin by the bar's height. Since that subtracts from the current
     * margin, a second call without a reset lowers it again, down to the minimum.
     */
    public void setDiagnosticUnitBottomDesc(String desc) {
        LinearLayout bottomLayout = mActivity.findViewById(R.id.bottom_container);
        if (TextUtils.isEmpty(desc)) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);

            ImageView bottomIcon = mActivity.findViewById(R.id.diagnostic_unit_bottom_icon);
            bottomIcon.setVisibility(View.GONE);

            TextView bottomDesc = mActivity.findViewById(R.id.bottom_description);
            bottomDesc.setText(desc);
            bottomDesc.setVisibility(View.VISIBLE);
            setDescriptionMarginBottomByBottomDescription(bottomLayout);
        }
    }

    /**
     * Makes the bar visible if needed but leaves the icon's visibility and the description margin
     * as they are.
     */
    public void setDiagnosticUnitBottomIcon(int id) {
        LinearLayout bottomLayout = mActivity.findViewById(R.id.bottom_container);
        if (bottomLayout.getVisibility() != View.VISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        ImageView bottomIcon = mActivity.findViewById(R.id.diagnostic_unit_bottom_icon);
        bottomIcon.setImageResource(id);
    }

    /**
     * Empty text hides the view, but non-empty text doesn't make a hidden view visible again.
     */
    public void setProgressText(String progressText) {
        TextView progressBarText = mActivity.findViewById(R.id.progress_bar_text);
        if (progressBarText != null) {
            if (TextUtils.isEmpty(progressText)) {
                progressBarText.setVisibility(View.GONE);
            } else {
                progressBarText.setText(progressText);
            }
        }
    }

    /**
     * No empty check here; a null text shows as empty.
     */
    public void setCompleteText(String completeText) {
        TextView completeTextView = mActivity.findViewById(R.id.complete_text_view);
        if (completeTextView != null) {
            completeTextView.setText(completeText);
        }
    }

    /**
     * Shows the description with its top spacing, then adjusts the container's bottom margin by
     * line count. Lines beyond four each subtract one alpha dimension.
     */
    public void setProgressDescription(String progressDescription) {
        TextView descriptionView = mActivity.findViewById(R.id.description_view);
        if (descriptionView != null) {
            if (TextUtils.isEmpty(progressDescription)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(progressDescription);
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams)descriptionView.getLayoutParams();
                layoutParams.topMargin = (int)mActivity.getResources().getDimension(
                        R.dimen.diagnostic_progress_progress_description_margin_top);
                descriptionView.setLayoutParams(layoutParams);

                LinearLayout layout = mActivity.findViewById(R.id.container);
                if (layout != null) {
                    // Posting defers the work until after layout, because getLineCount is 0 before
                    // the text has been laid out.
                    descriptionView.post(() -> {

                        int textLineCount = descriptionView.getLineCount();
                        // For example, six lines give an overflow of 2; with a base of 120 and an
                        // alpha of 20, the margin becomes 80, then clamped to the minimum.
                        int lineOverflowCount = textLineCount - 4;
                        ViewGroup.MarginLayoutParams containerLayoutParams =
                                (ViewGroup.MarginLayoutParams)layout.getLayoutParams();
                        int marginBottom = (int)(UiUtils.isTabletModel() ?
                                mActivity.getResources().getDimension(
                                        R.dimen.diagnostic_progress_description_container_margin_bottom_tablet) :
                                mActivity.getResources().getDimension(
                                        R.dimen.diagnostic_description_margin_bottom));
                        if (lineOverflowCount > 0) {
                            // The multiplication is done in float and truncated once, so rounding
                            // doesn't add up per line.
                            marginBottom -= (int)(mActivity.getResources()
                                    .getDimension(R.dimen.intro_bottom_container_bottom_margin_alpha)
                                    * lineOverflowCount);
                        }
                        if (marginBottom < (int)mActivity.getResources()
                                .getDimension(R.dimen.intro_bottom_container_bottom_min_margin)) {
                            marginBottom = (int)mActivity.getResources()
                                    .getDimension(R.dimen.intro_bottom_container_bottom_min_margin);
                        }
                        containerLayoutParams.bottomMargin = marginBottom;
                        layout.setLayoutParams(containerLayoutParams);
                    });
                }
            }
        }
    }

    /**
     * The description's top spacing follows the progress bar: there is a gap only while the
     * progress bar is shown, otherwise 0.
     */
    public void setProgressVisibility(boolean isVisible) {
        LinearLayout progressContainer = mActivity.findViewById(R.id.progress_bar_container);
        if (progressContainer != null) {
            progressContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);

            TextView descriptionView = mActivity.findViewById(R.id.description_view);
            if (descriptionView != null) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams)descriptionView.getLayoutParams();
                layoutParams.topMargin = isVisible ?
                        (int)mActivity.getResources().getDimension(
                                R.dimen.diagnostic_progress_progress_description_margin_top) : 0;
                descriptionView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Hides the progress bar and drops the description's top gap, then sizes the container margin
     * as for a layout with no buttons that isn't horizontal. An empty description leaves the
     * description view as it was.
     */
    public void replaceProgressToDescription(String progressDescription) {
        setProgressVisibility(false);
        TextView descriptionView = mActivity.findViewById(R.id.description_view);
        if (descriptionView != null) {
            if (!TextUtils.isEmpty(progressDescription)) {
                descriptionView.setText(progressDescription);
                descriptionView.setVisibility(View.VISIBLE);

                setDescriptionMarginBottom(descriptionView, true, false);
            }
        }
    }

    /**
     * Sets a fixed base margin with no clamping or text measurement, replacing any line-based
     * margin left by setProgressDescription.
     */
    public void setProgressMarginBottom() {
        LinearLayout progressContainer = mActivity.findViewById(R.id.container);
        if (progressContainer != null) {
            ViewGroup.MarginLayoutParams containerLayoutParams =
                    (ViewGroup.MarginLayoutParams)progressContainer.getLayoutParams();
            int mar = (int)(UiUtils.isTabletModel() ?
                    mActivity.getResources().getDimension(
                            R.dimen.diagnostic_progress_description_container_margin_bottom_tablet) :
                    mActivity.getResources().getDimension(
                            R.dimen.diagnostic_progress_container_margin_bottom));
            containerLayoutParams.bottomMargin = mar;
            progressContainer.setLayoutParams(containerLayoutParams);
        }
    }

    /**
     * Hides the progress bar and the description, resets the container margin, and then shows the
     * completion block.
     */
    public void replaceProgressComplete(String completeText) {
        LinearLayout progressContainer = mActivity.findViewById(R.id.progress_bar_container);
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }

        TextView descriptionView = mActivity.findViewById(R.id.description_view);
        if (descriptionView != null) {
            descriptionView.setVisibility(View.GONE);
        }

        // This runs even when the progress views are missing, so the container margin is reset
        // whenever R.id.container exists.
        setProgressMarginBottom();

        LinearLayout completeLayout = mActivity.findViewById(R.id.complete_container);
        if (completeLayout != null) {
            completeLayout.setVisibility(View.VISIBLE);
            // The completion text is only set when the completion container exists.
            setCompleteText(completeText);
        }
    }
}
