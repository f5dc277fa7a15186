/*
 * Wraps a row whose item_container LinearLayout is looked up once and returned by getItemLayout,
 * so callers can change that layout directly.
 */
package com.samsung.android.app.repaircal.viewholder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.app.repaircal.R;

public class ViewContainerHolder extends RecyclerView.ViewHolder {
    private final LinearLayout mItemLayout;

    public ViewContainerHolder(View itemView) {
        super(itemView);
        mItemLayout = itemView.findViewById(R.id.item_container);
    }

    public LinearLayout getItemLayout() {
        return mItemLayout;
    }
}
