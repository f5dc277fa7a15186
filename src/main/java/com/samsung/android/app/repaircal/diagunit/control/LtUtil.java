/*
 * Asks the platform window manager, which it finds by reflection, to route a given key code and
 * meta key events to a component. The class and its singleton are looked up at run time, so on a
 * device that lacks them the call logs the exception and returns.
 */
package com.samsung.android.app.repaircal.diagunit.control;

import android.content.ComponentName;
import android.util.Log;

import java.lang.reflect.Method;

public class LtUtil {

    public static void setSystemKeyBlock(ComponentName c, int keycode, boolean monitoring) {

        try {
            Class<?> classSemWindowMgr = Class.forName("com.samsung.android.view.SemWindowManager");

            if (classSemWindowMgr != null) {
                // Instance : return SemWindowManager
                Class[] args1 = new Class[0];
                Method getInstance = classSemWindowMgr.getDeclaredMethod("getInstance", args1);
                Object instance = getInstance.invoke(null);
                Class[] args2 = new Class[3];
                args2[0] = Integer.TYPE;
                args2[1] = ComponentName.class;
                args2[2] = Boolean.TYPE;
                Method mForSystemKey = classSemWindowMgr.getDeclaredMethod("requestSystemKeyEvent", args2);

                Class[] args = new Class[2];
                args[0] = ComponentName.class;
                args[1] = Boolean.TYPE;
                Method mForMetaKey = classSemWindowMgr.getMethod("requestMetaKeyEvent", args);

                // The system key request runs first; if it throws, the meta key request is
                // skipped. The monitoring flag is passed unchanged to both.
                mForSystemKey.invoke(instance, keycode, c, monitoring);

                mForMetaKey.invoke(instance, c, monitoring);
            } else
                Log.i("MobileDoctor_LtUtil", "classSemWindowMgr = Null");

        } catch (Exception e) {
            Log.i("MobileDoctor_LtUtil", "MobileDoctor_LtUtil " + e.toString());
        }
    }
}
