/*
 * Background task base that drives a ProgressDialog supplied by the caller: published strings
 * become its message, doProgress advances the bar by one step toward setMax, and completion
 * dismisses the dialog.
 */
package com.samsung.sdet.benchmarkcommomlib;

import android.app.ProgressDialog;
import android.os.AsyncTask;

abstract public class BaseAsyncTask extends AsyncTask<Void, String, Void> {

	private ProgressDialog progressDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(String... values) {

		// Only the first published string is shown.
		progressDialog.setMessage(values[0]);
	}

	protected BaseAsyncTask(ProgressDialog progressDialog) {

		this.progressDialog = progressDialog;
	}

	protected void doProgress() {

		int progNum = progressDialog.getProgress() + 1;
		progressDialog.setProgress(progNum);
	}

	protected void setMax(int num) {

		progressDialog.setMax(num);
	}

	@Override
	abstract protected Void doInBackground(Void... arg0);

	@Override
	protected void onPostExecute(Void result) {

		progressDialog.setMessage("Test Completed");
		progressDialog.dismiss();
	}
}
