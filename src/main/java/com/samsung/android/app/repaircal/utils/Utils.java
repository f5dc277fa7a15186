/*
 * Static helpers for file and shell input and output, bitmap capture and encoding, size and time
 * formatting, hashing, Base64 parameter passing, result-string mapping, package and UID
 * classification, window and key setup, and reflective calls into platform APIs. Most methods
 * stand alone, but two share static state: sCpuWakeLock links acquireCpuWakeLock to
 * releaseCpuLock, and mIconCache keeps encoded icons between calls to getIconStringByapp.
 * Screenshot bytes pass through bitmapToByteArray and getResizedBitmap, icons through
 * getBitmapFromDrawable and getStringFromBitmap, and getSystemProperty goes through the three try*
 * reflection helpers. Many failures are caught and logged, leaving an empty string, null, false or
 * a default value instead of an exception.
 */
package com.samsung.android.app.repaircal.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.android.app.repaircal.common.Defines.ResultType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("nls")
public class Utils
{
    private static final String TAG = "Utils";

    /**
     * Equals the API level that is64Bit and isLollipop test with the literal 20, since both check
     * SDK_INT > 20.
     */
    public static final int BUILD_VERSION_CODES_KITKAT_WATCH = 20;

    public static final boolean MOBILECARE_RELEASE_VERSION = true;
    public static final String VAL_HIT_TYPE_SUMMARY = "sm";
    public static final String VAL_HIT_TYPE_PERFORMANCE = "ph";
    public static final String VAL_HIT_TYPE_THRESHOLD = "th";
    /**
     * Not final, so any code can change it at run time, and every reader sees the one shared
     * value.
     */
    public static boolean MOBILECARE_CLEAR_CACHE = true;
    public static final String KEY_PROTOCOL_VERSION = "v";
    public static final String KEY_DEVICE_MODEL = "dm";
    public static final String KEY_SALES_CODE = "cscc";
    public static final String KEY_CSC_VERSION = "cscv";
    public static final String KEY_FIRMWARE_VERSION = "fv";
    public static final String KEY_APP_VERSION = "av";
    public static final String KEY_UI_VERSION = "uv";
    public static final String KEY_LANGUAGE = "la";
    public static final String KEY_TIME_ZONE = "tz";
    public static final String KEY_CPU_ID = "cpuid";
    public static final String KEY_LONGITUDE = "lon";
    public static final String KEY_LATITUDE = "lat";
    public static final String KEY_SINGLE_ID = "sgid";
    public static final String KEY_HIT_TYPE = "t";
    public static final String KEY_FEATURE_NAME = "ftn";
    public static final String KEY_LOG = "log";
    public static final String KEY_NLG = "nlg";
    public static final String KEY_ENC_LOG = "enclog";
    public static final String KEY_SOURCE_DIVISION = "testd";
    public static final String KEY_IMEI = "imi";
    public static final String KEY_MCC = "mcc";
    public static final String KEY_MNC = "mnc";
    public static final String KEY_APP_ID = "appid";
    public static final String KEY_DEVICE_OS = "do";
    public static final String KEY_SERIAL_NUMBER = "sn";
    public static final String KEY_UNIQUE_NUMBER = "un";
    public static final String KEY_COMP_ID = "cid";
    public static final String KEY_COMP_VER = "cvr";
    public static final String KEY_COMP_REV = "crv";
    public static final String KEY_COMP_MANUFACTURE = "cmf";

    /**
     * Shared by acquireCpuWakeLock and releaseCpuLock; null means this class holds no lock.
     */
    private static PowerManager.WakeLock sCpuWakeLock;

    /**
     * Multiplies the data partition's block size by its block count, which gives total capacity in
     * bytes, not free space. For example, 4096-byte blocks × 2,000,000 blocks = 8,192,000,000.
     * Each factor is cast to long before the multiply so that the product cannot overflow int.
     */
    public static long TotalDeviceMemory()
    {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

        // Despite its name, this holds the size of one block, not a count of free bytes.
        long bytesAvailable = (long)stat.getBlockSize();

        long MemAvail = bytesAvailable * (long)stat.getBlockCount();

        return MemAvail;
    }

    /**
     * Needs both an API level above 20 and an os.arch value that contains "64". So "aarch64" gives
     * true and "armv7l" gives false, and on API 20 or lower the result is false whatever the
     * architecture.
     */
    public static boolean is64Bit()
    {
        String arch = System.getProperty("os.arch");
        Log.i("Utils.java|is64Bit","|" + arch);

        if (Build.VERSION.SDK_INT > 20 && (arch.contains("64")))
        {
            return true;
        }

        return false;
    }

