/*
 * Holds string and number constants for other code: shell command lines that print ("cat") or
 * overwrite ("echo ... >") device files, bare file paths, Android system property and
 * package-manager feature names, package names, audio device names, and the page names, keys and
 * view-type numbers of the UI. The classes only hold values and do no work. Commands, paths and
 * names look alike but can't be swapped, so check which kind a constant is before passing it
 * somewhere.
 */
package com.samsung.android.app.repaircal.utils;

public class GdConstant {
    /**
     * This is a whole shell command line, not a path; the file it prints is the text after "cat".
     */
    public static final String R_History = "cat /efs/sec_efs/SVC";
    /**
     * CAM_CAL_NODE_JDM is the bare path and CAM_CAL_HISTORY_JDM is the same path wrapped in cat,
     * so a change to one should be made to both.
     */
    public static final String CAM_CAL_NODE_JDM = "/mnt/vendor/persist/camera/calib_result";
    public static final String CAM_CAL_HISTORY_JDM = "cat /mnt/vendor/persist/camera/calib_result";
    public static final String IS_JDM_SUPPORT = "ro.vendor.audio.wt";
    /**
     * These are full command lines for the standard pm and dumpsys tools, not property or feature
     * names.
     */
    public static final String PMLIST_PKG = "pm list packages";
    public static final String PM_LIST = "pm list features";
    public static final String AUDIO_POLICY = "dumpsys media.audio_policy";
    /**
     * Strings in the android.hardware.* and com.sec.feature.* form are package-manager feature
     * names; the ro.* strings nearby are system property names.
     */
    public static final String FINGER_SPT = "android.hardware.fingerprint";
    public static final String FINGER_MGR_SPT = "com.sec.feature.fingerprint_manager_service";
    public static final String SPEN_SPT = "com.sec.feature.spen";
    public static final String HOVER_SPT = "com.sec.feature.hovering_ui";
    public static final String HRM_SPT = "android.hardware.sensor.heartrate";
    public static final String TB_SPT = "ro.build.characteristics";
    public static final String CTR_ISO = "ro.csc.countryiso_code";
    /**
     * MST_FEATURE is a file path, while MST_SPT on the next line is a property name.
     */
    public static final String MST_FEATURE = "/system/etc/permissions/com.sec.feature.support_mst.xml";
    public static final String MST_SPT = "ro.mst.support";
    public static final String BT_SPT = "android.hardware.bluetooth";
    public static final String OTG_SPT = "android.hardware.usb.host";
    public static final String FCAM_SPT = "android.hardware.camera.front";
    public static final String PROX_SPT = "android.hardware.sensor.proximity";
    public static final String BARCODE_2D = "cat /efs/FactoryApp/control_no";
    public static final String SD_CHK_NODE = "sys/class/sec/sdcard/status";
    public static final String ACCEL_SPT = "android.hardware.sensor.accelerometer";
    public static final String SD_SPT = "storage.support.sdcard";
    public static final String SerialNum = "ril.serialnumber";
    public static final String SKU_CODE = "ril.product_code";
    public static final String WRT_BIT = "ro.boot.warranty_bit";
    /**
     * A plain value, not a key, path or command.
     */
    public static final String WIFI_ONLY = "wifi-only";
    /**
     * The first module of each side reads a file with no number suffix, so ID1 maps to
     * SVC_front_module while ID2 and ID3 map to SVC_front_module2 and SVC_front_module3; the rear
     * set follows the same pattern up to 4.
     */
    public static final String FCAM_MODULE_ID1 = "cat /sys/devices/svc/Camera/SVC_front_module";
    public static final String FCAM_MODULE_ID2 = "cat /sys/devices/svc/Camera/SVC_front_module2";
    public static final String FCAM_MODULE_ID3 = "cat /sys/devices/svc/Camera/SVC_front_module3";
    public static final String RCAM_MODULE_ID1 = "cat /sys/devices/svc/Camera/SVC_rear_module";
    public static final String RCAM_MODULE_ID2 = "cat /sys/devices/svc/Camera/SVC_rear_module2";
    public static final String RCAM_MODULE_ID3 = "cat /sys/devices/svc/Camera/SVC_rear_module3";
    public static final String RCAM_MODULE_ID4 = "cat /sys/devices/svc/Camera/SVC_rear_module4";
    /**
     * These calibration entries are bare paths, not cat commands.
     */
    public static final String RCAM_CAL_PATH1 = "/efs/FactoryApp/camera_tilt_calibration_info_0_1";
    public static final String RCAM_CAL_PATH2 = "/efs/FactoryApp/camera_tilt_calibration_info_0_3";
    public static final String RCAM_CAL_PATH3 = "/efs/FactoryApp/camera_tilt_calibration_info_1_2";
    public static final String RCAM_CAL_PATH4 = "/efs/FactoryApp/camera_tilt_calibration_info_3_1";
    public static final String RCAM_CAL_PATH5 = "/efs/FactoryApp/camera_tilt_calibration_info_1_4";
    public static final String DEVICE_FOLDING_COUNT = "cat /efs/SlideCount";
    /**
     * getprop prints every property when run alone and a single one when given a key such as
     * RO_SerialNum.
     */
    public static final String GETPROP = "getprop";
    public static final String RO_SerialNum = "ro.serialno";
    public static final String WIFI_SPT = "android.hardware.wifi";
    public static final String AMBI_SPT = "android.hardware.sensor.light";
    public static final String GYRO_SPT = "android.hardware.sensor.gyroscope";
    /**
     * Each *_INIT command replaces a file's whole content with a fixed value, since ">" truncates
     * first, and the matching GET_* command prints that same file; for example BSOH_INIT writes
     * 100 into /efs/FactoryApp/bsoh and GET_BSOH reads it back, so both paths in a pair must stay
     * identical.
     */
    public static final String BSOH_INIT = "echo 100 > /efs/FactoryApp/bsoh";
    public static final String GET_BSOH = "cat /efs/FactoryApp/bsoh";
    public static final String ASOC_INIT = "echo 100 > /efs/FactoryApp/asoc";
    public static final String GET_ASOC = "cat /efs/FactoryApp/asoc";
    public static final String CISD_INIT = "echo -1 > /efs/FactoryApp/cisd_data";
    public static final String GET_CISD = "cat /efs/FactoryApp/cisd_data";
    public static final String GET_RTC = "cat /efs/FactoryApp/rtc_status";
    public static final String RTC_INIT = "echo 0 > /efs/FactoryApp/rtc_status";
    /**
     * Android audio device constant names held as text.
     */
    public static final String EARPIECE_RECEIVER = "AUDIO_DEVICE_OUT_EARPIECE";
    public static final String BUILTIN_MIC = "AUDIO_DEVICE_IN_BUILTIN_MIC";
    public static final String SUB_MIC = "AUDIO_DEVICE_IN_BACK_MIC";
    public static final String BUILTIN_2MIC = "AUDIO_DEVICE_IN_2MIC";
    public static final String DISCHAR_LEV_INIT = "echo 0 > /efs/FactoryApp/batt_discharge_level";
    public static final String GET_DISCHAR_LEV = "cat /efs/FactoryApp/batt_discharge_level";
    public static final String GET_SLIDE_CAM_MOTOR_CNT = "cat /efs/CamMotorSlideCnt";
    public static final String GET_POWER_SUPPLY_BATTERY_CYCLE = "cat /sys/class/power_supply/battery/battery_cycle";
    /**
     * Unlike the other *_INIT commands, this one writes to a node under /sys rather than a file
     * under /efs.
     */
    public static final String POWER_SUPPLY_BATTERY_CYCLE_INIT = "echo 0 > /sys/class/power_supply/battery/battery_cycle";
    public static final String HALL_IC_DATA = "/sys/class/sensors/digital_hall/read_data";
    public static final String COMPASS_SPT = "android.hardware.sensor.compass";
    public static final String SM_SPT = "com.samsung.android.sm";
    public static final String DS_SPT = "com.samsung.android.sm.devicesecurity";
    public static final String FAC_CAM = "com.sec.factory.camera";
    public static final String WACOM_FW = "cat /sys/class/sec/sec_epen/ver_of_ic";
    public static final String CAMERAINFO = "/sys/class/camera/rear/supported_cameraIds";
    public static final String REAR_DURAL_CAMERAINFO = "/sys/class/camera/rear/rear2_caminfo";
    public static final String IRIS_SPT = "com.samsung.android.camera.iris";
    public static final String SVC_CAL_NV = "cat /efs/FactoryApp/svc_cal_nv";

