/*
 * Stand-in for the vendor's fork of material's AppBarLayout: a vertical bar that holds a
 * CollapsingToolbarLayout. Nothing scrolls it on this host, so it stays expanded (offset 0) and
 * tells its listeners so each time it is laid out. The custom height proportion sizes the
 * expanded title as a share of the screen height.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    private final List<OnOffsetChangedListener> mListeners = new ArrayList<>();

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnOffsetChangedListener(OnOffsetChangedListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The height that scrolls away before only the pinned toolbars are left.
     */
    public int getTotalScrollRange() {
        int range = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            range += Math.max(0, child.getHeight() - child.getMinimumHeight());
        }
        return range;
    }

    /**
     * Enabled, the expanded title takes proportion of the screen height (0 leaves only the
     * toolbar); disabled, it takes the height its text needs.
     */
    public void seslSetCustomHeightProportion(boolean enabled, float proportion) {
        int height = enabled ? (int) (proportion * getResources().getDisplayMetrics().heightPixels) : -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CollapsingToolbarLayout) {
                ((CollapsingToolbarLayout) getChildAt(i)).setExpandedHeight(height);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (OnOffsetChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onOffsetChanged(this, 0);
        }
    }
}
