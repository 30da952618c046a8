/*
 * Lets native game code drive a single WebView laid over the Activity. The constructor builds the
 * view on the UI thread and blocks until it exists; evaluateJS, loadURL, setJavascriptIf and
 * destroy each post a runnable to the UI thread. The WebView, its FrameLayout and the Context are
 * static, so every instance shares one view. setContext must be given an Activity before
 * construction, or the constructor leaves mWebView null and later calls do nothing.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.concurrent.CountDownLatch;

public class Cocos2dxWebLink {

    // **********************************************************************************************
    // ** Constants *********************************************************************************
    private static final String TAG = "Cocos2dxWebLink";

    // **********************************************************************************************
    // ** Static Data Fields ************************************************************************
    static Context sContext;
    /**
     * Set by WebViewSetupRunnable and nulled by DestroyRunnable on the UI thread; posted runnables
     * recheck it because it can become null between posting and running.
     */
    static WebView mWebView = null;
    static FrameLayout sLayout = null;
    private static MonsterStrikeStadium ins = null;

    // **********************************************************************************************
    // ** Static Methods ****************************************************************************
    public static void destroy() {
        // With no Context or no view there is nothing to tear down, and the cast below needs a
        // Context.
        if (sContext != null && mWebView != null) {
            Activity activity = (Activity) sContext;
            DestroyRunnable runnable = new DestroyRunnable();
            activity.runOnUiThread(runnable);
        }
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void setInstance(MonsterStrikeStadium stadium) {
        ins = stadium;
    }

    // **********************************************************************************************
    // ** JNI Methods *******************************************************************************
    native void nativeCalledFromJS(long nativePtr, String msg);

    // **********************************************************************************************
    // ** Constructors ******************************************************************************
    public Cocos2dxWebLink() {
        // Without a Context no WebView can be built, so this instance stays inert and every later
        // call is skipped by its null check.
        if (sContext != null) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            Activity activity = (Activity) sContext;
            WebViewSetupRunnable runnable = new WebViewSetupRunnable(this, countDownLatch);
            activity.runOnUiThread(runnable);

            try {
                // Blocks the caller until WebViewSetupRunnable counts down, so mWebView is set
                // when the constructor returns; on the UI thread runOnUiThread runs the setup at
                // once and the latch is already zero here.
                countDownLatch.await();
            } catch (InterruptedException e) {
                // An interrupted wait clears mWebView, so the guarded calls below skip their work.
                mWebView = null;
            }
        } else {
            mWebView = null;
        }

    }

    // **********************************************************************************************
    // ** Public Methods ****************************************************************************
    public void evaluateJS(String js) {
        if (sContext != null && mWebView != null) {
            Activity activity = (Activity) sContext;
            EvaluateJsRunnable runnable = new EvaluateJsRunnable(this, js);
            activity.runOnUiThread(runnable);
        }
    }

    public void loadURL(String url) {
        if (sContext != null && mWebView != null) {
            Activity activity = (Activity) sContext;
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // Banner height scales the display width by 128/640; a 1080-pixel-wide display gives
            // (int)(128.0 * 1080 / 640.0) = 216 pixels.
            int height = (int) (128.0 * display.getWidth() / 640.0);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    height,
                    Gravity.NO_GRAVITY
            );

            // The top margin pushes the banner to the bottom edge: with a 1920-pixel height, a
            // 216-pixel banner and a 72-pixel status bar, the margin is 1920 - 216 - 72 = 1632.
            int margin = display.getHeight() - height - MonsterStrikeStadium.getStatusBarHeight();
            params.setMargins(0, margin, 0, 0);
            LoadUrlRunnable runnable = new LoadUrlRunnable(this, params, url);
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * The native pointer given here goes into the bridge and comes back unchanged with each
     * message a page sends.
     */
    public void setJavascriptIf(long nativePtr) {
        if (sContext != null && mWebView != null) {
            Activity activity = (Activity) sContext;
            AddInterfaceRunnable runnable = new AddInterfaceRunnable(this, nativePtr);
            activity.runOnUiThread(runnable);
        }
    }
}
