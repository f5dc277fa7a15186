/*
 * Lists the selectable parts, binding each row's icon, localized name and, in selection mode, a
 * checkbox whose state comes from the view's selected positions. Row clicks and long clicks are
 * forwarded to the listener with the row's current adapter position. Switching selection mode, or
 * calling setAllChecked after changing the view's selection, rebinds every row.
 */
package com.samsung.android.app.repaircal.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.app.repaircal.R;
import com.samsung.android.app.repaircal.common.PartInfo;
import com.samsung.android.app.repaircal.fragment.ISelectPartsView;
import com.samsung.android.app.repaircal.listeners.OnGcPartsClickListener;
import com.samsung.android.app.repaircal.utils.UiUtils;
import com.samsung.android.app.repaircal.viewholder.SelectPartsViewHolder;

import java.util.ArrayList;

public class SelectPartsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static String TAG = "SelectPartsAdapter";
    private final OnGcPartsClickListener mItemClickListener;
    private final Context mContext;
    /**
     * The list is copied, but the PartInfo objects are shared with the caller, so names set during
     * binding are visible outside.
     */
    private final ArrayList<PartInfo> mPartsList = new ArrayList<>();
    private boolean mIsSelectionMode;
    private final ISelectPartsView mSelectPartsView;

    public SelectPartsAdapter(Context context, ArrayList<PartInfo> partsList,
                              OnGcPartsClickListener listener,
                              ISelectPartsView view) {
        mContext = context;
        mPartsList.addAll(partsList);
        mIsSelectionMode = false;
        mItemClickListener = listener;
        mSelectPartsView = view;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_parts_item_layout, parent, false);
        SelectPartsViewHolder holder = new SelectPartsViewHolder(view);
        initListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PartInfo partInfo = mPartsList.get(position);
        int iconResId = partInfo.getIconRes();
        String name = mContext.getString(partInfo.getPartsNameRes());
        // The resolved name is stored back on the part, so getItem returns it with its name set
        // once the row has been bound.
        partInfo.setPartName(name);

        SelectPartsViewHolder selectPartsHolder = (SelectPartsViewHolder) holder;
        selectPartsHolder.mIconView.setImageDrawable(mContext.getDrawable(iconResId));
        selectPartsHolder.mNameTextView.setText(name);

        // Tablets use a larger text size. Other models keep the layout's default size.
        if (UiUtils.isTabletModel()) {
            selectPartsHolder.setNameTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(R.dimen.list_text_size_tablet));
        }

        selectPartsHolder.setSelectionMode(mIsSelectionMode);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) selectPartsHolder.mIconView.getLayoutParams();
        // The icon's start margin is changed in both modes, so it leaves room for the checkbox in
        // selection mode and is restored outside it.
        if (mIsSelectionMode) {
            selectPartsHolder.mCheckBox.setChecked(mSelectPartsView.getSelectedPositions().contains(position));
            params.setMarginStart((int) mContext.getResources().getDimension(R.dimen.list_check_box_margin));
        } else {
            params.setMarginStart((int) mContext.getResources().getDimension(R.dimen.list_ic_margin_start));
        }
        selectPartsHolder.setLastItemMargin(isLastItem(position));
    }

    public int getItemCount() {
        return mPartsList.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public PartInfo getItem(int position) {
        return mPartsList.get(position);
    }

    /**
     * Only triggers a rebind; the checked state shown comes from the view's selected positions,
     * not from this adapter.
     */
    public void setAllChecked() {
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean isSelectionMode) {
        mIsSelectionMode = isSelectionMode;

        notifyDataSetChanged();
    }

    private boolean isLastItem(int position) {
        // The position >= 0 test matters when the list is empty: the count minus one is then -1,
        // and a -1 position must not count as the last item.
        return (position >= 0) && (position == getItemCount() - 1);
    }

    /**
     * The listeners are attached once per holder at creation, so the position is read at click
     * time and follows rebinding. It can be RecyclerView.NO_POSITION if the row is not bound.
     */
    private void initListener(@NonNull SelectPartsViewHolder viewHolder) {
        View itemView = viewHolder.itemView;
        itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onPartsItemClick(v, viewHolder.getBindingAdapterPosition());
            }
        });
        itemView.setOnLongClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onPartsItemLongClick(v, viewHolder.getBindingAdapterPosition());
                // The long click is consumed only when a listener handled it.
                return true;
            }
            return false;
        });
    }

}
