/*
 * Runs one app component under Robolectric and reports the result. start prepares the device and
 * the bound service through Host, builds an intent from system properties, launches the component,
 * then advances the main looper in 100 ms steps. print then reports the windows' visible texts,
 * the latest toast and alert dialog, the activities and services the app started, and a PNG of the
 * topmost window. The exit trap covers only the launch and the looper run. It is cleared before
 * print, so a call to System.exit still leaves a report.
 */
package com.samsung.android.app.repaircal.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start command (see README): starts the launcher activity, or the activity, service or
 * intent action given as -Dstart=..., on the stand-in phone, lets the main looper run for
 * -Dseconds (3), then prints what the screen shows and writes the window to target/start.png.
 * -Dmodel sets the phone's model (Host.MODEL); -Dextra.NAME=VALUE puts an int, boolean or string
 * extra into the intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Used for names that start with '.', for the launch intent, and to limit action lookups to
     * the app.
     */
    private static final String PACKAGE = "com.samsung.android.app.repaircal";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set first, so that System.exit anywhere in startup throws ExitException, which is caught
        // below, instead of ending the JVM.
        Host.trapExit();
        try {
            Host.phone(System.getProperty("model", Host.MODEL));
            // Set up before the launch, so that a bindService call made during onCreate already
            // gets the binder.
            Host.diagnosticsService();
            Intent intent = intent(app, System.getProperty("start", ""));
            for (String key : System.getProperties().stringPropertyNames()) {
                if (key.startsWith("extra.")) {
                    String value = System.getProperty(key);
                    // The value's form picks the type: extra.mode=2 becomes the int extra mode,
                    // "007" becomes 7, "true" becomes a boolean, and "1.5" stays a string.
                    // substring(6) drops "extra.".
                    if (value.matches("-?\\d+")) {
                        intent.putExtra(key.substring(6), Integer.parseInt(value));
                    } else if (value.matches("true|false")) {
                        intent.putExtra(key.substring(6), Boolean.parseBoolean(value));
                    } else {
                        intent.putExtra(key.substring(6), value);
                    }
                }
            }
            System.out.println("start: " + intent);
            // The component's class decides whether it is started as a service or as an activity.
            Class<?> target = Class.forName(intent.getComponent().getClassName());
            if (Service.class.isAssignableFrom(target)) {
                // Creates the service, then calls onStartCommand with flags 0 and startId 1.
                Robolectric.buildService(target.asSubclass(Service.class), intent).create().startCommand(0, 1);
            } else {
                // setup runs the activity through create, start, postCreate, resume and visible.
                Robolectric.buildActivity(target.asSubclass(Activity.class), intent).setup();
            }
            // With the default of 3 seconds this makes 30 steps, and -Dseconds=5 makes 50. Each
            // step advances the looper clock by 100 ms, and the short real sleep gives background
            // threads time to run.
            for (long ms = 0; ms < Long.getLong("seconds", 3) * 1000; ms += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (Host.ExitException e) {
            // The message has the form System.exit(n).
            System.out.println("the app called " + e.getMessage());
        } finally {
            // Other exceptions are not caught, so the trap is cleared and the exception then ends
            // the run before print.
            System.setSecurityManager(null);
        }
        print(app);
    }

    /** A class name (from the app package when it starts with '.') or an intent action. */
    private static Intent intent(Application app, String start) {
        if (start.isEmpty()) {
            // With no start property the app's launcher activity is used.
            return app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        }
        String name = start.startsWith(".") ? PACKAGE + start : start;
        try {
            // A name that loads as a class becomes an explicit component. Any other value is
            // treated as an action.
            Class.forName(name);
            return new Intent().setClassName(app, name);
        } catch (ClassNotFoundException e) {
            Intent intent = new Intent(start).setPackage(PACKAGE);
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            // Services are searched only when no activity matches, and the first match is used.
            // When neither matches, get(0) throws IndexOutOfBoundsException.
            if (found.isEmpty()) {
                found = app.getPackageManager().queryIntentServices(intent, 0);
                return intent.setClassName(app, found.get(0).serviceInfo.name);
            }
            return intent.setClassName(app, found.get(0).activityInfo.name);
        }
    }

    private static void print(Application app) throws Exception {
        // The windows are listed in the order they were added, so the last one is the newest and
        // is the one drawn below.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (View window : windows) {
            System.out.println("window " + window.getClass().getSimpleName() + ":");
            printTexts(window, "  ");
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is reported, and only if it is an AlertDialog that is still
        // showing.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
                    + shadowOf((AlertDialog) dialog).getMessage());
        }
        // Each call takes the next started intent off the queue, so the loop lists each one once.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started activity: " + next + " " + next.getExtras());
        }
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("started service: " + next);
        }
        if (!windows.isEmpty()) {
            View top = windows.get(windows.size() - 1);
            // createBitmap rejects a zero size, so a window that was never laid out still gets a
            // 1x1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()),
                    Bitmap.Config.ARGB_8888);
            top.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/start.png");
        }
    }

    private static void printTexts(View view, String indent) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and every depth uses the same indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
