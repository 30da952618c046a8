/*
 * Runs on the UI thread to attach a JavaScript bridge to the shared WebView held in
 * Cocos2dxWebLink. It registers a WebViewPluginInterface under the name Cocos2dx, carrying the
 * link and native pointer given at construction, then turns JavaScript on so page scripts can
 * reach that object.
 */
package jp.co.oblato.monsterstrike_stadium;

import static jp.co.oblato.monsterstrike_stadium.Cocos2dxWebLink.mWebView;

import android.webkit.WebSettings;

class AddInterfaceRunnable implements Runnable {

    // **********************************************************************************************
    // ** Runnable Implementors *********************************************************************
    public void run() {
        // Nothing to add to if destroy has run since this was posted.
        if (mWebView == null) {
            return;
        }
        // The bridge object is visible to pages loaded after this call, so it should be posted
        // before loadURL's page load.
        mWebView.addJavascriptInterface(new WebViewPluginInterface(this.link, this.nativePtr),
            "Cocos2dx");

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
    }

    // **********************************************************************************************
    // ** Dependancies ******************************************************************************
    final Cocos2dxWebLink link;
    /**
     * Passed back to native code with every message from the page; Java code only stores and
     * forwards it.
     */
    final long nativePtr;

    // **********************************************************************************************
    // ** Constructors ******************************************************************************
    AddInterfaceRunnable(Cocos2dxWebLink link, long nativePtr) {
        this.link = link;
        this.nativePtr = nativePtr;
    }
}
