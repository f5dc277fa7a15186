/*
 * Builds a notification payload as string key/value pairs inside a GDBundle, turning every value
 * into a string. WHAT and MESSAGE are keys filled by the constructors and setters, nested bundles
 * and lists are stored as JSON text, and the put methods return this for chaining. The hint is
 * kept in a field outside the bundle, so toJsonString does not include it.
 */
package com.samsung.android.app.repaircal.control;

import com.samsung.android.app.repaircal.core.GDBundle;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class GDNotiBundle
{
  private GDBundle mBundle;
  private int mHint;
  
  public GDNotiBundle()
  {
    this.mBundle = new GDBundle("GDNotiBundle");
  }
  
  public GDNotiBundle(String what)
  {
    this.mBundle = new GDBundle("GDNotiBundle");
    setWhat(what);
  }
  
  public GDNotiBundle(String what, String message)
  {
    this.mBundle = new GDBundle("GDNotiBundle");
    setWhat(what);
    setMessage(message);
  }
  
  public int getHint()
  {
    return this.mHint;
  }
  
  /**
   * Booleans are stored as the text "true" or "false", like the other numeric puts.
   */
  public GDNotiBundle putBoolean(String key, boolean value)
  {
    if (value) {
      return putString(key, "true");
    }
    return putString(key, "false");
  }
  
  /**
   * If the nested bundle fails to serialize, "" is stored, so the key is still present.
   */
  public GDNotiBundle putBundle(String key, GDBundle bundle)
  {
    String json = "";
    try
    {
      json = bundle.toJsonString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.mBundle.putString(key, json);
    return this;
  }
  
  /**
   * Each element becomes a JSON string entry, not a nested object, so a reader must parse the
   * array and then each element; an element that fails to serialize becomes "".
   */
  public GDNotiBundle putBundleList(String key, List<GDBundle> bundles)
  {
    JSONArray array = new JSONArray();
    Iterator<GDBundle> iterator = bundles.iterator();
    while (iterator.hasNext())
    {
      String json = "";
      try
      {
        json = iterator.next().toJsonString();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      array.put(json);
    }
    this.mBundle.putString(key, array.toString());
    return this;
  }
  
  public GDNotiBundle putDouble(String key, double value)
  {
    return putString(key, String.valueOf(value));
  }
  
  public GDNotiBundle putInt(String key, int value)
  {
    return putString(key, String.valueOf(value));
  }
  
  public GDNotiBundle putList(String key, List<String> values)
  {
    JSONArray array = new JSONArray();
    Iterator<String> iterator = values.iterator();
    while (iterator.hasNext())
    {
      array.put(iterator.next());
    }
    this.mBundle.putString(key, array.toString());
    return this;
  }
  
  /**
   * A null array leaves the key untouched rather than storing an empty list.
   */
  public GDNotiBundle putList(String key, String[] values)
  {
    if (values != null)
    {
      JSONArray array = new JSONArray();
      for (int i = 0; i < values.length; i++)
      {
        array.put(values[i]);
      }
      this.mBundle.putString(key, array.toString());
    }
    return this;
  }
  
  public GDNotiBundle putLong(String key, long value)
  {
    return putString(key, String.valueOf(value));
  }
  
  public GDNotiBundle putString(String key, String value)
  {
    this.mBundle.putString(key, value);
    return this;
  }
  
  public GDNotiBundle setHint(int hint)
  {
    this.mHint = hint;
    return this;
  }
  
  public GDNotiBundle setMessage(String message)
  {
    this.mBundle.putString("MESSAGE", message);
    return this;
  }
  
  public GDNotiBundle setWhat(String what)
  {
    this.mBundle.putString("WHAT", what);
    return this;
  }
  
  /**
   * Returns null when serialization throws, so callers must handle a null payload.
   */
  public String toJsonString()
  {
    try
    {
      return this.mBundle.toJsonString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Gives the WHAT value, or "" when it was never set.
   */
  public String toString()
  {
    return this.mBundle.getString("WHAT", "");
  }
}