    /**
     * The constant names and their values differ in places, such as
     * SELECTED_PARTS_NOTIFICATION_PAGE holding "notification_page", so match on the value.
     */
    public static class PageName{
        public static final String LOADING_PAGE = "loading_page";
        public static final String SELECTED_PARTS_NOTIFICATION_PAGE = "notification_page";
        public static final String SELECT_PARTS_PAGE = "select_parts_page";
        public static final String RESULT_PAGE = "result_page";
        /**
         * The private constructors in these nested classes stop instances from being made; only
         * the static fields are meant for use.
         */
        private PageName(){

        }
    }

    public static class KeyList{
        public static final String KEY_CUR_FRAGMENT_TAG = "cur_fragment_tag";
        public static final String KEY_SELECTED_PARTS = "selected_parts";
        public static final String KEY_DIAG_CODE_RESULT = "diag_code_result";
        public static final String KEY_IS_RESULT_PAGE = "is_result_page";
        public static final String KEY_IS_NOTIFICATION_PAGE = "is_notification_page";
        private KeyList(){

        }
    }


    /**
     * The two view types must stay distinct numbers, here 0 and 1, so the two kinds of item can be
     * told apart.
     */
    public static class UiViewType{
        public static final int ITEM_VIEW_TYPE = 0;
        public static final int BLANK_VIEW_TYPE = 1;
        private UiViewType(){

        }
    }
}
