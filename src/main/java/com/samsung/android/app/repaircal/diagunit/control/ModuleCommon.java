/*
 * Gathers device details for the diagnostics screens and manages one camera used for reading
 * firmware. Software versions and build type come from system properties, and factory settings
 * come from Support's string table. The user-data version comes from a file, and camera module IDs
 * come from sysfs nodes read through a shell. Voice support is decided by a fixed order of checks.
 * The camera pair shares the static misOpenedIrisCamera flag with the per-instance mIrisCamera, so
 * each successful startIrisCameraforFwRead must be matched by stopIrisCameraforFwRead before
 * another start can succeed.
 */
package com.samsung.android.app.repaircal.diagunit.control;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import com.samsung.android.app.repaircal.utils.Support;
import com.samsung.android.app.repaircal.utils.Utils;
import com.samsung.gdproxy.GdSystemProperties;

public class ModuleCommon {

    private static final String TAG = "ModuleCommon";
    private static String mSalesCode = "";

    // Resource id of the framework's config_voice_capable boolean
    public static final int config_voice_capable = 17956947;

    /**
     * Static, so it is shared by every ModuleCommon instance. It is set only after open and
     * startPreview both succeed, and it is cleared only by stopIrisCameraforFwRead.
     */
    private static boolean misOpenedIrisCamera = false;


    public static boolean mIsStartNADTest = false;
    public static boolean misForeground = false;
    public static final String PDA = "PDA";
    public static final String MODEM = "MODEM";
    public static final String LTE = "LTEMODEM";
    public static final String FACTORY_MODE = "OFF";
    public static final String USER_MODE = "ON";
    public static final String HDMI_PATTERN_OFF = "0";
    public static final String HDMI_PATTERN_ON = "4";
    public static final int KEY_LOCK = 1;
    public static final int KEY_UNLOCK = 0;
    public static final int AUTO_ROTATE_ON = 1;
    public static final int AUTO_ROTATE_OFF = 0;
    public final static String KEYSTR_BLOCK_ON = "ON";
    public final static String KEYSTR_BLOCK_OFF = "OFF";
    public final static String HIDDEN_MENU_BLOCK_ON = "ON";
    public final static String HIDDEN_MENU_BLOCK_OFF = "OFF";

    /**
     * Camera opened by startIrisCameraforFwRead for this instance, or null when none is held.
     */
    private Camera mIrisCamera;

    /**
     * Returns true only when this call opened the camera and started its preview. It returns false
     * if the shared flag says a camera is already open, if this instance still holds one, or if
     * opening fails.
     */
    public synchronized boolean startIrisCameraforFwRead() {
        Log.i(TAG, "startCameraforFwRead");
        if (misOpenedIrisCamera) {
            Log.i(TAG, "startCameraforFwReadmisOpenedIrisCamera: " + misOpenedIrisCamera);
            return false;
        }
        if (mIrisCamera != null) {
            Log.i(TAG, "startCameraforFwReadmIrisCamera is not null");
            return false;
        }

        try {
            mIrisCamera = Camera.open(102);
            mIrisCamera.startPreview();
            misOpenedIrisCamera = true;
        } catch (Exception e) {
            Log.e(TAG, "error");
            if (mIrisCamera != null) {
                mIrisCamera.release();
                mIrisCamera = null;
            }
        }
        return misOpenedIrisCamera;
    }

    /**
     * Stops the preview, releases the camera and clears both the field and the shared flag so a
     * later start can succeed. It returns false without touching the flag when this instance holds
     * no camera.
     */
    public synchronized boolean stopIrisCameraforFwRead() {
        Log.i(TAG, "stopIrisCameraforFwRead");
        if (mIrisCamera == null) {
            Log.i(TAG, "stopIrisCameraforFwReadmIrisCamera is null");
            return false;
        }
        mIrisCamera.stopPreview();
        mIrisCamera.release();
        mIrisCamera = null;
        misOpenedIrisCamera = false;
        Log.i(TAG, "stopIrisCameraforFwReadfinish");
        return true;

    }

    public String getMainSWVer() {
        // Falls back to "Unknown" when the ril.sw_ver property is not set.
        String version = GdSystemProperties.get("ril.sw_ver", "Unknown");
        String CTCversion;
        if(mSalesCode.equals("CTC"))
          {
          CTCversion = GdSystemProperties.get("ril.sw_ver", "Unknown");
          Log.i(TAG, "getMainSWVer"+"CTCversion=" + CTCversion);
          return CTCversion;
          }
        Log.i(TAG, "getMainSWVer"+"version=" + version);
        return version;
    }

    public String getStandardVer() {
        // The version is the value stored under the FACTORY_TEST_COMMAND key in Support's string
        // table.
        String version = Support.instance().GetStringById("FACTORY_TEST_COMMAND");
        Log.i(TAG,"getStandardVer"+"version="+version);
        return version;
    }

