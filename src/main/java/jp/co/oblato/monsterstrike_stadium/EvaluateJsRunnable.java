/*
 * Runs JavaScript in the shared WebView on the UI thread, as posted by Cocos2dxWebLink.evaluateJS,
 * by loading a javascript: URL built from the given source.
 */
package jp.co.oblato.monsterstrike_stadium;

import static jp.co.oblato.monsterstrike_stadium.Cocos2dxWebLink.mWebView;

class EvaluateJsRunnable implements Runnable {

    // **********************************************************************************************
    // ** Runnable Implementors *********************************************************************
    public void run() {
        // Nothing to run in if destroy has run since this was posted.
        if (mWebView != null) {
            // The script is appended as it is, so js "f()" loads "javascript:f()"; no result goes
            // back to the caller.
            mWebView.loadUrl("javascript:" + js);
        }
    }

    // **********************************************************************************************
    // ** Dependancies ******************************************************************************
    final Cocos2dxWebLink link;
    final String js;

    // **********************************************************************************************
    // ** Constructors ******************************************************************************
    EvaluateJsRunnable(Cocos2dxWebLink link, String js) {
        this.link = link;
        this.js = js;
    }
}
