/*
 * Stand-in for the vendor's fork of material's CollapsingToolbarLayout: the large expanded title
 * and its subtitle above the toolbar that the layout gives it. The toolbar stays pinned, so the
 * minimum height is the toolbar's.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CollapsingToolbarLayout extends LinearLayout {
    private final TextView mTitle;
    private final TextView mSubtitle;

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mTitle.setTextAppearance(android.R.style.TextAppearance_Large);
        mTitle.setGravity(android.view.Gravity.CENTER);
        mSubtitle = new TextView(context);
        mSubtitle.setGravity(android.view.Gravity.CENTER);
        mSubtitle.setVisibility(GONE);
        addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mSubtitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public boolean isTitleEnabled() {
        return true;
    }

    public void seslSetCustomSubtitle(CharSequence subtitle) {
        mSubtitle.setText(subtitle);
        mSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    /**
     * -1 lets the title take the height its text needs; 0 hides it.
     */
    void setExpandedHeight(int height) {
        mTitle.setVisibility(height == 0 ? GONE : VISIBLE);
        mTitle.getLayoutParams().height = height < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        mTitle.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int pinned = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mTitle && child != mSubtitle && child.getVisibility() != GONE) {
                pinned += child.getMeasuredHeight();
            }
        }
        setMinimumHeight(pinned);
    }
}
