/*
 * RecyclerView holder that just wraps a row view and binds nothing inside it.
 */
package com.samsung.android.app.repaircal.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BlankViewHolder extends RecyclerView.ViewHolder {
    public BlankViewHolder(View view) {
        super(view);
    }
}
