package com.samsung.android.app.repaircal.control;

import com.samsung.android.app.repaircal.core.GDBundle;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Builds a notification payload in a GDBundle named "GDNotiBundle", storing every value as a
 * string. WHAT and MESSAGE are the keys used by setWhat and setMessage.
 */
public class GDNotiBundle
{
  private GDBundle mBundle;
  /**
   * The hint is kept outside the bundle, so toJsonString does not include it.
   */
  private int mHint;
  
  public GDNotiBundle()
  {
    this.mBundle = new GDBundle("GDNotiBundle");
  }
  
  public GDNotiBundle(String paramString)
  {
    this.mBundle = new GDBundle("GDNotiBundle");
    setWhat(paramString);
  }
  
  public GDNotiBundle(String paramString1, String paramString2)
  {
    this.mBundle = new GDBundle("GDNotiBundle");
    setWhat(paramString1);
    setMessage(paramString2);
  }
  
  public int getHint()
  {
    return this.mHint;
  }
  
  /**
   * Stored as the text "true" or "false".
   */
  public GDNotiBundle putBoolean(String paramString, boolean paramBoolean)
  {
    if (paramBoolean) {
      return putString(paramString, "true");
    }
    return putString(paramString, "false");
  }
  
  /**
   * If serialization fails, the key is still stored, with an empty string.
   */
  public GDNotiBundle putBundle(String paramString, GDBundle paramGDBundle)
  {
    String str = "";
    try
    {
      String localString = paramGDBundle.toJsonString();
      str = localString;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    this.mBundle.putString(paramString, str);
    return this;
  }
  
  /**
   * Each element is a JSON string that holds a nested bundle's JSON, not a nested object. An
   * element that fails to serialize becomes "", so positions stay aligned with the list.
   */
  public GDNotiBundle putBundleList(String paramString, List<GDBundle> paramList)
  {
    JSONArray localJSONArray = new JSONArray();
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      String str2 = "";
      try
      {
        String str3 = ((GDBundle)localIterator.next()).toJsonString();
        str2 = str3;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      localJSONArray.put(str2);
    }
    this.mBundle.putString(paramString, localJSONArray.toString());
    return this;
  }
  
  public GDNotiBundle putDouble(String paramString, double paramDouble)
  {
    String str = String.valueOf(paramDouble);
    return putString(paramString, str);
  }
  
  public GDNotiBundle putInt(String paramString, int paramInt)
  {
    String str = String.valueOf(paramInt);
    return putString(paramString, str);
  }
  
  public GDNotiBundle putList(String paramString, List<String> paramList)
  {
    JSONArray localJSONArray = new JSONArray();
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      String str1 = (String)localIterator.next();
      localJSONArray.put(str1);
    }
    GDBundle localGDBundle = this.mBundle;
    String str2 = localJSONArray.toString();
    localGDBundle.putString(paramString, str2);
    return this;
  }
  
  /**
   * A null array leaves the key unset.
   */
  public GDNotiBundle putList(String paramString, String[] paramArrayOfString)
  {
    if (paramArrayOfString != null)
    {
      JSONArray localJSONArray = new JSONArray();
      int i = paramArrayOfString.length;
      for (int j = 0; j < i; j++)
      {
        String str1 = paramArrayOfString[j];
        localJSONArray.put(str1);
      }
      GDBundle localGDBundle = this.mBundle;
      String str2 = localJSONArray.toString();
      localGDBundle.putString(paramString, str2);
    }
    return this;
  }
  
  public GDNotiBundle putLong(String paramString, long paramLong)
  {
    String str = String.valueOf(paramLong);
    return putString(paramString, str);
  }
  
  public GDNotiBundle putString(String paramString1, String paramString2)
  {
    this.mBundle.putString(paramString1, paramString2);
    return this;
  }
  
  public GDNotiBundle setHint(int paramInt)
  {
    this.mHint = paramInt;
    return this;
  }
  
  public GDNotiBundle setMessage(String paramString)
  {
    this.mBundle.putString("MESSAGE", paramString);
    return this;
  }
  
  public GDNotiBundle setWhat(String paramString)
  {
    this.mBundle.putString("WHAT", paramString);
    return this;
  }
  
  /**
   * Returns null if serialization fails.
   */
  public String toJsonString()
  {
    try
    {
      String str = this.mBundle.toJsonString();
      return str;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
  
  /**
   * Returns the WHAT value, or "" when it is unset.
   */
  public String toString()
  {
    return this.mBundle.getString("WHAT", "");
  }
}
