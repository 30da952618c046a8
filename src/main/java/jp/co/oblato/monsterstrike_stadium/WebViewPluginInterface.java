/*
 * Object exposed to page JavaScript as Cocos2dx by AddInterfaceRunnable. Its one annotated method
 * forwards each string from the page to native code through the link's JNI method, together with
 * the stored native pointer.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.webkit.JavascriptInterface;

class WebViewPluginInterface {

    // **********************************************************************************************
    // ** Data Fields *******************************************************************************
    private final long nativePtr;

    // **********************************************************************************************
    // ** Dependancies ******************************************************************************
    final Cocos2dxWebLink link;

    // **********************************************************************************************
    // ** Constructors ******************************************************************************
    public WebViewPluginInterface(Cocos2dxWebLink link, long nativePtr) {
        this.link = link;
        this.nativePtr = nativePtr;
    }

    // **********************************************************************************************
    // ** JavaScript Interface **********************************************************************
    /**
     * Called by a page script as Cocos2dx.call(message); the message goes to the game unchanged.
     */
    @JavascriptInterface
    public void call(String message) {
        // WebView calls JavascriptInterface methods on its own background thread, not the UI
        // thread, so the native side runs there too.
        link.nativeCalledFromJS(nativePtr, message);
    }
}
