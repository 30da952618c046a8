/*
 * Keeps the shared WebView from navigating by itself. Each link a page follows is handed to
 * another app through an ACTION_VIEW intent with the browsable category, started from the static
 * Context.
 */
package jp.co.oblato.monsterstrike_stadium;

import static jp.co.oblato.monsterstrike_stadium.Cocos2dxWebLink.sContext;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class NavigationClient extends WebViewClient {

    // **********************************************************************************************
    // ** Constructors ******************************************************************************
    NavigationClient(WebViewSetupRunnable parent) {
        this.parent = parent;
    }

    // **********************************************************************************************
    // ** WebViewClient Overrides *******************************************************************
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The BROWSABLE category limits matches to activities that accept links opened from a
        // browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        try {
            // sContext is the Activity given to setContext, so starting from it needs no new-task
            // flag.
            sContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app handles the URI: the link does nothing
            Log.d("Cocos2dxWebLink", "no app for " + url);
        }
        // Returning true tells the WebView the load is handled, so it stays on the current page
        // even when no app was found.
        return true;
    }

    // **********************************************************************************************
    // ** Dependancies ******************************************************************************
    final WebViewSetupRunnable parent;
}
