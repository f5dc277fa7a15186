package com.samsung.gdproxy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class SEPVerManager {

	/**
	 * -2 means the value has not been read yet, which keeps it apart from -1, meaning the field is
	 * absent.
	 */
	private static int sepVer = -2;
	private static int sepPlatVer = -2;

	/**
	 * SEP API version for Samsung devices, or -1 if unavailable
	 */
	public static int getSEPApiVer() {

		if (sepVer == -2){
			try {
				// Builds without SEM_INT throw NoSuchFieldError here. The result is cached, so the
				// lookup runs once.
				sepVer = Build.VERSION.SEM_INT;
			} catch (NoSuchFieldError e) {
				sepVer = -1;
			}
		}

		return sepVer;
	}

	/**
	 * SEP platform version for Samsung devices, or -1 if unavailable
	 */
	public static int getSEPPlatformVer() {

		if (sepPlatVer == -2){
			try {
				sepPlatVer = Build.VERSION.SEM_PLATFORM_INT;
			} catch (NoSuchFieldError e) {
				sepPlatVer = -1;
			}
		}

		return sepPlatVer;
	}

	/**
	 * Check if SEP lite
	 */
	public static boolean isSEPLiteDevice(Context ct) {

		PackageManager pm = ct.getPackageManager();

		if (pm.hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite")){
			
			return true;
		}else{
			
			return false;
		}
	}
}
