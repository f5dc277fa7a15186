/*
 * Routes Android system-property reads and writes either to SystemProperties or to
 * SemSystemProperties, depending on the SEP API version that SEPVerManager reports. The version is
 * read once, when the class loads. Every method then compares it with limVer: below that threshold
 * the plain Android class is used, and otherwise the Samsung one.
 */
package com.samsung.gdproxy;

import android.os.SemSystemProperties;
import android.os.SystemProperties;

public class GdSystemProperties {

    static int semAPiVer; 
    static int limVer;
    static {
    	limVer = 2402;
    	// On a device without Build.VERSION.SEM_INT, getSEPApiVer returns -1, which is below
    	// limVer, so every call goes to SystemProperties.
    	semAPiVer = SEPVerManager.getSEPApiVer();
    }

    GdSystemProperties(){}

    public static String get(String key){
    	if ( semAPiVer < limVer )
    		return SystemProperties.get(key);
    	else
    		return SemSystemProperties.get(key);
    }

    public static String get(String key, String def){
    	if ( semAPiVer < limVer )
    		return SystemProperties.get(key, def);
    	else
    		return SemSystemProperties.get(key, def);
    }

    public static int getInt (String key, int def){
    	if ( semAPiVer < limVer )
    		return SystemProperties.getInt(key, def);
    	else
    		return SemSystemProperties.getInt(key, def);
    }

    public static long getLong (String key, long def){
    	if ( semAPiVer < limVer )
    		return SystemProperties.getLong(key, def);
    	else
    		return SemSystemProperties.getLong(key, def);
    }

    public static boolean getBoolean (String key, boolean def){
    	if ( semAPiVer < limVer )
    		return SystemProperties.getBoolean(key, def);
    	else
    		return SemSystemProperties.getBoolean(key, def);
    }

    public static void set(String key, String def){
    	if ( semAPiVer < limVer )
    		SystemProperties.set(key, def);
    	else
    		SemSystemProperties.set(key, def);
    }

    /**
     * Below the threshold, this getter and the two after it return the literal text "Not support"
     * rather than null, so callers must compare against that text.
     */
    public static String getSalesCode(){
    	if ( semAPiVer < limVer )
    		return "Not support";
    	else
    		return SemSystemProperties.getSalesCode();
    }
    
    public static String getCountryCode(){
    	if ( semAPiVer < limVer )
    		return "Not support";
    	else
    		return SemSystemProperties.getCountryCode();
    }
    
    public static String getCountryIso() {
    	if ( semAPiVer < limVer )
    		return "Not support";
    	else
    		return SemSystemProperties.getCountryIso();  
    }
}
