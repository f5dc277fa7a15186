/*
 * Base fragment that connects each page to views owned by the hosting GcActivity and to its own
 * inflated layout. The activity-owned views are the app bar, the collapsing toolbar and the bottom
 * bar holding the shared next button. The layout's views are the description texts and a recycler
 * view. onCreate must run before onCreateView, because onCreateView looks up the next button
 * inside the bottom container that onCreate found. Subclasses override getLayoutId and
 * onButtonClicked and call the protected setters to configure titles, texts and visibility.
 * setContentsPageMaxHeight caps the list height at the screen height minus the measured heights of
 * the views around it.
 */
package com.samsung.android.app.repaircal.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.samsung.android.app.repaircal.GcActivity;
import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.utils.UiUtils;

import java.util.List;
import java.util.Objects;

public class AbsFragment extends Fragment {
    /**
     * Static and not final: subclasses reassign it in onCreate, so every instance logs under the
     * simple name of the most recently created subclass.
     */
    protected static String TAG = AbsFragment.class.getSimpleName();
    private FragmentManager mFragmentManager;
    protected Context mContext;
    protected GcActivity mActivity;
    protected AppBarLayout mAppBarLayout;
    protected CollapsingToolbarLayout mCollapsingToolbarLayout;
    protected View mBottomContainer;
    protected RecyclerView mContentsView;
    protected TextView mDescriptionView;
    protected TextView mExceptedPartsDescriptionView;
    protected TextView mBottomDescriptionView;
    protected Button mNextButton;
    /**
     * When the system font scale is at least 1.5, the bottom description's counted height (and, in
     * subclasses, its text size) is multiplied by 0.8.
     */
    protected final float RESULT_BOTTOM_DESC_FONT_SCALE_APPLY_TO_RATIO = 1.5f;
    protected final float RESULT_BOTTOM_DESC_MAX_TEXT_SIZE_RATIO = 0.8f;
    protected boolean mIsSelectionMode = false;

    /**
     * True only when the first fragment in the parent manager is tagged as the select-parts page
     * and selection mode is off.
     */
    public boolean isDirectExitMode() {
        return isSelectPartsPage() && !isSelectionMode();
    }

    /**
     * Only the first fragment returned by the parent manager is checked. An empty list gives
     * false, and a null tag fails equals. mFragmentManager is set in onCreate, so this must not be
     * called earlier.
     */
    private boolean checkPage(String pageName) {
        List<Fragment> fragments = mFragmentManager.getFragments();
        if (fragments.isEmpty()) {
            return false;
        }
        String fragmentTag = fragments.get(0).getTag();
        return pageName.equals(fragmentTag);
    }

    public boolean isLoadingPage() {
        return checkPage("loading_page");
    }

