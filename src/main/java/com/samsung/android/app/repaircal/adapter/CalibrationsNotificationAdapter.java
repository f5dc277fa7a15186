/*
 * Shows, for each selected part, a card with the part's icon and name, a blank line and one row
 * per diagnostic code that the diagnostics service returns for that part, with a spacer item after
 * each card. The constructor turns the comma-separated part list into these items, and each bind
 * rebuilds a card's rows from scratch. Off the notification page, each code row also shows a
 * completed, failed or skipped result, taken from the backup map if one was given and otherwise
 * from the global result counters. Each result is reported back to the view, and any result other
 * than completed also marks the overall diagnostic result as false.
 */
package com.samsung.android.app.repaircal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.app.repaircal.DiagnosticsService;
import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.common.GdGlobal;
import com.samsung.android.app.repaircal.common.GroupInfo;
import com.samsung.android.app.repaircal.common.PartsManager;
import com.samsung.android.app.repaircal.core.DiagUnitAnnoManager;
import com.samsung.android.app.repaircal.fragment.ISelectPartsView;
import com.samsung.android.app.repaircal.utils.UiUtils;
import com.samsung.android.app.repaircal.viewholder.BlankViewHolder;
import com.samsung.android.app.repaircal.viewholder.NotificationItemHolder;
import com.samsung.android.app.repaircal.viewholder.ViewContainerHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CalibrationsNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "CalibrationsNotificationAdapter";
    /**
     * Holds two entries per selected part, the part card and then its spacer, so "a,b" gives four
     * items: a, blank, b, blank.
     */
    private final ArrayList<GroupInfo> mGroupInfoList = new ArrayList<>();
    private final Context mContext;
    private final DiagnosticsService.LocalBinder mDiagnosticsService;
    private final boolean mIsNotificationPage;
    private final ISelectPartsView mView;
    /**
     * Maps a diagnostic code to a string resource id that is shown as its result text; it stays
     * null unless a non-empty backup was given on a result page.
     */
    private HashMap<String, Integer> mDiagCodeResultBackup = null;
    private boolean mIsResultBackup = false;

    public CalibrationsNotificationAdapter(Context cxt, String selectedPartsList,
                                           DiagnosticsService.LocalBinder diagnosticsService, boolean isNotificationPage,
                                           HashMap<String, Integer> backup,
                                           ISelectPartsView view) {
        mContext = cxt;
        mDiagnosticsService = diagnosticsService;
        mIsNotificationPage = isNotificationPage;
        mView = view;
        // An empty or null list leaves no items, so the adapter reports a count of zero.
        if (TextUtils.isEmpty(selectedPartsList)) {
            Log.e(TAG, TAG + "()" + " ] selectedParts is null or empty.");
            return;
        }
        // view type 0: part container, 1: blank spacer
        Arrays.stream(selectedPartsList.split(",")).forEach((parts) -> {
            mGroupInfoList.add(new GroupInfo(parts, 0));
            mGroupInfoList.add(new GroupInfo(1));
        });
        // The backup is copied into a new map, so later changes to the caller's map are not seen
        // here; on the notification page it is ignored because no results are shown.
        if (!mIsNotificationPage && backup != null && backup.size() > 0) {
            mDiagCodeResultBackup = new HashMap<>();
            mDiagCodeResultBackup.putAll(backup);
            mIsResultBackup = true;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only type 0 gets a card container; every other type, in practice the spacer's 1, gets a
        // blank layout.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.notification_item_container, parent, false);
            return new ViewContainerHolder(view);
        } else {
            view = inflater.inflate(R.layout.blank_layout, parent, false);
            return new BlankViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GroupInfo data = mGroupInfoList.get(position);

        // Spacer items need no binding.
        if (data.getViewType() == 0) {
            makeResultList((ViewContainerHolder) holder, data);
            UiUtils.setRoundedCorner(mContext, holder.itemView, 15);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mGroupInfoList.get(position).getViewType();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mGroupInfoList.size();
    }

    public void refreshUi() {
        notifyDataSetChanged();
    }

    private void makeResultList(ViewContainerHolder viewContainerHolder, GroupInfo data) {
        LinearLayout layout = (LinearLayout)viewContainerHolder.getItemLayout();
        // The holder may be recycled from another part, so its old rows are cleared before the new
        // ones are added.
        layout.removeAllViews();

        ArrayList<NotificationItemHolder> list = new ArrayList();

        // add title view(icon+name)
        String title = data.getName();
        NotificationItemHolder group = createItemHolder(title,true,false);
        list.add(group);

        // add Blank line.
        NotificationItemHolder lastBlankLine = createBlankLine();
        list.add(lastBlankLine);

        // The service is asked for the codes of this one part only.
        List<String> items = mDiagnosticsService.getDiagCodes(Collections.singletonList(title));
        int itemCount = items.size();
        // add sub parts(name)
        for (int i = 0 ; i < itemCount; i++) {
            String child = items.get(i);
            // Empty codes are skipped, but the divider flag still depends on the index within all
            // codes. If the last code is empty, the row before it keeps its divider.
            if (!TextUtils.isEmpty(child)) {
                // Every code row except the one at the last index gets a divider below it.
                NotificationItemHolder holder = createItemHolder(child, false, i < itemCount - 1);
                list.add(holder);
            }
        }
        list.forEach(item -> {
            layout.addView(item.itemView);
        });
    }

    private NotificationItemHolder createItemHolder(String title, boolean isGroup, boolean showBlankLine) {
        NotificationItemHolder viewHolder = new NotificationItemHolder(LayoutInflater.from(mContext).inflate(R.layout.notification_item, null));

        viewHolder.setIconViewVisibility(isGroup);
        if (isGroup) {
            viewHolder.setIconView(PartsManager.getPartIconResByType(title));
            viewHolder.setPartName(PartsManager.getPartNameResByPartType(title));
            viewHolder.setSubBlankLine(false);
        } else {
            setViewLayoutParams(viewHolder);
            viewHolder.setPartNameTextColor(mContext.getColor(R.color.cal_notification_sub_title_txt_color));
            viewHolder.setPartNameTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(R.dimen.result_page_sub_part_txt_size));
            viewHolder.setPartNameTextFontStyle(R.style.Roboto);
            viewHolder.setPartName(DiagUnitAnnoManager.getAnno(title).TitleResId());

            // Resolving the result here also reports it to the view and may clear its overall
            // result through getTextColor, so each bind repeats these calls.
            if (!mIsNotificationPage) {
                int result = getResultTextResId(title);
                mView.setDiagCodeResult(title, result);

                viewHolder.setResultTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimension(R.dimen.result_page_sub_part_txt_size));
                viewHolder.setResultTextFontStyle(R.style.Roboto);
                viewHolder.setResultText(result);
                viewHolder.setResultTextColor(mContext.getColor(getTextColor(result)));
                viewHolder.setResultTextVisibility(View.VISIBLE);
            }
            else {
                viewHolder.setResultTextVisibility(View.GONE);
            }

            viewHolder.setSubBlankLine(showBlankLine);
        }

        return viewHolder;
    }

    /**
     * The total counter is checked first. The repair counter is asked only when the total counter
     * reports the item as not finished, so a finished total result always wins.
     */
    private Defines.ResultType getResultType(final String key) {
        //for total check if progress is finished or not
        Defines.ResultType retVal = GdGlobal.mTotalResultCounter.getResult(key);
        if (retVal == Defines.ResultType.NOT_FINISHED) {
            retVal = GdGlobal.mRepairResultCounter.getResult(key);
        }
        return retVal;
    }

    /**
     * Gets the result string for a code. A backup entry is returned as it is, without checking the
     * counters. Otherwise PASS, CHECK, NA and NS count as completed, FAIL as failed, and any other
     * type, such as NOT_FINISHED, as skipped.
     */
    private int getResultTextResId(String diagItem) {
        int value = R.string.result_skipped;

        if (mIsResultBackup) {
            // A code missing from the backup falls through to the live counters rather than
            // defaulting to skipped.
            Integer findValue = mDiagCodeResultBackup.get(diagItem);
            if (findValue != null) {
                value = findValue.intValue();
                return value;
            }
        }
        Defines.ResultType result = getResultType(diagItem);
        switch (result) {
            case PASS:
            case CHECK:
            case NA:
            case NS: {
                value = R.string.result_completed;
                break;
            }
            case FAIL: {
                value = R.string.result_failed;
                break;
            }
            default: {
                value = R.string.result_skipped;
            }
        }

        return value;
    }

    private void setViewLayoutParams(NotificationItemHolder holder) {
        TextView nameTv = holder.getNameTextView();
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)nameTv.getLayoutParams();
        // The margin is read from a dimension in pixels and cut down to an int.
        param.setMarginStart((int)mContext.getResources().getDimension(R.dimen.cal_notification_sub_title_txt_margin));
        nameTv.setLayoutParams(param);

        TextView resultTv = holder.getResultTextView();
        // The result view receives the same params object, so it gets the same start margin as the
        // name.
        resultTv.setLayoutParams(param);
    }

    private NotificationItemHolder createBlankLine() {
        NotificationItemHolder viewHolder = new NotificationItemHolder(LayoutInflater.from(mContext).inflate(R.layout.notification_item, null));
        viewHolder.setBlankLine(true);

        return viewHolder;
    }

    /**
     * Maps a result string id to a color: completed is green-like done, failed uses the fail
     * color, and anything else, including a backup value that matches neither, uses the skip
     * color. Every case except completed also tells the view that the diagnostic result is false.
     */
    private int getTextColor(int result) {
        int textColor = R.color.result_page_result_skip_color;

        if (result == R.string.result_completed) {
            textColor = R.color.result_page_result_done_color;
        } else if (result == R.string.result_failed) {
            mView.setDiagnosticResult(false);
            textColor = R.color.result_page_result_fail_color;
        } else {
            mView.setDiagnosticResult(false);
        }

        return textColor;
    }

}
