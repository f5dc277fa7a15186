/*
 * Shared constants for the app. It holds result states as an enum and as lowercase strings,
 * separator tokens, package names of system and vendor apps, and three broadcast action pairs for
 * a service agent's request and response exchanges. Two more enums name popup button sets and
 * screen targets. Everything is static and final, so other classes only read these values.
 */
package com.samsung.android.app.repaircal.common;

public class Defines {

    /**
     * Each result carries a display string that can differ from its constant name: NA gives "N/A",
     * USKIP gives "SKIP" and NS gives "NOT_SUPPORT". Code that stores or compares results must
     * therefore use either getString() or name(), not a mix of both.
     */
    public enum ResultType {
        NOT_FINISHED("NOT_FINISHED"), PASS("PASS"), FAIL("FAIL"), NA("N/A"), CHECK("CHECK"), USKIP("SKIP"), NS(
                "NOT_SUPPORT");

        final String name;

        ResultType(String name) {
            this.name = name;
        }

        /**
         * Returns the display string passed to the constructor, not name(). For example,
         * NS.getString() is "NOT_SUPPORT" while NS.name() is "NS".
         */
        public String getString() {
            return name;
        }
    }

    /**
     * These are the lowercase result strings. SKIP and USKIP hold the same text "skip", so a
     * stored string cannot tell the two apart.
     */
    public static final String CHECK = "check";
    public static final String PASS = "pass";
    public static final String NA = "na";
    public static final String SKIP = "skip";
    public static final String FAIL = "fail";
    public static final String USKIP = "skip";
    public static final String NS = "ns";
    /**
     * These are plain text, not patterns. Splitting on BAR with String.split needs escaping,
     * because split takes a regular expression and | is special there.
     */
    public static final String BAR = "||";
    public static final String DBAND = "&&";
    public static final String COMMA = ",";
    public static final String NONE = "None";

    /**
     * Package names to compare against installed or running apps. MOBILEDOCTOR_PACKAGE_NAME is the
     * same as this code's own package declaration.
     */
    public static final String ACTIVEAPPLICATION_PACKAGE_NAME = "com.sec.android.widgetapp.activeapplicationwidget";
    public static final String BACKUP_PACKAGE_NAME = "com.samsung.android.scloud.backup";
    public static final String BENCHMARK_PACKAGE_NAME = "com.samsung.benchmarks";
    public static final String BT_PACKAGE_NAME = "com.android.bluetooth";
    public static final String CALENDARPROVIDER_PACKAGE_NAME = "com.android.providers.calendar";
    public static final String CHATON_PACKAGE_NAME = "com.sec.chaton";
    public static final String CONTACTSPROVIDER_PACKAGE_NAME = "com.android.providers.contacts";
    public static final String CONTACTS_PACKAGE_NAME = "com.android.contacts";
    public static final String SAMSUNG_SETUP_WIZARD_PACKAGE_NAME = "com.sec.android.app.SecSetupWizard";
    public static final String DIALER_PACKAGE_NAME = "com.android.providers.telephony";
    public static final String GDVPN_PACKAGE_NAME = "com.samsung.android.app.repaircal.gdvpn";
    public static final String GMS_PACKAGE_NAME = "com.google.android.gms";
    public static final String INPUT_METHOD_PACKAGE_NAME = "com.sec.android.inputmethod";
    public static final String SAMSUNG_KEYBOARD_PACKAGE_NAME = "com.samsung.android.honeyboard";
    public static final String KNOX_NOTIFICATION_MANAGER_PACKAGE_NAME = "com.sec.knox.seandroid";
    public static final String LAUNCHER_PACKAGE_NAME = "com.sec.android.app.launcher";
    public static final String MOBILEDOCTOR_PACKAGE_NAME = "com.samsung.android.app.repaircal";
    public static final String MTP_PACKAGE_NAME = "com.samsung.android.MtpApplication";
    public static final String PACKAGEINSTALLER_PACKAGE_NAME = "com.android.packageinstaller";
    public static final String SAMSUNG_ACCOUNT_PACKAGE_NAME = "com.osp.app.signin";
    public static final String SAMSUNG_CAMERALYZER_PACKAGE_NAME = "com.sec.factory.cameralyzer";
    public static final String SAMSUNG_PUSH_SERVICE_PACKAGE_NAME = "com.sec.spp.push";
    public static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    public static final String SETTINGS_PROVIDERS_PACKAGE_NAME = "com.android.providers.settings";
    public static final String SYSTEMUI_PACKAGE_NAME = "com.android.systemui";

    /**
     * Each REQUEST action string has a matching RESPONSE string that differs only in its last
     * word.
     */
    public static final String ACTION_SVCAGENT_SGD_REQUEST = "com.samsung.android.service.svcagent.INTENT_ACTION_SGD_REQUEST";
    public static final String ACTION_SVCAGENT_SGD_RESPONSE = "com.samsung.android.service.svcagent.INTENT_ACTION_SGD_RESPONSE";
    public static final String ACTION_SGC_REQUEST = "com.samsung.android.service.svcagent.INTENT_ACTION_SGC_REQUEST";
    public static final String ACTION_SGC_RESPONSE = "com.samsung.android.service.svcagent.INTENT_ACTION_SGC_RESPONSE";
    public static final String ACTION_SVCAGENT_LATEST_LIST_REQUEST = "com.samsung.android.service.svcagent.INTENT_ACTION_LATEST_LIST_REQUEST";
    public static final String ACTION_SVCAGENT_LATEST_LIST_RESPONSE = "com.samsung.android.service.svcagent.INTENT_ACTION_LATEST_LIST_RESPONSE";

    /**
     * Names which result buttons a popup offers, ranging from all three, through FAIL or SKIP
     * alone, to none.
     */
    public enum ResultPopupStyle {
        PASS_FAIL_SKIP, PASS_FAIL, FAIL_SKIP, FAIL, SKIP, NONE
    }

    public enum DeviceScreenType {
        MAIN_ONLY, SUB_ONLY, EXT_ONLY, ALL_ALLOW
    }
}
