/*
 * Runs a manual waterproof test by polling a barometer data file on a timer and turning what it
 * finds into "STEP=…|PROGRESS=…|DATA=…" strings handed to sendResult(String). runManualStep drives
 * it: step 2 resets the flags, reports the step and starts a Timer that calls
 * readBarometerRecentFile every 2000 ms, and step 5 cancels the timer. The timer task sets the
 * shared static _currentStep to 3 on the first valid reading and to 4 while intermediate values
 * appear. It reports completion once the last of the 23 values is positive. The string readers
 * treat a file as fresh only while its modification time plus a given Calendar offset is still in
 * the future, and they keep the formatted dates they computed for the date getters.
 */
package com.samsung.android.app.repaircal.control;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class DtWaterProofManager
{
  public static final String WATERPROOF_BAROMETER_FILE_PATH = "/data/data/com.sec.android.app.hwmoduletest/files/barometerData";
  public static final String WATERPROOF_BAROMETER_FILE_PATH2 = "/data/log/barometerData.LOG";
  /**
   * Static, so it is shared by every instance; runManualStep and the timer task both write it, and
   * it is the step number put into each report.
   */
  static int _currentStep;
  String cur_date = null;
  String expire_date = null;
  String cur_date_for_second = null;
  String expire_date_for_second = null;
  Boolean isMeasuring = Boolean.valueOf(false);
  /**
   * Once true, readBarometerRecentFile skips its freshness check, so later ticks keep parsing the
   * file however old it is.
   */
  Boolean isRefRead = Boolean.valueOf(false);
  Boolean isTestCompleted = Boolean.valueOf(false);
  private Context mContext;
  /**
   * Recomputed by each parse as 5 per positive reading; with all 23 positive it reaches 115, while
   * the completion report uses a fixed 100.
   */
  int progress = 0;
  Timer _timer;
  TimerTask _timerTask;
  
  public DtWaterProofManager(Context context)
  {
    this.mContext = context;
  }
  
  /**
   * Each tick reads the file and reports only when readings[0] is positive; the -1 fill from the
   * reader means nothing usable was parsed, and then the tick does nothing.
   */
  private void initTimerTask()
  {
    this._timerTask = new TimerTask()
    {
      public void run()
      {
        float[] readings = DtWaterProofManager.this.readBarometerRecentFile(Calendar.SECOND, 30);
        if ((readings != null) && (readings.length > 0) && (readings[0] > 0.0F))
        {
          // The first valid read only marks the reference value
          if (!DtWaterProofManager.this.isRefRead.booleanValue())
          {
            DtWaterProofManager.this.isRefRead = Boolean.valueOf(true);
            DtWaterProofManager._currentStep = 3;
            DtWaterProofManager.this.sendResult(DtWaterProofManager._currentStep);
            return;
          }
          // A positive last value means all 23 samples are present, so the test ends and both
          // timer and task are cancelled to stop further ticks.
          if (readings[(readings.length - 1)] > 0.0F)
          {
            DtWaterProofManager.this.isTestCompleted = Boolean.valueOf(true);
            DtWaterProofManager.this.isMeasuring = Boolean.valueOf(false);
            DtWaterProofManager.this.sendResult(DtWaterProofManager._currentStep, readings);
            DtWaterProofManager.this._timerTask.cancel();
            DtWaterProofManager.this._timer.cancel();
            return;
          }
          // A positive second value means measurement has begun; the report carries the progress
          // computed by the read just made.
          if (readings[1] > 0.0F)
          {
            DtWaterProofManager.this.isTestCompleted = Boolean.valueOf(false);
            DtWaterProofManager.this.isMeasuring = Boolean.valueOf(true);
            DtWaterProofManager._currentStep = 4;
            DtWaterProofManager.this.sendResult(DtWaterProofManager._currentStep, DtWaterProofManager.this.progress, readings);
            return;
          }
          Log.i("Jorin", "waiting to measure");
          DtWaterProofManager.this.isTestCompleted = Boolean.valueOf(false);
          DtWaterProofManager.this.isMeasuring = Boolean.valueOf(false);
        }
      }
    };
  }
  
  /**
   * Cancels any earlier run before restarting; a cancelled Timer cannot be scheduled again, so
   * initializeTimer creates fresh ones.
   */
  private void initializeTest()
  {
    if (this._timer != null) {
      this._timer.cancel();
    }
    if (this._timerTask != null) {
      this._timerTask.cancel();
    }
    this.isRefRead = Boolean.valueOf(false);
    this.isMeasuring = Boolean.valueOf(false);
    this.isTestCompleted = Boolean.valueOf(false);
    this.progress = 0;
  }
  
  private void initializeTimer()
  {
    // A TimerTask can be scheduled only once, so a new task is built for each run; delay 0 makes
    // the first tick immediate.
    initTimerTask();
    this._timer = new Timer();
    this._timer.schedule(this._timerTask, 0L, 2000L);
  }
  
  private void sendResult(String result)
  {
  }
  
  /**
   * Returns "" when the file is missing or reading throws, "NoHistory" when stale, else the
   * contents. Example: modified at 10:00 with Calendar.MINUTE and 5 gives expiry 10:05, so a call
   * at 10:03 reads the file and one at 10:06 returns "NoHistory".
   */
  public String readBarometerStringRecentFile(int field, int amount)
  {
    String text = "";
    File file = new File(WATERPROOF_BAROMETER_FILE_PATH);
    new File(WATERPROOF_BAROMETER_FILE_PATH2);
    if (file.exists())
    {
      Date now = new Date(System.currentTimeMillis());
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(file.lastModified()));
      calendar.add(field, amount);
      Date expiry = calendar.getTime();
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
      this.cur_date = format.format(now);
      // Stored minute-precision strings are what readRecentFileDate returns later; they stay null
      // until a call finds the file.
      this.expire_date = format.format(expiry);
      Log.i("MobileDoctor_Manual_WaterProofTest", "cur_date : " + this.cur_date + " expire_date : " + this.expire_date);
      if (now.before(expiry)) {
        try
        {
          text = readStream(file);
        }
        catch (Exception e)
        {
          text = "";
        }
      } else {
        text = "NoHistory";
      }
    }
    Log.i("MobileDoctor_Manual_WaterProofTest", "readBarometerStringRecentFile_readStream : " + text);
    return text;
  }
  
  /**
   * Same freshness rule applied to the second path, filling the _for_second date fields instead.
   */
  public String readBarometerStringRecentFile_for_Second(int field, int amount)
  {
    String text = "";
    File file = new File(WATERPROOF_BAROMETER_FILE_PATH2);
    if (file.exists())
    {
      Date now = new Date(System.currentTimeMillis());
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(file.lastModified()));
      calendar.add(field, amount);
      Date expiry = calendar.getTime();
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
      this.cur_date_for_second = format.format(now);
      this.expire_date_for_second = format.format(expiry);
      Log.i("MobileDoctor_Manual_WaterProofTest", "cur_date : " + this.cur_date_for_second + " expire_date : " + this.expire_date_for_second);
      if (now.before(expiry)) {
        try
        {
          text = readStream(file);
        }
        catch (Exception e)
        {
          text = "";
        }
      } else {
        text = "NoHistory";
      }
    }
    Log.i("MobileDoctor_Manual_WaterProofTest", "readBarometerStringRecentFile_for_Second : " + text);
    return text;
  }
  
  /**
   * Returns 23 floats with -1 for every slot not parsed. If parsing throws, from too few values or
   * non-numeric text, the slots filled so far keep their values and progress keeps its partial
   * count.
   */
  public float[] readBarometerRecentFile(int field, int amount)
  {
    File file = new File(WATERPROOF_BAROMETER_FILE_PATH);
    float[] readings = new float[23];
    Arrays.fill(readings, -1.0F);
    if (file.exists())
    {
      Date now = new Date(System.currentTimeMillis());
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(file.lastModified()));
      calendar.add(field, amount);
      if ((now.before(calendar.getTime())) || (this.isRefRead.booleanValue()) != false) {
        try
        {
          String[] values = readStream(file).split(",");
          // Reset per parse so progress reflects only the current file contents.
          this.progress = 0;
          for (int i = 0; i < 23; i++)
          {
            readings[i] = Float.parseFloat(values[i]);
            if (readings[i] > 0.0F) {
              this.progress = (5 + this.progress);
            }
          }
          return readings;
        }
        catch (Exception e) {}
      }
    }
    return readings;
  }
  
  /**
   * Returns the date from the last readBarometerStringRecentFile call rather than recomputing it.
   */
  public String readRecentFileDate()
  {
    Log.i("MobileDoctor_Manual_WaterProofTest", " expire_date : " + this.expire_date);
    return this.expire_date;
  }
  
  public String readRecentFileDate_for_Second()
  {
    Log.i("MobileDoctor_Manual_WaterProofTest", " expire_date_for_second : " + this.expire_date_for_second);
    return this.expire_date_for_second;
  }
  
  /**
   * Lines are joined with no separator, so a file holding "1,2" and "3" becomes "1,23", which
   * matters for the comma split above. On open or read failure it returns whatever was gathered,
   * possibly "".
   */
  public String readStream(File file)
  {
    StringBuilder builder = new StringBuilder();
    FileInputStream in = null;
    BufferedReader reader = null;
    try
    {
      in = new FileInputStream(file);
      reader = new BufferedReader(new InputStreamReader(in));
      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    if (reader != null) {
      try
      {
        reader.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    if (in != null) {
      try
      {
        in.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    String text = builder.toString();
    Log.i("MobileDoctor_Manual_WaterProofTest", "readStream : " + text);
    return text;
  }
  
  /**
   * Step 1 only reports, step 2 restarts the test, and step 5 stops polling without resetting
   * flags; any other step is just stored. Steps 3 and 4 are set by the timer task.
   */
  public void runManualStep(int step)
  {
    Log.i("Jorin", "step=" + step);
    _currentStep = step;
    switch (step)
    {
    default: 
      return;
    case 1:
      sendResult(step);
      return;
    case 2:
      initializeTest();
      sendResult(step);
      initializeTimer();
      return;
    case 5:
      if (this._timerTask != null) {
        this._timerTask.cancel();
      }
      if (this._timer != null) {
        this._timer.cancel();
      }
      return;
    }
  }
  
  public void sendResult(int step)
  {
    sendResult("STEP=" + step);
  }
  
  public void sendResult(int step, int progress)
  {
    sendResult("STEP=" + step + "|" + "PROGRESS=" + progress);
  }
  
  /**
   * Example: step 4, progress 10, readings {1.5, -1.0} give "STEP=4|PROGRESS=10|DATA=1.5,-1.0,"
   * with a trailing comma.
   */
  public void sendResult(int step, int progress, float[] readings)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("STEP=" + step + "|");
    builder.append("PROGRESS=" + progress + "|");
    builder.append("DATA=");
    int i = readings.length;
    for (int j = 0; j < i; j++) {
      builder.append(readings[j] + ",");
    }
    sendResult(builder.toString());
  }
  
  /**
   * Completion form: progress is fixed at 100 regardless of the computed value.
   */
  public void sendResult(int step, float[] readings)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("STEP=" + step + "|");
    builder.append("PROGRESS=" + 100 + "|");
    builder.append("DATA=");
    int i = readings.length;
    for (int j = 0; j < i; j++) {
      builder.append(readings[j] + ",");
    }
    sendResult(builder.toString());
  }
  
  /**
   * Pairs follow HashMap iteration order, which is not fixed, and each ends with "|".
   */
  public void sendResult(int step, HashMap<String, String> values)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("STEP=" + step + "|");
    Iterator<String> iterator = values.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = iterator.next();
      builder.append(key + "=" + values.get(key) + "|");
    }
    sendResult(builder.toString());
  }
}
