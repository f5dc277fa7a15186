/*
 * Lets the user tick Java and native CPU benchmarks in a checkbox list, then runs the ticked ones
 * on a background task behind a progress dialog. List titles are enum names with a prefix that
 * marks which command each row runs, and the task strips the prefix off again to look up the enum.
 * Java and native results are gathered into two separate ResultData objects, written together to
 * one CSV file and then handed to the result screen. The dialog field must be set before the task
 * is built, because the task takes it in its constructor.
 */
package com.samsung.cpu.benchmark;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.samsung.sdet.benchmarkcommomlib.BaseActivity;
import com.samsung.sdet.benchmarkcommomlib.BaseAsyncTask;
import com.samsung.sdet.benchmarkcommomlib.CheckboxMenuAdapter;
import com.samsung.sdet.benchmarkcommomlib.Constant;
import com.samsung.sdet.benchmarkcommomlib.ResultData;
import com.samsung.sdet.benchmarkcommomlib.Util;
import com.samsung.sdet.benchmarkcommomlib.activity.ResultActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutoModeActivity extends BaseActivity {

	/**
	 * A prefix ties a list title back to its command, so "JAVA_FLOAT" runs the Java command with
	 * the FLOAT type.
	 */
	private final static String JAVA_PREFIX = "JAVA_";
	private final static String NATIVE_PREFIX = "NATIVE_";
	private CheckBox mAllCheckBox = null;
	private CheckboxMenuAdapter adapter = null;
	/**
	 * Assigned in click just before the task is made; MyAsyncTask reads it in its constructor, so
	 * it stays null until the first run.
	 */
	private ProgressDialog progressDialog;
	class MyAsyncTask extends BaseAsyncTask {

		protected MyAsyncTask() {
			super(AutoModeActivity.this.progressDialog);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Counting the ticked rows first makes the progress maximum equal the number of tests
			// that will run, one doProgress each.
			int selectedCount = 0;
			int count = adapter.getCount();

			for (int i = 0; i < count; ++i) {
				if (adapter.getSelectedId(i)) {

					selectedCount++;
				}
			}

			this.setMax(selectedCount);
			boolean[] checks = adapter.getSelectedIds();
			CoreBenchWork bw = new CoreBenchWork();
			ResultData resultJava = new ResultData(Constant.TestCommand.JAVA);
			ResultData resultNative = new ResultData(
					Constant.TestCommand.NATIVE);

			// Each ticked row adds to the ResultData of its own command, so results of several
			// types pile up in resultJava or resultNative.
			for (int i = 0; i < checks.length; ++i) {
				if (checks[i]) {
					String item = (String) adapter.getItem(i);
					this.publishProgress(item);
					if (item.startsWith(JAVA_PREFIX)) {
						// Stripping the prefix leaves the bare enum name for valueOf, so
						// "JAVA_BRANCH" becomes "BRANCH".
						item = item.replace(JAVA_PREFIX, "");
						bw.startBenchWork(Constant.TestCommand.JAVA,
								Constant.TestJavaType.valueOf(item),
								resultJava);
					} else if (item.startsWith(NATIVE_PREFIX)) {
						item = item.replace(NATIVE_PREFIX, "");
						bw.startBenchWork(Constant.TestCommand.NATIVE,
								Constant.TestNativeType.valueOf(item),
								resultNative);
	}
					this.doProgress();
				}
			}

			Util uu = Util.getInstance();
			try {
				String[] headers = new String[] { "Type", "SubType", "Thread_1", "Thread_2", "Thread_4", "Thread_6", "Thread_8" };
				File filecsv = Util.getJustNamedFile("CPU");
				filecsv.getParentFile().mkdirs();
				FileWriter fw = new FileWriter(filecsv);
				
				// The header row comes first, then every Java row, then every native row, in the
				// order each ResultData gives them.
				List<String> datalist = new ArrayList<String>();
				datalist.add(uu.join(",", Arrays.asList(headers)));
				datalist.addAll(resultJava.getStringListForCSV());
				datalist.addAll(resultNative.getStringListForCSV());
				
				try {
					for (String line : datalist) {
						fw.write(line + "\n");
					}
				} finally {
					// Closing in finally releases the file even when a write throws.
					fw.close();
				}
			} catch (IOException e) {
				// A failed write is only logged, and the result screen below still opens.
				e.printStackTrace();
			}


			Intent intent = new Intent(AutoModeActivity.this,
					ResultActivity.class);
			// Only a command with at least one result goes into the intent, keyed by its string
			// form, so the result screen may get one, the other or both.
			if (resultJava.hasResult()) {
				intent.putExtra(Constant.TestCommand.JAVA.toString(),
						resultJava);
			}
			if (resultNative.hasResult()) {
				intent.putExtra(Constant.TestCommand.NATIVE.toString(),
						resultNative);
			}

			startActivity(intent);

			return null;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_test);
		ListView listView;

		mAllCheckBox = (CheckBox) findViewById(R.id.main_all_check_box);

		Util util = Util.getInstance();
		List<String> titles = new ArrayList<String>();
		// Java titles come first, then native ones.
		titles.addAll(util.addPrefix(Constant.TestJavaType.values(), JAVA_PREFIX));
		titles.addAll(util.addPrefix(Constant.TestNativeType.values(), NATIVE_PREFIX));

		listView = (ListView) findViewById(R.id.listView1);

		adapter = new CheckboxMenuAdapter(this, titles);

		listView.setAdapter(adapter);

		mAllCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The master checkbox copies its own state to every row, and notifyDataSetChanged
				// redraws the list.
				adapter.setAllChecked(mAllCheckBox.isChecked());
				adapter.notifyDataSetChanged();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row flips its tick.
				if (adapter.getSelectedId(position)) {
					adapter.setChecked(position, false);
				} else {
					adapter.setChecked(position, true);
				}

				adapter.notifyDataSetChanged();
			}
		});
	}

	public void click(View view) {
		int count = adapter.getCount();
		for (int i = 0; i < count; ++i) {
			adapter.getSelectedId(i);
		}

		// hasJob turns true at the first ticked row; with none ticked the user gets an alert and
		// nothing runs.
		boolean hasJob = false;
		for (int i = 0; i < adapter.getCount(); ++i) {
			if (adapter.getSelectedId(i)) {
				hasJob = true;
				break;
			}

		}

		if (!hasJob) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Please select item");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.show();

		} else {

			// Only the test button starts a run; the non-cancelable dialog is shown before the
			// task is created, because the task's constructor takes it.
			if ((view.getId() == R.id.testbtn)) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle("CPU Benchmark");
				progressDialog.setMessage("Starting CPU Test...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				
				MyAsyncTask task = new MyAsyncTask();
				task.execute();

			}

		}

	}

}
