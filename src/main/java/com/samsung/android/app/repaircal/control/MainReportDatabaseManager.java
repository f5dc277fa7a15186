/*
 * Pulls diagnostic log records from an external content provider, keeps each raw record in a
 * transfer buffer tagged with a storage-derived unique number, and parses every record into static
 * state: per-category lists, threshold flags, running counters and a key/value map. getDataDQA
 * must run first after construction. It checks that the provider's package is installed, queries
 * it, drains the rows through getStrToMap and records whether the provider answered. The static
 * getters then format that state into "|"- and "&&"-delimited strings, filtering app lists through
 * the package manager, while getDataValue looks up single parsed values. Parsed state lives in
 * static fields, so all instances and callers share one set of results.
 */
package com.samsung.android.app.repaircal.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.util.Log;

import com.samsung.android.app.repaircal.common.Common;
import com.samsung.android.app.repaircal.core.GDBundle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainReportDatabaseManager{

    /**
     * Three provider endpoints. getDataDQA queries the "getdata" one only for provider version
     * codes inside a fixed range and "getdb" otherwise, and deleteDataDQA sends its delete to
     * "deletedb".
     */
    private static String PROVIDER_URI = "content://com.samsung.android.dqagent.csprovider/getdb";
    private static String PROVIDER_URI_DEL = "content://com.samsung.android.dqagent.csprovider/deletedb";
    private static String PROVIDER_URI_DATA = "content://com.samsung.android.dqagent.csprovider/getdata";

    Context mContext;
    /**
     * Static, though set by the constructor. The static list getters below call it, so an instance
     * must be built before they run or they throw NullPointerException.
     */
    private static PackageManager mPackageManager;

    /**
     * Candidate sysfs files for the storage unique number. getUn checks them in a fixed order, and
     * combines the CID and name files only on its eMMC fallback path.
     */
    private static final String UN_EMMC_CID_FILE_PATH = "/sys/block/mmcblk0/device/cid";
    private static final String UN_EMMC_MEMORYNAME_FILE_PATH = "/sys/block/mmcblk0/device/name";
    private static final String UN_EMMC_R_OS_FILE_PATH = "/sys/class/sec/mmc/un";
    private static final String UN_UFS_R_OS_FILE_PATH = "/sys/class/sec/ufs/un";
    private static final String UN_UFS_FILE_PATH = "sys/class/scsi_host/host0/unique_number";
    private static final String JDM_FILE_PATH = "sys/block/mmcblk0/device/unique_number";

    /**
     * Staging queue. getDataDQA clears it, fills it from the cursor, closes the cursor, then
     * drains it one record at a time.
     */
    private static Queue<SimpleLog> list = new LinkedBlockingQueue<SimpleLog>();

    private static String TAG = MainReportDatabaseManager.class.getSimpleName();
    /**
     * Raw records for transfer, each stored as the "un" prefix, the record text and a 0x0e
     * terminator. It is reset at the start of every getDataDQA call.
     */
    static StringBuilder Transfer_data = new StringBuilder();
    /**
     * Per-category results filled by getStrToMap. getDataDQA clears only some of these before
     * parsing; the others keep their entries from earlier calls.
     */
    static ArrayList<AppInfo> OverheatAppList = new ArrayList<AppInfo>();
    static ArrayList<AppInfo> SluggishAppList = new ArrayList<AppInfo>();
    static ArrayList<AppInfo> BackgroundBattAppList = new ArrayList<AppInfo>();
    static ArrayList<String> CommunicationList = new ArrayList<String>();
    static ArrayList<String> NetworkList = new ArrayList<String>();
    static ArrayList<UBConnInfo> UBConnList = new ArrayList<UBConnInfo>();
    static ArrayList<FallInfo> FallListData = new ArrayList<FallInfo>();
    static ArrayList<String> ResetData = new ArrayList<String>();
    public static ArrayList<WifiAppInfo> WifiAppList = new ArrayList<WifiAppInfo>();
    public static ArrayList<WifiConnectionInfo> WifiConnectionList = new ArrayList<WifiConnectionInfo>();
    public static ArrayList<HearableBtDisconnectionInfo> HearableBtDisconnection = new ArrayList<HearableBtDisconnectionInfo>();
    public static ArrayList<HearableSoundMuteInfo> HearableSoundMute = new ArrayList<HearableSoundMuteInfo>();
    public static  ArrayList<String> CooldownList = new ArrayList<String>();
    public static  ArrayList<String> Cam_Front_AF_I2C_FAIL = new ArrayList<String>();

    /**
     * Holds one bundle per valid CMHT payload, each with TIME, TYPE and PKG entries.
     */
    public static List<GDBundle> lowTempBurnList = new ArrayList<GDBundle>();

    /**
     * Latest fingerprint counters. getDataDQA zeroes them, then each matching record overwrites a
     * counter rather than adding to it.
     */
    public static FingerPrintRecogRate FingerPrintRate = new FingerPrintRecogRate();

    /**
     * True only after getDataDQA got a non-null cursor. isDqaModel returns it, and deleteDataDQA
     * acts only while it is true.
     */
    static boolean isSupport = false;
    /**
     * Flattened values from every JSON payload, keyed as ftn + "+" + field name, plus derived keys
     * such as "UUSB+CC_SHORT". Later records overwrite earlier ones with the same key, and nothing
     * in this class clears it.
     */
    static HashMap<String, String> param = new HashMap<String, String>();
    /**
     * Detector flags kept as the strings "false" and "true". getStrToMap only ever sets them to
     * "true" and nothing in this class resets them, so one matching record keeps a flag raised
     * across later getDataDQA calls.
     */
    static String CC_SHORT = "false";
    static String TSP_COMM = "false";
    static String BT_ERROR = "false";
    static String NFC_ERROR = "false";
    static String NFC_CHECK = "false";
    static String VSYSOVP = "false";
    static String AFCERROR = "false";
    static String DCDTMO = "false";
    static String SPKMAXTEMP = "false";
    static String SPKTEMPCNT = "false";
    static String ACC = "false";
    static String GYRO = "false";
    static String MAG = "false";
    static String BARO = "false";
    static String PROXI_LIGHT = "false";
    static String AICL_COUNT = "false";
    static String SWELLING_CHARGING_COUNT = "false";
    /**
     * Running totals that, like the flags, build up across every record and every getDataDQA call;
     * nothing in this class resets them.
     */
    static int BT_ERROR_CNT = 0;
    static int NFC_ERROR_CNT = 0;
    static String BLVE = "false";
    /**
     * BLVE_CNT sums the reported BLVE values and BLVE_DAY counts the records that reached the sum.
     * Their ratio is compared with 100.
     */
    static Double BLVE_CNT = 0.0;
    static Double BLVE_DAY = 0.0;
    static String DRSN = "false";
    static int DRSN_Airplane = 0;
    static int DRSN_UPSM = 0;

    /**
     * Sum of the non-zero, integer UB_CON values, published to param as DPUI+UB_CON_CNT.
     */
    static int UB_CON_CNT = 0;

    /**
     * Sum of the integer CC_WLVTM values from UUSB records, published to param as
     * UUSB+CC_WLVTM_TOTAL.
     */
    static int WLVTM_TOTAL = 0;

    /**
     * Counters filled from fingerprint records by getStrToMap, one field per matching tag. Every
     * field starts at zero, and getDataDQA zeroes all nine again before each read.
     */
    public static class FingerPrintRecogRate{
        public FingerPrintRecogRate(){
            FPQP_count = 0;
            FPQI_count = 0;
            FPQD_count = 0;
            FPQS_count = 0;
            FPQW_count = 0;
            FPQF_count = 0;
            FPIS_count = 0;
            FPIF_count = 0;
        }

        public int FPQP_count;
        public int FPQI_count;
        public int FPQD_count;
        public int FPQS_count;
        public int FPQW_count;
        public int FPQF_count;
        public int FPQL_count;
        public int FPIS_count;
        public int FPIF_count;
    }
    /**
     * One app entry type shared by the overheat, sluggish and background-battery lists. Each list
     * fills only the fields its getter prints, and the numeric ones stay strings until a getter
     * parses them.
     */
    static class AppInfo{
        public String mPackageName;
        public String mProcess1;
        public String mProcess2;
        public String mOverheatType;
        public String mAvg_AP;
        public String mAvg_BAT;
        public String mPercent;
        public String mPower;
        public String mTime;

    }

    /**
     * One Wi-Fi toggle event from an ONOF record: mPackageName comes from on_app, mOnOff from
     * on_enb and mTime from the record timestamp.
     */
    public static class WifiAppInfo{
        public String mPackageName;
        public String mTime;
        public String mOnOff;
    }

    /**
     * One Wi-Fi disconnection event from a DISC record: mConnectionTime comes from apdr and
     * mAPName from ap_oui.
     */
    public static class WifiConnectionInfo{
        public String mConnectionTime;
        public String mAPName;
        public String mTime;
    }

    /**
     * One hearable Bluetooth disconnection from an LLDI record. It is read with JSONObject, so a
     * missing key skips the whole entry.
     */
    public static class HearableBtDisconnectionInfo {
        public String mDeviceName;
        public double mRSSI;
        public int mLinkListStatus;
        public String mTime;

        /**
         * Renders time, device name, link status, then RSSI, which is not the order the fields are
         * declared in.
         */
        @Override
        public String toString() {
            String connectionCount = mTime + "," + mDeviceName + "," + mLinkListStatus + "," + mRSSI;
            return connectionCount;
        }
    }

    /**
     * One hearable mute summary from a CINF record: NAME is the device, STDU_I the play time and
     * EVCT the mute count.
     */
    public static class HearableSoundMuteInfo {
        public String mDeviceName;
        public int mPlayTime;
        public int mMuteCount;
        public String mTime;

        /**
         * Renders time, device name, play time and mute count, comma-separated.
         */
        @Override
        public String toString() {
            String muteCount = mTime + "," + mDeviceName + "," + mPlayTime + "," + mMuteCount;
            return muteCount;
        }
    }

    /**
     * One UB_CON reading with its record time; the count is kept as text.
     */
    public static class UBConnInfo{
        public String mTime;
        public String mConnCount;
    }

    /**
     * One FF_HEIGHT reading from an MRSI record, kept as text; getFallList parses and filters it
     * by height.
     */
    public static class FallInfo{
        public String mTime;
        public String mHeight;
    }

    /**
     * Stores the context and publishes its package manager into the static field that the static
     * getters depend on.
     */
    public MainReportDatabaseManager(Context context){
        mContext = context;
        mPackageManager = mContext.getPackageManager();
    }

    /**
     * Refreshes all parsed state from the provider. The counters and the transfer buffer are reset
     * first. Then the provider package is looked up; if it is absent the device is marked
     * unsupported and the method returns with the buffer empty. The URI is chosen from the
     * package's version code, and a null cursor also marks the device unsupported. Rows are copied
     * into the queue and the cursor is closed before any parsing, so getStrToMap never runs while
     * the cursor is open.
     */
    public void getDataDQA(){
        FingerPrintRate.FPQP_count = 0;
        FingerPrintRate.FPQI_count = 0;
        FingerPrintRate.FPQD_count = 0;
        FingerPrintRate.FPQS_count = 0;
        FingerPrintRate.FPQW_count = 0;
        FingerPrintRate.FPQF_count = 0;
        FingerPrintRate.FPIS_count = 0;
        FingerPrintRate.FPIF_count = 0;
        FingerPrintRate.FPQL_count = 0;

        Transfer_data.setLength(0);

        PackageInfo pkgInfo;
        // Any lookup failure, not only a missing package, leaves isSupport false and returns
        // before querying.
        try {
            pkgInfo = mPackageManager.getPackageInfo("com.samsung.android.dqagent", 0);
        } catch(PackageManager.NameNotFoundException e){
            isSupport = false;
            Log.i(TAG,"Not support DQAgent package");
            e.printStackTrace();
            return;
        } catch(Exception e){
            isSupport = false;
            Log.i(TAG,"Not support DQAgent package");
            e.printStackTrace();
            return;
        }

        Log.i(TAG, "DQA version = " + pkgInfo.versionCode);
        Cursor cursor = null;
        // Both bounds are inclusive: 130000000 and 130700000 select PROVIDER_URI_DATA, while
        // 130700001 selects PROVIDER_URI.
        if( (pkgInfo.versionCode <= 130700000) && (pkgInfo.versionCode >= 130000000) ){
            cursor = mContext.getContentResolver().query(Uri.parse(PROVIDER_URI_DATA),null,null,null,null);
            Log.i(TAG, "URI = " + PROVIDER_URI_DATA);
        }else{
            cursor = mContext.getContentResolver().query(Uri.parse(PROVIDER_URI),null,null,null,null);
            Log.i(TAG, "URI = " + PROVIDER_URI);
        }

        // A non-null cursor counts as support even when it has zero rows. In that case the loops
        // below add nothing and Transfer_data stays empty.
        if(cursor != null){
            Log.i(TAG, "cursor getCount = " + cursor.getCount());
            isSupport = true;
        }else{
            Log.i(TAG, "cursor getCount null");
            isSupport = false;
            return;
        }

        // Records use 0x02 between fields and 0x03 between a field's key and value. The prefix
        // built here is a field keyed "un" that holds getUn's result and ends with a field
        // separator, so it reads as one more field in front of each record.
        char fieldSeperator = 0x2;
        char messageSeperator = 0x3;
        String un = "un" + String.valueOf(messageSeperator);
        un += getUn();
        un += String.valueOf(fieldSeperator);

        // Only these lists are cleared per call. The overheat, sluggish, background-battery, UB
        // connection, fall, reset, cooldown and low-temperature lists are not cleared here, so
        // their entries add up across calls.
        list.clear();
        CommunicationList.clear();
        NetworkList.clear();
        WifiAppList.clear();
        WifiConnectionList.clear();
        HearableBtDisconnection.clear();
        HearableSoundMute.clear();
        Cam_Front_AF_I2C_FAIL.clear();

        // Column indexes come from TableInfo's names. Each row becomes one SimpleLog holding its
        // id, raw data text and timestamp.
        while(cursor.moveToNext()){
            SimpleLog l = new SimpleLog();
            l.setId(cursor.getString(cursor.getColumnIndex(TableInfo._ID)));
            l.setData(cursor.getString(cursor.getColumnIndex(TableInfo.COLUMN_NAME_DATA)));
            l.setTimestamp(cursor.getLong(cursor.getColumnIndex(TableInfo.COLUMN_NAME_TIMESTAMP)));
            list.add(l);
        }

        cursor.close();

        // element() reads the head and poll() removes it only after parsing, so an exception
        // thrown by getStrToMap leaves that record at the head of the queue.
        while(!list.isEmpty()){
            SimpleLog log = list.element();
            //get log data
            String str = log.getData();
            // Each record goes into the buffer as prefix + record + 0x0e before it is parsed, so a
            // record that makes getStrToMap throw is still in Transfer_data.
            Transfer_data.append(un).append(str).append((char)0xe);
            // The returned map is discarded; only the static state that getStrToMap updates is
            // used.
            getStrToMap(str, fieldSeperator, messageSeperator);
            list.poll();
            }
        Log.i(TAG, "getDataDQA finished normally.");

    }

    /**
     * Deletes the provider's data only when the most recent getDataDQA call found the provider
     * answering, so it does nothing before the first getDataDQA call.
     */
    public void deleteDataDQA(){
        if(isDqaModel()){
            Log.i(TAG, "_BC_ deleteDataDQA");
            mContext.getContentResolver().delete(Uri.parse(PROVIDER_URI_DEL),null, null);
        }
    }

    /**
     * Returns the shared builder itself. When it is empty, "NA" is appended to that same builder,
     * so the text stays "NA" until the next getDataDQA resets it.
     */
    public static StringBuilder getBigData(){
        if(Transfer_data.length() == 0)
            Transfer_data.append("NA");

        return Transfer_data;
    }

    /**
     * Builds a report of overheat entries from non-system apps, one "label|time|top1|top2|type&&"
     * segment each. Apps that are no longer installed throw NameNotFoundException and are skipped.
     * Entries whose AVG_AP or AVG_BAT is missing or not an int throw NumberFormatException and are
     * skipped too.
     */
    public static StringBuilder getOverHeatList(){
        StringBuilder overHeatList = new StringBuilder();
        overHeatList.setLength(0);
        // Only non-system apps with OVHT_TYPE_Tot=5 and an AP/battery temperature gap of at least 100 are listed
        for (AppInfo appInfo : OverheatAppList) {
            try {
                ApplicationInfo packageInfo = mPackageManager.getApplicationInfo(appInfo.mPackageName, PackageManager.GET_META_DATA);
                // An app counts as system if it has the system flag or is an updated system app,
                // and system apps are not listed.
                boolean SystemApp = packageInfo == null || (packageInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
                String AppPackageName = packageInfo != null ? (String) mPackageManager.getApplicationLabel(packageInfo) : "(unknown)";
                if (SystemApp == false) {
                    // Example: AVG_AP 450 and AVG_BAT 330 give 120, so Result becomes "2". A
                    // difference of 80 leaves Result at "0", -30 sets it to "1", and neither of
                    // those is listed.
                    int DiffValue = Integer.parseInt(appInfo.mAvg_AP) - Integer.parseInt(appInfo.mAvg_BAT);
                    String Result = "0";
                    if (DiffValue <= 50 && DiffValue >= -50) {
                        Result = "1";
                    }
                    if (DiffValue >= 100) {
                        Result = "2";
                    }
                    if (Result.equals("2")) {
                        if ("5".equals(appInfo.mOverheatType)) {
                            overHeatList.append(AppPackageName)
                                    .append("|")
                                    .append(appInfo.mTime)
                                    .append("|")
                                    .append(appInfo.mProcess1)
                                    .append("|")
                                    .append(appInfo.mProcess2)
                                    .append("|")
                                    .append(appInfo.mOverheatType)
                                    .append("&&");
                        }
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e) {
            }
            catch (NumberFormatException e) {
            }
        }
        Log.i(TAG, "_BC_ OverHeat :" + overHeatList);
        return overHeatList;
    }

    /**
     * Lists installed non-system apps from sluggish records as "label|time&&". An entry whose app
     * label equals the fixed string below is skipped before the system check.
     */
    public static StringBuilder getSluggishList(){
        StringBuilder sluggishList = new StringBuilder();
        sluggishList.setLength(0);
        for( AppInfo appInfo : SluggishAppList){
            try {
                ApplicationInfo packageInfo = mPackageManager.getApplicationInfo(appInfo.mPackageName, PackageManager.GET_META_DATA);
                boolean SystemApp = packageInfo == null || (packageInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
            String AppPackageName = packageInfo != null ? (String) mPackageManager.getApplicationLabel(packageInfo) : "(unknown)";
                if (AppPackageName.equals("Galaxy Diagnostics"))
                    continue;
            if(SystemApp == false){
                sluggishList.append(AppPackageName).append("|").append(appInfo.mTime).append("&&");
                }
            }
            catch (PackageManager.NameNotFoundException e) {
            }
        }
        Log.i(TAG, "_BC_ Sluggish :" + sluggishList);
        return sluggishList;
    }

    /**
     * Lists installed non-system apps from background-battery records as
     * "label|time|percent|power&&", with percent and power copied as text.
     */
    public static StringBuilder getBackgroundBattUsageList(){
        StringBuilder BackgroundBattUsageList = new StringBuilder();
        BackgroundBattUsageList.setLength(0);
        for( AppInfo appInfo : BackgroundBattAppList){
            try {
                ApplicationInfo packageInfo = mPackageManager.getApplicationInfo(appInfo.mPackageName, PackageManager.GET_META_DATA);
                boolean SystemApp = packageInfo == null || (packageInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
                String AppPackageName = packageInfo != null ? (String) mPackageManager.getApplicationLabel(packageInfo) : "(unknown)";
                if(SystemApp == false){
                    BackgroundBattUsageList.append(AppPackageName).append("|")
                    .append(appInfo.mTime).append("|")
                    .append(appInfo.mPercent).append("|")
                    .append(appInfo.mPower).append("&&");
                }
            }
            catch (PackageManager.NameNotFoundException e) {
            }
        }
        Log.i(TAG, "_BC_ BackgroundBattUsage :" + BackgroundBattUsageList);
        return BackgroundBattUsageList;
    }
    /**
     * Returns the shared list itself, or null when it is empty, so callers must handle null rather
     * than an empty list.
     */
    public static ArrayList<String> getCommunicationBigData(){
        if (CommunicationList.size() == 0) { return null; }
        return CommunicationList;
    }

    /**
     * Uses the same null-for-empty rule as getCommunicationBigData. Entries carry the
     * two-digit-year, seconds-precision timestamp.
     */
    public static ArrayList<String> getNetworkListFromBigData(){
        if (NetworkList.size() == 0) { return null; }
        return NetworkList;
    }

    /**
     * Returns the shared counter object itself, so its fields change on the next getDataDQA call.
     */
    public static FingerPrintRecogRate getFingerPrintRecognitionRateBigData() {
        return FingerPrintRate;
    }

    /**
     * Joins UB connection entries as "time|count&&", in the order they were parsed.
     */
    public static StringBuilder getUBConnList() {
        StringBuilder UBConnList_data = new StringBuilder();
        UBConnList_data.setLength(0);
        for( UBConnInfo U_BConnInfo : UBConnList){
            try {
                UBConnList_data.append(U_BConnInfo.mTime).append("|")
                        .append(U_BConnInfo.mConnCount).append("&&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "_BC_ UBList :" + UBConnList_data);
        return UBConnList_data;
    }

    /**
     * Joins fall entries whose height parses to an int above 100, as "time|height&&".
     */
    public static StringBuilder getFallList() {
        StringBuilder FallList_data = new StringBuilder();
        FallList_data.setLength(0);
        for( FallInfo UFallInfo : FallListData){
            try {
                // Example: "150" is listed and "100" is not. "abc" or a null height throws
                // NumberFormatException, which is caught, so that entry is skipped.
                if(Integer.parseInt(UFallInfo.mHeight)>100){
                    FallList_data.append(UFallInfo.mTime).append("|")
                            .append(UFallInfo.mHeight).append("&&");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "_BC_ FallList :" + FallList_data);
        return FallList_data;
    }

    /**
     * Joins reset entries with one "&" after each, so a non-empty result always ends with "&".
     */
    public static StringBuilder getResetData() {
        StringBuilder ResetList_data = new StringBuilder();
        ResetList_data.setLength(0);
        for( String ResetInfo : ResetData){
            ResetList_data.append(ResetInfo).append("&");
        }
        Log.i(TAG, "_BC_ ResetList :" + ResetList_data);
        return ResetList_data;
    }

    /**
     * Joins communication entries one per line, each ending in "\n". An empty list gives an empty
     * builder.
     */
    public static StringBuilder getCPDqaData() {
        StringBuilder CpLogList = new StringBuilder();
        CpLogList.setLength(0);
        for( String comm : CommunicationList){
            CpLogList.append(comm).append("\n");
        }
        Log.i(TAG, "CpLogList :" + CpLogList);
        return CpLogList;
    }

    /**
     * Joins cooldown entries as "time=level&" each.
     */
    public static StringBuilder getCooldownList() {
        StringBuilder cooldownData = new StringBuilder();
        for (String listValue : CooldownList) {
            cooldownData.append(listValue).append("&");
        }
        Log.d(TAG, "cooldownlist : " + cooldownData.toString());
        return cooldownData;
    }

    /**
     * Returns the shared list itself, not a copy.
     */
    public static List<GDBundle> getLowTempBurnList() {
        Log.i(TAG, "getLowTempBurnList : "+ lowTempBurnList.toString());
        return lowTempBurnList;
    }

    /**
     * Returns the shared list itself. Its entries are "date=count", and only counts above zero are
     * present.
     */
    public static ArrayList<String> getCamF_AF_I2C_List() {
        Log.i(TAG, "getCamF_AF_I2C_List : "+ Cam_Front_AF_I2C_FAIL);
        return Cam_Front_AF_I2C_FAIL;
    }
    /**
     * Parses one record into a map of its fields. As a side effect it updates the class's static
     * lists, flags, counters and param. The record is split on nlgNlgLine into fields, and each
     * field on the first lineDelimiter into key and value, so a value may itself contain the
     * delimiter. A first pass finds the ftn tag and the ts timestamp. A second pass handles each
     * "nlg" payload by tag, then flattens any JSON payload into param.
     */
    public static HashMap<String, String> getStrToMap(String inStr, char nlgNlgLine, char lineDelimiter){
        HashMap<String, String> dqaMap = new HashMap<String, String>();

        // With getDataDQA's separators, "ftn<0x03>BATT<0x02>nlg<0x03>{...}" splits into the fields
        // "ftn<0x03>BATT" and "nlg<0x03>{...}".
        String nlgLines[] = inStr.split(String.valueOf(nlgNlgLine));
        String ftn = null;
        String timeString = null;
        String timeString_co = null;
        String timeString_ms = null;
        String timeString_date = null;

        // One object of each type per record, filled as keys arrive below. Adding an object to a
        // list stores the reference, so keys read after the add still land in the listed entry.
        AppInfo Overheat_Info = new AppInfo();
        AppInfo Sluggish_Info = new AppInfo();
        AppInfo appInfo = new AppInfo();
        FallInfo U_FallInfo = new FallInfo();
        UBConnInfo U_BConnInfo = new UBConnInfo();

        String nlgValue[];

        // Fields are walked from last to first and each match overwrites, so if ftn or ts appears
        // more than once the earliest occurrence wins. Without a ts field the four time strings
        // stay null and show up as "null" in the entries built below.
        for (int i = nlgLines.length - 1; i >= 0; i--) {
            nlgValue = nlgLines[i].split(String.valueOf(lineDelimiter), 2);
            if (nlgValue[0].equals("ftn"))
                ftn = nlgValue[1];
            if (nlgValue[0].equals("ts")) {
                // ts is epoch milliseconds, and a non-numeric value throws NumberFormatException
                // out of this method. The four formats serve different outputs: minutes for most
                // lists, two-digit-year seconds for NetworkList, full seconds for
                // CommunicationList, and date only for the camera list.
                Long tsLong = Long.valueOf(nlgValue[1]);
                timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(tsLong);
                timeString_co = new SimpleDateFormat("yy-MM-dd_HH:mm:ss", Locale.getDefault()).format(tsLong);
                timeString_ms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(tsLong);
                timeString_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(tsLong);
            }
        }
        // Second pass, again from last to first, so several nlg payloads in one record are handled
        // in reverse order.
        for (int i = nlgLines.length - 1; i >= 0; i--) {
            String nlgLine = nlgLines[i];
            nlgValue = nlgLine.split(String.valueOf(lineDelimiter), 2);
            if(nlgValue[0].equals("nlg")){
                String nlgValue_data = nlgValue[1];
                // Tag checks use contains, so an ftn holding several codes matches every branch
                // whose code it holds. A record without ftn skips all the tag branches.
                if(ftn != null) {
                    // For communication tags the entry is "time\tftn\tpayload" with full seconds.
                    // The three tags checked next also go to NetworkList, using the two-digit-year
                    // format.
                    if(ftn.contains("SIMD") || ftn.contains("MMRJ") || ftn.contains("DROP") || ftn.contains("PDPF") || ftn.contains("NSVC") || ftn.contains("MUTE") ||
                            ftn.contains("CRSH") || ftn.contains("MIPI") || ftn.contains("DSTA") || ftn.contains("CEND") || ftn.contains("SCGF") || ftn.contains("ENST") || ftn.contains("NRHT") || ftn.contains("PSMS") || ftn.contains("SMSI") || ftn.contains("SMOT") || ftn.contains("REGI") || ftn.contains("PSCI") || ftn.contains("ATTF") || ftn.contains("RLFC")){
                        CommunicationList.add(timeString_ms + "\t" + ftn + "\t" +nlgValue_data);
                        if(ftn.contains("SCGF") || ftn.contains("ENST") || ftn.contains("NRHT")){
                            NetworkList.add(timeString_co + "\t" + ftn + "\t" +nlgValue_data);
                        }
                    }
                    // Each fingerprint branch accepts only a payload that valid_json approves. It
                    // strips braces and quotes and reads the field named after the tag. A
                    // non-integer value sets the counter to 0 rather than keeping its old value.
                    if(ftn.contains("FPQP")){
                        if( valid_json( nlgValue_data ) ){
                            String [] parsedStr;
                            // This reassigns nlgValue_data, as do the other fingerprint branches
                            // and the ONOF and DISC branches. Later valid_json checks on the same
                            // payload then see stripped text, which is not JSON, so a payload
                            // handled by any of these branches is not added to param.
                            nlgValue_data = nlgValue_data.replaceAll("\\{|\\}|\"", "");
                            parsedStr = nlgValue_data.split(",");
                            //================================
                            // Ex) {"FPQP":"100"} => FPQP:100
                            //================================
                            for(String str : parsedStr){
                                if(str.contains(":")){
                                    String[] subStr = str.split(":", 2);
                                    if (subStr[0].equals("FPQP")) {
                                        try{
                                            FingerPrintRate.FPQP_count = Integer.parseInt(subStr[1]);
                                        }catch (Exception e){
                                            FingerPrintRate.FPQP_count = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if(ftn.contains("FPQI")){
                        if( valid_json(nlgValue_data) ) {
                            String [] parsedStr;
                            nlgValue_data = nlgValue_data.replaceAll("\\{|\\}|\"", "");
                            parsedStr = nlgValue_data.split(",");
                            for(String str : parsedStr){
                                if(str.contains(":")){
                                    String[] subStr = str.split(":", 2);
                                    if (subStr[0].equals("FPQI")) {
                                        try{
                                            FingerPrintRate.FPQI_count = Integer.parseInt(subStr[1]);
                                        }catch (Exception e){
                                            FingerPrintRate.FPQI_count = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if(ftn.contains("FPQD")){
                        if( valid_json(nlgValue_data) ) {
                            String [] parsedStr;
                            nlgValue_data = nlgValue_data.replaceAll("\\{|\\}|\"", "");
                            parsedStr = nlgValue_data.split(",");
                            for(String str : parsedStr){
                                if(str.contains(":")){
                                    String[] subStr = str.split(":", 2);
                                    if (subStr[0].equals("FPQD")) {
                                        try{
                                            FingerPrintRate.FPQD_count = Integer.parseInt(subStr[1]);
                                        }catch (Exception e){
                                            FingerPrintRate.FPQD_count = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if(ftn.contains("FPQS")){
                        if( valid_json(nlgValue_data) ) {
                            String [] parsedStr;
                            nlgValue_data = nlgValue_data.replaceAll("\\{|\\}|\"", "");
                            parsedStr = nlgValue_data.split(",");
                            for(String str : parsedStr){
                                if(str.contains(":")){
                                    String[] subStr = str.split(":", 2);
                                    if (subStr[0].equals("FPQS")) {
                                        try{
                                            FingerPrintRate.FPQS_count = Integer.parseInt(subStr[1]);
                                        }catch (Exception e){
                                            FingerPrintRate.FPQS_count = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if(ftn.contains("FPQW")){
                        if( valid_json(nlgValue_data) ) {
                            String [] parsedStr;
                            nlgValue_data = nlgValue_data.replaceAll("\\{|\\}|\"", "");
                            parsedStr = nlgValue_data.split(",");
                            for(String str : parsedStr){
                                if(str.contains(":")){
                                    String[] subStr = str.split(":", 2);
                                    if (subStr[0].equals("FPQW")) {
                                        try{
                                            FingerPrintRate.FPQW_count = Integer.parseInt(subStr[1]);
                                        }catch (Exception e){
                                            FingerPrintRate.FPQW_count = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if(ftn.contains("FPQF")){
                        if( valid_json(nlgValue_data) ) {
                            String [] parsedStr;
                            nlgValue_data = nlgValue_data.replaceAll("\\{|\\}|\"", "");
                            parsedStr = nlgValue_data.split(",");
                            for(String str : parsedStr){
                                if(str.contains(":")){
                                    String[] subStr = str.split(":", 2);
                                    if (subStr[0].equals("FPQF")) {
                                        try{
                                            FingerPrintRate.FPQF_count = Integer.parseInt(subStr[1]);
                                        }catch (Exception e){
                                            FingerPrintRate.FPQF_count = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if(ftn.contains("FPIS")){
                        if( valid_json(nlgValue_data) ) {
                            String [] parsedStr;
                            nlgValue_data = nlgValue_data.replaceAll("\\{|\\}|\"", "");
                            parsedStr = nlgValue_data.split(",");
                            for(String str : parsedStr){
                                if(str.contains(":")){
                                    String[] subStr = str.split(":", 2);
                                    if (subStr[0].equals("FPIS")) {
                                        try{
                                            FingerPrintRate.FPIS_count = Integer.parseInt(subStr[1]);
                                        }catch (Exception e){
                                            FingerPrintRate.FPIS_count = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if(ftn.contains("FPIF")){
                        if( valid_json(nlgValue_data) ) {
                            String [] parsedStr;
                            nlgValue_data = nlgValue_data.replaceAll("\\{|\\}|\"", "");
                            parsedStr = nlgValue_data.split(",");
                            for(String str : parsedStr){
                                if(str.contains(":")){
                                    String[] subStr = str.split(":", 2);
                                    if (subStr[0].equals("FPIF")) {
                                        try{
                                            FingerPrintRate.FPIF_count = Integer.parseInt(subStr[1]);
                                        }catch (Exception e){
                                            FingerPrintRate.FPIF_count = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if(ftn.contains("FPQL")){
                        if( valid_json(nlgValue_data) ) {
                            String [] parsedStr;
                            nlgValue_data = nlgValue_data.replaceAll("\\{|\\}|\"", "");
                            parsedStr = nlgValue_data.split(",");
                            for(String str : parsedStr){
                                if(str.contains(":")){
                                    String[] subStr = str.split(":", 2);
                                    if (subStr[0].equals("FPQL")) {
                                        try{
                                            FingerPrintRate.FPQL_count = Integer.parseInt(subStr[1]);
                                        }catch (Exception e){
                                            FingerPrintRate.FPQL_count = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Adds one WifiAppInfo per valid payload even if on_app or on_enb is absent,
                    // leaving that field null.
                    if(ftn.contains("ONOF")){
                        if( valid_json(nlgValue_data) ){
                            WifiAppInfo WAppInfo = new WifiAppInfo();
                            WAppInfo.mTime = timeString;
                            String [] parsedStr;
                            nlgValue_data = nlgValue_data.replaceAll("\\{|\\}|\"", "");
                            parsedStr = nlgValue_data.split(",");
                            for(String str : parsedStr) {
                                if (str.contains(":")) {
                                    String[] subStr = str.split(":", 2);
                                    if (subStr[0].equals("on_app"))
                                        WAppInfo.mPackageName = subStr[1];
                                    if (subStr[0].equals("on_enb"))
                                        WAppInfo.mOnOff = subStr[1];
                                }
                            }
                            WifiAppList.add(WAppInfo);
                        }
                    }
                    // Follows the ONOF pattern for DISC: one entry per valid payload, with apdr
                    // and ap_oui optional.
                    if(ftn.contains("DISC")){
                        if( valid_json(nlgValue_data) ){
                            WifiConnectionInfo WConnectionInfo = new WifiConnectionInfo();
                            WConnectionInfo.mTime = timeString;
                            String [] parsedStr;
                            nlgValue_data = nlgValue_data.replaceAll("\\{|\\}|\"", "");
                            parsedStr = nlgValue_data.split(",");
                            for(String str : parsedStr){
                                if (str.contains(":")) {
                                    String[] subStr = str.split(":", 2);
                                    if(subStr[0].equals("apdr")) {
                                        WConnectionInfo.mConnectionTime = subStr[1];
                                    }
                                    if(subStr[0].equals("ap_oui")) {
                                        WConnectionInfo.mAPName = subStr[1];
                                    }
                                }
                            }
                            WifiConnectionList.add(WConnectionInfo);
                        }
                    }
                    // Unlike the stripping branches, this one parses real JSON and leaves
                    // nlgValue_data untouched. If LI_DEV, LI_RSS or LI_RES is missing or of the
                    // wrong type, JSONException skips the entry.
                    if(ftn.contains("LLDI")){
                        if( valid_json(nlgValue_data) ) {
                            HearableBtDisconnectionInfo BtDisconnectionInfo = new HearableBtDisconnectionInfo();
                            try {
                                BtDisconnectionInfo.mTime = timeString;
                                JSONObject jsonObject = new JSONObject(nlgValue_data);
                                BtDisconnectionInfo.mDeviceName = jsonObject.getString("LI_DEV");
                                BtDisconnectionInfo.mRSSI = jsonObject.getDouble("LI_RSS");
                                BtDisconnectionInfo.mLinkListStatus = jsonObject.getInt("LI_RES");
                                HearableBtDisconnection.add(BtDisconnectionInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Works like the LLDI branch: NAME, STDU_I and EVCT must all be present, with
                    // the last two readable as ints, or no entry is added.
                    if(ftn.contains("CINF")){
                        if( valid_json(nlgValue_data) ) {
                            HearableSoundMuteInfo SoundMuteInfo = new HearableSoundMuteInfo();
                            try {
                                SoundMuteInfo.mTime = timeString;
                                JSONObject jsonObject = new JSONObject(nlgValue_data);
                                SoundMuteInfo.mDeviceName = jsonObject.getString("NAME");
                                SoundMuteInfo.mPlayTime = jsonObject.getInt("STDU_I");
                                SoundMuteInfo.mMuteCount = jsonObject.getInt("EVCT");
                                HearableSoundMute.add(SoundMuteInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Adds one bundle named LOW_TEMP_BURN_INFO for each valid payload that has
                    // both TYPE and PKG. The payload is logged whether or not it is valid.
                    if(ftn.contains("CMHT")){
                        Log.i(TAG,"LOW TEMPERATURE BURN : " + nlgValue_data);
                        if( valid_json(nlgValue_data) ) {
                            try {
                                JSONObject jsonObject = new JSONObject(nlgValue_data);
                                GDBundle lowTempBurn = new GDBundle("LOW_TEMP_BURN_INFO");
                                lowTempBurn.putString("TIME", timeString);
                                lowTempBurn.putString("TYPE", jsonObject.getString("TYPE"));
                                lowTempBurn.putString("PKG", jsonObject.getString("PKG"));
                                lowTempBurnList.add(lowTempBurn);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i(TAG,"lowTempBurnList :"+ lowTempBurnList.toString());
                    }
                    // REST entries get the minute timestamp in front with no separator, while the
                    // ETR branches below add the raw payload alone. A tag holding several of these
                    // codes is added once per match.
                    if(ftn.contains("REST")){
                                    ResetData.add(timeString + nlgValue_data);
                    }
                    if(ftn.contains("ETRA")){
                                    ResetData.add(nlgValue_data);
                    }
                    if(ftn.contains("ETRB")){
                                    ResetData.add(nlgValue_data);
                    }
                    if(ftn.contains("ETRC")){
                                    ResetData.add(nlgValue_data);
                    }
                    if(ftn.contains("ETRM")){
                                    ResetData.add(nlgValue_data);
                    }
                    if(ftn.contains("ETRF")){
                                    ResetData.add(nlgValue_data);
                    }
                    if(ftn.contains("ETRT")){
                                    ResetData.add(nlgValue_data);
                    }
                }

                // Generic flattening for every valid payload not already stripped above. Braces
                // and quotes are removed and the text is split on commas, then each part on its
                // first colon, so nesting is lost and a value containing a comma is cut. Example:
                // {"AVG_AP":"450","AVG_BAT":"330"} becomes AVG_AP:450 and AVG_BAT:330. Parts
                // without a colon are dropped.
                if( valid_json(nlgValue_data) ) {
                    String [] parsedStr;
                    nlgValue_data = nlgValue_data.replaceAll("\\{|\\}|\"", "");
                    parsedStr = nlgValue_data.split(",");
                    for(String str : parsedStr) {
                        if (str.contains(":")) {
                            String[] subStr = str.split(":", 2);
                            // Every pair is stored even when no check below uses it, so
                            // getDataValue can read any field as ftn+"+"+key.
                            param.put(ftn + "+" +subStr[0], subStr[1]);
                            // The overheat entry is listed when OVHT_FG_PKG appears. The other
                            // OVHT and AVG keys may come before or after it in the payload,
                            // because they all write to the same listed object.
                            if (subStr[0].equals("OVHT_FG_PKG")) {
                                Overheat_Info.mPackageName = subStr[1];
                                Overheat_Info.mTime = timeString;
                                OverheatAppList.add(Overheat_Info);
                            }
                            if (subStr[0].equals("OVHT_TOP_1")) {
                                Overheat_Info.mProcess1 = subStr[1];
                            }
                            if (subStr[0].equals("OVHT_TOP_2")) {
                                Overheat_Info.mProcess2 = subStr[1];
                            }
                            if (subStr[0].equals("OVHT_TYPE_Tot")) {
                                Overheat_Info.mOverheatType = subStr[1];
                            }
                            if (subStr[0].equals("AVG_AP")) {
                                Overheat_Info.mAvg_AP = subStr[1];
                            }
                            if (subStr[0].equals("AVG_BAT")) {
                                Overheat_Info.mAvg_BAT = subStr[1];
                            }
                            if( subStr[0].equals(" PACK") && ftn.equals("SLUG")){
                                Sluggish_Info.mPackageName = subStr[1];
                                Sluggish_Info.mTime = timeString;
                                SluggishAppList.add(Sluggish_Info);
                            }
                            // The AAPP entry is listed only when POWR arrives. PACK and PERC fill
                            // the same object whether they come before or after it.
                            if( subStr[0].equals("PACK") && ftn.equals("AAPP")){
                                appInfo.mPackageName = subStr[1];
                                appInfo.mTime = timeString;
                            }
                            if( subStr[0].equals("PERC") && ftn.equals("AAPP")){
                                appInfo.mPercent = subStr[1];
                            }
                            if( subStr[0].equals("POWR") && ftn.equals("AAPP")){
                                appInfo.mPower = subStr[1];
                                BackgroundBattAppList.add(appInfo);
                            }
                            // Example: TCOM "1500" raises TSP_COMM and stores 1500 as the count,
                            // while "1000" does not. Non-numeric values are ignored.
                            if(subStr[0].equals("TCOM") && ftn.equals("TTSP")){
                                try{
                                    if(Integer.parseInt(subStr[1]) > 1000){
                                        TSP_COMM = "true";
                                        param.put(ftn + "+" + "TSP_COMM", TSP_COMM);
                                        param.put(ftn+"+TSP_COM_CNT", subStr[1]);
                                    }
                                }catch( NumberFormatException e){
                                }
                            }
                            // Counts every ERROR_REASON key in BTHW payloads, whatever its value.
                            // The flag rises at the 501st occurrence counted since the class was
                            // loaded.
                            if(subStr[0].equals("ERROR_REASON") && ftn.equals("BTHW")) {
                                ++BT_ERROR_CNT;
                                if (BT_ERROR_CNT > 500) {
                                    BT_ERROR = "true";
                                    param.put(ftn + "+" + "BT_ERROR", BT_ERROR);
                                }
                                param.put(ftn + "+BT_ERROR_CNT", Integer.toString(BT_ERROR_CNT));
                            }

                            // Uses the same counting scheme for CE_FWE in POSF payloads, and the
                            // flag rises once the count passes 1000.
                            if(subStr[0].equals("CE_FWE") && ftn.equals("POSF")){
                                ++NFC_ERROR_CNT;
                                if(NFC_ERROR_CNT > 1000){
                                    NFC_ERROR = "true";
                                    param.put(ftn + "+" + "NFC_ERROR" ,NFC_ERROR);
                                }
                                param.put(ftn + "+NFC_ERROR_CNT", Integer.toString(NFC_ERROR_CNT));
                            }
                            // The ESES check runs only on device models whose name contains one of
                            // the listed substrings. On other models the value is still stored in
                            // param, but no flag is raised.
                            if(Build.MODEL.contains("N95") || Build.MODEL.contains("G96") || Build.MODEL.contains("N96") || Build.MODEL.contains("SC-02K") || Build.MODEL.contains("SCV38") ||
                                    Build.MODEL.contains("SC-03K") || Build.MODEL.contains("SCV39")|| Build.MODEL.contains("SC-01L") || Build.MODEL.contains("SCV40")){
                                if(subStr[0].equals("ESES") && ftn.equals("ESES")){// if ESES count is not zero -> NFC defect.
                                    if(!"0".equals(subStr[1])) {
                                        NFC_CHECK = "true";
                                        param.put(ftn + "+" + "NFC_CHECK", NFC_CHECK);
                                    }
                                }
                            }

                            // Any value other than the exact string "0" raises the flag, including
                            // "00" or non-numeric text, and the raw value is stored as the count.
                            if(subStr[0].equals("VSYS_OVP") && ftn.equals("BATT")){
                                if(!"0".equals(subStr[1])){
                                    VSYSOVP = "true";
                                    param.put(ftn + "+" + "VSYS_OVP", VSYSOVP);
                                    param.put(ftn + "+VSYS_OVP_CNT", subStr[1]);
                                }
                            }
                            // The three CC short checks share one CC_SHORT flag, so a value other
                            // than "0" in any of them raises it.
                            if(subStr[0].equals("CC_CSHORT")&& ftn.equals("UUSB")){
                                if(!"0".equals(subStr[1])){
                                    CC_SHORT = "true";
                                    param.put(ftn + "+" + "CC_SHORT", CC_SHORT);
                                }
                            }
                            if(subStr[0].equals("CC_SVSHT")&& ftn.equals("UUSB")){
                                if(!"0".equals(subStr[1])){
                                    CC_SHORT = "true";
                                    param.put(ftn + "+" + "CC_SHORT", CC_SHORT);
                                }
                            }
                            if(subStr[0].equals("CC_SGSHT")&& ftn.equals("UUSB")){
                                if(!"0".equals(subStr[1])){
                                    CC_SHORT = "true";
                                    param.put(ftn + "+" + "CC_SHORT", CC_SHORT);
                                }
                            }
                            // The test is strictly greater than 20: "21" raises AFCERROR and "20"
                            // does not. DCDTMO below uses the same rule.
                            if(subStr[0].equals("M_AFCERR")&& ftn.equals("UUSB")){
                                try{
                                    if(Integer.parseInt(subStr[1]) > 20) {
                                        AFCERROR = "true";
                                        param.put(ftn + "+" + "AFCERROR" ,AFCERROR);
                                        param.put(ftn + "+"+ "AFCERROR_CNT", subStr[1]);
                                    }
                                }catch( NumberFormatException e){
                                }
                            }
                            if(subStr[0].equals("M_DCDTMO")&& ftn.equals("UUSB")){
                                try{
                                    if(Integer.parseInt(subStr[1]) > 20) {
                                        DCDTMO = "true";
                                        param.put(ftn + "+" + "DCDTMO", DCDTMO);
                                        param.put(ftn + "+"+ "DCDTMO_CNT", subStr[1]);
                                    }
                                }catch( NumberFormatException e){
                                }
                            }
                            // Both bounds are exclusive, so 200.0 and 10000.0 do not raise the
                            // flag; "350.5" does, and its raw text is stored.
                            if(subStr[0].equals("SPK_TEMP_MAX") && ftn.equals("AUDI")){
                                try{
                                    if(Double.parseDouble(subStr[1]) > 200.0 && Double.parseDouble(subStr[1]) < 10000.0) {
                                        SPKMAXTEMP = "true";
                                        param.put(ftn + "+" + "SPKMAXTEMP", SPKMAXTEMP);
                                        param.put(ftn + "+" + "SPKMAXTEMP_F", subStr[1]);
                                    }
                                }catch( NumberFormatException e){
                                }
                            }
                            // Skipped on models whose name contains the excluded substring.
                            // Elsewhere a count above 20 raises the flag.
                            if(!Build.MODEL.contains("G96") && subStr[0].equals("SPK_TEMP_OVERCNT") && ftn.equals("AUDI")){
                                try{
                                    if(Integer.parseInt(subStr[1])>20) {
                                        SPKTEMPCNT = "true";
                                        param.put(ftn + "+" + "SPKTEMPCNT", SPKTEMPCNT);
                                        param.put(ftn + "+" + "SPKTEMPCNT_F", subStr[1]);
                                    }
                                }catch( NumberFormatException e){
                                }
                            }
                            // MRSI
                            if(subStr[0].equals("ACC_PROBE") && ftn.equals("MRSI")){
                                // Probe keys expect "SUCCESS" and stuck keys expect "NOT STUCK".
                                // Any other value except "N/A" or an empty value raises the sensor
                                // flag. ACC, GYRO and BARO each have both checks feeding one flag,
                                // while MAG and PROXI_LIGHT have only a probe check.
                                if(!"SUCCESS".equals(subStr[1]) && !"N/A".equals(subStr[1]) && !"".equals(subStr[1])) {
                                    Log.i(TAG,"ACC_PROBE = " + subStr[1]);
                                    ACC = "true";
                                    param.put(ftn + "+" + "ACC" ,ACC);
                                }
                            }
                            if(subStr[0].equals("ACC_STUCK") && ftn.equals("MRSI")){
                                if(!"NOT STUCK".equals(subStr[1]) && !"N/A".equals(subStr[1]) && !"".equals(subStr[1])) {
                                    Log.i(TAG,"ACC_STUCK = " + subStr[1]);
                                    ACC = "true";
                                    param.put(ftn + "+" + "ACC" ,ACC);
                                }
                            }
                            if(subStr[0].equals("GYRO_PROBE") && ftn.equals("MRSI")){
                                if(!"SUCCESS".equals(subStr[1]) && !"N/A".equals(subStr[1]) && !"".equals(subStr[1])) {
                                    Log.i(TAG,"GYRO_PROBE = " + subStr[1]);
                                    GYRO = "true";
                                    param.put(ftn + "+" + "GYRO" ,GYRO);
                                }
                            }
                            if(subStr[0].equals("GYRO_STUCK") && ftn.equals("MRSI")){
                                if(!"NOT STUCK".equals(subStr[1]) && !"N/A".equals(subStr[1]) && !"".equals(subStr[1])) {
                                    Log.i(TAG,"GYRO_STUCK = " + subStr[1]);
                                    GYRO = "true";
                                    param.put(ftn + "+" + "GYRO" ,GYRO);
                                }
                            }
                            if(subStr[0].equals("MAG_PROBE") && ftn.equals("MRSI")){
                                if(!"SUCCESS".equals(subStr[1]) && !"N/A".equals(subStr[1]) && !"".equals(subStr[1])) {
                                    Log.i(TAG,"MAG_PROBE = " + subStr[1]);
                                    MAG = "true";
                                    param.put(ftn + "+" + "MAG" ,MAG);
                                }
                            }
                            if(subStr[0].equals("BARO_PROBE") && ftn.equals("MRSI")){
                                if(!"SUCCESS".equals(subStr[1]) && !"N/A".equals(subStr[1]) && !"".equals(subStr[1])) {
                                    Log.i(TAG,"BARO_PROBE = " + subStr[1]);
                                    BARO = "true";
                                    param.put(ftn + "+" + "BARO" ,BARO);
                                }
                            }
                            if(subStr[0].equals("BARO_STUCK") && ftn.equals("MRSI")){
                                if(!"NOT STUCK".equals(subStr[1]) && !"N/A".equals(subStr[1]) && !"".equals(subStr[1])) {
                                    Log.i(TAG,"BARO_STUCK = " + subStr[1]);
                                    BARO = "true";
                                    param.put(ftn + "+" + "BARO" ,BARO);
                                }
                            }
                            if(subStr[0].equals("PROXI_LIGHT_PROBE") && ftn.equals("MRSI")){
                                if(!"SUCCESS".equals(subStr[1]) && !"N/A".equals(subStr[1]) && !"".equals(subStr[1])) {
                                    Log.i(TAG,"PROXI_LIGHT_PROBE = " + subStr[1]);
                                    PROXI_LIGHT = "true";
                                    param.put(ftn + "+" + "PROXI_LIGHT" ,PROXI_LIGHT);
                                }
                            }
                            // A count above 5 raises the flag, so "6" does and "5" does not.
                            // SWELLING_CHARGING_D below follows the same rule.
                            if(subStr[0].equals("AICL_CNT_D")&& ftn.equals("BATD")) {
                                try {
                                    if (Integer.parseInt(subStr[1]) > 5) {
                                        AICL_COUNT = "true";
                                        param.put(ftn + "+" + "AICL_IS", AICL_COUNT);
                                        param.put(ftn + "+" + "AICL_COUNT", subStr[1]);
                                    }
                                } catch (NumberFormatException e) {
                                }
                            }
                            if(subStr[0].equals("SWELLING_CHARGING_D") && ftn.equals("BATD")) {
                                try {
                                    if (Integer.parseInt(subStr[1]) > 5) {
                                        SWELLING_CHARGING_COUNT = "true";
                                        param.put(ftn + "+" + "SWELLING_CHARGING_IS", SWELLING_CHARGING_COUNT);
                                        param.put(ftn + "+" + "SWELLING_CHARGING_COUNT", subStr[1]);
                                    }
                                } catch (NumberFormatException e) {
                                }
                            }

                            // Example: values 150 then 80 across two records give BLVE_CNT 230 and
                            // BLVE_DAY 2. The average is 115, which is above 100, so BLVE is
                            // raised, and 115 is also stored as BLVE_D_CNT. A non-numeric value is
                            // caught after BLVE_DAY has already grown, so that record still counts
                            // in the divisor.
                            if(subStr[0].equals("BLVE") && ftn.equals("BPCN")) {
                                try {
                                    BLVE_DAY += 1;
                                    BLVE_CNT += Double.parseDouble(subStr[1]);
                                    if (BLVE_CNT/BLVE_DAY > 100) {
                                        BLVE = "true";
                                        param.put(ftn + "+" + "BLVE_IS", BLVE);
                                    }
                                    param.put(ftn + "+" + "BLVE_DAY", Double.toString(BLVE_DAY));
                                    param.put(ftn + "+" + "BLVE_CNT", Double.toString(BLVE_CNT));
                                    param.put(ftn + "+" + "BLVE_D_CNT", Double.toString(BLVE_CNT/BLVE_DAY));
                                } catch (NumberFormatException e) {
                                }
                            }

                            if(subStr[0].equals("DRSN") && ftn.equals("BPCN")) {
                                try {
                                    // Needs at least three slash-separated parts, and index 0 is
                                    // ignored. Example: "9/2/0" adds 2 to DRSN_Airplane and 0 to
                                    // DRSN_UPSM. Fewer parts throw ArrayIndexOutOfBoundsException,
                                    // which is caught and ignored. If the second part parses
                                    // and the third does not, the airplane total has already
                                    // grown.
                                    String[] DRSN_sub = subStr[1].split("/");
                                    DRSN_Airplane += Integer.parseInt(DRSN_sub[1]);
                                    DRSN_UPSM += Integer.parseInt(DRSN_sub[2]);
                                    if (DRSN_Airplane > 0 || DRSN_UPSM > 0) {
                                        DRSN = "true";
                                        param.put(ftn + "+" + "DRSN_IS", DRSN);
                                        param.put(ftn + "+" + "DRSN_AIRPLANE", Integer.toString(DRSN_Airplane));
                                        param.put(ftn + "+" + "DRSN_UPSM", Integer.toString(DRSN_UPSM));
                                    }
                                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                }
                            }

                            // The height is stored as text with the record's minute timestamp.
                            if(subStr[0].equals("FF_HEIGHT") && ftn.equals("MRSI")){
                                U_FallInfo.mTime = timeString;
                                U_FallInfo.mHeight = subStr[1];
                                FallListData.add(U_FallInfo);
                            }
                            if(subStr[0].equals("FF_TIME") && ftn.equals("MRSI")) {
                            }
                            // A value of "0" is ignored. Any other value is listed, but only
                            // values that parse as ints are added to UB_CON_CNT.
                            if(subStr[0].equals("UB_CON") && ftn.equals("DPUI")) {
                                if (!"0".equals(subStr[1])){
                                    U_BConnInfo.mTime = timeString;
                                    U_BConnInfo.mConnCount = subStr[1];
                                    UBConnList.add(U_BConnInfo);

                                    try {
                                        UB_CON_CNT += Integer.parseInt(subStr[1]);
                                        param.put(ftn+"+UB_CON_CNT", Integer.toString(UB_CON_CNT));
                                    } catch (NumberFormatException e){
                                    }
                                }
                            }

                            // param is updated even when the value fails to parse, and then holds
                            // the unchanged running total.
                            if(subStr[0].equals("CC_WLVTM") && ftn.equals("UUSB")) {
                                try {
                                    WLVTM_TOTAL += Integer.parseInt(subStr[1]);
                                } catch (NumberFormatException e){
                                }
                                param.put(ftn+"+CC_WLVTM_TOTAL", Integer.toString(WLVTM_TOTAL));
                            }
                            //COOL
                            if((subStr[0].equals("LV") || subStr[0].equals("ELV")) && ftn.equals("COOL")) {
                                Log.i(TAG, "COOLDOWN  : nlgValue[1] " + subStr[1]);
                                // LV and ELV values go into the same list, each as "time=value".
                                CooldownList.add(timeString + "=" + subStr[1]);
                            }
                            if(subStr[0].equals("I2CF_AF") && ftn.equals("CAMI")) {//CAM_FRONT_AF_I2C_FAIL
                                Log.i(TAG, "CAM_FRONT_AF_I2C_FAIL  : nlgValue[1] " + subStr[1]);
                                // A non-numeric value is ignored. Only counts above
                                // zero are recorded, stamped with the date-only format.
                                try {
                                    if (Integer.parseInt(subStr[1]) > 0) {
                                        Cam_Front_AF_I2C_FAIL.add(timeString_date + "=" + subStr[1]);
                                    }
                                } catch (NumberFormatException e) {
                                }
                            }
                        }
                    }
                }
            }
            // A field without the delimiter maps its whole text to null. Since fields are visited
            // from last to first, a key repeated within one record ends up holding its earliest
            // value.
            if(nlgValue.length < 2) {
                dqaMap.put(nlgValue[0], null);
            } else {
                dqaMap.put(nlgValue[0], nlgValue[1]);
            }
        }
        return dqaMap;
    }

    /**
     * Accepts text that parses as a JSON object or, failing that, as a JSON array. It rejects null
     * and any object that contains an empty-string key.
     */
    public static boolean valid_json(final String json) {
        if (json == null)
            return false;
        try {
            JSONObject js = new JSONObject(json);
            if(js.has("")){
                return false;
            }
        } catch (JSONException e) {
            // Only reached when object parsing fails. An array passes without the empty-key check.
            try{
                JSONArray js = new JSONArray(json);
            }catch (JSONException e1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up one flattened value by its ftn+"+"+key name. An empty param, as before any payload
     * was parsed, gives "not support", and a missing key gives "not exist yet". Example:
     * "UUSB+CC_SHORT" returns "true" once any CC short check has fired.
     */
    public static String getDataValue(String inStr) {
        String value;
        if(!param.isEmpty()){
            if(param.containsKey(inStr)){
                value = param.get(inStr).toString();
            }else{
                value = "not exist yet";
            }
        }else{
            value = "not support";
        }
        Log.i(TAG,"_BC_ getDataValue -" + inStr + " : " + value);
        return value;
    }

    /**
     * Reads the storage unique number from the first of these files that exists, upper-cased. The
     * order is JDM_FILE_PATH, UN_UFS_R_OS_FILE_PATH, UN_UFS_FILE_PATH, UN_EMMC_R_OS_FILE_PATH,
     * then UN_EMMC_CID_FILE_PATH. If none exists it returns eighteen zeros.
     */
    public static String getUn(){
        String UnNumber = "";
        if((new File(JDM_FILE_PATH)).exists()){
            UnNumber = Common.GetTextFromFile(JDM_FILE_PATH).toUpperCase(Locale.getDefault());
        }else if((new File(UN_UFS_R_OS_FILE_PATH)).exists()){
            UnNumber = Common.GetTextFromFile(UN_UFS_R_OS_FILE_PATH).toUpperCase(Locale.getDefault());
        }else if((new File(UN_UFS_FILE_PATH)).exists()){
            UnNumber = Common.GetTextFromFile(UN_UFS_FILE_PATH).toUpperCase(Locale.getDefault());
        }else if((new File(UN_EMMC_R_OS_FILE_PATH)).exists()){
            UnNumber = Common.GetTextFromFile(UN_EMMC_R_OS_FILE_PATH).toUpperCase(Locale.getDefault());
        }else if((new File(UN_EMMC_CID_FILE_PATH)).exists()){
            // The CID fallback builds 'c', then two characters from the name file chosen by the
            // CID's first two characters, then CID characters 18 to 29. An unlisted prefix leaves
            // out the name part. Example: prefix "15" with name "ABCDEF" gives "cAB" followed by
            // the twelve CID characters, since char + String concatenates as text.
            String unInfo = Common.GetTextFromFile(UN_EMMC_CID_FILE_PATH);
            String unInfo_name = Common.GetTextFromFile(UN_EMMC_MEMORYNAME_FILE_PATH);
            try {
                String unInfoManfYear = unInfo.substring(0, 2);
                if (unInfoManfYear.equalsIgnoreCase("15"))
                    UnNumber = 'c' + unInfo_name.substring(0, 2) + unInfo.substring(18, 30);
                else if (unInfoManfYear.equalsIgnoreCase("02") || unInfoManfYear.equalsIgnoreCase("45"))
                    UnNumber = 'c' + unInfo_name.substring(3, 5) + unInfo.substring(18, 30);
                else if (unInfoManfYear.equalsIgnoreCase("11") || unInfoManfYear.equalsIgnoreCase("90"))
                    UnNumber = 'c' + unInfo_name.substring(1, 3) + unInfo.substring(18, 30);
                else if (unInfoManfYear.equalsIgnoreCase("FE"))
                    UnNumber = 'c' + unInfo_name.substring(4, 6) + unInfo.substring(18, 30);
                else
                    UnNumber = 'c' + unInfo.substring(18, 30);
                // Upper-casing also turns the leading 'c' into 'C'.
                UnNumber = UnNumber.toUpperCase(Locale.getDefault());
            } catch (StringIndexOutOfBoundsException e) {
                // A CID shorter than 30 characters, or a name too short for its slice, ends up
                // here with the same eighteen-zero value as when no file exists.
                UnNumber = "000000000000000000";
                e.printStackTrace();
            }

        }else UnNumber = "000000000000000000";

        return UnNumber;
    }

    /**
     * Reflects only the most recent getDataDQA call, and is false before the first one.
     */
    public static boolean isDqaModel(){
        return isSupport;
    }

    /**
     * Non-static inner holder for one provider row. getDataDQA fills it through the no-argument
     * constructor and the setters.
     */
    public class SimpleLog{
        private String _id;
        private long timestamp;
        private String data;

        public SimpleLog(){}

        /**
         * Delegates to the full constructor with an empty id.
         */
        public SimpleLog(long timestamp, String data){
            this("",timestamp,data);
        }

        public SimpleLog(String id, long timestamp, String data){
            _id = id;
            this.timestamp = timestamp;
            this.data = data;
        }

        public String getId(){
            return _id;
        }

        public void setId(String id){
            _id = id;
        }

        public long getTimestamp(){
            return timestamp;
        }

        public void setTimestamp(long timestamp){
            this.timestamp = timestamp;
        }

        public String getData(){
            return data;
        }

        public void setData(String data){
            this.data = data;
        }
    }

    /**
     * Column names getDataDQA reads from the provider cursor: _ID from BaseColumns, plus data and
     * timestamp. The remaining constants describe a table named logs with an auto-increment id, an
     * integer timestamp and a text data column.
     */
    public class TableInfo implements BaseColumns{
        public static final String TABLE_NAME = "logs";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_DATA = "data";

        public static final String DATABASE_NAME = "SamsungAnalytics.db";
        public static final int DATABASE_VERSION = 1;
        /**
         * Builds "create table logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER,
         * data TEXT)", with _ID supplying "_id" from BaseColumns.
         */
        public static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME +
                " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_NAME_TIMESTAMP +" INTEGER, "+
                COLUMN_NAME_DATA +" TEXT)";
    }
}
