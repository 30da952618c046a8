/*
 * Builds the shared WebView on the UI thread for the Cocos2dxWebLink constructor, which waits on
 * the latch until this finishes. It creates the FrameLayout overlay on first use or after destroy,
 * adds the hidden WebView to it and installs NavigationClient and TouchBlocker. It then sets zoom
 * and plugin options and only after that counts down.
 */
package jp.co.oblato.monsterstrike_stadium;

import static jp.co.oblato.monsterstrike_stadium.Cocos2dxWebLink.mWebView;
import static jp.co.oblato.monsterstrike_stadium.Cocos2dxWebLink.sContext;
import static jp.co.oblato.monsterstrike_stadium.Cocos2dxWebLink.sLayout;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.concurrent.CountDownLatch;

class WebViewSetupRunnable implements Runnable {

    // **********************************************************************************************
    // ** Runnable Implementors *********************************************************************
    public void run() {
        // Each run replaces mWebView with a new view; sContext must be an Activity, or this cast
        // throws before the latch is counted down.
        mWebView = new WebView((Activity) sContext);
        mWebView.setFocusable(false);
        mWebView.setFocusableInTouchMode(false);
        ((WindowManager) ((Activity) sContext).getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();

        // The layout is reused across setups and rebuilt only after DestroyRunnable has nulled it;
        // addContentView lays it over the Activity's existing content.
        if (sLayout == null) {
            sLayout = new FrameLayout(sContext);
            ((Activity) sContext)
                .addContentView(sLayout,
                    new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            sLayout.setFocusable(false);
            sLayout.setFocusableInTouchMode(false);
        }

        // The view stays hidden until LoadUrlRunnable gives it banner params and shows it.
        mWebView.setVisibility(View.GONE);

        sLayout.addView(mWebView,
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

        mWebView.setWebChromeClient(new WebChromeClient());
        // Sends every link the page follows to an external app instead of loading it here.
        mWebView.setWebViewClient(new NavigationClient(this));

        WebSettings settings = mWebView.getSettings();
        // Blocks dragging while letting taps through to links on the page.
        mWebView.setOnTouchListener(new TouchBlocker(this));
        settings.setSupportZoom(false);
        settings.setPluginState(WebSettings.PluginState.ON);

        // Counting down last means the waiting constructor returns only after the view is fully
        // configured.
        this.latch.countDown();
    }

    // **********************************************************************************************
    // ** Dependencies ******************************************************************************
    final Cocos2dxWebLink link;
    final CountDownLatch latch;

    // **********************************************************************************************
    // ** Constructors ******************************************************************************
    WebViewSetupRunnable(Cocos2dxWebLink link, CountDownLatch latch) {
        this.link = link;
        this.latch = latch;
    }
}
