/*
 * Prepares an activity to stay in front. BlockSystemKey adds window flags that keep the screen on,
 * turn it on, dismiss the keyguard and show the window over the lock screen. It then passes the
 * recent-apps, home and KEYCODE_WINK key codes for the activity's component to
 * Utils.setSystemKeyBlock with true. A null activity makes the call do nothing.
 */
package com.samsung.android.app.repaircal.control;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.samsung.android.app.repaircal.utils.Utils;

public class GcKeyBlocker {

    public final static int KEYCODE_WINK = 1082;
    private final static int SAMSUNG_INPUTKEYCODE = 1000;
    
    public GcKeyBlocker() {
        
    }
    
    public void BlockSystemKey(Activity activity) {
        
        if(activity == null){
            return;
        }
        
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        activity.getWindow().addFlags(flags);

        //Recent Apps Key Event
        Utils.setSystemKeyBlock(activity.getComponentName(), KeyEvent.KEYCODE_APP_SWITCH, true);
        //Home Key Event
        Utils.setSystemKeyBlock(activity.getComponentName(), KeyEvent.KEYCODE_HOME, true);
        //Wink Key Event
        Utils.setSystemKeyBlock(activity.getComponentName(), KEYCODE_WINK, true);
    }
}
