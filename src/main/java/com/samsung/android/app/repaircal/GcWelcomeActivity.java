/*
 * Builds the welcome screen and adapts it to phones, tablets and a foldable's main display.
 * updateLayout rebuilds the whole content view through initView, then applies tablet or fold
 * paddings and margins in code; onConfigurationChanged refreshes the fold state and calls it
 * again. In both bottom descriptions, each Privacy Notice and Terms and Conditions phrase becomes
 * bold, underlined and opens the consent screen. Continue opens the parts activity.
 */
package com.samsung.android.app.repaircal;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.app.repaircal.manager.ViManager;
import com.samsung.android.app.repaircal.utils.UiUtils;

public class GcWelcomeActivity extends GcActivity
{
    /**
     * Set once in onCreate and not refreshed on configuration changes; a tablet model showing on a
     * fold main display counts as not a tablet.
     */
    private boolean mIsTablet = false;
    /**
     * Refreshed after each configuration change from the fold state kept by UiUtils.
     */
    private boolean mIsFoldMainDisplay = false;

    private Button mContinueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ViManager.getInstance().setActivityShowEffect(this);

        mIsTablet = UiUtils.isTabletModel() && !UiUtils.isFoldDeviceMainDisplay();
        mIsFoldMainDisplay = UiUtils.isFoldDeviceMainDisplay();

        updateLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        UiUtils.setFoldDeviceDisplay(newConfig);
        mIsFoldMainDisplay = UiUtils.isFoldDeviceMainDisplay();

