/*
 * List adapter that shows menu strings as checkbox rows and keeps each row's checked state in a
 * boolean array parallel to the list. getView binds a new or reused row and stores the position in
 * its view ids, and a click listener flips the matching array entry. getSelectedTests reads the
 * array back into names, in list order.
 */
package com.samsung.sdet.benchmarkcommomlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class CheckboxMenuAdapter extends BaseAdapter {

	private Context context;
	List<String> menuList;
	boolean[] selected;

	/**
	 * Set the checked state of every item to the given value
	 */
	public void setAllChecked(boolean checked) {

		for (int i = 0, l = selected.length; i < l; i++)
			selected[i] = checked;
	}

	public void setChecked(int position, boolean checked) {

		selected[position] = checked;
	}

	/**
	 * Constructor
	 */
	public CheckboxMenuAdapter(Context context, List<String> menuList) {

		this.context = context;
		this.menuList = menuList;

		// The array is sized once here, so the list must not grow or shrink afterwards, or
		// positions stop matching array entries.
		selected = new boolean[this.menuList.size()];
	}

	@Override
	public int getCount() {

		return menuList.size();
	}

	@Override
	public Object getItem(int position) {

		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.checkbox_image_row, null);

			holder.textview = (TextView) convertView
					.findViewById(R.id.image_row_text);

			holder.checkbox = (CheckBox) convertView.findViewById(R.id.check);
			holder.imageview = (ImageView) convertView.findViewById(R.id.menu_list_catelog);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position is stored as the view id so that the click listener can find the row's
		// array entry from the clicked view alone.
		holder.checkbox.setId(position);
		holder.textview.setId(position);

		holder.imageview.setId(position);

		holder.checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CheckBox cb = (CheckBox) v;
				int id = cb.getId();

				// The array, not the widget's own toggle, decides the new state, and the checkbox
				// is then set to match it.
				if (selected[id]) {
					cb.setChecked(false);
					selected[id] = false;
				} else {
					cb.setChecked(true);
					selected[id] = true;
				}
			}
		});

		holder.textview.setText((String) menuList.get(position));
		// This is re-applied on every bind because a recycled row still shows the check state of
		// its previous position.
		holder.checkbox.setChecked(selected[position]);
		holder.id = position;

		return convertView;
	}

	public boolean[] getSelectedIds() {

		// Returns the internal array itself, so writes by the caller change the adapter's state.
		return selected;
	}

	public boolean getSelectedId(int id) {

		return selected[id];
	}

	public List<String> getSelectedTests() {

		List<String> tests = new LinkedList<String>();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i])
				tests.add((String) getItem(i));
		}
		return tests;
	}
}
