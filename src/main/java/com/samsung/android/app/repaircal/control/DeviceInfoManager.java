/*
 * Gathers phone hardware identifiers, radio states and feature flags, stores them in app
 * preferences and reports them as JSON to an IDeviceInfoListener. grapDeviceInfo starts
 * mGrapThread and waits for it. That thread reads sysfs nodes, system properties, shell output and
 * platform managers, and saves the values with GdPreferences. It then builds a new GDBundle that
 * becomes the shared static mBundle, sends its JSON, refreshes the static feature flags through
 * GetInfoAutoManager and GetInfoManualManager, and finally runs both checkers with the same
 * listener. grapBudsDeviceInfo instead maps a caller-supplied bundle into a BUDS report on a
 * thread of its own, and mIsDeviceInfoSent, which GetInfoAutoManager clears, keeps it from sending
 * twice in a row.
 */
package com.samsung.android.app.repaircal.control;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccManager;
import android.util.Log;

import com.samsung.android.app.repaircal.common.Common;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.diagunit.control.ModuleCommon;
import com.samsung.android.app.repaircal.utils.Utils;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.gdproxy.GdSystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DeviceInfoManager {
   private static String TAG = "DeviceInfoManager";
   /**
    * Returned by ReadUniqueNumber when anything in its lookup throws.
    */
   private String DEFAULT_STRING = "Unknown";
   /**
    * The last report's bundle, shared by every instance. Each report, phone or Buds, fills a new
    * bundle of its own and then puts it here, so its JSON holds no keys of an earlier report.
    */
   private static GDBundle mBundle = new GDBundle("deviceinfo");
   public static String mResetData = "";
   public static String mCPlogData = "";
   private Context mContext;
   /**
    * Set by BudsGrapThread once its JSON has reached a listener, and cleared by
    * GetInfoAutoManager, which mGrapThread runs; while it is true, grapBudsDeviceInfo starts no
    * new thread.
    */
   private boolean mIsDeviceInfoSent;
   private FOTAVersionChecker mFotaVersionChecker;
   private GdSvcAgentChecker mSvcAgentChecker;
   /**
    * Filled only by ReadEID on API 29 and later.
    */
   private EuiccManager mEuiccManager;
   /**
    * The static feature flags below are shared by all instances and filled by GetInfoAutoManager
    * and GetInfoManualManager. Apart from mMst and mWPS, the shown code only ever sets them to
    * true, so a flag raised once stays raised until the process ends.
    */
   public static boolean mAmbient = false;
   public static boolean mBT = false;
   public static boolean mGyro = false;
   public static boolean mMagnetic = false;
   public static boolean mBarometer = false;
   public static boolean mWifi = false;
   /**
    * Raw ril.serialnumber value as GetInfoAutoManager reads it: untrimmed, and without the
    * fallbacks mGrapThread applies to SERIAL_NUMBER.
    */
   public static String serialNum = null;
   /**
    * Shell output of getprop ro.mst.support; GetInfoAutoManager consults it for mMst only below
    * API 26.
    */
   public static String mstSupport = null;
   public static boolean mWPS = false;
   public static boolean mAccelerometer = false;
   public static boolean mCameraFront = false;
   public static boolean mFingerPrintFeature = false;
   public static boolean mSpen = false;
   public static boolean mIris = false;
   public static boolean mProximity = false;
   public static boolean mHoveringFinger = false;
   public static boolean mHoveringSpen = false;
   public static boolean mGyroFeature = false;
   public static boolean mHRMFeature = false;
   public static boolean mCompassFeature = false;
   public static boolean mAmbientFeature = false;
   public static boolean mBluetoothFeature = false;
   public static boolean mWifiFeature = false;
   public static boolean mSdCard = false;
   public static boolean mTablet = false;
   public static boolean mMst = false;
   public static boolean mWifiOnly = false;
   public static boolean mWarranty = false;
   public static boolean mSmartManager = false;
   public static boolean mDeviceScan = false;
   public static boolean mOtg = false;
   /**
    * Set from ro.csc.countryiso_code by GetInfoManualManager.
    */
   public static String countryIso = null;
   public static boolean mBuintInMic = false;
   public static boolean mSubMic = false;
   public static boolean mFingerPrint = false;
   public static boolean mHistoryCharger = false;
   public static boolean mHistoryWPS = false;
   public static boolean mEarpieceReceiver = false;
   public static boolean mIsJDMSupport = false;
   public static boolean mHrm = false;
   /**
    * Suffix of the older copy of the call-fail count file, which getServiceOpenDate also reads.
    */
   public static final String OLD_FLAG = ".old";
   /**
    * Receives each JSON or EXCEPTION_DEVICE_INFO result. When it is null, mGrapThread and
    * BudsGrapThread log an error instead of reporting.
    */
   private IDeviceInfoListener mDeviceInfoListener;
   /**
    * getServiceOpenDate builds its path from this same directory, written out there as a literal.
    */
   private static final String DETECT_NEWCALLFAIL_DIR = "/data/log/err";
   /**
    * Created once with the instance and started by grapDeviceInfo. A Thread can be started only
    * once, so a second grapDeviceInfo call on the same instance makes Thread.start throw
    * IllegalThreadStateException.
    */
   private Thread mGrapThread = new Thread(new Runnable() {
      public void run() {
         Log.i(DeviceInfoManager.TAG, "SendDeviceInfo");
         String IMEI = "";
         String IMEI2 = "";
         String WifiMode = "";
         String BtMode = "";
         String AirplaneMode = "";
         String MobileDataMode = "";
         String OctaCellID = "";
         String UniqueNumber = "";
         String OctaDDI = "";
         String SubOctaDDI = "";
         String FrontCameraID = "";
         String RearCameraID = "";
         String ServiceOpenDate = "";
         String FrontCameraID2 = "";
         String FrontCameraID3 = "";
         String RearCameraID2 = "";
         String RearCameraID3 = "";
         String RearCameraID4 = "";
         String DeviceFoldingCount = "";
         String Pba2dBarcodeControlNo = "";
         String WacomFw = "";
         String OctaChipID = "";
         String OctaCellID2 = "";
         String OctaChipID2 = "";
         String APInfo = "";

         // Phase one collects the values. Any exception here skips the preference writes and the
         // bundle; the listener gets an EXCEPTION_DEVICE_INFO message with NA and 0 instead.
         try {
            Log.i(DeviceInfoManager.TAG, "SendDeviceInfo() 2");
            // Any throw from these platform calls, a SecurityException for instance, lands in the
            // catch below and ends the whole report.
            TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService("phone");
            IMEI = telephonyManager.getDeviceId();
            if (IMEI == null || "".equals(IMEI)) {
               IMEI = "None";
            }

            // getImei(1) is only called from API 26 on; older releases record NA for the second
            // IMEI rather than None.
            if (Build.VERSION.SDK_INT >= 26) {
               IMEI2 = telephonyManager.getImei(1);
               if (IMEI2 == null || "".equals(IMEI2) || IMEI2 == "NA") {
                  IMEI2 = "None";
               }
            } else {
               IMEI2 = "NA";
            }

            WifiMode = IsWifiModeOn();
            BtMode = IsBtModeOn();
            if (IsAirplaneModeOn()) {
               AirplaneMode = "true";
            } else {
               AirplaneMode = "false";
            }

            MobileDataMode = Is3GDataModeOn();
            // The panel readers return NA or N/A when their node can't be read. Only null or empty
            // results are replaced with None, so those markers pass through to preferences and the
            // bundle unchanged.
            OctaCellID = ReadOCTACellID();
            if (OctaCellID == null || OctaCellID == "") {
               OctaCellID = "None";
            }

            UniqueNumber = ReadUniqueNumber();
            if (UniqueNumber == null || UniqueNumber == "") {
               UniqueNumber = "None";
            }

            OctaDDI = ReadOCTADDI();
            if (OctaDDI == null || OctaDDI == "") {
               OctaDDI = "None";
            }

            SubOctaDDI = ReadSubOCTADDI();
            if (SubOctaDDI == null || SubOctaDDI == "") {
               SubOctaDDI = "None";
            }

            // Each camera result is stored exactly as getCameraModuleID returns it; unlike the
            // panel values, no fallback text is applied here.
            FrontCameraID = ModuleCommon.getCameraModuleID(mContext, 11);
            FrontCameraID2 = ModuleCommon.getCameraModuleID(mContext, 12);
            FrontCameraID3 = ModuleCommon.getCameraModuleID(mContext, 13);
            RearCameraID = ModuleCommon.getCameraModuleID(mContext, 1);
            RearCameraID2 = ModuleCommon.getCameraModuleID(mContext, 2);
            RearCameraID3 = ModuleCommon.getCameraModuleID(mContext, 3);
            RearCameraID4 = ModuleCommon.getCameraModuleID(mContext, 4);
            ServiceOpenDate = getServiceOpenDate();
            // Utils.shellCommand runs cat through sh; an empty output is recorded as NA.
            DeviceFoldingCount = Utils.shellCommand(new String[]{"sh", "-c", "cat /efs/SlideCount"});
            if (DeviceFoldingCount.isEmpty()) {
               DeviceFoldingCount = "NA";
            }

            Pba2dBarcodeControlNo = Utils.shellCommand(new String[]{"sh", "-c", "cat /efs/FactoryApp/control_no"});
            if (Pba2dBarcodeControlNo.isEmpty()) {
               Pba2dBarcodeControlNo = "NA";
            }

            WacomFw = Utils.shellCommand(new String[]{"sh", "-c", "cat /sys/class/sec/sec_epen/ver_of_ic"});
            if (WacomFw.isEmpty()) {
               WacomFw = "NA";
            }

            OctaChipID = ReadOCTAChipID();
            if (OctaChipID == null || OctaChipID == "") {
               OctaChipID = "None";
            }

            OctaCellID2 = ReadOCTACellID2();
            if (OctaCellID2 == null || OctaCellID2 == "") {
               OctaCellID2 = "None";
            }

            OctaChipID2 = ReadOCTAChipID2();
            if (OctaChipID2 == null || OctaChipID2 == "") {
               OctaChipID2 = "None";
            }

            APInfo = ReadAPInfo();
            Log.i(DeviceInfoManager.TAG, "APInfo = " + APInfo);
            if (APInfo == null || APInfo == "") {
               APInfo = "NA";
            }
         } catch (Exception e) {
            Log.i(DeviceInfoManager.TAG, "SendDeviceInfo try send deviceInfo : exception");
            if (mDeviceInfoListener != null) {
               mDeviceInfoListener.OnDeviceInfoCompleted("EXCEPTION_DEVICE_INFO:" + e.getMessage(), "NA", 0);
            } else {
               Log.e(DeviceInfoManager.TAG, "SendDeviceInfo listener is null");
            }

            return;
         }

         // Phase two. The serial number has its own try, so a failure here keeps the last value
         // assigned, starting at NA, and the report goes on.
         String SERIAL_NUMBER = "NA";

         // A source is rejected when it is empty, equals eleven zeros or is longer than 11
         // characters. SVCVALSN records the last source read: 1 for ril.serialnumber, 2 for
         // ro.serialno, 3 for Build.getSerial, which is tried only on API 26 and later. Example: a
         // 12-character ril.serialnumber moves on to ro.serialno; if that yields a valid
         // 11-character value, it is kept and SVCVALSN stays 2.
         try {
            SERIAL_NUMBER = GdSystemProperties.get("ril.serialnumber").trim();
            Log.i(DeviceInfoManager.TAG, "GdSystemProperties ril_serial");
            GdPreferences.set(mContext, "SVCVALSN", "1");
            if ("".equals(SERIAL_NUMBER) || "00000000000".equals(SERIAL_NUMBER) || SERIAL_NUMBER.length() > 11) {
               SERIAL_NUMBER = GdSystemProperties.get("ro.serialno").trim();
               GdPreferences.set(mContext, "SVCVALSN", "2");
               Log.i(DeviceInfoManager.TAG, "GdSystemProperties ro.serial");
               if (("".equals(SERIAL_NUMBER) || "00000000000".equals(SERIAL_NUMBER) || SERIAL_NUMBER.length() > 11) && Build.VERSION.SDK_INT >= 26) {
                  SERIAL_NUMBER = Build.getSerial().trim();
                  GdPreferences.set(mContext, "SVCVALSN", "3");
                  Log.i(DeviceInfoManager.TAG, "GdSystemProperties getSerial()");
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Phase three writes preferences, builds the report and runs the checkers. An exception
         // anywhere in it sends the EXCEPTION_DEVICE_INFO message instead.
         try {
            ReadEID();
            // SKU_CODE goes to both preferences and the bundle; an empty property becomes NA.
            String SKU_CODE = GdSystemProperties.get("ril.product_code").trim();
            if (SKU_CODE.isEmpty()) {
               SKU_CODE = "NA";
            }

            // SERIAL_NO and SN_GD hold the same chosen serial, just as IMEI_GD and IMEI_NO share
            // one IMEI.
            GdPreferences.set(mContext, "SERIAL_NO", SERIAL_NUMBER);
            GdPreferences.set(mContext, "SN_GD", SERIAL_NUMBER);
            // Goes only into the bundle as R_HISTORY; a parse failure inside callRHistory ends
            // this phase through the catch below.
            String R_History = callRHistory();
            GdPreferences.set(mContext, "IMEI_GD", IMEI);
            GdPreferences.set(mContext, "IMEI_NO", IMEI);
            GdPreferences.set(mContext, "IMEI2_NO", IMEI2);
            GdPreferences.set(mContext, "UN_GD", UniqueNumber);
            GdPreferences.set(mContext, "OCTA_CELL_ID_GD", OctaCellID);
            GdPreferences.set(mContext, "OCTA_CHIP_ID_GD", OctaChipID);
            GdPreferences.set(mContext, "OCTA_CELL_ID_GD2", OctaCellID2);
            GdPreferences.set(mContext, "OCTA_CHIP_ID_GD2", OctaChipID2);
            GdPreferences.set(mContext, "OCTA_DDI_GD", OctaDDI);
            GdPreferences.set(mContext, "SUB_OCTA_DDI_GD", SubOctaDDI);
            GdPreferences.set(mContext, "CAM_FRONT", FrontCameraID);
            GdPreferences.set(mContext, "CAM_FRONT2", FrontCameraID2);
            GdPreferences.set(mContext, "CAM_FRONT3", FrontCameraID3);
            GdPreferences.set(mContext, "CAM_REAR", RearCameraID);
            GdPreferences.set(mContext, "CAM_REAR2", RearCameraID2);
            GdPreferences.set(mContext, "CAM_REAR3", RearCameraID3);
            GdPreferences.set(mContext, "CAM_REAR4", RearCameraID4);
            // This preference takes the trimmed first line from ReadPba2dBarcodeControlNo. The
            // bundle's BARCODE2D holds the shellCommand output of the same file, so the two values
            // can differ.
            GdPreferences.set(mContext, "PBA_2D_BARCODE_GD", ReadPba2dBarcodeControlNo());
            GdPreferences.set(mContext, "SKU_CODE", SKU_CODE);
            GdPreferences.set(mContext, "AP_INFO", APInfo);

            GDBundle bundle = new GDBundle("deviceinfo");
            try {
               // getIdentifier returns 0 when the platform has no config_AFC_type, and
               // getInteger(0) then throws Resources.NotFoundException. In that case the AFPC key
               // is simply left out of this bundle.
               int afcType = mContext.getResources().getInteger(Resources.getSystem().getIdentifier("config_AFC_type", "integer", "android"));
               bundle.putInt("AFPC", afcType);
            } catch (Exception e) {
               Log.d(DeviceInfoManager.TAG, "Not support AFPC");
            }

            try {
               bundle.putString("LCD_TYPE", Utils.getLcdType());
            } catch (Exception e) {
               e.printStackTrace();
            }

            bundle.putString("IMEI", IMEI);
            bundle.putString("IMEI2", IMEI2);
            bundle.putString("WIFI_MODE", WifiMode);
            bundle.putString("BT_MODE", BtMode);
            bundle.putString("AIRPLAIN_MODE", AirplaneMode);
            bundle.putString("MOBILE_DATA_MODE", MobileDataMode);
            bundle.putString("OCTA_CELL_ID", OctaCellID);
            bundle.putString("UN", UniqueNumber);
            bundle.putString("FRONT_CAMERA_ID", FrontCameraID);
            bundle.putString("REAR_CAMERA_ID", RearCameraID);
            bundle.putString("ACTIVATION_DATE", ServiceOpenDate);
            bundle.putString("DEVICE_FOLDING_COUNT", DeviceFoldingCount);
            bundle.putString("BARCODE2D", Pba2dBarcodeControlNo);
            bundle.putString("WACOMFW", WacomFw);
            bundle.putString("OCTA_CHIP_ID", OctaChipID);
            bundle.putString("FRONT_CAMERA_ID2", FrontCameraID2);
            bundle.putString("FRONT_CAMERA_ID3", FrontCameraID3);
            bundle.putString("REAR_CAMERA_ID2", RearCameraID2);
            bundle.putString("REAR_CAMERA_ID3", RearCameraID3);
            bundle.putString("REAR_CAMERA_ID4", RearCameraID4);
            bundle.putString("OCTA_CELL_ID2", OctaCellID2);
            bundle.putString("OCTA_CHIP_ID2", OctaChipID2);
            bundle.putString("R_HISTORY", R_History);
            bundle.putString("OCTA_DDI", OctaDDI);
            bundle.putString("SUB_OCTA_DDI", SubOctaDDI);
            bundle.putString("SERIAL_NUMBER", SERIAL_NUMBER);
            bundle.putString("SKU_CODE", SKU_CODE);
            bundle.putString("AP_INFO", APInfo);
            // If the package lookup fails, whatever was read before the failure is kept and the
            // other field stays empty; both keys are still put.
            String versionName = "";
            String packageName = "";

            try {
               packageName = mContext.getPackageName();
               versionName = mContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (Exception e) {
               e.printStackTrace();
            }

            bundle.putString("APP_VERSION_NAME", versionName);
            bundle.putString("APP_PACKAGE_NAME", packageName);
            bundle.putBoolean("IS_DEVICE_USER_REPAIR_MODE", Utils.isDeviceUserRepairMode(mContext));
            // Published before the JSON is built, so GetBundle already returns this report even if
            // toJsonString fails below.
            DeviceInfoManager.mBundle = bundle;
            String jsonString = "{}";

            try {
               jsonString = bundle.toJsonString();
            } catch (Exception e) {
               Log.e(DeviceInfoManager.TAG, "SendDeviceInfo exception error in making jsonString");
               e.printStackTrace();
            }

            // Falls back to an empty JSON object, so this path never hands the listener null or an
            // empty string.
            if (jsonString == null || jsonString.equals("")) {
               jsonString = "{}";
            }

            // The feature scans run after the JSON is made, so none of their flags appear in it.
            // GetInfoAutoManager also clears mIsDeviceInfoSent, which lets grapBudsDeviceInfo send
            // again.
            GetInfoAutoManager();
            GetInfoManualManager();
            Log.i(DeviceInfoManager.TAG, "SendDeviceInfo try send deviceInfo");
            if (mDeviceInfoListener != null) {
               mDeviceInfoListener.OnDeviceInfoCompleted(jsonString, "", 0);
            } else {
               Log.e(DeviceInfoManager.TAG, "SendDeviceInfo listener is null");
            }

            // Both checkers run on the grab thread after the device-info callback, so
            // grapDeviceInfo's join waits for them too. If either throws, the catch below sends an
            // EXCEPTION_DEVICE_INFO message after the normal report.
            mFotaVersionChecker.CheckFOTAVersion(mContext, mDeviceInfoListener);
            mSvcAgentChecker.CheckSvcAgentChecker(mContext, mDeviceInfoListener);
         } catch (Exception e) {
            Log.i(DeviceInfoManager.TAG, "SendDeviceInfo try send deviceInfo : exception");
            if (mDeviceInfoListener != null) {
               mDeviceInfoListener.OnDeviceInfoCompleted("EXCEPTION_DEVICE_INFO:" + e.getMessage(), "NA", 0);
            } else {
               Log.e(DeviceInfoManager.TAG, "SendDeviceInfo listener is null");
            }

            return;
         }
      }
   });

   /**
    * Returns the most recent report's bundle, phone or BUDS, or the bundle created at class load
    * if no report has been built yet.
    */
   public static GDBundle GetBundle() {
      return mBundle;
   }

   /**
    * Only stores the context and creates the two checkers; nothing is read until a grab method
    * runs.
    */
   public DeviceInfoManager(Context context) {
      this.mContext = context;
      this.mFotaVersionChecker = new FOTAVersionChecker();
      this.mSvcAgentChecker = new GdSvcAgentChecker();
   }

   /**
    * Runs pm list features once and tests the whole output with contains, so any listed feature
    * whose name includes a tested name also counts. Example: android.hardware.wifi.direct alone
    * would set mWifi. Flags are raised here, but only mMst is ever lowered.
    */
   public void GetInfoAutoManager() {
      // Clearing this is what lets grapBudsDeviceInfo send again after a phone report.
      this.mIsDeviceInfoSent = false;
      String result = "";
      String command = "pm list features";
      result = Utils.shellCommand(command);
      if (result.contains("android.hardware.sensor.light")) {
         mAmbient = true;
      }

      if (result.contains("android.hardware.bluetooth")) {
         mBT = true;
      }

      if (result.contains("android.hardware.fingerprint") || result.contains("com.sec.feature.fingerprint_manager_service")) {
         mFingerPrint = true;
      }

      if (result.contains("android.hardware.sensor.gyroscope")) {
         mGyro = true;
      }

      if (result.contains("android.hardware.sensor.compass")) {
         mMagnetic = true;
      }

      if (result.contains("android.hardware.sensor.barometer")) {
         mBarometer = true;
      }

      if (result.contains("android.hardware.wifi")) {
         mWifi = true;
      }

      if (result.contains("android.hardware.sensor.heartrate")) {
         mHrm = true;
      }

      // Searches the whole getprop dump, so wifi-only appearing in any property name or value sets
      // the flag.
      String prop = Utils.shellCommand("getprop");
      if (prop.contains("wifi-only")) {
         mWifiOnly = true;
      }

      mstSupport = Utils.shellCommand("getprop ro.mst.support");
      // Below API 26, mMst follows whether the property output contains 1; from API 26, it follows
      // whether this permission file exists. GetInfoManualManager, run right after, can still set
      // it true from ro.mst.support.
      File mstFile = new File("/system/etc/permissions/com.sec.feature.support_mst.xml");
      if (Build.VERSION.SDK_INT < 26) {
         if (mstSupport != null && mstSupport.contains("1")) {
            mMst = true;
         } else {
            mMst = false;
         }
      } else if (mstFile.exists()) {
         mMst = true;
      } else {
         mMst = false;
      }

      mMst = mMst;

      // NoClassDefFoundError is caught separately because it is an Error, not an Exception. In
      // both cases mWPS keeps its previous value.
      try {
         mWPS = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_BATTERY_SUPPORT_WIRELESS_TX");
      } catch (NoClassDefFoundError e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }

      serialNum = GdSystemProperties.get("ril.serialnumber");
      Log.i(TAG, "serialNum :" + serialNum);
   }

   /**
    * Uses the same substring style as GetInfoAutoManager over features, properties, installed
    * packages and the audio policy dump. mGrapThread runs it right after GetInfoAutoManager, so
    * shared flags such as mFingerPrint and mHrm are tested twice.
    */
   public void GetInfoManualManager() {
      String result = "";
      String command = "pm list features";
      result = Utils.shellCommand(command);
      if (result.contains("android.hardware.camera.front")) {
         mCameraFront = true;
      }

      mCameraFront = mCameraFront;
      if (result.contains("android.hardware.sensor.accelerometer")) {
         mAccelerometer = true;
      }

      mAccelerometer = mAccelerometer;
      if (result.contains("android.hardware.fingerprint") || result.contains("com.sec.feature.fingerprint_manager_service")) {
         mFingerPrintFeature = true;
      }

      mFingerPrintFeature = mFingerPrintFeature;
      if (result.contains("com.sec.feature.spen")) {
         mSpen = true;
      }

      mSpen = mSpen;
      if (result.contains("com.samsung.android.camera.iris")) {
         mIris = true;
      }

      mIris = mIris;
      if (result.contains("android.hardware.sensor.proximity")) {
         mProximity = true;
      }

      mProximity = mProximity;
      // Finger hovering counts only when com.sec.feature.spen is absent from the list; when it is
      // present, mHoveringSpen is raised instead.
      if (result.contains("com.sec.feature.hovering_ui") && !result.contains("com.sec.feature.spen")) {
         mHoveringFinger = true;
      }

      mHoveringFinger = mHoveringFinger;
      if (result.contains("com.sec.feature.spen")) {
         mHoveringSpen = true;
      }

      mHoveringSpen = mHoveringSpen;
      if (result.contains("android.hardware.sensor.gyroscope")) {
         mGyroFeature = true;
      }

      mGyroFeature = mGyroFeature;
      if (result.contains("android.hardware.sensor.heartrate")) {
         mHRMFeature = true;
      }

      mHRMFeature = mHRMFeature;
      if (result.contains("android.hardware.sensor.compass")) {
         mCompassFeature = true;
      }

      mCompassFeature = mCompassFeature;
      if (result.contains("android.hardware.sensor.light")) {
         mAmbientFeature = true;
      }

      mAmbientFeature = mAmbientFeature;
      if (result.contains("android.hardware.bluetooth")) {
         mBluetoothFeature = true;
      }

      mBluetoothFeature = mBluetoothFeature;
      if (result.contains("android.hardware.wifi")) {
         mWifiFeature = true;
      }

      mWifiFeature = mWifiFeature;
      if (result.contains("android.hardware.usb.host")) {
         mOtg = true;
      }

      mOtg = mOtg;
      if (result.contains("android.hardware.fingerprint") || result.contains("com.sec.feature.fingerprint_manager_service")) {
         mFingerPrint = true;
      }

      if (result.contains("android.hardware.sensor.heartrate")) {
         mHrm = true;
      }

      // Fetched here and tested for wifi-only further down.
      String prop = Utils.shellCommand("getprop");
      result = GdSystemProperties.get("storage.support.sdcard");
      if (result.contains("1")) {
         mSdCard = true;
      }

      mSdCard = mSdCard;
      result = GdSystemProperties.get("ro.build.characteristics");
      if (result.contains("tablet")) {
         mTablet = true;
      }

      mTablet = mTablet;
      // ro.mst.support containing 1 sets mMst even on API 26 and later, where GetInfoAutoManager
      // went by the permission file.
      result = GdSystemProperties.get("ro.mst.support");
      if (result.contains("1")) {
         mMst = true;
      }

      mMst = mMst;
      result = GdSystemProperties.get("ro.boot.warranty_bit");
      if (result.contains("1")) {
         mWarranty = true;
      }

      mWarranty = mWarranty;
      if (prop.contains("wifi-only")) {
         mWifiOnly = true;
      }

      mWifiOnly = mWifiOnly;
      result = GdSystemProperties.get("ro.vendor.audio.wt");
      // Raised by ro.vendor.audio.wt containing 1, by a model name containing any listed code, or
      // by Common.isJDMmodel. The || chain stops at the first true test.
      if (result.contains("1") || Build.MODEL.contains("T290") || Build.MODEL.contains("A107") || Build.MODEL.contains("T295") || Build.MODEL.contains("A015") || Build.MODEL.contains("S111DL") || Build.MODEL.contains("A207") || Common.isJDMmodel()) {
         mIsJDMSupport = true;
      }

      mIsJDMSupport = mIsJDMSupport;
      Log.i(TAG, "mIsJDMSupport=" + mIsJDMSupport);
      // Package checks are substrings of the full package list, so the first check is also met
      // when only the devicesecurity package is installed.
      command = "pm list packages";
      result = Utils.shellCommand(command);
      if (result.contains("com.samsung.android.sm")) {
         mSmartManager = true;
      }

      mSmartManager = mSmartManager;
      if (result.contains("com.samsung.android.sm.devicesecurity")) {
         mDeviceScan = true;
      }

      mDeviceScan = mDeviceScan;
      // Both BUILTIN_MIC and 2MIC raise mBuintInMic; BACK_MIC raises mSubMic and OUT_EARPIECE
      // raises mEarpieceReceiver.
      command = "dumpsys media.audio_policy";
      result = Utils.shellCommand(command);
      if (result.contains("AUDIO_DEVICE_IN_BUILTIN_MIC")) {
         mBuintInMic = true;
      }

      mBuintInMic = mBuintInMic;
      if (result.contains("AUDIO_DEVICE_IN_2MIC")) {
         mBuintInMic = true;
      }

      mBuintInMic = mBuintInMic;
      if (result.contains("AUDIO_DEVICE_IN_BACK_MIC")) {
         mSubMic = true;
      }

      mSubMic = mSubMic;
      if (result.contains("AUDIO_DEVICE_OUT_EARPIECE")) {
         mEarpieceReceiver = true;
      }

      mEarpieceReceiver = mEarpieceReceiver;
      countryIso = GdSystemProperties.get("ro.csc.countryiso_code");
      Log.i(TAG, "countryIso = " + countryIso);
      countryIso = countryIso;
      // Either the sdcard property or the presence of this node raises mSdCard.
      File file = new File("sys/class/sec/sdcard/status");
      if (file.exists()) {
         mSdCard = true;
      }

      mSdCard = mSdCard;
   }

   /**
    * Set this before grapDeviceInfo or grapBudsDeviceInfo. The threads read the field at the
    * moment they report, not when they start.
    */
   public void setDeviceInfoListener(IDeviceInfoListener listener) {
      this.mDeviceInfoListener = listener;
   }

   /**
    * Blocks the caller until the grab thread has finished everything, including both checkers. An
    * interrupt during join is logged and the method returns while the thread may still be running.
    */
   public void grapDeviceInfo() {
      if (this.mGrapThread != null) {
         this.mGrapThread.start();

         try {
            Log.i(TAG, "grapDeviceInfo started");
            this.mGrapThread.join();
            Log.i(TAG, "grapDeviceInfo waiting finished");
         } catch (Exception e) {
            Log.i(TAG, "grapDeviceInfo waiting error");
         }
      }

   }

   /**
    * Returns at once, because the report is built on a new thread that nobody joins. Once a BUDS
    * report has reached a listener, later calls are skipped until GetInfoAutoManager clears the
    * flag.
    */
   public void grapBudsDeviceInfo(GDBundle bundle) {
      if (this.mIsDeviceInfoSent) {
         Log.i(TAG, "grapBudsDeviceInfo() mIsDeviceInfoSent so skip");
      } else {
         DeviceInfoManager.BudsGrapThread runnable = new DeviceInfoManager.BudsGrapThread(bundle);
         Thread thread = new Thread(runnable);
         thread.start();
      }

   }

   /**
    * Returns the trimmed EID when the eUICC manager is enabled on API 29 and later, NA when it is
    * disabled, NS below API 29, and NONE on any exception.
    */
   private String ReadEID() {
      Log.i(TAG, "Read EID");
      String EID = "NA";

      try {
         if (Build.VERSION.SDK_INT >= 29) {
            this.mEuiccManager = this.mContext.getSystemService(EuiccManager.class);
            // A null manager, or a getEid call that throws, ends in the catch and yields NONE.
            if (this.mEuiccManager.isEnabled()) {
               EID = this.mEuiccManager.getEid().trim();
               Log.i(TAG, "EID Read success");
            } else {
               Log.i(TAG, "EID = " + EID);
            }
         } else {
            EID = "NS";
            Log.i(TAG, "EID = " + EID);
         }
      } catch (Exception e) {
         e.printStackTrace();
         EID = "NONE";
      }

      return EID;
   }

   /**
    * Returns the length as text, or the literal null for a null input. Example: abc gives 3.
    */
   private String getLength(String arg) {
      if (arg == null) {
         return "null";
      } else {
         try {
            Integer i = arg.length();
            return String.valueOf(i);
         } catch (Exception e) {
            return "exception";
         }
      }
   }

   /**
    * Encodes a string as a one-character code: 9 for null, 8 when it contains ||, 1 for other
    * non-empty text, 0 for empty, and 6 if anything throws. Example: a||b gives 8, abc gives 1.
    */
   private String getLengthSymbol(String arg) {
      if (arg == null) {
         return "9";
      } else {
         try {
            if (arg.contains("||")) {
               return "8";
            } else {
               int length = arg.length();
               if (length > 0) {
                  return "1";
               } else if (length == 0) {
                  return "0";
               } else {
                  return "7";
               }
            }
         } catch (Exception e) {
            return "6";
         }
      }
   }

   /**
    * Reads the SVC file through cat and returns the value of the first comma-separated field that
    * mentions type, with that value's first and last characters cut off; NA when the output is
    * empty or has no such field. Example: {"type":"A","n":"1"} splits into {"type":"A" and
    * "n":"1"; the first splits at the colon into {"type" and "A", and dropping the quotes gives A.
    */
   public String callRHistory() {
      String result1 = Utils.shellCommand(new String[]{"sh", "-c", "cat /efs/sec_efs/SVC"});
      Log.i(TAG, "SendDeviceInfo() R_History = " + result1);
      String R_History = "NA";
      if (!result1.isEmpty()) {
         if (result1.contains("type")) {
            char[] R_History_ch_arr = new char[result1.length()];
            String[] arrMulti = result1.split(",");

            for(int i = 0; i < arrMulti.length; ++i) {
               if (arrMulti[i].contains("type")) {
                  // Only the text after the first colon is used. A matching field with no colon,
                  // or a value shorter than two characters, throws here; mGrapThread's third try
                  // turns that into an EXCEPTION_DEVICE_INFO report.
                  String[] arrSingle = arrMulti[i].split(":");
                  R_History = arrSingle[1].substring(1, arrSingle[1].length() - 1);
                  Log.i(TAG, "typeValue_R_History=" + R_History);
                  break;
               }
            }
         } else {
            Log.i(TAG, "NA - R_History");
         }
      }

      Log.i(TAG, "R_History:" + R_History);
      return R_History;
   }

   /**
    * A missing WifiManager counts as off. The result is the text true or false, in the form the
    * bundle stores.
    */
   private String IsWifiModeOn() {
      WifiManager wifi = (WifiManager)this.mContext.getSystemService("wifi");
      boolean wifiState = false;
      String ret = "false";
      if (wifi != null && wifi.isWifiEnabled()) {
         wifiState = true;
      } else {
         wifiState = false;
      }

      if (wifiState) {
         ret = "true";
      } else {
         ret = "false";
      }

      return ret;
   }

   /**
    * getDefaultAdapter returns null on hardware without Bluetooth, which is reported as false.
    */
   private String IsBtModeOn() {
      BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
      boolean btState = false;
      String ret = "false";
      if (bluetooth != null && bluetooth.isEnabled()) {
         btState = true;
      } else {
         btState = false;
      }

      if (btState) {
         ret = "true";
      } else {
         ret = "false";
      }

      return ret;
   }

   /**
    * Reads airplane_mode_on from Settings.System with 0 as the default, so an unset value reads as
    * off and any nonzero value as on.
    */
   private boolean IsAirplaneModeOn() {
      return Utils.getAndroidVersionCheck() ? Settings.System.getInt(this.mContext.getContentResolver(), "airplane_mode_on", 0) != 0 : Settings.System.getInt(this.mContext.getContentResolver(), "airplane_mode_on", 0) != 0;
   }

   /**
    * Asks for the network info of type 0. A missing manager or a null info throws
    * NullPointerException, which is caught and reported as false.
    */
   private String Is3GDataModeOn() {
      boolean Mobile = false;

      try {
         ConnectivityManager manager = (ConnectivityManager)this.mContext.getSystemService("connectivity");
         Mobile = manager.getNetworkInfo(0).isConnectedOrConnecting();
      } catch (NullPointerException e) {
      }

      return Mobile ? "true" : "false";
   }

   /**
    * Concatenates every line of the node without separators, so lines AB and CD give ABCD. Any
    * failure to open or read returns NA, which mGrapThread keeps as is.
    */
   private String ReadOCTADDI() {
      try {
         Log.i(TAG, "Read OCTA DDI");
         FileInputStream fis = new FileInputStream("/sys/class/lcd/panel/manufacture_code");
         BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
         String str = "";

         String line;
         for(line = ""; (line = reader.readLine()) != null; str = str + line) {
         }

         reader.close();
         return str;
      } catch (Exception e) {
         Log.i(TAG, "OCTA DDI is not available");
         return "NA";
      }
   }

   /**
    * Reads like ReadOCTADDI, but a failure whose text mentions Permission denied returns
    * PermissionDenied. That keeps it apart from the NA returned for other failures.
    */
   private String ReadAPInfo() {
      try {
         Log.i(TAG, "Read APInfo");
         FileInputStream fis = new FileInputStream("/sys/class/sec/ap_pmic/ap_info");
         BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
         String str = "";

         String line;
         for(line = ""; (line = reader.readLine()) != null; str = str + line) {
         }

         reader.close();
         return str;
      } catch (Exception e) {
         Log.i(TAG, "APInfo is not available ex = " + e);
         return e.toString().contains("Permission denied") ? "PermissionDenied" : "NA";
      }
   }

   /**
    * Same as ReadOCTADDI, but for the panel1 node.
    */
   private String ReadSubOCTADDI() {
      try {
         Log.i(TAG, "Read Sub OCTA DDI");
         FileInputStream fis = new FileInputStream("/sys/class/lcd/panel1/manufacture_code");
         BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
         String str = "";

         String line;
         for(line = ""; (line = reader.readLine()) != null; str = str + line) {
         }

         reader.close();
         return str;
      } catch (Exception e) {
         Log.i(TAG, "OCTA Sub DDI is not available");
         return "NA";
      }
   }

   /**
    * Keeps only the first line, trimmed. An empty file makes readLine return null, which is passed
    * back as null; a read error returns NA.
    */
   public String ReadPba2dBarcodeControlNo() {
      Log.i(TAG, "Read Pba2dBarcode");
      String strPba2dBarcodeControlNo = "NA";

      try {
         BufferedReader reader = new BufferedReader(new FileReader("/efs/FactoryApp/control_no"));
         strPba2dBarcodeControlNo = reader.readLine();
         reader.close();
         if (strPba2dBarcodeControlNo != null) {
            strPba2dBarcodeControlNo = strPba2dBarcodeControlNo.trim();
         }
      } catch (Exception e) {
         e.printStackTrace();
         strPba2dBarcodeControlNo = "NA";
      }

      return strPba2dBarcodeControlNo;
   }

   /**
    * Reads the panel cell_id the way ReadOCTADDI reads its node, but falls back to N/A rather than
    * NA.
    */
   private String ReadOCTACellID() {
      try {
         Log.i(TAG, "Read OCTA Cell ID");
         FileInputStream fis = new FileInputStream("/sys/class/lcd/panel/cell_id");
         BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
         String str = "";

         String line;
         for(line = ""; (line = reader.readLine()) != null; str = str + line) {
         }

         reader.close();
         return str;
      } catch (Exception e) {
         Log.i(TAG, "OCTA Cell ID is not available");
         return "N/A";
      }
   }

   /**
    * Same as ReadOCTACellID, for the panel1 node.
    */
   private String ReadOCTACellID2() {
      try {
         Log.i(TAG, "Read OCTA Cell ID2");
         FileInputStream fis = new FileInputStream("/sys/class/lcd/panel1/cell_id");
         BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
         String str = "";

         String line;
         for(line = ""; (line = reader.readLine()) != null; str = str + line) {
         }

         reader.close();
         return str;
      } catch (Exception e) {
         Log.i(TAG, "OCTA Cell ID2 is not available");
         return "N/A";
      }
   }

   /**
    * Same read and N/A fallback as ReadOCTACellID, for the panel octa_id node.
    */
   private String ReadOCTAChipID() {
      try {
         Log.i(TAG, "Read OCTA Chip ID");
         FileInputStream fis = new FileInputStream("/sys/class/lcd/panel/octa_id");
         BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
         String str = "";

         String line;
         for(line = ""; (line = reader.readLine()) != null; str = str + line) {
         }

         reader.close();
         return str;
      } catch (Exception e) {
         Log.i(TAG, "OCTA Chip ID is not available");
         return "N/A";
      }
   }

   /**
    * Same as ReadOCTAChipID, for the panel1 node.
    */
   private String ReadOCTAChipID2() {
      try {
         Log.i(TAG, "Read OCTA Chip ID2");
         FileInputStream fis = new FileInputStream("/sys/class/lcd/panel1/octa_id");
         BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
         String str = "";

         String line;
         for(line = ""; (line = reader.readLine()) != null; str = str + line) {
         }

         reader.close();
         return str;
      } catch (Exception e) {
         Log.i(TAG, "OCTA Chip ID2 is not available");
         return "N/A";
      }
   }

   /**
    * Returns the first line trimmed, or an empty string for a missing file, a read error, an empty
    * file or a null path. It never returns null, which the node chain in ReadUniqueNumber relies
    * on.
    */
   private String GetTextFromFile(String filePath) {
      String value = "";
      BufferedReader reader = null;

      try {
         reader = new BufferedReader(new FileReader(filePath), 8096);
         value = reader.readLine();
         if (value == null) {
            value = "";
         } else {
            value = value.trim();
         }
      } catch (FileNotFoundException e) {
         value = "";
         e.printStackTrace();
      } catch (IOException e) {
         value = "";
         e.printStackTrace();
      } catch (NullPointerException e) {
         value = "";
         e.printStackTrace();
      } finally {
         if (reader != null) {
            try {
               reader.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

      return value;
   }

   /**
    * Returns the storage unique number in upper case. It takes the first line of the first
    * existing node among the four checked, or, when none exists, a value built from the eMMC CID;
    * with no CID node either, the result is empty. Any exception, such as a CID or name too short
    * for the substrings, returns Unknown.
    */
   private String ReadUniqueNumber() {
      Log.i(TAG, "ReadUniqueNumber");
      String value = "";

      try {
         File file = new File("/sys/class/sec/ufs/un");
         File file2 = new File("/sys/class/scsi_host/host0/unique_number");
         File file3 = new File("/sys/class/sec/mmc/un");
         File file4 = new File("/sys/block/mmcblk0/device/unique_number");
         // Each clause turns false as soon as its node exists, because GetTextFromFile never
         // returns null. The chain therefore stops at the first existing node with value holding
         // its text, and the body runs only when all four nodes are missing.
         if ((!file.exists() || (value = this.GetTextFromFile("/sys/class/sec/ufs/un")) == null) && (!file2.exists() || (value = this.GetTextFromFile("/sys/class/scsi_host/host0/unique_number")) == null) && (!file3.exists() || (value = this.GetTextFromFile("/sys/class/sec/mmc/un")) == null) && (!file4.exists() || (value = this.GetTextFromFile("/sys/block/mmcblk0/device/unique_number")) == null)) {
            // No direct unique-number node: build it from the eMMC CID and memory name
            if (new File("/sys/block/mmcblk0/device/cid").exists()) {
               String cid_buf = this.GetTextFromFile("/sys/block/mmcblk0/device/cid");
               String memory_name_buf = this.GetTextFromFile("/sys/block/mmcblk0/device/name");
               Log.i(TAG, "cid : " + cid_buf + ", memory_name : " + memory_name_buf);
               // If this class cannot be loaded, typeOfCommon stays null and the generic format
               // below is used.
               Class typeOfCommon = null;
               try {
                  typeOfCommon = Class.forName("com.sec.android.app.SecProductFeature_COMMON");
               } catch (ClassNotFoundException e) {
                  Log.i(TAG, "SecProductFeature_COMMON is not available");
               }
               if (typeOfCommon != null) {
                  Field secProductFeatureCommonConfigDeviceManufacturingType = typeOfCommon.getField("SEC_PRODUCT_FEATURE_COMMON_CONFIG_DEVICE_MANUFACTURING_TYPE");
                  // The jdm format is w plus CID characters 0–1, 6–10 and 18–29: 1 + 2 + 5 + 12 =
                  // 20 characters.
                  if ("jdm".equals(secProductFeatureCommonConfigDeviceManufacturingType.get(null))) {
                     value = value + "w";
                     value = value + cid_buf.substring(0, 2);
                     value = value + cid_buf.substring(6, 11);
                     value = value + cid_buf.substring(18, 30);
                  } else {
                     // The other format is c, then two memory-name characters picked by the CID's
                     // first two characters, then CID characters 18–29. Prefix 15 takes name
                     // characters 0–1, 02 or 45 take 3–4, 11 or 90 take 1–2, FE takes 4–5, and any
                     // other prefix adds none. That gives 15 or 13 characters.
                     value = value + "c";
                     String cidPrefix = cid_buf.substring(0, 2);
                     if (cidPrefix.equalsIgnoreCase("15")) {
                        value = value + memory_name_buf.substring(0, 2);
                     } else if (!cidPrefix.equalsIgnoreCase("02") && !cidPrefix.equalsIgnoreCase("45")) {
                        if (cidPrefix.equalsIgnoreCase("11") || cidPrefix.equalsIgnoreCase("90")) {
                           value = value + memory_name_buf.substring(1, 3);
                        } else if (cidPrefix.equalsIgnoreCase("FE")) {
                           value = value + memory_name_buf.substring(4, 6);
                        }
                     } else {
                        value = value + memory_name_buf.substring(3, 5);
                     }

                     value = value + cid_buf.substring(18, 20);
                     value = value + cid_buf.substring(20, 28);
                     value = value + cid_buf.substring(28, 30);
                  }
               } else {
                  value = value + "c";
                  String cidPrefix = cid_buf.substring(0, 2);
                  if (cidPrefix.equalsIgnoreCase("15")) {
                     value = value + memory_name_buf.substring(0, 2);
                  } else if (!cidPrefix.equalsIgnoreCase("02") && !cidPrefix.equalsIgnoreCase("45")) {
                     if (cidPrefix.equalsIgnoreCase("11") || cidPrefix.equalsIgnoreCase("90")) {
                        value = value + memory_name_buf.substring(1, 3);
                     } else if (cidPrefix.equalsIgnoreCase("FE")) {
                        value = value + memory_name_buf.substring(4, 6);
                     }
                  } else {
                     value = value + memory_name_buf.substring(3, 5);
                  }

                  value = value + cid_buf.substring(18, 20);
                  value = value + cid_buf.substring(20, 28);
                  value = value + cid_buf.substring(28, 30);
               }
            }
         }

         // Uppercasing applies after every path, so the w or c marker ends up as W or C.
         value = value.toUpperCase();
         value = value.replace(System.getProperty("line.separator"), "");
         Log.i(TAG, "Unique Number : " + value);
         return value;
      } catch (Exception e) {
         e.printStackTrace();
         return this.DEFAULT_STRING;
      }
   }

   /**
    * Returns N/A when the node is missing; otherwise it returns the node's first line through
    * GetTextFromFile, which may be empty.
    */
   private String front_Camera_ID() {
      File front_file = new File("/sys/devices/svc/Camera/SVC_front_module");
      String front_cameraID = "N/A";
      if (front_file.exists()) {
         Log.i(TAG, "front_file.exists() ");
         front_cameraID = this.GetTextFromFile("/sys/devices/svc/Camera/SVC_front_module");
      }

      return front_cameraID;
   }

   /**
    * Same as front_Camera_ID, for the rear node.
    */
   private String rear_Camera_ID() {
      File rear_file = new File("/sys/devices/svc/Camera/SVC_rear_module");
      return rear_file.exists() ? this.GetTextFromFile("/sys/devices/svc/Camera/SVC_rear_module") : "N/A";
   }

   /**
    * Returns the activation date as stored in ril.actdate, or NA if reading throws. A value
    * containing 0000, or equal to the unknown default, triggers a second read of the same key
    * through reflection on android.os.SystemProperties. On models whose name contains N96 that
    * still lack a date, the date comes from the call-fail log's first line: its first
    * tab-separated field is reparsed from yy-MM-dd_HH:mm:ss into yyyyMMdd.
    */
   public String getServiceOpenDate() {
      String opendate = "NA";

      try {
         opendate = GdSystemProperties.get("ril.actdate", "unknown");
         if (opendate == "" || opendate == "unknown" || opendate.contains("0000")) {
            try {
               Class c = Class.forName("android.os.SystemProperties");
               Method get = c.getMethod("get", new Class[]{String.class, String.class});
               opendate = (String)get.invoke(c, new Object[]{"ril.actdate", "unknown"});
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         Log.i("opendate", Build.MODEL + "/" + Build.MODEL.contains("96"));
         if (Build.MODEL.contains("N96") && (opendate == "" || opendate == "unknown" || opendate.contains("0000"))) {
            String detectResetgdFileStr = "/data/log/err" + File.separator + "csdiag_callfail_count.dat";
            // The .old path is listed second, so when both files exist readFirstLine returns the
            // .old file's line.
            String firstLine = this.readFirstLine(new String[]{detectResetgdFileStr, detectResetgdFileStr + ".old"});
            if (firstLine != null && firstLine != "") {
               String callfailDateStr = firstLine.split("\t")[0];
               DateFormat sdf = new SimpleDateFormat("yy-MM-dd_HH:mm:ss");

               try {
                  // An empty or malformed field makes parse throw ParseException, which leaves
                  // opendate at the property value.
                  Date date = sdf.parse(callfailDateStr);
                  SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd");
                  opendate = simpleDate.format(date);
               } catch (ParseException e) {
                  e.printStackTrace();
               }
            }
         }
      } catch (Exception e) {
         opendate = "NA";
      }

      Log.i(TAG, "getServiceOpenDate at " + opendate);
      return opendate;
   }

   /**
    * Returns the first line of the last existing path. It returns an empty string when no path
    * exists, or when the read of the last file tried fails.
    */
   private String readFirstLine(String[] filePath) {
      StringBuilder resultSb = new StringBuilder();
      FileReader reader = null;
      BufferedReader br = null;

      try {
         // Every existing file is read in turn, so the last one found decides the result
         for (int i = 0; i < filePath.length; ++i) {
            File file = new File(filePath[i]);
            if (!file.exists()) {
               continue;
            }

            // Reset for each file, so an earlier file's line never survives when a later file
            // exists but is empty.
            resultSb = new StringBuilder();
            reader = new FileReader(file.getAbsolutePath());
            br = new BufferedReader(reader);
            String value = br.readLine();
            if (value != null) {
               resultSb.append(value);
            }

            br.close();
         }
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if (reader != null) {
            try {
               reader.close();
            } catch (Exception e) {
            }
         }

         if (br != null) {
            try {
               br.close();
            } catch (Exception e) {
            }
         }

      }

      return resultSb.toString();
   }

   /**
    * Counts an app as system when Utils.isTypeSystem accepts the uid's packages, or when bit 1 or
    * bit 128 of flags is set. Any exception reports false.
    */
   private boolean isSystemApp(ApplicationInfo app, PackageManager pm) {
      try {
         String[] packageList = pm.getPackagesForUid(app.uid);
         if (Utils.isTypeSystem(app.uid, packageList)) {
            return true;
         }

         if ((app.flags & 1) == 1) {
            return true;
         }

         if ((app.flags & 128) != 0) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   /**
    * Uses mContext, not the context argument. Each installed app gets its own APP_INFO bundle,
    * which is added even when a lookup throws; it then holds only the keys put before the failure.
    */
   private List<GDBundle> getAllAppInfo(Context context) {
      Log.i(TAG, "getAllAppInfo start");
      PackageManager pm = this.mContext.getPackageManager();
      List<ApplicationInfo> apps = pm.getInstalledApplications(128);
      List<GDBundle> all_jsonResult = new LinkedList<>();

      for (ApplicationInfo app : apps) {
         GDBundle mAllBundle = new GDBundle("APP_INFO");
         String package_name = app.packageName;

         try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(package_name, 0);
            CharSequence app_name = pm.getApplicationLabel(applicationInfo);
            mAllBundle.putString("APP_NAME", app_name.toString());
            String app_version_name = pm.getPackageInfo(applicationInfo.packageName, 0).versionName;
            if (app_version_name != null) {
               app_version_name = app_version_name.trim();
            }

            mAllBundle.putString("APP_VER", app_version_name);
            mAllBundle.putString("PACKAGE_NAME", package_name);
            mAllBundle.putBoolean("IS_SYSTEM_APP", this.isSystemApp(app, pm));
         } catch (Exception e) {
         }

         all_jsonResult.add(mAllBundle);
      }

      Log.i(TAG, "getAllAppInfo end");
      return all_jsonResult;
   }

   /**
    * Builds the same fields as one getAllAppInfo entry, plus an APP_ICON string from
    * Utils.getIconStringByapp and without IS_SYSTEM_APP; it uses mContext, not arg0. Returns null
    * when the package can't be found, and a partly filled bundle when a later lookup throws.
    */
   public GDBundle getAppInfo(Context arg0, String packagename) {
      Log.i(TAG, "getAppInfo start");
      PackageManager pm = this.mContext.getPackageManager();

      try {
         ApplicationInfo app = pm.getApplicationInfo(packagename, 128);
         if (app != null) {
            String[] packageList = pm.getPackagesForUid(app.uid);
            Utils.isTypeSystem(app.uid, packageList);
            GDBundle mIconbundle = new GDBundle("APP_INFO");

            try {
               ApplicationInfo applicationInfo = pm.getApplicationInfo(packagename, 0);
               CharSequence app_name = pm.getApplicationLabel(applicationInfo);
               String base64_img_data = Utils.getIconStringByapp(pm, packagename);
               mIconbundle.putString("APP_NAME", app_name.toString());
               mIconbundle.putString("APP_ICON", base64_img_data);
               String app_version_name = pm.getPackageInfo(applicationInfo.packageName, 0).versionName;
               if (app_version_name != null) {
                  app_version_name = app_version_name.trim();
               }

               mIconbundle.putString("APP_VER", app_version_name);
               mIconbundle.putString("PACKAGE_NAME", packagename);
            } catch (Exception e) {
            }

            return mIconbundle;
         }
      } catch (Exception e) {
         e.printStackTrace();
         Log.e(TAG, "fail to getAppInfo exeption");
      }

      Log.i(TAG, "getAppInfo end");
      return null;
   }

   /**
    * Turns a caller-supplied BUDS bundle into a report. L_ and R_ input keys become LEFT_ and
    * RIGHT_ output keys, and any missing key reads as N/A. The result replaces mBundle before its
    * JSON goes to the listener.
    */
   private class BudsGrapThread implements Runnable {
      private GDBundle mBundleParam;

      public BudsGrapThread(GDBundle bundle) {
         this.mBundleParam = bundle;
      }

      public void run() {
         Log.i(DeviceInfoManager.TAG, "BudsGrapThread start");

         // Unlike in mGrapThread, a failure anywhere in this try is swallowed with no log and no
         // listener call, and mIsDeviceInfoSent keeps its value.
         try {
            Log.i(DeviceInfoManager.TAG, "BudsGrapThread MODEL_NAME :" + this.mBundleParam.getString("MODEL_NAME", "N/A"));
            Log.i(DeviceInfoManager.TAG, "BudsGrapThread LEFT_SERIAL_NUMBER :" + this.mBundleParam.getString("L_SERIAL_NUMBER", "N/A"));
            Log.i(DeviceInfoManager.TAG, "BudsGrapThread RIGHT_SERIAL_NUMBER :" + this.mBundleParam.getString("R_SERIAL_NUMBER", "N/A"));
            Log.i(DeviceInfoManager.TAG, "BudsGrapThread LEFT_COLOR :" + this.mBundleParam.getString("L_COLOR", "N/A"));
            Log.i(DeviceInfoManager.TAG, "BudsGrapThread RIGHT_COLOR :" + this.mBundleParam.getString("R_COLOR", "N/A"));
            Log.i(DeviceInfoManager.TAG, "BudsGrapThread LEFT_SW_VERSION :" + this.mBundleParam.getString("L_SW_VERSION", "N/A"));
            Log.i(DeviceInfoManager.TAG, "BudsGrapThread RIGHT_SW_VERSION :" + this.mBundleParam.getString("R_SW_VERSION", "N/A"));
            Log.i(DeviceInfoManager.TAG, "BudsGrapThread LEFT_BATTERY_LEVEL :" + this.mBundleParam.getString("L_BATTERY_LEVEL", "N/A"));
            Log.i(DeviceInfoManager.TAG, "BudsGrapThread RIGHT_BATTERY_LEVEL :" + this.mBundleParam.getString("R_BATTERY_LEVEL", "N/A"));
            Log.i(DeviceInfoManager.TAG, "BudsGrapThread CRADLE_BATTERY_LEVEL :" + this.mBundleParam.getString("CRADLE_BATTERY_LEVEL", "N/A"));
            Log.i(DeviceInfoManager.TAG, "BudsGrapThread COUPLING_STATUS :" + this.mBundleParam.getString("COUPLING_STATUS", "N/A"));
            // MODEL_NO takes MODEL_NAME, SERIAL_NO takes R_SERIAL_NUMBER, and the three IMEI
            // preferences are cleared, so no phone IMEI remains stored next to this report.
            GdPreferences.set(mContext, "MODEL_NO", this.mBundleParam.getString("MODEL_NAME", "N/A"));
            GdPreferences.set(mContext, "SERIAL_NO", this.mBundleParam.getString("R_SERIAL_NUMBER", "N/A"));
            GdPreferences.set(mContext, "IMEI_GD", "");
            GdPreferences.set(mContext, "IMEI_NO", "");
            GdPreferences.set(mContext, "IMEI2_NO", "");
            GDBundle bundle = new GDBundle("deviceinfo");
            bundle.putString("PRODUCT_TYPE", "BUDS");
            bundle.putString("MODEL_NAME", this.mBundleParam.getString("MODEL_NAME", "N/A"));
            bundle.putString("LEFT_SERIAL_NUMBER", this.mBundleParam.getString("L_SERIAL_NUMBER", "N/A"));
            bundle.putString("RIGHT_SERIAL_NUMBER", this.mBundleParam.getString("R_SERIAL_NUMBER", "N/A"));
            bundle.putString("LEFT_COLOR", this.mBundleParam.getString("L_COLOR", "N/A"));
            bundle.putString("RIGHT_COLOR", this.mBundleParam.getString("R_COLOR", "N/A"));
            bundle.putString("LEFT_SW_VERSION", this.mBundleParam.getString("L_SW_VERSION", "N/A"));
            bundle.putString("RIGHT_SW_VERSION", this.mBundleParam.getString("R_SW_VERSION", "N/A"));
            bundle.putString("LEFT_BATTERY_LEVEL", this.mBundleParam.getString("L_BATTERY_LEVEL", "N/A"));
            bundle.putString("RIGHT_BATTERY_LEVEL", this.mBundleParam.getString("R_BATTERY_LEVEL", "N/A"));
            bundle.putString("CRADLE_BATTERY_LEVEL", this.mBundleParam.getString("CRADLE_BATTERY_LEVEL", "N/A"));
            bundle.putString("COUPLING_STATUS", this.mBundleParam.getString("COUPLING_STATUS", "N/A"));
            DeviceInfoManager.mBundle = bundle;
            String jsonString = "{}";

            try {
               jsonString = bundle.toJsonString();
            } catch (Exception e) {
               Log.e(DeviceInfoManager.TAG, "SendDeviceInfo exception error in making jsonString");
               e.printStackTrace();
            }

            if (jsonString == null || jsonString.equals("")) {
               jsonString = "{}";
            }

            // The flag is set only after a listener has received the JSON, so with no listener a
            // later grapBudsDeviceInfo call tries again.
            if (mDeviceInfoListener != null) {
               mDeviceInfoListener.OnDeviceInfoCompleted(jsonString, "", 0);
               mIsDeviceInfoSent = true;
            } else {
               Log.e(DeviceInfoManager.TAG, "SendDeviceInfo listener is null");
            }
         } catch (Exception e) {
         }

      }
   }
}
