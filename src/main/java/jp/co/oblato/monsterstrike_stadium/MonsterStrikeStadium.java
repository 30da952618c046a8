/*
 * Hosts the game as its main activity and ties a native library to Android services: billing, a
 * DRM check, analytics, push registration, Google Play Games sign-in, deep links, location, the
 * clipboard and device queries. A static initializer checks the native library file on disk and
 * then loads it, keeping diagnostics that onCreate shows in a separate activity if startup hits an
 * UnsatisfiedLinkError. onCreate stores the activity in the static fields mContext, _this and ins,
 * which the many static helpers then use with no null checks, so most helpers need onCreate to
 * have run first. It then picks a billing backend from a string resource, reads deep-link data
 * from the launching intent and registers for push messages. The lifecycle callbacks stop location
 * updates, clear keep-screen-on, re-run the DRM and Play Services checks and release billing and
 * invitation objects.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.deploygate.sdk.DeployGate;
import com.deploygate.sdk.DeployGateCallback;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorrivia.host.drm.LorriviaDrm;
import com.lorrivia.host.drm.LorriviaDrm.LorriviaException;
import com.lorrivia.host.drm.LorriviaDrm.LorriviaStoreNotFoundException;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import jp.co.oblato.monsterstrike_stadium.googleplay.GameHelper;
import jp.co.oblato.monsterstrike_stadium.googleplay.MSGooglePlayUtils;

import org.apache.http.conn.util.InetAddressUtils;

public class MonsterStrikeStadium extends BaseGameActivity implements LocationListener, com.deploygate.sdk.DeployGateCallback {
    /**
     * Set to this as the first step of onCreate, before anything else can fail; static helpers
     * cast it to Activity or MonsterStrikeStadium and use it to reach system services.
     */
    static Context mContext;
    
    //
    // instance
    //
    static MonsterStrikeStadium ins = null;

    //
    // semaphore
    //
    private static Semaphore mSemaphore = null;
    
    //
    // UserAgent
    //
    private static String mUserAgent = null;

    private static boolean isDeployGate = true;

    private static final String PROPERTY_ID = "UA-00000000-0";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static String appVersionName = null;
    
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }
    
    /**
     * Per-activity cache of analytics trackers, filled lazily by getTracker so each TrackerName
     * gets one Tracker for the life of this activity instance.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();  
    private static final String Override = null;
    private static final String ANARYTICS_SCREEN_NAME = "START";     

    private static final int MEMORY_CHECK_INTERVAL = 100;
    
    private static long nativeHeapAllocatedSizeMax = 0;
    private static long javaMemorySizeMax = 0;
    private static long totalUseMemorySizeMax = 0;
    private static long currentJavaMemorySize = 0;
    private static long currentNativeHeapAllocatedSize = 0;
    
    /**
     * Returns the installed versionCode, which storeRegistrationId saves and getRegistrationId
     * compares so that a push registration from an older build is discarded; a missing package
     * becomes an unchecked RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * These native methods are bound to the library loaded in the static block; if that load
     * failed (isLibLoad false), calling any of them throws UnsatisfiedLinkError.
     */
    public static native void onReceiveMemoryWarning();
    private native void setDeviceToken(String DevID);
    
    public native String getSumJni(String str, int a, int b);
    public static native String getGAPropeartyID();
    
    public static native void setApplicationLinkingParams(int platform, String account, String token);
    public static native void updateLinkingStateByResult(int state);
    
    public static native void setDeepLinkParams(String message_id, int type);           //  DeepLink 引数設定
    
    public static native void setPromotionSerial(int promotion_id, String promotion_serial);

    public static native void initSysVideoREC();
    final native void setPushNotifyDeviceToken(String devid);
    public static native void sysVideoREConResume();
    public static native void setDispatchKeyAction(int action, int event);
    
    public static native void shareSuccess();
    public static native void shareFailed();
    
    public static native void setCallFromMonsutoAppBankReward(boolean iscall);
    
    public static native void setScheameJoinGame(String str);

    static boolean isSetKeepScreen = false;
    
    static String clipboardText = null;
    
    /**
     * Startup diagnostics written by checkLoadLibrary: 0 means the library passed the check, 1 not
     * found in either directory, 2 FileNotFoundException, 3 IOException while reading, 4 header is
     * not ELF; resultCheckLoadLibrary uses the state as an index into its message array.
     */
    private static int startErrState = 0;
    private static String startLibPath = "";
    private static long startLibSize = -1;
    private static boolean isLibLoad = false;
    
    /**
     * Looks for the library in two directories in order and keeps the first copy that exists,
     * recording its path and length, then reads its first four bytes and compares them with the
     * ELF magic. It only records a state and never throws, so the static block can go on to try
     * the real load either way.
     */
    private static void checkLoadLibrary() {
       
        String dataDir = "/data/data/";
        // ELF magic number
        byte elfMagic[] = { 127, 69, 76, 70, };

        boolean isOpen = false;
        InputStream is = null;
        File f = null;

        int i;
        // The loop ends early when the first directory has the file, so the second directory is
        // checked only if the first copy is missing.
        for (i = 0; i < 2; i++) {
           
            String dirPath = null;
            if (i == 0) {
               dirPath = dataDir + "jp.co.oblato.monsterstrike";
            } else {
                dirPath = "/mnt/asec/" + "jp.co.oblato.monsterstrike";
            }

            File checkdir = new File(dirPath);
            if (checkdir.exists()) {
                File f2 = new File(dirPath + "/lib/libmonsterstrike.so");
                if (f2.exists()) {
                    f = f2;
                    startLibPath = dirPath + "/lib/libmonsterstrike.so";
                    startLibSize = f.length();
                    isOpen = true;
                }
            }
            if (isOpen == true) {
                break;
            }
        }    
        
        // When neither file exists, startLibPath stays empty and startLibSize stays -1, and both
        // values appear in the error text from resultCheckLoadLibrary.
        if (isOpen == false) {
            startErrState = 1;
        }
        else {
           try {
               is = new FileInputStream(f);
               // readBinaryFull uses readFully, so a file shorter than four bytes throws
               // EOFException, an IOException, and ends with state 3 rather than 4.
               byte[] header = readBinaryFull(is, 4);
               if (elfMagic[0] == header[0] &&
                   elfMagic[1] == header[1] &&
                   elfMagic[2] == header[2] &&
                   elfMagic[3] == header[3]) {                   
               } else {
                   startErrState = 4; // SoFile magicNoエラー
               }
               is.close();
           }
           catch ( FileNotFoundException e) {
               startErrState = 2;
           }
           catch ( IOException e) {
               startErrState = 3;
           }
        }    
    }
    
    static {

        // The check runs before loadLibrary so the recorded path, size and state exist even when
        // loading fails and onCreate has to report it.
        checkLoadLibrary();
        // A failed load is caught and only recorded in isLibLoad; the class still initializes, and
        // onCreate decides whether to show the diagnostic screen or rethrow.
        try {
            System.loadLibrary("monsterstrike");
            isLibLoad = true;
        }
        catch (UnsatisfiedLinkError e) {
            isLibLoad = false;            
        }
    }

    public MonsterStrikeStadium() {
        super(15);
    }
    
    /**
     * Does nothing when mContext is still null, that is, before onCreate has run.
     */
    public static void vibrate(int millisec){
        if(mContext != null){
            Vibrator vibrator = (Vibrator)mContext.getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(millisec);
        }
    }

    public static boolean canVibrate() {
        return false;
    }
    
    public static String urlEncode(String destStr) throws UnsupportedEncodingException {
        
        // UTF-8でエンコード
        return URLEncoder.encode(destStr, "UTF-8");
    }

    /**
     * On a decode failure it logs, returns the empty string and queues an alert on the UI thread,
     * so callers get "" instead of an exception; mContext must be an Activity here.
     */
    public static String urlDecode(String destStr) {
        Log.d("urlDecode", "source string: " + destStr);
        String returnStr = "";
        try {
            returnStr = URLDecoder.decode(destStr, "UTF-8");
        } catch (Exception e) {
            Log.d("urlDecode", "decode error");

            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    String title = ins.getText(R.string.NoWebOperation_title).toString();
                    String msg = ins.getText(R.string.NoWebOperation_body).toString();
                    ins.showAlert(title, msg);
                }
            });
        }
        return returnStr;
    }
    
    /**
     * If no activity can handle the VIEW intent, startActivity throws; the catch shows the same
     * alert used by urlDecode on the UI thread instead of crashing.
     */
    public static void execWebBrowser(String url) {
        
        Log.d("execWebBrowser", "url:" + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ins.startActivity(intent);
        } catch (Exception e) {
            Log.d("execWebBrowser", "error webview");

            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    String title = ins.getText(R.string.NoWebOperation_title).toString();
                    String msg = ins.getText(R.string.NoWebOperation_body).toString();
                    ins.showAlert(title, msg);
                }
            });
        }
    }

    //
    // GAのキャンペーン計測用
    //
    public static void GACampaignTrack(String url){
        
        // Skipped while mContext is null. Pending local hits are dispatched first, and then a
        // screen view named START is sent with campaign parameters parsed from the given URL.
        if(mContext != null){
            
            GoogleAnalytics.getInstance(mContext.getApplicationContext()).dispatchLocalHits();
            Tracker tracker = ((MonsterStrikeStadium)mContext).getTracker(TrackerName.APP_TRACKER);
            tracker.setScreenName(ANARYTICS_SCREEN_NAME);

            Log.d("campaign", url);
            tracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(url).build());
        }
    }
    
    //
    // GAのユーザ行動計測用 (ゲームスタート)
    //
    public static void GADailyTrack(){

        if(mContext != null){
            Tracker tracker = ((MonsterStrikeStadium)mContext).getTracker(TrackerName.APP_TRACKER);
            
            tracker.send(new HitBuilders.EventBuilder()
            .setCategory("UX")
            .setAction("StartGame")
            .build());
        }
    }
    
    //
    // GAの課金フローをトラッキング用
    //
    public static void GAPaymentTrack(String moneyStr){
        
        // The amount comes as text; for "120" the event carries 120.0 as custom metric 1, while
        // text that does not parse returns silently with no event sent.
        float money = 0.0f;
        try {
           money = Float.parseFloat(moneyStr);
        }
        catch( Exception e) {
            return;
        }
        
        if(mContext != null){
            Tracker tracker = ((MonsterStrikeStadium)mContext).getTracker(TrackerName.APP_TRACKER);
            
            tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("Pay")
                .setCustomMetric(1, money)
                .build());
        }
    }
    
    /**
     * Synchronized because the static GA helpers can call it from any thread and it changes the
     * tracker map. APP_TRACKER is built from the property id returned by native code, while the
     * other two are built from XML resources. The property id is fetched on every call, even when
     * a cached tracker is returned, and advertising-id collection is switched on again each time.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        
        String propertyId = getGAPropeartyID();
        
      if (!mTrackers.containsKey(trackerId)) {

          GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
          Tracker t = null;
          
          if (trackerId == TrackerName.APP_TRACKER) {
              t = analytics.newTracker(propertyId);
            }
          else if (trackerId == TrackerName.GLOBAL_TRACKER) {
              t = analytics.newTracker(R.xml.global_tracker);
          }
          else {
              t = analytics.newTracker(R.xml.ecommerce_tracker);
          }
          mTrackers.put(trackerId, t);
      }
      Tracker rtracker = mTrackers.get(trackerId);
      rtracker.enableAdvertisingIdCollection(true);
      return rtracker;
    }

    public static int GENERAL_TRACKER = 0;

    
    public static String createUUID() {
        return UUID.randomUUID().toString();
    }
    
    public static void shareWithFacebook(String title, String text) {
    }
    public void _shareWithFacebook(String title, String text) {
    }
    
    public static void requestLINE_Message(String text) {
        Log.d("debug", "requestLINE_Message in" + text);
        Cocos2dxInvitation.RequestLINE_Message(text);
    }
    
    public static void requestFacebook_Message(String title, String text) {
        // Reaches the instance through _this, which onCreate sets only after super.onCreate
        // succeeds.
        _this._requestFacebook_Message(title, text);
    }

    public void _requestFacebook_Message(String title, String text) {
        Log.d("debug", "requestFacebook_Message in " + text);
    }

    private native void initNdk(AssetManager assetMgr, String strPath);

    /**
     * Compares Build.MODEL with each entry of the disable_panning_models resource array using
     * exact, case-sensitive equals, and stops at the first match.
     */
    public static final boolean isDisablePanningModel() {
        
        boolean isDisablePanning = false;
        String[] model_array = ins.getResources().getStringArray(R.array.disable_panning_models);
        for (String model : model_array) {
            if (model.equals(getModelName())) {
                isDisablePanning = true;
                break;
            }
        }
        
        return isDisablePanning;
    }

    // API 17 (Android 4.2)
    public static final boolean isAndroid422() {
        boolean isAndroid422 = false;
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isAndroid422 = true;
            }
        } catch (Exception e) {
        }
        return isAndroid422;
    }

    /**
     * Walks every installed application, skips this app's own package, and returns true at the
     * first package name that equals any entry of the array; an empty array or no match returns
     * false.
     */
    public static boolean isInstallPackageName(String[] packageNameArray) {
        
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo appInfo : packages) {
            if (appInfo.packageName.equals(mContext.getPackageName()))
                continue; // excluding own app
            
            Log.d("inst", appInfo.packageName);
            
            for(String target : packageNameArray) {
                if (appInfo.packageName.equals(target)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMonstInstalled() {
        return isInstallPackageName(new String[] {
                "jp.co.oblato.monsterstrike",
                "jp.co.oblato.monsterstrike.kddi",
                "com.lorrivia.n.mixi.monsterstrike",
        });
    }
    
    public static boolean isWarningInstallPackage() {

        final String installedPackageList[] = {    
                "jp.co.oblato.monsterstrike",
                "jp.co.oblato.monsterstrike.kddi",                
                
                "com.lorrivia.n.mixi.monsterstrike",
        };
        
        return isInstallPackageName(installedPackageList);
    }
    
    /**
     * Logs memory figures and then treats the device as low spec if its API level is below 14
     * (ICE_CREAM_SANDWICH) or MemTotal is under 512 MB. getTotalMemorySize returns 0 when it
     * cannot read /proc/meminfo, so that case also counts as low spec.
     */
    public static boolean isLowSpecMachines() {
        
        ActivityManager am = (ActivityManager)ins.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        am.getMemoryInfo(memoryInfo);

        Log.d("LinuxHeap", "memoryInfo.availMem[MB] = " + (int)(memoryInfo.availMem / 1024/ 1024));

        // システムが継続実行可能と判断するメモリ（この値を下回ると、ユーザのアプリを終了する動きになる）
        Log.d("LinuxHeap", "memoryInfo.threshold[MB] = " + (int)(memoryInfo.threshold / 1024 / 1024));

        Log.d("LinuxHeap", "memoryInfo.lowMemory = " + memoryInfo.lowMemory);

        Log.d("JavaHeap", "maxMemory[MB] = " + Runtime.getRuntime().maxMemory() /1024/1024);

        Log.d("NaitiveHeap", "getNativeHeapAllocatedSize[MB] = " + Debug.getNativeHeapAllocatedSize() /1024/1024);

        Log.d("RSS", "Memory[MB] = " + ins.getTotalMemorySize());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return true;
        if (ins.getTotalMemorySize() < 512)
            return true;

        return false;
    }
    
    
    private static long getMaxAppHeapSize() {
        
        return Runtime.getRuntime().maxMemory();
    }
    /**
     * Sum of used Java heap (total minus free) and the allocated native heap, in bytes; used only
     * in the startup diagnostic string.
     */
    private static long getUseHeapSize() {

        final Runtime r = Runtime.getRuntime();

        final long java_heap = r.totalMemory() - r.freeMemory();
        final long native_heap = Debug.getNativeHeapAllocatedSize();

        return java_heap + native_heap;
    }

    // MemTotal of /proc/meminfo in MB
    private long getTotalMemorySize() {       
      
        // Example: the line "MemTotal:   1884232 kB" loses all non-digits to become 1884232, and
        // dividing by 1024 gives 1840. If no line matches or an IOException occurs the method
        // returns 0; the finally block destroys the process on every path, including the early
        // return.
        Process process = null;
        try  {
            process = Runtime.getRuntime().exec("cat /proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("\\D+","")) / 1024;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // also closes the reader's stream
            if (process != null) process.destroy();
        }
        return 0;
    }
    
    /**
     * Same sum as getUseHeapSize, but it also keeps the Java and native parts in static fields
     * that hold the latest reading.
     */
    public static long getSystemMemoryLogUseSize() {
        final Runtime r = Runtime.getRuntime();
        currentJavaMemorySize = r.totalMemory() - r.freeMemory();
        currentNativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
        return (currentJavaMemorySize + currentNativeHeapAllocatedSize);
    }
    
    /**
     * enable true clears FLAG_KEEP_SCREEN_ON and false sets it. The posted runnable reads the
     * static isSetKeepScreen when it runs, not when it is posted, so after two quick calls both
     * runnables apply the later value.
     */
    public static void enableDeviceSleepTimer(boolean enable) {
        Log.d("enableDeviceSleepTimer", "call enableDeviceSleepTimer");
        if(enable)
            isSetKeepScreen = false;
        else
            isSetKeepScreen = true;
        
        new Handler(ins.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
             if(isSetKeepScreen)
                ins.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
             else
                 ins.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          }});
        
        Log.d("enableDeviceSleepTimer", "end enableDeviceSleepTimer");
    }
    
    private static String getUserAgent() {
        // For a model "ABC" on release "9" this gives "ABC; AOS 9"; getUserAgentOsVer gives "AOS9"
        // with no space.
        return Build.MODEL + "; AOS " + Build.VERSION.RELEASE;
    }
    
    private static String getUserAgentModel() {
      return Build.MODEL;
    }
    private static String getUserAgentOsVer() {
      return "AOS" + Build.VERSION.RELEASE;
    }
    
    /**
     * Moves the task to the background rather than finishing the activity. The Handler is created
     * inside the UI-thread runnable so it binds to the main looper, and the move runs 300 ms
     * later, again on the UI thread.
     */
    public static void finishGameImmediately() {
        ins.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run () {
                            ins.runOnUiThread(new Runnable() {
                                public void run() {
                                    ins.moveTaskToBack(true);
                                }});
                           
                       } 
                    }, 300); // 300ms後にタスクをバックグラウンドへ移動

            }});
    }
    
    public static String func1(String a, int b, boolean c) {
        System.out.println("java func1 call  string="+a+"int="+b+"bool="+c);
        return "java FUNC1 CALL!!";
    }

    private static MonsterStrikeStadium _this;

    GoogleCloudMessaging gcm;
    String regid;
    /**
     * The context argument is not read; the preferences always belong to this activity and are
     * named after the class's simple name, in private mode.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(MonsterStrikeStadium.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
   
    static Intent invitate_intent = null;

    
    /**
     * Asks the Play Store or IAB_SOFTBANK billing class whether its service is up; IAB_AU and any
     * other id, including IAB_NONE, report true.
     */
    public static boolean isIabService() {

        if (getIabId() == IAB_PLAYSTORE) {
            return InAppPurchase.isIabService();
        } else if (getIabId() == IAB_SOFTBANK) {
            return InAppPurchaseSoftBank.isIabService();
        } else if (getIabId() == IAB_AU) {
            return true;
        }

        return true;
    }
    
    /**
     * Sets up the billing class for the current store only when it is not already in service, so
     * calling it again does not repeat setup; IAB_AU does nothing here.
     */
    public static void checkIabService() {

       
        if (getIabId() == IAB_PLAYSTORE) {
            if(InAppPurchase.isIabService() == false) {
                InAppPurchase.setup(ins, ins.getApplicationContext());
            }
        } else if (getIabId() == IAB_SOFTBANK) {
            if(InAppPurchaseSoftBank.isIabService() == false) {
                InAppPurchaseSoftBank.setup(ins, ins.getApplicationContext());
            }
        } else if (getIabId() == IAB_AU) {

        }
    }
    
    public static void disposeIabService() {

        if (getIabId() == IAB_PLAYSTORE) {
            InAppPurchase.dispose();
        } else if (getIabId() == IAB_SOFTBANK) {
            InAppPurchaseSoftBank.dispose();
        } else if (getIabId() == IAB_AU) {

        }
      }
    
    // IAB_PLAYSTORE = 0
    // IAB_AU        = 1
    // IAB_SOFTBANK  = 2

    private static int IAB_NONE      = -1;
    private static int IAB_PLAYSTORE = 0;
    private static int IAB_AU        = 1;
    private static int IAB_SOFTBANK  = 2;
    
    /**
     * Looks up the store_platform string resource by name and maps "playstore", "au" and
     * "softbank" to their ids; any other value, or a null ins before onCreate sets it, gives
     * IAB_NONE.
     */
    public static int getIabId() {
        
        int iabId = IAB_NONE;
        if (ins != null) {
            
            int result_id = ins.getResources().getIdentifier("store_platform", "string", ins.getPackageName());        
            String store_platform = ins.getResources().getString(result_id);

            if (store_platform == null)
                return IAB_NONE;
            else if (store_platform.equals("playstore"))
                return IAB_PLAYSTORE;
            else if (store_platform.equals("au"))
                return IAB_AU;
            else if (store_platform.equals("softbank"))
                return IAB_SOFTBANK;

        }
        return iabId;
    }

    
    /**
     * The dialog's only button calls finishGameImmediately, which sends the task to the background
     * after 300 ms rather than closing the activity.
     */
    protected void showDRMError(String str) {
        
        AlertDialog.Builder epiDlg = new AlertDialog.Builder(this);
        epiDlg.setTitle("DRM Error");
        epiDlg.setMessage(str);
        epiDlg.setIcon(android.R.drawable.ic_dialog_alert);
        epiDlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finishGameImmediately();
            }
        });
    
        epiDlg.create();
        epiDlg.show();
    }
    /**
     * Returns the versionName that onCreate read from the package info; mode is not read, and the
     * value is null until onCreate has run or if that lookup failed.
     */
    public static String getAppVersionStr(int mode) {

        return appVersionName;
    }
    
    /**
     * Any exception thrown by the root check is logged and reported as false.
     */
    public static boolean getRootStatus() {
        
        boolean result = false;
        try {
            Log.d("debug", "getRootStatus start");
            result = RootChecker.checkRootStatus(mContext);
        }
        catch (Exception e) {
            Log.d("debug", "getRootStatus error");
            result = false;
        }
        return result;
    }
    public static final String getModelName() {
        return Build.MODEL;
    }

    /**
     * Uses the top of the window's visible display frame as the status bar height; returns 0 when
     * ins is null or the lookup throws.
     */
    public static int getStatusBarHeight() {
        Rect rect = new Rect();
        int statusBarHeight = 0;
        if (ins != null) {
            try {
                ins.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                statusBarHeight = rect.top;
            } catch (Exception e) {
            }
        }
        return statusBarHeight;
    }

    /**
     * The text goes into a static field that the main-thread runnable reads when it runs, so if
     * two calls come close together both runnables copy the later text.
     */
    public static void copyToClipboardTEXT(String text){
        clipboardText = text;
        
        new Handler(ins.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              try {
                   if (clipboardText != null) {    
                       ClipboardManager cm = (ClipboardManager)ins.getSystemService(Context.CLIPBOARD_SERVICE);
                       
                       if (cm != null)
                           cm.setText(clipboardText);       
                  }
              } catch ( Exception e ) {
                   Log.d("copyToClipboardTEXT", "copyToClipboardTEXT:error:" + clipboardText);
              }
          }
        });
    }
    
    /**
     * Returns null when the helper is missing or the user is not signed in, and "" when signed in
     * but the account-name lookup throws.
     */
    public static String getGooglePlayLoginAccount() {
        GameHelper mHelper = ((MonsterStrikeStadium)mContext).mHelper;
        String accountName;
        if (mHelper != null && mHelper.isSignedIn()) {
            accountName = "";
            try {
                accountName = Games.getCurrentAccountName(((MonsterStrikeStadium)mContext).getApiClient());
            } catch (Exception e) {
            }
        }
        else {
            accountName = null;
        }
        
        return accountName;
    }

    public static boolean getGooglePlayLoginStatus() {

        boolean loginStaus = false;
        GameHelper mHelper = ((MonsterStrikeStadium)mContext).mHelper;
        if (mHelper != null) {
            loginStaus = mHelper.isSignedIn();
        }

        return loginStaus;
    }
    
    /**
     * Acts as a toggle: when already signed in it signs out, otherwise it starts user-initiated
     * sign-in only if Google Play services report SUCCESS.
     */
    public static void gameServicesSignIn() {
        
        GameHelper mHelper = ((MonsterStrikeStadium)mContext).mHelper;
        if (mHelper.isSignedIn() == false) {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
                ((MonsterStrikeStadium)mContext).beginUserInitiatedSignIn();
            }
            else {
                Log.e("monster", "no google service");
            }
        }
        else {
            mHelper.signOut();
            Log.e("monster-debug", "google service SignOut");
        }
    }
    
    public static void showAchievements() {
        
        
        // ログインしていない場合は、ここで終了
        if (((MonsterStrikeStadium)mContext).mHelper.isSignedIn() == false) {
            return;
        }
        
        MSGooglePlayUtils libGSUtil = new MSGooglePlayUtils(mContext,((MonsterStrikeStadium)mContext).getApiClient());
        libGSUtil.showAchievements();
    }
    
    // first non-loopback IPv4 address of the device
    private static String getIpAddress() {
          try {   
              for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
              en.hasMoreElements();) {
                  
                  NetworkInterface intf = en.nextElement();
                  for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                  enumIpAddr.hasMoreElements();) {   
                      InetAddress inetAddress = enumIpAddr.nextElement();   
                      if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress().toString()) ) {   
                          return inetAddress.getHostAddress().toString();        
                      }   
                  }
              }
          } catch (SocketException e) {   
              e.printStackTrace();   
          }   
          return null;
    }

    /**
     * Result codes: 0 when there is no connected active network, 1 for WiFi, 2 for any of the
     * mobile types listed, 3 for every other type such as Ethernet or Bluetooth.
     */
    public static int getNetworkStatus() {
         ConnectivityManager manager = (ConnectivityManager)
                 ins.getSystemService(CONNECTIVITY_SERVICE);
         NetworkInfo info = manager.getActiveNetworkInfo();

         if (info == null || !info.isConnected()) {
             return 0;
         }
         switch(info.getType()) {
         // WiFi
         case ConnectivityManager.TYPE_WIFI:
             return 1;
             // 3Gなど
         case ConnectivityManager.TYPE_MOBILE:
         case ConnectivityManager.TYPE_MOBILE_DUN:
         case ConnectivityManager.TYPE_MOBILE_MMS:
         case ConnectivityManager.TYPE_MOBILE_HIPRI:
         case ConnectivityManager.TYPE_MOBILE_SUPL:
            return 2;
         default:
            return 3;
         }
    }

    final void sendRegistrationIdToBackend() {
        
    }
    
    /**
     * Saves the registration id together with the current versionCode so getRegistrationId can
     * tell later whether it was made by this build; commit writes synchronously.
     */
    final void storeRegistrationId(Context context, String regid) {
    
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("ms_gcm", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regid);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("ms_gcm", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("ms_gcm", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * A recoverable error shows the Play Services dialog with request code 9000, and an
     * unrecoverable one finishes the activity; both return false. onResume calls this again, so
     * the dialog can come back on every resume while the error lasts.
     */
    private boolean checkPlayServices() {
        
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("ms_gcm", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * gcm.register is a blocking network call, so it runs in an AsyncTask. The id is stored and
     * passed to native code only after registration succeeds; an IOException leaves nothing
     * stored, so the next onCreate tries to register again.
     */
    private void registerInBackground() {

        new AsyncTask() {
            @Override
            protected String doInBackground(Object... params) {
                String msg = "";
                try {
                   if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mContext);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    sendRegistrationIdToBackend();

                    // Persist the registration ID - no need to register again.
                    storeRegistrationId(mContext, regid);
                    // An empty id is still stored above but is not sent to native code, and
                    // getRegistrationId treats an empty stored id as not registered.
                    if (regid.isEmpty() == false) {
                        setPushNotifyDeviceToken(regid);
                    }
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, and the clone is kept in a
        // static field that the posted runnable reads on the main thread.
        setIntent(intent);
        
        invitate_intent = (Intent)intent.clone();

        new Handler(ins.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            Log.d("invite", "newIntent on.");
            if (invitate_intent != null) {

                Uri uri = invitate_intent.getData();
                if (uri != null) {
                    
                 Log.d("invite", "uri.getScheme()=" + uri.getScheme());

                 Log.d("invite", "new activity...");
                 String queryUri = uri.getQueryParameter("utm_source");
                 String queryAdWord = uri.getQueryParameter("gclid");

                 // Links carrying utm_source or gclid are only sent to GA campaign tracking; the
                 // scheme-based branches below run only when neither parameter is present.
                 if (queryUri != null && queryUri.length() > 0) {
                     MonsterStrikeStadium.GACampaignTrack(uri.toString());
                     Log.d("invite", "newIntent GACampaignTrack.");
                 }
                 else if (queryAdWord != null && queryAdWord.length() > 0) {
                     MonsterStrikeStadium.GACampaignTrack(uri.toString());
                     Log.d("invite", "newIntent GACampaignTrack.");
                  } 
                 else {

                if (uri.getScheme().equals("monststadium-app") && uri.getHost() != null ) {

                     Log.d("invite", "uri.getHost()=" + uri.getHost());
                     Log.d("invite", "uri.getPath()=" + uri.getPath());
                     Log.d("invite", "uri.getPath()=" + uri.getEncodedPath());
                    
                     if (uri.getHost().equals("invitate_campaign")) {
                                // For a path "/spring" with an invitate_code of "X1", the leading
                                // slash is dropped and ("spring", "X1") is passed on; an empty
                                // path or a missing code is ignored.
                                String path_str =  uri.getPath();
                                String id_str = uri.getQueryParameter("invitate_code");
                                if (path_str.length() != 0 && id_str != null && id_str.length() != 0) {
                                    Cocos2dxInvitation.setInvitateCampagin(path_str.substring(1,path_str.length()), id_str);
                                }
                            }
                     if (uri.getHost().equals("monsuto-appbank") && uri.getPath().equals("/reward")) {
                            setCallFromMonsutoAppBankReward(true);
                        }
                    
                     if (uri.getHost().equals("joingame")) {
                            // The code is whatever follows the first '=' in the raw query:
                            // "join=AB12" gives pos 4 and "AB12". With no '=', pos is -1 and the
                            // whole query is used, and a missing query ends the runnable early.
                            String query = uri.getEncodedQuery();
                            if(query == null) {
                                return;
                            }
                            int query_len = query.length();
                            int pos = query.indexOf('=',0);
                            String cont_invite_code_str = query.substring(pos + 1, query_len);
                            if (cont_invite_code_str.length() != 0 && cont_invite_code_str.length() != 0) {
                                Log.d("joingame", "cont game invite_code:" + cont_invite_code_str);
                                setScheameJoinGame(cont_invite_code_str);
                            }
                         }
                  if (uri.getHost().equals("linking_request")) {
                            // Any text that parses as an integer is passed to native code here,
                            // while onCreate forwards only a result of 1; text that does not parse
                            // is just logged.
                            String param_result = Uri.encode(uri.getQueryParameter("result"));
                            try {
                                int  result = Integer.parseInt(param_result);
                                Log.d("account_link result", "result code:" + result);
                                updateLinkingStateByResult(result);
                            } catch (NumberFormatException e) {
                                Log.d("account_link result", "no result code:" + param_result);
                            }
                }
                 }
                }

              }
            }
               
          }
        });
   }
    

    
    @Override
     public void onLocationChanged(Location location) {
         Log.d("Location","Latitude:"+location.getLatitude());
         Log.d("Location","Latitude:"+location.getLongitude());
     }
     @Override
     public void onProviderDisabled(String provider) {

     }
     @Override
     public void onProviderEnabled(String provider) {

     }
     @Override
         public void onLowMemory() {
             super.onLowMemory();
             // Passes the system low-memory callback on to the native side through the static
             // native method.
             MonsterStrikeStadium.onReceiveMemoryWarning();             
         }

     @Override
     public void onStatusChanged(String provider, int status, Bundle extras) {
         
     }
     
     @Override
     public void onStart() {
         super.onStart();
     }

     @Override
     public void onStop() {
         super.onStop();
     }
     
    /**
     * readFully blocks until exactly bytesCount bytes are read, or throws EOFException if the
     * stream ends sooner, so callers never get a short buffer.
     */
    private static byte[] readBinaryFull(InputStream is, int bytesCount) throws IOException {
        DataInputStream ds = new DataInputStream(is);
        byte[] buf = new byte[bytesCount];
        ds.readFully(buf);
        return buf;
    }
                
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext is set before super.onCreate so the static helpers have a context even if the
        // superclass call fails.
        mContext = this;
        try {
            super.onCreate(savedInstanceState);
            // static field reset for onCreate recreate.
            _this = this ;
        }
        catch (UnsatisfiedLinkError e) {
            // If the library had loaded, a link error here is not a missing-library case and is
            // rethrown; otherwise the diagnostic text is shown in AlertDialogActivity and this
            // activity finishes.
            if (isLibLoad == true) {
                throw new RuntimeException("Activity OnCreate crashed.");
            }
            
            Intent i = new Intent(this, AlertDialogActivity.class);
            i.putExtra("ERR_STRING", resultCheckLoadLibrary());
            startActivity(i);
            finish();
            return;
        }
        
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);

        Log.d("ipadderss", "Local IP:" + getIpAddress());

        if (!DeployGate.isInitialized()) {
            DeployGate.install(getApplication());
        }

        Cocos2dxWebView.setContext(this);
        Cocos2dxWebLink.setContext(this);
        Cocos2dxWebLink.setInstance(this);
        Cocos2dxInvitation.setContext(this);

        OpenUDID.syncContext(this);
        
        // Must come before getIabId on the next line, which returns IAB_NONE while ins is null and
        // would always select the fallback Play Store setup.
        ins = this;
        
        int iabId = getIabId();
        if (iabId == IAB_PLAYSTORE) {
            InAppPurchase.setup(this, getApplicationContext());
        }
        else if (iabId == IAB_AU) {
            InAppPurchaseAu.setup(this, getApplicationContext());
        }
        else if (iabId == IAB_SOFTBANK) {

            /* DRM ライセンスチェック　*/
            try {
                // A failed DRM validation shows an error dialog, but the code then continues and
                // still sets up billing below; onResume runs the same validation again.
                LorriviaDrm.validateActivity(this);
            } catch (LorriviaStoreNotFoundException e) {
                Log.d("DRM", e.getMessage());
                e.printStackTrace();
                showDRMError(e.a());
            } catch (LorriviaException e) {
                Log.d("DRM", e.getMessage());
                e.printStackTrace();
                showDRMError(e.a());
            }
            
            InAppPurchaseSoftBank.setup(this, getApplicationContext());
        }
        else {
            InAppPurchase.setup(this, getApplicationContext());
        }
        
        // The device token handed to native code is the OpenUDID prefixed with a colon.
        setDeviceToken(":" + OpenUDID.getOpenUDIDInContext());
        
        // ロケーションマネージャー
        LocationManagerHelper.setupSingleton();
        LocationManagerHelper.setup(this);

        AccumulateLoggerHelper.setupSingleton();

        Log.d("ipadderss", "Local IP:" + getIpAddress());
        
        MotionSensorHelper.setContext(this.getApplicationContext());
        MotionSensorHelper.enableSensor(false);

        LocalNotificationManager.setContext(this.getApplicationContext());

        PackageManager packageManager = getPackageManager();
        try {
            // Failure to find the package is ignored, leaving appVersionName null for
            // getAppVersionStr.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        new MSGooglePlayUtils(mContext,getApiClient());

        Intent it = getIntent();
        Uri init_uri = it.getData();
        // Handles deep links that started the activity; links that arrive while it is already
        // running go through onNewIntent instead, which has similar but not identical rules.
        if (init_uri != null) {

              if (init_uri.getScheme().equals("monststadium-app") && init_uri.getHost() != null) {

                   if ((init_uri.getHost().equals("monsuto-appbank")) && (init_uri.getPath().equals("/reward"))) {
                       setCallFromMonsutoAppBankReward(true);
                   }

                 if (init_uri.getHost().equals("joingame")) {

                   // On a cold start the invite code comes from the join parameter and is
                   // percent-encoded again, unlike onNewIntent, which takes the raw text after the
                   // first '='.
                   String cont_invite_code = Uri.encode(init_uri.getQueryParameter("join"));
                   if (cont_invite_code != null && cont_invite_code.length() != 0) {
                         Log.d("joingame", "new wake invite_code:" + cont_invite_code);
                         setScheameJoinGame(cont_invite_code);
                   }
                 }
                 
                   if (init_uri.getHost().equals("linking_request")) {

                       String param = Uri.encode(init_uri.getQueryParameter("result"));
                       try {
                           int  result = Integer.parseInt(param);
                           // Only result code 1 is forwarded at startup; other numbers are parsed
                           // but dropped.
                           if (result == 1) {
                               Log.d("account_link result", "result code:" + result);
                               updateLinkingStateByResult(result);
                           }
                       } catch (NumberFormatException e) {
                           Log.d("account_link result", "no result code:" + param);
                       }
                   }
              }

              // Campaign tracking at startup needs the app scheme as well as a non-empty
              // utm_source or gclid value.
              if(init_uri.getScheme().equals("monststadium-app") && (init_uri.getQueryParameter("utm_source") != null || init_uri.getQueryParameter("gclid") != null)) {

                  Log.d("invite", "new activity...");
                    String queryUri = init_uri.getQueryParameter("utm_source");
                    String queryAdWord = init_uri.getQueryParameter("gclid");

                    boolean isGAtracktarget = false;
                    
                    if (queryUri != null && queryUri.length() > 0) {
                        isGAtracktarget = true;
                    }
                    if (queryAdWord != null && queryAdWord.length() > 0) {
                        isGAtracktarget = true;
                    }
                    
                 if (isGAtracktarget == true) {
                     MonsterStrikeStadium.GACampaignTrack(init_uri.toString());
                     Log.d("invite", "onCreate GACampaignTrack.");
                 } 

              }
        }

        Uri message_uri = it.getData();
        if (message_uri != null) {

            // Promotion serials are read only from links using the monsterstrike-app scheme, and
            // the promotion id passed to native code is always 0.
            if (message_uri.getScheme().equals("monsterstrike-app") && message_uri.getHost() != null) {
                if (message_uri.getHost().equals("promotion_serial")) {
                    try {
                        String promotion_str = Uri.encode(message_uri.getQueryParameter("promotion_serial"));
                        Log.d("promotion_serial", "promotion_serial:" + promotion_str);

                        int promotion_id = 0;
                        Log.d("promotion_serial", "promotion_id:" + promotion_id);
                        
                        setPromotionSerial(promotion_id, promotion_str);
                    }
                    catch (Exception e) {
                        Log.d("promotion_serial", "promotion_serial parsing failed.");
                    }
                }
            }
        }
        
        
        if (checkPlayServices()) {
            Log.d("ms_gcm", "checkPlayServices succeeds\n");

            gcm = GoogleCloudMessaging.getInstance(this);
            // A stored id from the current build is sent straight to native code; an empty result
            // means no id or a stale one, so a new registration starts in the background.
            regid = getRegistrationId(mContext);

            if (regid.isEmpty()) {
               registerInBackground();
            }
            else {
                setPushNotifyDeviceToken(regid);
            }
        } else {
            Log.i("ms_gcm", "No valid Google Play Services APK found.");
        }
        
        // Screen-recording setup runs last, and any exception from it is ignored so it cannot
        // abort startup.
        try {
            initSysVideoREC();
            RecBroadcastReceiver.start(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Both billing classes are disposed whichever store is in use, and location cleanup runs
        // only when the native library loaded.
        super.onDestroy();
        InAppPurchase.dispose();
        InAppPurchaseSoftBank.dispose();
        if (isLibLoad) {
            LocationManagerHelper.locationServiceStop();
            LocationManagerHelper.desposeSingleton();
        }
        // A pending invitation is closed with a false SMS result, any selection is cancelled, and
        // the object is destroyed.
        if (Cocos2dxInvitation.getInstance() != null) {
            Cocos2dxInvitation.getInstance().sendSMSResult(false);
            Cocos2dxInvitation.getInstance().cancelInvitateSelected();
            Cocos2dxInvitation.getInstance().destroy();
        }
        RecBroadcastReceiver.stop(this);
    }
    
     @Override
     public void onStatusChanged(boolean isManaged, boolean isAuthorized, String loginUsername, boolean isStopped) {
         Log.d("ms", "DeployGate Status Changed : isManaged = " + isManaged + " : isAuthorized = " + isAuthorized + " : loginUsername = " + loginUsername + " : isStopped = " + isStopped);
     }
     
     @Override
     public void onUpdateAvailable(int serial, String versionName, int versionCode) {
         Log.d("ms", "DeployGate Update Available : serial = " + serial + " : versionName = " + versionName + " : versionCode = " + versionCode);
     }
     
     @Override
     public void onInitialized(boolean available) {
         Log.d("ms", "DeployGate SDK initialized, is DeployGate available? : " + available);
     }

     
     /**
      * Builds the text shown when startup fails, for example state 1 gives "[staticLibCheck]Not
      * found[1].", then the empty path, -1, the maximum heap and the used heap, all separated by
      * single spaces.
      */
     private static String resultCheckLoadLibrary() {
        
     // 0: OK。
     // 1: ライブラリが検出無い。
      // 2: ライブラリが無い。
      // 3: ライブラリが読み込みエラー。
      // 4: ELF  magic No.異常

      String[] messageStr = {
        "[staticLibCheck]Normaly.",
         "[staticLibCheck]Not found[1].",
         "[staticLibCheck]Not found[2].",
         "[staticLibCheck]Is read check error.",
         "[staticLibCheck]Is not ELF File magic no.",
       };

      return messageStr[startErrState] + " " + startLibPath + " " + startLibSize + " " + getMaxAppHeapSize() + " " + getUseHeapSize();
     }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events go to native code only when no web view is shown, and every event still goes
        // to the superclass.
        if (!Cocos2dxWebView.isDispWebView()) {
            setDispatchKeyAction(event.getAction(), event.getKeyCode());
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        boolean callSuper = true;
        Log.d("ActivityResult", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        int iabId = getIabId();
        if (iabId == IAB_PLAYSTORE) {
            // A missing helper or a status of -999 sends the result straight to the superclass;
            // otherwise the billing helper gets the first chance, and the superclass sees the
            // result only if the helper did not handle it.
            if (InAppPurchase.mBillingHelper == null || InAppPurchase.getStatus() == -999) {
                callSuper = true;
            } // Pass on the activity result to the helper for handling
            else if (!InAppPurchase.mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                Log.d("InAppPurchase", "onActivityResult.");
                callSuper = true;
            } else {
                Log.d("InAppPurchase", "onActivityResult handled by IABUtil.");
                callSuper = false;
            }
        }
        else if (iabId == IAB_SOFTBANK) {
            if (InAppPurchaseSoftBank.openIabHelper == null || InAppPurchaseSoftBank.getStatus() == -999) {
                callSuper = true;
            }
            else if (!InAppPurchaseSoftBank.openIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                Log.d("InAppPurchaseSoftBank", "onActivityResult.");
                callSuper = true;
            } else {
                Log.d("InAppPurchaseSoftBank", "onActivityResult handled by IABUtil.");
                callSuper = false;
            }
        }

        if (callSuper == true) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        
        // After any activity result, an existing invitation is closed with a false SMS result and
        // destroyed.
        if (Cocos2dxInvitation.getInstance() != null) {
            Cocos2dxInvitation.getInstance().sendSMSResult(false);
            Cocos2dxInvitation.getInstance().destroy();
        }

    }
    
    public static MonsterStrikeStadium getInstance() {
        return _this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with unregisterCallback in onPause so the callback is only registered while the
        // activity is in the foreground.
        DeployGate.registerCallback(this, true);

        // For the IAB_SOFTBANK store the DRM check repeats on every resume, and a failure shows
        // the same dialog as in onCreate.
        if (getIabId() == IAB_SOFTBANK) {
            /* DRM ライセンスチェック　*/
            try {
                LorriviaDrm.validateActivity(this);
            } catch (LorriviaStoreNotFoundException e) {
                Log.d("DRM", e.getMessage());
                e.printStackTrace();
                showDRMError(e.a());
            } catch (LorriviaException e) {
                Log.d("DRM", e.getMessage());
                e.printStackTrace();
                showDRMError(e.a());
            }
        }
        
        MonsterStrikeStadium.sysVideoREConResume();
        checkPlayServices();
        
        // Keeps the soft keyboard hidden whenever the activity comes back to the foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop and keep-screen-on is cleared while the activity is paused, so
        // neither stays active in the background.
        LocationManagerHelper.locationServiceStop();
        MonsterStrikeStadium.enableDeviceSleepTimer(true);
        DeployGate.unregisterCallback(this);
    }

    @Override
    public void onSignInFailed() {
        // 失敗
        Log.e("monster","onSignInFailed");
        MSGooglePlayUtils.finishedWithAuth(false, "");
    }

    @Override
    public void onSignInSucceeded() {
        // 成功
       Log.e("monster","onSignInSucceeded" + getGooglePlayLoginAccount());
        // The account name is looked up again here; if the lookup throws, it is reported as ""
        // with a success flag.
        MSGooglePlayUtils.finishedWithAuth(true, getGooglePlayLoginAccount());
    }
}
