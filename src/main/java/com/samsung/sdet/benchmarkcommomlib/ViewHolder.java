/*
 * Holds one checkbox row's views, stored as that row's tag by CheckboxMenuAdapter.
 */
package com.samsung.sdet.benchmarkcommomlib;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	TextView textview;
	CheckBox checkbox;
	ImageView imageview;
	int id;
}
