/*
 * Tears down the shared WebView on the UI thread. It hides and stops the view, detaches its
 * clients and destroys it, then removes it from the static FrameLayout and removes that layout
 * from its parent. Both statics are nulled, so the next WebViewSetupRunnable builds fresh ones.
 */
package jp.co.oblato.monsterstrike_stadium;

import static jp.co.oblato.monsterstrike_stadium.Cocos2dxWebLink.mWebView;
import static jp.co.oblato.monsterstrike_stadium.Cocos2dxWebLink.sLayout;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

final class DestroyRunnable implements Runnable {

    // **********************************************************************************************
    // ** Runnable Implementors *********************************************************************
    public void run() {
        if (mWebView != null) {
            mWebView.setFocusable(false);
            mWebView.setFocusableInTouchMode(false);
            mWebView.setVisibility(View.GONE);
            mWebView.stopLoading();
            // Detaching both clients leaves the view with no app callbacks before it is destroyed.
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            // Relies on sLayout being set whenever mWebView is, which WebViewSetupRunnable ensures
            // by creating the layout before adding the view.
            sLayout.removeView(mWebView);
            // Once this is null, the other runnables that check mWebView return without work.
            mWebView = null;
            sLayout.setFocusable(false);
            sLayout.setFocusableInTouchMode(false);

            // The old layout leaves the Activity; the next setup adds a new one.
            ((ViewGroup) sLayout.getParent()).removeView(sLayout);
            sLayout = null;
            Log.d("Cocos2dxWebLink", "destroy");
        }
    }
}
