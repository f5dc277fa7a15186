/*
 * Shows the parts a user can pick for calibration and passes the chosen part types on to the
 * notification page. onCreate binds DiagnosticsService. When it connects, the part list is
 * filtered to parts whose diagnostic code can run, the adapter and list are built, and a saved
 * selection is restored. Selection state is held in three linked places: a set of part types, a
 * list of adapter positions that survives recreation, and a LiveData flag whose observer shows or
 * hides the bottom menu. A tap or long-press enters selection mode, which swaps the action bar for
 * a custom view with a count and a select-all box.
 */
package com.samsung.android.app.repaircal.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.MutableLiveData;

import com.samsung.android.app.repaircal.DiagnosticsService;
import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.adapter.SelectPartsAdapter;
import com.samsung.android.app.repaircal.common.PartInfo;
import com.samsung.android.app.repaircal.common.PartsManager;
import com.samsung.android.app.repaircal.listeners.OffsetUpdateListener;
import com.samsung.android.app.repaircal.listeners.OnGcPartsCheckBoxClickListener;
import com.samsung.android.app.repaircal.listeners.OnGcPartsClickListener;
import com.samsung.android.app.repaircal.manager.ViManager;
import com.samsung.android.app.repaircal.utils.UiUtils;
import com.samsung.android.app.repaircal.viewholder.SelectPartsViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class SelectPartsFragment extends AbsFragment implements OnGcPartsClickListener {

    // Selection mode indication
    private final String KEY_IS_SELECTION_MODE = "is_selection_mode";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewStateRestored.
     */
    private final String KEY_SELECTED_POSITIONS = "selected_positions";

    /**
     * Set when a saved bundle exists and cleared at the end of restoreSelectionMode. While it is
     * true, setSelectionMode skips resetData so the restored positions survive.
     */
    private boolean mIsViewRestoreMode = false;
    // A flag to show whether the restoring operation is needed or not.
    private ArrayList<Integer> mSelectedItemPositions = new ArrayList<>();
    // The position of selected rows is saved in this list for restoring call.

    private String mExceptedPartsDescription;

    // The list of parts that is possible to select. This is the same as the list of items in UI.
    private ArrayList<PartInfo> mEnablePartsInfoList = new ArrayList<>();
    /**
     * Created only in onServiceConnected. setSelectionMode and the item handlers use it without a
     * null check, so they depend on the service having connected first.
     */
    private SelectPartsAdapter mAdapter;
    /**
     * Null until the service connects, and null again after a disconnect, a dead binding or a null
     * binding. refreshPartInfo does nothing while it is null.
     */
    private DiagnosticsService.LocalBinder mDiagnosticsService;
    /**
     * Holds the result of bindService. onDestroy unbinds only when it is true.
     */
    private boolean mIsServiceBound = false;

    /**
     * Holds the most recently added offset listener. removeListener detaches only this instance.
     */
    private OffsetUpdateListener mOffsetUpdateListener = null;
    /**
     * Part types are kept in a set, so selecting the same type twice counts once. Its size drives
     * the shown count and gates the next button.
     */
    private final ArraySet<String> mSelectedPartTypes = new ArraySet<>();
    /**
     * True while at least one type is selected. It is observed in createSelectedPartObserver to
     * show or hide the bottom menu.
     */
    private final MutableLiveData<Boolean> mIsExistSelectedPartType = new MutableLiveData<>();

    private final ServiceConnection mDiagnosticsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            Log.i(TAG, "DiagnosticsService connected.");
            // The cast holds only for the local, in-process binder that DiagnosticsService
            // returns.
            mDiagnosticsService = (DiagnosticsService.LocalBinder) serviceBinder;

            // Add items to list after comparing per item and filtering the available.
            createSelectedPartObserver();
            // refreshPartInfo replaces mEnablePartsInfoList with a new list, so it must run before
            // the adapter below is handed that list.
            refreshPartInfo();
            mNextButton.setText(R.string.cal_next_btn);
            // The bottom container starts hidden. The observer shows it once a part is selected.
            mBottomContainer.setVisibility(View.GONE);

            mAdapter = new SelectPartsAdapter(mActivity, mEnablePartsInfoList, SelectPartsFragment.this, mListItemInterface);
            initRecyclerView(mAdapter);
            // If some parts were excluded, their joined names are shown. Otherwise no description
            // is set and the content view gets corners of radius 15 instead.
            if (!TextUtils.isEmpty(mExceptedPartsDescription)) {
                setExceptedPartsDescription(mExceptedPartsDescription);
            } else {
                setExceptedPartsDescription(null);
                UiUtils.setRoundedCorner(mContext, mContentsView, 15);
            }
            setContentsPageMaxHeight();

            // Restoring runs only here, after the adapter exists, because restoreSelectionMode
            // looks up items through mAdapter.
            if (mIsViewRestoreMode) {
                restoreSelectionMode();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "DiagnosticsService disconnected.");
            // The binder is dropped, but mIsServiceBound is left as is, so onDestroy still
            // unbinds.
            mDiagnosticsService = null;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.i(TAG, "DiagnosticsService onBindingDied.");
            mDiagnosticsService = null;
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Log.i(TAG, "DiagnosticsService onNullBinding.");
            mDiagnosticsService = null;
        }
    };

    /**
     * The adapter calls this to learn which rows are checked. It reads the field on each call, so
     * it returns the list restored in onViewStateRestored rather than the initial one.
     */
    private final ISelectPartsView mListItemInterface = new ISelectPartsView() {
        @Override
        public ArrayList<Integer> getSelectedPositions() {
            return mSelectedItemPositions;
        }
    };

    /**
     * Keeps a part only if the service reports a runnable diagnostic code for a one-element list
     * holding its type. The names of rejected parts are appended to mExceptedPartsDescription as a
     * side effect of the filter, except SAMPLE UI.
     */
    private void refreshPartInfo() {
        if (mDiagnosticsService == null) {
            return;
        }

        // Cleared first so a repeated refresh does not append to the previous names.
        mExceptedPartsDescription = "";

        final List<PartInfo> partInfo = PartsManager.getPartsInfoList().stream()
                .filter(each -> {
                    ArrayList<String> list = new ArrayList<>(Collections.singletonList(each.getPartType()));

                    if (mDiagnosticsService.isDiagCodeExistToRun(list)) {
                        return true;
                    } else {
                        String partsName = getString(each.getPartsNameRes());

                        // SAMPLE UI part will not be added to except parts list.
                        if (partsName.equalsIgnoreCase("SAMPLE UI")) {
                            return false;
                        }

                        // The first rejected name starts the string. Each later name is added
                        // after ", ", for example "A, B, C".
                        if (TextUtils.isEmpty(mExceptedPartsDescription)) {
                            mExceptedPartsDescription = partsName;
                        } else {
                            mExceptedPartsDescription += ", " + partsName;
                        }
                        return false;
                    }
                })
                .collect(Collectors.toList());

        // Turns the last comma into ", and" using the localized word. For "A, B, C", idx points at
        // the second comma: "A, B," + " and " + "C" gives "A, B, and C". A single name has no
        // comma, so idx is -1 and the name stays unchanged. The +2 skips both the comma and the
        // space added when joining.
        if (!TextUtils.isEmpty(mExceptedPartsDescription)) {
            int idx = mExceptedPartsDescription.lastIndexOf(",");
            if (idx > 0) {
                String ending = mExceptedPartsDescription.substring(0, idx + 1);
                mExceptedPartsDescription = ending + " " + getString(R.string.and)
                        + " " + mExceptedPartsDescription.substring(idx + 2);
            }
        }

        // The field gets a new list object, so any list handed out earlier no longer tracks it.
        mEnablePartsInfoList = new ArrayList<>(partInfo);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the app bar and the description are set up here. The list itself is built later, in
        // onServiceConnected.
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        setAppBarBlockExpand(false);
        setActionBar();
        initAppbar(true);
        setDescriptionVisibility(true);
        setDescription(getString(R.string.select_items_to_proceed_calibrations_description));

        return ret;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is set here, so log calls made before this line use whatever value the superclass
        // holds.
        TAG = this.getClass().getSimpleName();
        Log.i(TAG, "onCreate");

        mDiagnosticsService = null;
        Intent intent = new Intent(mContext, DiagnosticsService.class);
        // If binding fails, this is only logged. onServiceConnected then never runs, and the list
        // stays empty.
        mIsServiceBound = mActivity.bindService(intent, mDiagnosticsServiceConnection, Context.BIND_AUTO_CREATE);
        if (!mIsServiceBound) {
            Log.e(TAG, "fail to bind diagnostics Service. finished.");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // When screen is changed.
        outState.putBoolean(KEY_IS_SELECTION_MODE, mIsSelectionMode);
        // Positions are saved rather than part types. On restore, the types are rebuilt from these
        // positions through the adapter.
        outState.putSerializable(KEY_SELECTED_POSITIONS, mSelectedItemPositions);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            mIsSelectionMode = savedInstanceState.getBoolean(KEY_IS_SELECTION_MODE);
            // This unchecked cast relies on the same key having been written with an
            // ArrayList<Integer> in onSaveInstanceState.
            mSelectedItemPositions = (ArrayList<Integer>) savedInstanceState.getSerializable(KEY_SELECTED_POSITIONS);
            mIsViewRestoreMode = true; // View restoring mode flag to restore UI after sync of data.
        } else {
            mIsViewRestoreMode = false;
        }
    }

    @Override
    public void onDestroy() {
        removeListener();
        // Unbinds only when the bind call succeeded. Any failure while unbinding is logged and
        // ignored, so destruction can continue.
        if (mIsServiceBound) {
            mIsServiceBound = false;
            try {
                mActivity.unbindService(mDiagnosticsServiceConnection);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            mDiagnosticsService = null;
        }
        super.onDestroy();
    }

    @Override
    public void setSelectionMode(boolean enable) {
        super.setSelectionMode(enable);

        // Leaving selection mode re-initialises the expanded app bar.
        if (!enable) {
            initAppbar(true);
        }

        // Outside a restore, every mode change clears the selection. During a restore it is kept
        // so restoreSelectedItems can rebuild the types.
        if (!mIsViewRestoreMode) {
            resetData();
        }

        setActionBar();
        // The options menu is shown only outside selection mode.
        setHasOptionsMenu(!enable);
        ViManager.getInstance().showCheckBox(mContext, mContentsView, getActionBar().getCustomView(), enable);
        mAdapter.setSelectionMode(enable);
    }

    @Override
    protected void setActionBar() {
        super.setActionBar();
        ActionBar actionBar = getActionBar();

        if (isSelectionMode()) {
            setSelectionModeActionBar(actionBar);
            setSelectionModeCollapsingToolbar();
        } else {
            setNormalModeActionBar(actionBar, true);
        }
    }

    @Override
    protected void onButtonClicked() {
        // At least one part type must be selected to move on. Otherwise a toast is shown and
        // nothing else happens.
        if (mSelectedPartTypes.size() <= 0) {
            Toast.makeText(mActivity, getResources().getString(R.string.no_items_selected), Toast.LENGTH_SHORT).show();
            return;
        }

        // Drops the custom selection bar and the title before switching pages.
        setNormalModeActionBar(getActionBar(), false);

        Log.i(TAG, "SelectedPartTypes=" + mSelectedPartTypes);
        Bundle args = new Bundle();
        // Types are joined with commas in the set's iteration order, for example {"X","Y"} becomes
        // "X,Y".
        args.putString("selected_parts", String.join(",", mSelectedPartTypes));
        args.putBoolean("is_notification_page", true);

        mActivity.replaceFragment(new CalibrationsNotificationFragment(), args, "notification_page");
    }

    /**
     * Order matters: setSelectionMode(true) can call resetData, so the clicked part is added only
     * afterwards and ends up as the only selection.
     */
    private void enableSelectionMode(int position) {
        setSelectionMode(true);
        addSelectedPart(mAdapter.getItem(position));
        mSelectedItemPositions.add(position);
        setSelectedCount();
    }

    @Override
    public void onPartsItemClick(View view, int position) {
        // Already in selection mode, a tap toggles the row and refreshes the count. Otherwise the
        // tap starts selection mode with that row.
        if (isSelectionMode()) {
            multiSelectItems(position);
            setSelectedCount();
        } else {
            enableSelectionMode(position);
        }
    }

    @Override
    public void onPartsItemLongClick(View view, int position) {
        // A long-press only enters selection mode. In selection mode it does nothing.
        if (!isSelectionMode()) {
            enableSelectionMode(position);
        }
    }

    /**
     * setSelectionMode runs while mIsViewRestoreMode is still true, so the saved positions are not
     * reset. The flag is cleared last so later mode changes reset the selection again.
     */
    private void restoreSelectionMode() {
        setSelectionMode(mIsSelectionMode);
        restoreSelectedItems();
        mIsViewRestoreMode = false; // Clear view restore mode.
    }

    private void resetData() {
        mSelectedPartTypes.clear();
        // Setting the flag to false lets the observer hide the bottom menu.
        mIsExistSelectedPartType.setValue(false);
        mSelectedItemPositions.clear();
    }

    private void createSelectedPartObserver() {
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        mIsExistSelectedPartType.observe(getViewLifecycleOwner(), aBoolean -> {
            // Checking the current visibility keeps the show and hide animations from replaying
            // when the value repeats.
            if (aBoolean && mBottomContainer.getVisibility() == View.GONE) {
                mBottomContainer.setVisibility(View.VISIBLE);
                ViManager.getInstance().showBottomMenu(mBottomContainer.findViewById(R.id.start_diagnostic_button));
            } else if (!aBoolean && mBottomContainer.getVisibility() == View.VISIBLE) {
                ViManager.getInstance().hideBottomMenu(mBottomContainer);
            }
        });
    }

    private void addOffsetChangedListener(TextView countView) {
        if (mAppBarLayout != null) {
            // Links the collapsing toolbar with the count view in the custom bar as the app bar
            // scrolls.
            mOffsetUpdateListener = new OffsetUpdateListener(mActivity, mCollapsingToolbarLayout, countView);
            mAppBarLayout.addOnOffsetChangedListener(mOffsetUpdateListener);
        }
    }

    private void removeListener() {
        if (mAppBarLayout != null) {
            mAppBarLayout.removeOnOffsetChangedListener(mOffsetUpdateListener);
        }
    }

    /**
     * Rebuilds the part types from the saved positions. This assumes the refreshed list has the
     * same order as before the save.
     */
    private void restoreSelectedItems() {
        Log.i(TAG, "restoreSelectedItems :" + mSelectedItemPositions.toString());
        if (mSelectedItemPositions.size() > 0) {
            mSelectedItemPositions.forEach(position -> addSelectedPart(mAdapter.getItem(position)));
            setSelectedCount();
        }
    }

    /**
     * Writes "n selected" into both the custom bar and the collapsing title. The select-all box is
     * checked only when the count equals the number of enabled parts, for example 3 of 3.
     */
    private void setSelectedCount() {
        final ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        View customView = actionBar.getCustomView();
        // In normal mode there is no custom view, so nothing is updated.
        if (customView != null) {
            TextView countView = customView.findViewById(R.id.actionbar_select_count);
            int selectedCount = mSelectedPartTypes.size();
            String count = mActivity.getString(R.string.n_selected, selectedCount);
            countView.setText(count);
            mCollapsingToolbarLayout.setTitle(count);

            final CheckBox selectAllCheckBox = customView.findViewById(R.id.actionbar_select_all_checkbox);
            selectAllCheckBox.setChecked(selectedCount == mEnablePartsInfoList.size());
        }
    }

    private void setSelectionModeCollapsingToolbar() {
        // Shows the current count as the title and clears the subtitle.
        mCollapsingToolbarLayout.setTitle(mActivity.getString(R.string.n_selected, mSelectedPartTypes.size()));
        mCollapsingToolbarLayout.seslSetCustomSubtitle(null);
    }

    /**
     * Flips the select-all box, then either selects every enabled part, recording positions 0..n-1
     * (4 parts give [0,1,2,3]), or clears the whole selection.
     */
    private final OnGcPartsCheckBoxClickListener mAllCheckBoxClickListener = selectAllView -> {
        final CheckBox checkBox = selectAllView.findViewById(R.id.actionbar_select_all_checkbox);
        boolean isCurrentChecked = checkBox.isChecked();
        checkBox.setChecked(!isCurrentChecked);

        if (!isCurrentChecked) {
            // A mutable counter is needed because the lambda cannot change a local int.
            final AtomicInteger idx = new AtomicInteger();
            // Cleared first so the positions are not duplicated when some rows were already
            // selected.
            mSelectedItemPositions.clear();
            mEnablePartsInfoList.forEach(partInfo -> {
                addSelectedPart(partInfo);
                mSelectedItemPositions.add(idx.getAndIncrement());
            });
        } else {
            resetData();
        }

        setSelectedCount();
        // Asks the adapter to redraw the rows to match the new selection.
        mAdapter.setAllChecked();
    };

    private void setSelectionModeActionBar(ActionBar actionBar) {
        actionBar.setTitle(null);
        // A fresh custom view is inflated each time the bar enters selection mode, and the offset
        // listener is attached to its count view.
        final View customView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.selection_mode_layout, null);
        addOffsetChangedListener(customView.findViewById(R.id.actionbar_select_count));
        final View selectAllView = customView.findViewById(R.id.actionbar_select_all_container);
        selectAllView.setOnClickListener(mAllCheckBoxClickListener::onPartsAllCheckBoxClick);

        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // Insets are removed for the custom view and put back in setNormalModeActionBar.
        removeActionBarInset(actionBar);
    }

    private void setNormalModeActionBar(ActionBar actionBar, boolean isShowTitle) {
        restoreActionBarInset(actionBar);

        // Detaches the offset listener that was added with the selection bar.
        removeListener();

        actionBar.setTitle(isShowTitle ? getString(R.string.app_name) : null);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setCustomView(null);
    }

    private SelectPartsViewHolder getHolder(int position) {
        // Returns null for a row that currently has no laid-out view holder.
        return (SelectPartsViewHolder) mContentsView.findViewHolderForAdapterPosition(position);
    }

    private void addSelectedPart(PartInfo partInfo) {
        mSelectedPartTypes.add(partInfo.getPartType());
        // Every addition sets the flag to true, even when the type was already in the set.
        mIsExistSelectedPartType.setValue(true);
    }

    private void removeSelectedPart(PartInfo partInfo) {
        mSelectedPartTypes.remove(partInfo.getPartType());
        // Only removing the last type turns the flag false.
        if (mSelectedPartTypes.size() <= 0) {
            mIsExistSelectedPartType.setValue(false);
        }
    }

    /**
     * Toggles the row based on its check box state. The row must have a laid-out view holder,
     * because requireNonNull throws otherwise.
     */
    private void multiSelectItems(int position) {
        SelectPartsViewHolder holder = getHolder(position);
        PartInfo partInfo = mAdapter.getItem(position);

        CheckBox checkBox = Objects.requireNonNull(holder).mCheckBox;
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            removeSelectedPart(partInfo);
            // Boxing the position makes remove work by value. A plain int would remove by index,
            // so remove(2) would drop the third entry instead.
            mSelectedItemPositions.remove(Integer.valueOf(position));
        } else {
            checkBox.setChecked(true);
            addSelectedPart(partInfo);
            mSelectedItemPositions.add(position);
        }
    }
}
