package com.samsung.android.app.repaircal.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.utils.GdConstant;

/**
 * Visual effects for page and activity changes, built from the framework's own animations.
 */
public class ViManager {
    private static ViManager sInstance;

    public static synchronized ViManager getInstance() {
        if (sInstance == null) {
            sInstance = new ViManager();
        }
        return sInstance;
    }

    private ViManager() {
    }

    public void setActivityShowEffect(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Only picks the transition; the caller finishes or moves on by itself. Forward slides the next
     * screen in, back fades this one out.
     */
    public void setActivityFinishEffect(Activity activity, boolean isForward) {
        if (isForward) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * The first page (no previous tag) and the page after loading appear without a slide; every
     * other switch slides.
     */
    public void setPageSwitchEffect(FragmentTransaction ft, String fromTag, String toTag) {
        if (fromTag == null) {
            return;
        }
        if (GdConstant.PageName.LOADING_PAGE.equals(fromTag)) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Fades the check boxes of the shown rows and the selection title in; when hiding, the view is
     * null and only the rows are faded.
     */
    public void showCheckBox(Context context, RecyclerView recyclerView, View selectionView, boolean show) {
        int anim = show ? android.R.anim.fade_in : android.R.anim.fade_out;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View checkBox = recyclerView.getChildAt(i).findViewById(R.id.checkbox);
            if (checkBox != null) {
                checkBox.startAnimation(AnimationUtils.loadAnimation(context, anim));
            }
        }
        if (selectionView != null) {
            selectionView.startAnimation(AnimationUtils.loadAnimation(context, anim));
        }
    }

    public void showBottomMenu(View button) {
        button.setVisibility(View.VISIBLE);
        button.startAnimation(AnimationUtils.loadAnimation(button.getContext(), android.R.anim.fade_in));
    }

    public void hideBottomMenu(View container) {
        container.startAnimation(AnimationUtils.loadAnimation(container.getContext(), android.R.anim.fade_out));
        container.setVisibility(View.GONE);
    }
}
