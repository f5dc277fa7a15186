/*
 * Caches the JSON object parsed from the default_settings raw resource in a static field and
 * serves string values from it. create loads and parses it only while the cache is empty, delete
 * clears the cache, and getString reads whatever is cached.
 */
package com.samsung.android.app.repaircal;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class GdDefaultSettings
{
    private static final String TAG = "GdDefaultSettings";

    /**
     * Shared by every caller; null before create, after delete, or when parsing failed.
     */
    private static JSONObject mJsonRoot = null;

    public static boolean create(Context context)
    {
        // When the JSON is already cached, create returns true without reading the resource.
        if (mJsonRoot == null)
        {
            String jsonString = readDefaultSettings(context);
            if (jsonString == null)
            {
                Log.e(TAG, "FAIL to read default_settings..");
                // Returns false only when the resource could not be read. A parse error is logged
                // and leaves mJsonRoot null while returning true, so a later create tries again.
                return false;
            }

            Log.i(TAG, "defaultSettings=" + jsonString);

            try
            {
                mJsonRoot = new JSONObject(jsonString);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return true;
    }

    public static void delete()
    {
        mJsonRoot = null;
    }

    public static String getString(String key)
    {
        // A null key, no cached JSON, or a missing key all yield null.
        if (key == null)
            return null;

        if (mJsonRoot != null)
        {
            try
            {
                // JSONObject.getString throws JSONException when the key is absent or its value is
                // null; the catch logs it and falls through to null.
                return mJsonRoot.getString(key);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    private static String readDefaultSettings(Context context)
    {
        String res = null;
        InputStream inputStream = null;

        try
        {
            inputStream = context.getResources().openRawResource(R.raw.default_settings);
            // Lines are joined without separators, which does not change the parsed JSON because
            // line breaks between tokens are only whitespace.
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String line = in.readLine();
            StringBuffer text = new StringBuffer();

            while (line != null)
            {
                text.append(line);
                line = in.readLine();
            }

            res = text.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing inputStream also releases the reader wrapped around it; after a read error
            // res stays null.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }
}