    /**
     * Replaces the file's contents with value, since FileWriter opens without append. Returns true
     * only if open, write and close all succeed. An exception while opening or writing is
     * swallowed and leaves false, and a failed close turns an earlier true into false.
     */
    public static boolean write(String fname, String value)
    {
        boolean result = false;
        FileWriter wr = null;
        try
        {
            wr = new FileWriter(fname);
            wr.write(value);
            result = true;
        }
        catch (Exception e)
        {

        }
        finally
        {
            try
            {
                /* Handle IOException */
                if (wr != null)
                {
                    wr.close();
                }
            }
            catch (IOException e)
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns the first line of the file with surrounding whitespace trimmed. A missing,
     * unreadable or empty file gives "": the IOException is caught, and a null from readLine is
     * mapped to "" at the end.
     */
    public static String readOneLine(String fname)
    {
        Log.i(TAG, "readOneLine filepath: "+fname);
        String line= "";
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(fname), 8096);
            line = reader.readLine();
            if (line != null)
            {
                line = line.trim();
            }
        }
        catch (IOException e)
        {
            /* Handle IOException */
            e.printStackTrace();
        }
        finally
        {
            try
            {
                /* Handle IOException */
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // readLine returns null for an empty file, and the trim above was skipped in that case.
        if(line == null){
            return "";
        }

        return line;
    }

    /**
     * True only for a repeated APP_SWITCH key-down; any other key code returns false without
     * looking at the event.
     */
    public static boolean isAppSwitchLongDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
            return isLongKeyDown(keyCode, event);
        } else {
            return false;
        }
    }

