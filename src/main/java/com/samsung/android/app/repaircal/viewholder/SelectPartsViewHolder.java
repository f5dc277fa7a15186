/*
 * Holds one row of a selectable parts list: a check box, an icon, a name label and a margin view.
 * All four are found once in the constructor and exposed as public fields. Selection mode controls
 * whether the check box shows, and the margin view is toggled on its own.
 */
package com.samsung.android.app.repaircal.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.app.repaircal.R;

public class SelectPartsViewHolder extends RecyclerView.ViewHolder {
    /**
     * Public, so an adapter can read or bind the check state directly; setSelectionMode also
     * writes it.
     */
    public CheckBox mCheckBox;
    public TextView mNameTextView;
    public ImageView mIconView;
    public View mLastItemMargin;

    public SelectPartsViewHolder(View view) {
        super(view);
        mCheckBox = view.findViewById(R.id.checkbox);
        mIconView = view.findViewById(R.id.icon);
        mNameTextView = view.findViewById(R.id.main_text);
        mLastItemMargin = view.findViewById(R.id.last_item_margin);
    }

    public void setNameTextSize(int unit, float size) {
        mNameTextView.setTextSize(unit, size);
    }

    /**
     * Leaving selection mode (false) clears the check before hiding the box, so a row shown again
     * in selection mode starts unchecked. Entering it (true) only shows the box and keeps any
     * existing check.
     */
    public void setSelectionMode(boolean mode) {
        if (!mode) {
            mCheckBox.setChecked(false);
        }
        setCheckBoxVisibility(mode ? View.VISIBLE : View.GONE);
    }

    public void setCheckBoxVisibility(int visibility) {
        mCheckBox.setVisibility(visibility);
    }

    public void setLastItemMargin(boolean visible) {
        mLastItemMargin.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
