/*
 * Stand-in for the vendor window manager's system key table, behind
 * IWindowManager.requestSystemKeyEvent (stubs/VendorFramework.java): which component asked for
 * which system key.
 */
package com.samsung.android.view;

import android.content.ComponentName;

import java.util.HashMap;
import java.util.Map;

public class SystemKeyRequests {
    private static final Map<Integer, ComponentName> sRequests = new HashMap<>();

    public static synchronized boolean request(int keyCode, ComponentName component, boolean request) {
        if (request) {
            sRequests.put(keyCode, component);
        } else {
            sRequests.remove(keyCode);
        }
        return true;
    }

    public static synchronized ComponentName getRequester(int keyCode) {
        return sRequests.get(keyCode);
    }
}
