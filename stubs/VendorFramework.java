/*
 * Stand-in for the phone vendor's framework: the members the vendor adds to framework and library
 * classes, put into copies of those classes with javassist. Build step run by the pom:
 * java -cp javassist.jar VendorFramework.java ANDROID_ALL_JAR CLASSES_DIR OUT_JAR
 * The changed classes go to CLASSES_DIR (for javac; the androidx RecyclerView is changed there in
 * place) and into OUT_JAR, a copy of android-all that Robolectric loads instead of the original.
 * The vendor-only classes (android.os.SemSystemProperties, ...) are plain sources in stubs/java.
 */
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.bytecode.AccessFlag;
import javassist.bytecode.InnerClassesAttribute;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class VendorFramework {
    static final String SENSOR = "com.samsung.android.bio.fingerprint.OpticalFingerprintSensor";
    static final String KEYS = "com.samsung.android.view.SystemKeyRequests";

    public static void main(String[] args) throws Exception {
        File androidAll = new File(args[0]);
        File classesDir = new File(args[1]);
        File outJar = new File(args[2]);
        ClassPool pool = new ClassPool(true);
        // android-all first: CLASSES_DIR may hold the changed copies of an earlier build.
        pool.appendClassPath(androidAll.getPath());
        pool.appendClassPath(classesDir.getPath());
        Map<String, CtClass> changed = new LinkedHashMap<>();

        // Fold display type of the configuration: -1 on a phone without a fold, 0 main, 5 sub.
        CtClass configuration = pool.get("android.content.res.Configuration");
        configuration.addField(CtField.make("public int semDisplayDeviceType;", configuration), "-1");
        configuration.addField(CtField.make("public static final int SEM_DISPLAY_DEVICE_TYPE_MAIN = 0;", configuration));
        configuration.addField(CtField.make("public static final int SEM_DISPLAY_DEVICE_TYPE_SUB = 5;", configuration));
        configuration.getDeclaredMethod("setTo", new CtClass[] {configuration})
                .insertAfter("semDisplayDeviceType = $1.semDisplayDeviceType;");
        changed.put(configuration.getName(), configuration);

        // Platform versions of a phone shipped with API 31 and updated in early 2023; not final, so
        // a test can change them.
        CtClass version = pool.get("android.os.Build$VERSION");
        version.addField(CtField.make("public static int SEM_INT;", version), "3401");
        version.addField(CtField.make("public static int SEM_PLATFORM_INT;", version), "140100");
        version.addField(CtField.make("public static int SEM_FIRST_SDK_INT;", version), "31");
        changed.put(version.getName(), version);

        CtClass userHandle = pool.get("android.os.UserHandle");
        userHandle.addField(CtField.make("public static final android.os.UserHandle SEM_CURRENT;", userHandle),
                CtField.Initializer.byExpr("new android.os.UserHandle(-2)"));
        userHandle.addMethod(CtNewMethod.make("public static int semGetMyUserId() { return myUserId(); }", userHandle));
        changed.put(userHandle.getName(), userHandle);

        CtClass activityManager = pool.get("android.app.ActivityManager");
        activityManager.addMethod(CtNewMethod.make("public static int semGetCurrentUser() { return getCurrentUser(); }",
                activityManager));
        changed.put(activityManager.getName(), activityManager);

        // Rounded corners are drawn by the vendor's view system; here they are a no-op.
        CtClass view = pool.get("android.view.View");
        view.addMethod(CtNewMethod.make("public void semSetRoundedCorners(int type) { }", view));
        view.addMethod(CtNewMethod.make("public void semSetRoundedCornerColor(int type, int color) { }", view));
        changed.put(view.getName(), view);

        // System key requests are recorded per key code; see stubs/java/.../SystemKeyRequests.
        declare(pool, KEYS, "public static boolean request(int keyCode, android.content.ComponentName c, boolean b) { return true; }");
        CtClass windowManager = pool.get("android.view.IWindowManager");
        CtMethod keyEvent = CtNewMethod.make("public boolean requestSystemKeyEvent(int keyCode, android.content.ComponentName component, boolean request) throws android.os.RemoteException { return "
                + KEYS + ".request($1, $2, $3); }", windowManager);
        keyEvent.setModifiers(AccessFlag.PUBLIC);
        windowManager.addMethod(keyEvent);
        changed.put(windowManager.getName(), windowManager);

        // The camera HAL's vendor parameters: the last string set is kept on the device object.
        CtClass cameraDevice = pool.get("android.hardware.camera2.CameraDevice");
        cameraDevice.addField(CtField.make("private String semParameters;", cameraDevice));
        cameraDevice.addMethod(CtNewMethod.make("public void setParameters(String parameters) { semParameters = parameters; }",
                cameraDevice));
        changed.put(cameraDevice.getName(), cameraDevice);

        // FingerprintManager's vendor requests go to the optical sensor stand-in.
        CtClass fingerprintManager = pool.get("android.hardware.fingerprint.FingerprintManager");
        CtClass callback = pool.makeInterface(fingerprintManager.getName() + "$SemRequestCallback");
        callback.addMethod(CtNewMethod.make("public abstract void onRequested(int step);", callback));
        int flags = AccessFlag.PUBLIC | AccessFlag.STATIC | AccessFlag.INTERFACE | AccessFlag.ABSTRACT;
        InnerClassesAttribute inner = new InnerClassesAttribute(callback.getClassFile().getConstPool());
        inner.append(callback.getName(), fingerprintManager.getName(), "SemRequestCallback", flags);
        callback.getClassFile().addAttribute(inner);
        ((InnerClassesAttribute) fingerprintManager.getClassFile().getAttribute(InnerClassesAttribute.tag))
                .append(callback.getName(), fingerprintManager.getName(), "SemRequestCallback", flags);
        String cb = "android.hardware.fingerprint.FingerprintManager.SemRequestCallback";
        declare(pool, SENSOR,
                "public static int request(int cmd, byte[] in, byte[] out, int param, " + cb + " callback) { return 0; }",
                "public static android.os.IBinder addMaskView() { return null; }",
                "public static void removeMaskView(android.os.IBinder token) { }",
                "public static android.graphics.Rect getSensorArea() { return null; }",
                "public static String getSensorInfo() { return null; }");
        fingerprintManager.addMethod(CtNewMethod.make("public int request(int cmd, byte[] inBuf, byte[] outBuf, int param, "
                + cb + " callback) { return " + SENSOR + ".request($1, $2, $3, $4, $5); }", fingerprintManager));
        fingerprintManager.addMethod(CtNewMethod.make("public android.os.IBinder semAddMaskView() { return "
                + SENSOR + ".addMaskView(); }", fingerprintManager));
        fingerprintManager.addMethod(CtNewMethod.make("public void semRemoveMaskView(android.os.IBinder token) { "
                + SENSOR + ".removeMaskView($1); }", fingerprintManager));
        fingerprintManager.addMethod(CtNewMethod.make("public android.graphics.Rect semGetSensorAreaInDisplay() { return "
                + SENSOR + ".getSensorArea(); }", fingerprintManager));
        fingerprintManager.addMethod(CtNewMethod.make("public String semGetSensorInfo() { return "
                + SENSOR + ".getSensorInfo(); }", fingerprintManager));
        changed.put(fingerprintManager.getName(), fingerprintManager);
        changed.put(callback.getName(), callback);

        // androidx RecyclerView of the vendor's fork: filling the space below the last item is a
        // drawing detail, kept as a flag.
        CtClass recyclerView = pool.get("androidx.recyclerview.widget.RecyclerView");
        recyclerView.addField(CtField.make("private boolean mSeslFillBottom;", recyclerView));
        recyclerView.addMethod(CtNewMethod.make("public void seslSetFillBottomEnabled(boolean enabled) { mSeslFillBottom = enabled; }",
                recyclerView));
        recyclerView.writeFile(classesDir.getPath());

        Map<String, byte[]> bytes = new LinkedHashMap<>();
        for (CtClass c : changed.values()) {
            c.writeFile(classesDir.getPath());
            bytes.put(c.getName().replace('.', '/') + ".class", c.toBytecode());
        }
        writeJar(androidAll, outJar, bytes);
    }

    /** A class known to the pool only, so that bodies above compile; its real source is in stubs/java. */
    static void declare(ClassPool pool, String name, String... methods) throws Exception {
        CtClass c = pool.makeClass(name);
        for (String m : methods) {
            c.addMethod(CtNewMethod.make(m, c));
        }
    }

    static void writeJar(File androidAll, File outJar, Map<String, byte[]> replaced) throws Exception {
        Files.createDirectories(outJar.toPath().getParent());
        Path tmp = Path.of(outJar.getPath() + ".tmp");
        try (ZipFile in = new ZipFile(androidAll);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp.toFile()))) {
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                out.putNextEntry(new ZipEntry(entry.getName()));
                byte[] data = replaced.remove(entry.getName());
                if (data != null) {
                    out.write(data);
                } else {
                    in.getInputStream(entry).transferTo(out);
                }
                out.closeEntry();
            }
            for (Map.Entry<String, byte[]> added : replaced.entrySet()) {
                out.putNextEntry(new ZipEntry(added.getKey()));
                out.write(added.getValue());
                out.closeEntry();
            }
        }
        Files.move(tmp, outJar.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
