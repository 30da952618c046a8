/*
 * Validates an activity, a service or a widget update through an inspector. The code prefers an
 * inspector class loaded at run time from the installed com.lorrivia.xgen package and falls back
 * to the bundled LorriviaDrmInspector when that class cannot be loaded. Each public validate
 * method first requires a strings asset, then either calls the bundled inspector directly or looks
 * up the same-named static method by reflection and invokes it. Failures surface as
 * LorriviaException with a numeric code and an E7xxx code, and a missing service package yields a
 * LorriviaStoreNotFoundException carrying an intent for the store URL. The loaded class is cached
 * in a static field.
 */
package com.lorrivia.host.drm;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A static utility only; the private constructor prevents instances.
 */
public class LorriviaDrm
{
  /**
   * Pairs an integer code with a string code, and the pairs thrown in this class run from 0 with
   * E7000 to 6 with E7006.
   */
  public static class LorriviaException extends Exception
  {
    private final String errorCode;
    private final int code;
    private final String detailMessage;
    private final Throwable cause;

    LorriviaException(int code, String errorCode, String detailMessage, Throwable cause)
    {
      this.code = code;
      this.errorCode = errorCode;
      this.detailMessage = detailMessage;
      this.cause = cause;
    }

    public String getErrorCode()
    {
      return this.errorCode;
    }

    /**
     * Returns the error code alone when the detail is empty, otherwise code, colon and detail. For
     * example, the strings-asset failure is built with an empty detail, so it gives just E7006.
     */
    public String a()
    {
      return this.detailMessage.length() == 0 ? this.errorCode : this.errorCode + ": " + this.detailMessage;
    }

    @Override
    public String getMessage()
    {
      return this.detailMessage;
    }
  }

  public static class LorriviaStoreNotFoundException extends LorriviaDrm.LorriviaException
  {
    /**
     * Intent for the store URL from the strings asset, built when the service package is not
     * installed.
     */
    private Intent storeIntent;

    LorriviaStoreNotFoundException(Intent storeIntent, int code, String errorCode, String detailMessage, Throwable cause)
    {
      super(code, errorCode, detailMessage, cause);
      this.storeIntent = storeIntent;
    }
  }

  public static String TAG = LorriviaDrm.class.getSimpleName();
  private static boolean debugLog = true;
  /**
   * Cache of the loaded inspector class; once it is set, later lookups skip createPackageContext
   * and the class loader.
   */
  private static Class<?> inspectorClass = null;

  private LorriviaDrm() {}

  private static Class<?> getInspectorClass(Context context)
    throws LorriviaDrm.LorriviaException
  {
    Class localClass;
    if (inspectorClass != null) {
      localClass = inspectorClass;
      return localClass;
    }
    try
    {
      // createPackageContext throws NameNotFoundException when com.lorrivia.xgen is not installed,
      // which becomes E7000 with a store intent.
      Context appContext = context.createPackageContext("com.lorrivia.xgen", 0);
      logDebug(new StringBuilder("getLorriviaDrmInspectorClass: appContext:").append(appContext.getPackageName()).toString());
      // A PathClassLoader on the other package's code path, parented to that package's class
      // loader, loads the inspector from its APK. forName with initialize false defers static
      // initialization until first use.
      PathClassLoader appClassLoader = new PathClassLoader(appContext.getPackageCodePath(), appContext.getClassLoader());
      inspectorClass = Class.forName("com.lorrivia.host.drm.LorriviaDrmInspector", false, appClassLoader);
      localClass = inspectorClass;
      return localClass;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      throw new LorriviaStoreNotFoundException(createStoreIntent(context), 0, "E7000", new StringBuilder(String.valueOf(TAG)).append(": getLorriviaDrmInspectorClass").append(e).toString(), e);
    }
    catch (ClassNotFoundException e)
    {
      throw new LorriviaException(1, "E7001", new StringBuilder(String.valueOf(TAG)).append(": getLorriviaDrmInspectorClass").append(e).toString(), e);
    }
  }

