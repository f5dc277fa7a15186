/*
 * Singleton of helpers shared by the benchmark screens: network-state checks, external-storage
 * paths, result file names stamped with the time, delimiter joins, and launching another installed
 * app by component name. ResultData builds its CSV fields with join.
 */
package com.samsung.sdet.benchmarkcommomlib;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Util {
	private static Util instance = new Util();

	public static final String TMP_FILE_NAME = ".tmp.csv";
	/**
	 * One formatter serves every call to getCurrentTime, so two files named in the same second
	 * with the same subtext get the same path.
	 */
	private static SimpleDateFormat dataform = new SimpleDateFormat("yyMMdd_HHmmss");

	public static Util getInstance() {
		return instance;
	}

	private Util() {

	}

	public boolean isMobileConnected(Context ctx) {

		ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// A device with no mobile network type gives null here, which counts as not connected.
		if (mobNetInfo == null)
			return false;

		return mobNetInfo.isConnected();
	}

	public boolean isWifiConnected(Context ctx) {

		ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return mWifi.isConnected();
	}

	public static String getExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public boolean isWritableToExternalStorage() {

		boolean mExternalStorageWriteable = false;

		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
		}

		return mExternalStorageWriteable;
	}

	public static String getCurrentTime() {
		Date date = new Date(System.currentTimeMillis());
		return dataform.format(date);
	}

	public File getJustNamedFile() {
		return getJustNamedFile(null);
	}

	/**
	 * The file sits under SDETBenchmark/Result in external storage and is named by the current
	 * time, with an optional underscore and subtext before .csv; no directories are created here.
	 */
	public static File getJustNamedFile(String subtext) {

		if (subtext == null) {
			return new File(getExternalStorageDir() + "/SDETBenchmark/Result/" + getCurrentTime() +".csv");
		} 
		else {
			return new File(getExternalStorageDir() + "/SDETBenchmark/Result/" + getCurrentTime() + "_" + subtext
					+ ".csv");
		}
	}

	/**
	 * Example: delimiter "," with tokens null, 5, null gives "5,null", and all-null or empty input
	 * gives an empty string.
	 */
	public String join(String delimiter, Iterable<? extends Object> tokens) {
		Iterator<? extends Object> it = tokens.iterator();
		StringBuilder sb = new StringBuilder();

		// leading null tokens are skipped; later ones are appended as "null"
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj != null) {
				sb.append(obj);
				break;
			}
		}

		while (it.hasNext()) {
			sb.append(delimiter).append(it.next());
		}
		return sb.toString();
	}

	/**
	 * Copies the tokens into a list and defers to the Iterable version, so the same null-skipping
	 * rule applies.
	 */
	public String join(String delimiter, Object... tokens) {
		List<Object> temp = new ArrayList<Object>();
		Collections.addAll(temp, tokens);
		return join(delimiter, temp);
	}

	public List<String> addPrefix(Object[] objects, String prefix) {
		List<String> output = new ArrayList<String>();
		for (int i = 0; i < objects.length; i++) {
			// Each element's toString is called, so a null element throws NullPointerException.
			output.add(prefix + objects[i].toString());
		}

		return output;
	}
	
	public static void checkapk(final Context context, final String apkName, String packageName, String launchName)
	{ 
		// Need include package name
		PackageManager pm = context.getPackageManager();
		try { 
			// Throws NameNotFoundException when the package is absent, which skips the launch and
			// shows the install prompt instead.
			pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA); 
			Intent intent = new Intent();
			// NEW_TASK is required when the context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName(packageName, launchName));
			context.startActivity(intent);
		} catch(PackageManager.NameNotFoundException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context); 
			builder.setMessage("Please install " + apkName ); 
			builder.setPositiveButton(android.R.string.ok, null); 
			builder.show();
		}
	}
}
