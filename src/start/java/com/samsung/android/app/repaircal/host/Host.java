package com.samsung.android.app.repaircal.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.IWindowManager;

import com.samsung.android.app.repaircal.DiagnosticsService;
import com.samsung.android.app.repaircal.utils.PackageUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.stream.Stream;

import store.StoreServer;

/**
 * The host side of a run under Robolectric, shared by the start command and the tests: the phone
 * of the device stand-in (stubs/device) and the parts of Android that Robolectric leaves out.
 */
public final class Host {
    /** A supported model with the optical fingerprint sensor. */
    public static final String MODEL = "SM-T970";

    private Host() {
    }

    /** What System.exit throws instead of ending the JVM, after trapExit. */
    public static class ExitException extends SecurityException {
        public final int status;

        ExitException(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    @SuppressWarnings("removal")
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitException(status);
            }
        });
    }

    /**
     * The stand-in phone: its model, the features stubs/device/features lists, the store app and
     * its server (stubs/store), sounds that play for 300 ms, and a window manager that runs the
     * vendor's key requests.
     */
    public static void phone(String model) throws Exception {
        resetDevice();
        ShadowBuild.setModel(model);
        Application app = RuntimeEnvironment.getApplication();
        for (String feature : Files.readAllLines(Path.of("stubs/device/features"))) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = PackageUtils.GALAXY_APPS_PACKAGE_NAME;
        store.activityInfo.name = PackageUtils.GALAXY_APPS_PACKAGE_NAME + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PackageUtils.GALAXY_APPS_PACKAGE_NAME), store);
        StoreServer.start(System.getProperty("store.keystore"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        InvocationHandler vendorMethods = (proxy, method, args) -> method.isDefault()
                ? InvocationHandler.invokeDefault(proxy, method, args)
                : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        ShadowServiceManager.addBinderService("window", IWindowManager.class, (IWindowManager) Proxy.newProxyInstance(
                IWindowManager.class.getClassLoader(), new Class<?>[] {IWindowManager.class}, vendorMethods));
    }

    /**
     * Inside stubs/device/run.sh, puts the stand-in's nodes back as stubs/device has them, so that
     * each run starts from the same phone.
     */
    public static void resetDevice() throws IOException {
        if (System.getenv("DEVICE_NAMESPACE") == null) {
            return;
        }
        for (String root : new String[] {"efs", "sys/class"}) {
            Path from = Path.of("stubs/device", root);
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Path to = Path.of("/" + root).resolve(from.relativize(file));
                    if (Files.isDirectory(to)) {
                        Files.delete(to);
                    }
                    Files.createDirectories(to.getParent());
                    Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Robolectric hands no service to bindService: this creates DiagnosticsService once, as the
     * first bind would, and gives its binder to every later bind.
     */
    public static DiagnosticsService.LocalBinder diagnosticsService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DiagnosticsService.class);
        DiagnosticsService.LocalBinder binder = (DiagnosticsService.LocalBinder)
                Robolectric.buildService(DiagnosticsService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DiagnosticsService.class), binder);
        return binder;
    }
}
