/*
 * Shows the shared WebView as a bottom banner and loads a page into it on the UI thread. It uses
 * the layout params and URL that Cocos2dxWebLink.loadURL computed and posted.
 */
package jp.co.oblato.monsterstrike_stadium;

import static jp.co.oblato.monsterstrike_stadium.Cocos2dxWebLink.mWebView;

import android.view.View;
import android.widget.FrameLayout;

class LoadUrlRunnable implements Runnable {

    // **********************************************************************************************
    // ** Runnable Implementors *********************************************************************
    public void run() {
        // Nothing to load into if destroy has run since this was posted.
        if (mWebView == null) {
            return;
        }
        // The params carry the banner height and top margin and replace the MATCH_PARENT params
        // the view got at setup.
        mWebView.setLayoutParams(params);
        // Passing true clears the disk cache files as well as memory, so each load fetches the
        // page again.
        mWebView.clearCache(true);
        mWebView.loadUrl(url);
        // The view stays GONE from setup until this line, so it only appears once a URL is loaded.
        mWebView.setVisibility(View.VISIBLE);
    }

    // **********************************************************************************************
    // ** Dependancies ******************************************************************************
    final Cocos2dxWebLink link;
    final FrameLayout.LayoutParams params;
    final String url;

    // **********************************************************************************************
    // ** Constructors ******************************************************************************
    LoadUrlRunnable(Cocos2dxWebLink link, FrameLayout.LayoutParams params, String url) {
        this.link = link;
        this.params = params;
        this.url = url;
    }

}
