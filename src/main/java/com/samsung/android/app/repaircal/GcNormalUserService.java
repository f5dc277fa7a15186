/*
 * Bound service that hands clients a stub of the normal-user interface; createLog logs and returns
 * true without using its argument, and basicTypes does nothing.
 */
package com.samsung.android.app.repaircal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class GcNormalUserService extends Service {
    private static final String TAG = "GcNormalUserService";

    private final IRcNormalUserInterface.Stub mBinder = new IRcNormalUserInterface.Stub() {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }

        @Override
        public boolean createLog(boolean isOn) {
            Log.i(TAG, "createLog");
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) { return mBinder;}
}
