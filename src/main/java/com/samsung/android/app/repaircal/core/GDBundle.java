/*
 * Wraps an Android Bundle under a token name and converts it to and from JSON text of the form
 * {token: {key: value}}. Scalar puts and gets go straight to the inner Bundle, and a null key
 * gives the default value. Nested bundles and arrays are stored as JSON strings under one key and
 * decoded again when read. toJsonString and parse are the two ends of that path, and parse
 * rebuilds only String, integer and boolean entries. Getters for nested data catch their failures
 * and return null.
 */
package com.samsung.android.app.repaircal.core;

import android.os.Bundle;

import com.samsung.android.app.repaircal.utils.GdSecureLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GDBundle {
    private static final String TAG = "GDBundle";
    /**
     * Token that becomes the single top-level JSON key; a null token passed to the constructor
     * falls back to "default".
     */
    private String mTokenName = "default";
    private Bundle mBundle;
    /**
     * When true, toJsonString writes each JSON text it builds to GdSecureLog; the one-argument
     * constructor turns it on.
     */
    private boolean mIsLogging;

    public GDBundle(String tokenName) {
        this(tokenName, true);
    }

    public GDBundle(String tokenName, boolean isLogging) {
        if (tokenName == null) {
            mTokenName = "default";
        } else {
            mTokenName = tokenName;
        }
        mBundle = new Bundle();
        mIsLogging = isLogging;
    }

    /**
     * Each put returns this so calls can be chained; a null key stores nothing rather than
     * throwing.
     */
    public GDBundle putString(String key, String value) {
        if (mBundle != null && key != null) {
            mBundle.putString(key, value);
        }
        return this;
    }

    public GDBundle putInt(String key, int value) {
        if (mBundle != null && key != null) {
            mBundle.putInt(key, value);
        }
        return this;
    }

    public GDBundle putDouble(String key, double value) {
        if (mBundle != null && key != null) {
            mBundle.putDouble(key, value);
        }
        return this;
    }


    public GDBundle putBoolean(String key, boolean value) {
        if (mBundle != null && key != null) {
            mBundle.putBoolean(key, value);
        }
        return this;
    }

    /**
     * The nested bundle is flattened to its JSON text and stored as a string, so the key also
     * reads back through getString. If the argument is null or its conversion fails, the exception
     * is caught and nothing is stored.
     */
    public GDBundle putBundle(String key, GDBundle bundle) {
        if (mBundle != null && key != null) {
            String jsonMessage = null;
            try {
                jsonMessage = bundle.toJsonString();
            } catch (Exception e) {
            }
            if (jsonMessage != null) {
                mBundle.putString(key, jsonMessage);
            }
        }
        return this;
    }

    /**
     * tokenName must equal the token the nested bundle was created with, since parse looks it up
     * as the top-level key; a mismatch, a missing key or bad JSON yields null.
     */
    public GDBundle getBundle(String key, String tokenName) {
        if (mBundle != null && key != null) {
            try {
                String jsonStr = mBundle.getString(key, null);
                if (jsonStr != null) {
                    GDBundle bundle = new GDBundle(tokenName);
                    return GDBundle.parse(tokenName, jsonStr);
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Every element becomes a JSON string holding one bundle's JSON text; a bundle that cannot be
     * converted is stored as an empty string, so list positions still line up.
     */
    public GDBundle putBundleList(String key, List<GDBundle> bundles) {
        JSONArray array = new JSONArray();
        for (GDBundle bundle : bundles) {
            String json_str = "";
            try {
                json_str = bundle.toJsonString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            array.put(json_str);
        }
        mBundle.putString(key, array.toString());
        return this;
    }

    /**
     * An element that fails to parse, such as an empty string, is added as null rather than ending
     * the loop, while a non-string element or bad outer JSON makes the whole call return null.
     */
    public List<GDBundle> getBundleList(String key, String tokenName) {
        if (mBundle != null && key != null) {
            try {
                String stringArrayStr = mBundle.getString(key, null);
                if (stringArrayStr != null) {
                    JSONArray array = new JSONArray(stringArrayStr);
                    List<GDBundle> bundleList = new ArrayList<GDBundle>();
                    for (int i = 0; i < array.length(); i++) {
                        GDBundle bundle = GDBundle.parse(tokenName, (String) array.get(i));
                        bundleList.add(bundle);
                    }
                    return bundleList;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Numbers are written as JSON strings, so {3, 5} is stored as ["3","5"]; getIntArray reads
     * them back because JSONArray.getInt accepts numeric strings.
     */
    public GDBundle putIntArray(String key, int[] values) {
        JSONArray array = new JSONArray();
        for (int value : values) {
            String text = "";
            try {
                text = String.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            array.put(text);
        }
        mBundle.putString(key, array.toString());
        return this;
    }


    /**
     * As with the int version, each value is stored as its String.valueOf text, so 2.5 is stored
     * as "2.5".
     */
    public GDBundle putDoubleArray(String key, double[] values) {
        JSONArray array = new JSONArray();
        for (double value : values) {
            String text = "";
            try {
                text = String.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            array.put(text);
        }
        mBundle.putString(key, array.toString());
        return this;
    }

    /**
     * Each element is unboxed to a double, so a null entry in the list throws NullPointerException
     * before anything is stored.
     */
    public GDBundle putDoubleArray(String key, List<Double> values) {
        JSONArray array = new JSONArray();
        for (double value : values) {
            String text = "";
            try {
                text = String.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            array.put(text);
        }
        mBundle.putString(key, array.toString());
        return this;
    }

    /**
     * Returns null if the key is absent, the text is not a JSON array, or any element cannot be
     * read as an int.
     */
    public int[] getIntArray(String key, String tokenName) {
        if (mBundle != null && key != null) {
            try {
                String stringArrayStr = mBundle.getString(key, null);
                if (stringArrayStr != null) {
                    JSONArray array = new JSONArray(stringArrayStr);
                    int[] intArray = new int[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        intArray[i] = array.getInt(i);
                    }
                    return intArray;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public double[] getDoubleArray(String key, String tokenName) {
        if (mBundle != null && key != null) {
            try {
                String stringArrayStr = mBundle.getString(key, null);
                if (stringArrayStr != null) {
                    JSONArray array = new JSONArray(stringArrayStr);
                    double[] intArray = new double[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        intArray[i] = array.getDouble(i);
                    }
                    return intArray;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * A stored null and a stored value equal to defaultValue both return defaultValue, so the
     * caller cannot tell a stored default from a missing key.
     */
    public String getString(String key, String defaultValue) {
        if (mBundle != null && key != null)
            try {
                String result = mBundle.getString(key, defaultValue);
                if (result != null && !result.equals(defaultValue)) {
                    return result;
                } else {
                    return defaultValue;
                }
            } catch (Exception e) {
            }
        return defaultValue;
    }

    /**
     * Bundle.getInt also returns the default when the key holds a value of another type, such as a
     * string.
     */
    public int getInt(String key, int defaultValue) {
        if (mBundle != null && key != null) {
            return mBundle.getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public double getDouble(String key, double defaultValue) {
        if (mBundle != null && key != null) {
            return mBundle.getDouble(key, defaultValue);
        } else {
            return defaultValue;
        }
    }


    public boolean getBoolean(String key, boolean defaultValue) {
        if (mBundle != null && key != null) {
            return mBundle.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Builds {token: {key: value}} from every Bundle entry; for token "t" after putInt("a", 1) the
     * result is {"t":{"a":1}}. Any failure is rethrown as a generic Exception with a fixed
     * message, so callers do not see the JSONException detail.
     */
    public String toJsonString() throws Exception {
        JSONObject objTokenElement;
        JSONObject objTokens;
        String jsonMessage;
        try {
            objTokenElement = new JSONObject();
            objTokens = new JSONObject();
            try {
                if (mBundle != null) {
                    for (String key : mBundle.keySet()) {
                        objTokens.put(key, mBundle.get(key));
                    }
                }
            } catch (JSONException je) {
                throw je;
            }
            objTokenElement.put(mTokenName, objTokens);
            jsonMessage = objTokenElement.toString();
            if (mIsLogging) {
                GdSecureLog.log("GDBundle", jsonMessage);
            }
            return jsonMessage;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Fail to create Json GDBundle message");
        }
    }

    /**
     * Expects the shape toJsonString writes: only the object under tokenName is rebuilt, and other
     * top-level keys are ignored. getJSONObject throws when tokenName is missing, so that case,
     * like malformed text, ends in the catch and returns null.
     */
    public static GDBundle parse(String tokenName, String jsonString) {
        try {
            JSONObject objTokenElement = new JSONObject(jsonString);
            JSONObject objTokens = objTokenElement.getJSONObject(tokenName);
            if (objTokens != null) {
                GDBundle gdBundle = new GDBundle(tokenName);
                Iterator<String> keys = objTokens.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object valueObj = objTokens.get(key);
                    // Only String, Integer and Boolean values are copied into the new bundle;
                    // doubles and other JSON types are left out, and the new bundle has logging
                    // on.
                    if (valueObj instanceof String) {
                        gdBundle.mBundle.putString(key, (String) valueObj);
                    } else if (valueObj instanceof Integer) {
                        gdBundle.mBundle.putInt(key, (int) valueObj);
                    } else if (valueObj instanceof Boolean) {
                        gdBundle.mBundle.putBoolean(key, (boolean) valueObj);
                    }
                }
                return gdBundle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