    public String getUserDataVer() {
        String version = Support.instance().readFromPath("/data/version.txt");
        // A missing or unreadable /data/version.txt is reported as "N".
        if (version == null) {
            version = "N";
        }
        Log.i(TAG, "getUserDataVer"+"version=" + version);
        return version;
    }

    public boolean isConnectionModeNone() {
        String mConnectionMode = Support.instance().GetStringById("MODEL_COMMUNICATION_MODE");
        Log.i(TAG, "isConnectionModeNone"+"mConnectionMode = " + mConnectionMode);
        // The match is exact and case-sensitive, and a null value gives false.
        return ("none".equals(mConnectionMode));
    }

    public String getBinaryType() {
        String type = GdSystemProperties.get("ro.build.type", "Unknown");
        Log.i(TAG, "getBinaryType"+"type=" + type);
        return type;
    }

    /**
     * Checks run in order and the first decisive one wins. A forced "true" setting returns true,
     * then a cpboot value of "disable" returns false. Otherwise the framework resource decides, a
     * null context gives true, and a failed lookup gives false.
     */
    public static boolean isVoiceCapable(Context mContext) {
        boolean ret;
        if ("true".equalsIgnoreCase(Support.instance().GetStringById("SUPPORT_VOICE_CALL_FORCIBLY"))) {
            Log.i(TAG, "isVoiceCapable"+"  SUPPORT_VOICE_CALL_FORCIBLY true return true");
            return true;
        }

        String temp = Utils.shellCommand("persist.sys.cpboot");
        if (temp.equalsIgnoreCase("disable")) {
            return false;
        }

        try {
            ret = true;
            if (mContext != null) {
                Resources resources = mContext.getResources();
                ret = resources.getBoolean(config_voice_capable);
            }
        } catch (Exception e) {
            Log.i(TAG, "NotFoundException e = " + e);
            ret = false;
        }

        Log.i(TAG, "isVoiceCapable = " + ret);
        return ret;
    }

    /**
     * Reads the module ID from the sysfs node chosen by cameraId: 1 to 4 for rear modules and 11
     * to 13 for front modules. Any other id yields the literal string "null".
     */
    public static String getCameraModuleID(Context context, int cameraId) {
        String moduleId="null";

        switch(cameraId){
            case 1:
                moduleId = Utils.shellCommand(new String[]{
                        "sh","-c", "cat /sys/devices/svc/Camera/SVC_rear_module"
                });
                SystemClock.sleep(100);
                break;

            case 2:
                moduleId = Utils.shellCommand(new String[]{
                        "sh","-c", "cat /sys/devices/svc/Camera/SVC_rear_module2"
                });
                SystemClock.sleep(100);
                break;

            case 3:
                moduleId = Utils.shellCommand(new String[]{
                        "sh","-c", "cat /sys/devices/svc/Camera/SVC_rear_module3"
                });
                SystemClock.sleep(100);
                break;

            case 4:
                moduleId = Utils.shellCommand(new String[]{
                        "sh","-c", "cat /sys/devices/svc/Camera/SVC_rear_module4"
                });
                SystemClock.sleep(100);
                break;

            case 11:
                moduleId = Utils.shellCommand(new String[]{
                        "sh","-c", "cat /sys/devices/svc/Camera/SVC_front_module"
                });
                SystemClock.sleep(100);
                break;

            case 12:
                moduleId = Utils.shellCommand(new String[]{
                        "sh","-c", "cat /sys/devices/svc/Camera/SVC_front_module2"
                });
                SystemClock.sleep(100);
                break;

            case 13:
                moduleId = Utils.shellCommand(new String[]{
                        "sh","-c", "cat /sys/devices/svc/Camera/SVC_front_module3"
                });
                SystemClock.sleep(100);
                break;

            default:
                moduleId = "null";
                break;
        }
        // Cleanup steps in order: newlines are removed, then trim strips outer whitespace and
        // control characters, including a trailing NUL. If a NUL is still inside, only the text
        // after the last one is kept. For example, "ABC\0XYZ\n" becomes "ABC\0XYZ" and then "XYZ".
        if (moduleId.contains("\n")){
            moduleId= moduleId.replace("\n", "");
        }
        moduleId = moduleId.trim();
        if (moduleId.contains("\0")) {
            String[] test = moduleId.split("\0",-1);
            moduleId = test[test.length - 1];
        }
        // Empty output, such as a node that printed nothing, is reported as "_" so callers never
        // get an empty string.
        if ("".equals(moduleId)) {
            return "_";
        } else {
            return moduleId;
        }
    }

    public static String getFrontCameraModuleID(Context context) {
        return null;
    }
}
