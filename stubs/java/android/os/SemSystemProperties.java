/*
 * Stand-in for the vendor's system property API: every call reads or writes the framework's own
 * SystemProperties (Robolectric's on this host). The CSC codes are the properties the vendor keeps
 * them in.
 */
package android.os;

public class SemSystemProperties {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return SystemProperties.getLong(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static void set(String key, String value) {
        SystemProperties.set(key, value);
    }

    public static String getSalesCode() {
        return SystemProperties.get("ro.csc.sales_code");
    }

    public static String getCountryCode() {
        return SystemProperties.get("ro.csc.country_code");
    }

    public static String getCountryIso() {
        return SystemProperties.get("ro.csc.countryiso_code");
    }
}
