/*
 * Base activity for the benchmark screens. It locks portrait orientation and keeps the screen on.
 * On every resume it checks for Wi-Fi or mobile data, and if either is up it blocks the user with
 * a dialog that leads to airplane-mode settings.
 */
package com.samsung.sdet.benchmarkcommomlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

public abstract class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on each return to the foreground, so coming back from settings with a network
		// still up shows the dialog again; the returned flag is ignored here.
		checkNewtworkConnection();
	}
	
	public boolean checkNewtworkConnection() {
		
		boolean	disconnected = false;
	
		// Connect Status
		if (Util.getInstance().isWifiConnected(this)
				|| Util.getInstance().isMobileConnected(this)) {
			// Ask the user to turn the network off
			AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
			builder.setTitle("Please Disable Network Connection!");
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,	int which) {
							showSettingsActivity();
						}
					});
			// Because the dialog is not cancelable, OK is the only way out of it.
			builder.setCancelable(false);
			builder.create().show();
		} else {
			disconnected = true;
		}
		
		return disconnected;
	}
	
	private	void	showSettingsActivity() {
		Intent	local = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		startActivity(local);	
	}
}
