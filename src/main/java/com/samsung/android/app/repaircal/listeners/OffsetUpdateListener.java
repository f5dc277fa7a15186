/*
 * Fades a text view as an app bar scrolls, tying its alpha to how far the bar has collapsed. The
 * app bar calls onOffsetChanged on each offset change, and the alpha is only touched while the
 * collapsing toolbar shows its title and a text view was given.
 */
package com.samsung.android.app.repaircal.listeners;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.utils.UiUtils;

public class OffsetUpdateListener implements AppBarLayout.OnOffsetChangedListener {

    private final Activity mActivity;
    private final CollapsingToolbarLayout mCollapsingToolbarLayout;
    private final TextView mSelectedTextView;

    public OffsetUpdateListener(Activity activity, CollapsingToolbarLayout collapsingToolbarLayout,
                                TextView selectedTextView) {
        mActivity = activity;
        mCollapsingToolbarLayout = collapsingToolbarLayout;
        mSelectedTextView = selectedTextView;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        Rect r = new Rect();
        appBarLayout.getWindowVisibleDisplayFrame(r);
        int totalViewHeight = appBarLayout.getHeight();

        if (mCollapsingToolbarLayout.isTitleEnabled()
                && mSelectedTextView != null) {
            // When the bar is no taller than the app_bar_height dimension, alpha follows the
            // view's enabled state instead of the scroll offset.
            if (totalViewHeight <= mActivity.getResources().getDimensionPixelSize(R.dimen.app_bar_height)) {
                UiUtils.setViewAlpha(mSelectedTextView, mSelectedTextView.isEnabled());
            } else {
                // A disabled view uses 40% of the offset, so its alpha tops out near 0.4 when the
                // bar is fully collapsed.
                setAlpha(mSelectedTextView, appBarLayout,
                        !mSelectedTextView.isEnabled() ? (int)(verticalOffset * 0.4f) : verticalOffset);
            }
        }
    }

    private void setAlpha(TextView textView, AppBarLayout appBarLayout, int offset) {
        // Offsets run from 0 when expanded down to minus the scroll range when collapsed; for
        // example, offset -150 with range 300 gives alpha 0.5.
        float alpha = (float) Math.abs(offset) / appBarLayout.getTotalScrollRange();
        textView.setAlpha(alpha);
    }
}