    /**
     * A held key sends repeated down events with repeat counts 1, 2, … while the first press has
     * count 0, so a count above 0 means the key is being held. keyCode is only logged.
     */
    public static boolean isLongKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "keyCode : " + keyCode);
        if (event.getRepeatCount() > 0 ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the window manager binder by the service name "window" and passes keyCode, the activity
     * component and blockOnlyLongPress to requestSystemKeyEvent. A RemoteException is printed and
     * otherwise ignored, so the caller gets no sign of failure.
     */
    public static void setSystemKeyBlock(ComponentName activity, int keyCode, boolean blockOnlyLongPress) {
        IWindowManager mWMS = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
        try {
            mWMS.requestSystemKeyEvent(keyCode, activity, blockOnlyLongPress);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns PNG bytes of a copy scaled to 540 pixels wide. When path is non-null, it also writes
     * the unscaled bitmap as PNG to that file. The bytes are made before any file work, so a file
     * error still returns them.
     */
    public static byte[] saveScreenShotByBitmap(Context context, Bitmap img, String path) {
        byte[] bitmapData;
        bitmapData = bitmapToByteArray(img, 540);

        try {
            if (path != null) {
                File file = new File(path);

                FileOutputStream out = new FileOutputStream(file);
                img.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.flush();
                out.close();
            }
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (IOException ioException){
            ioException.printStackTrace();
        }

        return bitmapData;
    }

    /**
     * Captures the whole window by turning on the root view's drawing cache and reading it back,
     * then encodes it as PNG at 540 pixels wide; nothing is written to disk.
     */
    public static byte[] saveScreenShot(Context context, View v, String localDirPath) {
        byte[] bitmapData;

        View rootView = v.getRootView();

        rootView.setDrawingCacheEnabled(true);

        Bitmap bitmap = rootView.getDrawingCache();

        bitmapData = bitmapToByteArray(bitmap, 540);

        return bitmapData;

    }

    /**
     * A dstWidth of 0 encodes the bitmap at its own size; any other value goes through
     * getResizedBitmap first. PNG is lossless, so the quality argument 100 does not change the
     * output.
     */
    public static byte[] bitmapToByteArray(Bitmap src,  int dstWidth) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if(dstWidth == 0){
            src.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }else {
            Bitmap itemEditedBitmap = Utils.getResizedBitmap(src, dstWidth);

            itemEditedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        byte[] byteArray = stream.toByteArray();

        return byteArray;

    }

    /**
     * Scales to a width of maxSize and keeps the aspect ratio. For example, 1080×1920 has a ratio
     * of 0.5625, so width becomes 540 and height becomes 540 / 0.5625 = 960. The int cast
     * truncates the height, and the last argument asks for filtered scaling.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {

        int width = image.getWidth();
        int height = image.getHeight();

        // The float casts matter here: integer division would give 1080 / 1920 = 0 for a portrait
        // image.
        float bitmapRatio = (float) width / (float) height;

        if (bitmapRatio > 0) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }

        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Binary multiples: ONE_MB = 1,048,576, ONE_GB = 1,073,741,824 and ONE_TB = 1,099,511,627,776,
     * which still fits in a long.
     */
    private static final long ONE_KB = 1024;
    private static final long ONE_MB = ONE_KB * ONE_KB;

    private static final long ONE_GB = ONE_KB * ONE_MB;
    private static final long ONE_TB = ONE_KB * ONE_GB;

    private static final long HUNDRED_KB = ONE_KB * 100;
    private static final long HUNDRED_MB = ONE_MB * 100;
    private static final long HUNDRED_GB = ONE_GB * 100;
    private static final long HUNDRED_TB = ONE_TB * 100;

    /**
     * Picks the largest binary unit not above the value and prints it with two decimals. For
     * example, 1536 gives 1536 / 1024 = "1.50KB", and 5,242,880 gives "5.00MB". Locale.US fixes
     * the decimal point, and any comma that still appears is turned into a dot. A float keeps only
     * about seven significant digits, so very large byte counts are rounded before the division.
     */
    public static String chageStrAppUsageData(float _totSize) {
        String totalSize = null;

        if (_totSize < ONE_MB)
        {
            totalSize = String.format(Locale.US, "%.2f", _totSize / (ONE_KB * 1.0f)) + "KB";
        }
        else if (_totSize >= ONE_MB && _totSize < ONE_GB)
        {
            totalSize = String.format(Locale.US, "%.2f", _totSize / (ONE_MB * 1.0f)) + "MB";
        }
        else if (_totSize >= ONE_GB && _totSize < ONE_TB)
        {
            totalSize = String.format(Locale.US, "%.2f", _totSize / (ONE_GB * 1.0f)) + "GB";
        }
        else if (_totSize >= ONE_TB)
        {
            totalSize = String.format(Locale.US, "%.2f", _totSize / (ONE_TB * 1.0f)) + "TB";
        }

        if (totalSize.contains(","))
        {
            totalSize = totalSize.replace(",", ".");
        }

        Log.i(TAG, "chageStrAppUsageData() totalSize : " + totalSize);

        return totalSize;

    }

    /**
     * Calls android.os.SystemProperties.get(property) by reflection. If the class or method is not
     * found, a lookup gives null, the next helper's call on that null throws inside its own catch,
     * and the result is null instead of an exception.
     */
    public static String getSystemProperty(String property) {
        Class<?> systemPropertiesClass = tryClassForName("android.os.SystemProperties");

        Method getMethod = tryGetMethod(systemPropertiesClass, "get", String.class);
        String returnString = tryInvoke(getMethod, null, property);

        return returnString;
    }

    /**
     * Returns null instead of throwing when the class is not found.
     */
    public static Class<?> tryClassForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * getDeclaredMethod finds only methods declared on clazz itself, not inherited ones. Any
     * failure, including a null clazz, returns null.
     */
    public static Method tryGetMethod(Class<?> clazz, String methodName, Class<?> ... parameterTypes) {
        try {
            return clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An exception thrown by the called method itself is rethrown wrapped in a RuntimeException.
     * Any other failure of the call, such as a null method or wrong arguments, returns null. A
     * null receiver suits static methods. The cast is unchecked, so a wrong T only shows up where
     * the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T tryInvoke(Method method, Object receiver, Object... args) {
        try {
            return (T) method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Uses the static address stored in system settings when the static-IP setting is 1; otherwise
     * it formats WifiInfo's int address. If the setting is missing, the exception is printed and
     * the value stays -1, which takes the WifiInfo path.
     */
    public static String getWifiConnectedIpAddress(Context context, WifiInfo info){

        int deviceIpStatic = -1;
        String strDeviceIpData;

        try {
            deviceIpStatic = Settings.System.getInt(context.getContentResolver(), Settings.System.WIFI_USE_STATIC_IP);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if(deviceIpStatic == 1){
            strDeviceIpData = Settings.System.getString(context.getContentResolver(), Settings.System.WIFI_STATIC_IP);
        }else {

            int ipAddress = info.getIpAddress();

            strDeviceIpData = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        }

        Log.i(TAG, "getWifiConnectedIpAddress strIpInfo : " + strDeviceIpData);

        return strDeviceIpData;

    }

    /**
     * Returns true only below API 17 (JELLY_BEAN_MR1) and false from 17 up; the empty first branch
     * leaves the starting true.
     */
    public static boolean getAndroidVersionCheck(){
        boolean isVersionJBMRCheck = true;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){

        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            isVersionJBMRCheck = false;
        }

        return isVersionJBMRCheck;
    }

    /**
     * Creates and acquires one shared wake lock. It keeps the screen bright, turns the screen on
     * when acquired and leaves it on briefly after release. While sCpuWakeLock is non-null, later
     * calls return early, so several acquires need only one releaseCpuLock.
     */
    public static void acquireCpuWakeLock(Context context) {
        Log.e(TAG, "Acquiring cpu wake lock");

        if (sCpuWakeLock != null) {
            return;
        }

        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Manual Test Started...");

        sCpuWakeLock.acquire();
    }

    /**
     * Releases the lock and clears the field so that a later acquireCpuWakeLock creates a fresh
     * one; with no lock held, the call does nothing.
     */
    static void releaseCpuLock() {
        Log.e(TAG, "Releasing cpu wake lock");

        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }


    /**
     * Compares str, ignoring case, against each listed package name in turn; any match returns
     * true and anything else returns false. str must not be null. This list overlaps
     * checkExcluedPackage but differs from it: it adds providers, settings and other packages, and
     * lacks two names found there.
     */
    public static boolean checkExcluedDataCachePackage(String str)
    {
        if (str.equalsIgnoreCase("com.samsung.android.app.repaircal"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.samsung.benchmarks"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.sec.android.app.launcher"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.samsung.android.app.repaircal.gdvpn"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.sec.android.inputmethod"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.google.android.gms"))
        {
            return true;
        }

        if (str.equalsIgnoreCase("com.samsung.android.MtpApplication"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.android.bluetooth"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.sec.chaton"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.sec.knox.seandroid"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.sec.android.app.SecSetupWizard"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.samsung.android.scloud.backup"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.android.settings"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.android.providers.settings"))
        {
            return true;
        }


        if(str.equalsIgnoreCase("com.sec.android.widgetapp.activeapplicationwidget"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.android.providers.telephony"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.sec.spp.push"))
        {
            return true;
        }
        if ((str.equalsIgnoreCase("com.osp.app.signin")))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.android.systemui"))
        {
            return true;
        }
        if (str.equalsIgnoreCase("com.android.packageinstaller"))
        {
            return true;

        }

        if(str.equalsIgnoreCase("com.android.providers.calendar"))
        {
            return true;
        }
        if(str.equalsIgnoreCase("com.android.providers.contacts")||str.equalsIgnoreCase("com.android.contacts"))
        {
            return true;
        }

      return false;
    }
	
	
	
	
     /**
      * Exact package names, compared ignoring case; packageName must not be null.
      */
     public static boolean checkExcluedPackage(String packageName)
  {
      if (packageName.equalsIgnoreCase("com.samsung.android.app.repaircal"))
        return true;
      if (packageName.equalsIgnoreCase("com.samsung.benchmarks"))
        return true;
      if (packageName.equalsIgnoreCase("com.samsung.android.app.repaircal.gdvpn"))
        return true;
      if (packageName.equalsIgnoreCase("com.sec.android.app.launcher"))
        return true;
      if (packageName.equalsIgnoreCase("com.sec.android.inputmethod"))
        return true;
      if (packageName.equalsIgnoreCase("com.samsung.android.honeyboard"))
        return true;
      return packageName.equalsIgnoreCase("com.sec.factory.cameralyzer");
  }
	
	
	
    /**
     * True when Build.MODEL equals one of the listed model strings, ignoring case; any model not
     * spelled exactly as listed gives false.
     */
    public static boolean isGalaxyS5Model() {

        if(Build.MODEL.equalsIgnoreCase("SM-G9006")||Build.MODEL.equalsIgnoreCase("SM-G9008V")
                ||Build.MODEL.equalsIgnoreCase("SM-G9008W")||Build.MODEL.equalsIgnoreCase("SM-G9009D")
                ||Build.MODEL.equalsIgnoreCase("SM-G9009W")||Build.MODEL.equalsIgnoreCase("SM-G900A")
                ||Build.MODEL.equalsIgnoreCase("SM-G900D")||Build.MODEL.equalsIgnoreCase("SM-G900F")
                ||Build.MODEL.equalsIgnoreCase("SM-G900FQ")||Build.MODEL.equalsIgnoreCase("SM-G900H")
                ||Build.MODEL.equalsIgnoreCase("SM-G900I")||Build.MODEL.equalsIgnoreCase("SM-G900J")
                ||Build.MODEL.equalsIgnoreCase("SM-G900K")||Build.MODEL.equalsIgnoreCase("SM-G900L")
                ||Build.MODEL.equalsIgnoreCase("SM-G900M")||Build.MODEL.equalsIgnoreCase("SM-G900P")
                ||Build.MODEL.equalsIgnoreCase("SM-G900R")||Build.MODEL.equalsIgnoreCase("SM-G900S")
                ||Build.MODEL.equalsIgnoreCase("SM-G900T")||Build.MODEL.equalsIgnoreCase("SM-G900V")
                ||Build.MODEL.equalsIgnoreCase("SM-G900W8")||Build.MODEL.equalsIgnoreCase("SM-G900X")){
            return true;
        }

        return false;
    }

    /**
     * Maps each package name to its icon as Base64 PNG text. getIconStringByapp creates it lazily
     * and nothing clears it, so it grows by one entry per new package for as long as the process
     * lives.
     */
    private static Map<String, String> mIconCache= null;
    private static final int ROOT_UID = 0;
    /**
     * The OEM block is inclusive at both ends, 5000 and 5999.
     */
    private static final int AID_OEM_RESERVED_2_START = 5000;
    private static final int AID_OEM_RESERVED_2_END = 5999;
    private static final int AID_SPAY = 1200;
    private static final int AID_SPASS = 1201;
    /**
     * isTypeSystem treats app ids below this value as system.
     */
    private static final int FIRST_APPLICATION_UID = 10000;


    /**
     * Removes the per-user offset, since uids repeat in blocks of 100000 per user. So uid 1010123
     * gives app id 10123, and uid 1000 stays 1000.
     */
    private static int getAppId(int uid) {
        return uid % 100000;
    }

    /**
     * The two named ids and the range 5000–5999 count as OEM, and isTypeSystem checks this before
     * the system range.
     */
    private static boolean isTypeOem(int appId) {
        return (appId == AID_SPAY) || (appId == AID_SPASS)
                || (appId >= AID_OEM_RESERVED_2_START && appId <= AID_OEM_RESERVED_2_END);
    }

    /**
     * A linear, case-sensitive search that calls equals on T, so T must not be null.
     */
    private static boolean contains(String[] A, String T) {
        for (String s : A)
            if (T.equals(s))
                return true;
        return false;
    }

    /**
     * Package names treated as system even when their uid falls in the application range.
     */
    private static final String[] mSystemPackageArray = {
        "com.android.providers.calendar",
        "com.android.providers.media",
        "com.android.systemui"
    };

    /**
     * Classifies by app id first, then by package name. The do/while(false) is a block that break
     * can leave early. OEM ids give false even though they are below 10000, and other ids from 0
     * to 9999 give true. Any other id gives true only if some entry of packages is in
     * mSystemPackageArray. For example: uid 1201 → false, 1000 → true, 10050 with
     * "com.android.systemui" → true, and 10050 with other names or null packages → false.
     */
    public static boolean isTypeSystem(int uid, String[] packages){
        boolean ret = false;
        int appId = getAppId(uid);

        do{
            /* OEM Uids */
            if(isTypeOem(appId)){
                break;
            }

            /* System Uids */
            if (appId >= 0 && appId < FIRST_APPLICATION_UID) {
                ret = true;
                break;
            }

            /* System package name exception */
            if(packages != null && packages.length > 0){
                for (String packageName : packages) {
                    if(contains(mSystemPackageArray, packageName)){
                        ret = true;
                        // This break leaves only the for loop; the do/while ends anyway after its
                        // single pass.
                        break;
                    }
                }
            }
        }while(false);

        return ret;
    }

    /**
     * Formats the current time in UTC with the given SimpleDateFormat pattern. The default pattern
     * gives 14 digits, from year down to second.
     */
    public static String getUtcTime(String format){
        String ret = "20000102030405";

        // HH is the hour of day from 0 to 23, so midnight prints as 00. An invalid pattern throws
        // inside the try and leaves the fixed fallback string.
        if(null == format || format.equals("")) format = "yyyyMMddHHmmss";

        try {
            Date date = new Date();
            SimpleDateFormat sim = new SimpleDateFormat(format);
            sim.setTimeZone(TimeZone.getTimeZone("UTC"));
            ret = sim.format(date);
        } catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Hashes the text pkg + event + timestamp with SHA-256 and returns 64 lowercase hex
     * characters. getBytes uses the platform default charset, so equal strings hash the same only
     * under the same charset. A null argument is formatted as the text "null". If SHA-256 is
     * unavailable, "" is returned.
     */
    public static String getHashValue(String pkg, String event, String timestamp){

        String strHashValue;

        strHashValue = String.format("%s%s%s", pkg, event, timestamp);

        try{
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(strHashValue.getBytes());

            byte byteData[] = md.digest();

            StringBuffer hexString = new StringBuffer();
            for(int i=0; i < byteData.length;i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps exactly two: byte
                // 0x0a gives 0x10a → "10a" → "0a", and 0xff gives "1ff" → "ff".
                String hex = Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1);
                hexString.append(hex);
            }

            strHashValue = hexString.toString();
        } catch(NoSuchAlgorithmException e) {
            strHashValue = "";
            e.printStackTrace();
        }

       return strHashValue;
    }

    /**
     * Packs a string into one Base64 token, with the sentinels "NULL!" for null and "EMPTY!" for
     * "" so that fromAdbEsParam can restore them. Base64.DEFAULT inserts line breaks and a
     * trailing newline, which the decoder ignores. An encoding failure also gives "NULL!".
     */
    public static String ToAdbEsParam(String values) {
        String result = "";

        if (values == null) {
            result = "NULL!";
        } else if (values.contentEquals("")) {
            result = "EMPTY!";
        } else {
            try {
                byte[] encoded = Base64.encode(values.getBytes("UTF-8"), Base64.DEFAULT);
                result = new String(encoded, "UTF-8");
            } catch (Exception e) {
                result = "NULL!";
            }
        }

        return result;
    }

    /**
     * Reverses ToAdbEsParam: "NULL!" → null, "EMPTY!" → "", and anything else is Base64-decoded as
     * UTF-8. A null input or text that will not decode gives defaultValues. Base64 output never
     * contains "!", so an encoded value cannot be mistaken for a sentinel.
     */
    public static String fromAdbEsParam(String values, String defaultValues) {
        String result = "";

        if (values == null) {
            result = defaultValues;
        } else {
            Log.i(TAG, "fromAdbEsParam esParam "+values+" defaultValue "+defaultValues);
            if (values.equals("NULL!")) {
                result = null;
                Log.i(TAG, "fromAdbEsParam return null");
            } else if (values.equals("EMPTY!")) {
                result = "";
                Log.i(TAG, "fromAdbEsParam return empty");
            } else {
                try {
                    byte[] decoded = Base64.decode(values.getBytes("UTF-8"), Base64.DEFAULT);
                    result = new String(decoded, "UTF-8");
                    Log.i(TAG, "fromAdbEsParam return "+result);
                } catch (Exception e) {
                    result = defaultValues;
                    Log.i(TAG, "fromAdbEsParam return default");
                }
            }
        }

        return result;
    }

    /**
     * USKIP is shown as "SKIP"; a null or unlisted type stays "N/A".
     */
    public static String getResultString(ResultType type)
    {
        String result = "N/A";
        if(type == ResultType.PASS)      result = "PASS";
        else if(type == ResultType.FAIL) result = "FAIL";
        else if(type == ResultType.NA)   result = "N/A";
        else if(type == ResultType.USKIP)   result = "SKIP";
        else if(type == ResultType.CHECK)   result = "CHECK";
        else if(type == ResultType.NS)   result = "NS";

        return result;
    }

    /**
     * Inverse of getResultString, ignoring case: "skip" → USKIP and "Pass" → PASS. Null or any
     * unlisted text gives NA.
     */
    public static ResultType getResultType(String strResult)
    {
        ResultType type = ResultType.NA;

        if(strResult != null){
            String strCapsResult = strResult.toUpperCase();
            if(strCapsResult.contentEquals("PASS"))       type = ResultType.PASS;
            else if(strCapsResult.contentEquals("FAIL"))  type = ResultType.FAIL;
            else if(strCapsResult.contentEquals("N/A"))   type = ResultType.NA;
            else if(strCapsResult.contentEquals("SKIP"))  type = ResultType.USKIP;
            else if(strCapsResult.contentEquals("CHECK")) type = ResultType.CHECK;
            else if(strCapsResult.contentEquals("NS"))    type = ResultType.NS;
        }

        return type;
    }

    /**
     * Returns the app icon as Base64 PNG text, building it once per package and serving later
     * calls from mIconCache. A null pm or packageName returns null. If the package is missing or
     * rendering fails, the Exception or Error is printed, nothing is cached and null is returned,
     * so the next call tries again.
     */
    public static String getIconStringByapp(PackageManager pm, String packageName) {
        if(mIconCache == null)
            mIconCache = new HashMap<String, String>();

        String strIcon = null;

        if(pm == null || packageName == null)
            return null;

        try {
            strIcon = mIconCache.get(packageName);
            if(strIcon == null){
                strIcon = getStringFromBitmap(getBitmapFromDrawable(pm.getApplicationIcon(packageName)));
                mIconCache.put(packageName, strIcon);
            }
        }catch (Exception e) { e.printStackTrace(); } catch (Error e) { e.printStackTrace(); }

        return strIcon;
    }

    /**
     * Lossless PNG bytes, then Base64 with the DEFAULT flags, so the text contains line breaks.
     */
    private static String getStringFromBitmap(Bitmap bitmapPicture) {

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmapPicture.compress(Bitmap.CompressFormat.PNG, 100,byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        String encodedString = Base64.encodeToString(b,  Base64.DEFAULT);
        return encodedString;

    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB bitmap, then scales it to a fixed
     * 40×40 without filtering. So icons of any size come out the same size, and non-square ones
     * are stretched.
     */
    private static Bitmap getBitmapFromDrawable (Drawable drawable){
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        bitmap =  Bitmap.createScaledBitmap(bitmap, 40, 40, false);

        return bitmap;
    }

    /**
     * True above API 20, the same test that is64Bit applies.
     */
    public static boolean isLollipop(){
        if (Build.VERSION.SDK_INT > 20) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Runs cat through sh -c so that a shell parses the command line. Returns the file's text with
     * a newline after each line, or "" if the command fails.
     */
    public static String getLcdType() throws FileNotFoundException {
        Log.i(TAG, "getLcdType");
        String s[] = new String[3];
        s[0] = "sh";
        s[1] = "-c";
        s[2] = "cat /sys/class/lcd/panel/lcd_type";
        String lcdType = shellCommand(s);
        Log.i(TAG, "lcdType : " + lcdType);
        return lcdType;
    }

    /**
     * Chooses the unit by the floor of log base 1024 of size and prints at most one decimal. For
     * example, 1536 → 1.058 → index 1 → "1.5 KB"; 500 → index 0 → "500 Bytes"; 3,145,728 → index 2
     * → "3 MB". Zero and negative sizes return "0 KB".
     */
    public static String adaptSizeByUnit(long size) {
        if (size <= 0) {
            return "0 KB";
        }

        final String[] units = new String[] { "Bytes", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        return new DecimalFormat("###0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Runtime.exec(String) splits the command on whitespace and starts the program directly, with
     * no shell, so pipes, redirects and quotes are not interpreted. Only standard output is
     * collected, with "\n" after each line. On failure, whatever was read so far, often "", is
     * returned.
     */
    public static String shellCommand(String command){
        StringBuffer output = new StringBuffer();

        try {
            Process p = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));

            String line = "";
            while ((line = reader.readLine())!= null) {
                output.append(line + "\n");
            }

            p.destroy();

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.i(TAG, "Unable to execute [" + command + "] command");
        }

        return output.toString();
    }

    /**
     * Works like the String form, but each array element is one argument, which lets a caller pass
     * "sh", "-c" and a whole shell line, as getLcdType does. Only command[0] is logged on failure.
     */
    public static String shellCommand(String[] command){
        StringBuffer output = new StringBuffer();

        try {
            Process p = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));

            String line = "";
            while ((line = reader.readLine())!= null) {
                output.append(line + "\n");
            }

            p.destroy();

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.i(TAG, "Unable to execute [" + command[0] + "] command");
        }

        return output.toString();
    }

    /**
     * Runs the command like shellCommand(String), but logs each line of standard output instead of
     * returning it; failures are only logged.
     */
    public static void executeADBCommand(String com){
        Runtime run = Runtime.getRuntime();
        Process p;
        try {
            p = run.exec(com);
            BufferedReader response = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = "";
            while ((line = response.readLine()) != null) {
                Log.i(TAG, line);
            }
            response.close();
            p.destroy();
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(TAG, "Unable to execute top command");
        }
    }

    /**
     * Reads one byte at a time while available() reports more, and writes each byte as two
     * lowercase hex digits: bytes 0x0a, 0xff give "0aff". A missing file or a read error returns
     * null, and an empty file returns "".
     */
    public static String fileToHex(String file){
        StringBuilder result  = new StringBuilder();
        String hex = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(file));

            while (in.available() > 0) {
                result.append(String.format("%02x", in.read()));
            }
            hex = result.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }  finally{
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    hex = null;
                }
            }
        }
        return hex;
    }


    /**
     * Allocates a buffer the size of the file and fills it with one read call. Returns null if the
     * file cannot be opened, read or closed.
     */
    public static byte[] readBytesFile(String fileName) {
       byte[] inBuff = null;
       FileInputStream in = null;
        try {
            File inputFile = new File(fileName);
            inBuff = new byte[(int)inputFile.length()];
            in = new FileInputStream(inputFile);
            in.read(inBuff);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            inBuff = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    inBuff = null;
                }
            }
        }
        return  inBuff;
    }

    /**
     * Returns the file's SHA-256 as 64 lowercase hex characters, or null if the file cannot be
     * opened, read or closed. The buffer is as large as the whole file, so count equals size: the
     * loop runs once for a non-empty file and not at all for an empty one.
     */
    static public String  extractFileHashSHA256(String filepath )
    {
		String strHashValue = null;
        RandomAccessFile file = null;
        try {

            file = new RandomAccessFile(filepath, "r");

            int size = (int) file.length();
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[size];
            long len = file.length();

            for (long seek = 0; seek < len; seek += size) {
                int count = (int) (len - seek >= size ? size : len - seek);
                file.read(buffer, 0, count);
                sha.update(buffer, 0, count);
            }

            byte[] stepOne = new byte[sha.getDigestLength()];
            stepOne = sha.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < stepOne.length; i++) {
                hexString.append(Integer.toString((stepOne[i] & 0xff) + 0x100, 16).substring(1));
            }
            strHashValue = hexString.toString();

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    strHashValue = null;
                }
            }
        }


        return strHashValue;
    }
	/**
	 * Both branches add keep-screen-on, fullscreen and turn-screen-on, and true also adds
	 * show-when-locked and dismiss-keyguard. addFlags only adds, so flags from an earlier call are
	 * not removed. Above API 10 it then merges immersive system UI bits into the decor view's
	 * current visibility. From API 28 it also lets the layout extend into short-edge display
	 * cutouts. Exceptions are printed and swallowed.
	 */
	public static void setFullScreen(Activity activity, boolean isFullScreen)
    {
        try
        {
            Window window = activity.getWindow();
            if (window != null)
            {
                if(isFullScreen) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                {
                    int flags = window.getDecorView().getSystemUiVisibility();
                    // (flags | X) == flags tests whether the sticky immersive bit is already set,
                    // before the flags below are set.
                    Log.d("Minky", "isImmersiveModeEnabled = " + ((flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == flags));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        // OR sets each bit. A flag already present in the current visibility
                        // stays set, so calling this twice in a row leaves the same bits set.
                        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                        flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    {
                        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    }

                    window.getDecorView().setSystemUiVisibility(flags);

                    // The inner try means that a failure in the cutout setting leaves the system
                    // UI bits already applied above.
                    if (Build.VERSION.SDK_INT >= 28)
                    {
                        try
                        {
                            Log.d("Utils", "LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");

                            WindowManager.LayoutParams lp = window.getAttributes();

                            lp.layoutInDisplayCutoutMode =
                                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

                            // setAttributes is what applies the changed field to the window.
                            window.setAttributes(lp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Finds a public setAirplaneMode(boolean) on the runtime class of the ConnectivityManager,
     * inherited ones included, and calls it by reflection. Returns true only if invoke returned
     * without throwing. A missing method, denied access or an exception inside the call is printed
     * and gives false.
     */
    public static boolean setAirplaneMode_ADL(Context context, boolean isEnable){
        Method setAirplane = null;
        ConnectivityManager conMgr = null;
        Class<?> conMgrClass = null;// ConnectivityManager
        boolean isSuccess = false;

        conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // get ConnectivityManager class
        try {
            conMgrClass = Class.forName(conMgr.getClass().getName());

            setAirplane = conMgrClass.getMethod("setAirplaneMode",new Class [] { boolean.class});
            // set the setAirplaneMode method accessible
            if(setAirplane != null)
            {
                // Lets the call go ahead even when the declaring class itself is not public.
                setAirplane.setAccessible(true);
                // call the method
                try {
                    setAirplane.invoke(conMgr,isEnable);
                    isSuccess = true;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "setAiplane_ADL return :" + isSuccess);

        return isSuccess;
    }


   /**
    * Reads the whole file as text in the platform default charset and appends "\n" after every
    * line. So a file without a final newline gains one, and "\r\n" endings become "\n". Any error
    * returns what was read so far, which is "" if the file could not be opened. The underlying
    * stream is closed in its own try, so a failure while closing the readers does not stop it.
    */
   public static String readStream(File file)
    {
        StringBuilder totalData = new StringBuilder();
        FileInputStream inputStream = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;

        try
        {
            String s;
            inputStream = new FileInputStream(file);
            reader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(reader);
            while ((s = bufferedReader.readLine()) != null)
            {
                totalData.append(s);
                totalData.append("\n");
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            if (reader != null)
            {
                reader.close();
            }
            if (bufferedReader != null)
            {
                bufferedReader.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            if (inputStream != null)
            {
                inputStream.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return totalData.toString();
	}
	
    /**
     * Scans the running processes for the given pid and looks up that process's name as a package
     * name. A process whose name is not a package name, such as one with a ":suffix", throws
     * inside the try and is logged and skipped. Returns null when no process matches or the lookup
     * for the match fails.
     */
    public static String getDefaultPackageNameByPid(ActivityManager am, PackageManager pm, int pid)
    {
        List<ActivityManager.RunningAppProcessInfo> aps = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo ap : aps)
        {
            try
            {
                Log.d(TAG, "getDefaultPackageNameByPid : " + ap.pid + " " + ap.processName);
                if (ap.pid != pid)
                {
                    continue;
                }

                // GET_META_DATA only adds metadata to the result; only packageName is used.
                ApplicationInfo appinfo =
                        pm.getApplicationInfo(ap.processName,
                                PackageManager.GET_META_DATA);
                return appinfo.packageName;
            }
            catch (Throwable t)
            {
                Log.e(TAG, "Error checking process information.", t);
            }
        }
        return null;
    }



    /**
     * Returns true only when the current user id is 77. A null context or a null ActivityManager
     * returns false early. Any Exception or Error thrown in the block, including from the static
     * semGetCurrentUser call, ends in false. The ActivityManager instance serves only the null
     * check.
     */
    public static boolean isDeviceUserRepairMode(Context context) {

        try
        {
            Log.i(TAG, "repair mode: isDeviceUserRepairMode");

            int currentUser = 0;
            /* NO context and Activitymanager*/
            if (null == context)
            {
                Log.i(TAG, "repair mode: context is null");
                return false;
            }
            ActivityManager mgrActivity = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (null == mgrActivity)
            {
                Log.i(TAG, "repair mode: activitymanager is null");
                return false;
            }

            currentUser = ActivityManager.semGetCurrentUser();
            /* 77 is the repair mode user id */
            if (77 == currentUser)
            {
                Log.i(TAG, "repair mode: true");
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error le)
        {
        }
        Log.i(TAG, "repair mode: false");
        return false;
    }
}
