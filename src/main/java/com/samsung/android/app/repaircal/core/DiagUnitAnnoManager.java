/*
 * Builds static registries of diagnostic unit classes and their annotations. Class names come from
 * the first line of two raw resources, one for manual units and one for auto units. Each name is
 * prefixed with a fixed package and loaded by reflection; names whose class is missing or lacks
 * the annotation are skipped. createManualTestList fills maps from code to class, code to
 * annotation and code to instance for manual units, while createAutoAnno fills only a
 * code-to-annotation map for auto units. The query methods filter those maps by part and Local
 * flag, or return code lists as JSON. Most of them assume the matching create method has already
 * run.
 */
package com.samsung.android.app.repaircal.core;

import android.content.Context;
import android.util.Log;

import com.samsung.android.app.repaircal.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DiagUnitAnnoManager {
    /**
     * Manual maps are null until createManualTestList runs, and each run replaces them with new
     * maps.
     */
    private static Map<String, Class<?>> mManualTestMap;
    private static Map<String, Object> mManualInstances;
    private static Map<String, DiagnosticsUnitAnno> mManualAnnoMap;
    /**
     * Created once and never cleared, unlike the manual maps.
     */
    private static Map<String, DiagnosticsUnitAnno> mAutoAnnoMap = new HashMap<>();
    /**
     * Class lists cached by getAllManualClazz and getAllAutoClazz. Once set, the resources are not
     * read again.
     */
    private static List<Class> mAllManualClasses;
    private static List<Class> mAllAutoClasses;
    private static String TAG = DiagUnitAnnoManager.class.getSimpleName();

    /**
     * Looks in the manual map first, so a code registered as both manual and auto returns the
     * manual annotation. Returns null when neither map has the code.
     */
    public static DiagnosticsUnitAnno getAnno(String diagCode) {
        DiagnosticsUnitAnno anno = getManualAnno(diagCode);
        if(anno == null) {
            anno = getAutoAnno(diagCode);
        }

        return anno;
    }

    private static DiagnosticsUnitAnno getManualAnno(String diagCode) {
        if(mManualAnnoMap == null) {
            return null;
        }
        return mManualAnnoMap.get(diagCode);
    }

    private static DiagnosticsUnitAnno getAutoAnno(String diagCode) {
        if(mAutoAnnoMap == null) {
            return null;
        }
        return mAutoAnnoMap.get(diagCode);
    }

    /**
     * Must run only once per process, because mAutoAnnoMap is never cleared. A second call finds
     * the first kept code already present and throws.
     */
    public static void createAutoAnno(Context context) {
        List<Class> classList = getAllAutoClazz(context);

        for(Class diag: classList) {
            try {
                // getAllAutoClazz keeps only annotated classes, so the annotation is present here.
                DiagnosticsUnitAnno anno = (DiagnosticsUnitAnno) diag.getAnnotation(DiagnosticsUnitAnno.class);

                // For excluding in USA Model
                if (anno.ExceptUSA()) {
                    Log.i(TAG, "DiagCode was excepted in USA. DiagCode=" + anno.DiagCode());
                    continue;
                }

                // Codes must be unique. A unit that leaves DiagCode at its default shares "XXx"
                // with every other such unit, so two of them trigger this throw.
                if(mAutoAnnoMap.containsKey(anno.DiagCode())) {
                    throw new RuntimeException("Duplicated Diagcode Exception. Please check the diagCode " + anno.DiagCode());
                }

                mAutoAnnoMap.put(anno.DiagCode(), anno);
            } catch(Exception e){
                // This catch also catches the duplicate exception thrown above. It prints that
                // exception's trace and rethrows the generic failure, so the duplicate message
                // reaches only the printed trace.
                e.printStackTrace();
                throw new RuntimeException("Fail to create auto instance. Name = Model = " + android.os.Build.MODEL + " SDK_INT = " + android.os.Build.VERSION.SDK_INT);
            }
        }
    }

    /**
     * Requires createManualTestList to have run first; otherwise mManualAnnoMap is null and the
     * loop throws. A null part list returns an empty list. The order of the result follows HashMap
     * iteration and is unspecified.
     */
    public static List<String> getManualProfiles(List<String> selectedPartList, boolean isLocal) {
        List<String> profileList = new ArrayList<>();
        if (selectedPartList == null) {
            return profileList;
        }

        for (DiagnosticsUnitAnno info : mManualAnnoMap.values()) {
            // A unit is kept when any of its parts is selected and its Local flag equals isLocal.
            // For example, selecting "BATTERY" with isLocal false picks a non-local unit whose
            // Parts are {"BATTERY","CHARGER"}.
            if (isPartContained(selectedPartList, info.Parts()) && (info.Local() == isLocal)) {
                profileList.add(info.DiagCode());
            }
        }

        return profileList;
    }

    /**
     * Same filter as getManualProfiles, applied to the auto annotations.
     */
    public static List<String> getAutoProfiles(List<String> selectedPartList, boolean isLocal) {
        List<String> profileList = new ArrayList<>();
        if (selectedPartList == null) {
            return profileList;
        }

        for (DiagnosticsUnitAnno info : mAutoAnnoMap.values()) {
            if (isPartContained(selectedPartList, info.Parts()) && (info.Local() == isLocal)) {
                profileList.add(info.DiagCode());
            }
        }

        return profileList;
    }

    /**
     * Returns true on the first part found in both lists. A unit with an empty Parts array, which
     * is the default, never matches.
     */
    private static boolean isPartContained(List<String> selectedPartList, String[] targetPartArray) {
        if ((selectedPartList == null) || (targetPartArray == null)) {
            return false;
        }
        for (String targetPart : targetPartArray) {
            if (selectedPartList.contains(targetPart)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires createManualTestList to have run; mManualAnnoMap is not null-checked here.
     */
    public static void printAllManualUnitInfo() {
        for (DiagnosticsUnitAnno info : mManualAnnoMap.values()) {
            Log.i(TAG, "DiagUnitInfo: Manual[" + info.DiagCode() + "][" + ((info.Local())? "Local": "Not Local")
                    + "][" + String.join(",", info.Parts()) + "]");
        }
    }

    public static void printAllAutoUnitInfo() {
        for (DiagnosticsUnitAnno info : mAutoAnnoMap.values()) {
            Log.i(TAG, "DiagUnitInfo: Auto[" + info.DiagCode() + "][" + ((info.Local())? "Local": "Not Local")
                    + "][" + String.join(",", info.Parts()) + "]");
        }
    }

    /**
     * Returns a JSON array string of the non-local manual codes, for example ["A","B"]. It gives
     * "[]" when there are none and throws if the manual map was never built.
     */
    public static String getDiagUnitInfo() {
        JSONArray ja = new JSONArray();
        for (DiagnosticsUnitAnno info : mManualAnnoMap.values()) {
            if (!info.Local()) {
                ja.put(info.DiagCode());
            }
        }
        return ja.toString();
    }

    /**
     * Returns the non-local auto codes as a JSON array string.
     */
    public static String getAutoDiagUnitInfo() {
        JSONArray ja = new JSONArray();
        for (DiagnosticsUnitAnno info : mAutoAnnoMap.values()) {
            if (!info.Local()) {
                ja.put(info.DiagCode());
            }
        }
        return ja.toString();
    }

    /**
     * Returns the local manual codes as a JSON array string. It throws if the manual map was never
     * built.
     */
    public static String getLocalDiagUnitInfo() {
        JSONArray ja = new JSONArray();
        for (DiagnosticsUnitAnno info : mManualAnnoMap.values()) {
            if (info.Local()) {
                ja.put(info.DiagCode());
            }
        }
        return ja.toString();
    }

    /**
     * Returns the local auto codes as a JSON array string.
     */
    public static String getAutoLocalDiagUnitInfo() {
        JSONArray ja = new JSONArray();
        for (DiagnosticsUnitAnno info : mAutoAnnoMap.values()) {
            if (info.Local()) {
                ja.put(info.DiagCode());
            }
        }
        return ja.toString();
    }

    /**
     * Returns null both before createManualTestList and for an unknown code.
     */
    public static Class<?> getManualClass(String diagCode) {
        if(mManualTestMap == null) {
            return null;
        }
        return mManualTestMap.get(diagCode);
    }

    /**
     * Returns null before createManualTestList, for an unknown code, and for a unit whose
     * instantiation failed.
     */
    public static Object getManualInstance(String diagCode) {
        if(mManualInstances == null) {
            return null;
        }
        return mManualInstances.get(diagCode);
    }

    /**
     * Returns null for a null context. getAllManualClazz then fails when it iterates that null
     * array, so a non-null context is required.
     */
    private static String[] getManualClassNames(Context context) {
        if(context == null) {
            return null;
        }
        InputStream is;
        // try-with-resources closes the raw stream, and with it the reader built on it, whether
        // parsing succeeds or throws.
        try (InputStream in = context.getResources().openRawResource(R.raw.mdu)) {
            is = in;
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            // Only the first line is read. If the resource is empty, readLine returns null and the
            // replace below throws a NullPointerException, which this catch does not handle.
            String classNames = reader.readLine();
            // Turns a line such as "[Foo.java, Bar.java]" into "Foo,Bar" by removing ".java", the
            // brackets and every space.
            classNames = classNames.replace(".java", "");
            classNames = classNames.replace("]", "");
            classNames = classNames.replace("[", "");
            classNames = classNames.replace(" ", "");
            // A line of "[]" becomes an empty string, which splits into one empty name. That name
            // later resolves to the package prefix alone and is skipped as not found.
            String[] manualClassList = classNames.split(",");
            return manualClassList;
        } catch (IOException e) {
            throw new RuntimeException("Fail to read adu. Model = " + android.os.Build.MODEL + " SDK_INT = " + android.os.Build.VERSION.SDK_INT);
        }
    }

    /**
     * Same parsing as getManualClassNames, applied to the auto resource.
     */
    private static String[] getAutoClassNames(Context context) {
        if(context == null) {
            return null;
        }

        InputStream is;
        try (InputStream in = context.getResources().openRawResource(R.raw.adu)) {
            is = in;
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            String classNames = reader.readLine();
            classNames = classNames.replace(".java", "");
            classNames = classNames.replace("]", "");
            classNames = classNames.replace("[", "");
            classNames = classNames.replace(" ", "");
            String[] autoClassList = classNames.split(",");
            return autoClassList;
        } catch (IOException e) {
            throw new RuntimeException("Fail to read adu. Model = " + android.os.Build.MODEL + " SDK_INT = " + android.os.Build.VERSION.SDK_INT);
        }
    }

    /**
     * The first call fixes the list for the life of the process. Later calls return it even when
     * given a different context.
     */
    public static List<Class> getAllAutoClazz(Context context) {
        if (mAllAutoClasses != null) {
            return mAllAutoClasses;
        }

        String actualName = "";
        Class diagUnitClass;
        String[] autoClassNames = getAutoClassNames(context);
        // The cache field is assigned before the loop. If the loop throws, the partly filled list
        // stays cached, and the next call returns it without rereading the resource.
        mAllAutoClasses = new LinkedList<>();

        for (String className : autoClassNames) {
            try {
                // Names in the resource are simple class names. They must live in this package to
                // be found.
                actualName = "com.samsung.android.app.repaircal.diagunit.auto." + className;
                diagUnitClass = Class.forName(actualName);
                // Classes without the annotation are logged and skipped rather than treated as
                // errors.
                if (!diagUnitClass.isAnnotationPresent(DiagnosticsUnitAnno.class)) {
                    Log.i(TAG, actualName + " has no annotation");
                    continue;
                }

                DiagnosticsUnitAnno anno = (DiagnosticsUnitAnno) diagUnitClass.getAnnotation(DiagnosticsUnitAnno.class);
                if (anno == null) {
                    Log.i(TAG, actualName + "has no annotation.");
                    continue;
                }

                mAllAutoClasses.add(diagUnitClass);
            } catch (ClassNotFoundException e) {
                // A listed class that is missing from the build is skipped, so the resource may
                // name more classes than exist.
                Log.i(TAG, actualName + ": class Not exist. Ignored.");
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure other than a missing class, such as an error thrown during class
                // initialization, stops the whole scan.
                throw new RuntimeException("Fail to create auto instance. Name =" + actualName + " Model = " + android.os.Build.MODEL + " SDK_INT = " + android.os.Build.VERSION.SDK_INT);
            }
        }

        return mAllAutoClasses;
    }

    /**
     * Mirrors getAllAutoClazz for the manual package, with the same caching and the same
     * partial-cache behavior on failure.
     */
    public static List<Class> getAllManualClazz(Context context) {
        if (mAllManualClasses != null) {
            return mAllManualClasses;
        }

        String actualName = "";
        Class diagUnitClass;
        String[] manualClassNames = getManualClassNames(context);
        mAllManualClasses = new LinkedList<>();

        for (String className: manualClassNames) {
            try {
                actualName = "com.samsung.android.app.repaircal.diagunit.manual." + className;
                diagUnitClass = Class.forName(actualName);
                if (!diagUnitClass.isAnnotationPresent(DiagnosticsUnitAnno.class)) {
                    Log.i(TAG, actualName + " has no annotation");
                    continue;
                }

                DiagnosticsUnitAnno anno = (DiagnosticsUnitAnno) diagUnitClass.getAnnotation(DiagnosticsUnitAnno.class);
                if (anno == null) {
                    Log.i(TAG, actualName + "has no annotation.");
                    continue;
                }

                mAllManualClasses.add(diagUnitClass);
            } catch (ClassNotFoundException e) {
                Log.i(TAG, actualName + ": class Not exist. Ignored.");
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Fail to create manual instance. Name =" + actualName + " Model = " + android.os.Build.MODEL + " SDK_INT = " + android.os.Build.VERSION.SDK_INT);
            }
        }

        return mAllManualClasses;
    }

    /**
     * Rebuilds the three manual maps from scratch on each call, so calling it again does not hit
     * the duplicate check the way createAutoAnno does. The class list itself comes from the cache.
     */
    public static void createManualTestList(Context context) {
        String actualName = "";
        mManualTestMap = new HashMap<>();
        mManualAnnoMap = new HashMap<>();
        mManualInstances = new HashMap<>();

        mAllManualClasses = getAllManualClazz(context);
        // The returned array is discarded. The call only reopens and reparses the resource, and it
        // throws if that fails.
        getManualClassNames(context);

        for (Class diag: mAllManualClasses) {
            DiagnosticsUnitAnno anno;
            try {
                actualName = diag.getName();
                anno = (DiagnosticsUnitAnno) diag.getAnnotation(DiagnosticsUnitAnno.class);
                if (anno == null) {
                    Log.i(TAG, actualName + "has no annotation.");
                    continue;
                }

                // For excluding in USA Model
                if (anno.ExceptUSA()) {
                    // Units flagged ExceptUSA get no class, annotation or instance entry, so every
                    // lookup by their code returns null.
                    Log.i(TAG, "DiagCode excepted in USA DiagCode=" + anno.DiagCode());
                    continue;
                }

                // Throwing inside this try routes the duplicate error through the catch below,
                // which replaces it with the generic failure message.
                if (mManualAnnoMap.containsKey(anno.DiagCode())) {
                    throw new RuntimeException("Duplicated Diagcode Exception. Please check the diagCode " + anno.DiagCode());
                }

                Log.i(TAG, actualName + " class added DiagCode = " + anno.DiagCode());
                // The class and annotation are registered before instantiation is tried, so a code
                // can have both of these entries but no instance.
                mManualTestMap.put(anno.DiagCode(), diag);
                mManualAnnoMap.put(anno.DiagCode(), anno);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Fail to create manual instance. Name =" + actualName + " Model = " + android.os.Build.MODEL + " SDK_INT = " + android.os.Build.VERSION.SDK_INT);
            }

            try {
                // newInstance needs an accessible no-argument constructor. Any failure is silently
                // ignored, and getManualInstance then returns null for that code.
                mManualInstances.put(anno.DiagCode(), diag.newInstance());
            } catch(Exception e) {
            }
        }
    }

    /**
     * Returns the HashMap's live values view, which later changes to the map would show through.
     * It throws if createManualTestList has not run.
     */
    public static Collection<DiagnosticsUnitAnno> getAllManualUnitAnnos() {
        return mManualAnnoMap.values();
    }

    /**
     * Returns the live values view of the auto map. It is empty until createAutoAnno runs.
     */
    public static Collection<DiagnosticsUnitAnno> getAllAutoUnitAnnos() {
        return mAutoAnnoMap.values();
    }

    /**
     * Uses exact, case-sensitive matching against the unit's Parts. A null annotation or part type
     * returns false.
     */
    public static boolean isPartTypeContained(DiagnosticsUnitAnno anno, String partType) {
        if ((anno == null) || (partType == null)) {
            return false;
        }

        String[] partList = anno.Parts();
        for (String part : partList) {
            if (part.contentEquals(partType)) {
                return true;
            }
        }

        return false;
    }

}
