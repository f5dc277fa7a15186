/*
 * Holds one row of a RecyclerView list. The constructor looks up the row's container, icon, name
 * text, result text and two spacer views once. The setters then change their content, style and
 * visibility, so an adapter can rebind the same holder for different items. A row shows either the
 * blank spacer or the text container, never both. Both text views are also handed out for direct
 * changes.
 */
package com.samsung.android.app.repaircal.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.app.repaircal.R;

public class NotificationItemHolder extends RecyclerView.ViewHolder {
    private final View mBlankLine;
    private final LinearLayout mContainer;
    private final TextView mNameTextView;
    private final TextView mCalResultTextView;
    private final View mSubBlankLine;
    private final ImageView mIconView;

    /**
     * Every lookup runs once here, so the row layout must contain all six ids. A missing id leaves
     * its field null, and the matching setter would then throw.
     */
    public NotificationItemHolder(View view) {
        super(view);
        mContainer = view.findViewById(R.id.text_container);
        mIconView = view.findViewById(R.id.icon);
        mNameTextView = view.findViewById(R.id.title_text);
        mCalResultTextView = view.findViewById(R.id.cal_result_text);
        mBlankLine = view.findViewById(R.id.blank);
        mSubBlankLine = view.findViewById(R.id.sub_item_blank);
    }

    public void setIconViewVisibility(boolean visible) {
        mIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches the row between spacer and content. True shows the blank line and removes the text
     * container with GONE; false does the reverse, so exactly one of the two is visible.
     */
    public void setBlankLine(boolean visible) {
        if (visible) {
            mBlankLine.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
        } else {
            mBlankLine.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Independent of setBlankLine: the sub-item spacer can show alongside either state.
     */
    public void setSubBlankLine(boolean visible) {
        mSubBlankLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Expects a drawable resource id, not a view id.
     */
    public void setIconView(int id) {
        mIconView.setImageResource(id);
    }

    /**
     * resId is a string resource id; the text is resolved from the app's resources.
     */
    public void setPartName(int resId) {
        mNameTextView.setText(resId);
    }

    /**
     * Takes a raw View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE,
     * unlike the boolean setters in this class.
     */
    public void setResultTextVisibility(int visibility) {
        mCalResultTextView.setVisibility(visibility);
    }

    public void setResultText(int resId){

        mCalResultTextView.setText(resId);
    }

    public void setPartNameTextColor(int color) {
        mNameTextView.setTextColor(color);
    }

    public void setPartNameTextSize(int unit, float size) {
        mNameTextView.setTextSize(unit, size);
    }

    /**
     * style is a text appearance resource. Applying it can override a size or colour set earlier,
     * so the order of calls matters.
     */
    public void setPartNameTextFontStyle(int style) {
        mNameTextView.setTextAppearance(style);
    }

    public void setResultTextSize(int unit, float size) {
        mCalResultTextView.setTextSize(unit, size);
    }

    public void setResultTextFontStyle(int style) {
        mCalResultTextView.setTextAppearance(style);
    }

    public void setResultTextColor(int color) {
        mCalResultTextView.setTextColor(color);
    }

    /**
     * Exposed for changes that the setters do not cover.
     */
    public TextView getNameTextView() {
        return mNameTextView;
    }

    public TextView getResultTextView() {
        return mCalResultTextView;
    }
}