        updateLayout();
        super.onConfigurationChanged(newConfig);
    }

    private void initView()
    {
        // Each call replaces the whole view tree, so padding, margins and spans set earlier are
        // lost and reapplied; mContinueButton is fetched again for the same reason.
        setContentView(R.layout.welcome_page_layout);
        mContinueButton = findViewById(R.id.welcome_continue_button);

        // The fold sub display gets its own button width; every other case uses the default width.
        int width = getResources().getDimensionPixelSize(UiUtils.isFoldDeviceSubDisplay() ? R.dimen.welcome_button_width_fold_sub_display :
                R.dimen.welcome_button_width);
        mContinueButton.setWidth(width);

        mContinueButton.setOnClickListener(v ->
        {
            ViManager.getInstance().setActivityFinishEffect(this, true);

            startActivity(new Intent(getApplicationContext(), GcPartsActivity.class));
        });

        setPolicyStringStyle();
    }

    private void updateLayout()
    {
        initView();

        // On a device that is neither tablet nor fold main display, the XML dimensions are left
        // unchanged.
        if (!mIsTablet && !mIsFoldMainDisplay)
            return;

        Resources resources = getResources();

        if (mIsTablet)
        {
            TextView textView = findViewById(R.id.welcome_title);
            // setMargins replaces all four margins, so the title's left, right and bottom margins
            // become zero.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            params.setMargins(0, resources.getDimensionPixelSize(R.dimen.welcome_title_text_margin_top_tablet),
                    0, 0);
            textView.setLayoutParams(params);
        }

        TextView desc1 = findViewById(R.id.welcome_description);
        TextView desc2 = findViewById(R.id.welcome_sub_description);
        // Tablet takes priority over fold. For example, a non-tablet fold main display has
        // mIsTablet false and mIsFoldMainDisplay true, so it gets fold padding and skips the
        // tablet-only margins below.
        final int padding = resources.getDimensionPixelSize(mIsTablet ? R.dimen.welcome_desc_text_padding_start_end_tablet :
                R.dimen.welcome_desc_text_padding_start_end_fold);
        desc1.setPadding(padding, 0, padding, 0);
        desc2.setPadding(padding, 0, padding, 0);

        if (mIsTablet)
        {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) desc1.getLayoutParams();
            params.setMargins(0, resources.getDimensionPixelSize(R.dimen.welcome_desc_text_margin_top_tablet),
                    0, 0);
            desc1.setLayoutParams(params);
        }

        LinearLayout linearLayout = findViewById(R.id.welcome_bottom_container);

        // Only horizontal padding is set; top and bottom become 0.
        linearLayout.setPadding(resources.getDimensionPixelSize(mIsTablet ?
                R.dimen.welcome_bottom_container_padding_start_tablet :
                R.dimen.welcome_bottom_container_padding_start_fold), 0,
                resources.getDimensionPixelSize(mIsTablet ? R.dimen.welcome_bottom_container_padding_end_tablet :
                        R.dimen.welcome_bottom_container_padding_end_fold), 0);

        if (mIsTablet)
        {
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
            containerParams.setMargins(0, 0, 0, resources.getDimensionPixelSize(R.dimen.welcome_bottom_container_margin_bottom_tablet));
            linearLayout.setLayoutParams(containerParams);

            ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) mContinueButton.getLayoutParams();
            buttonParams.setMargins(0, resources.getDimensionPixelSize(R.dimen.welcome_button_margin_top_tablet), 0, 0);
            mContinueButton.setLayoutParams(buttonParams);
        }
    }

    private void setPolicyStringStyle()
    {
        TextView view1 = findViewById(R.id.welcome_bottom_description1);
        String targetString1 = view1.getText().toString();
        int length1 = targetString1.length();
        SpannableStringBuilder spannableBuilder1 = new SpannableStringBuilder(targetString1);
        // Phrases are matched as literal English text, so a translated string containing neither
        // phrase gets no spans.
        findStringForStyle(spannableBuilder1, targetString1, "Privacy Notice", length1, true);
        findStringForStyle(spannableBuilder1, targetString1, "Terms and Conditions", length1, false);
        view1.setText(spannableBuilder1);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        view1.setMovementMethod(LinkMovementMethod.getInstance());

        TextView view2 = findViewById(R.id.welcome_bottom_description2);
        String targetString2 = view2.getText().toString();
        int length2 = targetString2.length();
        SpannableStringBuilder spannableBuilder2 = new SpannableStringBuilder(targetString2);
        findStringForStyle(spannableBuilder2, targetString2, "Privacy Notice", length2, true);
        findStringForStyle(spannableBuilder2, targetString2, "Terms and Conditions", length2, false);
        view2.setText(spannableBuilder2);
        view2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void findStringForStyle(SpannableStringBuilder spannableBuilder, String targetString, String searchString,
                                    int totalLength, boolean isLink)
    {
        // calledIndex is where the next search starts, and each match moves it past that match's
        // end, so occurrences are styled once and never overlap. In "Privacy Notice and Privacy
        // Notice" (length 33), matches fall at 0 and 19; calledIndex becomes 14, then 33, which
        // ends the loop.
        int calledIndex = 0;
        int subIndex = 0;

        while (calledIndex < totalLength)
        {
            subIndex = targetString.indexOf(searchString, calledIndex);

            if (subIndex < 0)
            {
                break;
            }

            int endIndex = subIndex + searchString.length();

            setSpannableStringBuilder(spannableBuilder, subIndex, endIndex, isLink);
            calledIndex = endIndex;
        }
    }

    private void setSpannableStringBuilder(SpannableStringBuilder spannableBuilder, int startIndex, int endIndex,
                                             boolean isPrivacyPolicyLink)
    {
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // EXCLUSIVE_INCLUSIVE would stretch the span over text inserted at its end; this text is
        // not edited after styling.
        spannableBuilder.setSpan(underlineSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableBuilder.setSpan(styleSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Every styled phrase gets the same click action: a finish effect on this activity, then
        // the consent screen.
        spannableBuilder.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                ViManager.getInstance().setActivityFinishEffect(GcWelcomeActivity.this, true);

                Intent intent = new Intent(getApplicationContext(), GcUserConsentActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // linkColor is set before super because ClickableSpan's default draw state copies
                // linkColor into the paint colour and turns on underline.
                ds.linkColor = getColor(R.color.cal_notification_sub_title_txt_color);
                super.updateDrawState(ds);
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }
}