    public boolean isSelectPartsPage() {
        return checkPage("select_parts_page");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the application context rather than the activity. requireNonNull throws if the
        // fragment is not attached yet.
        mContext = Objects.requireNonNull(getContext()).getApplicationContext();
        // The host must be a GcActivity, or this cast throws ClassCastException.
        mActivity = (GcActivity) getActivity();
        mFragmentManager = getParentFragmentManager();
        // Clears any title, subtitle and custom view a previous page left on the shared action bar
        // before this page sets its own.
        initActionBar();
        // These views belong to the activity, not this fragment, so every page sees and changes
        // the same instances.
        mAppBarLayout = mActivity.findViewById(R.id.app_bar);
        mCollapsingToolbarLayout = mActivity.findViewById(R.id.collapsing_toolbar);
        mBottomContainer = mActivity.findViewById(R.id.bottom_bar_overlay);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        mDescriptionView = v.findViewById(R.id.description_view);
        mExceptedPartsDescriptionView = v.findViewById(R.id.excepted_parts_description_view);
        mBottomDescriptionView = v.findViewById(R.id.bottom_description_view);
        mContentsView = v.findViewById(R.id.recycler_view);
        mContentsView.seslSetFillBottomEnabled(true);
        // The button lives in the activity's shared bottom bar, so each page resets its text and
        // replaces its listener here, and starts with it hidden.
        mNextButton = mBottomContainer.findViewById(R.id.start_diagnostic_button);
        mNextButton.setText("");
        mNextButton.setOnClickListener(mNextButtonClickListener);
        setStartButtonVisibility(false);
        // Evaluated when the view is created, from whichever fragment is first in the manager at
        // that moment.
        setHasOptionsMenu(isSelectPartsPage());
        return v;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.app_menu, menu);
        MenuItem aboutMenuItem = menu.findItem(R.id.menu_open_about_page);
        if (aboutMenuItem != null) {
            aboutMenuItem.setTitle(getString(R.string.menu_about_app, getString(R.string.app_name)));
        }
    }

    /**
     * setHasStableIds is called before setAdapter, because RecyclerView rejects the change once
     * the adapter has observers. Clearing the item animator turns off change animations.
     */
    protected void initRecyclerView(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        mContentsView.setNestedScrollingEnabled(true);
        adapter.setHasStableIds(true);
        mContentsView.setAdapter(adapter);
        mContentsView.setItemAnimator(null);
    }

    /**
     * Overrides must return a layout containing recycler_view, because onCreateView calls into it
     * without a null check.
     */
    protected int getLayoutId() {
        return R.layout.fragment_layout;
    }

    protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setCustomView(null);
            actionBar.setSubtitle(null);
        }
    }

    /**
     * isTwoLine true shows the app name as the collapsing title, and false clears the title. The
     * custom subtitle is cleared in both cases.
     */
    protected void initAppbar(boolean isTwoLine) {
        mCollapsingToolbarLayout.seslSetCustomSubtitle(null);
        if (isTwoLine) {
            mCollapsingToolbarLayout.setTitle(getString(R.string.app_name));
        } else {
            mCollapsingToolbarLayout.setTitle(null);
        }
    }

    protected void setActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void setSelectionMode(boolean v) {
        mIsSelectionMode = v;
    }

    public boolean isSelectionMode() {
        Log.i(TAG, "isSelectionMode : " + mIsSelectionMode);
        return mIsSelectionMode;
    }

    protected void setAppBarTitle(String appBarTitle) {
        mCollapsingToolbarLayout.setTitle(appBarTitle);
    }

    protected void setAppBarBlockExpand(boolean blockExpand) {
        mAppBarLayout.seslSetCustomHeightProportion(blockExpand, 0.0f);
    }

    protected void setActionBarTitle(String appBarTitle) {
        getActionBar().setTitle(appBarTitle);
    }

    protected void setDescription(String content) {
        mDescriptionView.setText(content);
    }

    protected void setDescriptionVisibility(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        mDescriptionView.setVisibility(visibility);
    }

    /**
     * A null view is tolerated for layouts without this text. Null or empty parts hide it.
     * Otherwise the parts string is formatted into the message, and the view gets rounded corners.
     */
    protected void setExceptedPartsDescription(String parts) {
        if (mExceptedPartsDescriptionView == null) {
            return;
        }
        if ((TextUtils.isEmpty(parts))) {
            mExceptedPartsDescriptionView.setVisibility(View.GONE);
        } else {
            mExceptedPartsDescriptionView.setVisibility(View.VISIBLE);
            mExceptedPartsDescriptionView.setText(
                    getString(R.string.calibration_is_not_required, parts));
            UiUtils.setRoundedCorner(mContext, mExceptedPartsDescriptionView, 3);
        }
    }

    protected void setStartButtonVisibility(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        mNextButton.setVisibility(visibility);
    }

    protected void setBottomDescription(String content) {
        mBottomDescriptionView.setText(content);
    }

    /**
     * Null-checked, so layouts without a bottom description can still call this.
     */
    protected void setBottomDescriptionVisibility(boolean isVisible) {
        if (mBottomDescriptionView != null) {
            int visibility = isVisible ? View.VISIBLE : View.GONE;
            mBottomDescriptionView.setVisibility(visibility);
        }
    }

    /**
     * The lambda calls the overridable onButtonClicked, so a click reaches the subclass override.
     */
    private final View.OnClickListener mNextButtonClickListener = v -> onButtonClicked();

    protected void onButtonClicked() { }

    private boolean checkValidView(View v) {
        return v != null && (v.getVisibility() == View.VISIBLE);
    }

    /**
     * Measures with UNSPECIFIED in both directions to get the view's natural, unconstrained
     * height, then multiplies by fontScale. For example, 120 px at fontScale 1.3 gives 156. Null
     * or non-VISIBLE views count as 0.
     */
    private int getViewHeight(View v, float fontScale) {
        if (checkValidView(v)) {
            int widthMeasureSpec = View.MeasureSpec.UNSPECIFIED;
            int heightMeasureSpec = View.MeasureSpec.UNSPECIFIED;
            v.measure(widthMeasureSpec, heightMeasureSpec);
            return (int) ((float) v.getMeasuredHeight() * fontScale);
        }
        return 0;
    }

    /**
     * Subtracts the heights of the surrounding views and a margin from the display height, then
     * writes the result as the recycler view's max height into a ConstraintSet cloned from the
     * activity's constraint_container. For example, with display 2400, bottom bar 200, description
     * 150, no excepted parts, action bar 168, bottom description 300 at fontScale 1.5 (cut to 240)
     * and margin 40, the cap is 1602. The action bar height reads 0 before the bar is laid out.
     */
    protected void setContentsPageMaxHeight() {
        Resources resources = mActivity.getResources();
        float contentHeight = resources.getDisplayMetrics().heightPixels;
        float fontScale = resources.getConfiguration().fontScale;
        ActionBar actionBar = getActionBar();
        int actionBarHeight = actionBar != null ? actionBar.getHeight() : 0;
        int descriptionHeight = getViewHeight(mDescriptionView, fontScale);
        int exceptedPartsDescriptionHeight = getViewHeight(mExceptedPartsDescriptionView, fontScale);
        int bottomContainerHeight = getViewHeight(mBottomContainer, fontScale);
        int bottomDescriptionHeight = getViewHeight(mBottomDescriptionView, fontScale);
        // Counts only 80% of the bottom description at large font scales. This matches the 0.8
        // text shrink applied by setBottomDescriptionTextSize in the results page.
        if (bottomDescriptionHeight > 0 && fontScale >= RESULT_BOTTOM_DESC_FONT_SCALE_APPLY_TO_RATIO) {
            bottomDescriptionHeight = (int) ((float) bottomDescriptionHeight * RESULT_BOTTOM_DESC_MAX_TEXT_SIZE_RATIO);
        }
        int diagnosticUnitBottomMargin =
                mActivity.getResources().getDimensionPixelSize(R.dimen.diagnostic_unit_bottom_margin_bottom);
        contentHeight = contentHeight - bottomContainerHeight - descriptionHeight -
                exceptedPartsDescriptionHeight - actionBarHeight - bottomDescriptionHeight - diagnosticUnitBottomMargin;
        ConstraintLayout constraintLayout = mActivity.findViewById(R.id.constraint_container);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        constraintSet.constrainMaxHeight(R.id.recycler_view, (int) contentHeight);
        constraintSet.applyTo(constraintLayout);
    }

    protected ActionBar getActionBar() {
        return mActivity.getSupportActionBar();
    }

    /**
     * Acts only when the custom view's parent is a Toolbar. It stores the start and end insets as
     * a Pair in the custom view's tag, so restoreActionBarInset can reapply them, and then zeroes
     * both insets.
     */
    protected void removeActionBarInset(ActionBar actionBar) {
        View customView = actionBar.getCustomView();
        if (customView != null) {
            ViewParent parent = customView.getParent();
            if (parent instanceof androidx.appcompat.widget.Toolbar) {
                androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) parent;
                // Cache the original content inset values to restore it back later
                customView.setTag(new Pair<>(
                        toolbar.getContentInsetStart(), toolbar.getContentInsetEnd()));
                toolbar.setContentInsetsRelative(0, 0);
            }
        }
    }

    /**
     * Expects the tag to be the Pair stored by removeActionBarInset; any other tag object makes
     * the cast throw. The tag is not cleared, so repeated calls reapply the same values. Insets
     * are restored only when the saved start inset is non-zero.
     */
    protected void restoreActionBarInset(ActionBar actionBar) {
        View customView = actionBar.getCustomView();
        if (customView == null) return;

        Object originalInsets = customView.getTag();
        if (originalInsets == null) return;

        ViewParent parent = customView.getParent();
        if (parent instanceof Toolbar) {
            Pair<Integer, Integer> insets = (Pair<Integer, Integer>) originalInsets;
            if (insets.first != 0) {
                androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) parent;
                toolbar.setContentInsetsRelative(insets.first, insets.second);
            }
        }
    }
}
