package com.samsung.android.app.repaircal.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import com.samsung.android.app.repaircal.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers shared by the diagnostic units and the device managers.
 */
public class Common {
    private static final String TAG = "Common";
    private static final String UDC_ERASE_NODE = "/sys/class/camera/front/front_udc_erase";
    private static final String UDC_DATA_NODE = "/sys/class/camera/front/front_udc_data";

    /**
     * Twelve digits, year to minute, in local time: the same shape as the units' SUCC_TIME.
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
    }

    /**
     * True when the product feature names the device as built by a joint design manufacturer. A
     * build without that feature class is not JDM.
     */
    public static boolean isJDMmodel() {
        try {
            Class<?> typeOfCommon = Class.forName("com.sec.android.app.SecProductFeature_COMMON");
            Object type = typeOfCommon.getField("SEC_PRODUCT_FEATURE_COMMON_CONFIG_DEVICE_MANUFACTURING_TYPE").get(null);
            return "jdm".equals(type);
        } catch (Exception | Error e) {
            return false;
        }
    }

    /**
     * Deletes the folder and everything in it; a missing folder is left as it is.
     */
    public static void DeleteDir(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    DeleteDir(child.getPath());
                } else if (!child.delete()) {
                    Log.i(TAG, "DeleteDir failed : " + child);
                }
            }
        }
        dir.delete();
    }

    public static boolean isInstallApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The front camera's firmware offers erasing its under-display calibration through this node.
     */
    public static boolean isSupportUDC_Erase(Context context) {
        return new File(UDC_ERASE_NODE).exists();
    }

    /**
     * A calibration has been saved when its info file holds data.
     */
    public static boolean checkUDC_CAL_History(String path) {
        return !Utils.readOneLine(path).isEmpty();
    }

    /**
     * The under-display camera's UB data is within spec when the camera reports it as PASS.
     */
    public static boolean checkUdcData() {
        return "PASS".equalsIgnoreCase(Utils.readOneLine(UDC_DATA_NODE));
    }

    /**
     * The id of the front camera that sits under the display, or null when there is none.
     */
    public static String getUdcCameraId(Context context) {
        if (!isSupportUDC_Erase(context)) {
            return null;
        }
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return id;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "getUdcCameraId : " + e.getMessage());
        }
        return null;
    }

    /**
     * Flip models (F7xx), whose sub display sits on the outside of the closed halves.
     */
    public static boolean hasMidSubDispModel() {
        return Build.MODEL.contains("F7");
    }

    /**
     * Models with an optical fingerprint sensor under the display: those named by the optical
     * calibration's spec tables, and the T97 it runs on.
     */
    public static boolean isOpticalFPModels(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return false;
        }
        String[] models = {"T97", "T86", "A908", "A307", "A505", "A507", "A515", "A525", "A536", "A715",
                "G770", "N770"};
        for (String model : models) {
            if (Build.MODEL.contains(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first line of the file, trimmed; "" when it cannot be read, never null.
     */
    public static String GetTextFromFile(String path) {
        return Utils.readOneLine(path);
    }
}