  private static String getAssetString(Context context, String keyName)
  {
    String res = null;
    try
    {
      ArrayList<String> lines = readStrings(context);
      res = findValue(keyName, lines);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return res;
  }

  /**
   * Builds a regex from the key. For key KEY, the line KEY= some value followed by trailing spaces
   * yields "some value", trimmed at both ends. The key is inserted unescaped, so regex characters
   * in it act as pattern syntax. Only the first matching line counts, and null means no line
   * matched.
   */
  private static String findValue(String keyName, ArrayList<String> lines)
  {
    String res = null;
    String regex = String.format(Locale.getDefault(), "\\b(%s)=\\s*(.+?)\\s*$", new Object[] { keyName });
    Pattern pattern = Pattern.compile(regex);
    for (String line : lines)
    {
      Matcher matcher = pattern.matcher(line);
      if (matcher.find())
      {
        res = matcher.group(2);
        break;
      }
    }
    return res;
  }

  /**
   * getMethod finds only public methods, including inherited ones, with exactly these parameter
   * types; a miss becomes E7002.
   */
  private static Method getInspectorMethod(Class<?> inspectorClass, String methodName, Class<?>[] args)
    throws LorriviaDrm.LorriviaException
  {
    Method method = null;
    try
    {
      method = inspectorClass.getMethod(methodName, args);
    }
    catch (NoSuchMethodException e)
    {
      throw new LorriviaException(2, "E7002", new StringBuilder(String.valueOf(TAG)).append(": getInspectorMethod").append(e).toString(), e);
    }
    return method;
  }

  /**
   * Invokes with a null receiver, so the target must be a static method. An exception thrown
   * inside the inspector arrives wrapped in InvocationTargetException and becomes E7005, while
   * access and argument mismatches become E7003 and E7004.
   */
  private static void callMethod(Method method, Object[] invokerArgs)
    throws LorriviaDrm.LorriviaException
  {
    try
    {
      method.invoke(null, invokerArgs);
    }
    catch (IllegalAccessException e)
    {
      throw new LorriviaException(3, "E7003", new StringBuilder(String.valueOf(TAG)).append(": callMethodInvoker: ").append(e).toString(), e);
    }
    catch (IllegalArgumentException e)
    {
      throw new LorriviaException(4, "E7004", new StringBuilder(String.valueOf(TAG)).append(": callMethodInvoker: ").append(e).toString(), e);
    }
    catch (InvocationTargetException e)
    {
      throw new LorriviaException(5, "E7005", new StringBuilder(String.valueOf(TAG)).append(": callMethodInvoker: ").append(e).toString(), e);
    }
  }

  /**
   * Any LorriviaException from loading counts as unavailable. On success the class is now cached
   * for the validate call that follows.
   */
  private static boolean isInspectorAvailable(Context context)
  {
    boolean res = false;
    try
    {
      getInspectorClass(context);
      res = true;
    }
    catch (LorriviaException localLorriviaDrmException)
    {
    }
    return res;
  }

  private static Intent createStoreIntent(Context context)
  {
    Intent intent = null;
    String storeUrl = getAssetString(context, "LORRIVIA_STORE_URL");
    intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    // Without a store URL the intent keeps the VIEW action but has no data.
    if (storeUrl != null) {
      intent.setData(Uri.parse(storeUrl));
    }
    // This value is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from a
    // context that is not an activity.
    intent.setFlags(268435456);
    return intent;
  }

  /**
   * Prefers the file for the default locale's language, such as LorriviaStrings_de.txt for German.
   * It falls back to LorriviaStrings.txt if that open fails for any reason, and a missing fallback
   * throws IOException to the caller. Lines are decoded as UTF-8.
   */
  private static ArrayList<String> readStrings(Context context)
    throws IOException
  {
    ArrayList<String> results = new ArrayList();

    String localizedAssetsStringFile = "LorriviaStrings_" + Locale.getDefault().getLanguage() + ".txt";
    AssetManager assets = context.getAssets();
    InputStream iss = null;
    try
    {
      iss = assets.open(localizedAssetsStringFile);
    }
    catch (Exception e)
    {
      iss = assets.open("LorriviaStrings.txt");
    }
    InputStreamReader isr = new InputStreamReader(iss, Charset.forName("UTF-8"));
    BufferedReader reader = new BufferedReader(isr);
    try
    {
      String line;
      while ((line = reader.readLine()) != null)
      {
        results.add(line);
      }
    }
    catch (Exception e)
    {
      throw new IOException(e.toString());
    }
    finally
    {
      if (iss != null) {
        iss.close();
      }
    }
    return results;
  }

  /**
   * Uses the same two-step file lookup as readStrings but only checks that one of the files opens.
   * If neither does, it throws E7006 with an empty detail, so it never returns false.
   */
  private static boolean checkStringsAsset(Context context)
    throws LorriviaDrm.LorriviaException
  {
    boolean res = false;
    String localizedAssetsStringFile = "LorriviaStrings_" + Locale.getDefault().getLanguage() + ".txt";
    AssetManager assets = context.getAssets();
    try
    {
      assets.open(localizedAssetsStringFile);
      res = true;
    }
    catch (IOException e) {
      try
      {
        assets.open("LorriviaStrings.txt");
        res = true;
      }
      catch (IOException e1)
      {
        throw new LorriviaException(6, "E7006", "", e1);
      }
    }
    return res;
  }


  public static boolean isDebugLog()
  {
    return debugLog;
  }

  public static void logDebug(String message) {
    if (isDebugLog()) {
      Log.d(TAG, message);
    }
  }

  /**
   * Errors are logged even when debug logging is off.
   */
  public static void logError(String message) {
    Log.e(TAG, message);
  }

  public static void logWarn(String message) {
    if (isDebugLog()) {
      Log.w(TAG, message);
    }
  }

  /**
   * Also switches the shared Logger used elsewhere in the package, so both logging paths stay in
   * step.
   */
  public static void setDebugLog(boolean debugLog)
  {
    LorriviaDrm.debugLog = debugLog;
    Logger.setDebugMode(debugLog ? Logger.DebugMode.ON : Logger.DebugMode.OFF);
  }

  /**
   * checkStringsAsset runs first, so a missing strings asset fails with E7006 before any inspector
   * is tried. When the service package's inspector loads, its isValidActivity is called by
   * reflection; otherwise the bundled inspector's isValidActivity is called directly.
   */
  public static void validateActivity(Activity activity)
    throws LorriviaException
  {
    checkStringsAsset(activity);
    if (!isInspectorAvailable(activity))
    {
      logDebug(new StringBuilder(String.valueOf(TAG)).append(": validateActivity: Inernal route is enabled").toString());

      LorriviaDrmInspector.isValidActivity(activity);
    }
    else
    {
      Class<?> inspectorClass = getInspectorClass(activity);
      Method method = getInspectorMethod(inspectorClass, "isValidActivity", new Class[] { Activity.class });

      callMethod(method, new Object[] { activity });
    }
  }

  /**
   * Follows the same route as validateActivity, with isValidService and a Context parameter.
   */
  public static void validateService(Context context)
    throws LorriviaException
  {
    checkStringsAsset(context);
    if (!isInspectorAvailable(context))
    {
      logDebug(new StringBuilder(String.valueOf(TAG)).append(": validateService: Inernal route is enabled").toString());

      LorriviaDrmInspector.isValidService(context);
    }
    else
    {
      Class<?> inspectorClass = getInspectorClass(context);
      Method method = getInspectorMethod(inspectorClass, "isValidService", new Class[] { Context.class });

      callMethod(method, new Object[] { context });
    }
  }

  /**
   * The int parameter is looked up with Integer.TYPE, and reflection unboxes the Integer argument
   * to match it.
   */
  public static void validateWidgetUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    throws LorriviaException
  {
    checkStringsAsset(context);
    if (!isInspectorAvailable(context))
    {
      logDebug(new StringBuilder(String.valueOf(TAG)).append(": validateWidgetUpdate: Inernal route is enabled").toString());

      LorriviaDrmInspector.isValidWidgetUpdate(context, appWidgetManager, appWidgetId);
    }
    else
    {
      Class<?> inspectorClass = getInspectorClass(context);
      Method method = getInspectorMethod(inspectorClass, "isValidWidgetUpdate", new Class[] { Context.class, AppWidgetManager.class, Integer.TYPE });

      callMethod(method, new Object[] { context, appWidgetManager, Integer.valueOf(appWidgetId) });
    }
  }

  /**
   * This overload is resolved by int[].class, which keeps it distinct from the single-id method of
   * the same name.
   */
  public static void validateWidgetUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    throws LorriviaException
  {
    checkStringsAsset(context);
    if (!isInspectorAvailable(context))
    {
      logDebug(new StringBuilder(String.valueOf(TAG)).append(": validateWidgetUpdate: Inernal route is enabled").toString());

      LorriviaDrmInspector.isValidWidgetUpdate(context, appWidgetManager, appWidgetIds);
    }
    else
    {
      Class<?> inspectorClass = getInspectorClass(context);
      Method method = getInspectorMethod(inspectorClass, "isValidWidgetUpdate", new Class[] { Context.class, AppWidgetManager.class, int[].class });

      callMethod(method, new Object[] { context, appWidgetManager, appWidgetIds });
    }
  }
}
