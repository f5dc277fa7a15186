/*
 * Checks with a remote update service whether a newer build of the running app exists, and reports
 * the answer through an IUpdater callback. run starts one background thread. That thread builds a
 * query URL from package, device, SIM and ABI details, fetches the reply over HTTP, parses the XML
 * into ResponseData records and hands them to handleResponseData, which calls the listener. The
 * mUnderGoing flag lets only one check run at a time per instance, and setUpdateListener must be
 * called before run. isNetworkOn is a separate probe of the active connection that shares static
 * logging state across all instances.
 */
package com.samsung.android.app.repaircal.AppUpdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.samsung.android.app.repaircal.utils.PackageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GalaxyAppsVersionCheck {

    static final String UPDATE_CHECK_URL = "https://vas.samsungapps.com/stub/stubUpdateCheck.as";
    static final String DEVICE_ID = "SAMSUNG-";
    /**
     * Per-app resultCode that means a newer version can be downloaded; any other code, including
     * "0", counts as no update.
     */
    static final String UPDATE_CHECK_UPDATE_AVAILABLE = "2";

    static final String ABI_TYPE_32 = "32";
    static final String ABI_TYPE_64 = "64";
    static final String ABI_TYPE_WRONG = "ex";

    private static final String TAG = "GalaxyAppsVersionCheck";
    private static final int CONNECTION_TIMEOUT = 3000;

    /**
     * Minimum gap in milliseconds between repeated network log lines while the transport type
     * stays the same.
     */
    private static final long MIN_ACTIVE_NETWORK_LOGGING_TIME = 60000;
    /**
     * Static, so the last logged transport type and time are shared by every instance; -1 stands
     * for no matching transport or nothing logged yet.
     */
    private static final AtomicInteger sLastNetworkType = new AtomicInteger(-1);
    private static final AtomicLong sLastActiveNetworkLoggingTime = new AtomicLong(0);

    private static final SparseArray<String> sNetworkTypeName = new SparseArray<>();

    static {
        sNetworkTypeName.append(NetworkCapabilities.TRANSPORT_CELLULAR, "TRANSPORT_CELLULAR");
        sNetworkTypeName.append(NetworkCapabilities.TRANSPORT_WIFI, "TRANSPORT_WIFI");
        sNetworkTypeName.append(NetworkCapabilities.TRANSPORT_ETHERNET, "TRANSPORT_ETHERNET");
    }

    /**
     * Order matters: isNetworkOn reports the first of these that the active network has, so a
     * network with both cellular and Wi-Fi counts as cellular.
     */
    private static final int[] sNetworkType = {
            NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_WIFI,
            NetworkCapabilities.TRANSPORT_ETHERNET,
    };

    /**
     * Claimed in run and released in handleResponseData; it stays set for the whole background
     * check.
     */
    private final AtomicBoolean mUnderGoing = new AtomicBoolean();
    private final Context mContext;
    private final String mDefaultExtUk;
    /**
     * Only the existence of this file matters, not its content; when it exists, the pd query
     * parameter becomes 1.
     */
    private final String PD_TEST_PATH = Environment.getDataDirectory().getAbsolutePath() + "/local/tmp/test.test";
    private IUpdater mUpdater;

    public GalaxyAppsVersionCheck(Context context) {
        mContext = context;
        mUnderGoing.set(false);
        // Read once here; the same value is sent as the extuk parameter on every check by this
        // instance.
        mDefaultExtUk = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns true only when the active network carries cellular, Wi-Fi or Ethernet transport; a
     * null context or a missing ConnectivityManager gives false, the latter without logging.
     */
    public boolean isNetworkOn(Context context) {
        if (context == null) return false;
        boolean active = false;

        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            int type = -1;

            if (capabilities != null) {
                type = Arrays.stream(sNetworkType)
                        .filter(capabilities::hasTransport)
                        .findFirst().orElse(-1);
                active = (type != -1);
            }

            // log if networkType is changed
            final boolean isNeedToLog = (sLastNetworkType.get() != type
                    || (System.currentTimeMillis() - sLastActiveNetworkLoggingTime.get()) > MIN_ACTIVE_NETWORK_LOGGING_TIME);
            // Logging also repeats once more than 60000 ms have passed since the last log, e.g.
            // last log at 10,000 ms and a call at 70,001 ms logs again even with the same type.
            if (isNeedToLog) {
                sLastActiveNetworkLoggingTime.set(System.currentTimeMillis());
                sLastNetworkType.set(type);
                // With no capabilities, type stays -1 and "network off" is logged; a network with
                // only other transports logs "others".
                Log.i(TAG, "checkActiveNetwork ] " + (capabilities == null ? "network off" : "transport type is " + (active ? sNetworkTypeName.get(type) : "others")));
            }
        }

        return active;
    }

    public void setUpdateListener(IUpdater listener) {
        mUpdater = listener;
    }

    public void run() {
        // compareAndSet checks and claims the flag in one atomic step, so two concurrent calls
        // cannot both start a thread.
        if (!mUnderGoing.compareAndSet(false, true)) {
            Log.e(TAG, "App update check is already running");
            return;
        }

        // Network I/O runs off the caller's thread, and the listener is invoked on this new
        // thread, not on the caller's.
        new Thread(() -> handleResponseData(checkUpdateFromServer())).start();
    }

    /**
     * Returns null on any IOException, including a non-200 status or a timeout, and also when
     * parseUpdateCheckResult rejects the top-level result code.
     */
    protected ArrayList<ResponseData> checkUpdateFromServer() {
        ArrayList<ResponseData> result = null;
        HttpURLConnection connection = null;
        try {
            connection = openConnection(getURL());
            StringBuilder httpResponse = getHttpResponse(connection);
            result = parseUpdateCheckResult(httpResponse);
        } catch (IOException e) {
            Log.e(TAG, "checkUpdateFromServer() ] Exception e : " + e.getMessage());
        } finally {
            // Runs on success and failure; connection is still null if getURL or openConnection
            // threw.
            disconnect(connection);
        }

        return result;
    }

    /**
     * Makes two passes over one parser: the first scans up to the first resultMsg looking for the
     * overall resultCode, and the second continues from there and builds the per-app records. A
     * parser error ends parsing but still returns the records gathered so far, possibly an empty
     * list.
     */
    private ArrayList<ResponseData> parseUpdateCheckResult(StringBuilder doc) {
        XmlPullParser xpp;
        int eventType;
        ResponseData responseData;
        ArrayList<ResponseData> responseDataArrayList = new ArrayList<>();
        try {
            boolean resultMessageReady = false;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            xpp = factory.newPullParser();
            xpp.setInput(new StringReader(doc.toString()));
            eventType = xpp.getEventType();
            String name;

            String resultCode = "";
            // The last resultCode seen before the first resultMsg wins; the loop stops just past
            // that resultMsg, so the second loop starts on the per-app data.
            while (!resultMessageReady && eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    name = xpp.getName();
                    if ("resultCode".equals(name)) {
                        resultCode = xpp.nextText();
                    } else if ("resultMsg".equals(name)) {
                        resultMessageReady = true;
                        xpp.nextText();
                    }
                }
                eventType = xpp.next();
            }

            // Only "0" is accepted; a missing code stays empty and fails too, so the caller gets
            // null rather than an empty list.
            if (resultCode.isEmpty() || !"0".equals(resultCode)) {
                Log.e(TAG, "parseUpdateCheckResult error");
                return null;
            }

            responseData = new ResponseData();
            // Each appId starts a new record and each productName adds the current record to the
            // list, so a record is kept only if its productName appears. Tags after productName
            // still write into the already-added record until the next appId, and tags before any
            // appId fill the initial record.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    name = xpp.getName();
                    switch (name) {
                        case "appId":
                            responseData = new ResponseData();
                            responseData.appId = xpp.nextText();
                            break;
                        case "resultCode":
                            responseData.resultCode = xpp.nextText();
                            break;
                        case "resultMsg":
                            responseData.resultMsg = xpp.nextText();
                            break;
                        case "versionName":
                            responseData.versionName = xpp.nextText();
                            break;
                        case "versionCode":
                            responseData.versionCode = xpp.nextText();
                            break;
                        case "contentSize":
                            responseData.contentSize = xpp.nextText();
                            break;
                        case "productId":
                            responseData.productId = xpp.nextText();
                            break;
                        case "productName":
                            responseData.productName = xpp.nextText();
                            responseDataArrayList.add(responseData);
                            break;
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "parseUpdateCheckResult() - " + e.getMessage());
        }

        return responseDataArrayList;
    }

    /**
     * success only feeds the log: any invalid entry marks it false. The callback receives just
     * updateAvailable, taken from the valid entry whose appId equals this app's package name, or
     * the last such entry if there are several.
     */
    protected void handleResponseData(ArrayList<ResponseData> result) {
        boolean success = (result != null) && !result.isEmpty();
        boolean updateAvailable = false;

        if (success) {
            for (ResponseData entry : result) {
                if (entry.isValidResponse()) {
                    if (mContext.getPackageName().equals(entry.appId)) {
                        updateAvailable = isUpdateAvailable(entry);
                    }
                } else {
                    success = false;
                }
            }
        }

        Log.i(TAG, "handleResponseData ] onPostExecute success : " + success + ", needDownload : " + updateAvailable);
        // Cleared before the callback so the listener may start another check from inside
        // onUpdateResult.
        mUnderGoing.set(false);
        mUpdater.onUpdateResult(updateAvailable);
    }

    String getURL() {
        Uri.Builder ub = Uri.parse(UPDATE_CHECK_URL).buildUpon();
        String packageName = mContext.getPackageName();
        // appId joins package name and version code with "@", e.g. version code 120 yields
        // "<package>@120".
        String appId = packageName + "@" + PackageUtils.getVersionCode(mContext, packageName);
        String systemId = getSystemId();
        UpdateInfo info = new UpdateInfo();

        // cc is always sent empty, and mcc and mnc are empty strings when no usable SIM operator
        // code exists.
        ub.appendQueryParameter("appId", appId)
                .appendQueryParameter("callerId", packageName)
                .appendQueryParameter("deviceId", getDeviceId())
                .appendQueryParameter("mcc", info.getPhoneInfo(mContext, true))
                .appendQueryParameter("mnc", info.getPhoneInfo(mContext, false))
                .appendQueryParameter("csc", info.getCsc())
                .appendQueryParameter("cc", "")
                .appendQueryParameter("sdkVer", getSdkVer())
                .appendQueryParameter("systemId", systemId)
                .appendQueryParameter("abiType", getAbiType())
                .appendQueryParameter("extuk", mDefaultExtUk)
                .appendQueryParameter("pd", getPd());

        return ub.toString();
    }

    String getSystemId() {
        // Wall-clock time minus time since boot gives the boot moment in epoch milliseconds, e.g.
        // 1,000,000 - 200,000 = 800,000; the value shifts if the wall clock is changed.
        return String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    private String getDeviceId() {
        // replaceFirst treats DEVICE_ID as a regular expression and removes its first match
        // anywhere in the model name, not only at the start.
        return android.os.Build.MODEL.replaceFirst(DEVICE_ID, "");
    }

    String getSdkVer() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    String getAbiType() {
        // A device listing any 64-bit ABI reports 64 even if it also supports 32-bit ABIs.
        if (android.os.Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            return ABI_TYPE_64;
        } else if (android.os.Build.SUPPORTED_32_BIT_ABIS.length > 0) {
            return ABI_TYPE_32;
        } else {
            Log.e(TAG, "getAbiType() error "
                    + Arrays.toString(android.os.Build.SUPPORTED_64_BIT_ABIS) + " "
                    + Arrays.toString(android.os.Build.SUPPORTED_32_BIT_ABIS));
            return ABI_TYPE_WRONG;
        }
    }

    private String getPd() {
        return isPreDeployVersionCheckMode() ? "1" : "0";
    }

    private boolean isPreDeployVersionCheckMode() {
        return new File(PD_TEST_PATH).exists();
    }

    HttpURLConnection openConnection(final String addr) throws IOException {
        URL url = new URL(addr);
        return (HttpURLConnection) url.openConnection();
    }

    private void disconnect(HttpURLConnection con) {
        if (con != null) {
            con.disconnect();
        }
    }

    private StringBuilder getHttpResponse(HttpURLConnection conn) throws IOException {
        // Connect and read each time out after 3000 ms; a timeout surfaces as an IOException that
        // checkUpdateFromServer catches.
        conn.setConnectTimeout(CONNECTION_TIMEOUT);
        conn.setReadTimeout(CONNECTION_TIMEOUT);
        conn.setInstanceFollowRedirects(true);
        int responseCode = conn.getResponseCode();
        // Any status other than 200 becomes an IOException, so the caller treats it like a network
        // failure.
        if (HttpURLConnection.HTTP_OK != responseCode) {
            throw new IOException("status code " + conn.getResponseCode() + " != " + HttpURLConnection.HTTP_OK);
        }

        StringBuilder builder;

        // readLine drops line terminators, so the lines are joined with no separators before XML
        // parsing.
        try (BufferedReader reader = getBufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
            builder = new StringBuilder();
            String temp;
            while ((temp = reader.readLine()) != null) {
                builder.append(temp);
            }
        }

        return builder;
    }

    /**
     * Package-private and overridable, like openConnection and getURL, so a subclass in this
     * package can supply its own reader.
     */
    BufferedReader getBufferedReader(InputStreamReader is) {
        return new BufferedReader(is);
    }

    private boolean isUpdateAvailable(ResponseData data) {
        // Compares the per-app resultCode, not the top-level one, against "2".
        return UPDATE_CHECK_UPDATE_AVAILABLE.equals(data.resultCode);
    }

    /**
     * Plain holder filled tag by tag by parseUpdateCheckResult; each field is the raw text from
     * the XML and stays null if its tag is absent.
     */
    public static class ResponseData {
        public String resultCode;
        public String resultMsg;
        public String appId;
        public String versionName;
        public String versionCode;
        public String productName;
        public String productId;
        public String contentSize;

        public boolean isValidResponse() {
            // resultCode and resultMsg are not required; each other field must be non-null and
            // non-empty.
            boolean valid = !TextUtils.isEmpty(productName) && !TextUtils.isEmpty(appId) &&
                    !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(versionCode) &&
                    !TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(contentSize);

            if (!valid) {
                Log.e(TAG, "isValidResponse() ] ResponseData is not valid");
            }

            return valid;
        }
    }
}
