package com.samsung.sdet.benchmarkcommomlib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.samsung.sdet.benchmarkcommomlib.Constant;
import com.samsung.sdet.benchmarkcommomlib.ResultData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the results passed under the "JAVA" and "NATIVE" extras, Java first, one row per test as
 * ResultData prints it. A missing extra is left out.
 */
public class ResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		List<String> rows = new ArrayList<String>();
		for (Constant.TestCommand command : Constant.TestCommand.values()) {
			ResultData result = (ResultData) getIntent().getSerializableExtra(command.toString());
			if (result != null) {
				rows.add(command.toString());
				rows.addAll(result.getStringListForPrint());
			}
		}

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		setContentView(listView);
	}
}
