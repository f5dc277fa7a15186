/*
 * Robolectric tests of the app's two services and of the encrypted log records. The first test
 * calls the normal user service through its AIDL proxy, the second sends the stop action to the
 * diagnostics service, and the third checks the comma-separated records that GdPreferences and
 * GDBundle write to the log. records() splits each logged message of a tag at its commas, so the
 * checks can read the fields by position.
 */
package com.samsung.android.app.repaircal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;

import com.samsung.android.app.repaircal.control.GdPreferences;
import com.samsung.android.app.repaircal.core.GDBundle;
import com.samsung.android.app.repaircal.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ServicesAndLogTest {

    @Test
    public void anotherAppCallsCreateLogThroughTheProxy() throws Exception {
        Intent bind = new Intent().setClassName(RuntimeEnvironment.getApplication(), GcNormalUserService.class.getName());
        // Builds and creates the service and keeps the Stub binder that onBind returns.
        IBinder stub = Robolectric.buildService(GcNormalUserService.class, bind).create().get().onBind(bind);
        // Another process holds no local interface, so asInterface gives the Proxy and each call
        // crosses a Parcel.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                // Hands every transaction to the real Stub, so the arguments and the reply really
                // pass through Parcels.
                return stub.transact(code, data, reply, flags);
            }
        };
        IRcNormalUserInterface service = IRcNormalUserInterface.Stub.asInterface(remote);
        // Checks that asInterface gave the Proxy and not the Stub itself, which is the path
        // another process would take.
        assertTrue(service.getClass().getName().endsWith("$Proxy"));
        assertTrue(service.createLog(true));
    }

    @Test
    public void theStopActionEndsTheProcess() throws Exception {
        Host.phone(Host.MODEL);
        // The stop action must resolve through the manifest to DiagnosticsService.
        Intent stop = new Intent("com.samsung.android.app.repaircal.STOP_DIAGNOSTICS_SERVICE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String service = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(stop, 0)
                .get(0).serviceInfo.name;
        assertEquals(DiagnosticsService.class.getName(), service);
        // Handling the stop command is expected to kill the current process.
        Robolectric.buildService(DiagnosticsService.class, stop).create().startCommand(0, 1);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static List<String[]> records(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg.split(",")).collect(Collectors.toList());
    }

    @Test
    public void preferencesAndBundlesAreLoggedAsEncryptedRecords() throws Exception {
        // Storing one preference is expected to write exactly one log record.
        GdPreferences.set(RuntimeEnvironment.getApplication(), "selected_parts", "BATT,DISP");
        GDBundle bundle = new GDBundle("start_diag_bundle");
        // 4500 characters, so the bundle's log message exceeds 2000 characters and is split.
        bundle.putString("selected_parts", "x".repeat(4500));
        bundle.toJsonString();

        List<String[]> preference = records("GdPreferences");
        assertEquals(1, preference.size());
        String[] record = preference.get(0);
        // Five fields: the marker "gdslog", "1", the wrapped key, the IV and the ciphertext.
        assertEquals(5, record.length);
        assertEquals("gdslog", record[0]);
        assertEquals("1", record[1]);
        // RSA-2048 of the key, the 16-byte IV, and whole AES blocks, each in padded Base64.
        assertEquals(344, record[2].length());
        assertEquals(24, record[3].length());
        // Padded Base64 always has a length divisible by 4.
        assertEquals(0, record[4].length() % 4);

        // A message over 2000 characters goes out in pieces of 2000: 4500 and more need three.
        List<String[]> pieces = records("GDBundle");
        assertEquals(3, pieces.size());
        // A full piece holds 2000 characters; as one-byte characters they fill 2016 bytes of whole
        // 16-byte blocks, and 2016 bytes give 4 × 672 = 2688 Base64 characters.
        assertEquals(2688, pieces.get(0)[4].length());
        // The wrapped key is the same in both records, so one AES key serves the whole run.
        assertEquals(record[2], pieces.get(0)[2]);
    }
}
