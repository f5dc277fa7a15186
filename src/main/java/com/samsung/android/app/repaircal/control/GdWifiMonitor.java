/*
 * Tracks whether a Wi-Fi network is available by registering a ConnectivityManager callback, on
 * API 21 and above only. The constructor prepares the Wi-Fi request and the manager, register
 * installs the callback, and unregister removes it. The connection flag is static, so every
 * instance and the static isWifiConnected share it.
 */
package com.samsung.android.app.repaircal.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

public class GdWifiMonitor {
    private static final String TAG = "WifiMonitor";

    ConnectivityManager.NetworkCallback mNetworkCallback;
    private NetworkRequest mNetworkRequest;
    private ConnectivityManager mConnectivityManager;
    /**
     * Static flag shared by all instances. Constructing a new monitor resets it to false even if
     * another monitor's callback is still active.
     */
    private static boolean mIsWifiConnected;
    private Context mContext;
    private IGdWifiListener mGdWifiListener;

    public interface IGdWifiListener
    {
        void onGdWifiAvailable(Network network);
    }

    /**
     * Only new availability is forwarded to the listener, not loss. A listener set after
     * onAvailable has fired misses that event.
     */
    public void setGdWifiListener(IGdWifiListener listener)
    {
        mGdWifiListener = listener;
    }

    public GdWifiMonitor(Context context){

        mContext = context;
        mGdWifiListener = null;
        mIsWifiConnected = false;

        if (android.os.Build.VERSION.SDK_INT >= 21) {

            mNetworkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();

            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        }
    }

    /**
     * Each call creates a new callback and replaces the field, so only the latest one can be
     * removed by unregister.
     */
    public boolean register() {

        if (android.os.Build.VERSION.SDK_INT >= 21) {

            mNetworkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Log.i(TAG, "Wifi Connected");
                    mIsWifiConnected = true;
                    if(mGdWifiListener != null) {
                        mGdWifiListener.onGdWifiAvailable(network);
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Log.i(TAG, "Wifi Disonnected");
                    mIsWifiConnected = false;
                }
            };

            mConnectivityManager.registerNetworkCallback(mNetworkRequest, mNetworkCallback);

            return true;

        } else {

            return false;

        }
    }

    /**
     * Needs a prior register on API 21 and above, because the callback is only created there. The
     * flag is cleared before unregistering.
     */
    public boolean unregister() {

        mIsWifiConnected = false;

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            return true;
        } else {
            return false;
        }
    }

    public static boolean isWifiConnected() {
        return mIsWifiConnected;
    }
}
